/*
 * Lets the user read and change four light settings of the device passed in the intent extra
 * "device": a red light switch, a humanoid light mode, a white light brightness and a white light
 * plan time. initData reads the device and starts the load requests, each on its own
 * DeviceCommands object. Their callbacks fill the fields that mirror the device state and move the
 * bars from loading to clickable. onClick opens a MaterialDialog for the bar that was clicked and
 * sends the choice through the matching command object, whose result reaches an onXxxSet method
 * that updates the field and the bar. The plan time bar only shows after a humanoid mode of 0 is
 * reported on a device that is new enough.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class LightSetActivity extends BaseActivity {

	JBar redLightBar;
	JBar humanoidModeBar;
	JBar whiteBrightnessBar;
	JBar whitePlanTimeBar;
	DeviceInfo device;

	/**
	 * One command object per setting, so each request and its callback run on their own instance;
	 * onDestroy resets all four.
	 */
	DeviceCommands redLightApi = new DeviceCommands();
	DeviceCommands humanoidModeApi = new DeviceCommands();
	DeviceCommands brightnessApi = new DeviceCommands();
	DeviceCommands planTimeApi = new DeviceCommands();

	/**
	 * Last values confirmed by the device. They choose the toggle target, the preselected dialog
	 * item and the wheel positions, and the int fields stay 0 until a load or set succeeds.
	 */
	int redLightOn = 0;
	int humanoidMode = 0;
	int whiteBrightness = 0;
	int planStartHour;
	int planStartMinute;
	int planEndHour;
	int planEndMinute;

	/**
	 * The dialog on screen, either a chooser or a loading dialog. It is replaced whenever a dialog
	 * opens and cleared by the result handlers and onDestroy.
	 */
	MaterialDialog dialog;

	@Override
	protected void initViews() {
		redLightBar = findViewById(R.id.bar_red_light);
		// Hidden unless the product id supports the red light; once visible it stays loading until
		// onRedLightLoaded runs.
		redLightBar.setVisibility(View.GONE);
		if (DeviceFeatures.getInstance().supportsRedLight(device.getProductId())) {
			redLightBar.setVisibility(View.VISIBLE);
			redLightBar.setLoading(true);
			redLightBar.setClickable(false);
			// The listener is on the switch, not the bar, and asks for the opposite of the stored
			// state: redLightOn 0 sends 1, any other value sends 0. The bar shows loading until
			// onRedLightSet runs.
			redLightBar.getSwitch().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					redLightBar.setLoading(true);
					redLightApi.setRedLightMode(device.getDeviceId(), device.getPassword(), redLightOn == 0 ? 1 : 0, 0, 
							new DeviceCommands.RedLightModeListener() {
								@Override
								public void onRedLightModeResult(String deviceId,
										int result, int mode, int value) {
									onRedLightSet(deviceId, result, mode, value);
								}
					});
				}
			});
		}
		
		humanoidModeBar = findViewById(R.id.bar_humaniod_light_mode);
		// Stays unclickable until its load callback succeeds; clicks then reach onClick, which
		// switches on the view id.
		humanoidModeBar.setLoading(true);
		humanoidModeBar.setClickable(false);
		humanoidModeBar.setOnClickListener(this);
		
		whiteBrightnessBar = findViewById(R.id.bar_white_light_brightness);
		whiteBrightnessBar.setLoading(true);
		whiteBrightnessBar.setClickable(false);
		whiteBrightnessBar.setOnClickListener(this);
		// initData makes the same product check and skips the brightness request when the bar is
		// hidden here.
		if (DeviceFeatures.getInstance().isWhiteLightBrightnessUnsupported(device.getProductId())) {
			whiteBrightnessBar.setVisibility(View.GONE);
		}
		
		whitePlanTimeBar = findViewById(R.id.bar_white_light_plan_time);
		// Hidden until a humanoid mode of 0 is reported; onHumanoidModeLoaded and
		// onHumanoidModeSet decide when it shows.
		whitePlanTimeBar.setVisibility(View.GONE);
		whitePlanTimeBar.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The device must be read before the requests below, which all send its id and stored
		// password.
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_device_light_set);

		redLightApi.getDeviceRedLightMode(device.getDeviceId(), device.getPassword(), 0, 
				new DeviceCommands.RedLightModeCallback() {
			
			@Override
			public void onRedLightMode(String deviceId, int errorCode, int mode,
					int power) {
				// Only power is passed on; mode is dropped, and the red light state is taken from
				// power.
				onRedLightLoaded(deviceId, errorCode, power);
			}
		});
		
		humanoidModeApi.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
			@Override
			public void onLightState(String deviceId, int errorCode, int mode, int power) {
				onHumanoidModeLoaded(deviceId, errorCode, power);
			}
		});

		if (!DeviceFeatures.getInstance().isWhiteLightBrightnessUnsupported(device.getProductId())) {
			brightnessApi.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.WhiteLightBrightnessCallback() {
				@Override
				public void onWhiteLightBrightnessResult(String deviceId, int errorCode, int mode, int power) {
					onBrightnessLoaded(deviceId, errorCode, power);
				}
			});
		}
	}

	/**
	 * Shows the mode reported on load. Error code 2 is handled as a wrong device password: a
	 * toast, setResult(2) and finish. Any other nonzero code ends loading but leaves the bar
	 * unclickable, because setClickable(true) only runs on success.
	 */
	protected void onHumanoidModeLoaded(String deviceId, int errorCode, int value) {
		humanoidModeBar.setLoading(false);
		if (errorCode == 0) {
			humanoidModeBar.setClickable(true);
			humanoidMode = value;
			// Hidden first, so the plan time bar is visible only for mode 0 on a new enough
			// device; for example, mode 3 shows the mode4 text and keeps the bar hidden.
			whitePlanTimeBar.setVisibility(View.GONE);
			// Values 0 to 4 map to the strings mode1 to mode5; any other value leaves the detail
			// text unchanged.
			if (value == 0) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode1);
				// The plan time feature needs the device version to be at least the value JNat
				// parses from "9.42.1".
				if (device.getVersion() >= JNat.getInstance().parseVersion("9.42.1")) {
					whitePlanTimeBar.setVisibility(View.VISIBLE);
					loadPlanTime();
				}
			} else if (value == 1) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode2);
			} else if (value == 2) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode3);
			} else if (value == 3) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode4);
			} else if (value == 4) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode5);
			}
		} else if (errorCode == 2){
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
		} 		
	}
	
	/**
	 * Requests the white light plan time and shows it as a range. The callback keeps no times
	 * when result is nonzero and does not read brightness.
	 */
	private void loadPlanTime() {
		whitePlanTimeBar.setLoading(true);
		whitePlanTimeBar.setClickable(false);
		whitePlanTimeBar.setVisibility(View.VISIBLE);
		planTimeApi.getWhiteLightPlanTime(device.getDeviceId(), device.getPassword(), 0,
				new DeviceCommands.WhiteLightPlanTimeCallback() {
					@Override
					public void onWhiteLightPlanTimeResult(String deviceId,
							int result, int brightness, int startHour, int startMinute, int endHour, int endMinute) {
						// On failure the bar stops loading but stays unclickable, and the stored
						// times keep their previous values.
						if (result != 0) {
							whitePlanTimeBar.setLoading(false);
							return;
						}
						LightSetActivity.this.planStartHour = startHour;
						LightSetActivity.this.planStartMinute = startMinute;
						LightSetActivity.this.planEndHour = endHour;
						LightSetActivity.this.planEndMinute = endMinute;
						
						whitePlanTimeBar.setLoading(false);
						whitePlanTimeBar.setClickable(true);
						
						// Seconds since midnight, used only to order the two ends; 22:30 gives
						// 81000 and 06:00 gives 21600.
						int startTime = startHour * 60 * 60 + startMinute * 60;
						int endTime = endHour * 60 * 60 + endMinute * 60;
						
						// Single digits are padded: hour 7 and minute 5 give "07:05".
						String start = (startHour >= 10? "" : "0") + startHour +
								":" + (startMinute >= 10? "" : "0") + startMinute;
						String end = (endHour >= 10? "" : "0") + endHour +
								":" + (endMinute >= 10? "" : "0") + endMinute;
						// Both ends at 0 means the whole day. A start not after the end is shown
						// as is, and a start after the end wraps past midnight: 22:30 to 06:00
						// gives "22:30~24:00,00:00~06:00", and 20:00 to 00:00 gives "20:00~24:00".
						if (startTime == 0 && endTime == 0) {
							whitePlanTimeBar.setDetailText("00:00~24:00");
						} else if (startTime <= endTime) {
							whitePlanTimeBar.setDetailText(start + "~" + end);
						} else if (startTime > endTime && endTime != 0) {
							whitePlanTimeBar.setDetailText(start + "~24:00,00:00~" + end);
						} else if (startTime > endTime && endTime == 0) {
							whitePlanTimeBar.setDetailText(start + "~24:00");
						} else {
							whitePlanTimeBar.setDetailText("00:00~24:00");
						}
					}
				});
	}

	/**
	 * Load counterpart of onBrightnessSet. The brightness is shown as a plain number, and error
	 * code 2 closes the activity the same way as the other load handlers.
	 */
	protected void onBrightnessLoaded(String deviceId, int errorCode, int value) {
		whiteBrightnessBar.setLoading(false);
		if (errorCode == 0) {
			whiteBrightnessBar.setClickable(true);
			whiteBrightness = value;
			whiteBrightnessBar.setDetailText(value + "");
		} else if (errorCode == 2){
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
		} 		
	}

	/**
	 * The switch shows on only for value 1, while redLightOn keeps the raw value. The toggle in
	 * initViews therefore treats any nonzero value as on.
	 */
	protected void onRedLightLoaded(String deviceId, int errorCode, int value) {
		redLightBar.setLoading(false);
		if (errorCode == 0) {
			redLightOn = value;
			redLightBar.setSwitch(value == 1);
		} else if (errorCode == 2){
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
		} 	
	}

	/**
	 * Unlike the load handlers, any nonzero code here, 2 included, only shows a failure toast and
	 * keeps the activity open. The field and the text use the value returned by the callback, not
	 * the mode that was requested.
	 */
	protected void onHumanoidModeSet(String deviceId, int errorCode, int value) {
		// Dismisses the loading dialog that the chooser's selection callback put into dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		if (errorCode == 0) {
			ToastUtil.showShort(context, R.string.operator_success);
			humanoidMode = value;
			whitePlanTimeBar.setVisibility(View.GONE);
			if (value == 0) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode1);
				if (device.getVersion() >= JNat.getInstance().parseVersion("9.42.1")) {
					whitePlanTimeBar.setVisibility(View.VISIBLE);
					loadPlanTime();
				}
			} else if (value == 1) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode2);
			} else if (value == 2) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode3);
			} else if (value == 3) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode4);
			} else if (value == 4) {
				humanoidModeBar.setDetailText(R.string.humaniod_light_mode5);
			}
		} else {
			ToastUtil.showShort(context, R.string.operator_failed);	
		}
	}

	/**
	 * Stores and shows the value from the callback. A nonzero errorCode only shows a failure toast.
	 */
	protected void onBrightnessSet(String deviceId, int errorCode, int value) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		if (errorCode != 0) {
			ToastUtil.showShort(context, R.string.operator_failed);
			whiteBrightnessBar.setLoading(false);
			whiteBrightnessBar.setClickable(true);
			return;
		}
		whiteBrightness = value;
		whiteBrightnessBar.setLoading(false);
		whiteBrightnessBar.setClickable(true);
		whiteBrightnessBar.setDetailText(value + "");
	}

	/**
	 * Uses the same range formatting as the callback in loadPlanTime, applied to the times this
	 * set callback returns. A failure keeps the previous times and makes the bar clickable again
	 * so the user can retry.
	 */
	protected void onPlanTimeSet(String deviceId,
			int result, int brightness, int startHour, int startMinute, int endHour, int endMinute) {
		if (result != 0) {
			ToastUtil.showShort(context, R.string.operator_failed);
			whitePlanTimeBar.setLoading(false);
			whitePlanTimeBar.setClickable(true);
			return;
		}
		this.planStartHour = startHour;
		this.planStartMinute = startMinute;
		this.planEndHour = endHour;
		this.planEndMinute = endMinute;
		
		whitePlanTimeBar.setLoading(false);
		whitePlanTimeBar.setClickable(true);
		
		int startTime = startHour * 60 * 60 + startMinute * 60;
		int endTime = endHour * 60 * 60 + endMinute * 60;
		
		String start = (startHour >= 10? "" : "0") + startHour +
				":" + (startMinute >= 10? "" : "0") + startMinute;
		String end = (endHour >= 10? "" : "0") + endHour +
				":" + (endMinute >= 10? "" : "0") + endMinute;
		if (startTime == 0 && endTime == 0) {
			whitePlanTimeBar.setDetailText("00:00~24:00");
		} else if (startTime <= endTime) {
			whitePlanTimeBar.setDetailText(start + "~" + end);
		} else if (startTime > endTime && endTime != 0) {
			whitePlanTimeBar.setDetailText(start + "~24:00,00:00~" + end);
		} else if (startTime > endTime && endTime == 0) {
			whitePlanTimeBar.setDetailText(start + "~24:00");
		} else {
			whitePlanTimeBar.setDetailText("00:00~24:00");
		}
	}

	/**
	 * Result of the switch toggle. It mirrors onRedLightLoaded, including finishing the activity
	 * on error code 2; other error codes only end the loading state.
	 */
	protected void onRedLightSet(String deviceId, int errorCode, int mode, int value) {
		redLightBar.setLoading(false);
		if (errorCode == 0) {
			redLightOn = value;
			redLightBar.setSwitch(value == 1);
		} else if (errorCode == 2){
			ToastUtil.showShort(context, R.string.error_device_password);
			setResult(errorCode);
			finish();
		} 	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_humaniod_light_mode:
			MaterialDialog.Builder modeDialogBuilder = null;
			String[] modeItems;
			int check = humanoidMode;
			// These two product ids get a list of modes 0, 3 and 4. Other products get modes 0, 1
			// and 2, whose list indexes equal the mode values and are sent unchanged.
			if (device.getProductId() == 20112400001L || device.getProductId() == 20120100001L) {
				// list shows modes 0, 3 and 4 at indexes 0, 1 and 2
				check = check > 0 ? check - 2 : check;
				modeItems = new String[] {
					context.getString(R.string.humaniod_light_mode1),
					context.getString(R.string.humaniod_light_mode4),
					context.getString(R.string.humaniod_light_mode5)};
				
				 modeDialogBuilder= new MaterialDialog.Builder(this)
	        	.title(R.string.choose_humaniod_light_mode)
	            .items(modeItems)
	            .itemsCallbackSingleChoice(check, new MaterialDialog.ListCallbackSingleChoice() {
	                @Override
	                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) 
	                {
	                	Log.e("my", "onSelection:" + which);
	                	// Index back to mode: 1 becomes 3, 2 becomes 4, and 0 stays 0.
	                	int mode = which;
	                	if (which > 0) {
	                		mode += 2;
	                	}
	                	// The chooser is replaced by a loading dialog, which onHumanoidModeSet
	                	// dismisses; returning true accepts the selection.
	                	LightSetActivity.this.dialog.dismiss();
	        			LightSetActivity.this.dialog = DialogUtils.showLoadingDialog(context);
	        			humanoidModeApi.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 
	        					mode, 0, new DeviceCommands.HumanoidLightListener() {
	        						@Override
	        						public void onResult(String deviceId, int errorCode, int mode,
	        								int value) {
	        							onHumanoidModeSet(deviceId, errorCode, value);
	        						}
	        			});
	                    return true;
	                }
	            })
	            .negativeText(R.string.cancel)
	            .positiveText(R.string.sure);
			} else {
				modeItems = new String[] {
						context.getString(R.string.humaniod_light_mode1),
						context.getString(R.string.humaniod_light_mode2),
						context.getString(R.string.humaniod_light_mode3)};
				 modeDialogBuilder= new MaterialDialog.Builder(this)
		        	.title(R.string.choose_humaniod_light_mode)
		            .items(modeItems)
		            .itemsCallbackSingleChoice(check, new MaterialDialog.ListCallbackSingleChoice() {
		                @Override
		                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) 
		                {
		                	Log.e("my", "onSelection:" + which);
		        			LightSetActivity.this.dialog.dismiss();
		        			LightSetActivity.this.dialog = DialogUtils.showLoadingDialog(context);
		        			humanoidModeApi.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 
		        					which, 0, new DeviceCommands.HumanoidLightListener() {
		        						@Override
		        						public void onResult(String deviceId, int errorCode, int mode,
		        								int value) {
		        							onHumanoidModeSet(deviceId, errorCode, value);
		        						}
		        			});
		                    return true;
		                }
		            })
		            .negativeText(R.string.cancel)
		            .positiveText(R.string.sure);
			}
				
		    // The shown chooser is kept in dialog so that the selection callback can dismiss it by
		    // that field.
		    dialog = modeDialogBuilder.show();
			break;
		case R.id.bar_white_light_brightness:
			MaterialDialog.Builder brightnessDialogBuilder = 
			new MaterialDialog.Builder(context)
        	.title(R.string.choose_white_light_brightness)
            .customView(R.layout.dialog_sensitivity, true)
            .positiveText(R.string.sure)
            .negativeText(R.string.cancel)
            .callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					View view = dialog.getCustomView();
					WheelView wheelView = view.findViewById(R.id.date_sensitivity);
					// The wheel lists 1 to 100, so the item index plus one is the brightness:
					// index 49 sends 50.
					final int brightness = wheelView.getCurrentItem() + 1;
					
					// Progress is shown on the bar here, not in a loading dialog; onBrightnessSet
					// makes the bar clickable again.
					LightSetActivity.this.dialog.dismiss();
					whiteBrightnessBar.setLoading(true);
					whiteBrightnessBar.setClickable(false);
					brightnessApi.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), brightness, 0, 
							new DeviceCommands.SetWhiteLightBrightnessCallback() {
								@Override
								public void onResult(String deviceId, int errorCode, int mode,
										int value) {
									onBrightnessSet(deviceId, errorCode, value);
								}
					});
				}
				
				@Override
				public void onNeutral(MaterialDialog dialog) {
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
				}
			});
		// The wheel is set up after show() because it is read from the shown dialog's custom view;
		// a stored brightness of 50 selects index 49.
		dialog = brightnessDialogBuilder.show();
		WheelView wheelView = dialog.getCustomView().findViewById(R.id.date_sensitivity);
		wheelView.setViewAdapter(new DateWheelAdapter(context, 1, 100));
		wheelView.setCurrentItem(whiteBrightness - 1);
		wheelView.setCyclic(true);
			break;
		case R.id.bar_white_light_plan_time:
			MaterialDialog.Builder planDialogBuilder = 
			new MaterialDialog.Builder(context)
        	.title(R.string.choose_record_plan_time)
            .customView(R.layout.dialog_range_wheel, true)
            .positiveText(R.string.sure)
            .negativeText(R.string.cancel)
            .callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
					View view = dialog.getCustomView();
					WheelView wheelView = view.findViewById(R.id.date_wheel1);
					// Wheels 1 to 4 hold start hour, start minute, end hour and end minute; their
					// adapters start at 0, so each index equals its value.
					int startHour = wheelView.getCurrentItem();
					wheelView = view.findViewById(R.id.date_wheel2);
					int startMinute = wheelView.getCurrentItem();
					wheelView = view.findViewById(R.id.date_wheel3);
					int endHour = wheelView.getCurrentItem();
					wheelView = view.findViewById(R.id.date_wheel4);
					int endMinute = wheelView.getCurrentItem();
					
					Log.e("my", "onSelection:" + startHour + "~" + startMinute);
        			LightSetActivity.this.dialog.dismiss();
        			whitePlanTimeBar.setLoading(true);
        			whitePlanTimeBar.setClickable(false);
        			// The chosen times are stored only when onPlanTimeSet reports success, and
        			// then the times the callback returns are kept.
        			planTimeApi.setDeviceWhiteLightPlanTime(device.getDeviceId(), device.getPassword(), startHour, startMinute, endHour, endMinute, 
        					0, new DeviceCommands.SetWhiteLightPlanTimeCallback() {
        						@Override
        						public void onResult(String deviceId, int result, int brightness, int startHour,
        								int startMinute, int endHour, int endMinute) {
        							onPlanTimeSet(deviceId, result, brightness, startHour, startMinute, endHour, endMinute);
        						}
        					});
				}
				
				@Override
				public void onNeutral(MaterialDialog dialog) {
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
				}
			});
		dialog = planDialogBuilder.show();
		// Hour wheels list 0 to 23 and minute wheels 0 to 59, each preset to the last confirmed
		// plan time, which is 00:00 to 00:00 before any load.
		WheelView wheelView1 = dialog.getCustomView().findViewById(R.id.date_wheel1);
		wheelView1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		wheelView1.setCurrentItem(planStartHour);
		wheelView1.setCyclic(true);
		
		WheelView wheelView2 = dialog.getCustomView().findViewById(R.id.date_wheel2);
		wheelView2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		wheelView2.setCurrentItem(planStartMinute);
		wheelView2.setCyclic(true);

		WheelView wheelView3 = dialog.getCustomView().findViewById(R.id.date_wheel3);
		wheelView3.setViewAdapter(new DateWheelAdapter(context, 0, 23));
		wheelView3.setCurrentItem(planEndHour);
		wheelView3.setCyclic(true);

		WheelView wheelView4 = dialog.getCustomView().findViewById(R.id.date_wheel4);
		wheelView4.setViewAdapter(new DateWheelAdapter(context, 0, 59));
		wheelView4.setCurrentItem(planEndMinute);
		wheelView4.setCyclic(true);
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Any open chooser or loading dialog is dismissed before the activity goes, and then each
		// command object is reset.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
		redLightApi.reset();
		humanoidModeApi.reset();
		brightnessApi.reset();
		planTimeApi.reset();
	}
	
}
