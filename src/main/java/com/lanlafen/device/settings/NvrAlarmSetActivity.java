/*
 * Builds the alarm settings screen for a multi-channel device and keeps each setting bar in step
 * with what the device reports. initData reads the device and access level from the launching
 * intent, inflates the layout and asks for the alarm settings and the push remark. initViews binds
 * the bars, hides those that the device type, model or firmware version does not support, and
 * starts the remaining reads. Every reply goes to an apply method that stores the value in a field
 * and redraws one bar; switch taps send the opposite of that stored value. The motion, PIR and
 * push remark channel fields choose which channel each request targets, onClick opens the pickers
 * that change them, and onDestroy resets every command object.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Color;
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
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Several read handlers treat a reported value of -1 as an unlinked channel: the bar gets the
 * warning icon and the device_unlink text instead of a usable switch.
 */
public class NvrAlarmSetActivity extends BaseActivity
{
    /**
     * By their layout ids, alarmIntervalSetBar holds the PIR alarm interval and
     * alarmIntervalSetBar1 holds the PIR plan time; every other bar carries one setting each.
     */
    JBar receiveAlarmPushBar, emailAlarmTitleBar, emailAlarmSetTitleBar, emailAlarmSettingBar, motionDetectSetTitleBar, motionDetectSettingTitleBar, motionDetectTitleBar,
            pirSetBar, pirStateSwitchBar, powerSaveSwitchBar, audioAlarmBar, humanTrackBar, humanDetectBar, beepTitleBar, wakeMusicSwitchBar, pushTextSetTitleBar,
            textPushSetTitleBar, alarmIntervalSetBar, alarmIntervalSetBar1;

    /**
     * These hold the last values reported by the device. For the on/off states, 1 means on and 0
     * means off. Each switch handler sends 1 when its stored value is 0 and sends 0 otherwise, so
     * every reply must refresh the field for the next tap to toggle correctly.
     */
    int pirState, alarmInterval, startHour, startMinute, endHour, endMinute, emailState, emailAlarmState, motionDetectState, motionDetectSensitivity, powerSaveState, audioAlarmState;

    /**
     * Deserialized from the "device" intent extra in initData. Its id and password go with every
     * request, and its type, model and version decide which bars are shown.
     */
    DeviceInfo device;

    /**
     * Holds the dialog currently on screen. Reply handlers and pickers dismiss it through this
     * field, and WakeupToneSelectListener and WakeupToneResultCallback also use it.
     */
    MaterialDialog dialog;

    /**
     * Holds the user ids that receive alarm pushes; the receive-push switch is on when the current
     * login id is in this list. applyMotionDetect and onActivityResult replace the list wholesale,
     * while the switch handler edits it in place.
     */
    List<String> alarmIds = new ArrayList<>();

    /**
     * Read from the intent in initData, with 2 as the default; only level 1 sees the push remark
     * bars.
     */
    int accessLevel;

    /**
     * Channel indexes are zero-based, and the bars show them plus one, so channel 0 reads as the
     * channel string followed by 1. Motion detect, low power, human detect, human track and audio
     * alarm requests all use motionChannel.
     */
    int motionChannel = 0;
    int pushRemarkChannel = 0;
    int pirChannel = 0;

    /**
     * Tone is an index from 0 to 3 into the four wakeup_tone strings. It preselects the wake tone
     * picker and indexes the names list when a new tone is confirmed.
     */
    int tone = 0;
    int humanTrackState = 0;
    int humanDetectState = 0;

    /**
     * Each command object serves one group of requests and is reused for both the read and the
     * write of its setting. pirSetApi1 carries the PIR interval and pirSetApi1Time the plan time,
     * and onDestroy resets every one of them.
     */
    DeviceCommands alarmIdsApi = new DeviceCommands();
    DeviceCommands emailAlarmSetApi = new DeviceCommands();
    DeviceCommands alarmSettingsApi = new DeviceCommands();
    DeviceCommands motionDetectSettingApi = new DeviceCommands();
    DeviceCommands motionDetectSensitivityApi = new DeviceCommands();
    DeviceCommands emailConfigApi = new DeviceCommands();
    DeviceCommands pirStateApi = new DeviceCommands();
    DeviceCommands humanTrackApi = new DeviceCommands();
    DeviceCommands HumanIdentifyApi = new DeviceCommands();
    DeviceCommands pirSetApi1 = new DeviceCommands();
    DeviceCommands pirSetApi1Time = new DeviceCommands();
    DeviceCommands powerSaveSetApi = new DeviceCommands();
    DeviceCommands wakeMusicApi = new DeviceCommands();
    DeviceCommands textPushSetApi = new DeviceCommands();
    DeviceCommands audioAlarmApi = new DeviceCommands();


