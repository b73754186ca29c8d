/*
 * Settings screen for a device's motion and PIR alarm options. It reads each setting from the
 * device asynchronously, shows it on a JBar row, and writes a change back when the user flips a
 * switch or confirms a dialog. initData reads the intent extras, sets the layout and starts the
 * first reads. initViews binds the rows, sets their visibility from product and firmware checks,
 * starts the PIR, interval, plan time and low power reads, and wires the click handlers. Each
 * result reaches a load or update method that stores the value in a field and refreshes its row,
 * and the PIR state decides whether the motion, human detect, interval and plan time rows appear.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class PirAlarmSetActivity extends BaseActivity {

	/**
	 * Comes from the "device" intent extra in initData. It supplies the id, password, model and
	 * firmware version for every request and feature check on this screen.
	 */
	DeviceInfo device;
	/**
	 * Taken from the "accessLevel" extra, and 2 when the extra is absent. The push remark row
	 * appears only when it is 1.
	 */
	int accessLevel;
	/**
	 * Holds the dialog most recently opened by onClick. The positive callbacks dismiss it through
	 * this field, and onClick sets up its wheels or input text right after show() returns.
	 */
	MaterialDialog dialog;
	/**
	 * User IDs the device pushes alarms to; the receive-push switch is on when the list holds the
	 * recent login user ID. onAlarmSettingsLoaded and onActivityResult replace it whole, and the
	 * switch listener adds or removes one entry in place.
	 */
	List<String> alarmIds=new ArrayList<String>();
	/**
	 * Values as last reported by the device. Each switch shows on only when its value is 1, and a
	 * click sends 1 when the value is 0 and 0 otherwise. pirIntervalMinutes also sets the starting
	 * position of the interval wheel.
	 */
	int motionLevel,motionDetectState,humanDetectState,audioAlarmState,pirState,pirIntervalMinutes;
	/**
	 * The plan fields are used directly as wheel item indexes, whose adapters run 0 to 23 for
	 * hours and 0 to 59 for minutes.
	 */
	int planStartHour,planStartMinute,planEndHour,planEndMinute,lowPowerState,lightAlarmState,trackState;
	JBar receiveAlarmPushBar;
	JBar motionDetectBar;
	JBar humanDetectBar,pushRemarkTitleBar;
	JBar humanTrackBar;
	JBar pushRemarkBar;
	JBar audioAlarmBar;
	JBar lightAlarmBar;
	JBar pirTitleBar;
	JBar pirStateBar;
	JBar pirIntervalBar;
	JBar pirPlanTimeBar;
	JBar lowPowerBar;
	LinearLayout motionDetectLayout;
	
	/**
	 * One DeviceCommands instance per feature, shared by that feature's read and write. onDestroy
	 * resets every one of them.
	 */
	DeviceCommands deviceInfoApi=new DeviceCommands();
	DeviceCommands alarmPushApi=new DeviceCommands();
	DeviceCommands motionDetectApi=new DeviceCommands();
	DeviceCommands trackApi=new DeviceCommands();
	DeviceCommands humanDetectApi=new DeviceCommands();
	DeviceCommands pushRemarkApi=new DeviceCommands();
	DeviceCommands audioAlarmApi=new DeviceCommands();
	DeviceCommands lightAlarmApi=new DeviceCommands();
	DeviceCommands pirStateApi=new DeviceCommands();
	DeviceCommands pirIntervalApi=new DeviceCommands();
	DeviceCommands planTimeApi=new DeviceCommands();
	DeviceCommands lowPowerApi=new DeviceCommands();
	
	/**
	 * Reads device and accessLevel and binds rows of the layout set by initData, so it depends on
	 * initData having run first.
	 */
	@Override
	protected void initViews() {
		receiveAlarmPushBar=findViewById(R.id.bar_receive_alarm_push);
		motionDetectBar=findViewById(R.id.bar_motion_detect_switch);
		humanDetectBar=findViewById(R.id.bar_human_detect_switch);
		humanTrackBar=findViewById(R.id.bar_human_track_switch);
		pushRemarkBar=findViewById(R.id.bar_push_remark);
		pushRemarkTitleBar=(JBar) findViewById(R.id.bar_push_remark_title);
		// Rows stay in the loading state until their read callback arrives; the matching load
		// method clears it.
		receiveAlarmPushBar.setLoading(true);
		motionDetectBar.setLoading(true);
		humanDetectBar.setLoading(true);
		pushRemarkBar.setLoading(true);
		pushRemarkBar.setOnClickListener(this);
		
		
		pirTitleBar=findViewById(R.id.bar_pir_title);
		pirStateBar=findViewById(R.id.bar_pir_state);
		pirIntervalBar=findViewById(R.id.bar_pir_interval);
		pirPlanTimeBar=findViewById(R.id.bar_pir_plan_time);
		lowPowerBar=findViewById(R.id.bar_low_power_state);
		motionDetectLayout=findViewById(R.id.layout_motion_detect);

		// These four rows stay hidden until the PIR state is read or set to 1, at which point the
		// PIR state methods show them.
		motionDetectBar.setVisibility(View.GONE);
		humanDetectBar.setVisibility(View.GONE);
		pirIntervalBar.setVisibility(View.GONE);
		pirPlanTimeBar.setVisibility(View.GONE);
		pirIntervalBar.setOnClickListener(this);
		pirPlanTimeBar.setOnClickListener(this);
		pirStateBar.setLoading(true);
		pirPlanTimeBar.setLoading(true);
		pirIntervalBar.setLoading(true);
		lowPowerBar.setLoading(true);
		
		// The firmware version is compared with the number JNat parses from "8.5.1". When the
		// check fails, the remark row and its title are hidden and no remark read is sent.
		if(device.getVersion()>=JNat.getInstance().parseVersion("8.5.1")&&accessLevel==1){
			pushRemarkBar.setVisibility(View.VISIBLE);
			pushRemarkTitleBar.setVisibility(View.VISIBLE);
			pushRemarkApi.getPushRemark(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.GetPushRemarkCallback() {	
				@Override
				public void onPushRemark(String deviceId, int errorCode, int sequence, String description) {
					pushRemarkBar.setLoading(false);
					pushRemarkBar.setDetailText(description);
				}
			});
		}else{
			pushRemarkBar.setVisibility(View.GONE);
			pushRemarkTitleBar.setVisibility(View.GONE);
		}	
		// The track row's visibility depends only on the product and version check.
		if(DeviceFeatures.getInstance().isVersionAtLeast(device.getModel(), device.getVersion())){
			humanTrackBar.setVisibility(View.VISIBLE);
			humanTrackBar.setLoading(true);
		}else{
			humanTrackBar.setVisibility(View.GONE);
		}
		
		audioAlarmBar=findViewById(R.id.bar_audio_alarm);
		lightAlarmBar=findViewById(R.id.bar_light_alarm);
		
		// Light alarm needs both product support and firmware 8.10.1 or later. Audio alarm below
		// needs the product not to lack it, plus the same version.
		if(DeviceFeatures.getInstance().supportsLightAlarm(device.getModel())&&device.getVersion()>=JNat.getInstance().parseVersion("8.10.1")){
			lightAlarmBar.setVisibility(View.VISIBLE);
		}else{
			lightAlarmBar.setVisibility(View.GONE);
		}
		if(!DeviceFeatures.getInstance().lacksAudioAlarm(device.getModel())&&device.getVersion()>=JNat.getInstance().parseVersion("8.10.1")){
			audioAlarmBar.setVisibility(View.VISIBLE);
		}else{
			audioAlarmBar.setVisibility(View.GONE);
		}
		
		if(DeviceFeatures.getInstance().lacksMotionDetect(device.getModel())){
			motionDetectBar.setVisibility(View.GONE);
		}
		
		// The listener sits on the switch itself, not on the bar. The switch is made unclickable
		// while the request is pending and becomes clickable again in the callback.
		receiveAlarmPushBar.getSwitch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				receiveAlarmPushBar.getSwitch().setClickable(false);
				receiveAlarmPushBar.setLoading(true);
				final String loginName=AppPreferences.getInstance().getRecentLoginUserId(context);
				// toggle the current user in the list of alarm receivers
				if(alarmIds.contains(loginName)){
					alarmIds.remove(loginName);
				}else{
					alarmIds.add(loginName);
				}
		
				// The list sent is the one already toggled, and on a nonzero errorCode the
				// callback undoes the same toggle. Example: list [a], user b sends [a, b]; on
				// failure the list returns to [a] and the switch shows off.
				alarmPushApi.setDeviceAlarmIds(device.getDeviceId(), device.getDevicePassword(), alarmIds, new DeviceCommands.AlarmIdsCallback() {
					@Override
					public void onAlarmIdsSet(String cameraId, int errorCode) {
						if(errorCode!=0){
							if(alarmIds.contains(loginName)){
								alarmIds.remove(loginName);
							}else{
								alarmIds.add(loginName);
							}
						}
						receiveAlarmPushBar.getSwitch().setClickable(true);
						receiveAlarmPushBar.setLoading(false);
						// The switch follows the list after any undo, reading the login ID again
						// from preferences.
						receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
					}
				});
			}	
		});
		
		// The flipped motion state is sent, and onMotionDetectUpdated stores whatever state the
		// device returns.
		motionDetectBar.getSwitch().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				motionDetectBar.getSwitch().setClickable(false);
				motionDetectBar.setLoading(true);
				motionDetectApi.setDeviceMotionDetectState(device.getDeviceId(), device.getDevicePassword(), (motionDetectState==0)? 1:0, new DeviceCommands.MotionDetectCallback() {	
					@Override
					public void onMotionDetect(String cameraId, int errorCode, int state) {
						onMotionDetectUpdated(cameraId, errorCode, state);
					}
				});
				
			}
		});
		humanTrackBar.getSwitch().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				humanTrackBar.getSwitch().setClickable(false);
				humanTrackBar.setLoading(true);
				// The track result is handled inline, with the same steps as the track read in
				// initData.
				trackApi.setDeviceHumaniodTrackState(device.getDeviceId(), device.getDevicePassword(), (trackState==0)? 1:0, 0, new DeviceCommands.HumanoidTrackListener() {
					
					@Override
					public void onResult(String cameraId, int errorCode, int sequence, int state) {
						trackState=state;
						humanTrackBar.getSwitch().setClickable(true);
						humanTrackBar.setLoading(false);
						humanTrackBar.setSwitch(trackState==1);
					}
				});
			}
		});
		// The flipped human detect state is sent, and onHumanDetectUpdated stores the returned
		// state.
		humanDetectBar.getSwitch().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				humanDetectBar.getSwitch().setClickable(false);
				humanDetectBar.setLoading(true);
				humanDetectApi.setDeviceHumaniodDetectState(device.getDeviceId(), device.getDevicePassword(), (humanDetectState==0)?1:0, 0, new DeviceCommands.HumanoidDetectListener() {
					@Override
					public void onResult(String cameraId, int errorCode, int sequence, int state) {
						onHumanDetectUpdated(cameraId, errorCode, state);
					}
				});
			}
		});
		
		audioAlarmBar.getSwitch().setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				audioAlarmBar.getSwitch().setClickable(false);
				audioAlarmBar.setLoading(true);
				audioAlarmApi.setAudioAlarmState(device.getDeviceId(), device.getDevicePassword(), (audioAlarmState==0)?1:0, 0, new DeviceCommands.AudioAlarmStateCallback() {
					@Override
					public void onAudioAlarmState(String cameraId, int errorCode, int sequence, int state) {
						onAudioAlarmUpdated(cameraId, errorCode, state);
					}
				});;
			}
		});
		
		lightAlarmBar.getSwitch().setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				lightAlarmBar.getSwitch().setClickable(false);
				lightAlarmBar.setLoading(true);
				lightAlarmApi.setDeviceLightAlarmState(device.getDeviceId(), device.getDevicePassword(), (lightAlarmState==0)?1:0, 0, new DeviceCommands.LightAlarmStateCallback() {
					@Override
					public void onLightAlarmState(String cameraId, int errorCode, int sequence, int state) {
						onLightAlarmUpdated(cameraId, errorCode, state);
					}
				});;
			}
		});
		
		pirStateBar.getSwitch().setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				pirStateBar.getSwitch().setClickable(false);
				pirStateBar.setLoading(true);
				// The result goes to onPirStateUpdated, which also shows or hides the dependent
				// rows.
				pirStateApi.setPirState(device.getDeviceId(), device.getDevicePassword(), (pirState==0)?1:0, 0, new DeviceCommands.PirStateCallback() {	
					@Override
					public void onResult(String cameraId, int errorCode, int sequence, int enabled) {
						onPirStateUpdated(cameraId, errorCode, sequence, enabled);
					}
				});
			}
		});
		// The initial PIR read. Its result decides which of the four hidden rows become visible.
		pirStateApi.getPirState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.GetPirStateCallback() {	
			@Override
			public void onPirState(String cameraId, int errorCode, int sequence, int enabled) {
				onPirStateLoaded(cameraId, errorCode, sequence, enabled);
			}
		});
		//获取PIR报警间隔
		pirIntervalApi.getPirAlarmInterval(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.PirAlarmIntervalCallback() {
			@Override
			public void onPirAlarmInterval(String cameraId, int errorCode, int sequence, int interval) {
				onIntervalLoaded(cameraId, errorCode, sequence, interval);
			}
		});
		//获取PIR布防时段
		planTimeApi.getPirPlanTime(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.GetPirPlanTimeCallback() {	
			@Override
			public void onPirPlanTime(String cameraId, int errorCode, int sequence, int beginHour, int beginMinute, int endHour, int endMinute) {
				onPlanTimeLoaded(cameraId, errorCode, sequence, beginHour, beginMinute, endHour, endMinute);
			}
		});
		//获取低电量报警状态
		lowPowerApi.getDeviceLowPowerAlarmState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.LowPowerAlarmListener() {	
			@Override
			public void onResult(String cameraId, int errorCode, int sequence, int state) {
				onLowPowerLoaded(cameraId, errorCode, sequence, state);
			}
		});
		lowPowerBar.getSwitch().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lowPowerBar.getSwitch().setClickable(false);
				lowPowerBar.setLoading(true);
				// The flipped low power alarm state is sent, and onLowPowerUpdated stores the
				// returned state.
				lowPowerApi.setDeviceLowPowerAlarmState(device.getDeviceId(), device.getDevicePassword(), (lowPowerState==0)?1:0, 0, new DeviceCommands.LowPowerAlarmStateCallback() {
					@Override
					public void onLowPowerAlarmState(String cameraId, int errorCode, int sequence, int state) {
						onLowPowerUpdated(cameraId, errorCode, sequence, state);
					}
				});
			}
		});
	}

	/**
	 * Reads the extras and sets the layout before starting reads. The read callbacks touch rows
	 * bound in initViews, so their results must arrive after initViews has run.
	 */
	@Override
	protected void initData() {
		accessLevel=getIntent().getIntExtra("accessLevel", 2);
		device=(DeviceInfo) getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_device_pir_alarm_set);
		//getDeviceAlarmSettings
		deviceInfoApi.getDeviceAlarmSettings(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.AlarmSettingsCallback() {	
			@Override
			public void onResult(String cameraId, int errorCode, int motionSensitivity, int voiceAlarmLevel, int enabled, int templateIndex, List<String> notifyAlarmIDs) {
				onAlarmSettingsLoaded(cameraId, errorCode, motionSensitivity, voiceAlarmLevel, enabled, templateIndex, notifyAlarmIDs);
			}
		});
		// Human detection state is read only for products known to DeviceFeatures. Track state
		// additionally requires the version check.
		if(DeviceFeatures.getInstance().isKnownDevice(device.getModel())){
			//获取人形检测状态
			humanDetectApi.getHumaniodDetectState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.HumaniodDetectStateCallback() {
				@Override
				public void onDetectState(String cameraId, int errorCode, int sequence, int state) {
					onHumanDetectLoaded(cameraId, errorCode, sequence, state);
				}
			});
			if(DeviceFeatures.getInstance().isVersionAtLeast(device.getModel(), device.getVersion())){
				//获取人形跟踪状态
				trackApi.getHumaniodTrackState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.HumaniodTrackStateCallback() {	
					@Override
					public void onTrackState(String cameraId, int errorCode, int sequence, int state) {
						trackState=state;
						humanTrackBar.getSwitch().setClickable(true);
						humanTrackBar.setLoading(false);
						humanTrackBar.setSwitch(trackState==1);
					}
				});
			}
		}
		// The light alarm read uses the same product and version test that shows its row in
		// initViews.
		if(DeviceFeatures.getInstance().supportsLightAlarm(device.getModel())&&device.getVersion()>=JNat.getInstance().parseVersion("8.10.1")){
			//获取灯光报警状态
			audioAlarmApi.getDeviceLightAlarmState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.LightAlarmStateListener() {
				@Override
				public void onResult(String cameraId, int errorCode, int sequence, int state) {
					onLightAlarmLoaded(cameraId, errorCode, sequence, state);
				}
			});
		}
		// The audio alarm read depends on the firmware version alone.
		if(device.getVersion()>=JNat.getInstance().parseVersion("8.10.1")){
			//获取声音报警状态
			lightAlarmApi.getDeviceAudioAlarmState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.AudioAlarmStateListener() {
				@Override
				public void onAudioAlarmState(String cameraId, int errorCode, int sequence, int state) {
					onAudioAlarmLoaded(cameraId, errorCode, sequence, state);
				}
			});
		}
	}
	
	/**
	 * Stores the motion level and state and adopts notifyAlarmIDs as the receiver list. It clears
	 * loading on the human detect, receive-push and motion rows.
	 */
	protected void onAlarmSettingsLoaded(String cameraId, int errorCode, int motionSensitivity, int voiceAlarmLevel, int enabled, int templateIndex, List<String> notifyAlarmIDs){
		motionLevel=motionSensitivity;
		motionDetectState=enabled;
		alarmIds=notifyAlarmIDs;
		motionDetectBar.getSwitch().setClickable(true);

		humanDetectBar.setLoading(false);
		receiveAlarmPushBar.setLoading(false);
		motionDetectBar.setLoading(false);
		receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
		motionDetectBar.setSwitch(motionDetectState==1);
	}

	
	/**
	 * Besides storing the state, it makes the switch clickable and sets the row's label text to
	 * black.
	 */
	protected void onAudioAlarmLoaded(String cameraId, int errorCode, int sequence, int state){
		audioAlarmState=state;
		audioAlarmBar.setLoading(false);
		audioAlarmBar.setSwitch(audioAlarmState==1);
		audioAlarmBar.getSwitch().setClickable(true);
		audioAlarmBar.getContentView().setTextColor(Color.BLACK);
	}
	protected void onHumanDetectLoaded(String cameraId, int errorCode, int sequence, int state){
		humanDetectState=state;
		humanDetectBar.setLoading(false);
		humanDetectBar.setSwitch(humanDetectState==1);
		humanDetectBar.getSwitch().setClickable(true);
	}
	protected void onLightAlarmLoaded(String cameraId, int errorCode, int sequence, int state){
		
		Log.e("qq", "ssss"+state);
		lightAlarmState=state;
		lightAlarmBar.setLoading(false);
		lightAlarmBar.setSwitch(lightAlarmState==1);
		lightAlarmBar.getSwitch().setClickable(true);
		lightAlarmBar.getContentView().setTextColor(Color.BLACK);
	}
	/**
	 * Shows the switch and empties the detail text, then enables clicks.
	 */
	protected void onLowPowerLoaded(String cameraId, int errorCode, int sequence, int enabled){
		lowPowerState=enabled;
		lowPowerBar.setLoading(false);
		lowPowerBar.setSwitch(lowPowerState==1);
		lowPowerBar.setSwitchVisible(true);
		lowPowerBar.setDetailText("");
		lowPowerBar.getSwitch().setClickable(true);
	}
	/**
	 * The interval is shown as a bare number, for example 30 becomes "30".
	 */
	protected void onIntervalLoaded(String cameraId, int errorCode, int sequence, int interval){
		pirIntervalMinutes=interval;
		pirIntervalBar.setLoading(false);
		pirIntervalBar.setClickable(true);
		pirIntervalBar.setDetailText(""+pirIntervalMinutes);		
	}
	// Shows the arming period; a period whose end lies before its start runs past midnight.
	protected void onPlanTimeLoaded(String cameraId, int errorCode, int sequence, int beginHour, int beginMinute, int endHour, int endMinute){
		planStartHour=beginHour;
		planStartMinute=beginMinute;
		planEndHour=endHour;
		planEndMinute=endMinute;

		pirPlanTimeBar.setLoading(false);
		pirPlanTimeBar.setClickable(true);
		// Both ends are converted to seconds since midnight. Example: 22:30 gives 22*3600 + 30*60
		// = 81000.
		int sb=beginHour*60*60+beginMinute*60;
		int se=endHour*60*60+endMinute*60;
		String sh,sm,eh,em;
		// Pads single digits to two characters, so 5 becomes "05" and 12 stays "12".
		sh=(beginHour>=10?"":"0")+beginHour;
		sm=(beginMinute>=10?"":"0")+beginMinute;
		eh=(endHour>=10?"":"0")+endHour;
		em=(endMinute>=10?"":"0")+endMinute;
		
		// Only a period whose begin and end are both 00:00 takes the whole-day branch. Otherwise
		// an equal or later end shows a single range; for example 08:00 to 08:00 shows
		// "08:00~08:00".
		if(sb!=0||se!=0){
			if(sb<=se){
				pirPlanTimeBar.setDetailText(sh+":"+sm+"~"+eh+":"+em);
			}else if(sb>se&&se!=0){
				// Example: 22:30 to 06:00 gives sb 81000 and se 21600, so the text is
				// "22:30~24:00,00:00~06:00".
				pirPlanTimeBar.setDetailText(sh+":"+sm+"~24:00,"+"00:00"+"~"+eh+":"+em);
			}else if(sb>se&&se==0){
				// Example: 20:00 to 00:00 gives se 0, so the text is "20:00~24:00" with no second
				// range.
				pirPlanTimeBar.setDetailText(sh+":"+sm+"~24:00");
			}
		}else{
			// Example: 00:00 to 00:00 shows "00:00~24:00".
			pirPlanTimeBar.setDetailText("00:00~24:00");
		}

	}
	/**
	 * Does the same work as onPirStateUpdated, and also shows the switch and empties the detail
	 * text.
	 */
	protected void onPirStateLoaded(String cameraId, int errorCode, int sequence, int enabled){
		pirState=enabled;

		pirStateBar.setLoading(false);
		pirStateBar.setSwitch(pirState==1);
		pirStateBar.setSwitchVisible(true);
		pirStateBar.setDetailText("");
		pirStateBar.getSwitch().setClickable(true);
		
		// With PIR on, motion detect appears unless the product lacks it, and human detect appears
		// only for products DeviceFeatures knows. The interval and plan rows always appear. With
		// PIR off, all four are hidden.
		if(pirState==1){
			if(!DeviceFeatures.getInstance().lacksMotionDetect(device.getModel())){
				motionDetectBar.setVisibility(View.VISIBLE);
			}
			if(DeviceFeatures.getInstance().isKnownDevice(device.getModel())){
				humanDetectBar.setVisibility(View.VISIBLE);
			}
			pirIntervalBar.setVisibility(View.VISIBLE);
			pirPlanTimeBar.setVisibility(View.VISIBLE);
		}else{
			motionDetectBar.setVisibility(View.GONE);
			
			humanDetectBar.setVisibility(View.GONE);
			pirIntervalBar.setVisibility(View.GONE);
			pirPlanTimeBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Each update method stores the state the device returns, not the value that was requested,
	 * then re-enables the switch and redraws it.
	 */
	protected void onAudioAlarmUpdated(String cameraId, int errorCode, int enabled){
		audioAlarmState=enabled;
		audioAlarmBar.getSwitch().setClickable(true);
		audioAlarmBar.setLoading(false);
		audioAlarmBar.setSwitch(audioAlarmState==1);
	}
	protected void onHumanDetectUpdated(String cameraId, int errorCode, int state){
		humanDetectState=state;
		humanDetectBar.getSwitch().setClickable(true);
		humanDetectBar.setLoading(false);
		humanDetectBar.setSwitch(humanDetectState==1);
	}
	protected void onLightAlarmUpdated(String cameraId, int errorCode, int enabled){
		lightAlarmState=enabled;
		lightAlarmBar.getSwitch().setClickable(true);
		lightAlarmBar.setLoading(false);
		lightAlarmBar.setSwitch(lightAlarmState==1);
	}
	protected void onLowPowerUpdated(String cameraId, int errorCode, int sequence, int enabled){
		lowPowerState=enabled;
		lowPowerBar.getSwitch().setClickable(true);
		lowPowerBar.setLoading(false);
		lowPowerBar.setSwitch(lowPowerState==1);
	}
	protected void onMotionDetectUpdated(String cameraId, int errorCode, int enabled){
		motionDetectState=enabled;
		motionDetectBar.getSwitch().setClickable(true);
		motionDetectBar.setLoading(false);
		motionDetectBar.setSwitch(enabled==1);
	}

	/**
	 * A result with request code 4097 and result code 1 replaces the receiver list with the
	 * "alarmIDs" extra and redraws the receive-push switch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==4097&&resultCode==1){
			alarmIds=data.getStringArrayListExtra("alarmIDs");
			receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
		} 
	}

	/**
	 * Handles the bars that registered this activity as their click listener: the interval row,
	 * the plan time row and the push remark row.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bar_pir_interval:
			// The chosen interval is sent only on the positive button. Cancel and neutral do
			// nothing, so the stored value stays unchanged.
			dialog=new MaterialDialog.Builder(context).title(R.string.choose_pir_alarm_interval).customView(R.layout.dialog_sensitivity, true).positiveText(R.string.sure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog intervalDialog) {
					WheelView hours=intervalDialog.getCustomView().findViewById(R.id.date_sensitivity);
					// the wheel starts at an interval of 15
					int value=hours.getCurrentItem()+15;
					Log.e("my", "onSelection:"+value);
					dialog.dismiss();
					pirIntervalBar.setLoading(true);
					pirIntervalBar.setClickable(false);
					pirIntervalApi.setPirInterval(device.getDeviceId(), device.getDevicePassword(), value, 0, new DeviceCommands.PirIntervalCallback() {
						
						@Override
						public void onResult(String cameraId, int errorCode, int sequence, int interval) {
							onIntervalUpdated(cameraId, errorCode, sequence, interval);
						}
					});
					
				}

				@Override
				public void onNegative(MaterialDialog intervalDialog) {
					
				}

				@Override
				public void onNeutral(MaterialDialog intervalDialog) {
					
				}
			}).show();
			// The wheel is set up after show() returns. Its adapter runs from 15 to 180, so the
			// current item is the interval minus 15; for example an interval of 30 selects item
			// 15.
			WheelView month=dialog.getCustomView().findViewById(R.id.date_sensitivity);
			month.setViewAdapter(new DateWheelAdapter(context, 15, 180));
			month.setCurrentItem(pirIntervalMinutes-15);
			month.setCyclic(true);
			break;
		case R.id.bar_pir_plan_time:	
			dialog=new MaterialDialog.Builder(context).title(R.string.choose_pir_plan_time).customView(R.layout.dialog_range_wheel, true).positiveText(R.string.sure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog planDialog) {
					// The wheel items are used as hours and minutes without offset because these
					// adapters start at 0.
					WheelView beginHour=planDialog.getCustomView().findViewById(R.id.date_wheel1);
					WheelView beginMinute=planDialog.getCustomView().findViewById(R.id.date_wheel2);
					WheelView endHour=planDialog.getCustomView().findViewById(R.id.date_wheel3);
					WheelView endMinute=planDialog.getCustomView().findViewById(R.id.date_wheel4);
					int bh,bm,eh,em;
					bh=beginHour.getCurrentItem();
					bm=beginMinute.getCurrentItem();
					eh=endHour.getCurrentItem();
					em=endMinute.getCurrentItem();
					Log.e("my", "onSelection:"+bh+"~"+bm);
					dialog.dismiss();
					pirPlanTimeBar.setLoading(true);
					pirPlanTimeBar.setClickable(false);
					
					// Begin and end are sent as chosen, with no ordering check. An end before the
					// begin is shown as a period crossing midnight by onPlanTimeUpdated.
					planTimeApi.setPirPlanTime(device.getDeviceId(), device.getDevicePassword(), bh, bm, eh, em, 0, new DeviceCommands.PirPlanTimeCallback() {
						@Override
						public void onResult(String cameraId, int errorCode, int sequence, int beginHour, int beginMinute, int endHour, int endMinute) {
							onPlanTimeUpdated(cameraId, errorCode, sequence, beginHour, beginMinute, endHour, endMinute);
						}
					});
					
				}

				@Override
				public void onNegative(MaterialDialog planDialog) {
					
				}

				@Override
				public void onNeutral(MaterialDialog planDialog) {
					
				}
			}).show();
			// Each wheel starts at the stored plan value and wraps around, so 23 is followed by 0.
			WheelView beginHour=dialog.getCustomView().findViewById(R.id.date_wheel1);
			beginHour.setViewAdapter(new DateWheelAdapter(context, 0, 23));
			beginHour.setCurrentItem(planStartHour);
			beginHour.setCyclic(true);
			WheelView beginMinute=dialog.getCustomView().findViewById(R.id.date_wheel2);
			beginMinute.setViewAdapter(new DateWheelAdapter(context, 0, 59));
			beginMinute.setCurrentItem(planStartMinute);
			beginMinute.setCyclic(true);
			WheelView endHour=dialog.getCustomView().findViewById(R.id.date_wheel3);
			endHour.setViewAdapter(new DateWheelAdapter(context, 0, 23));
			endHour.setCurrentItem(planEndHour);
			endHour.setCyclic(true);
			WheelView endMinute=dialog.getCustomView().findViewById(R.id.date_wheel4);
			endMinute.setViewAdapter(new DateWheelAdapter(context, 0, 59));
			endMinute.setCurrentItem(planEndMinute);
			endMinute.setCyclic(true);
			break;
		case R.id.bar_push_remark:
			// The confirmed text is sent as the remark, and the row then shows the description the
			// device returns.
			dialog=DialogUtils.showInputDialog(context, context.getString(R.string.prompt_input_push_remark), "", "", new DialogUtils.InputConfirmListener() {
			@Override
			public void onInputConfirmed(String passwordOrRemark) {
				pushRemarkBar.setLoading(true);
				pushRemarkApi.setPushRemark(device.getDeviceId(), device.getDevicePassword(), passwordOrRemark, 0, new DeviceCommands.PushRemarkCallback() {
					@Override
					public void onResult(String cameraId, int errorCode, int sequence, String description) {
						pushRemarkBar.setLoading(false);
						pushRemarkBar.setDetailText(description);
					}
				});
			}
		});
	// After the dialog is built, its input is filled with the remark the row currently shows.
	dialog.getInputEditText().setText(pushRemarkBar.getDetailText());
	break;
		}
	}
	/**
	 * Calls reset on each of the twelve DeviceCommands instances after the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		deviceInfoApi.reset();
		alarmPushApi.reset();
		motionDetectApi.reset();
		trackApi.reset();
		humanDetectApi.reset();
		pushRemarkApi.reset();
		audioAlarmApi.reset();
		lightAlarmApi.reset();
		pirStateApi.reset();
		pirIntervalApi.reset();
		planTimeApi.reset();
		lowPowerApi.reset();
	}
	
	/**
	 * Does the same work as onIntervalLoaded, this time for the result of a set request.
	 */
	protected void onIntervalUpdated(String cameraId, int errorCode, int sequence, int interval){
		pirIntervalMinutes=interval;
		pirIntervalBar.setLoading(false);
		pirIntervalBar.setClickable(true);
		pirIntervalBar.setDetailText(""+pirIntervalMinutes);		
	}
	// Shows the arming period; a period whose end lies before its start runs past midnight.
	protected void onPlanTimeUpdated(String cameraId, int errorCode, int sequence, int beginHour, int beginMinute, int endHour, int endMinute){
		planStartHour=beginHour;
		planStartMinute=beginMinute;
		planEndHour=endHour;
		planEndMinute=endMinute;

		pirPlanTimeBar.setLoading(false);
		pirPlanTimeBar.setClickable(true);
		// Uses the same formatting as onPlanTimeLoaded. Example: 00:00 to 08:00 gives sb 0 and se
		// 28800, so the text is "00:00~08:00".
		int sb=beginHour*60*60+beginMinute*60;
		int se=endHour*60*60+endMinute*60;
		String sh,sm,eh,em;
		sh=(beginHour>=10?"":"0")+beginHour;
		sm=(beginMinute>=10?"":"0")+beginMinute;
		eh=(endHour>=10?"":"0")+endHour;
		em=(endMinute>=10?"":"0")+endMinute;
		if(sb!=0||se!=0){
			if(sb<=se){
			pirPlanTimeBar.setDetailText(sh+":"+sm+"~"+eh+":"+em);
		}else if(sb>se&&se!=0){
			pirPlanTimeBar.setDetailText(sh+":"+sm+"~24:00,"+"00:00"+"~"+eh+":"+em);
		}else if(sb>se&&se==0){
			pirPlanTimeBar.setDetailText(sh+":"+sm+"~24:00");
		}
		}else{
			pirPlanTimeBar.setDetailText("00:00~24:00");
		}

	}
	/**
	 * Unlike onPirStateLoaded, it does not touch the switch's visibility or the detail text. It
	 * applies the same PIR-based visibility to the four dependent rows.
	 */
	protected void onPirStateUpdated(String cameraId, int errorCode, int sequence, int enabled){
		pirState=enabled;

		pirStateBar.getSwitch().setClickable(true);
		pirStateBar.setLoading(false);
		pirStateBar.setSwitch(pirState==1);
		if(pirState==1){
			if(!DeviceFeatures.getInstance().lacksMotionDetect(device.getModel())){
				motionDetectBar.setVisibility(View.VISIBLE);
			}
			if(DeviceFeatures.getInstance().isKnownDevice(device.getModel())){
				humanDetectBar.setVisibility(View.VISIBLE);
			}
			pirIntervalBar.setVisibility(View.VISIBLE);
			pirPlanTimeBar.setVisibility(View.VISIBLE);
		}else{
			
			motionDetectBar.setVisibility(View.GONE);
			humanDetectBar.setVisibility(View.GONE);
			

			pirIntervalBar.setVisibility(View.GONE);
			pirPlanTimeBar.setVisibility(View.GONE);
		}
	}


}
