/*
 * Lets the user view and change, for each channel of a device, three settings: the humanoid light
 * mode, the white light brightness and, in mode 0 on newer device versions, the white light plan
 * time. initData loads the device, sets the layout and queries mode and brightness for channel 0;
 * onModeLoaded and onBrightnessLoaded fill the bars from the replies. onClick opens a chooser for
 * each bar, sends the choice through that setting's own DeviceCommands object and routes the reply
 * to onModeSet, onBrightnessSet or onPlanTimeLoaded. The fields for channel, mode, brightness and
 * plan time carry the last known device state into each chooser's preselection.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.DeviceCommands.HumanoidLightListener;
import com.lanlafen.core.DeviceCommands.HumanoidLightStateCallback;
import com.lanlafen.core.DeviceCommands.SetWhiteLightBrightnessCallback;
import com.lanlafen.core.DeviceCommands.SetWhiteLightPlanTimeCallback;
import com.lanlafen.core.DeviceCommands.WhiteLightBrightnessCallback;
import com.lanlafen.core.DeviceCommands.WhiteLightPlanTimeCallback;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class NvrLightSetActivity extends BaseActivity {
	MaterialDialog dialog;
	DeviceInfo device;
	/**
	 * Each setting has its own command object, and onDestroy resets all three.
	 */
	DeviceCommands modeApi = new DeviceCommands();
	DeviceCommands brightnessApi = new DeviceCommands();
	DeviceCommands planTimeApi = new DeviceCommands();
	JBar channelBar, humanoidModeBar, whiteBrightnessBar, planTimeBar;
	/**
	 * Zero-based channel index, sent with every request; the channel bar shows it plus one.
	 */
	int channel = 0;
	/**
	 * Set from a mode query or a successful mode change; -1 shows the device as unlinked, and
	 * onBrightnessLoaded reads it too.
	 */
	int humanoidMode = 0;
	/**
	 * Stored on the 1 to 100 scale of the brightness wheel, which preselects item brightness - 1.
	 */
	int brightness = 0;

	/**
	 * Last plan time the device reported, used to preselect the four wheels of the plan-time
	 * chooser.
	 */
	int startHour,startMinute,endHour,endMinute;
	
	@Override
	protected void initViews() {
		channelBar = findViewById(R.id.bar_light_title);
		channelBar.setOnClickListener(this);
		channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
		humanoidModeBar = (JBar) findViewById(R.id.bar_humaniod_light_mode);
		// The mode and brightness bars start in the loading state until their first reply arrives.
		humanoidModeBar.setLoading(true);
		humanoidModeBar.setClickable(false);
		humanoidModeBar.setOnClickListener(this);
		whiteBrightnessBar = (JBar) findViewById(R.id.bar_white_light_brightness);
		whiteBrightnessBar.setLoading(true);
		whiteBrightnessBar.setClickable(false);
		whiteBrightnessBar.setOnClickListener(this);
		planTimeBar = (JBar) findViewById(R.id.bar_white_light_plan_time);
		// The plan-time bar stays hidden until a mode-0 reply on a qualifying device version
		// reveals it through queryPlanTime.
		planTimeBar.setVisibility(View.GONE);
		planTimeBar.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_device_nvr_light_set);
		// Both queries use the device's id and password, so the device must be read from the
		// intent first.
		modeApi.getHumaniodLightState(device.getDeviceId(), device.getPassword(), channel, new HumanoidLightStateCallback() {

			@Override
			public void onLightState(String deviceid, int errorCode, int seq, int mode) {
				onModeLoaded(deviceid, errorCode, mode);
			}
		});
		brightnessApi.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), channel, new WhiteLightBrightnessCallback() {

			@Override
			public void onWhiteLightBrightnessResult(String deviceid, int errorCode, int seq, int brightness) {
				onBrightnessLoaded(deviceid, errorCode, brightness);
			}
		});
	}

	/**
	 * Puts the plan-time bar into its loading state and asks for the current channel's plan time.
	 * The reply is stored and formatted the same way onPlanTimeLoaded does it.
	 */
	private void queryPlanTime(){
		planTimeBar.setLoading(true);
		planTimeBar.setClickable(false);
		planTimeBar.setVisibility(View.VISIBLE);
		planTimeApi.getWhiteLightPlanTime(device.getDeviceId(), device.getPassword(), channel, new WhiteLightPlanTimeCallback() {

			@Override
			public void onWhiteLightPlanTimeResult(String deviceid, int errorCode, int seq, int startHour,
					int startMinute, int endHour, int endMinute) {
				NvrLightSetActivity.this.startHour = startHour;
				NvrLightSetActivity.this.startMinute = startMinute;
				NvrLightSetActivity.this.endHour = endHour;
				NvrLightSetActivity.this.endMinute = endMinute;
				planTimeBar.setLoading(false);
				planTimeBar.setClickable(true);
				// Times become seconds since midnight only so start and end can be compared. The
				// strings below pad each part to two digits, so 7 becomes 07.
				int s_time = startHour * 60 * 60 + startMinute * 60;
				int e_time = endHour * 60 * 60 + endMinute * 60;
				String s_hour = startHour >= 10 ? ("" + startHour) : ("0" + startHour);
				String s_minute = startMinute >= 10 ? ("" + startMinute) : ("0" + startMinute);
				String e_hour = endHour >= 10 ? ("" + endHour) : ("0" + endHour);
				String e_minute = endMinute >= 10 ? ("" + endMinute) : ("0" + endMinute);
				// Four cases: both times zero means the whole day; a start no later than the end
				// is one span; a start after a non-zero end wraps past midnight; a start after a
				// zero end runs to the end of the day.
				if (s_time == 0 && e_time == 0) {
					planTimeBar.setDetailText("00:00~24:00");
				} else if (s_time <= e_time) {
					planTimeBar.setDetailText(s_hour + ":" + s_minute + "~" + e_hour + ":" + e_minute);
				} else if (s_time > e_time && e_time != 0) {
					planTimeBar.setDetailText(s_hour + ":" + s_minute + "~24:00,00:00~" + e_hour + ":" + e_minute);
				} else if (s_time > e_time && e_time == 0) {
					planTimeBar.setDetailText(s_hour + ":" + s_minute + "~24:00");
				}
			}
		});
	}

	/**
	 * Handles a mode query reply. Code 0 stores the mode and first hides the plan-time bar, so the
	 * bar reappears only for mode 0 when the version check passes. Code 2 shows the password
	 * error, returns 2 as the result and closes the screen. Other codes only end the loading
	 * state.
	 */
	protected void onModeLoaded(String deviceid, int errorCode, int currentState) {
		humanoidModeBar.setLoading(false);
		switch (errorCode) {
		case 0:
			humanoidMode = currentState;
			planTimeBar.setVisibility(View.GONE);
			// An unlinked device gets the warning icon and the unlink text, and returns before the
			// mode switch, so the plan-time bar stays hidden.
			if (humanoidMode == -1) {
				humanoidModeBar.setClickable(false);
				humanoidModeBar.setArrowIcon(R.drawable.ic_warn);
				humanoidModeBar.setArrowEnabled(true);
				humanoidModeBar.setDetailText(R.string.device_unlink);
				return;
			} else {
				humanoidModeBar.setClickable(true);
				humanoidModeBar.setArrowIcon(R.drawable.ic_arrow);
			}
			// Modes 0 to 4 map to the five mode strings; any other value keeps the previous text.
			switch (currentState) {
			case 0:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode1);
				// Plan time is offered only when the device version is at least the value JNat
				// parses from the given string; queryPlanTime then shows and loads the bar.
				if (device.getVersion() >= JNat.getInstance().parseVersion("9.42.1")) {
					planTimeBar.setVisibility(View.VISIBLE);
					queryPlanTime();
				}
				break;
			case 1:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode2);
				break;
			case 2:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode3);
				break;
			case 3:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode4);
				break;
			case 4:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode5);
				break;

			default:
				break;
			}
			break;
		case 2:
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Handles a brightness query reply, with the same code 2 handling as onModeLoaded. The
	 * unlinked check reads humanoidMode, which only a mode reply updates, so the result depends on
	 * whether this channel's mode reply was handled first.
	 */
	protected void onBrightnessLoaded(String deviceid, int errorCode, int brightness) {
		whiteBrightnessBar.setLoading(false);
		switch (errorCode) {
		case 0:

			this.brightness = brightness;
			if (humanoidMode == -1) {
				whiteBrightnessBar.setClickable(false);
				whiteBrightnessBar.setArrowIcon(R.drawable.ic_warn);
				whiteBrightnessBar.setArrowEnabled(true);
				whiteBrightnessBar.setDetailText(R.string.device_unlink);
				return;
			}
			whiteBrightnessBar.setArrowIcon(R.drawable.ic_arrow);

			whiteBrightnessBar.setClickable(true);
			whiteBrightnessBar.setDetailText(brightness + "");
			break;
		case 2:
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the reply to a mode change. It dismisses the loading dialog held in dialog. On code
	 * 0 it stores the reported mode and refreshes the text and plan-time bar as onModeLoaded does,
	 * but without the unlinked case. Any other code shows a failure toast.
	 */
	protected void onModeSet(String deviceid, int errorCode, int currentState) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		switch (errorCode) {
		case 0:
			ToastUtil.showShort(context, R.string.operator_success);
			humanoidMode = currentState;
			planTimeBar.setVisibility(View.GONE);
			switch (currentState) {
			case 0:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode1);
				if (device.getVersion() >= JNat.getInstance().parseVersion("9.42.1")) {
					planTimeBar.setVisibility(View.VISIBLE);
					queryPlanTime();
				}
				break;
			case 1:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode2);
				break;
			case 2:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode3);
				break;
			case 3:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode4);
				break;
			case 4:
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode5);
				break;

			default:
				break;
			}
			break;
		default:
			ToastUtil.showShort(context, R.string.operator_failed);
			break;
		}

	}

	protected void onBrightnessSet(String deviceid, int errorCode, int brightness) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Ends the loading state that was set before the request and, on success, shows the value
		// from the reply.
		whiteBrightnessBar.setLoading(false);
		whiteBrightnessBar.setClickable(true);
		if (errorCode != 0) {
			ToastUtil.showShort(context, R.string.operator_failed);
			return;
		}
		// The brightness is stored only on success, so after a failed set the chooser still
		// preselects the last confirmed value.
		this.brightness = brightness;
		whiteBrightnessBar.setDetailText(brightness + "");
	}

	/**
	 * Handles the reply to a plan-time change; errorCode is not checked, and the reply's four
	 * values are stored and shown.
	 */
	protected void onPlanTimeLoaded(String deviceid, int errorCode, int seq, int startHour, int startMinute,
			int endHour, int endMinute) {
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		planTimeBar.setLoading(false);
		planTimeBar.setClickable(true);
		int s_time = startHour * 60 * 60 + startMinute * 60;
		int e_time = endHour * 60 * 60 + endMinute * 60;
		String s_hour = startHour >= 10 ? ("" + startHour) : ("0" + startHour);
		String s_minute = startMinute >= 10 ? ("" + startMinute) : ("0" + startMinute);
		String e_hour = endHour >= 10 ? ("" + endHour) : ("0" + endHour);
		String e_minute = endMinute >= 10 ? ("" + endMinute) : ("0" + endMinute);
		// For example, 22:30 and 06:00 give 81000 > 21600 with a non-zero end, so the bar reads
		// 22:30~24:00,00:00~06:00; 20:00 and 00:00 give 20:00~24:00.
		if (s_time == 0 && e_time == 0) {
			planTimeBar.setDetailText("00:00~24:00");
		} else if (s_time <= e_time) {
			planTimeBar.setDetailText(s_hour + ":" + s_minute + "~" + e_hour + ":" + e_minute);
		} else if (s_time > e_time && e_time != 0) {
			planTimeBar.setDetailText(s_hour + ":" + s_minute + "~24:00,00:00~" + e_hour + ":" + e_minute);
		} else if (s_time > e_time && e_time == 0) {
			planTimeBar.setDetailText(s_hour + ":" + s_minute + "~24:00");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Channel names are rebuilt on every click, each one the channel string plus a 1-based
		// number. Device types 4 and 13 get four channels, 6 gets nine and 14 gets sixteen; any
		// other type leaves the array null.
		String[] channelArr = null;
		switch (device.getDeviceType()) {
		case 4:
		case 13:
			channelArr = new String[] { context.getString(R.string.channel) + "1",
					context.getString(R.string.channel) + "2", context.getString(R.string.channel) + "3",
					context.getString(R.string.channel) + "4" };
			break;
		case 6:
			channelArr = new String[] { context.getString(R.string.channel) + "1",
					context.getString(R.string.channel) + "2", context.getString(R.string.channel) + "3",
					context.getString(R.string.channel) + "4", context.getString(R.string.channel) + "5",
					context.getString(R.string.channel) + "6", context.getString(R.string.channel) + "7",
					context.getString(R.string.channel) + "8", context.getString(R.string.channel) + "9" };
			break;
		case 14:
			channelArr = new String[] { context.getString(R.string.channel) + "1",
					context.getString(R.string.channel) + "2", context.getString(R.string.channel) + "3",
					context.getString(R.string.channel) + "4", context.getString(R.string.channel) + "5",
					context.getString(R.string.channel) + "6", context.getString(R.string.channel) + "7",
					context.getString(R.string.channel) + "8", context.getString(R.string.channel) + "9",
					context.getString(R.string.channel) + "10", context.getString(R.string.channel) + "11",
					context.getString(R.string.channel) + "12", context.getString(R.string.channel) + "13",
					context.getString(R.string.channel) + "14", context.getString(R.string.channel) + "15",
					context.getString(R.string.channel) + "16" };
			break;
		default:
			break;
		}

		switch (v.getId()) {
		case R.id.bar_humaniod_light_mode:
			// The chooser lists three modes and preselects humanoidMode; the chosen index is sent
			// as the new mode.
			String[] lightModes = new String[] { context.getString(R.string.humaniod_light_mode1),
					context.getString(R.string.humaniod_light_mode2), context.getString(R.string.humaniod_light_mode3) };
			dialog = new MaterialDialog.Builder(this).title(R.string.choose_humaniod_light_mode)
					.items(lightModes)
					.itemsCallbackSingleChoice(humanoidMode, new MaterialDialog.ListCallbackSingleChoice() {

						@Override
						public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							Log.e("my", "onSelection:" + which);
							NvrLightSetActivity.this.dialog.dismiss();
							// The chooser is replaced by a loading dialog in the same field, so
							// onModeSet can dismiss it when the reply arrives.
							NvrLightSetActivity.this.dialog = DialogUtils.showLoadingDialog(context);
							modeApi.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), which, channel, new HumanoidLightListener() {
										@Override
										public void onResult(String deviceid, int errorCode, int seq, int status) {
											onModeSet(deviceid, errorCode, status);
										}
									});
							return true;
						}
					}).negativeText(R.string.cancel).positiveText(R.string.sure).show();
			break;
		case R.id.bar_white_light_brightness:
			dialog = new MaterialDialog.Builder(context).title(R.string.choose_white_light_brightness)
					.customView(R.layout.dialog_sensitivity, true).positiveText(R.string.sure).negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {

						@Override
						public void onNegative(MaterialDialog dialog) {

						}

						@Override
						public void onNeutral(MaterialDialog dialog) {

						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							WheelView date_sensitivity = (WheelView) dialog.getCustomView()
									.findViewById(R.id.date_sensitivity);
							// Wheel items are 0-based over the values 1 to 100, so item 74 sends
							// brightness 75.
							int sensitivity = date_sensitivity.getCurrentItem() + 1;
							NvrLightSetActivity.this.dialog.dismiss();
							whiteBrightnessBar.setLoading(true);
							whiteBrightnessBar.setClickable(false);
							brightnessApi.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), sensitivity, channel, new SetWhiteLightBrightnessCallback() {
								@Override
								public void onResult(String deviceid, int errorCode, int seq, int value) {
									onBrightnessSet(deviceid, errorCode, value);
								}
							});
						}
					}).show();
			// The wheel is set up after show(), once the custom view exists. It preselects item
			// brightness - 1, so a stored 50 selects item 49.
			WheelView date_sensitivity = (WheelView) dialog.getCustomView()
					.findViewById(R.id.date_sensitivity);
			date_sensitivity.setViewAdapter(new DateWheelAdapter(context, 1, 100));
			date_sensitivity.setCurrentItem(brightness - 1);
			date_sensitivity.setCyclic(true);
			break;
		case R.id.bar_light_title:
			dialog = new	MaterialDialog.Builder(this).title(R.string.choose_channel).items(channelArr)
					.itemsCallbackSingleChoice(channel, new MaterialDialog.ListCallbackSingleChoice() {

						@Override
						public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
							Log.e("my", "onSelection:" + which);
							NvrLightSetActivity.this.dialog.dismiss();
							// Changing channel puts both bars back into loading and queries them
							// again; the plan-time bar is refreshed through onModeLoaded.
							humanoidModeBar.setLoading(true);
							humanoidModeBar.setClickable(false);
							whiteBrightnessBar.setLoading(true);
							whiteBrightnessBar.setClickable(false);
							// The channel must be updated before the queries below, because each
							// query is sent with it.
							channel = which;
							channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
							modeApi.getHumaniodLightState(device.getDeviceId(), device.getPassword(), channel, new HumanoidLightStateCallback() {
								
								@Override
								public void onLightState(String deviceid, int errorCode, int seq, int mode) {
									onModeLoaded(deviceid, errorCode, mode);
								}
							});
							brightnessApi.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), channel, new WhiteLightBrightnessCallback() {
								
								@Override
								public void onWhiteLightBrightnessResult(String deviceid, int errorCode, int seq, int brightness) {
									onBrightnessLoaded(deviceid, errorCode, brightness);
								}
							});
							return true;
						}
					}).negativeText(R.string.cancel).positiveText(R.string.sure).show();
			break;
		case R.id.bar_white_light_plan_time:
			dialog = new MaterialDialog.Builder(context).title(R.string.choose_record_plan_time)
					.customView(R.layout.dialog_range_wheel, true).positiveText(R.string.sure).negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {

						@Override
						public void onNegative(MaterialDialog dialog) {

						}

						@Override
						public void onNeutral(MaterialDialog dialog) {

						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							WheelView wheel1 = (WheelView) dialog.getCustomView()
									.findViewById(R.id.date_wheel1);
							WheelView wheel2 = (WheelView) dialog.getCustomView()
									.findViewById(R.id.date_wheel2);
							WheelView wheel3 = (WheelView) dialog.getCustomView()
									.findViewById(R.id.date_wheel3);
							WheelView wheel4 = (WheelView) dialog.getCustomView()
									.findViewById(R.id.date_wheel4);
							// The four wheels hold start hour, start minute, end hour and end
							// minute, and are sent in that order.
							int hour1 = wheel1.getCurrentItem();
							int hour2 = wheel2.getCurrentItem();
							int hour3 = wheel3.getCurrentItem();
							int hour4 = wheel4.getCurrentItem();

							Log.e("my", "onSelection:" + hour1 + "~" + hour2);
							NvrLightSetActivity.this.dialog.dismiss();
							planTimeBar.setLoading(true);
							planTimeBar.setClickable(false);
							// The reply goes to onPlanTimeLoaded, so the bar shows the times the
							// device reports back.
							planTimeApi.setDeviceWhiteLightPlanTime(device.getDeviceId(), device.getPassword(), hour1, hour2, hour3, hour4, channel, new SetWhiteLightPlanTimeCallback() {
										
										@Override
										public void onResult(String deviceid, int errorCode, int seq, int startHour, int startMinute,
												int endHour, int endMinute) {
											onPlanTimeLoaded(deviceid, errorCode, seq, startHour, startMinute, endHour, endMinute);
										}
									});
						}
					}).show();
			WheelView wheel1 = (WheelView) dialog.getCustomView()
					.findViewById(R.id.date_wheel1);
			// Hour wheels cover 0 to 23 and minute wheels 0 to 59. Items start at 0, so each item
			// index equals its value and the stored time can be preselected directly.
			wheel1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
			wheel1.setCurrentItem(startHour);
			wheel1.setCyclic(true);
			WheelView wheel2 = (WheelView) dialog.getCustomView()
					.findViewById(R.id.date_wheel2);
			wheel2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
			wheel2.setCurrentItem(startMinute);
			wheel2.setCyclic(true);
			WheelView wheel3 = (WheelView) dialog.getCustomView()
					.findViewById(R.id.date_wheel3);
			wheel3.setViewAdapter(new DateWheelAdapter(context, 0, 23));
			wheel3.setCurrentItem(endHour);
			wheel3.setCyclic(true);
			WheelView wheel4 = (WheelView) dialog.getCustomView()
					.findViewById(R.id.date_wheel4);
			wheel4.setViewAdapter(new DateWheelAdapter(context, 0, 59));
			wheel4.setCurrentItem(endMinute);
			wheel4.setCyclic(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		modeApi.reset();
		brightnessApi.reset();
		planTimeApi.reset();
	}

}