    @Override
    protected void initViews()
    {
        receiveAlarmPushBar = findViewById(R.id.bar_receive_alarm_push);
        emailAlarmTitleBar = (JBar) findViewById(R.id.bar_email_alarm_title);
        emailAlarmSetTitleBar = (JBar) findViewById(R.id.bar_email_alarm_switch);
        emailAlarmSettingBar = (JBar) findViewById(R.id.bar_email_alarm_setting);
        motionDetectSetTitleBar = (JBar) findViewById(R.id.bar_motion_detect_switch);
        motionDetectSettingTitleBar = (JBar) findViewById(R.id.bar_motion_detect_sensitivity);
        pirStateSwitchBar = (JBar) findViewById(R.id.bar_pir_state);
        powerSaveSwitchBar = (JBar) findViewById(R.id.bar_low_power_state);
        audioAlarmBar = (JBar) findViewById(R.id.bar_audio_alarm);
        // The audio alarm bar stays hidden until a motion detect reply reports the feature on and
        // the firmware is at least 8.10.1.
        audioAlarmBar.setVisibility(View.GONE);
        // On models without email alarm support, the email title, switch and setting bars are
        // hidden together.
        if (!DeviceFeatures.getInstance().supportsEmailAlarm(device.getModel()))
        {
            emailAlarmTitleBar.setVisibility(View.GONE);
            emailAlarmSetTitleBar.setVisibility(View.GONE);
            emailAlarmSettingBar.setVisibility(View.GONE);
        }

        // Device type 13 hides motion detect. It is also the only type that keeps the PIR, low
        // power, beep and wake tone bars, as the checks below show.
        if (device.getDeviceType() == 13)
        {
            motionDetectSetTitleBar.setVisibility(View.GONE);
            motionDetectSettingTitleBar.setVisibility(View.GONE);
        }

        beepTitleBar = (JBar) findViewById(R.id.bar_beep_title);
        wakeMusicSwitchBar = (JBar) findViewById(R.id.bar_wakeup_tone_switch);

        pirSetBar = (JBar) findViewById(R.id.bar_pir_title);
        alarmIntervalSetBar = (JBar) findViewById(R.id.bar_pir_interval);
        alarmIntervalSetBar1 = (JBar) findViewById(R.id.bar_pir_plan_time);
        // The PIR channel, interval and plan time bars all route to onClick, which picks the
        // dialog by view id.
        pirSetBar.setOnClickListener(this);
        alarmIntervalSetBar.setOnClickListener(this);
        alarmIntervalSetBar1.setOnClickListener(this);
        if (device.getDeviceType() != 13)
        {
            pirSetBar.setVisibility(View.GONE);
            alarmIntervalSetBar.setVisibility(View.GONE);
            alarmIntervalSetBar1.setVisibility(View.GONE);
        }

        humanDetectBar = (JBar) findViewById(R.id.bar_human_detect_switch);
        humanTrackBar = (JBar) findViewById(R.id.bar_human_track_switch);

        // Both PIR bars show loading until their reads answer. For types other than 13 they are
        // hidden and never read.
        alarmIntervalSetBar1.setLoading(true);
        alarmIntervalSetBar.setLoading(true);

        if (device.getDeviceType() != 13)
        {
            pirStateSwitchBar.setVisibility(View.GONE);
            powerSaveSwitchBar.setVisibility(View.GONE);
            beepTitleBar.setVisibility(View.GONE);
            wakeMusicSwitchBar.setVisibility(View.GONE);
        }
        else
        {
            pirStateSwitchBar.setVisibility(View.VISIBLE);
            powerSaveSwitchBar.setVisibility(View.VISIBLE);
            beepTitleBar.setVisibility(View.VISIBLE);
            wakeMusicSwitchBar.setVisibility(View.VISIBLE);
            wakeMusicSwitchBar.setOnClickListener(this);

            // The wake tone bar is set to loading and made unclickable until the current tone
            // arrives; the reply restores both.
            wakeMusicSwitchBar.setLoading(true);
            wakeMusicSwitchBar.setClickable(false);

            // The PIR state, interval and plan time are read in parallel on pirChannel. Each reply
            // lands in its own apply method, so the three may finish in any order.
            pirStateApi.getPirState(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.GetPirStateCallback()
            {
                @Override
                public void onPirState(String deviceId, int result, int channel, int pirState)
                {
                    applyPirStateOnChannel(deviceId, result, channel, pirState);
                }
            });

            pirSetApi1.getPirAlarmInterval(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.PirAlarmIntervalCallback()
            {
                @Override
                public void onPirAlarmInterval(String deviceId, int result, int channel, int pirAlarmInterval)
                {
                    applyPirInterval(deviceId, result, channel, pirAlarmInterval);
                }
            });

            pirSetApi1Time.getPirPlanTime(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.GetPirPlanTimeCallback()
            {
                @Override
                public void onPirPlanTime(String deviceId, int result, int channel, int startHour, int startMinute, int endHour, int endMinute)
                {
                    applyPirPlanTime(deviceId, result, channel, startHour, startMinute,  endHour, endMinute);
                }
            });


            // The low power state is read on motionChannel, not pirChannel, which is why the
            // motion channel picker also refreshes it.
            powerSaveSetApi.getDeviceLowPowerAlarmState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.LowPowerAlarmListener()
            {
                @Override
                public void onResult(String deviceId, int result, int channel, int powerSaveState)
                {
                    applyLowPowerState(deviceId, result, channel, powerSaveState);
                }
            });

            // The wake tone read passes 0xff instead of a channel index, and
            // WakeupToneSelectListener passes the same value when writing.
            wakeMusicApi.getWakeupToneState(device.getDeviceId(), device.getDevicePassword(), 0xff, new DeviceCommands.WakeupToneStateCallback()
            {
                @Override
                public void onWakeupToneResult(String deviceId, int result, int channel, int tone)
                {
                    wakeMusicSwitchBar.setLoading(false);
                    wakeMusicSwitchBar.setClickable(true);

                    NvrAlarmSetActivity.this.tone = tone;
                    String wakeupToneString = "";
                    // A tone outside 0 to 3 is still stored in tone but leaves the detail text
                    // empty.
                    if (tone == 0)
                        wakeupToneString = NvrAlarmSetActivity.this.context.getString(R.string.wakeup_tone0);
                    else if (tone == 1)
                        wakeupToneString = NvrAlarmSetActivity.this.context.getString(R.string.wakeup_tone1);
                    else if (tone == 2)
                        wakeupToneString = NvrAlarmSetActivity.this.context.getString(R.string.wakeup_tone2);
                    else if (tone == 3)
                        wakeupToneString = NvrAlarmSetActivity.this.context.getString(R.string.wakeup_tone3);

                    wakeMusicSwitchBar.setDetailText(wakeupToneString);
                }
            });
        }

        textPushSetTitleBar = (JBar) findViewById(R.id.bar_push_remark);
        pushTextSetTitleBar = (JBar) findViewById(R.id.bar_push_remark_title);


        // The label shows the one-based channel, so the default pushRemarkChannel of 0 appears as
        // channel 1.
        pushTextSetTitleBar.setDetailText(context.getString(R.string.channel) + (pushRemarkChannel + 1));
        pushTextSetTitleBar.setOnClickListener(this);
        textPushSetTitleBar.setOnClickListener(this);

        // The push remark bars need firmware at or above the parsed 8.5.1 and access level 1. If
        // either check fails, both bars are hidden.
        if (device.getVersion() >= JNat.getInstance().parseVersion("8.5.1") && accessLevel == 1)
        {
            textPushSetTitleBar.setVisibility(View.VISIBLE);
            pushTextSetTitleBar.setVisibility(View.VISIBLE);
        }
        else
        {
            textPushSetTitleBar.setVisibility(View.GONE);
            pushTextSetTitleBar.setVisibility(View.GONE);
        }

        // Both human bars start out loading. If the model does not support a feature, its read is
        // never sent and its bar is hidden instead.
        humanTrackBar.setLoading(true);
        humanDetectBar.setLoading(true);

