/*
 * Shows and changes the recording settings of the device passed in the intent: storage capacity
 * and formatting, a per-channel manual recording switch, the record mode and a scheduled time
 * range. initData reads the device, sets the layout and starts the storage and record-state
 * queries; their callbacks go to showStorageInfo and applyRecordState, which update the bars and
 * call loadPlanTime when the mode is 3. onClick opens dialogs that read and change the shared
 * fields channel, recordStatus, recordMode and the plan times. Each kind of request has its own
 * DeviceCommands instance, and onDestroy resets all seven.
 */
package com.lanlafen.device.settings;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.StorageView;
import com.x.ifhome.R;

public class NvrRecordSetActivity extends BaseActivity
{
	JBar channelBar,manualRecordBar,storageBar,formatBar,recordModeBar,planTimeBar;
	LinearLayout manualSettingsLayout,storageLayout;
	StorageView storageView;
	TextView usedText,freeText;
	DeviceInfo device;
	MaterialDialog selectDialog;
	/**
	 * Shared between the UI thread and the thread running formatWaitTask; null means no format is
	 * pending, and setting it to null ends the wait loop.
	 */
	volatile MaterialDialog formatDialog;
	/**
	 * channel is zero-based and shown as channel + 1. recordStatus and recordMode are -1 when the
	 * device reports itself unlinked.
	 */
	int channel=0,recordStatus,recordMode=0,startHour,startMinute,endHour,endMinute;

