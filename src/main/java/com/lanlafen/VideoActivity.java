/*
 * Shows the live camera stream for one device passed in the intent, and turns taps, drags and
 * button presses into device commands. initData reads the device and sets the layout, and
 * initViews binds the views and hides controls the device type does not support. onResume connects
 * through JNat, and from then on the JVideoView callbacks (onFrame, onDeviceInfoChanged,
 * onVideoSizeChanged and others) drive the UI. For device types 4 and 6 the screen works as a
 * multi-channel grid whose on/off state lives in channelMask and is sent to the device whenever a
 * channel is opened, closed or made full screen. The exit paths shown here all go through
 * stopPlayback, which runs once, stops recordings, caches preview images, disconnects and
 * finishes.
 */
package com.lanlafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.JNatGuard;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.widget.VoiceView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.NvrEventView;
import com.lanlafen.widget.VoiceWaveView;
import com.lanlafen.widget.ZoomView;
import com.x.ifhome.R;

/**
 * Acts as both the video view listener and the NvrEventView channel listener, so one instance
 * reacts to stream events and to per-channel grid buttons. initViews also registers it as the
 * click listener for every button it binds.
 */
public class VideoActivity extends BaseActivity implements JVideoView.VideoViewListener, NvrEventView.ChannelListener {
    /**
     * Read from the "device" intent extra in initData. Nearly every method dereferences it, so it
     * must be set before initViews or any callback runs.
     */
    DeviceInfo device;

    VoiceView voiceView;
    VoiceWaveView voiceWaveView;
    ZoomView zoomView;
    JLoadingView loadingView;
    JVideoView videoView;
    NvrEventView nvrEventView;
    ImageView eyeIcon;
    TextView modeLabel;

    LinearLayout topBar;
    LinearLayout bottomBar;

    LinearLayout videoModeLayout;
    LinearLayout videoMode2Layout;

    LinearLayout nvrBottomBar;

    RelativeLayout backButton;
    RelativeLayout captureButton;
    RelativeLayout modeButton;
    RelativeLayout volumeButton;
    RelativeLayout recordButton;
    ImageView volumeIcon;
    FlickerView recordFlicker;
    LinearLayout recordStateLayout;

    RelativeLayout visitorNumberLayout;

    RelativeLayout flipButton;
    ImageView flipIcon;

    RelativeLayout zoomButton;

    RelativeLayout nvrHalfScreenButton;
    RelativeLayout nvrCaptureButton;
    RelativeLayout nvrRecordButton;
    RelativeLayout nvrModeButton;

    TextView visitorNumberText;

    TextView modeText;
    TextView nvrModeText;

    Animation slideInBottomAnim;
    Animation slideInTopAnim;
    Animation slideOutBottomAnim;
    Animation slideOutTopAnim;

    /**
     * Guards stopPlayback so its teardown and finish happen once, even when the back button, an
     * error result and onPause all call it.
     */
    boolean stopped = false;

