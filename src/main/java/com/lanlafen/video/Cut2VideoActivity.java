/*
 * Shows the live stream of one camera device and its controls: capture, record, talk, mute, flip,
 * light mode, brightness, video mode, and a humanoid-cut switch that adds a second video pane in
 * portrait. initData reads the device from the intent and sets the layout, which initViews needs
 * before it can find and wire the views. onResume starts the connection through JNat and onPause
 * stops playback, while the JVideoView callbacks hide the loader on frames and handle password,
 * permission and bind failures by reconnecting or finishing. The exiting flag, set on every way
 * out, keeps callbacks from reconnecting, and each DeviceCommands field carries one kind of
 * request and is reset in onDestroy.
 */
package com.lanlafen.video;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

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
import com.lanlafen.video.widget.VoiceView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.JSlider;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.VideoModeView;
import com.x.ifhome.R;

public class Cut2VideoActivity extends BaseActivity implements JVideoView.VideoViewListener {

    /**
     * The device on screen, read from the "device" intent extra in initData. Its ID and password
     * go with every command and connect call, and the password is replaced whenever the user types
     * a new one in a password or bind dialog.
     */
    DeviceInfo device;
    JTopBar topBar;
    JVideoView videoView;
    JSlider brightnessSlider;
    TextView brightnessText;
    TextView modeText;
    VideoModeView videoModeView;
    LinearLayout bottomBar;
    ImageView bottomSpaceLeftImage;
    ImageView bottomSpaceRightImage;
    ImageView lightImage;
    ImageView humanoidCutImage;
    ImageView lightMode0Image;
    ImageView lightMode1Image;
    ImageView lightMode2Image;
    ImageView volumeImage;
    ImageView volumeImage2;
    ImageView flipImage;
    ImageView flipImage2;
    RelativeLayout topFullScreenButton1;
    RelativeLayout topFullScreenButton2;
    RelativeLayout captureButton;
    RelativeLayout volumeButton;
    RelativeLayout flipButton;
    RelativeLayout recordButton;
    RelativeLayout lightButton;
    RelativeLayout brightnessButton;
    RelativeLayout lightButton2;
    RelativeLayout brightnessButton2;
    RelativeLayout captureButton2;
    RelativeLayout volumeButton2;
    RelativeLayout flipButton2;
    RelativeLayout recordButton2;
    RelativeLayout modeButton2;
    RelativeLayout lightMode0Button;
    RelativeLayout lightMode1Button;
    RelativeLayout lightMode2Button;
    LinearLayout lightModeLayout;
    LinearLayout recordStateLayout1;
    LinearLayout recordStateLayout2;
    FlickerView flickerView1;
    FlickerView flickerView2;
    RelativeLayout halfScreenButton;
    RelativeLayout brightnessView;
    RelativeLayout humanoidCutButton;
    VoiceView voiceView;
    VoiceView voiceView2;
    RelativeLayout videoLayout;
    RelativeLayout videoLayout1;
    RelativeLayout videoLayout2;
    /**
     * Loading dialog for the settings button's version query and for the bind started from it.
     * handleDeviceResult ignores replies while this is null and nulls it after dismissing, so a
     * reply that arrives after the dialog is gone is dropped.
     */
    MaterialDialog progressDialog;

    JLoadingView loadingView;

    /**
     * Last light mode reported by the device, expected as 0, 1 or 2. The matching icon gets the
     * pressed drawable and the other two the plain one; any other value leaves all three plain.
     */
    int lightMode = 0;
    /**
     * Sends the two-byte video channel state. cutControl, by contrast, reads and sets the
     * humanoid-cut state itself, so the two requests run on separate command objects.
     */
    DeviceCommands humanoidCutControl = new DeviceCommands();
    DeviceCommands cutControl = new DeviceCommands();
    /**
     * Starts at -1 until the device reports the cut state. A value of 1 shows both panes in
     * portrait and 0 makes every onFrame resend the channel state. The UI treats any other value
     * as off, and the toggle treats -1 like 0 and asks for 1.
     */
    int humanoidCutState = -1;

    DeviceCommands videoModeControl = new DeviceCommands();

    /**
     * True while the user has muted playout. The volume click stops playout and shows the off icon
     * when it flips this from false to true, and audioTask and onResume restart playout only while
     * it is false.
     */
    boolean volumeOn = false;
    /**
     * Set on every path that leaves or pauses the screen and cleared in onResume. onMessage and
     * the generic branch of onDeviceInfoChanged check it, so a callback arriving after playback
     * was stopped does not start a new connection.
     */
    boolean exiting = false;

    DeviceCommands brightnessControl = new DeviceCommands();
    DeviceCommands deviceControl = new DeviceCommands();
    DeviceCommands lightControl = new DeviceCommands();
    DeviceCommands bindControl = new DeviceCommands();
    DeviceCommands flipControl = new DeviceCommands();
    DeviceCommands spareControl = new DeviceCommands();

