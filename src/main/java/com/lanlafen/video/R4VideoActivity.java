/*
 * Shows live video from one camera device passed in the launching intent, with controls for
 * capture, recording, flip, video mode, volume, push-to-talk, zoom and, on some models, lighting.
 * onResume asks JNat to connect. The video view then calls back into this activity through its
 * listener: onFrame fills in device info and refreshes the per-channel controls,
 * onDeviceInfoChanged handles connection errors by prompting, retrying or closing, and onMessage
 * reconnects. Each feature sends its requests through its own DeviceCommands instance, and results
 * come back as callbacks that update the views. Talking and listening share one audio manager and
 * are switched in turn, with a delayed task handing audio back to the speaker. Rotation swaps
 * between a portrait layout with a 16:9 video area and a full-screen landscape layout.
 */
package com.lanlafen.video;

import com.afollestad.materialdialogs.MaterialDialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.global.DevicePowerMonitor;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.widget.DeviceControlView;
import com.lanlafen.video.widget.VoiceView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.JSlider;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.PowerView;
import com.lanlafen.widget.VideoModeView;
import com.lanlafen.widget.WakeupChannelView;
import com.lanlafen.widget.ZoomView;
import com.x.ifhome.R;

/**
 * Acts as the video view's listener, set in initViews, and as the power monitor's listener, set in
 * onFrame. The same instance also handles every button click through onClick.
 */
public class R4VideoActivity extends BaseActivity implements JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener {
    JVideoView videoView;
    /**
     * Last light mode the device reported or confirmed. Values 0, 1 and 2 each highlight one of
     * the three mode images; any other value leaves all three plain.
     */
    int lightMode = 0;
    LinearLayout pageTopLayout;
    LinearLayout lightModeLayout;
    RelativeLayout brightnessLayout;
    JSlider brightnessSlider;
    TextView brightnessText;
    RelativeLayout lightButton, brightnessButton;
    RelativeLayout lightMode0Button, lightMode1Button, lightMode2Button;
    ImageView lightImage, brightnessImage;
    ImageView lightMode0Image, lightMode1Image, lightMode2Image;
    LinearLayout bottomBar;
    ImageView bottomSpaceLeft, bottomSpaceRight;
    RelativeLayout captureButton, modeButton, volumeButton, flipButton, recordButton, fullScreenButton;
    ImageView volumeImage, flipImage, volumeImage2, flipImage2;
    LinearLayout recordStateLayout;
    FlickerView flickerView;
    VideoModeView videoModeView;
    TextView modeText;
    TextView modeText2;
    DeviceControlView deviceControlView;
    RelativeLayout halfScreenButton, captureButton2, modeButton2, volumeButton2, flipButton2, recordButton2, zoomButton2;
    ZoomView zoomView;
    VoiceView voiceView;
    WakeupChannelView wakeupChannelView;
    PowerView powerView;
    VideoUtils.DeviceControlListener deviceControlListener;
    JTopBar topBar;
    VideoUtils.ZoomControlListener zoomListener;
    /**
     * Read from the "device" intent extra in initData. initViews and every callback dereference
     * it, so it must be set before views are built.
     */
    DeviceInfo device;
    /**
     * Changed only by the volume buttons. autoSleepTask, onResume and selectChannel read it, so a
     * mute lasts through a talk session, a pause and a channel switch.
     */
    boolean muted = false;
    /**
     * Set to true before each finish and in onPause, and back to false in onResume.
     * onDeviceInfoChanged and onMessage check it so that a screen that is closing does not start a
     * new connection.
     */
    boolean leaving = false;
    JLoadingView loadingView;

    RelativeLayout videoLayout;
    /**
     * Loading dialog for a pending settings request. handleConnectResult acts only while this is
     * non-null, so a result that arrives after the dialog is gone is ignored.
     */
    MaterialDialog settingsDialog;
    /**
     * One controller per feature, so that resetting one, as the settings dialog does on dismiss,
     * leaves requests from the others alone. settingsController is also handed to the control and
     * zoom listeners. onDestroy resets all eight.
     */
    DeviceCommands channelController = new DeviceCommands(),
            settingsController = new DeviceCommands(),
            brightnessController = new DeviceCommands(),
            lightController = new DeviceCommands(),
            zoomController = new DeviceCommands(),
            recordController = new DeviceCommands(),
            bindController = new DeviceCommands(),
            flipController = new DeviceCommands();
    /**
     * Bound to the main looper so the delayed autoSleepTask runs on the UI thread. removeCallbacks
     * on this handler cancels a pending run.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 1000 ms after the talk button is released or after the control listener's onStop. It
     * ends microphone capture and turns speaker playout back on unless the user muted it. Playout
     * and recording are never left running together by this class: each path stops one before
     * starting the other.
     */
    private Runnable autoSleepTask = new Runnable() {
        @Override
        public void run() {
            // Every audio path in this class checks this flag first. When audio is disabled,
            // neither recording nor playout is touched.
            if (!DensityUtil.isAudioDisabled()) {
                SimplexAudioManager.getInstance().stopRecording();
                if (!muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                }
            }
        }
    };

