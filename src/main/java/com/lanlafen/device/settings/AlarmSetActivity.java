/*
 * Shows and edits one device's alarm settings: arming, push, email, motion detection and
 * sensitivity, human detection and tracking, sound and light alarms, push remark, PIR switch,
 * interval and schedule, and low-power alarm. initData takes the device and access level from the
 * launching Intent, sets the layout and sends the first reads, and initViews binds the bars, picks
 * which rows this model and version show, and wires the toggles and PIR reads. Each request goes
 * through its own DeviceCommands object, and an on...State or on...Set handler stores the device's
 * reply in a field and redraws the bar. The motion state gates the sensitivity, area, human, sound
 * and light rows, and the PIR state gates the interval and plan rows.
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
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the bars registered with setOnClickListener(this) in
 * initViews, so onClick below must handle each of their ids.
 */
public class AlarmSetActivity extends BaseActivity {

    /**
     * Bars are bound in initViews and every reply handler writes to them, so they must be bound
     * before any device reply reaches a handler.
     */
    JBar defenceSwitch;
    JBar pushSwitch;
    JBar emailAlarmTitle;
    JBar emailAlarmSwitch;
    JBar emailAlarmSetting;
    JBar motionDetectSwitch;
    JBar motionDetectSensitivity;
    JBar motionDetectArea;
    JBar humanDetectSwitch;
    JBar pushRemark, pushRemarkTitle;
    JBar humanTrackSwitch;
    JBar audioAlarm;
    JBar lightAlarm;
    JBar pirTitle;
    JBar pirStateSwitch;
    JBar lowPowerBar;
    JBar pirIntervalBar, pirPlanTimeBar;
    /**
     * Container for the motion rows, hidden whole for PIR devices.
     */
    LinearLayout motionDetectLayout;

    /**
     * Comes from the "device" Intent extra in initData; every request passes its id and password,
     * so it must be set before any request is sent.
     */
    DeviceInfo device;
    /**
     * Last values the device reported, 1 meaning on; each toggle sends 1 only when the cached
     * value is 0, so any other cached value sends 0.
     */
    int defenceState, motionState, sensitivityValue, emailState;
    int humanDetectState, audioAlarmState, lightState, humanTrackState;
    int pirEnable, pirIntervalValue;
    /**
     * Start and end of the PIR schedule as last reported, kept so the schedule wheels open on the
     * current values.
     */
    int pirPlanStartHour, pirPlanStartMinute, pirPlanEndHour, pirPlanEndMinute;
    int lowPowerEnable;

    /**
     * User IDs the device pushes alarms to; the push switch is on when the current login user is
     * in this list, and onSettingsLoaded and onActivityResult replace the whole reference.
     */
    List<String> alarmIds = new ArrayList<>();
    /**
     * Read in initData with 2 as the default; only a value of 1 shows the push-remark rows.
     */
    int accessLevel;
    /**
     * Shared by every popup this screen opens, so opening one replaces the reference to any
     * earlier one; reply callbacks dismiss it and set it back to null.
     */
    MaterialDialog dialog;