    /**
     * Main-thread handler used only to delay and cancel audioTask.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted one second after either talk button is released, and removed again on a new press and
     * in onPause. Unless audio is busy, it ends microphone recording and resumes playout when not
     * muted, so the speaker is silent while the user talks.
     */
    private Runnable audioTask = new Runnable() {
        @Override
        public void run() {
            if (!DensityUtil.isAudioBusy()) {
                SimplexAudioManager.getInstance().stopRecording();
                if (!volumeOn) {
                    SimplexAudioManager.getInstance().startPlayout();
                }
            }
        }
    };

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getDeviceName());
        // The back button sets exiting before stopping playback, so connection callbacks that
        // arrive while the activity finishes do not reconnect.
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                exiting = true;
                VideoUtils.stopPlaybackWithPanels(device, videoView, flickerView1, recordStateLayout1, flickerView2, recordStateLayout2);
                finish();
            }
        });
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getDeviceName());
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                exiting = true;
                VideoUtils.stopPlaybackWithPanels(device, videoView, flickerView1, recordStateLayout1, flickerView2, recordStateLayout2);
                finish();
            }
        });
        // The settings button first fetches the device version and only opens settings from
        // handleDeviceResult. The dialog is assigned before the request so that handleDeviceResult
        // finds it non-null when the reply comes.
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener()
        {
            @Override
            public void onClick(View view) {
                progressDialog = DialogUtils.showLoadingDialog(context);

                deviceControl.getDeviceVersion(device.getDeviceID(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int result, int deviceType, String version, int accessLevel, boolean bound, long expiredDate) {
                        handleDeviceResult(deviceID, result, deviceType, version, accessLevel, bound, expiredDate);
                    }
                });
                // Closing the loading dialog for any reason, including by the user, resets
                // deviceControl.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        deviceControl.reset();
                    }
                });
            }
        });

        loadingView = findViewById(R.id.loadingView);

        // videoLayout holds both panes, and videoLayout1 and videoLayout2 hold the first and
        // second one. The second pane stays hidden until the cut state reads 1.
        videoLayout = findViewById(R.id.layout_video);
        videoLayout1 = findViewById(R.id.layout_video1);
        videoLayout2 = findViewById(R.id.layout_video2);
        videoLayout2.setVisibility(View.GONE);
        videoView = findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);

        // The pane height is a 16:9 share of the screen width, multiplied by the number of panes
        // shown. On a 1080-pixel-wide screen this gives 1080*9/16 = 607 pixels after integer
        // division, and 1214 when the cut view doubles it.
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*1;
        videoLayout.setLayoutParams(videoLayoutParams);

        // These two overlay buttons select pane 0 or pane 1 for full screen before onClick
        // switches to landscape.
        topFullScreenButton1 = findViewById(R.id.layout_top_full_screen1);
        topFullScreenButton2 = findViewById(R.id.layout_top_full_screen2);
        topFullScreenButton1.setOnClickListener(this);
        topFullScreenButton2.setOnClickListener(this);

        captureButton = findViewById(R.id.layout_button_capture);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);

        // Light and brightness buttons exist in both the portrait row and the landscape bar. All
        // of them start hidden here, and the isInGroupT check at the end of initViews decides
        // whether they show.
        lightButton = findViewById(R.id.layout_button_light);
        brightnessButton = findViewById(R.id.layout_button_brightness);

        lightButton2 = findViewById(R.id.layout_button_light2);
        brightnessButton2 = findViewById(R.id.layout_button_brightness2);

        lightModeLayout = findViewById(R.id.layout_light_mode);
        lightImage = findViewById(R.id.image_light);
        lightModeLayout.setVisibility(View.GONE);
        lightButton.setOnClickListener(this); lightButton.setVisibility(View.GONE);
        brightnessButton.setOnClickListener(this); brightnessButton.setVisibility(View.GONE);

        lightButton2.setOnClickListener(this);
        brightnessButton2.setOnClickListener(this);
        lightButton2.setVisibility(View.GONE);
        brightnessButton2.setVisibility(View.GONE);

        // The three light mode buttons send modes 0, 1 and 2 in onClick, and their icons show
        // which mode the device last reported.
        lightMode0Button = findViewById(R.id.button_light_mode0);
        lightMode1Button = findViewById(R.id.button_light_mode1);
        lightMode2Button = findViewById(R.id.button_light_mode2);
        lightMode0Image = findViewById(R.id.image_light_mode0);
        lightMode1Image = findViewById(R.id.image_light_mode1);
        lightMode2Image = findViewById(R.id.image_light_mode2);
        lightMode0Button.setOnClickListener(this);
        lightMode1Button.setOnClickListener(this);
        lightMode2Button.setOnClickListener(this);

        brightnessView = findViewById(R.id.brightnessView);
        brightnessSlider = findViewById(R.id.brightnessSlider);
        brightnessText = findViewById(R.id.brightnessText);
        brightnessView.setVisibility(View.GONE);

        // Slider progress is multiplied by 100 and truncated, and 0 is raised to 1, so the
        // smallest value shown or sent is 1. For example, 0.456 gives 45, and 0.004 gives 0, which
        // becomes 1.
        brightnessSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressEnd(float progress) {
                int iProgress = (int)(progress * 100);
                if (iProgress == 0)
                    iProgress = 1;

                // Only the end of a drag sends the value, on channel 0, so moving the slider
                // updates the text alone. The reply is not checked.
                brightnessControl.setDeviceWhiteLightBrightness(device.getDeviceID(), device.getPassword(), iProgress, 0, new DeviceCommands.SetWhiteLightBrightnessCallback() {
                    @Override
                    public void onResult(String deviceID, int result, int value, int channel) {
                    }
                });
            }

            @Override
            public void onProgressChange(float progress) {
                int iProgress = (int)(progress * 100);
                if (iProgress == 0)
                    iProgress = 1;

                brightnessText.setText(String.valueOf(iProgress));
            }
        });

        // The red recording indicators on both panes stay hidden until the record button starts
        // recording.
        recordStateLayout1 = findViewById(R.id.layout_record_state1);
        recordStateLayout1.setVisibility(View.GONE);
        flickerView1 = findViewById(R.id.flickerView1);
        recordStateLayout2 = findViewById(R.id.layout_record_state2);
        recordStateLayout2.setVisibility(View.GONE);
        flickerView2 = findViewById(R.id.flickerView2);

        videoModeView = findViewById(R.id.videoModeView);
        videoModeView.setMode(5);
        // A chosen mode closes the selector and is stored in AuthUtils under the device ID, which
        // every later connectTo reads back through AuthUtils.get. The mode is then sent for the
        // pane currently shown full screen.
        videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View v, int newMode) {
                videoModeView.setVisibility(View.GONE);
                AuthUtils.put(device.getDeviceID(), newMode);

                videoModeControl.setDeviceVideoMode2(device.getDeviceID(), device.getPassword(), newMode, videoView.getFullScreenIndex(), new DeviceCommands.StatusCallback() {
                    @Override
                    public void onVideoMode2Result(String deviceID, int index, int value, int result) {
                        // Result 1 and result 2 each show their own failure toast. Result 0 and
                        // any other code show nothing.
                        if (result == 0) {

                        } else if (result == 1) {
                            ToastUtil.showShort(context, R.string.warn_set_video_mode_failed1);
                        } else if (result == 2) {
                            ToastUtil.showShort(context, R.string.warn_set_video_mode_failed2);
                        }
                    }
                });
            }
        });

        bottomBar = findViewById(R.id.layout_bottom_bar);
        bottomBar.setClickable(true); //注册一个点击事件, 并设置成空, 防止点击底部按钮区却隐藏了按钮栏
        // The bottom bar belongs to landscape. It starts hidden, onConfigurationChanged animates
        // it in, and onSingleTap toggles it.
        bottomBar.setVisibility(View.GONE);
        bottomSpaceLeftImage = findViewById(R.id.video_bottom_space_left);
        bottomSpaceRightImage = findViewById(R.id.video_bottom_space_right);

        // modeText shows the resolution label that onVideoSizeChanged derives from the frame
        // height.
        modeText = findViewById(R.id.text_mode2);
        volumeImage = findViewById(R.id.image_volume);
        volumeImage2 = findViewById(R.id.image_volume2);
        flipImage = findViewById(R.id.image_flip);
        flipImage2 = findViewById(R.id.image_flip2);

        // The humanoid-cut button stays hidden until the device answers the cut-state query in
        // refreshControlStates.
        humanoidCutButton = findViewById(R.id.layout_humaniod_cut);
        humanoidCutButton.setOnClickListener(this);
        humanoidCutButton.setVisibility(View.GONE);

        humanoidCutImage = findViewById(R.id.image_humaniod_cut);

        // The landscape bar's buttons share the onClick handler with their portrait twins, which
        // handle the same IDs pairwise.
        halfScreenButton = findViewById(R.id.layout_button_half_screen);
        captureButton2 = findViewById(R.id.layout_button_capture2);
        modeButton2 = findViewById(R.id.layout_button_mode2);
        volumeButton2 = findViewById(R.id.layout_button_volume2);
        recordButton2 = findViewById(R.id.layout_button_record2);
        flipButton2 = findViewById(R.id.layout_button_flip2);
        captureButton2.setOnClickListener(this);
        volumeButton2.setOnClickListener(this);
        recordButton2.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        flipButton2.setOnClickListener(this);
        halfScreenButton.setOnClickListener(this);

        voiceView = findViewById(R.id.voiceView);
        voiceView2 = findViewById(R.id.voiceView2);
        voiceView.setColors(0x55212121, 0x7fffffff); //调整图标颜色
        // voiceView is the landscape talk button. onConfigurationChanged shows it only when the
        // device supports audio, and voiceView2 serves portrait.
        voiceView.setVisibility(View.GONE);
        // Pressing talk cancels a pending audioTask, so a quick re-press is not cut off by the
        // previous release. Then, unless audio is busy, it swaps playout for recording. Device
        // types 13, 6 and 14 target the pane shown full screen, and every other type uses channel
        // 0.
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                uiHandler.removeCallbacks(audioTask);
                if (!DensityUtil.isAudioBusy()) {
                    int ch = 0;
                    if (device.getDeviceType() == 13
                            || device.getDeviceType() == 6
                            || device.getDeviceType() == 14) {
                        ch = videoView.getFullScreenIndex();
                    } else {
                        ch = 0;
                    }

                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, ch);
                }
            }

            @Override
            public void onSpeakStop() {
                // Release does not stop recording at once; audioTask does so one second later.
                uiHandler.postDelayed(audioTask, 1 * 1000);
            }
        });

        // Same talk behaviour as voiceView, for the portrait button.
        voiceView2.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                uiHandler.removeCallbacks(audioTask);
                if (!DensityUtil.isAudioBusy()) {
                    int ch = 0;
                    if (device.getDeviceType() == 13
                            || device.getDeviceType() == 6
                            || device.getDeviceType() == 14) {
                        ch = videoView.getFullScreenIndex();
                    } else {
                        ch = 0;
                    }

                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, ch);
                }
            }

            @Override
            public void onSpeakStop() {
                uiHandler.postDelayed(audioTask, 1 * 1000);
            }
        });

        Log.e("Video", "deviceID:" + device.getDeviceID() + " deviceType:" + device.getDeviceType());
        // Only device types 5 and 7 can be dragged. onDragged then turns a drag into a timed
        // camera move.
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
            videoView.setDragEnable(true);
        } else {
            videoView.setDragEnable(false);
        }

        // Rendering starts with pane 0 selected. refreshControlStates may switch this to -1 once
        // the cut state reads 1.
        videoView.setRenderMode(5);
        videoView.setFullScreenIndex(0);

        // Light and brightness controls show only for products that DeviceFeatures puts in group
        // T. refreshControlStates makes the same check before it queries them.
        boolean bInGroupT = DeviceFeatures.getInstance().isInGroupT(device.getProductID());
        if (bInGroupT) {
            lightButton.setVisibility(View.VISIBLE);
            brightnessButton.setVisibility(View.VISIBLE);
            lightButton2.setVisibility(View.VISIBLE);
            brightnessButton2.setVisibility(View.VISIBLE);
        } else {
            lightButton.setVisibility(View.GONE);
            brightnessButton.setVisibility(View.GONE);
            lightButton2.setVisibility(View.GONE);
            brightnessButton2.setVisibility(View.GONE);
        }

        //Refresh control states
        refreshControlStates();
    }

    /**
     * Reads the device's current settings and brings the controls in line: light mode and
     * brightness for group T products, and the humanoid-cut state for every device. It is called
     * at the end of initViews and again after a successful bind in onDeviceInfoChanged.
     */
    void refreshControlStates()
    {
        boolean bInGroupT = DeviceFeatures.getInstance().isInGroupT(device.getProductID());
        if (bInGroupT) {
            lightControl.getHumaniodLightState(device.getDeviceID(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                @Override
                public void onLightState(String deviceID, int result, int index, int state) {
                    // Only result 0 updates lightMode. On failure the icons keep whatever they
                    // showed before.
                    if (result == 0) {
                        lightMode = state;
                        //Set icons
                        lightMode0Image.setImageResource(R.drawable.ic_light_mode0);
                        lightMode1Image.setImageResource(R.drawable.ic_light_mode1);
                        lightMode2Image.setImageResource(R.drawable.ic_light_mode2);
                        // The plain icons were set just above, so exactly one pressed icon remains
                        // for modes 0 to 2, and none for any other value.
                        if (lightMode == 0) {
                            lightMode0Image.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (lightMode == 1) {
                            lightMode1Image.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (lightMode == 2) {
                            lightMode2Image.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                }
            });

            brightnessControl.getWhiteLightBrightness(device.getDeviceID(), device.getPassword(), 0, new DeviceCommands.WhiteLightBrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceID, int result, int value, int channel) {
                    // This reverses the slider's scaling. The device value 1, which is the floor
                    // sent for a slider at 0, maps back to 0, and 45 becomes 0.45. The text shows
                    // the raw value, and the result code is not checked.
                    float processSilder = (value == 1) ? 0 : (float)value / 100;
                    brightnessSlider.setProgress(processSilder);
                    brightnessText.setText(String.valueOf(value));
                }
            });
        }

        cutControl.getDeviceHumaniodCutState(device.getDeviceID(), device.getPassword(), 0,
                new DeviceCommands.HumaniodCutListener() {
                    @Override
                    public void onHumaniodCutState(String deviceID, int result, int index, int state) {
                        // The button appears and the state is taken on any reply, without looking
                        // at result.
                        humanoidCutButton.setVisibility(View.VISIBLE);

                        humanoidCutState = state;
                        // With cut on in portrait, the container doubles to two 16:9 panes, the
                        // second pane shows, and the full-screen index becomes -1, the value used
                        // throughout this file whenever both panes are on screen. In landscape the
                        // layout is left to onConfigurationChanged.
                        if (humanoidCutState == 1) {
                            humanoidCutImage.setImageResource(R.drawable.ic_cut2_on);
                            int orientation = context.getResources().getConfiguration().orientation;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                                DisplayMetrics metrics = new DisplayMetrics();
                                videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*2;
                                videoLayout.setLayoutParams(videoLayoutParams);

                                videoLayout2.setVisibility(View.VISIBLE);
                                videoView.setFullScreenIndex(-1);
                            }
                        } else {
                            // Any state other than 1 sends the channel bytes {1, 0}. Turning cut
                            // on through the toggle sends {1, 1}.
                            humanoidCutImage.setImageResource(R.drawable.ic_cut2_off);
                            byte [] cutPlayMode = new byte[2];
                            cutPlayMode[0] = 1;
                            cutPlayMode[1] = 0;
                            humanoidCutControl.setDeviceVideoChannelState(device.getDeviceID(), device.getPassword(), cutPlayMode, new DeviceCommands.VideoChannelStateCallback() {
                                @Override
                                public void onResult(String deviceID, int result) {
                                    // Result codes: 0 is silent, 2 is a password error, 8 means no
                                    // permission, and any other code shows a generic failure.
                                    if (result == 0) {

                                    } else if (result == 2) { //password error
                                        ToastUtil.showShort(context, R.string.error_device_password);
                                    } else if (result == 8) {
                                        ToastUtil.showShort(context, R.string.no_permission);
                                    } else {
                                        ToastUtil.showShort(context, R.string.operator_failed);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Lets the activity appear over the lock screen, dismiss the keyguard, turn the screen on and
     * keep it on while video plays. It then clears AuthUtils, the store that the mode selector
     * writes and connectTo reads, so a new session starts without a stored mode.
     */
    @Override
    protected void initData() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        AuthUtils.clear();

        Intent intent = getIntent();
        // The launching intent must carry a DeviceInfo under "device". Without it, the log call
        // below throws a NullPointerException, and initViews could not set the title either.
        device = (DeviceInfo)intent.getSerializableExtra("device");
        // The content view must be set here, because initViews calls findViewById on this layout.
        setContentView(R.layout.activity_video_cut2);

        requestRecordPermission();

        Log.e("Video", "device:" + device.getDeviceID() + " version:" + JNat.getInstance().formatVersion(device.getVersion()) + " productID:" + device.getProductID());
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only the video-view-change broadcast is registered, so onReceiveBroadcast sees no other
        // action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // Any such broadcast closes this screen, whatever device ID its extra carries.
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            String deviceID = intent.getStringExtra("deviceID");
            finish();
        }
    }

    @Override
    public void onMessage(final String message) {
        // Every message closes the mode selector and is passed to the video view as its play URL,
        // even while exiting.
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(message);
        if (exiting)
            return;

        // A reconnect starts only when the message equals this device's ID and JNat reports no
        // open connections. The loader stays up until onFrame hides it.
        if (device.getDeviceID().equals(message)) {
            if (JNat.getInstance().getConnectedSize() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(device.getDeviceID(), device.getPassword(), AuthUtils.get(device.getDeviceID(), device.getDeviceType()));
            }
        }
    }

    @Override
    public void onFrame(final String device_id, int rotation, int deviceRotation, final byte[] frame, final int framesize) {
        // Runs for each decoded frame. The frame is stored on the device object, and audio
        // playback is pointed at stream 0.
        device.setFrameData(frame, framesize);

        SimplexAudioManager.getInstance().setPlayStreamId(0);
        // While the cut state is 0, every frame resends the channel state. The second byte is
        // never assigned, so it stays 0 from Java's array initialisation, giving {1, 0} as in
        // refreshControlStates.
        if (humanoidCutState == 0) {
            byte [] cutPlayMode = new byte[2];
            cutPlayMode[0] = 1;
            humanoidCutControl.setDeviceVideoChannelState(device.getDeviceID(), device.getPassword(), cutPlayMode, new DeviceCommands.VideoChannelStateCallback() {
                @Override
                public void onResult(String deviceID, int result) {
                    if (result == 0) {

                    } else if (result == 2) { //password error
                        ToastUtil.showShort(context, R.string.error_device_password);
                    } else if (result == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            });
        }

        // The landscape volume button follows the device's audio support for channel 0, checked
        // again on every frame.
        if (device.isAudioSupported(0)) {
            volumeButton2.setVisibility(View.VISIBLE);
        } else {
            volumeButton2.setVisibility(View.GONE);
        }


        // The frame's rotation value 1, 2 or 3 turns the top bar's right icon to 30, 0 or 50
        // degrees without animation. Any other value leaves the icon as it is.
        if (rotation == 1) {
            topBar.getIconRightView().animate().setDuration(0).rotation(30);
        } else if (rotation == 2) {
            topBar.getIconRightView().animate().setDuration(0).rotation(0);
        } else if (rotation == 3) {
            topBar.getIconRightView().animate().setDuration(0).rotation(50);
        }

        // The first frame ends the loading state that each connectTo call starts.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDeviceInfoChanged(final String device_id,  int reason) {
        // Code 8 hides the loader and asks for the password again. Confirming saves the new
        // password through DeviceManager and reconnects, and cancelling stops playback and leaves.
        if (reason == 8) {
            //This device is protected with a password.
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.error_device_password), context.getString(R.string.input_correct_device_password),
                    "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String newInput) {
                            //Save device.
                            device.setPassword(newInput);
                            // The new password is saved before reconnecting, so the reconnect and
                            // later sessions both use it.
                            DeviceManager.getInstance().updateDevice(device);

                            loadingView.setVisibility(View.VISIBLE);
                            JNat.getInstance().connectTo(device.getDeviceID(), device.getPassword(), AuthUtils.get(device.getDeviceID(), device.getDeviceType()));
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            exiting = true;
                            VideoUtils.stopPlaybackWithPanels(device, videoView, flickerView1, recordStateLayout1, flickerView2, recordStateLayout2);
                            finish();
                        }
                    });
            return;
        }

        // Code 11 hides the loader and shows a client-version toast. It neither reconnects nor
        // closes the screen.
        if (reason == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
            return;
        } else if (reason == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exiting = true;
                    finish();
                }
            });

            return;
        } else if (reason == 13) {
            return;
        } else if (reason == 14) {
            //Show bind prompt input dialog
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.bind_device), context.getString(R.string.prompt_bind_device),
                    "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String inputPassword) {
                            // The typed text is used as the bind password. On success it is set on
                            // the device, a reconnect starts and the controls are re-read. Any
                            // failure shows a toast and closes the screen.
                            bindControl.bindDevice(device.getDeviceID(), inputPassword, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceID, int result, int deviceType, int groupID) {
                                    if (result == 0) {
                                        device.setPassword(inputPassword);
                                        loadingView.setVisibility(View.VISIBLE);
                                        JNat.getInstance().connectTo(device.getDeviceID(), device.getPassword(), AuthUtils.get(device.getDeviceID(), device.getDeviceType()));

                                        refreshControlStates();

                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else {
                                        if (result == 2) { //password error
                                            ToastUtil.showShort(context, R.string.error_device_password);
                                        } else {
                                            ToastUtil.showShort(context, R.string.operator_failed);
                                        }
                                        exiting = true;
                                        finish();
                                    }
                                }
                            });
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            exiting = true;
                            finish();
                        }
                    });
            return;
        }

        // Every other code hides the loader and then, unless exiting or the callback is for
        // another device, shows it again and starts another connection right away. The toast shows
        // the connect-failed string, a colon and the numeric code.
        loadingView.setVisibility(View.GONE);

        if (!exiting && device.getDeviceID().equals(device_id)) {
            loadingView.setVisibility(View.VISIBLE);
            JNat.getInstance().connectTo(device.getDeviceID(), device.getPassword(), AuthUtils.get(device.getDeviceID(), device.getDeviceType()));
        }

        ToastUtil.showShort(context, context.getString(R.string.connect_failed)+":"+reason);
    }

    @Override
    public void onFileResult(final String device_id, int reason) {
        // Only a result for this device is passed on to VideoUtils.takeScreenshot with the current
        // render index. The loader is hidden whichever device the result is for.
        if (device.getDeviceID().equals(device_id)) {
            VideoUtils.takeScreenshot(device_id, reason, device.getDeviceType(), videoView.getRenderIndex());
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String deviceID, int visitors) {

    }

    @Override
    public void onDragged(JVideoView videoView, int index, int direction, int distance) {
        // Longer drags move the camera for a longer time
        int timeout;
        // The timeout grows with drag distance in bands whose slopes are 2, 4, 6 and 8 per unit.
        // For example, 150 gives 250, 250 gives 500, 350 gives 1000 and 500 gives 2100. Any
        // distance up to 100, including 0, gives 150.
        if (distance <= 100) {
            timeout = 150;
        } else if (distance > 100 && distance <= 200) {
            timeout = 150 + (distance - 100) * 2;
        } else if (distance > 200 && distance <= 300) {
            timeout = 300 + (distance - 200) * 4;
        } else if (distance > 300 && distance <= 400) {
            timeout = 700 + (distance - 300) * 6;
        } else {
            timeout = 1300 + (distance - 400) * 8;
        }
        Log.e("Video", "fling timeout:" + timeout + " distance:" + distance);
        // The move goes to channel 0 in the drag's direction. Only result 8, no permission, is
        // reported to the user.
        deviceControl.moveCameraWithTime(device.getDeviceID(), device.getPassword(), 0, direction, timeout, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String deviceID, int result) {
                if (result == 8) {
                    ToastUtil.showShort(context, R.string.no_permission);
                }
            }
        });
    }

    @Override
    public void onSingleTap(JVideoView videoView, int actionTime) {
        // A tap closes the first open popup, checked in the order mode selector, brightness, light
        // mode. Only when none of them is open does it toggle the bottom bar, and only in
        // landscape.
        if (videoModeView.getVisibility() == View.VISIBLE) {
            videoModeView.setVisibility(View.GONE);
        } else if (brightnessView.getVisibility() == View.VISIBLE) {
            brightnessView.setVisibility(View.GONE);
        } else if (lightModeLayout.getVisibility() == View.VISIBLE) {
            lightModeLayout.setVisibility(View.GONE);
        } else {
            //Set bottom layout visibility
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (bottomBar.getVisibility() == View.GONE) {
                    VideoUtils.animateLayoutVisibility(context, true, bottomBar);
                } else {
                    VideoUtils.animateLayoutVisibility(context, false, bottomBar);
                }
            }
        }
    }

    @Override
    public void onDoubleTap(JVideoView videoView, int actionTime) {
        // A double tap restores the video view through resetView.
        videoView.resetView();
    }

    @Override
    public void onTimeUpdate(JVideoView videoView, long sec) {

    }

    //宽和高
    @Override
    public void onVideoSizeChanged(JVideoView videoView, String device_id, int sar, int width, int height) {
        // The resolution label comes from the frame height alone, testing thresholds from the
        // largest down. A height of 1080 gives 1080P, 1000 gives 720P and 300 gives SD, and width
        // and sar are ignored.
        if (height >= 1920) {
            modeText.setText("1920P");
        } else if (height >= 1440) {
            modeText.setText("1440P");
        } else if (height >= 1296) {
            modeText.setText("1296P");
        }  else if (height >= 1080) {
            modeText.setText("1080P");
        } else if (height >= 720) {
            modeText.setText("720P");
        } else if (height >= 360) {
            modeText.setText("360P");
        } else {
            modeText.setText("SD");
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. In portrait it sets exiting, stops playback
        // and leaves.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exiting = true;
            VideoUtils.stopPlaybackWithPanels(device, videoView, flickerView1, recordStateLayout1, flickerView2, recordStateLayout2);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_light_mode0) {
            // Each light mode button sends its mode index on channel 0. The result is not checked,
            // so the icons follow the state in the reply whatever the result was.
            lightControl.setDeviceHumaniodLightState(device.getDeviceID(), device.getPassword(), 0, 0, new DeviceCommands.HumanoidLightListener() {
                @Override
                public void onResult(String deviceID, int result, int index, int state) {
                    lightMode = state;
                    //Set icons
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
        } else if (v.getId() == R.id.button_light_mode1) {
            lightControl.setDeviceHumaniodLightState(device.getDeviceID(), device.getPassword(), 1, 0, new DeviceCommands.HumanoidLightListener() {
                @Override
                public void onResult(String deviceID, int result, int index, int state) {
                    lightMode = state;
                    //Set icons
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
        } else if (v.getId() == R.id.button_light_mode2) {
            lightControl.setDeviceHumaniodLightState(device.getDeviceID(), device.getPassword(), 2, 0, new DeviceCommands.HumanoidLightListener() {
                @Override
                public void onResult(String deviceID, int result, int index, int state) {
                    lightMode = state;
                    //Set icons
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
        } else if (v.getId() == R.id.layout_button_light || v.getId() == R.id.layout_button_light2) {
            // Opening any popup closes the other two, so at most one of light mode, brightness and
            // video mode is shown at a time.
            videoModeView.setVisibility(View.GONE);
            brightnessView.setVisibility(View.GONE);
            if (lightModeLayout.getVisibility() == View.GONE) {
                lightModeLayout.setVisibility(View.VISIBLE);
            } else {
                lightModeLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.layout_button_brightness || v.getId() == R.id.layout_button_brightness2) {
            videoModeView.setVisibility(View.GONE);
            lightModeLayout.setVisibility(View.GONE);
            if (brightnessView.getVisibility() != View.VISIBLE) {
                brightnessView.setVisibility(View.VISIBLE);
            } else {
                brightnessView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.layout_button_capture) {
            // Captures pane 0 and, from inside its callback, pane 1, so the two saves run one
            // after another. Each save shows its own toast, so a two-pane capture that succeeds
            // shows success twice. The results are moved onto the UI thread with postOnUi before
            // any toast or preference write.
            VideoUtils.saveSnapshot(device.getDeviceID(), 0, device.getDeviceType(), videoView.getRenderIndex(),
                    new VideoUtils.CaptureCallback() {
                        @Override
                        public void onResult(boolean ret) {
                            if (ret) {
                                postOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful save sets the device's unread local-image
                                        // count to 1.
                                        AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceID(), 1);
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
                            VideoUtils.saveSnapshot(device.getDeviceID(), 1, device.getDeviceType(), videoView.getRenderIndex(),
                                    new VideoUtils.CaptureCallback() {
                                        @Override
                                        public void onResult(boolean ret) {
                                            if (ret) {
                                                postOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceID(), 1);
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
                        }
                    });
        } else if (v.getId() == R.id.layout_button_capture2) {
            // The landscape capture saves only the pane shown full screen.
            VideoUtils.saveSnapshot(device.getDeviceID(), videoView.getFullScreenIndex(), device.getDeviceType(), videoView.getRenderIndex(),
                    new VideoUtils.CaptureCallback() {
                        @Override
                        public void onResult(boolean ret) {
                            if (ret) {
                                postOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceID(), 1);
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
        } else if (v.getId() == R.id.layout_button_record || v.getId() == R.id.layout_button_record2) {
            // Recording state is read for stream 0 only, and streams 0 and 1 are stopped together.
            // Stream 1 starts only after stream 0 started, its own result is ignored, and both use
            // the local record directory with the device ID as the last argument.
            boolean bRecording = JNat.getInstance().isRecordingMp4(device.getDeviceID(), 0);
            if (bRecording) {
                //Stop record
                flickerView1.stop();
                recordStateLayout1.setVisibility(View.GONE);
                flickerView2.stop();
                recordStateLayout2.setVisibility(View.GONE);
                JNat.getInstance().stopRecordMp4(device.getDeviceID(), 0);
                JNat.getInstance().stopRecordMp4(device.getDeviceID(), 1);
            } else {
                //Start record
                boolean bRet = JNat.getInstance().startRecordMp4(device.getDeviceID(), 0, AppStorage.getLocalRecordDir(), device.getDeviceID());
                if (bRet) {
                    JNat.getInstance().startRecordMp4(device.getDeviceID(), 1, AppStorage.getLocalRecordDir(), device.getDeviceID());

                    // Starting a recording sets the unread record count to 1 and makes the
                    // indicators on both panes flash.
                    AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceID(), 1);
                    recordStateLayout1.setVisibility(View.VISIBLE);
                    flickerView1.start();

                    recordStateLayout2.setVisibility(View.VISIBLE);
                    flickerView2.start();
                }
            }
        } else if (v.getId() == R.id.layout_button_volume || v.getId() == R.id.layout_button_volume2) {
            // The icons and playout are set from the old value before it is flipped. Going from
            // false to true mutes, and going from true to false unmutes.
            if (volumeOn) {
                volumeImage.setImageResource(R.drawable.ic_volume_on);
                volumeImage2.setImageResource(R.drawable.ic_volume_on);
                SimplexAudioManager.getInstance().startPlayout();
            } else {
                volumeImage.setImageResource(R.drawable.ic_volume_off);
                volumeImage2.setImageResource(R.drawable.ic_volume_off);
                SimplexAudioManager.getInstance().stopPlayout();
            }
            volumeOn = !volumeOn;
        } else if (v.getId() == R.id.layout_button_flip || v.getId() == R.id.layout_button_flip2) {
            //Animate button.
            float rotation = ((flipImage.getRotation() == 0) ? 180 : 0);
            // The target angle comes from flipImage alone, toggling between 0 and 180, so both
            // icons stay in step. The icons turn before the device answers and are not turned back
            // if the request fails.
            flipImage.animate().rotation(rotation);
            flipImage2.animate().rotation(rotation);

            // The flip goes to channel 0. Only result 8, no permission, is reported.
            flipControl.flipDeviceVideoFrame(device.getDeviceID(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                @Override
                public void onFlipFrameResult(String deviceID, int result) {
                    if (result == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });

        } else if (v.getId() == R.id.layout_button_mode2) {
            // The mode selector is opened only from the landscape mode button, and
            // onConfigurationChanged shows that button only for pane 0.
            brightnessView.setVisibility(View.GONE);
            lightModeLayout.setVisibility(View.GONE);
            if (videoModeView.getVisibility() == View.GONE) {
                videoModeView.setVisibility(View.VISIBLE);
            } else {
                videoModeView.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.layout_top_full_screen1) {
            // The pane must be selected before the orientation change, because
            // onConfigurationChanged reads getFullScreenIndex to decide which pane to hide.
            videoView.setFullScreenIndex(0);
            //Switch to full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (v.getId() == R.id.layout_top_full_screen2) {
            videoView.setFullScreenIndex(1);
            //Switch to full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (v.getId() == R.id.layout_full_screen) {
            //Switch to full screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (v.getId() == R.id.layout_top_half_screen || v.getId() == R.id.layout_button_half_screen) {
            // Both half-screen buttons return to portrait, and onConfigurationChanged then
            // restores one or two panes from humanoidCutState.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (v.getId() == R.id.layout_humaniod_cut) {
            // Asks for the opposite of the known state: 1 becomes 0, while 0 or the initial -1
            // becomes 1. Everything after is driven by the state in the reply, whatever its result
            // code.
            cutControl.setDeviceHumaniodCutState(device.getDeviceID(), device.getPassword(),(humanoidCutState == 1) ? 0 : 1, 0, new DeviceCommands.HumanoidCutListener() {
                @Override
                public void onResult(String deviceID, int result, int index, int state) {
                    humanoidCutState = state;
                    if (humanoidCutState == 1) {
                        humanoidCutImage.setImageResource(R.drawable.ic_cut2_on);
                        ToastUtil.showShort(context, R.string.open_humaniod_cut);

                        // Turning cut on sends channel bytes {1, 1} and then video mode 1 with
                        // index 1. The mode reply is not checked.
                        byte [] cutPlayMode = new byte[2];
                        cutPlayMode[0] = 1;
                        cutPlayMode[1] = 1;
                        humanoidCutControl.setDeviceVideoChannelState(device.getDeviceID(), device.getPassword(), cutPlayMode, new DeviceCommands.VideoChannelStateCallback() {
                            @Override
                            public void onResult(String deviceID, int result) {
                                if (result == 0) {

                                } else if (result == 2) { //password error
                                    ToastUtil.showShort(context, R.string.error_device_password);
                                } else if (result == 8) {
                                    ToastUtil.showShort(context, R.string.no_permission);
                                } else {
                                    ToastUtil.showShort(context, R.string.operator_failed);
                                }
                            }
                        });

                        videoModeControl.setDeviceVideoMode2(device.getDeviceID(), device.getPassword(), 1, 1, new DeviceCommands.StatusCallback() {
                            @Override
                            public void onVideoMode2Result(String deviceID, int index, int value, int result) {
                            }
                        });
                    } else {
                        // Turning cut off sends {1, 0}, the same pair that refreshControlStates
                        // sends when the device reports cut off.
                        humanoidCutImage.setImageResource(R.drawable.ic_cut2_off);
                        ToastUtil.showShort(context, R.string.close_humaniod_cut);

                        byte [] cutPlayMode = new byte[2];
                        cutPlayMode[0] = 1;
                        cutPlayMode[1] = 0;
                        humanoidCutControl.setDeviceVideoChannelState(device.getDeviceID(), device.getPassword(), cutPlayMode, new DeviceCommands.VideoChannelStateCallback() {
                            @Override
                            public void onResult(String deviceID, int result) {
                                if (result == 0) {

                                } else if (result == 2) { //password error
                                    ToastUtil.showShort(context, R.string.error_device_password);
                                } else if (result == 8) {
                                    ToastUtil.showShort(context, R.string.no_permission);
                                } else {
                                    ToastUtil.showShort(context, R.string.operator_failed);
                                }
                            }
                        });
                    }

                    // The pane layout is rebuilt here only in portrait. In landscape the single
                    // full-screen pane stays until the user returns to portrait, when
                    // onConfigurationChanged applies the same rule.
                    int orientation = context.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                        DisplayMetrics metrics = new DisplayMetrics();
                        if (humanoidCutState == 1) {
                            videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*2;
                            videoLayout.setLayoutParams(videoLayoutParams);

                            videoLayout2.setVisibility(View.VISIBLE);
                            videoView.setFullScreenIndex(-1);
                        } else {
                            videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*1;
                            videoLayout.setLayoutParams(videoLayoutParams);

                            videoLayout2.setVisibility(View.GONE);
                            videoView.setFullScreenIndex(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout for the new orientation, because the activity itself handles the
        // change rather than being recreated with a different layout.
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        // In landscape the mode button appears only when pane 0 is full screen, so video mode
        // changes apply to that pane alone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoView.getFullScreenIndex() == 0) {
                modeButton2.setVisibility(View.VISIBLE);
            } else {
                modeButton2.setVisibility(View.GONE);
            }

            // Landscape hides the pane buttons and the top bar and sets the full-screen and
            // no-limits window flags, so the video can cover the whole display.
            topFullScreenButton1.setVisibility(View.GONE);
            topFullScreenButton2.setVisibility(View.GONE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);

            ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
            DisplayMetrics metrics = new DisplayMetrics();
            // In landscape the container takes the full screen height instead of the 16:9 width
            // share.
            videoLayoutParams.height = getResources().getDisplayMetrics().heightPixels;
            videoLayout.setLayoutParams(videoLayoutParams);

            bottomSpaceLeftImage.setVisibility(View.VISIBLE);
            bottomSpaceRightImage.setVisibility(View.VISIBLE);

            //Layout video mode
            RelativeLayout.LayoutParams vmLayoutParams = (RelativeLayout.LayoutParams)videoModeView.getLayoutParams();
            // The three popups are raised 60 dp above the bottom so they clear the landscape bar.
            // Portrait uses 20 dp.
            vmLayoutParams.bottomMargin = DensityUtil.dp2px(context, 60);
            videoModeView.setLayoutParams(vmLayoutParams);

            //Layout brightness view
            RelativeLayout.LayoutParams brLayoutParams = (RelativeLayout.LayoutParams)brightnessView.getLayoutParams();
            brLayoutParams.bottomMargin = DensityUtil.dp2px(context, 60);
            brightnessView.setLayoutParams(brLayoutParams);

            //Layout light mode view
            RelativeLayout.LayoutParams lightLayoutParams = (RelativeLayout.LayoutParams)lightModeLayout.getLayoutParams();
            lightLayoutParams.bottomMargin = DensityUtil.dp2px(context, 60);
            lightModeLayout.setLayoutParams(lightLayoutParams);

            // The landscape talk button shows only when the device supports audio on channel 0.
            if (device.isAudioSupported(0)) {
                voiceView.setVisibility(View.VISIBLE);
            } else {
                voiceView.setVisibility(View.GONE);
            }


            //Show bottom bar
            VideoUtils.animateLayoutVisibility(context, true, bottomBar);

            // Only the selected pane stays visible: pane 0 hides pane 2's layout, and any other
            // index hides pane 1's layout.
            if (videoView.getFullScreenIndex() == 0) {
                videoLayout2.setVisibility(View.GONE);
            } else {
                videoLayout1.setVisibility(View.GONE);
            }
        } else {
            // Portrait reverses the landscape window flags, brings back the top bar and pane
            // buttons, and hides the bottom bar with an animation.
            topFullScreenButton1.setVisibility(View.VISIBLE);
            topFullScreenButton2.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);
            bottomSpaceLeftImage.setVisibility(View.GONE);
            bottomSpaceRightImage.setVisibility(View.GONE);

            VideoUtils.animateLayoutVisibility(context, false, bottomBar);

            //Layout video mode
            RelativeLayout.LayoutParams vmLayoutParams = (RelativeLayout.LayoutParams)videoModeView.getLayoutParams();
            vmLayoutParams.bottomMargin = DensityUtil.dp2px(context, 20);
            videoModeView.setLayoutParams(vmLayoutParams);

            //Layout brightness view
            RelativeLayout.LayoutParams brLayoutParams = (RelativeLayout.LayoutParams)brightnessView.getLayoutParams();
            brLayoutParams.bottomMargin = DensityUtil.dp2px(context, 20);
            brightnessView.setLayoutParams(brLayoutParams);

            //Layout light mode view
            RelativeLayout.LayoutParams lightLayoutParams = (RelativeLayout.LayoutParams)lightModeLayout.getLayoutParams();
            lightLayoutParams.bottomMargin = DensityUtil.dp2px(context, 20);
            lightModeLayout.setLayoutParams(lightLayoutParams);

            //Remove voice view
            voiceView.setVisibility(View.GONE);
            brightnessView.setVisibility(View.GONE);


            voiceView2.setVisibility(View.VISIBLE);

            // Every return to portrait sends video mode 1 on channel 255. The result is ignored.
            videoModeControl.setDeviceVideoMode2(device.getDeviceID(), device.getPassword(), 1, 255, new DeviceCommands.StatusCallback() {
                @Override
                public void onVideoMode2Result(String deviceID, int index, int value, int result) {
                }
            });

            // The mode selector is landscape-only, so it is closed on every return to portrait.
            videoModeView.setVisibility(View.GONE);

            // Pane 1's layout is shown again because landscape hides it when pane 1 is the
            // full-screen choice.
            videoLayout1.setVisibility(View.VISIBLE);

            // The pane layout follows humanoidCutState, just as in the toggle. A state of 1 gives
            // two stacked 16:9 panes with index -1, and anything else gives one pane with index 0.
            if (humanoidCutState == 1) {
                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*2;
                videoLayout.setLayoutParams(videoLayoutParams);

                videoLayout2.setVisibility(View.VISIBLE);
                videoView.setFullScreenIndex(-1);
            } else {
                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                DisplayMetrics metrics = new DisplayMetrics();
                videoLayoutParams.height = getResources().getDisplayMetrics().widthPixels*9/16*1;
                videoLayout.setLayoutParams(videoLayoutParams);

                videoLayout2.setVisibility(View.GONE);
                videoView.setFullScreenIndex(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the power monitor and resets every DeviceCommands object this activity owns,
        // including spareControl.
        DevicePowerMonitor.getInstance().stop();

        humanoidCutControl.reset();
        cutControl.reset();
        videoModeControl.reset();
        bindControl.reset();
        flipControl.reset();
        deviceControl.reset();
        lightControl.reset();
        brightnessControl.reset();
        spareControl.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending audioTask so it cannot run after the screen is gone. Playout and
        // recording are stopped only when audio is not busy elsewhere.
        uiHandler.removeCallbacks(audioTask);
        if (!DensityUtil.isAudioBusy()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }

        // Pausing always stops playback and sets exiting, so onResume must reconnect.
        exiting = true;
        VideoUtils.stopPlaybackWithPanels(device, videoView, flickerView1, recordStateLayout1, flickerView2, recordStateLayout2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing exiting re-enables reconnects. The connection uses the video mode stored in
        // AuthUtils for this device.
        exiting = false;
        loadingView.setVisibility(View.VISIBLE);
        JNat.getInstance().connectTo(device.getDeviceID(), device.getPassword(), AuthUtils.get(device.getDeviceID(), device.getDeviceType()));

        // Playout restarts only when audio is not busy and the user has not muted it.
        if (!DensityUtil.isAudioBusy() && !volumeOn) {
            SimplexAudioManager.getInstance().startPlayout();
        }
    }

    /**
     * Handles the reply to the settings button's version query. It does nothing when the dialog is
     * already gone or the reply is for another device; otherwise it dismisses and clears the
     * dialog before acting on the result.
     */
    protected void handleDeviceResult(String device_id, int result, int deviceType, String version, int accessLevel, boolean bound, long expiredDate) {
        if (progressDialog == null || !device.getDeviceID().equals(device_id))
            return;

        //Cancel loading progress dialog.
        progressDialog.dismiss();
        progressDialog = null;

        if (result == 0) {
            //Set device version.
            Log.e("Video", "get device version:" + version);
            // On success the parsed version, the expiry and the access level are stored through
            // DeviceManager, and the reported type is set on this device.
            DeviceManager.getInstance().setDeviceValue(device.getDeviceID(), JNat.getInstance().parseVersion(version));

            DeviceManager.getInstance().setDeviceExpiry(device.getDeviceID(), expiredDate);
            DeviceManager.getInstance().setDeviceState(device.getDeviceID(), accessLevel);

            Intent settingsIntent = new Intent(context, DeviceSettingsActivity.class);
            device.setDeviceType(deviceType);
            // The extra carries DeviceManager's record for this ID, the one the three setters
            // above just updated, together with the access level.
            settingsIntent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceID()));
            settingsIntent.putExtra("accessLevel", accessLevel);
            context.startActivity(settingsIntent);
        } else {
            // Result 2 is a password error. Result 8 leads to binding or a no-permission prompt,
            // depending on bound. Any other code shows a generic failure.
            if (result == 2) {
                //password error
                ToastUtil.showShort(context, R.string.error_device_password);
            } else if (result == 8) {

                // Result 8 offers binding unless bound is set; in that case only the
                // no-permission prompt is shown.
                if (!bound) {
                    //Bind device.
                    DialogUtils.showInputDialog(context,
                            context.getString(R.string.bind_device),
                            context.getString(R.string.prompt_bind_device), "",
                            new DialogUtils.InputConfirmListener() {
                                @Override
                                public void onInputConfirmed(String inputPassword) {
                                    //Set progress dialog
                                    progressDialog = DialogUtils.showLoadingDialog(context);
                                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            deviceControl.reset();
                                        }
                                    });

                                    //Save device.
                                    device.setPassword(inputPassword);
                                    // The typed password is saved to the device and through
                                    // DeviceManager before the bind reply arrives, so it is kept
                                    // even when the bind fails.
                                    DeviceManager.getInstance().updateDevice(device);

                                    //Bind this password
                                    deviceControl.bindDevice(device_id, inputPassword, new DeviceCommands.BindDeviceCallback() {
                                        @Override
                                        public void onBindDeviceResult(String device_id, int result, int deviceType, int deviceID) {
                                            // The dialog is dismissed and cleared only if it is
                                            // still set. The result code then picks the toast, and
                                            // no settings screen opens from this path.
                                            if (progressDialog != null) {
                                                //Cancel loading progress dialog.
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            if (result == 0) {
                                                ToastUtil.showShort(context, R.string.operator_success);
                                            } else if (result == 2) {
                                                ToastUtil.showShort(context, R.string.error_device_password);
                                            } else {
                                                ToastUtil.showShort(context, R.string.operator_failed);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    // When the device reports itself as bound, only the no-permission prompt is
                    // shown, with no confirm action.
                    DialogUtils.showPromptDialog(context, R.string.no_permission, null);
                }
            } else {
                ToastUtil.showShort(context, R.string.operator_failed);
            }
        }
    }
}