    /**
     * One byte per grid channel: 1 means the channel is wanted and 0 means it is off. The whole
     * array is sent with setDeviceVideoChannelState. Valid indexes are 0 to 8; a larger index
     * throws ArrayIndexOutOfBoundsException.
     */
    byte[] channelMask = {1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Set by the volume button. restoreAudioRunnable reads it so that ending a talk-back session
     * does not restart playout the user had muted.
     */
    boolean muted = false;

    /**
     * Each kind of request uses its own DeviceCommands instance, and onDestroy resets all six.
     */
    DeviceCommands playControl = new DeviceCommands();
    DeviceCommands bindControl = new DeviceCommands();
    DeviceCommands flipControl = new DeviceCommands();
    DeviceCommands ptzControl = new DeviceCommands();
    DeviceCommands zoomControl = new DeviceCommands();
    DeviceCommands flingControl = new DeviceCommands();

    /**
     * Posts onto the main thread; in this class it is used only to delay restoreAudioRunnable.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs 1000 ms after the talk button is released: it ends microphone capture and resumes
     * playout unless muted. onSpeakStart removes any pending run first, so pressing talk again
     * within that second does not get the new recording cut short.
     */
    private Runnable restoreAudioRunnable = new Runnable() {
        @Override
        public void run() {
            SimplexAudioManager.getInstance().stopRecording();
            if (!muted) {
                SimplexAudioManager.getInstance().startPlayout();
            }
        }
    };

    /**
     * Maps ZoomView gestures to camera commands. The plain zoom gestures go through
     * ptzControl.focusCameraWithTime and the fine zoom gestures through
     * zoomControl.zoomCameraWithTime. A click sends a direction code with a fixed duration (100
     * for focus, 200 for zoom), a long press sends the matching code with duration 0, and every
     * release sends code 4 with duration 0. Each callback shows the no-permission toast only when
     * the result is 8.
     */
    private ZoomView.ZoomListener zoomListener = new ZoomView.ZoomListener() {
        @Override
        public void onZoomOutRelease() {
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onFineZoomInLongPress() {
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 2, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onZoomOutClick() {
            // The zoom-out click uses code 1 with 100, mirroring onZoomInClick, which uses code 0.
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 1, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onZoomOutLongPress() {
            // A long press uses code 3 here and 2 for zoom-in, the same pairing the fine zoom
            // handlers use.
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 3, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onFineZoomInRelease() {
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onFineZoomInClick() {
            // The fine zoom-in click uses code 0 with 200, twice the duration of the focus clicks.
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 0, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }

            });
        }

        @Override
        public void onFineZoomOutLongPress() {
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 3, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onZoomInRelease() {
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onZoomInLongPress() {
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 2, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onFineZoomOutRelease() {
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onFineZoomOutClick() {
            zoomControl.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 1, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }

        @Override
        public void onZoomInClick() {
            ptzControl.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, 0, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceId, int result) {
                    if (result == 8)
                        ToastUtil.showShort(context, R.string.no_permission);
                }
            });
        }
    };

    /**
     * Saves the latest frame of each channel as a cached preview image, on a background thread.
     * Type 4 reads channels 0 to 3 and type 6 reads channels 0 to 8, naming the files
     * deviceId_i.cache. Other types read channel 0 into deviceId.cache. For example, device id
     * "A1" of type 4 gives A1_0.cache through A1_3.cache. A channel whose getArgbData returns
     * false is skipped.
     */
    private void saveCacheImages() {
        new Thread() {
            @Override
            public void run() {
                if (device.getDeviceType() == 4) {
                    for (int i = 0; i < 4; i++) {
                        // The pixel buffer holds 1920 * 1080 * 3 / 2 = 3,110,400 ints, and its
                        // length is passed to getArgbData. outWidth[0] and outWidth[1] are then
                        // passed to createBitmap as the width and height.
                        int[] buffer = new int[1920 * 1080 * 3 / 2];
                        int[] outWidth = new int[2];
                        if (JNat.getInstance().getArgbData(i, buffer, buffer.length, outWidth, 0)) {
                            Bitmap bmp = Bitmap.createBitmap(buffer, outWidth[0], outWidth[1], Bitmap.Config.ARGB_8888);
                            AppStorage.saveHeader(bmp, device.getDeviceId() + "_" + i + ".cache");
                            bmp.recycle();
                            // The refresh broadcast goes out once per saved image, so type 6 can
                            // send up to nine of them.
                            Broadcasts.broadcastAction(Broadcasts.Actions.refreshDeviceAction);
                        }
                    }
                } else if (device.getDeviceType() == 6) {
                    for (int i = 0; i < 9; i++) {
                        int[] buffer = new int[1920 * 1080 * 3 / 2];
                        int[] outWidth = new int[2];
                        if (JNat.getInstance().getArgbData(i, buffer, buffer.length, outWidth, 0)) {
                            Bitmap bmp = Bitmap.createBitmap(buffer, outWidth[0], outWidth[1], Bitmap.Config.ARGB_8888);
                            AppStorage.saveHeader(bmp, device.getDeviceId() + "_" + i + ".cache");
                            bmp.recycle();
                            Broadcasts.broadcastAction(Broadcasts.Actions.refreshDeviceAction);
                        }
                    }
                } else {
                    // Single-channel devices save without a channel suffix, so their cache name
                    // differs from the multi-channel pattern.
                    int[] buffer = new int[1920 * 1080 * 3 / 2];
                    int[] outWidth = new int[2];
                    if (JNat.getInstance().getArgbData(0, buffer, buffer.length, outWidth, 0)) {
                        Bitmap bmp = Bitmap.createBitmap(buffer, outWidth[0], outWidth[1], Bitmap.Config.ARGB_8888);
                        AppStorage.saveHeader(bmp, device.getDeviceId() + ".cache");
                        bmp.recycle();
                        Broadcasts.broadcastAction(Broadcasts.Actions.refreshDeviceAction);
                    }
                }
            }
        }.start();
    }

    /**
     * Grabs one frame from the given channel on a background thread and saves it as
     * deviceId_currentMillis.jpg. Callers pass 0 for single-channel devices, the full-screen index
     * from the NVR bar, or a grid index from NvrEventView.
     */
    private void captureSnapshot(final int index) {
        new Thread() {
            @Override
            public void run() {
                int[] buffer = new int[1920 * 1080 * 3 / 2];
                int[] outWidth = new int[2];
                if (JNat.getInstance().getArgbData(index, buffer, buffer.length, outWidth, 0)) {
                    Bitmap bmp = Bitmap.createBitmap(buffer, outWidth[0], outWidth[1], Bitmap.Config.ARGB_8888);
                    AppStorage.saveScreenshot(bmp, device.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                    bmp.recycle();
                    // Only a successful save marks one unread local image.
                    AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceId(), 1);
                    // The toast is posted back to the UI thread because this code runs on the
                    // worker thread.
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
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
        }.start();
    }

    /**
     * Does its work only on the first call. Multi-channel types stop recording on channels 0 to 8
     * and clear the grid's record marks; other types stop channel 0 only. It then stops the blink
     * indicator, starts the preview-cache thread, disconnects all JNat connections and finishes
     * the activity.
     */
    private void stopPlayback() {
        if (!stopped) {
            stopped = true;
            if (device.getDeviceType() == 4 || device.getDeviceType() == 6) {
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 0);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 1);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 2);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 3);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 4);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 5);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 6);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 7);
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 8);
                nvrEventView.clearRecording();
            } else {
                JNatGuard.getInstance().stopRecording(device.getDeviceId(), 0);
            }
            recordFlicker.stop();
            // The cache thread is started while the connection is still up; disconnectAll follows
            // right after on this thread.
            saveCacheImages();
            JNat.getInstance().disconnectAll();
            finish();
        }
    }

    /**
     * Shows or hides the top and bottom control bars with slide animations. A bar is changed only
     * when its visibility differs from the target, so repeated calls do not replay the animation.
     * The bottom bar is not shown for types 4 and 6, which use nvrBottomBar instead. The top bar
     * switches between VISIBLE and INVISIBLE while the bottom bar uses GONE, and the tap handlers
     * test topBar against INVISIBLE to decide which way to toggle.
     */
    private void setBarsVisible(final boolean isVisible) {
        if (isVisible) {
            if (device.getDeviceType() != 4 && device.getDeviceType() != 6) {
                if (bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBar.startAnimation(slideInBottomAnim);
                }
            }

            if (topBar.getVisibility() == View.INVISIBLE) {
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(slideInTopAnim);
            }
        } else {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.startAnimation(slideOutBottomAnim);
                bottomBar.setVisibility(View.GONE);
            }

            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.startAnimation(slideOutTopAnim);
                topBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {
        voiceView = findViewById(R.id.voiceView);
        voiceWaveView = findViewById(R.id.voiceWaveView);
        zoomView = findViewById(R.id.zoomView);
        zoomView.setZoomViewListener(zoomListener);
        loadingView = findViewById(R.id.loadingView);
        nvrEventView = findViewById(R.id.nvrEventView);
        // Stays hidden until onFrame shows it for types 4 and 6.
        nvrEventView.setVisibility(View.GONE);
        nvrEventView.setNvrEventViewListener(this);
        videoView = findViewById(R.id.surfaceView);
        videoView.setJVideoViewListener(this);
        eyeIcon = findViewById(R.id.image_eye);
        modeLabel = findViewById(R.id.textMode);

        slideInBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        slideInTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        slideOutTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);

        topBar = findViewById(R.id.layout_top_bar);
        bottomBar = findViewById(R.id.layout_bottom_bar);

        videoModeLayout = findViewById(R.id.layout_video_mode);
        videoMode2Layout = findViewById(R.id.layout_video_mode2);

        nvrBottomBar = findViewById(R.id.layout_nvr_bottom_bar);

        // Clickable bars consume touches, so taps on the bars are not passed on to the video view
        // underneath.
        topBar.setClickable(true);
        bottomBar.setClickable(true);

        topBar.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.GONE);

        nvrBottomBar.setVisibility(View.GONE);

        backButton = findViewById(R.id.layout_button_back);
        captureButton = findViewById(R.id.layout_button_capture);
        modeButton = findViewById(R.id.layout_button_mode);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        zoomButton = findViewById(R.id.layout_button_zoom);
        backButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        flipIcon = findViewById(R.id.image_flip);
        // All six stream-mode labels share onClick, where each one maps to its own mode code.
        findViewById(R.id.text_hd).setOnClickListener(this);
        findViewById(R.id.text_sd).setOnClickListener(this);
        findViewById(R.id.text_480).setOnClickListener(this);
        findViewById(R.id.text_720).setOnClickListener(this);
        findViewById(R.id.text_1080).setOnClickListener(this);
        findViewById(R.id.text_1296).setOnClickListener(this);

        nvrHalfScreenButton = findViewById(R.id.layout_nvr_half_screen);
        nvrCaptureButton = findViewById(R.id.layout_nvr_button_capture);
        nvrRecordButton = findViewById(R.id.layout_nvr_button_record);
        nvrModeButton = findViewById(R.id.layout_nvr_button_mode);
        nvrHalfScreenButton.setOnClickListener(this);
        nvrCaptureButton.setOnClickListener(this);
        nvrRecordButton.setOnClickListener(this);
        nvrModeButton.setOnClickListener(this);

        volumeIcon = findViewById(R.id.image_volume);

        recordStateLayout = findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);
        recordFlicker = findViewById(R.id.flickerView);

        visitorNumberLayout = findViewById(R.id.layout_visitor_number);
        visitorNumberText = findViewById(R.id.text_view_number);

        modeText = findViewById(R.id.text_mode);
        nvrModeText = findViewById(R.id.text_nvr_mode);

        voiceWaveView.setVisibility(View.GONE);

        // Talk-back controls appear only for types 5, 7, 10 and 11, the same set onResume and
        // onPause use for audio playout.
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7
                || device.getDeviceType() == 10 || device.getDeviceType() == 11) {
            volumeButton.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
        }

        // Drag is enabled only for types 5 and 7; onDragged turns drags into timed camera moves.
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
            videoView.setDragEnable(true);
        } else {
            videoView.setDragEnable(false);
        }

        // The zoom panel button is offered only for types 7 and 10.
        if (device.getDeviceType() == 7 || device.getDeviceType() == 10) {
            zoomButton.setVisibility(View.VISIBLE);
        } else {
            zoomButton.setVisibility(View.GONE);
        }

        //監聽voiceView
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            // The pending restore is cancelled first. Playout is then stopped before recording
            // starts, so speaker output and microphone capture do not run at the same time.
            @Override
            public void onSpeakStart() {
                mainHandler.removeCallbacks(restoreAudioRunnable);
                voiceWaveView.setVisibility(View.VISIBLE);
                SimplexAudioManager.getInstance().stopPlayout();
                SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
            }

            @Override
            public void onSpeakStop() {
                voiceWaveView.setVisibility(View.GONE);
                // Restoring is delayed by one second rather than done at once; a new press within
                // that window cancels it.
                mainHandler.postDelayed(restoreAudioRunnable, 1000);
            }
        });
        // The level callback updates the wave only while the wave is visible, so levels that
        // arrive after onSpeakStop are ignored. onPause clears this listener.
        SimplexAudioManager.getInstance().setLevelListener(new SimplexAudioManager.LevelListener() {
            @Override
            public void onLevel(float level) {
                if (voiceWaveView.getVisibility() == View.VISIBLE)
                    voiceWaveView.setProgress(level);
            }
        });
    }

    @Override
    public void onDeviceInfoChanged(String deviceId, int result) {
        if (result == 8) {
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.error_device_password),
                    context.getString(R.string.input_correct_device_password),
                    "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String password) {
                            device.setPassword(password);
                            DeviceManager.getInstance().updateDevice(device);
                            // The reconnect reuses the view mode last saved for this device by the
                            // mode buttons in onClick.
                            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AppPreferences.getInstance().getLastViewMode(context, device.getDeviceId()));
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            stopPlayback();
                        }
                    });
        } else if (result == 11) {
            stopPlayback();
            ToastUtil.showShort(context, R.string.error_client_version_low);
        } else if (result == 12) {
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    stopPlayback();
                }
            });
        } else if (result == 14) {
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.bind_device),
                    context.getString(R.string.prompt_bind_device),
                    "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String password) {
                            bindControl.bindDevice(device.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceId, int result, int cameraCount, int superDeviceType) {
                                    // Bind result 0 keeps the entered password on device and
                                    // reconnects. Result 2 stops playback with the wrong-password
                                    // toast, and any other result stops playback with operation
                                    // failed.
                                    if (result == 0) {
                                        device.setPassword(password);
                                        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AppPreferences.getInstance().getLastViewMode(context, device.getDeviceId()));
                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else if (result == 2) {
                                        stopPlayback();
                                        ToastUtil.showShort(context, R.string.error_device_password);
                                    } else {
                                        stopPlayback();
                                        ToastUtil.showShort(context, R.string.operator_failed);
                                    }
                                }
                            });
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            stopPlayback();
                        }
                    });
        } else {
            stopPlayback();
            ToastUtil.showShort(context, context.getString(R.string.connect_failed) + ":" + result);
        }
    }

    /**
     * Shared handler for setDeviceVideoChannelState replies. On 0 it copies channelMask into
     * NvrEventView's active flags for all nine channels, so the grid shows only a mask the device
     * accepted. On 2 it shows the password error, and on any other code the failure toast. In both
     * error cases the grid flags stay as they were, while channelMask keeps the value that was
     * sent.
     */
    public void onOperateResult(String deviceId, int result) {
        if (result == 0) {
            for (int i = 0; i < 9; i++)
                nvrEventView.setActive(i, channelMask[i] != 0);
        } else if (result == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
        } else {
            ToastUtil.showShort(context, R.string.operator_failed);
        }
    }

    @Override
    public void onFrame(String deviceId, int connectionType, int fps, byte[] buf, int length) {
        if (device.getDeviceType() == 4) {
            videoView.setRenderMode(1);
            nvrEventView.setVisibility(View.VISIBLE);
            nvrEventView.setLayoutMode(context, 1);
        } else if (device.getDeviceType() == 6) {
            videoView.setRenderMode(2);
            nvrEventView.setVisibility(View.VISIBLE);
            nvrEventView.setLayoutMode(context, 2);
        } else {
            nvrEventView.setVisibility(View.GONE);
            videoView.setRenderMode(0);
        }
        visitorNumberLayout.setVisibility(View.VISIBLE);
        // connectionType values 1, 2 and 3 choose the eye icon and mode label. Any other value
        // leaves both unchanged.
        if (connectionType == 1) {
            eyeIcon.setImageResource(R.drawable.ic_eye);
            modeLabel.setText("Mode:P2P");
        } else if (connectionType == 2) {
            eyeIcon.setImageResource(R.drawable.ic_eye_red);
            modeLabel.setText("Mode:Relay");
        } else if (connectionType == 3) {
            eyeIcon.setImageResource(R.drawable.ic_eye_yellow);
            modeLabel.setText("Mode:LAN");
        }
        loadingView.setVisibility(View.GONE);
        setBarsVisible(true);
    }

    @Override
    public void onMessage(String msg) {
        stopPlayback();
    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String deviceId, int visitorNumber) {
        visitorNumberText.setText(visitorNumber + "");
    }

    @Override
    public void onTimeUpdate(JVideoView videoView, long time) {
    }

    @Override
    public void onDragged(JVideoView videoView, int index, int direction, int distance) {
        // 拖动距离越长，云台转动时间越长
        int t = 150;
        if (distance <= 100)
            t = 150;
        else if (distance > 100 && distance <= 200)
            t = 150 + (distance - 100) * 2;
        else if (distance > 200 && distance <= 300)
            t = 300 + (distance - 200) * 4;
        else if (distance > 300 && distance <= 400)
            t = 700 + (distance - 300) * 6;
        else
            t = 1300 + (distance - 400) * 8;
        Log.e("my", "fling timeout:" + t + " distance:" + distance);
        // Only result 8 is reported, as a no-permission toast; other results are ignored.
        flingControl.moveCameraWithTime(device.getDeviceId(), device.getPassword(), 0, direction, t, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String deviceId, int result) {
                if (result == 8) {
                    ToastUtil.showShort(context, R.string.no_permission);
                }
            }
        });
    }

    @Override
    public void onVideoSizeChanged(JVideoView videoView, String deviceId, int channel, int width, int height) {
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6) {
            int mode = 0;
            if (width >= 1280)
                mode = 0;
            else
                mode = 1;
            nvrEventView.setStreamMode(channel, mode);
            if (videoView.getFullScreenIndex() == channel) {
                if (mode == 0)
                    this.nvrModeText.setText(R.string.hd);
                else
                    this.nvrModeText.setText(R.string.sd);
            }
        } else {
            if (width >= 1280)
                modeText.setText(R.string.hd);
            else
                modeText.setText(R.string.sd);
        }
    }

    @Override
    public void onSingleTap(JVideoView videoView, int index) {
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6) {
            if (videoView.getFullScreenIndex() != -1) {
                if (topBar.getVisibility() == View.INVISIBLE) {
                    nvrBottomBar.setVisibility(View.VISIBLE);
                    nvrBottomBar.startAnimation(slideInBottomAnim);
                } else {
                    nvrBottomBar.startAnimation(slideOutBottomAnim);
                    nvrBottomBar.setVisibility(View.GONE);
                    videoModeLayout.setVisibility(View.GONE);
                }
                videoModeLayout.setVisibility(View.GONE);
                zoomView.setVisibility(View.GONE);
                // topBar is read before setBarsVisible changes it, so the top bar follows the same
                // direction as the NVR bar above.
                setBarsVisible(topBar.getVisibility() == View.INVISIBLE);
            } else {
                nvrEventView.setControlsShown(index, !nvrEventView.isControlsShown(index));
            }
        } else {
            if (topBar.getVisibility() == View.INVISIBLE) {
                setBarsVisible(true);
            } else {
                setBarsVisible(false);
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                zoomView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDoubleTap(JVideoView video, int index) {
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6) {
            if (video.getFullScreenIndex() != -1) {
                channelMask[0] = 1;
                channelMask[1] = 1;
                channelMask[2] = 1;
                channelMask[3] = 1;
                channelMask[4] = 1;
                channelMask[5] = 1;
                channelMask[6] = 1;
                channelMask[7] = 1;
                channelMask[8] = 1;
                // Index 255 is passed here instead of a single channel index, before the full mask
                // is sent.
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 255, 1);
                playControl.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), channelMask,
                        new DeviceCommands.VideoChannelStateCallback() {
                            @Override
                            public void onResult(String deviceId, int result) {
                                onOperateResult(deviceId, result);
                            }
                        });
                setBarsVisible(true);
                nvrEventView.setVisibility(View.VISIBLE);
                nvrBottomBar.setVisibility(View.GONE);
                recordFlicker.stop();

                recordStateLayout.setVisibility(View.GONE);
                // The index -1 marks grid mode, which onSingleTap and the NVR buttons check.
                video.setFullScreenIndex(-1);
                videoModeLayout.setVisibility(View.GONE);
            } else {
                channelMask[0] = 0;
                channelMask[1] = 0;
                channelMask[2] = 0;
                channelMask[3] = 0;
                channelMask[4] = 0;
                channelMask[5] = 0;
                channelMask[6] = 0;
                channelMask[7] = 0;
                channelMask[8] = 0;
                // Example: index 3 gives the mask 0,0,0,1,0,0,0,0,0.
                channelMask[index] = 1;
                playControl.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), channelMask,
                        new DeviceCommands.VideoChannelStateCallback() {
                            @Override
                            public void onResult(String deviceId, int result) {
                                onOperateResult(deviceId, result);
                            }
                        });
                nvrEventView.setVisibility(View.GONE);
                video.setFullScreenIndex(index);
                nvrBottomBar.setVisibility(View.VISIBLE);
                nvrBottomBar.startAnimation(slideInBottomAnim);
                if (nvrEventView.getStreamMode(index) == 0) {
                    nvrModeText.setText(R.string.hd);
                } else {
                    nvrModeText.setText(R.string.sd);
                }
                // This is read after setFullScreenIndex(index), so the recording check applies to
                // the channel just opened.
                if (JNatGuard.getInstance().isRecording(device.getDeviceId(), video.getFullScreenIndex())) {
                    recordStateLayout.setVisibility(View.VISIBLE);
                    recordFlicker.start();
                }
            }
        } else {
            video.resetView();
        }
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        //锁屏时显示并解除锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //点亮并保持亮屏
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getSerializableExtra returns null when the extra is missing, and the later calls on
        // device would then throw NullPointerException.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onStreamModeChanged(int index, int mode) {
        DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), index, mode);
    }

    @Override
    public void onCapture(int index) {
        captureSnapshot(index);
    }

    @Override
    public void onChannelStateChanged(int index) {
        channelMask[index] = channelMask[index] == 1 ? (byte) 0 : (byte) 1;
        if (channelMask[index] == 1) {
            DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), index, 1);
        }
        playControl.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), channelMask,
                new DeviceCommands.VideoChannelStateCallback() {
                    @Override
                    public void onResult(String deviceId, int result) {
                        onOperateResult(deviceId, result);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playControl.reset();
        bindControl.reset();
        flipControl.reset();
        ptzControl.reset();
        zoomControl.reset();
        flingControl.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AppPreferences.getInstance().getLastViewMode(context, device.getDeviceId()));
        // Audio playout starts only on non-tablet screens and only for the talk-back device types.
        if (!DensityUtil.isTablet()) {
            if (device.getDeviceType() == 7 || device.getDeviceType() == 5
                    || device.getDeviceType() == 10 || device.getDeviceType() == 11) {
                SimplexAudioManager.getInstance().startPlayout();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause always ends in stopPlayback and finish, so these are never needed again.
        mainHandler.removeCallbacks(restoreAudioRunnable);
        SimplexAudioManager.getInstance().setLevelListener(null);
        // Uses the same tablet and device-type check as onResume, so audio is stopped under the
        // same condition it was started.
        if (!DensityUtil.isTablet()) {
            if (device.getDeviceType() == 7 || device.getDeviceType() == 5
                    || device.getDeviceType() == 10 || device.getDeviceType() == 11) {
                SimplexAudioManager.getInstance().stopPlayout();
                SimplexAudioManager.getInstance().stopRecording();
            }
        }
        //停止本地录像
        stopPlayback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_button_flip:
                // The icon's rotation (0 or 180) is only a visual toggle; the flip command carries
                // no direction and always targets channel 0.
                if (flipIcon.getRotation() == 0) {
                    flipIcon.animate().rotation(180);
                } else {
                    flipIcon.animate().rotation(0);
                }
                flipControl.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                    @Override
                    public void onFlipFrameResult(String deviceId, int result) {
                        if (result == 8) {
                            ToastUtil.showShort(context, R.string.no_permission);
                        }
                    }
                });
                break;
            case R.id.layout_button_mode:
                zoomView.setVisibility(View.GONE);
                // For the listed firmware version values, the alternate panel videoMode2Layout is
                // toggled; any other version toggles videoModeLayout. The zoom view is closed
                // either way.
                if (device.getVersion() == 19060400001L || device.getVersion() == 19060600002L
                        || device.getVersion() == 19060600003L
                        || device.getVersion() == 19060600004L
                        || device.getVersion() == 19061800001L) {
                    if (videoMode2Layout.getVisibility() == View.GONE) {
                        videoMode2Layout.setVisibility(View.VISIBLE);
                    } else {
                        videoMode2Layout.setVisibility(View.GONE);
                    }
                } else {
                    if (videoModeLayout.getVisibility() == View.GONE) {
                        videoModeLayout.setVisibility(View.VISIBLE);
                    } else {
                        videoModeLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.text_sd:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                // Single-channel types save mode 1 per device and apply it to channel 0. Types 4
                // and 6 apply it to the current full-screen channel and do not save it.
                if (device.getDeviceType() != 4 && device.getDeviceType() != 6) {
                    AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 1);
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 1);
                } else {
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), 1);
                }
                break;
            case R.id.text_hd:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                if (device.getDeviceType() != 4 && device.getDeviceType() != 6) {
                    AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 0);
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 0);
                } else {
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), 0);
                }
                break;
            // The resolution buttons always target channel 0. They save codes 1, 8, 7 and 6 for
            // 480, 720, 1080 and 1296, and onResume reconnects with the saved code.
            case R.id.text_480:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 1);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 1);
                break;
            case R.id.text_720:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 8);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 8);
                break;
            case R.id.text_1080:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 7);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 7);
                break;
            case R.id.text_1296:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                AppPreferences.getInstance().setLastViewMode(context, device.getDeviceId(), 6);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, 6);
                break;
            case R.id.layout_button_capture:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                captureSnapshot(0);
                break;
            case R.id.layout_button_record:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                // Toggles recording on channel 0. If startRecording returns false, the UI stays
                // unchanged; a successful start marks one unread local recording.
                if (JNatGuard.getInstance().isRecording(device.getDeviceId(), 0)) {
                    recordFlicker.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNatGuard.getInstance().stopRecording(device.getDeviceId(), 0);
                } else {
                    if (JNatGuard.getInstance().startRecording(device.getDeviceId(), 0, device.getDeviceId())) {
                        AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                        recordStateLayout.setVisibility(View.VISIBLE);
                        recordFlicker.start();
                    }
                }
                break;
            case R.id.layout_button_volume:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                if (muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeIcon.setImageResource(R.drawable.ic_volume_on);
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeIcon.setImageResource(R.drawable.ic_volume_off);
                }
                // muted is flipped after the audio change, so it always matches the state just
                // applied.
                muted = !muted;
                break;
            case R.id.layout_button_zoom:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                if (zoomView.getVisibility() == View.GONE) {
                    zoomView.setVisibility(View.VISIBLE);
                } else {
                    zoomView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_button_back:
                // Back ends the session directly; stopPlayback also finishes the activity.
                stopPlayback();
                break;
            case R.id.layout_nvr_half_screen:
                // Performs the same grid-restore steps as leaving full screen in onDoubleTap, and
                // also closes both mode panels.
                channelMask[0] = 1;
                channelMask[1] = 1;
                channelMask[2] = 1;
                channelMask[3] = 1;
                channelMask[4] = 1;
                channelMask[5] = 1;
                channelMask[6] = 1;
                channelMask[7] = 1;
                channelMask[8] = 1;
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 255, 1);
                playControl.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), channelMask,
                        new DeviceCommands.VideoChannelStateCallback() {
                            @Override
                            public void onResult(String deviceId, int result) {
                                onOperateResult(deviceId, result);
                            }
                        });
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                setBarsVisible(true);
                nvrEventView.setVisibility(View.VISIBLE);
                nvrBottomBar.setVisibility(View.GONE);
                recordFlicker.stop();
                recordStateLayout.setVisibility(View.GONE);
                videoView.setFullScreenIndex(-1);
                break;
            case R.id.layout_nvr_button_capture:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                // Captures the channel currently shown full screen.
                captureSnapshot(videoView.getFullScreenIndex());
                break;
            case R.id.layout_nvr_button_mode:
                // Only videoModeLayout is toggled here; the version check used by
                // layout_button_mode does not apply to the NVR bar.
                if (videoModeLayout.getVisibility() == View.GONE) {
                    videoModeLayout.setVisibility(View.VISIBLE);
                } else {
                    videoModeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_nvr_button_record:
                videoModeLayout.setVisibility(View.GONE);
                videoMode2Layout.setVisibility(View.GONE);
                // Records the full-screen channel and copies the state into NvrEventView, so the
                // grid shows the record mark after returning.
                if (JNatGuard.getInstance().isRecording(device.getDeviceId(), videoView.getFullScreenIndex())) {
                    recordFlicker.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNatGuard.getInstance().stopRecording(device.getDeviceId(), videoView.getFullScreenIndex());
                    nvrEventView.setRecording(videoView.getFullScreenIndex(), false);
                } else {
                    if (JNatGuard.getInstance().startRecording(device.getDeviceId(), videoView.getFullScreenIndex(), device.getDeviceId())) {
                        AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                        recordStateLayout.setVisibility(View.VISIBLE);
                        recordFlicker.start();
                        nvrEventView.setRecording(videoView.getFullScreenIndex(), true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFullScreen(int index) {
        channelMask[0] = 0;
        channelMask[1] = 0;
        channelMask[2] = 0;
        channelMask[3] = 0;
        channelMask[4] = 0;
        channelMask[5] = 0;
        channelMask[6] = 0;
        channelMask[7] = 0;
        channelMask[8] = 0;
        channelMask[index] = 1;
        playControl.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), channelMask,
                new DeviceCommands.VideoChannelStateCallback() {
                    @Override
                    public void onResult(String deviceId, int result) {
                        onOperateResult(deviceId, result);
                    }
                });
        nvrEventView.setVisibility(View.GONE);
        videoView.setFullScreenIndex(index);
        nvrBottomBar.setVisibility(View.VISIBLE);
        nvrBottomBar.startAnimation(slideInBottomAnim);
        if (nvrEventView.getStreamMode(index) == 0) {
            nvrModeText.setText(R.string.hd);
        } else {
            nvrModeText.setText(R.string.sd);
        }
        if (JNatGuard.getInstance().isRecording(device.getDeviceId(), videoView.getFullScreenIndex())) {
            recordStateLayout.setVisibility(View.VISIBLE);
            recordFlicker.start();
        }
    }

    @Override
    public void onRecord(int index) {
        if (JNatGuard.getInstance().isRecording(device.getDeviceId(), index)) {
            nvrEventView.setRecording(index, false);
            JNatGuard.getInstance().stopRecording(device.getDeviceId(), index);
        } else {
            if (JNatGuard.getInstance().startRecording(device.getDeviceId(), index, device.getDeviceId())) {
                AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                nvrEventView.setRecording(index, true);
            }
        }
    }
}