    /**
     * One command object per feature, so each request has its own instance and callback; onDestroy
     * resets all sixteen.
     */
    DeviceCommands settingsApi = new DeviceCommands();
    DeviceCommands alarmPushApi = new DeviceCommands();
    DeviceCommands emailSwitchApi = new DeviceCommands();
    DeviceCommands motionSwitchApi = new DeviceCommands();
    DeviceCommands sensitivityApi = new DeviceCommands();
    DeviceCommands emailConfigApi = new DeviceCommands();
    DeviceCommands motionAreaApi = new DeviceCommands();
    DeviceCommands humanTrackApi = new DeviceCommands();
    DeviceCommands humanDetectApi = new DeviceCommands();
    DeviceCommands pushRemarkApi = new DeviceCommands();
    DeviceCommands audioAlarmApi = new DeviceCommands();
    DeviceCommands lightAlarmApi = new DeviceCommands();
    DeviceCommands pirSwitchApi = new DeviceCommands();
    DeviceCommands pirIntervalApi = new DeviceCommands();
    DeviceCommands pirPlanApi = new DeviceCommands();
    DeviceCommands lowPowerApi = new DeviceCommands();
    /**
     * Uses device and finds views in the layout set by initData, so it must run after initData;
     * otherwise device is null and findViewById has no layout to search.
     */
    @Override
    protected void initViews() {
        defenceSwitch = findViewById(R.id.bar_denfece_switch);
        pushSwitch = findViewById(R.id.bar_receive_alarm_push);
        emailAlarmTitle = findViewById(R.id.bar_email_alarm_title);
        emailAlarmSwitch = findViewById(R.id.bar_email_alarm_switch);
        emailAlarmSetting = findViewById(R.id.bar_email_alarm_setting);
        motionDetectSwitch = findViewById(R.id.bar_motion_detect_switch);
        motionDetectSensitivity = findViewById(R.id.bar_motion_detect_sensitivity);
        motionDetectArea = findViewById(R.id.bar_motion_detect_area);
        humanDetectSwitch = findViewById(R.id.bar_human_detect_switch);
        humanTrackSwitch = findViewById(R.id.bar_human_track_switch);
        pushRemark = findViewById(R.id.bar_push_remark);
        pushRemarkTitle = (JBar) findViewById(R.id.bar_push_remark_title);
        // Bars stay in their loading state until a reply handler clears it; the email-setting bar
        // is also unclickable until onSettingsLoaded re-enables it, so it can't open before the
        // settings are known.
        defenceSwitch.setLoading(true);
        pushSwitch.setLoading(true);
        emailAlarmSwitch.setLoading(true);
        emailAlarmSetting.setLoading(true);
        emailAlarmSetting.setClickable(false);
        motionDetectSwitch.setLoading(true);
        motionDetectSensitivity.setLoading(true);
        humanDetectSwitch.setLoading(true);
        pushRemark.setLoading(true);
        // These six bars share this activity's onClick, which tells them apart by view id.
        emailAlarmSetting.setOnClickListener(this);
        motionDetectSensitivity.setOnClickListener(this);
        motionDetectArea.setOnClickListener(this);
        pushRemark.setOnClickListener(this);

        pirTitle = findViewById(R.id.bar_pir_title);
        pirStateSwitch = findViewById(R.id.bar_pir_state);
        pirIntervalBar = findViewById(R.id.bar_pir_interval);
        pirPlanTimeBar = (JBar) findViewById(R.id.bar_pir_plan_time);
        lowPowerBar = findViewById(R.id.bar_low_power_state);
        motionDetectLayout = findViewById(R.id.layout_motion_detect);
        // Interval and plan start hidden; the PIR check below may show them, and onPirState hides
        // them again while PIR is off.
        pirIntervalBar.setVisibility(View.GONE);
        pirPlanTimeBar.setVisibility(View.GONE);
        pirIntervalBar.setOnClickListener(this);
        pirPlanTimeBar.setOnClickListener(this);
        pirStateSwitch.setLoading(true);
        pirPlanTimeBar.setLoading(true);
        pirIntervalBar.setLoading(true);
        lowPowerBar.setLoading(true);

        // All five PIR rows are shown or hidden together by the model's PIR support.
        if (DeviceFeatures.getInstance().isPirDevice(device.getModel())) {
            pirTitle.setVisibility(View.VISIBLE);
            pirStateSwitch.setVisibility(View.VISIBLE);
            pirPlanTimeBar.setVisibility(View.VISIBLE);
            pirIntervalBar.setVisibility(View.VISIBLE);
            lowPowerBar.setVisibility(View.VISIBLE);
        } else {
            pirTitle.setVisibility(View.GONE);
            pirStateSwitch.setVisibility(View.GONE);
            pirPlanTimeBar.setVisibility(View.GONE);
            pirIntervalBar.setVisibility(View.GONE);
            lowPowerBar.setVisibility(View.GONE);
        }
        // The remark rows need both a firmware version at or above 8.5.1 and access level 1; with
        // the default level of 2 they stay hidden and no remark is requested.
        if (device.getVersion() >= JNat.getInstance().parseVersion("8.5.1")
                && accessLevel == 1) {
            pushRemark.setVisibility(View.VISIBLE);
            pushRemarkTitle.setVisibility(View.VISIBLE);
            // The reply's remark is shown as received, and ret and error are not consulted.
            pushRemarkApi.getPushRemark(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.GetPushRemarkCallback() {
                @Override
                public void onPushRemark(String deviceID, int ret, int error, String remark) {
                    pushRemark.setLoading(false);
                    pushRemark.setDetailText(remark);
                }
            });
        } else {
            pushRemark.setVisibility(View.GONE);
            pushRemarkTitle.setVisibility(View.GONE);
        }

        // The tracking switch shows by model and version and stays in loading until the read in
        // initData answers.
        if (DeviceFeatures.getInstance().isVersionAtLeast(device.getModel(), device.getVersion())) {
            humanTrackSwitch.setVisibility(View.VISIBLE);
            humanTrackSwitch.setLoading(true);
        } else {
            humanTrackSwitch.setVisibility(View.GONE);
        }
        // Models without email alarm lose the title, switch and setting rows.
        if (!DeviceFeatures.getInstance().supportsEmailAlarm(device.getModel())) {
            emailAlarmTitle.setVisibility(View.GONE);
            emailAlarmSwitch.setVisibility(View.GONE);
            emailAlarmSetting.setVisibility(View.GONE);
        }
        // PIR devices hide the whole motion container, including the motion switch.
        if (DeviceFeatures.getInstance().isPirDevice(device.getModel())) {
            motionDetectLayout.setVisibility(View.GONE);
        }
        // These motion-dependent rows start hidden and are shown only by onSettingsLoaded or
        // onMotionDetectSet when motion detection is on.
        motionDetectSensitivity.setVisibility(View.GONE);
        motionDetectArea.setVisibility(View.GONE);
        humanDetectSwitch.setVisibility(View.GONE);

        audioAlarm = findViewById(R.id.bar_audio_alarm);
        lightAlarm = findViewById(R.id.bar_light_alarm);
        // Sound and light rows also wait for the motion state before they can appear.
        audioAlarm.setVisibility(View.GONE);
        lightAlarm.setVisibility(View.GONE);
        // Push is not a flag on the device but membership of the current user in alarmIds; a tap
        // adds or removes that user and sends the full list. Example: list [A, B], user A taps,
        // and [B] is sent.
        pushSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the switch while the request is pending stops a second tap from
                // toggling the list again before the reply.
                pushSwitch.getSwitch().setClickable(false);
                pushSwitch.setLoading(true);
                String userId = AppPreferences.getInstance().getRecentLoginUserId(context);
                if (alarmIds.contains(userId)) {
                    alarmIds.remove(userId);
                } else {
                    alarmIds.add(userId);
                }
                alarmPushApi.setDeviceAlarmIds(device.getDeviceId(), device.getPassword(), alarmIds, new DeviceCommands.AlarmIdsCallback() {
                    @Override
                    public void onAlarmIdsSet(String deviceID, int ret) {
                        // A nonzero ret repeats the same add-or-remove, undoing the tap: in the
                        // example A is added back, giving [B, A].
                        if (ret != 0) {
                            if (alarmIds.contains(userId)) {
                                alarmIds.remove(userId);
                            } else {
                                alarmIds.add(userId);
                            }
                        }
                        pushSwitch.getSwitch().setClickable(true);
                        pushSwitch.setLoading(false);
                        // A failed ret undoes the local change, so the switch shows the list the device kept.
                        pushSwitch.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
                    }
                });
            }
        });

        // Sends the opposite of the cached email state, and onEmailAlarmSet stores whatever state
        // the device reports back.
        emailAlarmSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailAlarmSwitch.getSwitch().setClickable(false);
                emailAlarmSwitch.setLoading(true);

                emailSwitchApi.setDeviceEmailAlarmState(device.getDeviceId(), device.getPassword(),
                        emailState == 0 ? 1 : 0,
                        new DeviceCommands.EmailAlarmListener() {
                            @Override
                            public void onResult(String deviceID, int ret, int enable) {
                                onEmailAlarmSet(deviceID, ret, enable);
                            }
                        });
            }
        });
        // Sends the opposite of the cached motion state; onMotionDetectSet then redraws the
        // dependent rows.
        motionDetectSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionDetectSwitch.getSwitch().setClickable(false);
                motionDetectSwitch.setLoading(true);

                motionSwitchApi.setDeviceMotionDetectState(device.getDeviceId(), device.getPassword(),
                        motionState == 0 ? 1 : 0,
                        new DeviceCommands.MotionDetectCallback() {
                            @Override
                            public void onMotionDetect(String deviceID, int ret, int enable) {
                                onMotionDetectSet(deviceID, ret, enable);
                            }
                        });
            }
        });

        // Tracking state is toggled the same way, but its reply is handled inline.
        humanTrackSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                humanTrackSwitch.getSwitch().setClickable(false);
                humanTrackSwitch.setLoading(true);

                humanTrackApi.setDeviceHumaniodTrackState(device.getDeviceId(), device.getPassword(),
                        humanTrackState == 0?1:0,0,
                        new DeviceCommands.HumanoidTrackListener() {
                            @Override
                            public void onResult(String deviceID, int result, int error, int state) {
                                // The state comes from the reply whatever result is, and turning
                                // tracking on shows a prompt (prompt_human_track_no_alarm) to the
                                // user.
                                humanTrackState = state;
                                if (humanTrackState == 1) {
                                    ToastUtil.showShort(context, R.string.prompt_human_track_no_alarm);
                                }
                                humanTrackSwitch.getSwitch().setClickable(true);
                                humanTrackSwitch.setLoading(false);
                                humanTrackSwitch.setSwitch(humanTrackState == 1);
                            }
                        });
            }
        });

        // Sends the opposite of humanDetectState; onHumanDetectSet stores the reply.
        humanDetectSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                humanDetectSwitch.getSwitch().setClickable(false);
                humanDetectSwitch.setLoading(true);
                humanDetectApi.setDeviceHumaniodDetectState(device.getDeviceId(), device.getPassword(), humanDetectState==0?1:0, 0, new DeviceCommands.HumanoidDetectListener() {
                    @Override
                    public void onResult(String deviceId, int result, int error, int state) {
                        onHumanDetectSet(deviceId, result, state);
                    }
                });
            }
        });

        // Sends the opposite of audioAlarmState; onAudioAlarmSet stores the reply.
        audioAlarm.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioAlarm.getSwitch().setClickable(false);
                audioAlarm.setLoading(true);
                audioAlarmApi.setAudioAlarmState(device.getDeviceId(), device.getPassword(), audioAlarmState==0?1:0, 0, new DeviceCommands.AudioAlarmStateCallback() {
                    @Override
                    public void onAudioAlarmState(String deviceId, int result, int error, int state) {
                        onAudioAlarmSet(deviceId, result, state);
                    }
                });
            }
        });

        // Sends the opposite of lightState; onLightAlarmSet stores the reply.
        lightAlarm.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightAlarm.getSwitch().setClickable(false);
                lightAlarm.setLoading(true);
                lightAlarmApi.setDeviceLightAlarmState(device.getDeviceId(), device.getPassword(), lightState==0?1:0, 0, new DeviceCommands.LightAlarmStateCallback() {
                    @Override
                    public void onLightAlarmState(String deviceId, int result, int error, int state) {
                        onLightAlarmSet(deviceId, result, state);
                    }
                });
            }
        });

        // Only PIR devices get the PIR switch listener, the PIR state, interval and plan reads,
        // and the low-power read and listener, so on other models these bars are hidden and never
        // leave loading.
        if (DeviceFeatures.getInstance().isPirDevice(device.getModel())) {
            //pir
            pirStateSwitch.getSwitch().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked until onPirStateSet re-enables it.
                    pirStateSwitch.getSwitch().setClickable(false);
                    pirStateSwitch.setLoading(true);
                    pirSwitchApi.setPirState(device.getDeviceId(), device.getPassword(), pirEnable == 0?1:0, 0, new DeviceCommands.PirStateCallback() {
                        @Override
                        public void onResult(String deviceID, int ret, int error, int enable) {
                            onPirStateSet(deviceID, ret, error, enable);
                        }
                    });

                }
            });
            //pir get state
            pirSwitchApi.getPirState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.GetPirStateCallback() {
                @Override
                public void onPirState(String deviceID, int ret, int error, int enable) {
                    AlarmSetActivity.this.onPirState(deviceID, ret, error, enable);
                }
            });
            //pir get interval
            pirIntervalApi.getPirAlarmInterval(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.PirAlarmIntervalCallback() {
                @Override
                public void onPirAlarmInterval(String deviceID, int ret, int error, int interval) {
                    AlarmSetActivity.this.onPirIntervalState(deviceID, ret, error, interval);
                }
            });
            //pir plan
            pirPlanApi.getPirPlanTime(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.GetPirPlanTimeCallback() {
                @Override
                public void onPirPlanTime(String deviceID, int ret, int error, int begin_hour, int begin_min, int end_hour, int end_min) {
                    onPirPlanState(deviceID, ret, error, begin_hour, begin_min, end_hour, end_min);
                }
            });
            //lowPower
            lowPowerApi.getDeviceLowPowerAlarmState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.LowPowerAlarmListener() {
                @Override
                public void onResult(String deviceId, int result, int error, int enable) {
                    onLowPowerState(deviceId, result, error, enable);
                }
            });
            //lowPower switch
            lowPowerBar.getSwitch().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked until onLowPowerSet re-enables it, and sends the opposite of
                    // lowPowerEnable.
                    lowPowerBar.getSwitch().setClickable(false);
                    lowPowerBar.setLoading(true);
                    lowPowerApi.setDeviceLowPowerAlarmState(device.getDeviceId(), device.getPassword(), lowPowerEnable==0?1:0, 0, new DeviceCommands.LowPowerAlarmStateCallback() {
                        @Override
                        public void onLowPowerAlarmState(String deviceID, int result, int error, int enable) {
                            onLowPowerSet(deviceID, result, error, enable);
                        }
                    });
                }
            });

        }

    }

    /**
     * Must run before initViews, because it fills device and sets the layout that initViews
     * searches; the reads it sends reply into handlers that touch bars bound in initViews.
     */
    @Override
    protected void initData() {
        // A missing extra gives 2, which keeps the push-remark rows hidden.
        accessLevel = getIntent().getIntExtra("accessLevel", 2);
        // Every later request dereferences this, so the launching Intent must carry a "device"
        // extra.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        // The layout is set here rather than in initViews, which is why initViews can only find
        // its bars after this method.
        setContentView(R.layout.activity_device_alarm_set);

        // One read returns arming, email, motion, sensitivity and the push user list together, and
        // onSettingsLoaded applies all of them.
        settingsApi.getDeviceAlarmSettings(device.getDeviceId(), device.getPassword(),
                new DeviceCommands.AlarmSettingsCallback() {
                    @Override
                    public void onResult(String deviceID, int ret,
                                         int defenceEnable, int emailEnable, int motionDetectEnable,
                                         int sensitive, List<String> userIDs) {
                        onSettingsLoaded(deviceID, ret, defenceEnable, emailEnable, motionDetectEnable,
                                sensitive, userIDs);
                    }
                });


        // The human-detect read is sent only for models isKnownDevice accepts, and the tracking
        // read also needs isVersionAtLeast.
        if (DeviceFeatures.getInstance().isKnownDevice(device.getModel())) {
            humanDetectApi.getHumaniodDetectState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodDetectStateCallback() {
                @Override
                public void onDetectState(String id, int result, int error, int state) {
                    onHumanDetectState(id, result, error, state);
                }
            });


            if (DeviceFeatures.getInstance().isVersionAtLeast(device.getModel(), device.getVersion())) {
                humanTrackApi.getHumaniodTrackState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodTrackStateCallback() {
                    @Override
                    public void onTrackState(String id, int result, int error, int state) {
                        // The reply state is used whatever result is, and the switch unlocks here.
                        humanTrackState = state;
                        humanTrackSwitch.getSwitch().setClickable(true);
                        humanTrackSwitch.setLoading(false);
                        humanTrackSwitch.setSwitch(humanTrackState == 1);
                    }
                });
            }
        }

        // The light-alarm read needs light support on the model and version 8.10.1 or later, the
        // same test that shows the light row in the motion handlers.
        if (DeviceFeatures.getInstance().supportsLightAlarm(device.getModel())) {
            if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                audioAlarmApi.getDeviceLightAlarmState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.LightAlarmStateListener() {
                    @Override
                    public void onResult(String deviceId, int result, int error, int enable) {
                        onLightAlarmState(deviceId, result, error, enable);
                    }
                });
            }
        }

        // Device types 4, 6, 13 and 14 skip the sound-alarm read, and the rest also need version
        // 8.10.1 or later.
        if (device.getDeviceType() != 4 && device.getDeviceType() != 6 && device.getDeviceType() != 14
                && device.getDeviceType() != 13) {
            if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                lightAlarmApi.getDeviceAudioAlarmState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.AudioAlarmStateListener() {
                    @Override
                    public void onAudioAlarmState(String deviceId, int result, int error, int enable) {
                        AlarmSetActivity.this.onAudioAlarmState(deviceId, result, error, enable);
                    }
                });
            }

        }

    }

    /**
     * Applies the combined settings read: it stores each value, unlocks the main switches, clears
     * loading on the bars this read covers, and shows or hides the motion-dependent rows from
     * motionDetectEnable.
     */
    protected void onSettingsLoaded(String deviceID, int ret, int defenceEnable, int emailEnable, int motionDetectEnable, int sensitive, List<String> userIDs) {
        defenceState = defenceEnable;
        emailState = emailEnable;
        motionState = motionDetectEnable;
        sensitivityValue = sensitive;
        // The reply list replaces alarmIds, so later push toggles edit the device's own list.
        alarmIds = userIDs;
        for (String s :
                alarmIds) {
            Log.e("qq", "&& " + s);
        }
        // Switch clicks become possible only now that the cached states the toggles invert are
        // real values.
        defenceSwitch.getSwitch().setClickable(true);
        emailAlarmSwitch.getSwitch().setClickable(true);
        motionDetectSwitch.getSwitch().setClickable(true);
        humanDetectSwitch.setLoading(false);
        defenceSwitch.setLoading(false);
        pushSwitch.setLoading(false);
        emailAlarmSwitch.setLoading(false);
        emailAlarmSetting.setLoading(false);
        emailAlarmSetting.setClickable(true);
        motionDetectSwitch.setLoading(false);
        motionDetectSensitivity.setLoading(false);

        // Each switch is on only for the value 1; the push switch is on when the current login
        // user is in the reply list.
        defenceSwitch.setSwitch(defenceEnable == 1);
        pushSwitch.setSwitch(userIDs.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
        emailAlarmSwitch.setSwitch(emailEnable == 1);
        motionDetectSwitch.setSwitch(motionDetectEnable == 1);
        // Sensitivity is shown as the raw number the device reported.
        motionDetectSensitivity.setDetailText("" + sensitive);
        // Motion on unlocks human, sound and light switches with black text; motion off greys them
        // with LTGRAY, locks them and hides every dependent row.
        if (motionState == 1) {
            humanDetectSwitch.getSwitch().setClickable(true);
            humanDetectSwitch.getContentView().setTextColor(Color.BLACK);
            audioAlarm.getSwitch().setClickable(true);
            audioAlarm.getContentView().setTextColor(Color.BLACK);
            lightAlarm.getSwitch().setClickable(true);
            lightAlarm.getContentView().setTextColor(Color.BLACK);

            // The area row needs a fixed minimum firmware version and a model that does not hide
            // the area.
            if (device.getVersion() >= 17263755265l &&
                    !DeviceFeatures.getInstance().hidesMotionDetectArea(device.getModel())) {
                motionDetectArea.setVisibility(View.VISIBLE);
            }
            Log.e("WWW", device.getModel() + " " + device.getVersion());
            // The light row shows for models with light support on 8.10.1 or later.
            if (DeviceFeatures.getInstance().supportsLightAlarm(device.getModel())) {
                if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                    lightAlarm.setVisibility(View.VISIBLE);
                }
            }

            // The sound row depends only on version 8.10.1 or later.
            if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                audioAlarm.setVisibility(View.VISIBLE);
            }

            // Human detection shows only for models isKnownDevice accepts, the same test that
            // gates its read in initData.
            if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
                humanDetectSwitch.setVisibility(View.VISIBLE);
            motionDetectSensitivity.setVisibility(View.VISIBLE);
        } else {
            // Locking and greying keep these switches unusable even if another handler shows a row
            // while motion is off.
            humanDetectSwitch.getSwitch().setClickable(false);
            humanDetectSwitch.getContentView().setTextColor(Color.LTGRAY);
            audioAlarm.getSwitch().setClickable(false);
            audioAlarm.getContentView().setTextColor(Color.LTGRAY);

            lightAlarm.getSwitch().setClickable(false);
            lightAlarm.getContentView().setTextColor(Color.LTGRAY);


            // Hiding the rows as well as locking them means nothing motion-dependent can be
            // reached while motion is off.
            motionDetectArea.setVisibility(View.GONE);
            humanDetectSwitch.setVisibility(View.GONE);
            motionDetectSensitivity.setVisibility(View.GONE);

            audioAlarm.setVisibility(View.GONE);
            lightAlarm.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the reported state and unlocks the switch with black text; unlike onHumanDetectState
     * it does not consult motionState, since the row stays hidden while motion is off.
     */
    protected void onAudioAlarmState(String deviceId, int result, int error, int enable) {
        audioAlarmState = enable;
        audioAlarm.setLoading(false);
        audioAlarm.setSwitch(audioAlarmState == 1);
        audioAlarm.getSwitch().setClickable(true);
        audioAlarm.getContentView().setTextColor(Color.BLACK);
    }

    /**
     * The switch is drawn from the reply, but it is unlocked only while motionState is 1, so a
     * reply arriving after motion was turned off leaves it grey and locked.
     */
    protected void onHumanDetectState(String deviceId, int result, int error, int state) {
        humanDetectState = state;
        humanDetectSwitch.setLoading(false);
        humanDetectSwitch.setSwitch(humanDetectState == 1);
        if (motionState == 1) {
            humanDetectSwitch.getSwitch().setClickable(true);
            humanDetectSwitch.getContentView().setTextColor(Color.BLACK);
        } else {
            humanDetectSwitch.getSwitch().setClickable(false);
            humanDetectSwitch.getContentView().setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Same as onAudioAlarmState for the light row: the stored state and an unlocked black switch,
     * with motionState not consulted.
     */
    protected void onLightAlarmState(String deviceId, int result, int error, int enable) {
        lightState = enable;
        lightAlarm.setLoading(false);
        lightAlarm.setSwitch(lightState == 1);
        lightAlarm.getSwitch().setClickable(true);
        lightAlarm.getContentView().setTextColor(Color.BLACK);
    }

    /**
     * Shows the switch and clears the detail text so the bar reads as a plain toggle once the
     * reply arrives.
     */
    protected void onLowPowerState(String deviceId, int result, int error, int enable) {
        lowPowerEnable = enable;
        lowPowerBar.setLoading(false);
        lowPowerBar.setSwitch(lowPowerEnable == 1);
        lowPowerBar.setSwitchVisible(true);
        lowPowerBar.setDetailText("");
        lowPowerBar.getSwitch().setClickable(true);
    }

    /**
     * The interval is shown as the number the device reported, and onClick uses it to preset the
     * interval wheel.
     */
    protected void onPirIntervalState(String deviceId, int result, int error, int interval) {
        pirIntervalValue = interval;
        pirIntervalBar.setLoading(false);
        pirIntervalBar.setClickable(true);
        pirIntervalBar.setDetailText("" + pirIntervalValue);
    }

    /**
     * Stores the schedule for the wheel presets and formats it as a day range; onPirPlanSet
     * formats the same way.
     */
    protected void onPirPlanState(String deviceID, int ret, int error, int begin_hour, int begin_min, int end_hour, int end_min) {
        pirPlanStartHour = begin_hour;
        pirPlanStartMinute = begin_min;
        pirPlanEndHour = end_hour;
        pirPlanEndMinute = end_min;
        pirPlanTimeBar.setLoading(false);
        pirPlanTimeBar.setClickable(true);
        // Both ends become seconds since midnight so they can be compared; 22:30 gives 81000 and
        // 06:00 gives 21600.
        int start = begin_hour * 60 * 60 + begin_min * 60;
        int end = end_hour * 60 * 60 + end_min * 60;
        String begin_hour_str, begin_min_str, end_hour_str, end_min_str;
        // Values under 10 get a leading zero, so 6 shows as "06".
        begin_hour_str = begin_hour >= 10 ? ("" + begin_hour) : ("0" + begin_hour);
        begin_min_str = begin_min >= 10 ? ("" + begin_min) : ("0" + begin_min);
        end_hour_str = end_hour >= 10 ? ("" + end_hour) : ("0" + end_hour);
        end_min_str = end_min >= 10 ? ("" + end_min) : ("0" + end_min);
        // A start and end both at 00:00 are shown as the whole day, 00:00~24:00.
        if (start == 0 && end == 0) {
            pirPlanTimeBar.setDetailText("00:00~24:00");
            return;
        }
        // A start at or before the end is one span; 08:00 and 18:30 show as 08:00~18:30, and equal
        // times show the same time twice.
        if (start <= end) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~" + end_hour_str + ":" + end_min_str);
            return;
        }
        // A start after a nonzero end wraps past midnight: 22:30 and 06:00 show as
        // 22:30~24:00,00:00~06:00.
        if (start > end && end != 0) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~24:00,00:00~" + end_hour_str + ":" + end_min_str);
            return;
        }
        // The only case left is a start after an end of 00:00, shown as running to midnight, e.g.
        // 20:00~24:00.
        if (start > end && end == 0) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~24:00");
            return;
        }
    }

    /**
     * The interval and plan rows follow the PIR state, so turning PIR off on the device hides them
     * on the next read.
     */
    protected void onPirState(String deviceID, int ret, int error, int enable) {
        pirEnable = enable;
        pirStateSwitch.setLoading(false);
        pirStateSwitch.setSwitch(pirEnable == 1);
        pirStateSwitch.setSwitchVisible(true);
        pirStateSwitch.setDetailText("");
        pirStateSwitch.getSwitch().setClickable(true);
        // This overrides the visibility initViews set from the model alone.
        pirIntervalBar.setVisibility(pirEnable == 1 ? View.VISIBLE : View.GONE);
        pirPlanTimeBar.setVisibility(pirEnable == 1 ? View.VISIBLE : View.GONE);

    }

    /**
     * The third argument is the device's reported sound-alarm state despite its name, and ret is
     * not consulted.
     */
    protected void onAudioAlarmSet(String deviceId, int ret, int interval) {
        audioAlarmState = interval;
        audioAlarm.getSwitch().setClickable(true);
        audioAlarm.setLoading(false);
        audioAlarm.setSwitch(audioAlarmState == 1);
    }

    /**
     * The switch shows what the device reports after the request, not what was asked for.
     */
    protected void onEmailAlarmSet(String deviceID, int ret, int enable) {
        emailState = enable;
        emailAlarmSwitch.getSwitch().setClickable(true);
        emailAlarmSwitch.setLoading(false);
        emailAlarmSwitch.setSwitch(enable == 1);
    }

    /**
     * The reported human-detect state is stored and drawn; the row stays hidden while motion is
     * off.
     */
    protected void onHumanDetectSet(String deviceId, int ret, int interval) {
        humanDetectState = interval;
        humanDetectSwitch.getSwitch().setClickable(true);
        humanDetectSwitch.setLoading(false);
        humanDetectSwitch.setSwitch(humanDetectState == 1);
    }

    /**
     * The reported light state is stored and drawn, and ret is not consulted.
     */
    protected void onLightAlarmSet(String deviceId, int ret, int interval) {
        lightState = interval;
        lightAlarm.getSwitch().setClickable(true);
        lightAlarm.setLoading(false);
        lightAlarm.setSwitch(lightState == 1);
    }

    /**
     * Stores the reported low-power state and unlocks the switch.
     */
    protected void onLowPowerSet(String deviceId, int ret, int error, int interval) {
        lowPowerEnable = interval;
        lowPowerBar.getSwitch().setClickable(true);
        lowPowerBar.setLoading(false);
        lowPowerBar.setSwitch(lowPowerEnable == 1);
    }

    /**
     * Closes any popup still held in dialog, then shows the sensitivity the device reports and
     * lets the bar be tapped again.
     */
    protected void onSensitivitySet(String deviceID, int ret, int sensitive) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        sensitivityValue = sensitive;
        motionDetectSensitivity.setLoading(false);
        motionDetectSensitivity.setClickable(true);
        motionDetectSensitivity.setDetailText("" + sensitive);
    }

    /**
     * Mirrors the motion branch of onSettingsLoaded after a toggle, so the dependent rows appear
     * or hide without a new settings read.
     */
    protected void onMotionDetectSet(String deviceID, int ret, int enable) {
        motionState = enable;
        motionDetectSwitch.getSwitch().setClickable(true);
        motionDetectSwitch.setLoading(false);
        motionDetectSwitch.setSwitch(enable == 1);
        if (motionState == 1) {
            humanDetectSwitch.getSwitch().setClickable(true);
            humanDetectSwitch.getContentView().setTextColor(Color.BLACK);

            audioAlarm.getSwitch().setClickable(true);
            audioAlarm.getContentView().setTextColor(Color.BLACK);
            lightAlarm.getSwitch().setClickable(true);
            lightAlarm.getContentView().setTextColor(Color.BLACK);

            // The area test here compares against parseVersion("4.5.1") instead of the fixed
            // number used in onSettingsLoaded.
            if (device.getVersion() >= JNat.getInstance().parseVersion("4.5.1") &&
                    !DeviceFeatures.getInstance().hidesMotionDetectArea(device.getModel())) {
                motionDetectArea.setVisibility(View.VISIBLE);
            }

            if (DeviceFeatures.getInstance().supportsLightAlarm(device.getModel())) {
                if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                    lightAlarm.setVisibility(View.VISIBLE);
                }
            }

            if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1")) {
                audioAlarm.setVisibility(View.VISIBLE);
            }
            // Looks up the same view id from initViews again, so the field stays on that bar.
            humanDetectSwitch = findViewById(R.id.bar_human_detect_switch);
            if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
                humanDetectSwitch.setVisibility(View.VISIBLE);
            motionDetectSensitivity.setVisibility(View.VISIBLE);

        } else {
            humanDetectSwitch.getSwitch().setClickable(false);
            humanDetectSwitch.getContentView().setTextColor(Color.LTGRAY);

            audioAlarm.getSwitch().setClickable(false);
            audioAlarm.getContentView().setTextColor(Color.LTGRAY);

            lightAlarm.getSwitch().setClickable(false);
            lightAlarm.getContentView().setTextColor(Color.LTGRAY);

            motionDetectArea.setVisibility(View.GONE);
            humanDetectSwitch.setVisibility(View.GONE);
            motionDetectSensitivity.setVisibility(View.GONE);

            audioAlarm.setVisibility(View.GONE);
            lightAlarm.setVisibility(View.GONE);
        }
    }

    /**
     * The interval the device reports after the write is shown, and it becomes the wheel preset
     * next time.
     */
    protected void onPirIntervalSet(String deviceID, int ret, int error, int interval) {
        pirIntervalValue = interval;
        pirIntervalBar.setLoading(false);
        pirIntervalBar.setClickable(true);
        pirIntervalBar.setDetailText("" + pirIntervalValue);
    }

    /**
     * Stores the reported schedule and formats it with the same four cases as onPirPlanState.
     */
    protected void onPirPlanSet(String deviceID, int ret, int error, int begin_hour, int begin_min, int end_hour, int end_min) {
        pirPlanStartHour = begin_hour;
        pirPlanStartMinute = begin_min;
        pirPlanEndHour = end_hour;
        pirPlanEndMinute = end_min;
        pirPlanTimeBar.setLoading(false);
        pirPlanTimeBar.setClickable(true);
        int start = begin_hour * 60 * 60 + begin_min * 60;
        int end = end_hour * 60 * 60 + end_min * 60;
        String begin_hour_str, begin_min_str, end_hour_str, end_min_str;
        begin_hour_str = begin_hour >= 10 ? ("" + begin_hour) : ("0" + begin_hour);
        begin_min_str = begin_min >= 10 ? ("" + begin_min) : ("0" + begin_min);
        end_hour_str = end_hour >= 10 ? ("" + end_hour) : ("0" + end_hour);
        end_min_str = end_min >= 10 ? ("" + end_min) : ("0" + end_min);
        if (start == 0 && end == 0) {
            pirPlanTimeBar.setDetailText("00:00~24:00");
            return;
        }
        if (start <= end) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~" + end_hour_str + ":" + end_min_str);
            return;
        }
        if (start > end && end != 0) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~24:00,00:00~" + end_hour_str + ":" + end_min_str);
            return;
        }
        if (start > end && end == 0) {
            pirPlanTimeBar.setDetailText(begin_hour_str + ":" + begin_min_str + "~24:00");
            return;
        }
    }

    /**
     * Interval and plan rows appear only while the reported PIR state is 1.
     */
    protected void onPirStateSet(String deviceID, int ret, int error, int enable) {
        pirEnable = enable;
        pirStateSwitch.getSwitch().setClickable(true);
        pirStateSwitch.setLoading(false);
        pirStateSwitch.setSwitch(pirEnable == 1);
        if (pirEnable == 1) {
            pirIntervalBar.setVisibility(View.VISIBLE);
            pirPlanTimeBar.setVisibility(View.VISIBLE);
        } else {
            pirIntervalBar.setVisibility(View.GONE);
            pirPlanTimeBar.setVisibility(View.GONE);
        }
    }

    /**
     * A result with request code 4097 and result code 1 carries a new user list under "alarmIDs",
     * which replaces alarmIds and redraws the push switch for the current login user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4097 &&
                resultCode == 1) {
            alarmIds = data.getStringArrayListExtra("alarmIDs");
            pushSwitch.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
        }
    }

    /**
     * Handles the six bars registered with this listener, matched by view id; the wheel cases fall
     * through to a shared tail that positions the last wheel set, and the other cases return
     * first.
     */
    @Override
    public void onClick(View v) {
        // position and wheel are filled only by the sensitivity, interval and plan cases, the only
        // ones that reach the tail; default returns, so wheel is never null there.
        int position = 0;
        WheelView wheel = null;
        switch (v.getId()) {
            case R.id.bar_email_alarm_setting:
                // A loading popup covers the SMTP read, and the reply callback dismisses it.
                dialog = DialogUtils.showLoadingDialog(context);
                emailConfigApi.getSmtpConfig(device.getDeviceId(), device.getPassword(),
                        new DeviceCommands.DeviceInfoCallback() {
                            @Override
                            public void onResult(String deviceID, int ret,
                                                 String smtpServer, int smtpPort, boolean sslEnable, int sslPort,
                                                 String username, String password, String sender, String receiver,
                                                 String ccReceiver, boolean verifyEnable) {
                                // The editor opens with whatever values came back, and ret is not
                                // consulted.
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                Intent intent = new Intent(context, EmailAlarmSetActivity.class);
                                intent.putExtra("device", device);
                                intent.putExtra("smtpServer", smtpServer);
                                intent.putExtra("smtpPort", smtpPort);
                                intent.putExtra("sslEnable", sslEnable);
                                intent.putExtra("sslPort", sslPort);
                                intent.putExtra("username", username);
                                intent.putExtra("password", password);
                                intent.putExtra("sender", sender);
                                intent.putExtra("receiver", receiver);
                                // The CC address goes under the key "cc", unlike the other fields
                                // that keep their own names.
                                intent.putExtra("cc", ccReceiver);
                                intent.putExtra("verifyEnable", verifyEnable);
                                startActivity(intent);
                            }
                        });
                // Returns so the wheel tail below never runs for this case.
                return;
            case R.id.bar_motion_detect_area:
                // The area screen needs the mask bytes plus their width and height, so they are
                // read first and passed along as extras.
                dialog = DialogUtils.showLoadingDialog(context);
                motionAreaApi.getDeviceMotionDetectArea(device.getDeviceId(), device.getPassword(), 0,
                        new DeviceCommands.ByteArrayCallback() {
                            @Override
                            public void onResult(String deviceID, int ret, int width, int height, byte[] data) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                Intent intent = new Intent(context, MotionDetectAreaSetActivity.class);
                                intent.putExtra("device", device);
                                intent.putExtra("data", data);
                                intent.putExtra("width", width);
                                intent.putExtra("height", height);
                                startActivity(intent);
                            }
                        });

                return;
            case R.id.bar_motion_detect_sensitivity:
                // The sensitivity picker uses dialog_sensitivity, whose wheel index is the value
                // itself because its adapter starts at 0.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_sensitivity)
                        .customView(R.layout.dialog_sensitivity, true)
                        .positiveText(R.string.sure).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog sensitivityDialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog sensitivityDialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog sensitivityDialog) {
                                // The picked index is sent unchanged as the new sensitivity, and
                                // the bar locks until onSensitivitySet answers.
                                WheelView wheel = sensitivityDialog.getCustomView().findViewById(R.id.date_sensitivity);
                                int currentItem = wheel.getCurrentItem();
                                dialog.dismiss();
                                motionDetectSensitivity.setLoading(true);
                                motionDetectSensitivity.setClickable(false);
                                sensitivityApi.setMotionDetectSensitivity(device.getDeviceId(), device.getPassword(), currentItem,
                                        new DeviceCommands.SetMotionDetectSensitivityCallback() {
                                            @Override
                                            public void onMotionSensitivitySet(String deviceID, int ret, int sensitive) {
                                                onSensitivitySet(deviceID, ret, sensitive);
                                            }
                                        });
                            }
                        }).show();
                // The wheel is looked up after show() so its custom view exists, and it is preset
                // to the stored sensitivity in the shared tail.
                wheel = dialog.getCustomView().findViewById(R.id.date_sensitivity);
                wheel.setViewAdapter(new DateWheelAdapter(context, 0, 100));
                position = sensitivityValue;
                break;

            case R.id.bar_push_remark:
                // The remark popup sends the typed text; the bar then shows the remark the device
                // returns.
                dialog = DialogUtils.showInputDialog(context, context.getString(R.string.prompt_input_push_remark), "", "", new DialogUtils.InputConfirmListener() {
                    @Override
                    public void onInputConfirmed(String input) {
                        pushRemark.setLoading(true);
                        pushRemarkApi.setPushRemark(device.getDeviceId(), device.getPassword(), input,0, new DeviceCommands.PushRemarkCallback() {
                            @Override
                            public void onResult(String deviceID, int ret, int error, String remark) {
                                pushRemark.setLoading(false);
                                pushRemark.setDetailText(remark);
                            }
                        });
                    }
                });
                // Pre-fills the input with the remark currently shown, so confirming without edits
                // resends it.
                dialog.getInputEditText().setText(pushRemark.getDetailText());
                return;

            case R.id.bar_pir_interval:
                // Reuses the sensitivity layout, but its wheel is offset so index 0 means 15.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_pir_alarm_interval)
                        .customView(R.layout.dialog_sensitivity, true)
                        .positiveText(R.string.sure).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog intervalDialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog intervalDialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog intervalDialog) {
                                WheelView wheel = intervalDialog.getCustomView().findViewById(R.id.date_sensitivity);
                                // Adding 15 turns the wheel index into an interval: index 0 sends
                                // 15 and index 15 sends 30.
                                int selection = wheel.getCurrentItem() + 15;
                                Log.e("my", "onSelection:" + selection);
                                dialog.dismiss();
                                pirIntervalBar.setLoading(true);
                                pirIntervalBar.setClickable(false);
                                pirIntervalApi.setPirInterval(device.getDeviceId(), device.getPassword(), selection, 0, new DeviceCommands.PirIntervalCallback() {
                                    @Override
                                    public void onResult(String deviceID, int ret, int error, int interval) {
                                        onPirIntervalSet(deviceID, ret, error, interval);
                                    }
                                });

                            }
                        }).show();
                wheel = dialog.getCustomView().findViewById(R.id.date_sensitivity);
                // The adapter starts at 15, matching the offset applied when reading the wheel.
                wheel.setViewAdapter(new DateWheelAdapter(context, 15, 180));
                // The reverse offset: a stored interval of 30 presets index 15, and a stored value
                // under 15 gives a negative index.
                position = pirIntervalValue - 15;
                break;
            case R.id.bar_pir_plan_time:
                // Four wheels pick start hour, start minute, end hour and end minute, and their
                // adapters start at 0, so each index is the value itself.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_pir_plan_time)
                        .customView(R.layout.dialog_range_wheel, true)
                        .positiveText(R.string.sure).negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog planDialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog planDialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog planDialog) {
                                WheelView wheel = planDialog.getCustomView().findViewById(R.id.date_wheel1);
                                WheelView wheel2 = planDialog.getCustomView().findViewById(R.id.date_wheel2);
                                WheelView wheel3 = planDialog.getCustomView().findViewById(R.id.date_wheel3);
                                WheelView wheel4 = planDialog.getCustomView().findViewById(R.id.date_wheel4);
                                // Each wheel index is used directly as hour or minute, matching
                                // the 0 to 23 and 0 to 59 adapters set below.
                                int begin_hour = wheel.getCurrentItem();
                                int begin_min = wheel2.getCurrentItem();
                                int end_hour = wheel3.getCurrentItem();
                                int end_min = wheel4.getCurrentItem();
                                Log.e("my", "onSelection:" + begin_hour + "~" + begin_min);
                                dialog.dismiss();
                                pirPlanTimeBar.setLoading(true);
                                pirPlanTimeBar.setClickable(false);
                                // The reply's times, not the picked ones, become the stored
                                // schedule and the shown range.
                                pirPlanApi.setPirPlanTime(device.getDeviceId(), device.getPassword(), begin_hour, begin_min, end_hour, end_min, 0, new DeviceCommands.PirPlanTimeCallback() {
                                    @Override
                                    public void onResult(String deviceID, int ret, int error, int start_hour, int start_minute, int end_hour, int end_minute) {
                                        onPirPlanSet(deviceID, ret, error, start_hour, start_minute, end_hour, end_minute);
                                    }
                                });

                            }
                        }).show();
                // The first three wheels are preset and made cyclic here because the shared tail
                // only touches the last wheel assigned.
                wheel = dialog.getCustomView().findViewById(R.id.date_wheel1);
                wheel.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                wheel.setCurrentItem(pirPlanStartHour);
                wheel.setCyclic(true);
                wheel = dialog.getCustomView().findViewById(R.id.date_wheel2);
                wheel.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                wheel.setCurrentItem(pirPlanStartMinute);
                wheel.setCyclic(true);
                wheel = dialog.getCustomView().findViewById(R.id.date_wheel3);
                wheel.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                wheel.setCurrentItem(pirPlanEndHour);
                wheel.setCyclic(true);
                wheel = dialog.getCustomView().findViewById(R.id.date_wheel4);
                wheel.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                // The end-minute wheel is the one left in wheel, so the tail presets and loops it.
                position = pirPlanEndMinute;
                break;
            // Unknown ids return before the tail, where wheel would still be null.
            default:
                return;
        }
        // Presets the last wheel opened and makes it loop, for the sensitivity, interval and
        // end-minute wheels.
        wheel.setCurrentItem(position);
        wheel.setCyclic(true);
    }

    /**
     * Resets every command object after the base teardown, so each of the sixteen per-feature
     * objects gets the same cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        settingsApi.reset();
        alarmPushApi.reset();
        emailSwitchApi.reset();
        motionSwitchApi.reset();
        sensitivityApi.reset();
        emailConfigApi.reset();
        motionAreaApi.reset();
        humanTrackApi.reset();
        humanDetectApi.reset();
        pushRemarkApi.reset();
        audioAlarmApi.reset();
        lightAlarmApi.reset();
        pirSwitchApi.reset();
        pirIntervalApi.reset();
        pirPlanApi.reset();
        lowPowerApi.reset();
    }

}