    // handle channel selected event
    private void selectChannel(int index) {
        // Refreshes every per-channel control for the given index. It is called with index 0 from
        // initViews, from onFrame with the current full-screen index, and from the channel list
        // when the user picks a channel.
        wakeupChannelView.setSelectedIndex(index);

        // Only models in group T get the light and brightness buttons. Their current values are
        // requested from the device and fill in the views when the callbacks arrive.
        if (DeviceFeatures.getInstance().isInGroupT(device.getModel())) {
            lightButton.setVisibility(View.VISIBLE);
            brightnessButton.setVisibility(View.VISIBLE);

            // lightMode
            lightController.getHumaniodLightState(device.getDeviceId(), device.getPassword(), index,
                    new DeviceCommands.HumaniodLightStateCallback() {
                        @Override
                        public void onLightState(String deviceId, int result, int index, int lightMode) {
                            // Stores the reported mode, resets all three images to their plain
                            // drawables, then highlights the one that matches. For example, a
                            // reported mode of 2 highlights only the third image.
                            R4VideoActivity.this.lightMode = lightMode;
                            lightMode0Image.setImageResource(R.drawable.ic_light_mode0);
                            lightMode1Image.setImageResource(R.drawable.ic_light_mode1);
                            lightMode2Image.setImageResource(R.drawable.ic_light_mode2);
                            if (R4VideoActivity.this.lightMode == 0) {
                                lightMode0Image.setImageResource(R.drawable.ic_light_mode0_p);
                            } else if (R4VideoActivity.this.lightMode == 1) {
                                lightMode1Image.setImageResource(R.drawable.ic_light_mode1_p);
                            } else if (R4VideoActivity.this.lightMode == 2) {
                                lightMode2Image.setImageResource(R.drawable.ic_light_mode2_p);
                            }
                        }
                    });

            brightnessController.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), index, new DeviceCommands.WhiteLightBrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceId, int result, int index, int brightness) {
                    // The device value runs from 1 to 100 and the slider from 0 to 1. A reported 1
                    // puts the slider at 0, mirroring the write path that turns a slider 0 into 1.
                    // A reported 57 gives 0.57. The label always shows the raw device value.
                    float progress = brightness == 1 ? 0 : brightness / 100f;
                    brightnessSlider.setProgress(progress);
                    brightnessText.setText(String.valueOf(brightness));
                }
            });

        } else {
            brightnessButton.setVisibility(View.GONE);
            lightButton.setVisibility(View.GONE);
        }

        // Tells the device which channel is selected on every call. The result callback is empty,
        // so a failure here does not change the UI.
        channelController.setDeviceWakeupChannel(device.getDeviceId(), device.getPassword(), index, new DeviceCommands.WakeupChannelCallback() {
            @Override
            public void onWakeupChannelResult(String deviceId, int result, int index) {

            }
        });

        // Volume buttons are shown only for channels with audio, with an icon that matches the
        // mute state. Playout follows this channel's stream, or stream -1 when the channel has no
        // audio.
        if (device.hasAudio(index)) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton2.setVisibility(View.VISIBLE);
            if (muted) {
                volumeImage.setImageResource(R.drawable.ic_volume_off);
                volumeImage2.setImageResource(R.drawable.ic_volume_off);
            } else {
                volumeImage.setImageResource(R.drawable.ic_volume_on);
                volumeImage2.setImageResource(R.drawable.ic_volume_on);
            }
            SimplexAudioManager.getInstance().setPlayStreamId(index);
        } else {
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
            SimplexAudioManager.getInstance().setPlayStreamId(-1);
        }

        // The zoom, PTZ and audio parts of the control view follow the selected channel's
        // capabilities.
        deviceControlView.setPartsVisible(device.hasZoom(index), device.hasPtz(index), device.hasAudio(index));

        // A negative reading from the power monitor hides the indicator. Zero or above is shown as
        // the power level.
        if (DevicePowerMonitor.getInstance().getPower(index) >= 0) {
            powerView.setPower(DevicePowerMonitor.getInstance().getPower(index));
            powerView.setVisibility(View.VISIBLE);
        } else {
            powerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void  onSingleTap(JVideoView view, int index) {
        if (zoomView.getVisibility() == View.VISIBLE) {
            zoomView.setVisibility(View.GONE);
        } else if (videoModeView.getVisibility() == View.VISIBLE) {
            videoModeView.setVisibility(View.GONE);
        } else if(brightnessLayout.getVisibility() == View.VISIBLE){
            brightnessLayout.setVisibility(View.GONE);
        } else if(lightModeLayout.getVisibility() == View.VISIBLE){
            lightModeLayout.setVisibility(View.GONE);
        } else {
            if (context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                VideoUtils.animateLayoutVisibility(context, bottomBar.getVisibility() == View.GONE,
                        bottomBar);
            }
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return intentFilter;
    }

    @Override
    public void  onTimeUpdate(JVideoView view, long timestamp) {
    }

    @Override
    protected void  initViews() {
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getDeviceName());
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // leaving is set before playback stops, so a connection callback that arrives
                // during teardown does not reconnect.
                leaving = true;
                VideoUtils.stopPlayback(device, videoView, flickerView, recordStateLayout);
                R4VideoActivity.this.finish();
            }
        });
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button first asks the device for its version. The answer goes to
                // handleConnectResult, which opens the settings screen only while this dialog is
                // still pending.
                settingsDialog = DialogUtils.showLoadingDialog(context);

                settingsController.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int version, String mac,
                                         int lightMode, boolean bindPI, long licensedToTime) {
                        handleConnectResult(deviceId, result, version, mac, lightMode, bindPI, licensedToTime);
                    }
                });

                // Dismissing the dialog by any route, including the user cancelling it, resets the
                // controller that issued the version request.
                settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        settingsController.reset();
                    }
                });
            }
        });

        loadingView = findViewById(R.id.loadingView);
        videoLayout = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        //设置video布局的LayoutParams
        params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        videoLayout.setLayoutParams(params);
        pageTopLayout = findViewById(R.id.layout_page_top);
        lightModeLayout = findViewById(R.id.layout_light_mode);
        lightButton = findViewById(R.id.button_light);
        lightImage = findViewById(R.id.image_light);
        brightnessButton = findViewById(R.id.button_brightness);
        brightnessImage = findViewById(R.id.image_brightness);
        lightButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);

        lightMode0Button = findViewById(R.id.button_light_mode0);
        lightMode1Button = findViewById(R.id.button_light_mode1);
        lightMode2Button = findViewById(R.id.button_light_mode2);
        lightMode0Image = findViewById(R.id.image_light_mode0);
        lightMode1Image = findViewById(R.id.image_light_mode1);
        lightMode2Image = findViewById(R.id.image_light_mode2);
        lightMode0Button.setOnClickListener(this);
        lightMode1Button.setOnClickListener(this);
        lightMode2Button.setOnClickListener(this);

        brightnessLayout = findViewById(R.id.brightnessView);
        brightnessSlider = findViewById(R.id.brightnessSlider);
        brightnessText = findViewById(R.id.brightnessText);
        brightnessLayout.setVisibility(View.GONE);
        brightnessSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressEnd(float progress) {
                // Scales the 0 to 1 slider value to a whole percent by truncating. A result of 0
                // is raised to 1, so 0 is never sent. For example, 0.004 becomes 0 and then 1, and
                // 0.579 becomes 57. The value goes to the channel that is currently full screen.
                int intProgress = (int)(progress * 100);
                if (intProgress == 0){
                    intProgress = 1;
                }
                brightnessController.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(),
                        intProgress, videoView.getFullScreenIndex(), new DeviceCommands.SetWhiteLightBrightnessCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int index, int value) {

                    }
                });
            }

            @Override
            public void onProgressChange(float progress) {
                // Uses the same mapping as the release handler but only updates the label while
                // dragging. Nothing is sent to the device until the drag ends.
                int intProgress = (int)(progress * 100);
                if (intProgress == 0){
                    intProgress = 1;
                }
                brightnessText.setText(String.valueOf(intProgress));
            }
        });

        captureButton = findViewById(R.id.layout_button_capture);
        modeButton = findViewById(R.id.layout_button_mode);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        fullScreenButton = findViewById(R.id.layout_full_screen);
        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        volumeImage = findViewById(R.id.image_volume);
        flipImage = findViewById(R.id.image_flip);
        bottomSpaceLeft = findViewById(R.id.video_bottom_space_left);
        bottomSpaceRight = findViewById(R.id.video_bottom_space_right);
        recordStateLayout = findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);
        flickerView = findViewById(R.id.flickerView);
        modeText = findViewById(R.id.text_mode);

        videoModeView = findViewById(R.id.videoModeView);
        // The picker starts at mode 0. Picking a mode hides the picker and sends that mode for the
        // current channel without waiting for a result.
        videoModeView.setMode(0);
        videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View view, int mode) {
                videoModeView.setVisibility(View.GONE);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), mode);
            }
        });
        deviceControlView = findViewById(R.id.deviceControlView);

        bottomBar = findViewById(R.id.layout_bottom_bar);
        bottomBar.setClickable(true);
        // The bottom bar belongs to the landscape layout. It starts hidden, and
        // onConfigurationChanged or a single tap shows it.
        bottomBar.setVisibility(View.GONE);

        modeText2 = findViewById(R.id.text_mode2);
        volumeImage2 = findViewById(R.id.image_volume2);
        flipImage2 = findViewById(R.id.image_flip2);
        halfScreenButton = findViewById(R.id.layout_button_half_screen);
        captureButton2 = findViewById(R.id.layout_button_capture2);
        modeButton2 = findViewById(R.id.layout_button_mode2);
        volumeButton2 = findViewById(R.id.layout_button_volume2);
        recordButton2 = findViewById(R.id.layout_button_record2);
        flipButton2 = findViewById(R.id.layout_button_flip2);
        zoomButton2 = findViewById(R.id.layout_button_zoom2);
        captureButton2.setOnClickListener(this);
        volumeButton2.setOnClickListener(this);
        recordButton2.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        flipButton2.setOnClickListener(this);
        zoomButton2.setOnClickListener(this);
        halfScreenButton.setOnClickListener(this);
        // Stays hidden until the landscape layout shows it for a channel that has zoom.
        zoomButton2.setVisibility(View.GONE);

        zoomView = findViewById(R.id.zoomView);

        voiceView = findViewById(R.id.voiceView);
        voiceView.setColors(0x55212121, Integer.MAX_VALUE);
        voiceView.setVisibility(View.GONE);
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Cancels a pending hand-back first. Otherwise a release followed by a new press
                // within 1000 ms would let the old task stop the new recording.
                mainHandler.removeCallbacks(autoSleepTask);
                if (!DensityUtil.isAudioDisabled()) {
                    // Device types 13, 4, 6 and 14 send speech to the selected channel's stream.
                    // Every other type uses stream 0.
                    int streamId = device.getDeviceType() == 13 ||
                            device.getDeviceType() == 4 ||
                            device.getDeviceType() == 6 ||
                            device.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
                    // Playout is stopped before recording starts, so the speaker and the
                    // microphone are never on together.
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, streamId);
                }
            }

            @Override
            public void onSpeakStop() {
                // Releasing does not stop recording at once. autoSleepTask does that 1000 ms
                // later, unless another press cancels it first.
                mainHandler.postDelayed(autoSleepTask, 1000);
            }
        });
        wakeupChannelView = findViewById(R.id.wakeupChannelView);
        wakeupChannelView.setOnItemClickListener(new WakeupChannelView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Before switching, stops any recording on channel indices 0 to 8 and hides the
                // recording indicator. It then reloads the stream, moves full screen to the picked
                // position, refreshes the controls and restarts power monitoring for that channel.
                flickerView.stop();
                recordStateLayout.setVisibility(View.GONE);
                for (int index = 0; index < 9; ++index) {
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), index);
                }
                videoView.setPlayUrl(device.getDeviceId());
                videoView.setFullScreenIndex(position);
                selectChannel(position);
                DevicePowerMonitor.getInstance().restart(position);
            }
        });

        powerView = findViewById(R.id.powerView);

        Log.e("Video", "deviceID:" + device.getDeviceId() + " deviceType:" + device.getDeviceType());

        // The on-screen device controls start and stop talking with the same steps as the voice
        // view: cancel the pending task, stop playout and record, then hand back after 1000 ms.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, device, videoView, settingsController);
        deviceControlListener.setListener(new VideoUtils.DeviceControlListener.ControlCallback() {
            @Override
            public void onStart() {
                mainHandler.removeCallbacks(autoSleepTask);
                if (!DensityUtil.isAudioDisabled()) {
                    int streamId = device.getDeviceType() == 13 ||
                            device.getDeviceType() == 4 ||
                            device.getDeviceType() == 6 ||
                            device.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, streamId);
                }
            }

            @Override
            public void onStop() {
                mainHandler.postDelayed(autoSleepTask, 1000);
            }
        });
        zoomListener = new VideoUtils.ZoomControlListener(context, device, videoView, settingsController);
        deviceControlView.setDeviceControlViewListener(deviceControlListener);
        zoomView.setZoomViewListener(zoomListener);
        // Zero-duration alpha animations from 0 to 1 leave these buttons fully opaque at once.
        ObjectAnimator.ofFloat(flipButton, "alpha", 0, 1).setDuration(0).start();
        ObjectAnimator.ofFloat(modeButton, "alpha", 0, 1).setDuration(0).start();
        ObjectAnimator.ofFloat(recordButton, "alpha", 0, 1).setDuration(0).start();
        ObjectAnimator.ofFloat(captureButton, "alpha", 0, 1).setDuration(0).start();
        ObjectAnimator.ofFloat(volumeButton, "alpha", 0, 1).setDuration(0).start();

        // Power, channel list and light controls stay hidden until onFrame shows them. The final
        // call leaves the play stream at 0, whatever selectChannel set for channel 0.
        powerView.setVisibility(View.GONE);
        wakeupChannelView.setVisibility(View.GONE);
        brightnessButton.setVisibility(View.GONE);
        lightButton.setVisibility(View.GONE);
        videoView.setRenderMode(1);
        videoView.setFullScreenIndex(0);
        selectChannel(videoView.getFullScreenIndex());
        SimplexAudioManager.getInstance().setPlayStreamId(0);
    }

    @Override
    public void  onDeviceInfoChanged(String deviceId, int error) {
        // Asks for a new password. Confirming saves it through DeviceManager and reconnects.
        // Cancelling stops playback and closes the screen.
        if (error == 8) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(
                    context,
                    context.getString(R.string.error_device_password),
                    context.getString(R.string.input_correct_device_password),
                    "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String input) {
                            // The password is saved in DeviceManager before reconnecting, so the
                            // next connection attempt and later screens use the new value.
                            device.setPassword(input);
                            DeviceManager.getInstance().updateDevice(device);
                            loadingView.setVisibility(View.VISIBLE);
                            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            R4VideoActivity.this.leaving = true;
                            VideoUtils.stopPlayback(device, videoView, flickerView, recordStateLayout);
                            R4VideoActivity.this.finish();
                        }
                    });
        } else if (error == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
        } else if (error == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            R4VideoActivity.this.leaving = true;
                            R4VideoActivity.this.finish();
                        }
                    });
        } else if (error == 14) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.bind_device),
                    context.getString(R.string.prompt_bind_device), "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String input) {
                            bindController.bindDevice(device.getDeviceId(), input, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceId, int result, int index, int value) {
                                    // Result 0 takes the entered text as the password, reconnects
                                    // and shows success. Result 2 shows the password error. Any
                                    // other result shows a general failure. Both failure cases
                                    // close the screen.
                                    if (result == 0) {
                                        device.setPassword(input);
                                        loadingView.setVisibility(View.VISIBLE);
                                        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                                                AuthUtils.get(device.getDeviceId(), device.getDeviceType()));

                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else {
                                        ToastUtil.showShort(context, result == 2 ?
                                                R.string.error_device_password : R.string.operator_failed);
                                        leaving = true;
                                        finish();
                                    }
                                }
                            });

                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            leaving = true;
                            finish();
                        }
                    });
        } else if (error != 13) {
            // The loading view is hidden and then shown again if a retry starts. The failure toast
            // with the code appears whether or not a retry is made.
            loadingView.setVisibility(View.GONE);
            if (!leaving) {
                if (device.getDeviceId().equals(deviceId)) {
                    loadingView.setVisibility(View.VISIBLE);
                    JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                            AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
                }
            }
            ToastUtil.showShort(context, context.getString(R.string.connect_failed) + ":" + error);
        }
    }

    @Override
    public void  onFrame(String deviceId, int width, int height, byte[] info, int length) {
        device.setDeviceInfo(info, length);
        wakeupChannelView.setVisibility(View.VISIBLE);
        DevicePowerMonitor.getInstance().setListener(this);
        DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
        selectChannel(videoView.getFullScreenIndex());

        if (width == 1) {
            topBar.getIconRightView().animate().setDuration(0).rotation(30f);
        } else if (width == 2) {
            topBar.getIconRightView().animate().setDuration(0).rotation(0f);
        } else if (width == 3) {
            topBar.getIconRightView().animate().setDuration(0).rotation(50f);
        }

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void  onDoubleTap(JVideoView view, int index) {
        view.resetView();
    }

    @Override
    protected void  initData() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AuthUtils.clear();

        // The launching intent must carry a serializable DeviceInfo under "device", or the cast
        // fails.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_video_r4);
        requestRecordPermission();
    }

    @Override
    public void  onMessage(String deviceId) {
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(deviceId);
        if (!leaving) {
            if (device.getDeviceId().equals(deviceId)) {
                loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                        AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
            }
        }
    }

    @Override
    public void  onFileResult(String deviceId, int error) {
        if (device.getDeviceId().equals(deviceId)) {
            VideoUtils.takeScreenshot(deviceId, error, device.getDeviceType(), videoView.getRenderIndex());
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void  onReceiveBroadcast(Context context, Intent intent) {
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            String deviceId = intent.getStringExtra("deviceID");
            finish();
        }
    }

    @Override
    public void  onVisitorCountChanged(JVideoView view, String deviceId, int visitCount) {
    }

    @Override
    public void  onDragged(JVideoView view, int x, int y, int state) {
    }

    @Override
    public void  onPowerChanged() {
        Log.e("Video", "onPowerChange");
        if (DevicePowerMonitor.getInstance().getPower(videoView.getFullScreenIndex()) >= 0) {
            powerView.setPower(DevicePowerMonitor.getInstance().getPower(videoView.getFullScreenIndex()));
            powerView.setVisibility(View.VISIBLE);
        } else {
            powerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void  onVideoSizeChanged(JVideoView view, String deviceId, int width, int height, int streamId) {
        if (height >= 1280) {
            modeText.setText(R.string.hd);
            modeText2.setText(R.string.hd);
        } else {
            modeText.setText(R.string.sd);
            modeText2.setText(R.string.sd);
        }
    }

    @Override
    public void  onBackPressed() {
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            R4VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            leaving = true;
            VideoUtils.stopPlayback(device, videoView, flickerView, recordStateLayout);
            R4VideoActivity.this.finish();
        }
    }

    @Override
    public void  onClick(View view) {
        switch (view.getId()) {
            case R.id.button_light:
                zoomView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                if (lightModeLayout.getVisibility() == View.GONE) {
                    lightModeLayout.setVisibility(View.VISIBLE);
                } else {
                    lightModeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.button_light_mode0:
                // Asks the device to apply light mode 0 to the current channel. The images follow
                // the value in the reply, not the requested mode, so a device that refuses the
                // change keeps its old highlight.
                lightController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 0,
                        videoView.getFullScreenIndex(), new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int index, int value) {
                        lightMode = value;
                        lightMode0Image.setImageResource(R.drawable.ic_light_mode0);
                        lightMode1Image.setImageResource(R.drawable.ic_light_mode1);
                        lightMode2Image.setImageResource(R.drawable.ic_light_mode2);
                        if (lightMode == 0) {
                            lightMode0Image.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (lightMode == 1) {
                            lightMode1Image.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (lightMode == 2) {
                            lightMode2Image.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                break;
            case R.id.button_light_mode1:
                // Same as the mode 0 button but requests mode 1. The reply's value decides which
                // image is highlighted.
                lightController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 1,
                        videoView.getFullScreenIndex(), new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int index, int value) {
                        lightMode = value;
                        lightMode0Image.setImageResource(R.drawable.ic_light_mode0);
                        lightMode1Image.setImageResource(R.drawable.ic_light_mode1);
                        lightMode2Image.setImageResource(R.drawable.ic_light_mode2);
                        if (lightMode == 0) {
                            lightMode0Image.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (lightMode == 1) {
                            lightMode1Image.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (lightMode == 2) {
                            lightMode2Image.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                break;
            case R.id.button_light_mode2:
                // Same as the other mode buttons but requests mode 2. The highlight again follows
                // the reply's value.
                lightController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 2,
                        videoView.getFullScreenIndex(), new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int index, int value) {
                        lightMode = value;
                        lightMode0Image.setImageResource(R.drawable.ic_light_mode0);
                        lightMode1Image.setImageResource(R.drawable.ic_light_mode1);
                        lightMode2Image.setImageResource(R.drawable.ic_light_mode2);
                        if (lightMode == 0) {
                            lightMode0Image.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (lightMode == 1) {
                            lightMode1Image.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (lightMode == 2) {
                            lightMode2Image.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                break;
            case R.id.button_brightness:
                zoomView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);
                if (brightnessLayout.getVisibility() == View.VISIBLE) {
                    brightnessLayout.setVisibility(View.GONE);
                } else {
                    brightnessLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.layout_button_capture:
            case R.id.layout_button_capture2:
                // Saves a snapshot of the current channel. The success and failure feedback is
                // posted with postOnUi so the toasts and the unread counter run on the UI thread.
                int index = videoView.getFullScreenIndex();
                VideoUtils.saveSnapshot(device.getDeviceId(), index, device.getDeviceType(), videoView.getRenderIndex(),
                        new VideoUtils.CaptureCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marks the device's local images with an unread count
                                            // of 1 after each successful capture.
                                            AppPreferences.getInstance().setLocalImageUnreadCount(context,
                                                    device.getDeviceId(), 1);
                                            ToastUtil.showShort(context, R.string.capture_success);
                                        }
                                    });
                                } else {
                                    postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(context, R.string.capture_failed);
                                        }
                                    });
                                }
                            }
                        });
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                brightnessLayout.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);
                zoomView.setVisibility(View.GONE);
                if (videoModeView.getVisibility() == View.GONE) {
                    videoModeView.setVisibility(View.VISIBLE);
                } else {
                    videoModeView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // Starts or stops playout to match the new state, updates both volume icons, and
                // then flips muted.
                if (muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                    volumeImage2.setImageResource(R.drawable.ic_volume_on);
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_off);
                    volumeImage2.setImageResource(R.drawable.ic_volume_off);
                }
                muted = ! muted;
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // A full-screen index of -1 means no channel, and the button does nothing.
                // flipImage's rotation holds the flip state: at 0 both icons turn to 180,
                // otherwise both return to 0. A result of 8 shows a no-permission toast.
                if (videoView.getFullScreenIndex() != -1) {
                    float degree = 0f;
                    if (flipImage.getRotation() == 0f) {
                        degree = 180f;
                        flipImage.animate().rotation(180f);
                    } else {
                        flipImage.animate().rotation(0f);
                    }
                    flipImage2.animate().rotation(degree);
                    flipController.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(),
                            videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                        @Override
                        public void onFlipFrameResult(String deviceId, int result) {
                            if (result == 8) {
                                ToastUtil.showShort(context, R.string.no_permission);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_full_screen:
                // Only requests the orientation. The layout changes happen in
                // onConfigurationChanged.
                R4VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.layout_top_half_screen:
            case R.id.layout_button_half_screen:
                R4VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                // Toggles recording on the current channel based on JNat's own recording state.
                // The indicator and unread count change only when startRecordMp4 returns true.
                if (videoView.getFullScreenIndex() != -1) {
                    if (!JNat.getInstance().isRecordingMp4(device.getDeviceId(), videoView.getFullScreenIndex())) {
                        if (JNat.getInstance().startRecordMp4(device.getDeviceId(),
                                videoView.getFullScreenIndex(), AppStorage.getLocalRecordDir(), device.getDeviceId())) {
                            AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                            recordStateLayout.setVisibility(View.VISIBLE);
                            flickerView.start();
                        }
                    } else {
                        flickerView.stop();
                        recordStateLayout.setVisibility(View.GONE);
                        JNat.getInstance().stopRecordMp4(device.getDeviceId(), videoView.getFullScreenIndex());
                    }
                }
                break;
            case R.id.layout_button_zoom2:
                // Toggles the zoom panel and hides the mode picker. Control then falls through to
                // the default case, which only breaks.
                videoModeView.setVisibility(View.GONE);
                if (zoomView.getVisibility() == View.GONE) {
                    zoomView.setVisibility(View.VISIBLE);
                } else {
                    zoomView.setVisibility(View.GONE);
                }
            default:
                break;
        }
    }

    @Override
    public void  onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            topBar.setVisibility(View.GONE);
            deviceControlView.setVisibility(View.GONE);
            pageTopLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            //设置video布局的LayoutParams
            params.height = getResources().getDisplayMetrics().heightPixels;
            videoLayout.setLayoutParams(params);
            bottomSpaceLeft.setVisibility(View.VISIBLE);
            bottomSpaceRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            params2.bottomMargin = DensityUtil.dip2px(context, 60);
            videoModeView.setLayoutParams(params2);
            int index = videoView.getFullScreenIndex();
            // An index of -1 counts as no channel, so both the voice view and the zoom button stay
            // hidden.
            if (index != -1 && device.hasAudio(index)) {
                voiceView.setVisibility(View.VISIBLE);
            } else {
                voiceView.setVisibility(View.GONE);
            }
            if (index != -1 && device.hasZoom(index)) {
                zoomButton2.setVisibility(View.VISIBLE);
            } else {
                zoomButton2.setVisibility(View.GONE);
            }
            VideoUtils.animateLayoutVisibility(context, true, bottomBar);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            //设置video布局的LayoutParams
            params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            videoLayout.setLayoutParams(params);
            deviceControlView.setVisibility(View.VISIBLE);
            pageTopLayout.setVisibility(View.VISIBLE);
            bottomSpaceLeft.setVisibility(View.GONE);
            bottomSpaceRight.setVisibility(View.GONE);
            VideoUtils.animateLayoutVisibility(context, false, bottomBar);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            params2.bottomMargin = DensityUtil.dip2px(context, 20);
            videoModeView.setLayoutParams(params2);
            voiceView.setVisibility(View.GONE);
            zoomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void  onDestroy() {
        super.onDestroy();
        DevicePowerMonitor.getInstance().stop();
        bindController.reset();
        zoomController.reset();
        recordController.reset();
        flipController.reset();
        settingsController.reset();
        lightController.reset();
        brightnessController.reset();
        channelController.reset();
    }

    @Override
    public void  onPause() {
        super.onPause();
        mainHandler.removeCallbacks(autoSleepTask);
        if (!DensityUtil.isAudioDisabled()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        leaving = true;
        VideoUtils.stopPlayback(device, videoView, flickerView, recordStateLayout);
    }

    @Override
    public void  onResume() {
        super.onResume();
        leaving = false;
        loadingView.setVisibility(View.VISIBLE);
        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()));

        if (!DensityUtil.isAudioDisabled() && !muted) {
            SimplexAudioManager.getInstance().startPlayout();
        }
    }

    /**
     * Runs only while the settings dialog is pending and the result is for this device. On success
     * it stores the version parsed from mac, the expiry and the value passed as lightMode in
     * DeviceManager. It then sets the device type from version and opens the settings screen with
     * the manager's device and that same value as accessLevel. Error 2 shows the password toast,
     * error 8 offers binding unless bindPI is set, and every other error shows a general failure.
     */
    protected void handleConnectResult(String deviceId, int error, int version, String mac,
                                       int lightMode, boolean bindPI, long licensedToTime) {
        if (settingsDialog != null && device.getDeviceId().equals(deviceId)) {
            settingsDialog.dismiss();
            settingsDialog = null;
            if (error == 0) {
                Log.e("Video", "get device version:" + mac);
                // The value passed through parseVersion is the mac argument, as delivered by the
                // version callback.
                DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(mac));
                DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), licensedToTime);
                DeviceManager.getInstance().setDeviceState(device.getDeviceId(), lightMode);
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                device.setDeviceType(version);
                intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
                intent.putExtra("accessLevel", lightMode);
                context.startActivity(intent);
            } else {
                if (error == 2) {
                    ToastUtil.showShort(context, R.string.error_device_password);
                } else if (error == 8) {
                    if (!bindPI) {
                        DialogUtils.showInputDialog(context,
                                context.getString(R.string.bind_device),
                                context.getString(R.string.prompt_bind_device),
                                "",
                                new DialogUtils.InputConfirmListener() {
                                    @Override
                                    public void onInputConfirmed(final String input) {
                                        // The bind request gets its own loading dialog, which also
                                        // resets settingsController when it is dismissed.
                                        settingsDialog = DialogUtils.showLoadingDialog(context);
                                        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                settingsController.reset();
                                            }
                                        });

                                        settingsController.bindDevice(deviceId, input, new DeviceCommands.BindDeviceCallback() {
                                            @Override
                                            public void onBindDeviceResult(String deviceId, int res, int idx, int value) {
                                                // A successful bind saves the input as the password
                                                // and shows a toast. The settings
                                                // screen is not opened until the button is pressed
                                                // again.
                                                if (res == 0) {
                                                    device.setPassword(input);
                                                    DeviceManager.getInstance().updateDevice(device);
                                                }
                                                // Dismissing here also triggers the reset listener,
                                                // and clearing the field stops handleConnectResult
                                                // from acting on a late version result.
                                                if (settingsDialog != null) {
                                                    settingsDialog.dismiss();
                                                    settingsDialog = null;
                                                }

                                                ToastUtil.showShort(context,
                                                        res == 0 ? R.string.operator_success :
                                                                res == 2 ? R.string.error_device_password :
                                                                        R.string.operator_failed);
                                            }
                                        });
                                    }
                                });
                    } else {
                        // With bindPI set, error 8 shows a no-permission prompt with no confirm
                        // action.
                        DialogUtils.showPromptDialog(context, R.string.no_permission, null);
                    }
                } else {
                    ToastUtil.showShort(context, R.string.operator_failed);
                }
            }
        }
    }
}
