/*
 * Plays the live stream of the one device passed in the launch intent and turns the on-screen
 * controls into device commands: talk-back, mute, snapshot, MP4 recording, flip, video mode,
 * white-light mode and brightness, drag-to-pan and channel presets. initData loads the DeviceInfo
 * and sets the layout, and initViews then reads that device to wire every view, so the two must
 * run in that order. onResume clears the finishing flag and calls connectDevice; onPause and every
 * exit path set it again and stop playback. The JVideoView callbacks (onMessage,
 * onDeviceInfoChanged, onFrame) reconnect, ask for a password or binding, or refresh the controls
 * from the device's reported abilities. Audio runs one direction at a time: starting to talk stops
 * playout, and heartbeatTask switches back afterwards.
 */
package com.lanlafen.video;

import com.baoyz.actionsheet.ActionSheet;

import com.afollestad.materialdialogs.MaterialDialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.adapter.ChannelPresetAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.global.DevicePowerMonitor;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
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
import com.lanlafen.widget.SignalView;
import com.lanlafen.widget.VideoModeView;
import com.lanlafen.widget.ZoomView;
import com.x.ifhome.R;

public class IpcVideoActivity extends BaseActivity implements JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener {
    /**
     * Switches audio back from talking to listening: it stops recording and restarts playout, but
     * only when DensityUtil.isAudioBusy() is false. Playout restarts only when muted is false, so
     * a mute chosen before talking still holds afterwards. The talk callbacks post this task when
     * talking ends and remove it when talking starts, so a resume that is still queued cannot cut
     * into a new recording.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (!DensityUtil.isAudioBusy()) {
                SimplexAudioManager.getInstance().stopRecording();
                if (!muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                }
            }
        }
    };
    /**
     * Loading dialog shared by the settings query, the bind flow and the add-preset flow.
     * onDeviceInfoResult ignores replies while it is null, and each path that completes dismisses
     * it and sets it back to null.
     */
    MaterialDialog progressDialog;
    /**
     * Bound to the main looper, so heartbeatTask runs on the UI thread and removeCallbacks on this
     * handler can cancel a queued run.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    LinearLayout lightLayout;
    LinearLayout lightModeLayout;
    LinearLayout pageTopLayout;
    RelativeLayout lightButton;
    RelativeLayout brightnessButton;
    RelativeLayout lightMode0Button;
    RelativeLayout lightMode1Button;
    RelativeLayout lightMode2Button;
    ImageView lightImage;
    ImageView brightnessImage;
    RelativeLayout brightnessView;
    ImageView lightMode0Image;
    ImageView lightMode1Image;
    ImageView lightMode2Image;
    TextView brightnessText;
    JSlider brightnessSlider;
    DeviceCommands brightnessController = new DeviceCommands();
    /**
     * Light state last reported by the device. Values 0, 1 and 2 pick which of the three mode
     * icons is highlighted; any other value leaves all three unhighlighted.
     */
    int lightMode = 0;
    /**
     * Shared listener behind the DeviceControlView. Its onStart and onStop callbacks take over the
     * audio direction in the same way the voice view does.
     */
    VideoUtils.DeviceControlListener deviceControlListener;
    VideoUtils.ZoomControlListener zoomListener;
    RelativeLayout recordButton;
    RelativeLayout recordButton2;
    RelativeLayout captureButton;
    RelativeLayout captureButton2;
    RelativeLayout volumeButton;
    RelativeLayout volumeButton2;
    RelativeLayout flipButton;
    RelativeLayout modeButton;
    RelativeLayout modeButton2;
    RelativeLayout fullScreenButton;
    RelativeLayout halfScreenButton;
    RelativeLayout flipButton2;
    RelativeLayout zoomButton2;
    LinearLayout recordStateLayout;
    ImageView volumeImage;
    ImageView flipImage;
    TextView modeText;
    /**
     * Each kind of request has its own DeviceCommands instance, so resetting one of them, as the
     * settings dialog does with ptzController, is a call on that instance only. onDestroy resets
     * all of them.
     */
    DeviceCommands ptzController = new DeviceCommands();
    DeviceCommands lightModeController = new DeviceCommands();
    DeviceCommands bindController = new DeviceCommands();
    DeviceCommands flipController = new DeviceCommands();
    DeviceCommands presetController = new DeviceCommands();
    DeviceInfo device;
    ImageView volumeImage2;
    ImageView flipImage2;
    TextView modeText2;
    /**
     * Local playout toggle set by the volume buttons. heartbeatTask and onResume read it before
     * they restart playout.
     */
    boolean muted = false;
    LinearLayout noPromptLayout;
    RelativeLayout noPromptLayout2;
    TextView noPromptText;
    LinearLayout presetLayout;
    RecyclerView presetRecyclerView;
    GridLayoutManager presetLayoutManager;
    ChannelPresetAdapter presetAdapter;
    RelativeLayout presetAddButton;
    RelativeLayout presetRemoveButton;
    JVideoView videoView;
    FlickerView recordFlicker;
    RelativeLayout visitorNumberLayout;
    ImageView eyeImage;
    TextView visitorNumberText;
    JLoadingView loadingView;
    RelativeLayout videoLayout;
    VideoModeView videoModeView;
    JTopBar topBar;
    ZoomView zoomView;
    PowerView powerView;
    SignalView signalView;
    VoiceView voiceView;
    DeviceControlView deviceControlView;
    LinearLayout bottomBarLayout;
    ImageView bottomSpaceLeft;
    ImageView bottomSpaceRight;
    /**
     * Used by connectDevice for group E products. Every path that leaves the page resets it before
     * stopping playback.
     */
    DeviceCommands connectController = new DeviceCommands();
    /**
     * True while the page is leaving or paused. onDeviceInfoChanged and onMessage check it so that
     * a late callback does not start a new connection. onResume sets it back to false.
     */
    boolean finishing = false;