        if (DeviceFeatures.getInstance().supportsHumanTrack(device.getModel(), device.getVersion()))
        {
            humanTrackBar.setVisibility(View.VISIBLE);

            // A track state of -1 shows the bar as unlinked. Any other value makes the switch
            // visible, and the switch is on only for 1.
            humanTrackApi.getHumaniodTrackState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.HumaniodTrackStateCallback()
            {
                @Override
                public void onTrackState(String deviceId, int result, int channel, int trackState)
                {
                    humanTrackState = trackState;

                    if (trackState == -1)
                    {
                        humanTrackBar.setLoading(false);
                        humanTrackBar.setArrowEnabled(true);
                        humanTrackBar.setArrowIcon(R.drawable.ic_warn);
                        humanTrackBar.setDetailText(R.string.device_unlink);
                    }
                    else
                    {
                        humanTrackBar.setDetailText("");
                        humanTrackBar.setSwitchVisible(true);
                        humanTrackBar.getSwitch().setClickable(true);
                        humanTrackBar.setLoading(false);
                        humanTrackBar.setSwitch(humanTrackState == 1);
                    }
                }
            });
        }
        else
        {
            humanTrackBar.setVisibility(View.GONE);
        }

        // Human detect is read only for known models. The bar itself is hidden again below until
        // motion detect reports on.
        if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
        {
            HumanIdentifyApi.getHumaniodDetectState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.HumaniodDetectStateCallback()
            {
                @Override
                public void onDetectState(String deviceId, int result, int channel, int detectState)
                {
                    applyHumanDetectState(deviceId, result, channel, detectState);
                }
            });
        }
        else
        {
            humanDetectBar.setVisibility(View.GONE);
        }

        // The audio alarm state is read only on firmware 8.10.1 or later; older devices keep the
        // bar hidden.
        if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1"))
        {
            audioAlarmApi.getDeviceAudioAlarmState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.AudioAlarmStateListener()
            {
                @Override
                public void onAudioAlarmState(String deviceId, int result, int playing, int state)
                {
                    applyAudioAlarm(deviceId, result, playing, state);
                }
            });
        }

        // The audio switch sends the opposite of audioAlarmState. The switch stays unclickable and
        // loading until applyAudioAlarmSwitch handles the reply.
        audioAlarmBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                audioAlarmBar.getSwitch().setClickable(false);
                audioAlarmBar.setLoading(true);
                audioAlarmApi.setAudioAlarmState(device.getDeviceId(), device.getDevicePassword(), audioAlarmState == 0 ? 1 : 0, motionChannel, new DeviceCommands.AudioAlarmStateCallback()
                {
                    @Override
                    public void onAudioAlarmState(String deviceId, int result, int value, int state)
                    {
                        applyAudioAlarmSwitch(deviceId, result, state);
                    }
                });
            }
        });

        // The human detect and sensitivity bars depend on motion detect being on.
        // applyMotionDetect and applyMotionDetectSwitch decide whether they reappear.
        humanDetectBar.setVisibility(View.GONE);
        motionDetectSettingTitleBar.setVisibility(View.GONE);

        // These bars wait for the alarm settings reply requested in initData, which
        // applyMotionDetect handles.
        textPushSetTitleBar.setLoading(true);
        receiveAlarmPushBar.setLoading(true);
        emailAlarmSetTitleBar.setLoading(true);
        emailAlarmSettingBar.setLoading(true);
        // The email setting bar is made unclickable until applyMotionDetect has the alarm
        // settings.
        emailAlarmSettingBar.setClickable(false);
        motionDetectSetTitleBar.setLoading(true);
        motionDetectSettingTitleBar.setLoading(true);
        pirStateSwitchBar.setLoading(true);
        powerSaveSwitchBar.setLoading(true);
        emailAlarmSettingBar.setOnClickListener(this);
        motionDetectSettingTitleBar.setOnClickListener(this);

        receiveAlarmPushBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The switch is made unclickable and loading while the request is in flight; the
                // reply restores both.
                receiveAlarmPushBar.getSwitch().setClickable(false);
                receiveAlarmPushBar.setLoading(true);

                // Toggle the current user in the device's alarm push list
                String id = AppPreferences.getInstance().getRecentLoginUserId(context);
                if (alarmIds.contains(id))
                    alarmIds.remove(id);
                else
                    alarmIds.add(id);
                // The whole edited list is sent, including every other user's id in it, not just
                // the current user's entry.
                alarmIdsApi.setDeviceAlarmIds(device.getDeviceId(), device.getDevicePassword(), alarmIds, new DeviceCommands.AlarmIdsCallback()
                {
                    @Override
                    public void onAlarmIdsSet(String deviceId, int result)
                    {
                        // Any nonzero result undoes the toggle so the local list again matches
                        // what was there before the tap. For example, with ids a and b and current
                        // user c, a tap gives a, b, c, and a failure brings it back to a, b.
                        if (result != 0)
                        {
                            if (alarmIds.contains(id))
                                alarmIds.remove(id);
                            else
                                alarmIds.add(id);
                        }
                        receiveAlarmPushBar.getSwitch().setClickable(true);
                        receiveAlarmPushBar.setLoading(false);

                        // The switch is redrawn from the list rather than from the tap, so after a
                        // failure it returns to its previous position.
                        receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
                    }
                });
            }
        });

        emailAlarmSetTitleBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                emailAlarmSetTitleBar.getSwitch().setClickable(false);
                emailAlarmSetTitleBar.setLoading(true);
                // Both branches send the opposite of emailAlarmState and share
                // applyEmailAlarmSwitch for the reply.
                if (emailAlarmState == 0)
                {
                    emailAlarmSetApi.setDeviceEmailAlarmState(device.getDeviceId(), device.getDevicePassword(), 1, new DeviceCommands.EmailAlarmListener()
                    {
                        @Override
                        public void onResult(String deviceId, int result, int state)
                        {
                            applyEmailAlarmSwitch(deviceId, result, state);
                        }
                    });
                }
                else
                {
                    emailAlarmSetApi.setDeviceEmailAlarmState(device.getDeviceId(), device.getDevicePassword(), 0, new DeviceCommands.EmailAlarmListener()
                    {
                        @Override
                        public void onResult(String deviceId, int result, int state)
                        {
                            applyEmailAlarmSwitch(deviceId, result, state);
                        }
                    });
                }
            }
        });


        motionDetectSetTitleBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                motionDetectSetTitleBar.getSwitch().setClickable(false);
                motionDetectSetTitleBar.setLoading(true);
                // Motion detect is written on motionChannel. applyMotionDetectSwitch then shows or
                // hides the bars that depend on it.
                motionDetectSettingApi.setDeviceMotionDetectStateEx(device.getDeviceId(), device.getDevicePassword(), motionDetectState == 0 ? 1 : 0, motionChannel,
                        new DeviceCommands.MotionDetectExCallback()
                        {
                            @Override
                            public void onMotionDetectEx(String deviceId, int result, int channel, int state)
                            {
                                applyMotionDetectSwitch(deviceId, result, channel, state);
                            }
                        });
            }
        });

        humanTrackBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                humanTrackBar.getSwitch().setClickable(false);
                humanTrackBar.setLoading(true);
                // The track state in the reply is stored as it comes, and the switch shows on only
                // for 1.
                humanTrackApi.setDeviceHumaniodTrackState(device.getDeviceId(), device.getDevicePassword(), humanTrackState == 0 ? 1 : 0, motionChannel,
                        new DeviceCommands.HumanoidTrackListener()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, int state)
                            {
                                humanTrackState = state;
                                humanTrackBar.setSwitchVisible(true);
                                humanTrackBar.getSwitch().setClickable(true);
                                humanTrackBar.setLoading(false);
                                humanTrackBar.setSwitch(humanTrackState == 1);
                            }
                        });
            }
        });

        humanDetectBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                humanDetectBar.getSwitch().setClickable(false);
                humanDetectBar.setLoading(true);
                // The human detect write uses motionChannel, like its read.
                HumanIdentifyApi.setDeviceHumaniodDetectState(device.getDeviceId(), device.getDevicePassword(), humanDetectState == 0 ? 1 : 0, motionChannel,
                        new DeviceCommands.HumanoidDetectListener()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, int state)
                            {
                                applyHumanDetectSwitch(deviceId, result, state);
                            }
                        });
            }
        });

        pirStateSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pirStateSwitchBar.getSwitch().setClickable(false);
                pirStateSwitchBar.setLoading(true);
                // The PIR write goes to pirChannel, and the reply also decides whether the
                // interval and plan time bars are shown.
                pirStateApi.setPirState(device.getDeviceId(), device.getDevicePassword(), pirState == 0 ? 1 : 0, pirChannel, new DeviceCommands.PirStateCallback()
                {
                    @Override
                    public void onResult(String deviceId, int result, int channel, int state)
                    {
                        applyPirStateSwitch(deviceId, result, channel, state);
                    }
                });
            }
        });

        powerSaveSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                powerSaveSwitchBar.getSwitch().setClickable(false);
                powerSaveSwitchBar.setLoading(true);
                // The low power write goes to motionChannel, matching its read.
                powerSaveSetApi.setDeviceLowPowerAlarmState(device.getDeviceId(), device.getDevicePassword(), powerSaveState == 0 ? 1 : 0, motionChannel,
                        new DeviceCommands.LowPowerAlarmStateCallback()
                        {
                            @Override
                            public void onLowPowerAlarmState(String deviceId, int result, int channel, int state)
                            {
                                applyLowPowerSwitch(deviceId, result, channel, state);
                            }
                        });
            }
        });

        // The motion channel bar is bound last; tapping it opens the channel picker in onClick.
        motionDetectTitleBar = (JBar) findViewById(R.id.bar_motion_detect_title);
        motionDetectTitleBar.setDetailText(context.getString(R.string.channel) + (motionChannel + 1));
        motionDetectTitleBar.setOnClickListener(this);
    }

    /**
     * Playing is not used; only state decides the switch, which is on for 1.
     */
    protected void applyAudioAlarm(String deviceId, int result, int playing, int state)
    {
        audioAlarmState = state;
        audioAlarmBar.setLoading(false);
        audioAlarmBar.setSwitch(audioAlarmState == 1);
        audioAlarmBar.getSwitch().setClickable(true);
        audioAlarmBar.getContentView().setTextColor(Color.BLACK);
    }

    /**
     * Stores the detect state for the next switch tap. A value of -1 marks the bar unlinked; any
     * other value shows the switch, which is on for 1.
     */
    protected void applyHumanDetectState(String deviceId, int result, int channel, int state)
    {
        this.humanDetectState = state;

        if (state == -1)
        {
            humanDetectBar.setArrowIcon(R.drawable.ic_warn);
            humanDetectBar.setArrowEnabled(true);
            humanDetectBar.setDetailText(R.string.device_unlink);
        }
        else
        {
            humanDetectBar.setDetailText("");
            humanDetectBar.setSwitchVisible(true);
            humanDetectBar.setLoading(false);
            humanDetectBar.setSwitch(humanDetectState == 1);
            humanDetectBar.getSwitch().setClickable(true);
        }
    }

    /**
     * The switch is set before the -1 check, so an unlinked reply leaves it off with the warning
     * icon beside it.
     */
    protected void applyLowPowerState(String deviceId, int result, int channel, int powerSaveState)
    {
        this.powerSaveState = powerSaveState;
        powerSaveSwitchBar.setLoading(false);
        powerSaveSwitchBar.setSwitch(this.powerSaveState == 1);
        if (this.powerSaveState == -1)
        {
            powerSaveSwitchBar.setArrowIcon(R.drawable.ic_warn);
            powerSaveSwitchBar.setArrowEnabled(true);
            powerSaveSwitchBar.setDetailText(R.string.device_unlink);
        }
        else
        {
            powerSaveSwitchBar.setSwitchVisible(true);
            powerSaveSwitchBar.setDetailText("");
            powerSaveSwitchBar.getSwitch().setClickable(true);
        }
    }

    /**
     * A value of -1 makes the interval bar unclickable and shows the unlinked warning. Any other
     * value is shown as a bare number and becomes the wheel's starting point in the interval
     * picker.
     */
    protected void applyPirInterval(String deviceId, int result, int state, int alarmInterval)
    {
        this.alarmInterval = alarmInterval;
        alarmIntervalSetBar.setLoading(false);
        if (this.alarmInterval == -1)
        {
            alarmIntervalSetBar.setClickable(false);
            alarmIntervalSetBar.setArrowIcon(R.drawable.ic_warn);
            alarmIntervalSetBar.setArrowEnabled(true);
            alarmIntervalSetBar.setDetailText(R.string.device_unlink);
        }
        else
        {
            alarmIntervalSetBar.setClickable(true);
            alarmIntervalSetBar.setDetailText(alarmInterval + "");
        }
    }


    /**
     * Stores the plan window for the plan time picker and renders it as text. Only startHour is
     * checked for -1 to mark the channel unlinked.
     */
    protected void applyPirPlanTime(String deviceId, int result, int channel, int startHour, int startMinute, int endHour, int endMinute)
    {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;

        alarmIntervalSetBar1.setLoading(false);
        if (this.startHour == -1)
        {
            alarmIntervalSetBar1.setClickable(false);
            alarmIntervalSetBar1.setArrowIcon(R.drawable.ic_warn);
            alarmIntervalSetBar1.setArrowEnabled(true);
            alarmIntervalSetBar1.setDetailText(R.string.device_unlink);
        }
        else
        {
            alarmIntervalSetBar1.setClickable(true);
            // Both ends are turned into seconds since midnight only to compare them: 22:30 gives
            // 81000 and 06:00 gives 21600. Because start is later than end here and end is not
            // zero, the text becomes 22:30~24:00,00:00~06:00.
            int startsecond = startHour * 60 * 60 + startMinute * 60;
            int endsecond = endHour * 60 * 60 + endMinute * 60;
            // Values under 10 are zero-padded, so 6 becomes "06".
            String startH = startHour >= 10 ? startHour + "" : "0" + startHour;
            String startM = startMinute >= 10 ? startMinute + "" : "0" + startMinute;
            String endH = endHour >= 10 ? endHour + "" : "0" + endHour;
            String endM = endMinute >= 10 ? endMinute + "" : "0" + endMinute;

            // A start and end both at midnight mean the whole day.
            if (!(startsecond == 0 && endsecond == 0))
            {
                // Equal non-zero ends, such as 08:00 and 08:00, take this branch and show
                // 08:00~08:00.
                if (startsecond <= endsecond)
                {
                    alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~" + endH + ":" + endM);
                }
                else if (startsecond > endsecond && endsecond != 0)
                {
                    // The plan wraps past midnight
                    alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~24:00,00:00~" + endH + ":" + endM);
                }
                else if (startsecond > endsecond && endsecond == 0)
                {
                    // An end of 00:00 after a later start is drawn as running to 24:00, so 20:00
                    // to 00:00 shows 20:00~24:00.
                    alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~24:00");
                }
            }
            else
            {
                alarmIntervalSetBar1.setDetailText("00:00~24:00");
            }
        }
    }

    /**
     * Handles the alarm settings reply for one channel. The reply's channel replaces
     * motionChannel, and its push id list replaces alarmIds, so the receive-push switch reflects
     * the device rather than earlier local edits. Email, motion detect and sensitivity bars leave
     * loading here. The motion detect state then decides which dependent bars are shown: -1 and 0
     * hide human detect, sensitivity and audio alarm. Any other value shows sensitivity, shows
     * human detect for known models, and shows audio alarm on firmware 8.10.1 or later.
     */
    protected void applyMotionDetect(String deviceId, int result, int channel, int emailState, int emailAlarmState, int motionDetectState, int motionDetectSensitivity,
                                     List<String> alarmIds)
    {
        Log.e("my", "motionDetectState:" + motionDetectState);
        this.motionChannel = channel;
        motionDetectTitleBar.setDetailText(context.getString(R.string.channel) + (this.motionChannel + 1));

        this.emailState = emailState;
        this.emailAlarmState = emailAlarmState;
        this.motionDetectState = motionDetectState;
        this.motionDetectSensitivity = motionDetectSensitivity;
        this.alarmIds = alarmIds;

        emailAlarmSetTitleBar.getSwitch().setClickable(true);
        receiveAlarmPushBar.setLoading(false);
        emailAlarmSetTitleBar.setLoading(false);
        emailAlarmSettingBar.setLoading(false);
        emailAlarmSettingBar.setClickable(true);
        motionDetectSetTitleBar.setLoading(false);
        motionDetectSettingTitleBar.setLoading(false);

        // The switch is on when the current login id appears in the reported list.
        receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
        emailAlarmSetTitleBar.setSwitch(emailAlarmState == 1);
        motionDetectSetTitleBar.setSwitch(motionDetectState == 1);

        if (this.motionDetectState == -1)
        {
            motionDetectSetTitleBar.setArrowIcon(R.drawable.ic_warn);
            motionDetectSetTitleBar.setArrowEnabled(true);
            motionDetectSetTitleBar.setDetailText(R.string.device_unlink);
            motionDetectSettingTitleBar.setArrowIcon(R.drawable.ic_warn);
            motionDetectSettingTitleBar.setDetailText(R.string.device_unlink);
            motionDetectSettingTitleBar.setArrowEnabled(true);
            humanDetectBar.setVisibility(View.GONE);
            motionDetectSettingTitleBar.setVisibility(View.GONE);
            audioAlarmBar.setVisibility(View.GONE);
        }
        else
        {
            if (this.motionDetectState == 0)
            {
                humanDetectBar.setVisibility(View.GONE);
                motionDetectSettingTitleBar.setVisibility(View.GONE);
                audioAlarmBar.setVisibility(View.GONE);
            }
            else
            {
                motionDetectSettingTitleBar.setVisibility(View.VISIBLE);

                if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
                {
                    humanDetectBar.setVisibility(View.VISIBLE);
                }

                audioAlarmBar.getSwitch().setClickable(true);
                audioAlarmBar.getContentView().setTextColor(Color.BLACK);

                if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1"))
                {
                    audioAlarmBar.setVisibility(View.VISIBLE);
                }
            }

            // Outside the -1 case the switch becomes usable again, and the detail text is cleared
            // of any earlier unlinked warning.
            motionDetectSetTitleBar.setSwitchVisible(true);
            motionDetectSetTitleBar.setDetailText("");
            motionDetectSetTitleBar.getSwitch().setClickable(true);

            // The arrow icon goes back to the normal arrow, replacing a warning left by an earlier
            // unlinked channel.
            motionDetectSettingTitleBar.setArrowIcon(R.drawable.ic_arrow);
            motionDetectSettingTitleBar.setDetailText(motionDetectSensitivity + "");
            motionDetectSettingTitleBar.setClickable(true);
        }
    }

    @Override
    protected void initData()
    {
        accessLevel = getIntent().getIntExtra("accessLevel", 2);
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_nvr_alarm_set);

        alarmSettingsApi.getDeviceAlarmSettingsEx(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.AlarmSettingsListener()
        {
            @Override
            public void onAlarmSettings(String deviceId, int result, int channel, int emailState, int emailAlarmState, int motionDetectState, int motionDetectSensitivity,
                                        List<String> alarmIds)
            {
                applyMotionDetect(deviceId, result, channel, emailState, emailAlarmState, motionDetectState, motionDetectSensitivity, alarmIds);
            }
        });

        textPushSetApi.getPushRemark(device.getDeviceId(), device.getDevicePassword(), pushRemarkChannel, new DeviceCommands.GetPushRemarkCallback()
        {
            @Override
            public void onPushRemark(String deviceId, int result, int channel, String remark)
            {
                applyPushRemark(deviceId, result, channel, remark);
            }
        });
    }

    /**
     * Handles the motion detect write reply; the switch is on only for 1. A value of 0 hides
     * sensitivity, human detect and audio alarm. Any other value shows sensitivity, shows human
     * detect for known models, and shows audio alarm on firmware 8.10.1 or later.
     */
    protected void applyMotionDetectSwitch(String deviceId, int result, int channel, int motionDetectState)
    {
        this.motionDetectState = motionDetectState;
        motionDetectSetTitleBar.getSwitch().setClickable(true);
        motionDetectSetTitleBar.setLoading(false);
        motionDetectSetTitleBar.setSwitch(motionDetectState == 1);

        if (this.motionDetectState == 0)
        {
            humanDetectBar.setVisibility(View.GONE);
            motionDetectSettingTitleBar.setVisibility(View.GONE);
            audioAlarmBar.setVisibility(View.GONE);
        }
        else
        {
            audioAlarmBar.getSwitch().setClickable(true);
            audioAlarmBar.getContentView().setTextColor(Color.BLACK);

            if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1"))
            {
                audioAlarmBar.setVisibility(View.VISIBLE);
            }

            motionDetectSettingTitleBar.setVisibility(View.VISIBLE);

            if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
            {
                humanDetectBar.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void applyAudioAlarmSwitch(String deviceId, int result, int state)
    {
        audioAlarmState = state;
        audioAlarmBar.getSwitch().setClickable(true);
        audioAlarmBar.setLoading(false);
        audioAlarmBar.setSwitch(audioAlarmState == 1);
    }


    protected void applyEmailAlarmSwitch(String deviceId, int result, int state)
    {
        emailAlarmState = state;
        emailAlarmSetTitleBar.getSwitch().setClickable(true);
        emailAlarmSetTitleBar.setLoading(false);
        emailAlarmSetTitleBar.setSwitch(emailAlarmState == 1);
    }

    protected void applyHumanDetectSwitch(String deviceId, int result, int state)
    {
        this.humanDetectState = state;
        humanDetectBar.getSwitch().setClickable(true);
        humanDetectBar.setLoading(false);
        humanDetectBar.setSwitch(humanDetectState == 1);
    }

    protected void applyLowPowerSwitch(String deviceId, int result, int channel, int state)
    {
        this.powerSaveState = state;
        powerSaveSwitchBar.getSwitch().setClickable(true);
        powerSaveSwitchBar.setLoading(false);
        powerSaveSwitchBar.setSwitch(powerSaveState == 1);
    }


    /**
     * Closes any dialog still held in dialog. It then stores and shows the sensitivity returned in
     * the reply rather than the value that was sent.
     */
    protected void applyMotionSensitivity(String deviceId, int result, int channel, int motionDetectSensitivity)
    {
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        this.motionDetectSensitivity = motionDetectSensitivity;
        motionDetectSettingTitleBar.setLoading(false);
        motionDetectSettingTitleBar.setClickable(true);
        motionDetectSettingTitleBar.setDetailText(motionDetectSensitivity + "");
    }

    /**
     * Stores and shows the interval returned by the write reply; the next interval picker opens at
     * this value.
     */
    protected void applyPirIntervalValue(String deviceId, int result, int state, int interval)
    {
        alarmInterval = interval;
        alarmIntervalSetBar.setLoading(false);
        alarmIntervalSetBar.setClickable(true);
        alarmIntervalSetBar.setDetailText(alarmInterval + "");
    }

    /**
     * Renders the write reply the same way applyPirPlanTime renders the read. The four fields are
     * overwritten first and the text is built from them, so 20:00 to 00:00 shows 20:00~24:00 and
     * both ends at 00:00 show 00:00~24:00.
     */
    protected void applyPirPlanTimeSwitch(String deviceId, int result, int channel, int startHour1, int startMinute1, int endHour1, int endMinute1)
    {
        this.startHour = startHour1;
        this.startMinute = startMinute1;
        this.endHour = endHour1;
        this.endMinute = endMinute1;

        alarmIntervalSetBar1.setLoading(false);
        alarmIntervalSetBar1.setClickable(true);
        int s = startHour * 60 * 60 + startMinute * 60;
        int e = endHour * 60 * 60 + endMinute * 60;
        String startH = startHour >= 10 ? startHour + "" : "0" + startHour;
        String startM = startMinute >= 10 ? startMinute + "" : "0" + startMinute;
        String endH = endHour >= 10 ? endHour + "" : "0" + endHour;
        String endM = endMinute >= 10 ? endMinute + "" : "0" + endMinute;
        if (!(s == 0 && e == 0))
        {
            if (s <= e)
            {
                alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~" + endH + ":" + endM);
            }
            else if (s > e && e != 0)
            {
                alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~24:00,00:00~" + endH + ":" + endM);
            }
            else if (s > e && e == 0)
            {
                alarmIntervalSetBar1.setDetailText(startH + ":" + startM + "~24:00");
            }
        }
        else
        {
            alarmIntervalSetBar1.setDetailText("00:00~24:00");
        }
    }


    /**
     * Handles the PIR state read. The reply's channel replaces pirChannel and relabels the PIR
     * title bar. The interval and plan time bars are shown only when PIR is 1, so an off or
     * unlinked channel hides them.
     */
    protected void applyPirStateOnChannel(String deviceId, int result, int channel, int pirState)
    {
        this.pirChannel = channel;
        pirSetBar.setDetailText(context.getString(R.string.channel) + (this.pirChannel + 1));
        this.pirState = pirState;
        pirStateSwitchBar.setLoading(false);
        pirStateSwitchBar.setSwitch(pirState == 1);
        if (pirState == -1)
        {
            pirStateSwitchBar.setArrowIcon(R.drawable.ic_warn);
            pirStateSwitchBar.setArrowEnabled(true);
            pirStateSwitchBar.setDetailText(R.string.device_unlink);
        }
        else
        {
            pirStateSwitchBar.setSwitchVisible(true);
            pirStateSwitchBar.setDetailText("");
            pirStateSwitchBar.getSwitch().setClickable(true);
        }
        int i1 = pirState == 1 ? View.VISIBLE : View.GONE;
        alarmIntervalSetBar.setVisibility(i1);
        alarmIntervalSetBar1.setVisibility(i1);
    }


    /**
     * Handles the PIR write reply. A value of 1 brings back the interval and plan time bars; any
     * other value hides them.
     */
    protected void applyPirStateSwitch(String deviceId, int result, int channel, int pirState)
    {
        this.pirState = pirState;
        pirStateSwitchBar.getSwitch().setClickable(true);
        pirStateSwitchBar.setLoading(false);
        pirStateSwitchBar.setSwitch(pirState == 1);
        if (pirState == 1)
        {
            alarmIntervalSetBar.setVisibility(View.VISIBLE);
            alarmIntervalSetBar1.setVisibility(View.VISIBLE);
        }
        else
        {
            alarmIntervalSetBar.setVisibility(View.GONE);
            alarmIntervalSetBar1.setVisibility(View.GONE);
        }
    }


    /**
     * Takes the channel from the reply and shows that channel's remark, so the channel label also
     * follows a channel change.
     */
    protected void applyPushRemark(String deviceId, int result, int channel, String pushRemark)
    {
        pushRemarkChannel = channel;
        textPushSetTitleBar.setLoading(false);
        textPushSetTitleBar.setDetailText(pushRemark);
        pushTextSetTitleBar.setDetailText(context.getString(R.string.channel) + (pushRemarkChannel + 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 4097 && resultCode == 1)
        {
            alarmIds = data.getStringArrayListExtra("alarmIDs");
            receiveAlarmPushBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Channel choices depend on the device type
        String[] items = null;
        // Types 4 and 13 offer 4 channels, type 6 offers 9, and type 14 offers 16; any other type
        // leaves items null.
        if (device.getDeviceType() == 4 || device.getDeviceType() == 13)
        {
            items =
                    new String[]{context.getString(R.string.channel) + "1", context.getString(R.string.channel) + "2", context.getString(R.string.channel) + "3",
                                 context.getString(R.string.channel) + "4"};
        }
        else if (device.getDeviceType() == 6)
        {
            items = new String[9];
            for (int i = 0; i < 9; i++)
            {
                items[i] = context.getString(R.string.channel) + (i + 1);
            }
        }
        else if (device.getDeviceType() == 14)
        {
            items = new String[16];
            for (int i = 0; i < 16; i++)
            {
                items[i] = context.getString(R.string.channel) + (i + 1);
            }
        }

        switch (v.getId())
        {
            case R.id.bar_email_alarm_setting:
                // A loading dialog covers the SMTP read. When the read answers, the dialog is
                // closed and EmailAlarmSetActivity starts with the device and every SMTP field as
                // extras.
                dialog = DialogUtils.showLoadingDialog(context);
                emailConfigApi.getEmailAlarmConfig(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.SmtpConfigCallback()
                {
                    @Override
                    public void onSmtpConfig(String deviceId, int result, String smtpServer, int smtpPort, boolean sslEnable, int sslPort, String username, String pwd,
                                             String sender, String receiver)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        Intent intent = new Intent(NvrAlarmSetActivity.this.context, EmailAlarmSetActivity.class);
                        intent.putExtra("device", device);
                        intent.putExtra("smtpServer", smtpServer);
                        intent.putExtra("smtpPort", smtpPort);
                        intent.putExtra("sslEnable", sslEnable);
                        intent.putExtra("sslPort", sslPort);
                        intent.putExtra("username", username);
                        intent.putExtra("password", pwd);
                        intent.putExtra("sender", sender);
                        intent.putExtra("receiver", receiver);
                        NvrAlarmSetActivity.this.startActivity(intent);
                    }
                });
                break;
            case R.id.bar_motion_detect_title:
                // The motion channel picker preselects motionChannel. Choosing a channel puts the
                // dependent bars back into loading and rereads them all on the new channel.
                dialog = new MaterialDialog.Builder(this).title(R.string.choose_channel).items(items).itemsCallbackSingleChoice(motionChannel, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        Log.e("my", "onSelection:" + which);
                        NvrAlarmSetActivity.this.dialog.dismiss();
                        motionDetectSetTitleBar.getSwitch().setClickable(false);
                        motionDetectSetTitleBar.setLoading(true);

                        powerSaveSwitchBar.getSwitch().setClickable(false);
                        powerSaveSwitchBar.setLoading(true);

                        motionDetectSettingTitleBar.setLoading(true);
                        motionDetectSettingTitleBar.setClickable(false);

                        humanTrackBar.setLoading(true);
                        humanTrackBar.setClickable(false);

                        humanDetectBar.setLoading(true);
                        humanDetectBar.setClickable(false);

                        // motionChannel changes before the requests below so they all target the
                        // chosen channel; applyMotionDetect later sets it again from the reply.
                        motionChannel = which;

                        motionDetectTitleBar.setDetailText(context.getString(R.string.channel) + (motionChannel + 1));
                        alarmSettingsApi.getDeviceAlarmSettingsEx(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.AlarmSettingsListener()
                        {
                            @Override
                            public void onAlarmSettings(String deviceId, int result, int channel, int emailState, int emailAlarmState, int motionDetectState, int motionDetectSensitivity, List<String> alarmIds)
                            {
                                applyMotionDetect(deviceId, result, channel, emailState, emailAlarmState, motionDetectState, motionDetectSensitivity, alarmIds);
                            }
                        });

                        // Human detect, human track and audio alarm are reread only under the same
                        // model and version checks used in initViews.
                        if (DeviceFeatures.getInstance().isKnownDevice(device.getModel()))
                        {
                            HumanIdentifyApi.getHumaniodDetectState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.HumaniodDetectStateCallback()
                            {
                                @Override
                                public void onDetectState(String deviceId, int result, int channel, int state)
                                {
                                    applyHumanDetectState(deviceId, result, channel, state);
                                }
                            });
                        }

                        if (DeviceFeatures.getInstance().supportsHumanTrack(device.getModel(), device.getVersion()))
                        {
                            humanTrackApi.getHumaniodTrackState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.HumaniodTrackStateCallback()
                            {
                                @Override
                                public void onTrackState(String deviceId, int result, int channel1, int trackState)
                                {
                                    humanTrackState = trackState;

                                    if (trackState == -1)
                                    {
                                        humanTrackBar.setLoading(false);
                                        humanTrackBar.setArrowEnabled(true);
                                        humanTrackBar.setArrowIcon(R.drawable.ic_warn);
                                        humanTrackBar.setDetailText(R.string.device_unlink);
                                    }
                                    else
                                    {
                                        humanTrackBar.setDetailText("");
                                        humanTrackBar.setSwitchVisible(true);
                                        humanTrackBar.getSwitch().setClickable(true);
                                        humanTrackBar.setLoading(false);
                                        humanTrackBar.setSwitch(humanTrackState == 1);
                                    }
                                }
                            });
                        }

                        // Low power is always reread here because it is read on motionChannel, so
                        // changing the motion channel changes which channel this bar shows.
                        powerSaveSetApi.getDeviceLowPowerAlarmState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.LowPowerAlarmListener()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, int powerSaveState)
                            {
                                applyLowPowerState(deviceId, result, channel, powerSaveState);
                            }
                        });

                        if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1"))
                        {
                            audioAlarmApi.getDeviceAudioAlarmState(device.getDeviceId(), device.getDevicePassword(), motionChannel, new DeviceCommands.AudioAlarmStateListener()
                            {
                                @Override
                                public void onAudioAlarmState(String deviceId, int result, int playing, int state)
                                {
                                    applyAudioAlarm(deviceId, result, playing, state);
                                }
                            });
                        }

                        return true;
                    }
                }).negativeText(R.string.cancel).positiveText(R.string.sure).show();
                break;
            case R.id.bar_motion_detect_sensitivity:
            {
                // The sensitivity picker uses a single wheel. onPositive reads the wheel index and
                // converts it to the value the device expects before sending.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_sensitivity).customView(R.layout.dialog_sensitivity, true).positiveText(R.string.sure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        WheelView w = dialog.getCustomView().findViewById(R.id.date_sensitivity);
                        int i = w.getCurrentItem();
                        NvrAlarmSetActivity.this.dialog.dismiss();
                        motionDetectSettingTitleBar.setLoading(true);
                        motionDetectSettingTitleBar.setClickable(false);

                        // These devices count sensitivity from 1
                        if (DeviceFeatures.getInstance().isOneBasedSensitivity(device.getModel()))
                        {
                            i = i + 1;
                        }
                        Log.e("wwww", i + "");
                        // The value is sent on motionChannel, and applyMotionSensitivity shows
                        // what the device answers.
                        motionDetectSensitivityApi.setMotionDetectSensitivityEx(device.getDeviceId(), device.getDevicePassword(), i, motionChannel, new DeviceCommands.SetMotionDetectSensitivityExCallback()
                        {
                            @Override
                            public void onMotionSensitivityExSet(String deviceId, int result, int channel, int motionDetectSensitivity)
                            {
                                applyMotionSensitivity(deviceId, result, channel, motionDetectSensitivity);
                            }
                        });
                    }
                }).show();
                // The wheel range depends on the model: one-based models get 1 to 6, three-level
                // models 0 to 2, and all others 0 to 100. For example, a stored sensitivity of 4
                // on a one-based model opens at index 3, and confirming index 3 sends 4.
                WheelView w3 = dialog.getCustomView().findViewById(R.id.date_sensitivity);

                if (DeviceFeatures.getInstance().isOneBasedSensitivity(device.getModel()))
                {
                    w3.setViewAdapter(new DateWheelAdapter(context, 1, 6));
                }
                else if (DeviceFeatures.getInstance().hasThreeLevelSensitivity(device.getModel()))
                {
                    w3.setViewAdapter(new DateWheelAdapter(context, 0, 2));
                }
                else
                {
                    w3.setViewAdapter(new DateWheelAdapter(context, 0, 100));
                }
                // The wheel opens at the stored sensitivity value. One-based models shift it down
                // by one to get the index.
                w3.setCurrentItem(DeviceFeatures.getInstance().isOneBasedSensitivity(device.getModel()) ? motionDetectSensitivity - 1 : motionDetectSensitivity);
                // Cyclic scrolling lets the wheel wrap from its last value back to its first.
                w3.setCyclic(true);
                break;
            }
            case R.id.bar_push_remark:
                // The push remark input dialog starts blank and is filled with the bar's current
                // remark below.
                dialog = DialogUtils.showInputDialog(context, context.getString(R.string.prompt_input_push_remark), "", "", new DialogUtils.InputConfirmListener()
                {
                    @Override
                    public void onInputConfirmed(String text)
                    {
                        textPushSetTitleBar.setLoading(true);
                        // The remark is written to pushRemarkChannel, and the bar then shows the
                        // remark returned in the reply.
                        textPushSetApi.setPushRemark(device.getDeviceId(), device.getDevicePassword(), text, pushRemarkChannel, new DeviceCommands.PushRemarkCallback()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, String remark)
                            {
                                textPushSetTitleBar.setLoading(false);
                                textPushSetTitleBar.setDetailText(remark);
                            }
                        });
                    }
                });
                // Prefilling after creation lets the user edit the remark already shown instead of
                // retyping it.
                dialog.getInputEditText().setText(textPushSetTitleBar.getDetailText());
                break;
            case R.id.bar_push_remark_title:
                // Picking a push remark channel only rereads that channel's remark;
                // applyPushRemark then updates both bars.
                dialog = new MaterialDialog.Builder(this).title(R.string.choose_channel).items(items).itemsCallbackSingleChoice(pushRemarkChannel, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        Log.e("my", "onSelection:" + which);
                        NvrAlarmSetActivity.this.dialog.dismiss();
                        pushRemarkChannel = which;

                        textPushSetTitleBar.setLoading(true);

                        textPushSetApi.getPushRemark(device.getDeviceId(), device.getDevicePassword(), pushRemarkChannel, new DeviceCommands.GetPushRemarkCallback()
                        {
                            @Override
                            public void onPushRemark(String deviceId, int result, int channel, String remark)
                            {
                                applyPushRemark(deviceId, result, channel, remark);
                            }
                        });
                        return true;
                    }
                }).negativeText(R.string.cancel).positiveText(R.string.sure).show();
                break;
            case R.id.bar_wakeup_tone_switch:
                // The order matches tone values 0 to 3, so the chosen item index is the tone sent
                // to the device.
                String[] toneArray = new String[]{context.getString(R.string.wakeup_tone0), context.getString(R.string.wakeup_tone1),
                                                  context.getString(R.string.wakeup_tone2), context.getString(R.string.wakeup_tone3)};
                // WakeupToneSelectListener handles the selection, with the current tone
                // preselected.
                dialog = new MaterialDialog.Builder(this).title(R.string.choose_wakeup_mode).items(toneArray).itemsCallbackSingleChoice(tone, new WakeupToneSelectListener(this, toneArray)).negativeText(R.string.cancel)
                        .positiveText(
                                R.string.sure).show();
                break;
            case R.id.bar_pir_plan_time:
            {
                // The plan time picker has four wheels: start hour, start minute, end hour and end
                // minute. On confirm their indexes are sent as they are, since every wheel starts
                // at 0.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_pir_plan_time).customView(R.layout.dialog_range_wheel, true).positiveText(R.string.sure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        WheelView startHourWheel = dialog.getCustomView().findViewById(R.id.date_wheel1);
                        WheelView startMinuteWheel = dialog.getCustomView().findViewById(R.id.date_wheel2);
                        WheelView endHourWheel = dialog.getCustomView().findViewById(R.id.date_wheel3);
                        WheelView endMinuteWheel = dialog.getCustomView().findViewById(R.id.date_wheel4);

                        int startHour = startHourWheel.getCurrentItem();
                        int startMinute = startMinuteWheel.getCurrentItem();
                        int endHour = endHourWheel.getCurrentItem();
                        int endMinute = endMinuteWheel.getCurrentItem();

                        Log.e("my", "onSelection:" + startHour + "~" + startMinute);

                        NvrAlarmSetActivity.this.dialog.dismiss();
                        alarmIntervalSetBar1.setLoading(true);
                        alarmIntervalSetBar1.setClickable(false);
                        // The plan is written on pirChannel, and applyPirPlanTimeSwitch renders
                        // the window the device returns.
                        pirSetApi1Time.setPirPlanTime(device.getDeviceId(), device.getDevicePassword(), startHour, startMinute, endHour, endMinute, pirChannel, new DeviceCommands.PirPlanTimeCallback()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, int startHour, int startMinute, int endHour, int endMinute)
                            {
                                applyPirPlanTimeSwitch(deviceId, result, channel, startHour, startMinute, endHour, endMinute);
                            }
                        });
                    }
                }).show();

                // The wheels open at the stored plan window. Hours span 0 to 23 and minutes 0 to
                // 59, so each index equals its value.
                WheelView w1 = dialog.getCustomView().findViewById(R.id.date_wheel1);
                w1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                w1.setCurrentItem(startHour);
                w1.setCyclic(true);

                WheelView w2 = dialog.getCustomView().findViewById(R.id.date_wheel2);
                w2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                w2.setCurrentItem(startMinute);
                w2.setCyclic(true);

                WheelView w3 = dialog.getCustomView().findViewById(R.id.date_wheel3);
                w3.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                w3.setCurrentItem(endHour);
                w3.setCyclic(true);

                WheelView w4 = dialog.getCustomView().findViewById(R.id.date_wheel4);
                w4.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                w4.setCurrentItem(endMinute);
                w4.setCyclic(true);
                break;
            }
            case R.id.bar_pir_interval:
            {
                // The interval picker reuses the sensitivity layout with a single wheel.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_pir_alarm_interval).customView(R.layout.dialog_sensitivity, true).positiveText(R.string.sure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        WheelView w = dialog.getCustomView().findViewById(R.id.date_sensitivity);
                        int i = w.getCurrentItem();
                        // The wheel starts at an interval of 15
                        int interval = i + 15;
                        Log.e("my", "onSelection:" + interval);
                        NvrAlarmSetActivity.this.dialog.dismiss();
                        alarmIntervalSetBar.setLoading(true);
                        alarmIntervalSetBar.setClickable(false);
                        // The interval is written on pirChannel, and applyPirIntervalValue shows
                        // the returned value.
                        pirSetApi1.setPirInterval(device.getDeviceId(), device.getDevicePassword(), interval, pirChannel, new DeviceCommands.PirIntervalCallback()
                        {
                            @Override
                            public void onResult(String deviceId, int result, int channel, int pirAlarmInterval)
                            {
                                applyPirIntervalValue(deviceId, result, channel, pirAlarmInterval);
                            }
                        });
                    }
                }).show();
                WheelView w3 = dialog.getCustomView().findViewById(R.id.date_sensitivity);
                // The range 15 to 180 puts the value 15 at index 0. A stored interval of 60
                // therefore opens at index 45, and picking index 45 sends 60 back.
                w3.setViewAdapter(new DateWheelAdapter(context, 15, 180));
                w3.setCurrentItem(alarmInterval - 15);
                w3.setCyclic(true);
                break;
            }
            case R.id.bar_pir_title:
                // The PIR channel picker preselects pirChannel. Choosing a channel rereads the PIR
                // state, interval and plan time for it.
                dialog = new MaterialDialog.Builder(this).title(R.string.choose_channel).items(items).itemsCallbackSingleChoice(pirChannel, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        Log.e("my", "onSelection:" + which);
                        NvrAlarmSetActivity.this.dialog.dismiss();
                        // pirChannel changes before the reads so all three target the new channel.
                        pirChannel = which;
                        pirStateSwitchBar.getSwitch().setClickable(false);
                        pirStateSwitchBar.setLoading(true);
                        alarmIntervalSetBar.setLoading(true);
                        alarmIntervalSetBar1.setLoading(true);
                        pirStateApi.getPirState(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.GetPirStateCallback()
                        {
                            @Override
                            public void onPirState(String deviceId, int result, int channel, int pirState)
                            {
                                applyPirStateOnChannel(deviceId, result, channel, pirState);
                            }
                        });
                        pirSetApi1.getPirAlarmInterval(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.PirAlarmIntervalCallback()
                        {
                            @Override
                            public void onPirAlarmInterval(String deviceId, int result, int channel, int pirAlarmInterval)
                            {
                                applyPirInterval(deviceId, result, channel, pirAlarmInterval);
                            }
                        });

                        pirSetApi1Time.getPirPlanTime(device.getDeviceId(), device.getDevicePassword(), pirChannel, new DeviceCommands.GetPirPlanTimeCallback()
                        {
                            @Override
                            public void onPirPlanTime(String deviceId, int result, int channel, int startHour, int startMinute, int endHour, int endMinute)
                            {
                                applyPirPlanTime(deviceId, result, channel, startHour, startMinute, endHour, endMinute);
                            }
                        });
                        return true;
                    }
                }).negativeText(R.string.cancel).positiveText(R.string.sure).show();
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        textPushSetApi.reset();
        alarmIdsApi.reset();
        emailAlarmSetApi.reset();
        alarmSettingsApi.reset();
        motionDetectSettingApi.reset();
        motionDetectSensitivityApi.reset();
        emailConfigApi.reset();
        audioAlarmApi.reset();
        powerSaveSetApi.reset();
        wakeMusicApi.reset();
        humanTrackApi.reset();
        HumanIdentifyApi.reset();
        pirStateApi.reset();
        pirSetApi1.reset();
        pirSetApi1Time.reset();
    }
}