	DeviceCommands storageApi= new DeviceCommands();
	DeviceCommands recordStateApi= new DeviceCommands();
	DeviceCommands recordSwitchApi= new DeviceCommands();
	DeviceCommands extraApi= new DeviceCommands();
	DeviceCommands formatApi= new DeviceCommands();
	DeviceCommands recordModeApi= new DeviceCommands();
	DeviceCommands planApi= new DeviceCommands();

	
	@Override
	protected void initViews()
	{
		manualSettingsLayout=findViewById(R.id.layout_manual_settings);
		manualRecordBar=(JBar)findViewById(R.id.bar_manual_record_state);
		// Stays unclickable until applyRecordState receives a usable state for the channel.
		manualRecordBar.getSwitch().setClickable(false);
		manualRecordBar.getSwitch().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				// Blocks repeated taps while the request is pending; onSwitchResult turns clicks
				// back on.
				manualRecordBar.getSwitch().setClickable(false);
				manualRecordBar.setLoading(true);
				// Requests the opposite of the last known state: 0 sends 1, and any other value,
				// including 1, sends 0.
				recordSwitchApi.setManualRecordStateEx(device.getDeviceId(), device.getPassword(), recordStatus == 0 ? 1 :0, channel,new DeviceCommands.SetManualRecordStateExCallback(){
					@Override
					public void onManualRecordStateExSet(String deviceId,int result, int tag,int status)
					{
						onSwitchResult(deviceId,result,tag,status);
					}
				});
			}
		});

		storageLayout=(LinearLayout)findViewById(R.id.layout_storage);
		usedText=findViewById(R.id.text_used);
		freeText=(TextView)findViewById(R.id.text_free);
		storageBar=(JBar)findViewById(R.id.bar_storage);
		storageView=findViewById(R.id.storageView);
		channelBar=findViewById(R.id.bar_record_state_title);
		channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
		channelBar.setOnClickListener(this);
		manualRecordBar.setLoading(true);
		formatBar = (JBar)findViewById(R.id.bar_format_sdcard);
		formatBar.setOnClickListener(this);
		storageBar.setLoading(true);

		recordModeBar=(JBar)findViewById(R.id.bar_record_mode);
		planTimeBar=(JBar)findViewById(R.id.bar_record_plan_time);
		// The plan bar is shown only when the mode is 3, and the mode bar only on firmware new
		// enough to support modes.
		planTimeBar.setVisibility(View.GONE);
		recordModeBar.setLoading(true);
		recordModeBar.setVisibility(View.GONE);
		recordModeBar.setOnClickListener(this);
		planTimeBar.setOnClickListener(this);

		// Type 13 skips the version checks, so it keeps the manual switch and never shows the mode
		// bar.
		if(device.getDeviceType() == 13) return;

		// Firmware at or above the numeric threshold but below 9.24.1 hides the whole manual
		// settings section.
		if (device.getVersionCode() >= 30081548289L&&device.getVersionCode() < JNat.getInstance().parseVersion("9.24.1"))
		{
			manualSettingsLayout.setVisibility(View.GONE);
		}
		// From 9.24.1 on, the record mode bar replaces the manual switch.
		if (device.getVersionCode() >= JNat.getInstance().parseVersion("9.24.1"))
		{
			manualRecordBar.setVisibility(View.GONE);
			recordModeBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initData()
	{
		// initViews uses device and looks up views in this layout, so it relies on this method
		// running first.
		device = (DeviceInfo)getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_device_nvr_record_set);

		// The answer arrives through the callback, and showStorageInfo fills the storage bar and
		// text from it.
		storageApi.getStorageInfo(
			device.getDeviceId(),
			device.getPassword(),
			new DeviceCommands.StorageInfoCallback()
			{
				@Override
				public void onResult(String deviceId,int result,int total,int used)
				{
					showStorageInfo(deviceId,result,total,used);
				}
			});

		// The first query always uses channel 0, the field's starting value.
		recordStateApi.getDeviceRecordInfoEx(
			device.getDeviceId(),
			device.getPassword(),
			channel, 
			new DeviceCommands.RecordInfoExCallback(){

		@Override
		public void onRecordInfoEx(String deviceId, int result,int ch, int state,int mode, int modeRet,int planState)
		{
			// modeRet and planState are not used on this screen.
			applyRecordState(deviceId, result, ch, state, mode);
		}
	});

}

	/**
	 * Applies a record-info reply for one channel. channel and mode are stored before the result
	 * check, so the channel label follows the reply even on failure. Result 2 means a wrong
	 * password and closes the screen with that code; any other nonzero result leaves the bars
	 * loading.
	 */
	protected void applyRecordState(String deviceId, int result,int ch, int state,int mode)
	{
		channel = ch;
		recordMode=mode;
		channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
		if (result == 0)
		{
			recordStatus = state;
			manualRecordBar.setLoading(false);
			storageBar.setLoading(false);
			// -1 marks a device reported as unlinked: a warning icon and text replace the switch.
			if (recordStatus == -1)
			{
				manualRecordBar.setArrowIcon(R.drawable.ic_warn);
				manualRecordBar.setArrowEnabled(true);
				manualRecordBar.setDetailText(R.string.device_unlink);
			}
			else
			{
				manualRecordBar.setSwitchVisible(true);
				manualRecordBar.setDetailText("");
				manualRecordBar.setSwitch(state == 1);
				manualRecordBar.getSwitch().setClickable(true);
			}

			recordModeBar.setArrowEnabled(true);
			// A mode of -1 shows the unlinked warning. A value outside -1 to 3 keeps the earlier
			// text.
			if(mode == -1)
			{
				recordModeBar.setArrowIcon(R.drawable.ic_warn);
				recordModeBar.setDetailText(R.string.device_unlink);
			}
			else
			{
				recordModeBar.setArrowIcon(R.drawable.ic_arrow);
				if(mode == 0)
					recordModeBar.setDetailText(R.string.record_mode_0);
				else if(mode == 1)
					recordModeBar.setDetailText(R.string.record_mode_1);
				else if(mode == 2)
					recordModeBar.setDetailText(R.string.record_mode_2);
				else if(mode == 3)
					recordModeBar.setDetailText(R.string.record_mode_3);
				recordModeBar.setLoading(false);
				recordModeBar.setClickable(true);
				// Only the scheduled mode (3) has a time range, so only it loads and shows the
				// plan bar.
				if(recordMode == 3)
				{
					loadPlanTime();
				}
				else
					planTimeBar.setVisibility(View.GONE);

			}

        }
		else if (result ==2)
		{
			ToastUtil.showShort(context,R.string.error_device_password);
			setResult(result);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The two list cases fill builder, selection and callback, and one shared call at the end
		// shows the dialog. The plan-time case builds its own dialog and leaves builder null.
		MaterialDialog.Builder builder = null;
		int selection = -1;
		MaterialDialog.ListCallbackSingleChoice callback = null;
		switch (v.getId())
		{
			case R.id.bar_format_sdcard:
				DialogUtils.showConfirmDialog(
					context,
					R.string.prompt,
					R.string.prompt_sure_to_format_sdcard,
					R.string.sure,
					R.string.cancel,
					new DialogUtils.ConfirmListener()
					{
						@Override
						public void onConfirm()
						{
							// The dismiss listener clears formatDialog, which also tells
							// formatWaitTask to stop waiting.
							formatDialog = DialogUtils.showLoadingDialog(context);
							formatDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
								@Override
								public void onDismiss(DialogInterface dialogInterface)
								{
									formatDialog=null;
								}
							});
							formatDialog.setCancelable(false);
							// The waiting thread starts before the format request, so the timeout
							// runs even if no reply ever arrives.
							new Thread(formatWaitTask).start();
							formatApi.formatDeviceSDCard(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FormatSdCardCallback()
									{
										@Override
										public void onResult(String deviceId, int result, int result2)
										{
											onFormatResult(deviceId, result, result2);
										}
									});
						}
					});
				break;
			case R.id.bar_record_state_title:
				String[] ss = null;
				// The channel count depends on device type: 4 and 13 get 4 entries, 6 gets 9 and
				// 14 gets 16. Other types leave ss null.
				if(device.getDeviceType() == 4||device.getDeviceType() == 13)
				{
					ss = new String[]{
						context.getString(R.string.channel) + "1",
						context.getString(R.string.channel) + "2",
						context.getString(R.string.channel) + "3",
						context.getString(R.string.channel) + "4"};
				}
				else if(device.getDeviceType() == 6)
				{
					ss = new String[]{
							context.getString(R.string.channel) + "1",
							context.getString(R.string.channel) + "2",
							context.getString(R.string.channel) + "3",
							context.getString(R.string.channel) + "4",
							context.getString(R.string.channel) + "5",
							context.getString(R.string.channel) + "6",
							context.getString(R.string.channel) + "7",
							context.getString(R.string.channel) + "8",
							context.getString(R.string.channel) + "9"
					};
				}
				else if(device.getDeviceType() == 14)
				{
					ss = new String[]{
							context.getString(R.string.channel) + "1",
							context.getString(R.string.channel) + "2",
							context.getString(R.string.channel) + "3",
							context.getString(R.string.channel) + "4",
							context.getString(R.string.channel) + "5",
							context.getString(R.string.channel) + "6",
							context.getString(R.string.channel) + "7",
							context.getString(R.string.channel) + "8",
							context.getString(R.string.channel) + "9",
							context.getString(R.string.channel) + "10",
							context.getString(R.string.channel) + "11",
							context.getString(R.string.channel) + "12",
							context.getString(R.string.channel) + "13",
							context.getString(R.string.channel) + "14",
							context.getString(R.string.channel) + "15",
							context.getString(R.string.channel) + "16"
					};
				}
				builder = new MaterialDialog.Builder(this)
						.title(R.string.choose_channel)
						.items(ss);
				// List index and channel are both zero-based, so the current channel is
				// preselected directly.
				selection = channel;
				callback = new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog deg, View v, final int i, CharSequence ms)
					{
						Log.e("my", "onSelection:" + i);
						// The dialog is dismissed here, and returning true accepts the choice.
						selectDialog.dismiss();
						manualRecordBar.getSwitch().setClickable(false);
						manualRecordBar.setLoading(true);
						channel = i;
						channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
						// Reloads the state for the chosen channel. applyRecordState then sets
						// channel again from the reply's ch.
						recordStateApi.getDeviceRecordInfoEx(
							device.getDeviceId(),
							device.getPassword(),
							channel, 
							new DeviceCommands.RecordInfoExCallback(){
								@Override
								public void onRecordInfoEx(String deviceId, int result,int ch, int state,int mode, int modeRet,int planState)
								{
									applyRecordState(deviceId, result, ch, state,mode);
								}
							});
						return true;
					}
				};
				break;
			case R.id.bar_record_mode:
				String[] modeArray = {context.getString(R.string.record_mode_0),
					context.getString(R.string.record_mode_1),
					context.getString(R.string.record_mode_2),
					context.getString(R.string.record_mode_3),
				};
				builder = new MaterialDialog
					.Builder(this)
					.title(R.string.choose_record_mode)
					.items(modeArray);
				// Mode values 0 to 3 match the list order, so the current mode doubles as the
				// selected index.
				selection = recordMode;
				callback = new MaterialDialog.ListCallbackSingleChoice()
				{
					@Override
					public boolean onSelection(MaterialDialog deg, View v, final int i, CharSequence ms)
					{
						Log.e("my", "onSelection:" + i);
						selectDialog.dismiss();
						// selectDialog now holds a loading dialog, which onRecordModeResult
						// dismisses when the reply comes.
						selectDialog = DialogUtils.showLoadingDialog(context);
						recordModeApi.setRecordMode(
							device.getDeviceId(),
									   device.getPassword(), i,
									   channel,
									   new DeviceCommands.RecordModeCallback()
								{
									@Override
									public void onResult(String deviceId, int result,int tag, int state)
									{
										onRecordModeResult(deviceId,result,tag,state);
									}
								});
						return true;
					}

				};
				break;
			case R.id.bar_record_plan_time:
				selectDialog = new MaterialDialog
					.Builder(context)
					.title(R.string.choose_record_plan_time)
					.customView(R.layout.dialog_range_wheel,true)
					.positiveText(R.string.sure).negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback()
						{
							@Override
							public void onNeutral(MaterialDialog p1)
							{
							}

							@Override
							public void onPositive(MaterialDialog deg)
							{
								// The wheel indexes are used directly as hour and minute values,
								// matching how the wheels are preset from startHour and the other
								// plan fields below.
								WheelView hourWheel1=(WheelView) deg.getCustomView() .findViewById(R.id.date_wheel1);
								WheelView minuteWheel1=deg.getCustomView().findViewById(R.id.date_wheel2);
								WheelView hourWheel2=(WheelView) deg.getCustomView() .findViewById(R.id.date_wheel3);
								WheelView minuteWheel2=deg.getCustomView().findViewById(R.id.date_wheel4);
								int hour1= hourWheel1.getCurrentItem();
								int minute1= minuteWheel1.getCurrentItem();
								int hour2= hourWheel2.getCurrentItem();
								int minute2= minuteWheel2.getCurrentItem();
								// Only the start time is logged.
								Log.e("my", "onSelection:" + hour1 + "~" + minute1);
								selectDialog.dismiss();
								planTimeBar.setLoading(true);
								planTimeBar.setClickable(false);
								// The reply goes to onPlanTimeResult, which stores and shows the
								// times the device returns.
								planApi.setRecordPlanTime(
									device.getDeviceId(),
									device.getPassword(), 
									hour1, 
									minute1, 
									hour2, 
									minute2, 
									channel,
									new DeviceCommands.RecordPlanTimeCallback(){
										@Override
										public void onResult(String deviceId, int result,int ch, int startHours,int startMin, int endHours,int endMin)
										{
											onPlanTimeResult(deviceId, result, ch, startHours, startMin, endHours, endMin);
										}
									});
							}
							@Override
							public void onNegative(MaterialDialog deg)
							{
							}
						})
					.show();
				// The custom view exists only after show(), so the wheels are set up here. They
				// are preset with the last plan times and wrap around at the ends.
				WheelView hourWheel1=(WheelView) selectDialog.getCustomView() .findViewById(R.id.date_wheel1);
				hourWheel1.setViewAdapter(new DateWheelAdapter(context,0,23));
				hourWheel1.setCurrentItem(startHour);
				hourWheel1.setCyclic(true);
				WheelView minuteWheel1=selectDialog.getCustomView().findViewById(R.id.date_wheel2);
				minuteWheel1.setViewAdapter(new DateWheelAdapter(context,0,59));
				minuteWheel1.setCurrentItem(startMinute);
				minuteWheel1.setCyclic(true);
				WheelView hourWheel2=(WheelView) selectDialog.getCustomView() .findViewById(R.id.date_wheel3);
				hourWheel2.setViewAdapter(new DateWheelAdapter(context,0,23));
				hourWheel2.setCurrentItem(endHour);
				hourWheel2.setCyclic(true);
				WheelView minuteWheel2=selectDialog.getCustomView().findViewById(R.id.date_wheel4);
				minuteWheel2.setViewAdapter(new DateWheelAdapter(context,0,59));
				minuteWheel2.setCurrentItem(endMinute);
				minuteWheel2.setCyclic(true);
				break;
		}

		// Opens the channel or mode list with the current value checked.
		if(builder != null){
			selectDialog=builder.itemsCallbackSingleChoice(selection,callback).negativeText(R.string.cancel).positiveText(R.string.sure).show();
		}
	}
	/**
	 * Shows the plan bar as loading, then fetches the current channel's time range and stores it
	 * so the plan dialog can preset its wheels.
	 */
	private void loadPlanTime()
	{
		planTimeBar.setLoading(true);
		planTimeBar.setClickable(false);
		planTimeBar.setVisibility(View.VISIBLE);
		planApi.getDeviceRecordPlanTime(
			device.getDeviceId(),
			device.getPassword(), 
			channel,
			new DeviceCommands.PlanTimeCallback(){
				@Override
				public void onPlanTime(String deviceId,int result,int ch, int startHour, int startMin, int endHours, int endMin)
				{
					NvrRecordSetActivity.this.startHour =startHour;
					NvrRecordSetActivity.this.startMinute =startMin;
					NvrRecordSetActivity.this.endHour =endHours;
					NvrRecordSetActivity.this.endMinute =endMin;

					planTimeBar.setLoading(false);
					planTimeBar.setClickable(true);
					// Both times become seconds since midnight so they can be compared, for
					// example 06:30 becomes 23400.
					int start = startHour *60*60+startMin*60;
					int end = endHours*60*60+endMin*60;

					// Pads to two digits, so 5 becomes "05".
					String start_hour=((startHour>=10 ? "": "0")+startHour);
					String start_min=((startMin>=10 ? "": "0")+startMin);
					String end_hours=((endHours>=10 ? "": "0")+endHours);
					String end_min=((endMin>=10 ? "": "0")+endMin);

					// Start and end both 0 means the whole day. If start <= end, one range is
					// shown. If start > end, the range wraps past midnight: 22:00 to 06:30 gives
					// 79200 > 23400 and shows "22:00~24:00,00:00~06:30", while an end of 00:00
					// shows "22:00~24:00".
					if(start != 0 ||end != 0)
					{
						if(start <= end )
						{
							planTimeBar.setDetailText(start_hour+":"+start_min+"~"+end_hours+":"+end_min);
						}
						else if(start > end && end !=0)
						{
							planTimeBar.setDetailText(start_hour+":"+start_min+"~24:00,00:00~"+end_hours+":"+end_min);
						}
						else if(start > end && end ==0)
						{
							planTimeBar.setDetailText(start_hour+":"+start_min+"~24:00");
						}
					}
					else
						planTimeBar.setDetailText("00:00~24:00");
				}
			});

	}
	/**
	 * Dismissing and clearing formatDialog also makes formatWaitTask stop at its next check
	 * without reloading storage.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (formatDialog != null)
		{
			formatDialog.dismiss();
			formatDialog = null;
		}
		// Resets every command instance used by this screen.
		storageApi.reset();
		recordStateApi.reset();
		recordSwitchApi.reset();
		extraApi.reset();
		formatApi.reset();
		recordModeApi.reset();
		planApi.reset();
	}


	/**
	 * Only failure is handled here. On success the loading dialog stays up until formatWaitTask
	 * closes it.
	 */
	protected void onFormatResult(String deviceId,int result,int result2)
	{
		if (result != 0)
		{
			ToastUtil.showShort(context, R.string.operator_failed);
			if (formatDialog != null)
			{
				formatDialog.dismiss();
				// Clearing the field makes formatWaitTask end its loop and return without
				// reloading storage.
				formatDialog = null;
			}

		}
	}

	// Waits up to 75 seconds while formatting, then closes the dialog and reloads the storage info
	private Runnable formatWaitTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Counts one-second sleeps, so the loop ends either when the dialog is cleared or
			// after 75 passes.
			int time = 0;
			while (formatDialog != null && time < 75)
			{
				time ++;
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// A dialog cleared early, by a failed format or by onDestroy, means storage is not
			// reloaded.
			if (formatDialog == null)
				return;

			postOnUi(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again on the UI thread, because the dialog can be cleared between
					// the background check and this run.
					if (formatDialog == null)
						return;
					formatDialog.dismiss();
					formatDialog = null;
					// Puts the storage section back into its loading state before querying the new
					// capacity.
					storageBar.setLoading(true);
					storageBar.setBottomLineVisibility(View.VISIBLE);
					storageLayout.setVisibility(View.GONE);
					storageApi.getStorageInfo(
						device.getDeviceId(),
						device.getPassword(),
						new DeviceCommands.StorageInfoCallback()
						{
							@Override
							public void onResult(String deviceId,int result,int total,int used)
							{
								showStorageInfo(deviceId,result,total,used);
							}
						});
				}
			});
		}
	};

	
	/**
	 * Shows storage figures when result is 0, using "MB" below 1024 and "GB" with one decimal
	 * place otherwise. For example, a total of 30000 gives 30000 / 1024 × 10 = 292.97, which
	 * rounds to 293 and shows "29.3GB". A nonzero result shows the no-card text.
	 */
	protected void showStorageInfo(String deviceId,int result,int total,int used)
	{
		Log.e("my", "onRetGetDeviceStorageInfo:" + result);
		if (result == 0)
		{
			storageBar.setLoading(false);
			storageBar.setBottomLineVisibility(View.GONE);
			storageLayout.setVisibility(View.VISIBLE);
			// The format option appears only for device type 13 and two specific model ids.
			if (device.getDeviceType() == 13 || device.getModelId() == 23061500001l||device.getModelId()==240000007850l)
				formatBar.setVisibility(View.VISIBLE);
			else
				formatBar.setVisibility(View.GONE);
			int free = total - used;
			if (total < 1024)
			{
				storageBar.setDetailText(total + "MB");
				usedText.setText(used + "MB");
				freeText.setText(free + "MB");
			}
			else
			{
				float gb = Math.round((float) total / 1024 * 10);
				storageBar.setDetailText(gb / 10 + "GB");
				gb = Math.round((float) used / 1024 * 10);
				usedText.setText(gb / 10 + "GB");
				gb = Math.round((float) free / 1024 * 10);
				freeText.setText(gb / 10 + "GB");
			}
			// The used fraction, from 0 to 1, drives the storage graphic.
			float percent = (float)used / total;
			storageView.setProgress(percent);
		}
		else
		{
			storageBar.setLoading(false);
			storageBar.setDetailText(R.string.no_found_sdcard);
		}
	}

	/**
	 * Handles the manual switch reply. Clicks come back on for every result; the switch moves only
	 * on success, to the status the device reports, and result 2 closes the screen as a password
	 * error.
	 */
	protected void onSwitchResult(String deviceId,int result,int tag,int status)
	{
		manualRecordBar.setLoading(false);
		manualRecordBar.getSwitch().setClickable(true);
		if (result == 0)
		{
			recordStatus = status;
			manualRecordBar.setSwitch(status == 1);
		}
		else if (result == 2)
		{
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(2);
			finish();
		}
	}

	/**
	 * Closes the loading dialog kept in selectDialog and, on success, takes the mode from the
	 * device's reply rather than from the choice that was sent.
	 */
	protected void onRecordModeResult(String deviceId,int result,int tag,int status)
	{
		if (selectDialog!= null)
		{
			selectDialog.dismiss();
			selectDialog = null;
		}
		if (result == 0)
		{
			ToastUtil.showShort(context, R.string.operator_success);
			recordMode = status;
			if(recordMode == 0)
			{
				recordModeBar.setDetailText(R.string.record_mode_0);
			}
			else if(recordMode == 1)
			{
				recordModeBar.setDetailText(R.string.record_mode_1);
			}
			else if(recordMode == 2)
			{
				recordModeBar.setDetailText(R.string.record_mode_2);
			}
			else if(recordMode == 3)
			{
				recordModeBar.setDetailText(R.string.record_mode_3);
			}

			// Switching to mode 3 loads the schedule; any other mode hides the plan bar.
			if(recordMode == 3)
			{
				loadPlanTime();
			}
			else
				planTimeBar.setVisibility(View.GONE);

		}
		else
			ToastUtil.showShort(context, R.string.operator_failed);
	}

	/**
	 * Handles the reply to a plan change. tag carries the callback's channel value and is not
	 * used. The returned times are stored for the next dialog and shown with the same wrap-around
	 * rules as loadPlanTime.
	 */
	protected void onPlanTimeResult(String deviceId,int result,int tag, int startHour,int startMin, int endHours,int endMin)
	{
		NvrRecordSetActivity.this.startHour =startHour;
		NvrRecordSetActivity.this.startMinute =startMin;
		NvrRecordSetActivity.this.endHour =endHours;
		NvrRecordSetActivity.this.endMinute =endMin;

		planTimeBar.setLoading(false);
		planTimeBar.setClickable(true);
		int start = startHour *60*60+startMin*60;
		int end = endHours*60*60+endMin*60;

		String start_hour=((startHour>=10 ? "": "0")+startHour);
		String start_min=((startMin>=10 ? "": "0")+startMin);
		String end_hours=((endHours>=10 ? "": "0")+endHours);
		String end_min=((endMin>=10 ? "": "0")+endMin);

		if(start != 0 ||end != 0)
		{
			if(start <= end )
			{
				planTimeBar.setDetailText(start_hour+":"+start_min+"~"+end_hours+":"+end_min);
			}
			else if(start > end && end !=0)
			{
				planTimeBar.setDetailText(start_hour+":"+start_min+"~24:00,00:00~"+end_hours+":"+end_min);
			}
			else if(start > end && end ==0)
			{
				planTimeBar.setDetailText(start_hour+":"+start_min+"~24:00");
			}
		}
		else
			planTimeBar.setDetailText("00:00~24:00");
	}


}