    /**
     * Relies on the device field and the content view that initData has already set. It binds the
     * views, registers this activity as the click, video and voice handler, and sends the first
     * light, brightness and preset queries for the device.
     */
    @Override
    protected void initViews() {

        noPromptLayout = this.findViewById(R.id.layout_no_prompt);
        noPromptLayout2 = this.findViewById(R.id.layout_no_prompt2);
        noPromptText = this.findViewById(R.id.text_no_prompt);
        noPromptLayout.setOnClickListener(this);
        noPromptLayout2.setOnClickListener(this);
        noPromptText.setOnClickListener(this);
        // The prompt stays visible only while the stored preference returns true. Tapping its text
        // writes false, so the prompt is hidden again on later visits.
        if (!AppPreferences.getInstance().isNoPromptSdhd(this.context)) {
            noPromptLayout.setVisibility(View.GONE);
        }

        presetLayout = this.findViewById(R.id.layout_preset);
        presetRecyclerView = this.findViewById(R.id.recyclerView);
        // A grid with one span and horizontal orientation gives a single row of preset thumbnails
        // that scrolls sideways.
        presetLayoutManager = new GridLayoutManager(this, 1);
        presetLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        presetAddButton = findViewById(R.id.preset_add);
        presetRemoveButton = findViewById(R.id.preset_remove);
        presetAddButton.setOnClickListener(this);
        presetRemoveButton.setOnClickListener(this);

        presetRecyclerView.setLayoutManager(presetLayoutManager);
        presetRecyclerView.addItemDecoration(new SpaceItemDecoration());


        // The preset strip starts hidden and is shown only for device types 5 and 7 whose parsed
        // version is at least that of "9.1.1" and whose access level is 1. An access level of -1
        // means the level is not known yet, so the version is fetched first and the check runs in
        // the reply.
        presetLayout.setVisibility(View.GONE);
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
            if (device.getAccessLevel() == -1) {
                presetController.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int port, String version, int accessLevel, boolean hide, long expire) {
                        if (result == 0) {
                            // The reply's version, expiry and access level are written to
                            // DeviceManager before the device is read back from it, so the check
                            // below uses the fresh values.
                            DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
                            DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expire);
                            DeviceManager.getInstance().setDeviceState(device.getDeviceId(), accessLevel);

                            // Replaces the field itself, so every listener registered later in
                            // this method reads the refreshed device object.
                            device = DeviceManager.getInstance().getDevice(deviceId);

                            if(device.getVersion()>=JNat.getInstance().parseVersion("9.1.1") && device.getAccessLevel() == 1){
                                presetLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
            }else{
                // The level is already known, so the check runs straight away on the device as it
                // came from the intent.
                if(device.getVersion()>=JNat.getInstance().parseVersion("9.1.1") && device.getAccessLevel() == 1){
                    presetLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        presetAdapter = new ChannelPresetAdapter(this.context);
        presetRecyclerView.setAdapter(presetAdapter);
        // Loads the presets saved for this device on channel 0. The preset code in this class
        // always uses channel 0.
        presetAdapter.loadPresets(device.getDeviceId(),0);
        presetAdapter.setListener(new ChannelPresetAdapter.ChannelPresetListener() {
            @Override
            public boolean onPresetClicked(int presetID) {
                // move to the preset
                presetController.setDevicePreset(device.getDeviceId(), device.getPassword(), presetID, 1, 0, new DeviceCommands.FiveValueCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int value2, int value3) {

                    }
                });
                return false;
            }

            @Override
            public boolean onPresetLongClicked(int preset, PresetDb.PresetEntry entry) {

                // The action sheet lists "set preset" at index 0 and "delete preset" at index 1,
                // in the order the titles are given; which carries that index.
                ActionSheet.createBuilder(IpcVideoActivity.this.context, IpcVideoActivity.this.getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(IpcVideoActivity.this.context.getString(R.string.set_preset), IpcVideoActivity.this.context.getString(R.string.delete_preset)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet sheet, int which) {
                        if (which == 0) {
                            // set preset

                            VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, preset, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            presetAdapter.loadPresets(device.getDeviceId(),0);
                                        }
                                    });

                                }
                            });

                            // Action 0 asks the device to store its current position under this
                            // preset ID. The toast reports the device's result code, where 0
                            // counts as success.
                            presetController.setDevicePreset(device.getDeviceId(), device.getPassword(), preset, 0, 0, new DeviceCommands.FiveValueCallback() {
                                @Override
                                public void onResult(String deviceId, int result, int value1, int value2, int value3) {
                                    ToastUtil.showShort(context, result == 0 ? R.string.operator_success : R.string.operator_failed);
                                }
                            });
                        } else if (which == 1) {
                            // delete preset
                            PresetDb presetDb = new PresetDb(IpcVideoActivity.this.context);
                            // Only the local row is removed. No command is sent to the device for
                            // this preset, and the list is reloaded from the database right after.
                            presetDb.deleteById(entry.presetId);
                            presetAdapter.loadPresets(device.getDeviceId(),0);

                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet sheet, boolean isCancel) {

                    }
                }).show();
                return false;
            }
        });

        topBar = this.findViewById(R.id.topBar);
        topBar.setTitle(device.getName());
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Exit sequence shared with back in portrait and with cancelling the password
                // dialog: mark finishing, reset the connect controller, stop playback and the
                // recording UI, then finish.
                finishing = true;
                connectController.reset();

                VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);

                finish();
            }
        });
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {

                // Opens a loading dialog and asks for the device version over ptzController. The
                // reply goes to onDeviceInfoResult, which opens the settings page on success.
                progressDialog = DialogUtils.showLoadingDialog(context);
                ptzController.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int port, String version, int accessLevel, boolean hide, long expire) {
                        onDeviceInfoResult(deviceId, result, port, version, accessLevel, hide, expire);
                    }
                });
                // Dismissing the dialog resets ptzController, whether the user cancels it or
                // onDeviceInfoResult dismisses it after a reply, because Dialog.dismiss fires this
                // listener.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ptzController.reset();
                    }
                });

            }
        });

        loadingView = findViewById(R.id.loadingView);

        videoLayout = this.findViewById(R.id.layout_video);
        videoView = this.findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);

        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        int w = IpcVideoActivity.this.getResources().getDisplayMetrics().widthPixels;
        // Portrait height keeps a 16:9 box across the screen width. With 1080 px of width, 1080 *
        // 9 / 16 is 607 after integer division. onConfigurationChanged repeats this when returning
        // to portrait.
        int h = w * 9 / 16;
        layoutParams.height = h;
        videoLayout.setLayoutParams(layoutParams);

        visitorNumberLayout = this.findViewById(R.id.layout_visitor_number);
        visitorNumberText = this.findViewById(R.id.text_view_number);
        eyeImage = this.findViewById(R.id.image_eye);
        pageTopLayout = this.findViewById(R.id.layout_page_top);



        lightLayout = findViewById(R.id.layout_light);
        lightModeLayout = findViewById(R.id.layout_light_mode);
        lightButton = findViewById(R.id.button_light);
        lightImage = findViewById(R.id.image_light);
        brightnessButton = findViewById(R.id.button_brightness);
        brightnessImage = findViewById(R.id.image_brightness);
        lightButton.setOnClickListener(this);
        // Both light buttons stay hidden unless the product is in group T, which is checked at the
        // end of this method.
        lightButton.setVisibility(View.GONE);
        brightnessButton.setOnClickListener(this);
        brightnessButton.setVisibility(View.GONE);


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
        // The brightness panel starts closed and is opened by the brightness button in onClick.
        brightnessView.setVisibility(View.GONE);
        brightnessSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressEnd(float progress) {
                // Progress is scaled to a whole number and truncated, and 0 is raised to 1, so the
                // smallest value ever sent is 1. For example, 0.575 becomes 57 and 0.004 becomes
                // 1. Only the end of a drag sends the command; the reply is ignored.
                int tmp = (int) (progress * 100);
                if (tmp == 0) tmp = 1;
                brightnessText.setText(String.valueOf(tmp));
                brightnessController.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), tmp, 0, new DeviceCommands.SetBrightnessCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int presetID, int bright) {

                    }
                });
            }

            @Override
            public void onProgressChange(float progress) {
                // While the slider is being dragged, only the label changes, with the same
                // scaling, so no command goes out until the drag ends.
                int tmp = (int) (progress * 100);
                if (tmp == 0) tmp = 1;
                brightnessText.setText(String.valueOf(tmp));
            }
        });




        captureButton = this.findViewById(R.id.layout_button_capture);
        modeButton = this.findViewById(R.id.layout_button_mode);
        volumeButton = this.findViewById(R.id.layout_button_volume);
        recordButton = this.findViewById(R.id.layout_button_record);
        flipButton = this.findViewById(R.id.layout_button_flip);
        fullScreenButton = this.findViewById(R.id.layout_full_screen);

        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        volumeImage = this.findViewById(R.id.image_volume);
        flipImage = this.findViewById(R.id.image_flip);


        recordStateLayout = this.findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);

        recordFlicker = this.findViewById(R.id.flickerView);

        modeText = this.findViewById(R.id.text_mode);


        videoModeView = this.findViewById(R.id.videoModeView);
        // Starting mode is 1. onFrame replaces it once frames arrive, based on the product group.
        videoModeView.setMode(1);
        videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View view, int mode) {
                videoModeView.setVisibility(View.GONE);
                // The choice is stored in AuthUtils under the device ID, which is the key
                // connectDevice passes to AuthUtils.get on later connections. Option 0 with the
                // chosen mode is also sent straight to the device.
                AuthUtils.put(device.getDeviceId(), mode);

                Log.e("qqq", mode+"");

                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, mode);
            }
        });

        powerView = this.findViewById(R.id.powerView);
        signalView = this.findViewById(R.id.signalView);

        deviceControlView = this.findViewById(R.id.deviceControlView);

        bottomBarLayout = this.findViewById(R.id.layout_bottom_bar);
        bottomBarLayout.setClickable(true);
        bottomBarLayout.setVisibility(View.GONE);
        bottomSpaceLeft = this.findViewById(R.id.video_bottom_space_left);
        bottomSpaceRight = this.findViewById(R.id.video_bottom_space_right);
        modeText2 = this.findViewById(R.id.text_mode2);
        volumeImage2 = this.findViewById(R.id.image_volume2);
        flipImage2 = this.findViewById(R.id.image_flip2);


        halfScreenButton = this.findViewById(R.id.layout_button_half_screen);
        captureButton2 = this.findViewById(R.id.layout_button_capture2);
        modeButton2 = this.findViewById(R.id.layout_button_mode2);
        volumeButton2 = this.findViewById(R.id.layout_button_volume2);
        recordButton2 = this.findViewById(R.id.layout_button_record2);
        flipButton2 = this.findViewById(R.id.layout_button_flip2);
        zoomButton2 = this.findViewById(R.id.layout_button_zoom2);
        captureButton2.setOnClickListener(this);
        volumeButton2.setOnClickListener(this);
        recordButton2.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        flipButton2.setOnClickListener(this);
        zoomButton2.setOnClickListener(this);
        halfScreenButton.setOnClickListener(this);
        zoomButton2.setVisibility(View.GONE);

        zoomView = findViewById(R.id.zoomView);


        voiceView = this.findViewById(R.id.voiceView);
        // Passes two ARGB colours to the voice view, which stays hidden until the landscape layout
        // shows it for devices with audio.
        voiceView.setColors(0x55212121, 0x7fffffff);
        voiceView.setVisibility(View.GONE);
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Removing a queued heartbeatTask first keeps a resume from the previous release
                // from starting playout after this recording begins.
                mainHandler.removeCallbacks(heartbeatTask);
                if (!DensityUtil.isAudioBusy()) {
                    int index = (device.getDeviceType() == 13 || device.getDeviceType() == 4 || device.getDeviceType() == 6 || device.getDeviceType() == 14) ? videoView.getFullScreenIndex() : 0;
                    // Playout is stopped before recording starts at 8000 Hz, so the two directions
                    // never overlap. Device types 13, 4, 6 and 14 talk to the channel currently shown
                    // full screen; every other type uses channel 0.
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(IpcVideoActivity.this.context, 8000, index);
                }
            }

            @Override
            public void onSpeakStop() {
                // Posting with no delay queues the switch back on the main thread instead of
                // running it now, so a press that arrives before it runs can still cancel it.
                mainHandler.postDelayed(heartbeatTask, 0);
            }
        });


        Log.e("Video","deviceID:"+device.getDeviceId()+" deviceType:"+device.getDeviceType());
        // The control view's listener gets the same ptzController that the drag handler and the
        // settings query use.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, this.device, videoView, ptzController);
        deviceControlListener.setListener(new VideoUtils.DeviceControlListener.ControlCallback() {
            @Override
            public void onStart() {
                // Same hand-over as the talk button: pending resumes are cancelled, playout stops,
                // then recording starts.
                mainHandler.removeCallbacks(heartbeatTask);
                // Multi-channel device types send voice to the channel shown full screen; every
                // other type uses channel 0.
                if (!DensityUtil.isAudioBusy()) {
                    int index = (device.getDeviceType() == 13 || device.getDeviceType() == 4 ||
                            device.getDeviceType() == 6 || device.getDeviceType() == 14) ? videoView.getFullScreenIndex() : 0;
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(IpcVideoActivity.this.context, 8000, index);
                }
            }

            @Override
            public void onStop() {
                // Queued rather than run at once, so a new onStart can still cancel it, as with
                // the voice view.
                mainHandler.postDelayed(heartbeatTask, 0);

            }
        });


        // Zoom commands also go through ptzController.
        zoomListener = new VideoUtils.ZoomControlListener(context, device, videoView, ptzController);
        deviceControlView.setDeviceControlViewListener(deviceControlListener);
        zoomView.setZoomViewListener(zoomListener);
        powerView.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);
        // Drag-to-pan is enabled only for device types 5 and 7, and onDragged turns each drag into
        // a timed camera move.
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
            videoView.setDragEnable(true);
        } else {
            videoView.setDragEnable(false);
        }
        // Each animator runs from alpha 0 to 1 with zero duration, so the five portrait buttons
        // end up fully opaque at once.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(flipButton, "alpha", 0f, 1.0f);
        objectAnimator2.setDuration(0);
        objectAnimator2.start();
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(modeButton, "alpha", 0f, 1.0f);
        objectAnimator3.setDuration(0);
        objectAnimator3.start();
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(recordButton, "alpha", 0f, 1.0f);
        objectAnimator4.setDuration(0);
        objectAnimator4.start();
        ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(captureButton, "alpha", 0f, 1.0f);
        objectAnimator5.setDuration(0);
        objectAnimator5.start();
        ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(volumeButton, "alpha", 0f, 1.0f);
        objectAnimator6.setDuration(0);
        objectAnimator6.start();

        videoView.setRenderMode(0);

        // For group T products the light controls are shown, and the current light mode and
        // brightness are fetched so the highlights and slider start from the device's state. The
        // bind-success path in onDeviceInfoChanged repeats this block.
        if (DeviceFeatures.getInstance().isInGroupT(device.getProductId())) {
            lightButton.setVisibility(View.VISIBLE);
            brightnessButton.setVisibility(View.VISIBLE);

            lightModeController.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                @Override
                public void onLightState(String deviceId, int result, int presetID, int lightState) {
                    // Every icon is reset to its plain image and then only the reported mode is
                    // highlighted, so exactly one icon is highlighted for states 0 to 2.
                    lightMode = lightState;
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

            brightnessController.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.BrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceId, int result, int presetID, int bright) {
                    // Reverses the 0-to-1 clamp used on send: a reported 1 puts the slider at 0
                    // and the label at "1", while 45 gives a progress of 0.45 and the label "45".
                    float progress = bright == 1 ? 0f : (float) bright / 100;
                    brightnessSlider.setProgress(progress);
                    brightnessText.setText(String.valueOf(bright));
                }
            });

        } else {
            brightnessButton.setVisibility(View.GONE);
            lightButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onTimeUpdate(JVideoView VideoView, long timeMs) {

    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String deviceId, int visitor) {
        // Shows the count as plain text, so 3 appears as "3".
        visitorNumberText.setText("" + visitor);
    }

    @Override
    public void onDeviceInfoChanged(String deviceId, int errorCode) {
        if (errorCode == 8) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(this.context,
                    this.context.getString(R.string.error_device_password),
                    this.context.getString(R.string.input_correct_device_password),
                    "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String input) {
                            // The new password is saved to DeviceManager before the retry, so it
                            // is kept even if the retry fails again.
                            device.setPassword(input);
                            DeviceManager.getInstance().updateDevice(device);
                            loadingView.setVisibility(View.VISIBLE);
                            connectDevice(device);
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            // Cancelling leaves the page with the same sequence as the top bar's
                            // back button.
                            finishing = true;
                            connectController.reset();
                            VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
                            finish();
                        }
                    });
        } else if (errorCode == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
        } else if (errorCode == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(this.context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Leaves without resetting the connect controller or stopping playback here;
                    // onPause does both as the activity goes away.
                    finishing = true;
                    finish();
                }
            });
        } else if (errorCode == 14) {
            loadingView.setVisibility(View.GONE);

            DialogUtils.showInputDialogWithCancel(this.context, this.context.getString(R.string.bind_device), this.context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String input) {
                    // The bind password comes from the dialog. In the reply, i carries the result
                    // code and accessLevel the level granted.
                    bindController.bindDevice(device.getDeviceId(), input, new DeviceCommands.BindDeviceCallback() {
                        @Override
                        public void onBindDeviceResult(String s, int i, int accessLevel, int port) {
                            if (i == 0) {
                                // After a successful bind, the new password and access level are
                                // stored on the device object and a reconnect starts. The preset
                                // and light controls are then checked again in the same way as
                                // initViews.
                                device.setPassword(input);
                                loadingView.setVisibility(View.VISIBLE);
                                connectDevice(device);
                                DeviceManager.getInstance().setDeviceState(device.getDeviceId(), accessLevel);
                                device.setState(accessLevel);
                                if((device.getDeviceType() == 5 || device.getDeviceType() == 7)){
                                    if(device.getVersion() >= JNat.getInstance().parseVersion("9.1.1") && device.getAccessLevel() == 1){
                                        presetLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (DeviceFeatures.getInstance().isInGroupT(device.getProductId())) {
                                    lightButton.setVisibility(View.VISIBLE);
                                    brightnessButton.setVisibility(View.VISIBLE);

                                    lightModeController.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                                        @Override
                                        public void onLightState(String deviceId, int result, int presetID, int lightState) {
                                            lightMode = lightState;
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

                                    brightnessController.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.BrightnessCallback() {
                                        @Override
                                        public void onWhiteLightBrightnessResult(String deviceId, int result, int presetID, int bright) {
                                            float progress = bright == 1 ? 0f : (float) bright / 100;
                                            brightnessSlider.setProgress(progress);
                                            brightnessText.setText(String.valueOf(bright));
                                        }
                                    });

                                }
                                ToastUtil.showShort(IpcVideoActivity.this.context, R.string.operator_success);

                            } else if (i == 2) {
                                ToastUtil.showShort(IpcVideoActivity.this.context, R.string.error_device_password);
                                finishing = true;
                                finish();

                            } else {
                                ToastUtil.showShort(IpcVideoActivity.this.context, R.string.operator_failed);
                                finishing = true;
                                finish();
                            }
                        }
                    });
                }
            }, new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    finishing = true;
                    finish();
                }
            });
        } else if (errorCode == 13) {
            // nothing to do for this state
        } else {
            // Any other code hides the loader and, unless the page is leaving, shows it again and
            // reconnects to the same device. The toast appends the code to the failure text, so
            // code 5 gives "…:5".
            loadingView.setVisibility(View.GONE);
            if (!finishing) {
                if (device.getDeviceId().equals(deviceId)) {
                    loadingView.setVisibility(View.VISIBLE);
                    connectDevice(device);
                }
            }
            ToastUtil.showShort(context, context.getString(R.string.connect_failed) + ":" + errorCode);
        }
    }

    @Override
    public void onFrame(String deviceId, int level, int port, byte[] frameBuffer, int length) {
        if (DeviceFeatures.getInstance().isInGroupM(device.getProductId())) {
            videoModeView.setMode(2);
        } else if (DeviceFeatures.getInstance().isInGroupN(device.getProductId())) {
            videoModeView.setMode(3);
        } else if(DeviceFeatures.getInstance().isInGroupO(device.getProductId())) {
            videoModeView.setMode(device.getDeviceId().startsWith("PQ")? 6 : 4);
        }else if(DeviceFeatures.getInstance().isInGroupD(device.getProductId())){
            videoModeView.setMode(0);
        }else{
            videoModeView.setMode(1);
        }

        // The ability data in the frame buffer has to be stored before the supportsAudio,
        // supportsZoom and supportsPtz checks below, because those checks read it.
        device.setAbilityInfo(frameBuffer, length);
        SimplexAudioManager.getInstance().setPlayStreamId(0);

        if (DeviceFeatures.getInstance().isInGroupW(device.getProductId())) {
            // For group W products this activity becomes the power monitor's listener, so
            // onPowerChanged updates the battery and signal views. onDestroy stops the monitor.
            DevicePowerMonitor.getInstance().setListener(IpcVideoActivity.this);
            DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
        }
        if (device.supportsAudio(0)) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton2.setVisibility(View.VISIBLE);
        } else {

            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
        }
        // Group D devices below the parsed version of "9.23.1" lose both mode buttons; newer ones
        // keep them.
        if (DeviceFeatures.getInstance().isInGroupD(device.getProductId())) {
            if(device.getVersion()<JNat.getInstance().parseVersion("9.23.1")) {
                modeButton.setVisibility(View.GONE);
                modeButton2.setVisibility(View.GONE);

            }
        }


        // Shows only the zoom, PTZ and audio parts that channel 0 supports.
        deviceControlView.setPartsVisible(device.supportsZoom(0), device.supportsPtz(0), device.supportsAudio(0));

        // Levels 1, 2 and 3 each pick an eye icon; any other level keeps the current icon.
        if (level == 1) {
            eyeImage.setImageResource(R.drawable.ic_eye);
        } else if (level == 2) {
            eyeImage.setImageResource(R.drawable.ic_eye_red);
        } else if (level == 3) {
            eyeImage.setImageResource(R.drawable.ic_eye_yellow);
        }
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public void onSingleTap(JVideoView videoView, int evtid) {
        if (zoomView.getVisibility() == View.VISIBLE) {
            zoomView.setVisibility(View.GONE);
            lightLayout.setVisibility(View.VISIBLE);
        } else {
            if (videoModeView.getVisibility() == View.VISIBLE) {
                videoModeView.setVisibility(View.GONE);
            } else {
                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.setVisibility(View.GONE);
                } else {
                    if (lightModeLayout.getVisibility() == View.VISIBLE) {
                        lightModeLayout.setVisibility(View.GONE);
                    } else {
                        Configuration configuration = context.getResources().getConfiguration();
                        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            VideoUtils.animateLayoutVisibility(this.context, bottomBarLayout.getVisibility() == View.GONE ? true : false, bottomBarLayout);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDoubleTap(JVideoView videoView, int evtid) {
        // Undoes the view's own transform, such as a pinch zoom or pan.
        videoView.resetView();
    }

    @Override
    protected void initData() {

        Window _window = getWindow();
        _window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        _window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AuthUtils.clear();

        // The caller must put a DeviceInfo under the key "device"; otherwise device is null and
        // the log line below throws a NullPointerException.
        device = (DeviceInfo) this.getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_ipc);

        Log.e("Video", "device:" + device.getDeviceId() + " version:" + JNat.getInstance().formatVersion(device.getVersion())+" productID:"+this.device.getProductId());

    }



    @Override
    public void onMessage(String deviceId) {
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(deviceId);

        if (!finishing) {
            if (device.getDeviceId().equals(deviceId)) {
                loadingView.setVisibility(View.VISIBLE);
                connectDevice(device);
            }
        }
    }

    @Override
    public void onFileResult(String deviceId, int fileType) {

        // Saves a screenshot only for this device, but hides the loader whatever the device ID is.
        if (this.device.getDeviceId().equals(deviceId)) {
            VideoUtils.takeScreenshot(deviceId, fileType, this.device.getDeviceType(), this.videoView.getRenderIndex());
        }
        loadingView.setVisibility(View.GONE);
    }



    /**
     * Starts a connection and passes in the value AuthUtils holds for the device, which is where
     * onModeSelected stores the chosen mode. Group E products go through connectController: they
     * set its send timeout and retry count, register a listener that leaves the page with a
     * timeout toast, and connect with connectToV2 after the version reply. Other products call
     * connectTo directly.
     */
    public void connectDevice(DeviceInfo device) {
        if (DeviceFeatures.getInstance().isInGroupE(device.getProductId())) {
            connectController.setSendTimeout(1000);
            connectController.setRetryCount(30000);
            connectController.setReadyCallback(new DeviceCommands.DisconnectListener() {
                @Override
                public void onDisconnect() {
                    finishing = true;

                    VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
                    finish();
                    ToastUtil.showShort(IpcVideoActivity.this.context, IpcVideoActivity.this.context.getString(R.string.connect_failed) + ":timeout");


                }
            });
            connectController.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                @Override
                public void onResult(String deviceId, int result, int port, String version, int i1, boolean b1, long expire) {
                    // The reply's result is not checked, so connectToV2 is called after any
                    // version reply, with false as its last argument.
                    JNat.getInstance().connectToV2(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()), false);

                }
            });
        } else {
            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
        }
    }

    /**
     * Completes the settings-button query. Replies are ignored when no dialog is waiting or when
     * they are for another device. Result 0 refreshes DeviceManager and opens
     * DeviceSettingsActivity with the refreshed device and the access level. Result 2 shows a
     * password toast. Result 8 offers binding unless hide is set, in which case a no-permission
     * prompt is shown. Any other result shows a failure toast.
     */
    protected void onDeviceInfoResult(String deviceId, int result, int port, String version, int accessLevel, boolean hide, long expire) {
        if (this.progressDialog == null) return;
        if (!this.device.getDeviceId().equals(deviceId)) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;

        if (result == 0) {
            Log.e("Video", "get device version:" + version);
            DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
            DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expire);
            DeviceManager.getInstance().setDeviceState(device.getDeviceId(), accessLevel);

            Intent it = new Intent(this.context, DeviceSettingsActivity.class);
            // The reply's port value is written into the local device's type before the settings
            // page is started.
            device.setDeviceType(port);
            it.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
            it.putExtra("accessLevel", accessLevel);
            this.context.startActivity(it);


        } else if (result == 2) {
            ToastUtil.showShort(this.context, R.string.error_device_password);

        } else if (result == 8) {
            if (!hide) {
                DialogUtils.showInputDialog(this.context, this.context.getString(R.string.bind_device), this.context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                    @Override
                    public void onInputConfirmed(String input) {
                        // The bind flow opens its own loading dialog with the same
                        // reset-on-dismiss listener. The new password is saved to DeviceManager
                        // before the bind result is known.
                        progressDialog = DialogUtils.showLoadingDialog(context);
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ptzController.reset();
                            }
                        });
                        device.setPassword(input);
                        DeviceManager.getInstance().updateDevice(device);
                        ptzController.bindDevice(deviceId, input, new DeviceCommands.BindDeviceCallback() {
                            @Override
                            public void onBindDeviceResult(String deviceId, int result, int accessLevel, int value) {
                                // The null check covers the dialog having been dismissed and
                                // cleared already. The bind result only picks a toast here;
                                // nothing reconnects.
                                if (progressDialog != null) {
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
                DialogUtils.showPromptDialog(this.context, R.string.no_permission, null);
            }

        } else {
            ToastUtil.showShort(this.context, R.string.operator_failed);
        }
    }

    @Override
    public void onVideoSizeChanged(JVideoView jVideoView, String deviceId, int width, int height, int frameRate) {
        String resolutionStr = "";
        if (frameRate >= 1920) {
            if (deviceId.startsWith("PQ")) {
                resolutionStr = "2160P";
            } else {
                resolutionStr = "1920P";
            }
        } else if (frameRate >= 1440) {
            resolutionStr = "1440P";
        } else if (frameRate >= 1296) {
            resolutionStr = "1296P";
        } else if (frameRate >= 1080) {
            resolutionStr = "1080P";
        } else if (frameRate >= 720) {
            resolutionStr = "720P";
        } else if (frameRate >= 360) {
            resolutionStr = "360P";
        } else {
            resolutionStr = "SD";
        }
        modeText.setText(resolutionStr);
        modeText2.setText(resolutionStr);
    }

    @Override
    public void onBackPressed() {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishing = true;
            connectController.reset();

            VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_no_prompt:
                noPromptLayout.setVisibility(View.GONE);
                break;
            case R.id.text_no_prompt:
                noPromptLayout.setVisibility(View.GONE);
                AppPreferences.getInstance().setNoPromptSdhd(context, false);
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:

                // both flip icons follow the rotation of the first one
                float targetRotation = flipImage.getRotation() == 0 ? 180 : 0;
                flipImage.animate().rotation(targetRotation);
                flipImage2.animate().rotation(targetRotation);
                // Multi-channel types flip the channel shown full screen and send nothing when
                // that index is -1. Other types flip channel 0. The icons rotate whether or not a
                // command is sent, and only result 8 produces feedback.
                if (device.getDeviceType() == 4 || device.getDeviceType() == 13 ||
                        device.getDeviceType() == 6 || device.getDeviceType() == 14) {
                    if (videoView.getFullScreenIndex() != -1) {
                        flipController.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                            @Override
                            public void onFlipFrameResult(String deviceId, int result) {
                                if (result == 8) {
                                    ToastUtil.showShort(IpcVideoActivity.this.context, R.string.no_permission);
                                }
                            }
                        });
                    }
                } else {
                    flipController.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                        @Override
                        public void onFlipFrameResult(String deviceId, int result) {
                            if (result == 8) {
                                ToastUtil.showShort(IpcVideoActivity.this.context, R.string.no_permission);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                // Opening the mode picker closes the zoom, brightness and light-mode overlays and
                // brings back the light layout, so only one overlay is open at a time.
                lightLayout.setVisibility(View.VISIBLE);
                zoomView.setVisibility(View.GONE);
                brightnessView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);
                if (videoModeView.getVisibility() == View.GONE) {
                    videoModeView.setVisibility(View.VISIBLE);
                } else {
                    videoModeView.setVisibility(View.GONE);
                }
                break;
            case R.id.preset_add:

                // The ID must parse as an integer from 1 to 255. Input such as "0", "256" or text
                // that is not a number is dropped without a message, and an ID already saved for
                // this user, device and channel 0 is rejected with a toast. The preset is sent to
                // the device with action 0. Only on result 0 is a thumbnail taken, a row inserted
                // and the list reloaded, once at once and again when the capture reports back.
                DialogUtils.showInputDialog(context, this.context.getString(R.string.input_preset_index),"","1~255", new DialogUtils.InputConfirmListener() {
                    @Override
                    public void onInputConfirmed(String input) {

                        int presetID;
                        try {
                            presetID = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if(presetID <=0 || presetID > 255) return;
                        PresetDb presetDb = new PresetDb(IpcVideoActivity.this.context);
                        if (presetDb.findPreset(AppPreferences.getInstance().getRecentLoginUserId(IpcVideoActivity.this.context),device.getDeviceId(),0,presetID) != null) {
                            ToastUtil.showShort(IpcVideoActivity.this.context, IpcVideoActivity.this.context.getString(R.string.warn_preset_index_already_exist) + ":" + presetID);
                            return;
                        }
                        progressDialog = DialogUtils.showLoadingDialog(context);

                        // set preset
                        presetController.setDevicePreset(device.getDeviceId(), device.getPassword(), presetID, 0, 0, new DeviceCommands.FiveValueCallback() {
                            @Override
                            public void onResult(String s, int result, int i1, int i2, int i3) {
                                if( progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                if (result == 0) {

                                    VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, presetID, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            postOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    presetAdapter.loadPresets(device.getDeviceId(),0);
                                                }
                                            });

                                        }
                                    });
                                    presetDb.insertPreset(AppPreferences.getInstance().getRecentLoginUserId(IpcVideoActivity.this.context), device.getDeviceId(), 0, "", presetID);

                                    presetAdapter.loadPresets(device.getDeviceId(),0);
                                }
                                ToastUtil.showShort(context, result == 0 ?R.string.operator_success:R.string.operator_failed);
                            }
                        });
                    }
                }).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);


                break;
            case R.id.preset_remove:
                // Local rows for this user, device and channel 0 are deleted and the list reloaded
                // before action 2 with preset 0 is sent. The reply is ignored, so the local list
                // is empty whatever the device answers.
                DialogUtils.showConfirmDialog(context, R.string.clear_preset, R.string.sure_clear_preset, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PresetDb presetDb = new PresetDb(IpcVideoActivity.this.context);
                        presetDb.deleteAll(AppPreferences.getInstance().getRecentLoginUserId(IpcVideoActivity.this.context),device.getDeviceId(),0);
                        presetAdapter.loadPresets(device.getDeviceId(),0);
                        presetController.setDevicePreset(device.getDeviceId(), device.getPassword(), 0, 2, 0, new DeviceCommands.FiveValueCallback() {
                            @Override
                            public void onResult(String deviceId, int result, int value1, int value2, int value3) {

                            }
                        });
                    }
                });
                break;
            case R.id.layout_button_capture:
            case R.id.layout_button_capture2:
                // Captures the frame now being rendered on channel 0. Both outcomes are shown
                // through postOnUi, and a success also sets the device's unread local-image count
                // to 1.
                VideoUtils.saveSnapshot(this.device.getDeviceId(), 0, this.device.getDeviceType(), this.videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    AppPreferences.getInstance().setLocalImageUnreadCount(IpcVideoActivity.this.context, device.getDeviceId(), 1);
                                    ToastUtil.showShort(IpcVideoActivity.this.context, R.string.capture_success);

                                }
                            });

                        } else {
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(IpcVideoActivity.this.context, R.string.capture_failed);
                                }
                            });
                        }
                    }
                });

                break;
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // Only playout is switched; recording is left alone. The icons in both layouts
                // change together, and muted is flipped afterwards so heartbeatTask and onResume
                // respect the new choice.
                if (muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                    volumeImage2.setImageResource(R.drawable.ic_volume_on);
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_off);
                    volumeImage2.setImageResource(R.drawable.ic_volume_off);
                }
                muted = !muted;
                break;
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                // Recording state comes from JNat for channel 0, not from the UI. The flicker and
                // record banner start only when startRecordMp4 returns true, in which case the
                // device's unread recording count is set to 1.
                if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), 0)) {
                    recordFlicker.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), 0);
                } else {
                    if (JNat.getInstance().startRecordMp4(device.getDeviceId(), 0, AppStorage.getLocalRecordDir(), device.getDeviceId())) {
                        AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);

                        recordStateLayout.setVisibility(View.VISIBLE);
                        recordFlicker.start();
                    }
                }
                break;
            case R.id.layout_full_screen:
                // Only the orientation is requested here; the layout changes in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.layout_top_half_screen:
            case R.id.layout_button_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_button_zoom2:
                brightnessView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);

                // Zoom and the light layout swap visibility, so the two never show together. The
                // other overlays are closed first.
                if (zoomView.getVisibility() == View.GONE) {
                    zoomView.setVisibility(View.VISIBLE);
                    lightLayout.setVisibility(View.GONE);
                } else {
                    zoomView.setVisibility(View.GONE);
                    lightLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_light:
                zoomView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                brightnessView.setVisibility(View.GONE);
                // The light-mode panel and the brightness panel each toggle on their own button
                // and close the other overlays when used.
                if (lightModeLayout.getVisibility() == View.GONE) {
                    lightModeLayout.setVisibility(View.VISIBLE);
                } else {
                    lightModeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.button_brightness:
                zoomView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);

                brightnessView.setVisibility(brightnessView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.button_light_mode0:
                // The highlight follows the state the device reports back, not the button that was
                // pressed, so if the device answers with another state, that state is the one
                // highlighted.
                lightModeController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int presetID, int lightState) {
                        lightMode = lightState;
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
                lightModeController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 1, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int presetID, int lightState) {
                        lightMode = lightState;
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
                lightModeController.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 2, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int presetID, int lightState) {
                        lightMode = lightState;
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
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            deviceControlView.setVisibility(View.GONE);

            pageTopLayout.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics dm2 = new DisplayMetrics();
            // The height is read after the rotation, so in landscape the video fills the display's
            // current height.
            int h = IpcVideoActivity.this.getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = h;
            videoLayout.setLayoutParams(layoutParams);

            bottomSpaceLeft.setVisibility(View.VISIBLE);
            bottomSpaceRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            layoutParams2.bottomMargin = DensityUtil.dp2px(this.context, 60);
            videoModeView.setLayoutParams(layoutParams2);
            if (device.supportsAudio(0)) {
                voiceView.setVisibility(View.VISIBLE);
            } else {
                voiceView.setVisibility(View.GONE);
            }
            if (device.supportsZoom(0)) {
                zoomButton2.setVisibility(View.VISIBLE);
            } else {
                zoomButton2.setVisibility(View.GONE);
            }
            // The bottom bar is always animated in on entering landscape; single taps can hide it
            // later.
            VideoUtils.animateLayoutVisibility(this.context, true, bottomBarLayout);
        } else {

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);


            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics dm2 = new DisplayMetrics();
            int w = IpcVideoActivity.this.getResources().getDisplayMetrics().widthPixels;
            int h = w * 9 / 16;
            layoutParams.height = h;
            videoLayout.setLayoutParams(layoutParams);

            deviceControlView.setVisibility(View.VISIBLE);
            pageTopLayout.setVisibility(View.VISIBLE);


            bottomSpaceLeft.setVisibility(View.GONE);
            bottomSpaceRight.setVisibility(View.GONE);


            VideoUtils.animateLayoutVisibility(this.context, false, bottomBarLayout);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            layoutParams2.bottomMargin = DensityUtil.dp2px(this.context, 20);
            videoModeView.setLayoutParams(layoutParams2);

            voiceView.setVisibility(View.GONE);


            // Returning to portrait closes the zoom and brightness overlays and brings back the
            // light layout, the same state initViews leaves.
            lightLayout.setVisibility(View.VISIBLE);
            zoomView.setVisibility(View.GONE);
            brightnessView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevicePowerMonitor.getInstance().stop();
        bindController.reset();
        flipController.reset();
        ptzController.reset();
        lightModeController.reset();
        brightnessController.reset();
        presetController.reset();
        connectController.reset();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (!DensityUtil.isAudioBusy()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }

        finishing = true;
        connectController.reset();

        VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);

    }

    @Override
    public void onResume() {
        super.onResume();
        finishing = false;
        loadingView.setVisibility(View.VISIBLE);
        connectDevice(device);
        if (!DensityUtil.isAudioBusy()) {
            if (!muted) {
                SimplexAudioManager.getInstance().startPlayout();
            }
        }


    }

    @Override
    public void onPowerChanged() {
        Log.e("Video", "onPowerChange");
        if (DevicePowerMonitor.getInstance().getPower(0) > 0) {
            powerView.setVisibility(View.VISIBLE);
            if (DevicePowerMonitor.getInstance().getChargeState(0) == 1) {
                powerView.setCharge(true);
            } else {
                powerView.setCharge(false);
            }
            powerView.setPower(DevicePowerMonitor.getInstance().getPower(0));
        } else {
            powerView.setVisibility(View.GONE);
        }
        if (DevicePowerMonitor.getInstance().getSignal(0) > 0) {
            signalView.setVisibility(View.VISIBLE);
            signalView.setSignal(DevicePowerMonitor.getInstance().getSignal(0));
        } else {
            signalView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps drag velocity to how long the camera moves on channel 0 in the dragged direction. For
     * example, 80 gives 150, 150 gives 250, 250 gives 500, 350 gives 1000 and 450 gives 1700. Only
     * result 8 produces feedback.
     */
    @Override
    public void onDragged(JVideoView videoView, int evtid, int direction, int velocity) {

        // longer drags move the camera for a longer time
        int timeout;

        if (velocity <= 100) {
            timeout = 150;
        } else if (velocity <= 200) {
            timeout = 150 + (velocity - 100) * 2;
        } else if (velocity <= 300) {
            timeout = 300 + (velocity - 200) * 4;
        } else if (velocity <= 400) {
            timeout = (velocity - 300) * 6 + 700;
        } else {
            timeout = (velocity - 400) * 8 + 1300;
        }
        Log.e("Video","fling timeout:"+timeout+" distance:"+velocity);
        ptzController.moveCameraWithTime(device.getDeviceId(), device.getPassword(), 0, direction, timeout, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String s, int result) {
                if (result == 8) {
                    ToastUtil.showShort(IpcVideoActivity.this.context, R.string.no_permission);

                }
            }
        });
    }

    /**
     * Spaces the preset thumbnails with 4 dp above, 6 dp on the left and 5 dp below. The right
     * offset keeps the value the base class set, which is zero.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            outRect.top = DensityUtil.dp2px(IpcVideoActivity.this.context,
                    4);
            outRect.left = DensityUtil.dp2px(IpcVideoActivity.this.context,
                    6);
            outRect.bottom = DensityUtil.dp2px(IpcVideoActivity.this.context, 5);
        }
    }
}
