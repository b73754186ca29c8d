/*
 * Shows live video from one device at a time, lets the user switch to another online device from a
 * horizontal strip, and offers controls for capture, MP4 recording, flip, quality mode, audio,
 * talk-back, lights, brightness and camera movement. initData reads the DeviceInfo from the
 * launching intent, and initViews wires every view and applies a first per-type layout. onResume
 * asks the device for its version and calls JNat.connectTo from the reply; onFrame then
 * reconfigures the controls, and onDeviceInfoChanged handles connection errors with dialogs or a
 * reconnect. Nearly every handler reads the shared fields device, muted and suspended and the
 * video view's full-screen index, where -1 means no single channel is enlarged, to decide which
 * channel an action targets. stopVideo runs on pause, back, token expiry and device switches, and
 * it stops recordings and drops connections before any new connect.
 */
package com.lanlafen;

import com.afollestad.materialdialogs.MaterialDialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.adapter.DeviceSelectAdapter;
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

import java.util.List;

/**
 * Listens to three sources: the device strip through onSelect, the video view through taps, drags,
 * size and visitor callbacks, and the power monitor through onPowerChanged. The other overrides,
 * such as onFrame, onMessage, onFileResult, onDeviceInfoChanged and onClick, are called from
 * outside this class. Device type numbers split the code into two families: types 4, 6 and 14
 * start in a multi-view grid and need a channel chosen by double tap, while type 13 always has a
 * selected channel from the wakeup strip.
 */
public class XVideoActivity extends BaseActivity
        implements DeviceSelectAdapter.DeviceSelectListener, JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    DeviceSelectAdapter deviceAdapter;

    JTopBar topBar;
    JLoadingView loadingView;
    JVideoView videoView;
    RelativeLayout videoContainer;
    LinearLayout lightModeLayout;
    RelativeLayout visitorLayout;
    TextView visitorNumberText;
    ImageView eyeImage;

    RelativeLayout lightButton;
    RelativeLayout brightnessButton;
    RelativeLayout captureButton;
    RelativeLayout modeButton;
    RelativeLayout volumeButton;
    RelativeLayout recordButton;
    RelativeLayout flipButton;
    RelativeLayout refreshButton;
    ImageView lightImage;
    ImageView brightnessImage;

    RelativeLayout lightMode0Button;
    RelativeLayout lightMode1Button;
    RelativeLayout lightMode2Button;
    ImageView lightMode0Image;
    ImageView lightMode1Image;
    ImageView lightMode2Image;

    RelativeLayout brightnessView;
    JSlider brightnessSlider;
    TextView brightnessText;
    WakeupChannelView wakeupChannelView;

    ImageView volumeImage;
    ImageView flipImage;
    ImageView bottomSpaceLeft;
    ImageView bottomSpaceRight;

    ImageView refreshImage;
    JLoadingView refreshLoadingView;
    LinearLayout recordStateLayout;
    FlickerView recordFlicker;
    TextView modeText;

    VideoModeView videoModeView;
    DeviceControlView deviceControlView;
    LinearLayout pageTopLayout;

    RelativeLayout fullScreenButton;

    LinearLayout bottomBarLayout;
    RelativeLayout halfScreenButton;
    RelativeLayout topHalfScreenLayout;
    RelativeLayout captureButton2;
    RelativeLayout modeButton2;
    RelativeLayout volumeButton2;
    RelativeLayout recordButton2;
    RelativeLayout flipButton2;
    RelativeLayout zoomButton2;
    TextView modeText2;
    ImageView volumeImage2;
    ImageView flipImage2;
    ZoomView zoomView;
    PowerView powerView;
    VoiceView voiceView;

    DeviceInfo device;
    /**
     * One DeviceCommands object per kind of request. onDestroy resets all nine, while the settings
     * flow resets only ptzCommands when its loading dialog goes away, which leaves the other
     * requests untouched.
     */
    DeviceCommands bindCommands = new DeviceCommands();
    DeviceCommands channelCommands = new DeviceCommands();
    DeviceCommands audioCommands = new DeviceCommands();
    DeviceCommands flipCommands = new DeviceCommands();
    DeviceCommands ptzCommands = new DeviceCommands();
    DeviceCommands lightCommands = new DeviceCommands();
    DeviceCommands brightnessCommands = new DeviceCommands();
    DeviceCommands infoCommands = new DeviceCommands();
    DeviceCommands wakeupCommands = new DeviceCommands();

    /**
     * True while playout is off, either because the user tapped volume or because onFrame forced
     * it off for types 4, 6 and 14. onResume and stopRecordRunnable restart playout only while
     * this is false, and the volume icons are chosen from it.
     */
    boolean muted = false;
    /**
     * Set whenever playback is stopped or given up: pause, back, token expiry, or a cancelled
     * password or bind dialog. While it is true, onMessage and the generic branch of
     * onDeviceInfoChanged do not reconnect, and selecting the same device again in onSelect
     * resumes it.
     */
    boolean suspended = false;

    Animation slideInBottomAnim;
    Animation slideOutBottomAnim;
    Animation slideInTopAnim;
    Animation slideOutTopAnim;

    /**
     * Starts true, which matches the buttons' default alpha of 1. setOverlayVisible compares
     * against it so that a fade only starts when the state actually changes.
     */
    boolean overlayVisible = true;

    /**
     * Loading dialog of the settings flow. handleDeviceVersion acts only while this is non-null
     * and sets it to null after dismissing it, so a second reply for the same request is dropped.
     */
    MaterialDialog progressDialog;

    /**
     * Main-thread handler, used only to post and cancel the delayed stopRecordRunnable for
     * talk-back.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Last light mode reported by the device. The values 0, 1 and 2 highlight the matching icon;
     * any other value leaves all three icons plain.
     */
    int lightMode = 1;

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String deviceID, int number) {
        // Appending the int to an empty string makes it text, because setText with a bare int
        // would be read as a string resource id.
        visitorNumberText.setText("" + number);
    }

    /**
     * Every tap first closes the zoom, brightness, mode and light panels. In landscape it then
     * toggles the bottom bar; for types 4, 6 and 14 it stops right after closing the panels while
     * the grid is shown (index -1). In portrait only the panels close.
     */
    @Override
    public void onSingleTap(JVideoView videoView, int channelID) {
        zoomView.setVisibility(View.GONE);
        brightnessView.setVisibility(View.GONE);
        videoModeView.setVisibility(View.GONE);
        lightModeLayout.setVisibility(View.GONE);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
                if (videoView.getFullScreenIndex() == -1)
                    return;
                if (bottomBarLayout.getVisibility() == View.GONE) {
                    setBottomBarVisible(true);
                    return;
                }
            } else {
                if (bottomBarLayout.getVisibility() == View.GONE) {
                    setBottomBarVisible(true);
                    return;
                }
            }
            // Only reached when the bar was already visible, so a second tap hides it.
            setBottomBarVisible(false);
        }
    }

    /**
     * For types 4, 6 and 14 a double tap switches between the grid and full screen for the tapped
     * channel. Every other type calls resetView on the video view instead.
     */
    @Override
    public void onDoubleTap(JVideoView videoView, int channelID) {
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            if (videoView.getFullScreenIndex() == -1) {
                showFullScreenControls(channelID);
            } else {
                exitFullScreen(channelID);
            }
        } else {
            videoView.resetView();
        }
    }

    @Override
    public void onDragged(JVideoView videoView, int channelID, int direction, int distance) {
        // longer drags move the camera for a longer time
        int timeout = 150;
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
        Log.e("my", "fling timeout:" + timeout + " distance:" + distance);
        // The move always targets channel 0 here, unlike the control pad, which picks the
        // full-screen channel for types 6, 13 and 14. The direction value from the view is passed
        // through unchanged.
        ptzCommands.moveCameraWithTime(device.getDeviceId(), device.getPassword(), 0, direction, timeout, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String deviceID, int error) {
                // Only error 8 gets feedback, as a no-permission toast; every other error is
                // silent.
                if (error == 8) {
                    ToastUtil.showShort(context, R.string.no_permission);
                }
            }
        });
    }

    @Override
    public void onPowerChanged() {
        Log.e("CamViewer-XVideoActivity", "onPowerChange");
        // The badge is hidden unless the device is type 13, a channel is full screen, and the
        // monitor has a reading of 0 or more for that channel. A negative reading hides it as
        // well.
        if (device.getType() != 13 || videoView.getFullScreenIndex() == -1
                || DevicePowerMonitor.getInstance().getPower(videoView.getFullScreenIndex()) < 0) {
            powerView.setVisibility(View.GONE);
        } else {
            powerView.setPower(DevicePowerMonitor.getInstance().getPower(videoView.getFullScreenIndex()));
            powerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoSizeChanged(JVideoView videoView, String deviceID, int channelID, int width, int height) {
        // A width of 1280 or more labels both mode texts HD, and anything narrower labels them SD.
        // For example 1280x720 shows HD and 640x480 shows SD. Height is not looked at, and
        // exitFullScreen puts both labels back to SD.
        if (width >= 1280) {
            modeText.setText(R.string.hd);
            modeText2.setText(R.string.hd);
        } else {
            modeText.setText(R.string.sd);
            modeText2.setText(R.string.sd);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Two actions are subscribed: the device-refresh action, which captureHeaderImage itself
        // broadcasts after saving a thumbnail, and token expiry. Both are handled in
        // onReceiveBroadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcasts.Actions.refreshDeviceAction);
        intentFilter.addAction(Broadcasts.Actions.tokenExpiredAction);
        return intentFilter;
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // These flags let the window appear over the lock screen, turn the screen on and keep it
        // on while the page is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // AuthUtils is emptied before the device is read. Its stored values feed every connectTo
        // call in this class, and onModeSelected writes into it.
        AuthUtils.clear();
        // The intent must carry a Serializable DeviceInfo under the key "device". initViews
        // dereferences device right away, so a missing extra stops the page at its first use.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_x_video);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        // A one-row grid with horizontal orientation gives a sideways strip of device cards.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        deviceAdapter = new DeviceSelectAdapter(context);
        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList();
        // Position of the opened device in the manager's list. The strip scrolls to it after the
        // adapter is set, so the current device is in view.
        int index = DeviceManager.getInstance().indexOfDevice(device.getDeviceId());
        deviceAdapter.setDevices(devices);
        deviceAdapter.setSelectListener(this);
        // Marks the opened device as selected. onSelect later receives the cards the user taps,
        // and its return value tells the adapter whether the selection took.
        deviceAdapter.setSelected(device);
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.scrollToPosition(index);

        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getName());
        // The back arrow sets suspended before stopVideo, so late connection callbacks do not
        // reconnect, and then finishes the activity.
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                suspended = true;
                stopVideo(device.getDeviceId());
                finish();
            }
        });

        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = DialogUtils.showLoadingDialog(context);
                ptzCommands.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
                        handleDeviceVersion(deviceID, error, channels, version, accessLevel, extSupport, expireTime);
                    }
                });
                // Any dismissal, whether by the user or by handleDeviceVersion, resets
                // ptzCommands, which also serves camera movement.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ptzCommands.reset();
                    }
                });
            }
        });

        loadingView = findViewById(R.id.loadingView);
        videoContainer = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);
        powerView = findViewById(R.id.powerView);
        powerView.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        // In portrait the video area is 9/16 of the screen width in height. For example a 1080 px
        // wide screen gives 1080*9/16 = 607 px after integer division. onConfigurationChanged
        // repeats this for portrait and uses the full height for landscape.
        params.height = screenWidth * 9 / 16;
        videoContainer.setLayoutParams(params);

        lightModeLayout = findViewById(R.id.layout_light_mode);
        visitorLayout = findViewById(R.id.layout_visitor_number);
        visitorNumberText = findViewById(R.id.text_view_number);
        eyeImage = findViewById(R.id.image_eye);
        pageTopLayout = findViewById(R.id.layout_page_top);

        lightButton = findViewById(R.id.button_light);
        lightImage = findViewById(R.id.image_light);
        brightnessButton = findViewById(R.id.button_brightness);
        brightnessImage = findViewById(R.id.image_brightness);

        lightButton.setOnClickListener(this);
        // The light and brightness buttons start hidden; onFrame shows them only when the model is
        // in feature group T.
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

        wakeupChannelView = findViewById(R.id.wakeupChannelView);
        // The channel strip starts hidden; onFrame shows it only for type 13.
        wakeupChannelView.setVisibility(View.GONE);
        wakeupChannelView.setOnItemClickListener(new WakeupChannelView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int index) {
                recordFlicker.stop();
                recordStateLayout.setVisibility(View.GONE);
                // 停止所有通道录像
                for (int i = 0; i < 9; i++) {
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), i);
                }

                // 切换通道
                videoView.setPlayUrl(device.getDeviceId());
                videoView.setFullScreenIndex(index);
                // refreshChannelControls reads the light and brightness state for the index set
                // just above, makes that channel the wakeup channel, and updates volume, PTZ parts
                // and the power badge. The power monitor then restarts on the same channel.
                refreshChannelControls(index);
                DevicePowerMonitor.getInstance().restart(index);
            }
        });

        brightnessView = findViewById(R.id.brightnessView);
        brightnessSlider = findViewById(R.id.brightnessSlider);
        brightnessText = findViewById(R.id.brightnessText);
        brightnessView.setVisibility(View.GONE);
        brightnessSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressEnd(float value) {
                // The slider value from 0.0 to 1.0 becomes a percentage, and 0 is sent as 1, so
                // the device is never asked for 0. For example 0.004 gives 0, which is sent as 1,
                // and 0.5 gives 50.
                int progress = (int) (value * 100);
                int probe = progress == 0 ? 1 : progress;
                // Type 13 targets the full-screen channel and every other type targets channel 0.
                // The reply is ignored, so the slider keeps whatever value the user left.
                int ch = device.getType() == 13 ? videoView.getFullScreenIndex() : 0;
                brightnessCommands.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), probe, ch, new DeviceCommands.SetBrightnessCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int progress, int value) {
                    }
                });
            }

            @Override
            public void onProgressChange(float value) {
                // Applies the same 0-to-1 rule as onProgressEnd, so the label shows the value that
                // will be sent on release.
                int progress = (int) (value * 100);
                int probe = progress == 0 ? 1 : progress;
                brightnessText.setText(String.valueOf(probe));
            }
        });

        captureButton = findViewById(R.id.layout_button_capture);
        modeButton = findViewById(R.id.layout_button_mode);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        refreshButton = findViewById(R.id.layout_button_refresh);
        fullScreenButton = findViewById(R.id.layout_full_screen);

        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        volumeImage = findViewById(R.id.image_volume);
        flipImage = findViewById(R.id.image_flip);

        bottomSpaceLeft = findViewById(R.id.video_bottom_space_left);
        bottomSpaceRight = findViewById(R.id.video_bottom_space_right);

        refreshImage = findViewById(R.id.image_refresh);
        refreshLoadingView = findViewById(R.id.loadingView2);

        recordStateLayout = findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);
        recordFlicker = findViewById(R.id.flickerView);
        modeText = findViewById(R.id.text_mode);

        videoModeView = findViewById(R.id.videoModeView);
        // Mode 1 is only the starting value; onFrame sets 2 or 3 for models in feature groups M
        // and N.
        videoModeView.setMode(1);
        videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View itemView, int index) {
                videoModeView.setVisibility(View.GONE);
                // Types 4, 13, 6 and 14 send the chosen option for the current full-screen
                // channel. Every other type puts 0 into AuthUtils for the device, which is the
                // store read by each connectTo here, and sends the option for channel 0.
                if (device.getType() == 4 || device.getType() == 13
                        || device.getType() == 6 || device.getType() == 14) {
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), index);
                } else {
                    AuthUtils.put(device.getDeviceId(), 0);
                    DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, index);
                }
            }
        });

        deviceControlView = findViewById(R.id.deviceControlView);
        deviceControlView.setDeviceControlViewListener(deviceControlListener);

        bottomBarLayout = findViewById(R.id.layout_bottom_bar);
        // The landscape bar is clickable so that touches on it are consumed by the bar and do not
        // reach the video view beneath. It starts hidden.
        bottomBarLayout.setClickable(true);
        bottomBarLayout.setVisibility(View.GONE);
        modeText2 = findViewById(R.id.text_mode2);
        volumeImage2 = findViewById(R.id.image_volume2);
        flipImage2 = findViewById(R.id.image_flip2);

        halfScreenButton = findViewById(R.id.layout_button_half_screen);
        topHalfScreenLayout = findViewById(R.id.layout_top_half_screen);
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
        topHalfScreenLayout.setOnClickListener(this);

        // The zoom button starts hidden; onConfigurationChanged shows it in landscape only for
        // types 7 and 10.
        zoomButton2.setVisibility(View.GONE);
        zoomView = findViewById(R.id.zoomView);
        zoomView.setZoomViewListener(zoomListener);
        voiceView = findViewById(R.id.voiceView);
        voiceView.setColors(1428234529, Integer.MAX_VALUE);
        voiceView.setVisibility(View.GONE);
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Any pending delayed stop is cancelled first, so pressing again within a second
                // of releasing keeps recording. During a phone call (DensityUtil.isInCall) nothing
                // starts.
                uiHandler.removeCallbacks(stopRecordRunnable);
                if (!DensityUtil.isInCall()) {
                    int streamID = 0;
                    // Types 13, 6 and 14 send talk audio to the full-screen channel; every other
                    // type uses stream 0. Playout stops before recording starts.
                    if (device.getType() == 13 || device.getType() == 6 || device.getType() == 14) {
                        streamID = videoView.getFullScreenIndex();
                    }
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, streamID);
                }
            }

            @Override
            public void onSpeakStop() {
                // Recording stops one second after release through stopRecordRunnable, which also
                // resumes playout unless muted. A new press within that second cancels the stop.
                uiHandler.postDelayed(stopRecordRunnable, 1000);
            }
        });

        Log.e("CamViewer-XVideoActivity", "deviceID:" + device.getDeviceId() + " deviceType:" + device.getType());

        // First layout per type. Types 4, 6 and 14 start with no PTZ, zoom or audio parts and no
        // volume button until a channel goes full screen. Type 13 starts on channel 0. All other
        // types follow the abilities of channel 0. onFrame applies the same rules again once video
        // arrives.
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            deviceControlView.setPartsVisible(false, false, false);
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
        } else if (device.getType() == 13) {
            videoView.setFullScreenIndex(0);
            refreshChannelControls(videoView.getFullScreenIndex());
            SimplexAudioManager.getInstance().setPlayStreamId(0);
        } else {
            if (device.hasAudio(0)) {
                volumeButton.setVisibility(View.VISIBLE);
                volumeButton2.setVisibility(View.VISIBLE);
            }
            deviceControlView.setPartsVisible(device.hasPan(0), device.hasZoom(0), device.hasAudio(0));
        }
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            // The overlay buttons fade out for the grid types, and showFullScreenControls fades
            // them back in.
            setOverlayVisible(false);
        } else {
            setOverlayVisible(true);
        }
        // Render mode by type: 4 and 13 use 1, 6 uses 2, 14 uses 3, and others use 0. onFrame
        // repeats the same mapping, so the two places must change together.
        if (device.getType() == 4 || device.getType() == 13) {
            videoView.setRenderMode(1);
        } else if (device.getType() == 6) {
            videoView.setRenderMode(2);
        } else if (device.getType() == 14) {
            videoView.setRenderMode(3);
        } else {
            videoView.setRenderMode(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears suspended and asks for the device version. The connect happens in the
        // reply whatever its error value, and the loading view stays up until onFrame or an error
        // branch hides it.
        suspended = false;
        loadingView.setVisibility(View.VISIBLE);
        infoCommands.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
            @Override
            public void onResult(String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
                JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getType()));
            }
        });

        // Playout resumes only outside a phone call and only when the user has not muted.
        if (!DensityUtil.isInCall()) {
            if (!muted) {
                SimplexAudioManager.getInstance().startPlayout();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending talk-back stop, then stops playout and recording, unless a call is
        // active.
        uiHandler.removeCallbacks(stopRecordRunnable);
        if (!DensityUtil.isInCall()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        // Leaving full screen here also sends all-channel video and audio states to the device.
        // Type 13 keeps its channel index so it returns to the same channel.
        if (videoView.getFullScreenIndex() != -1 && device.getType() != 13) {
            exitFullScreen(videoView.getFullScreenIndex());
        }
        // suspended is set before stopVideo so that callbacks arriving during disconnect do not
        // reconnect.
        suspended = true;
        stopVideo(device.getDeviceId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The power monitor is stopped and all nine command objects are reset, which is every
        // DeviceCommands field this class creates.
        DevicePowerMonitor.getInstance().stop();
        bindCommands.reset();
        channelCommands.reset();
        audioCommands.reset();
        flipCommands.reset();
        ptzCommands.reset();
        lightCommands.reset();
        brightnessCommands.reset();
        wakeupCommands.reset();
        infoCommands.reset();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only returns to portrait. In portrait it stops the video, marks the
        // page suspended and finishes.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            suspended = true;
            stopVideo(device.getDeviceId());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The activity applies each orientation switch itself, so every size, margin and
        // visibility change for landscape and portrait is set by hand here.
        super.onConfigurationChanged(config);
        DisplayMetrics dm;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();
        ViewGroup.LayoutParams params;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Landscape hides the status bar and lets the window extend beyond the screen insets;
            // the portrait branch clears both flags again.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            deviceControlView.setVisibility(View.GONE);
            pageTopLayout.setVisibility(View.GONE);

            params = videoContainer.getLayoutParams();
            dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            // In landscape the video container takes the full screen height, against width*9/16 in
            // portrait.
            params.height = screenHeight;
            videoContainer.setLayoutParams(params);
            bottomSpaceLeft.setVisibility(View.VISIBLE);
            bottomSpaceRight.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams modeParams = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            // The mode popup's bottom margin is 60 dp in landscape and 20 dp in portrait.
            modeParams.bottomMargin = DensityUtil.dpToPx(context, 60);
            videoModeView.setLayoutParams(modeParams);

            // The talk button is shown only in landscape and only for types 5, 7, 10 and 11.
            if (device.getType() == 5 || device.getType() == 7
                    || device.getType() == 10 || device.getType() == 11) {
                voiceView.setVisibility(View.VISIBLE);
            }
            if (device.getType() == 7 || device.getType() == 10) {
                zoomButton2.setVisibility(View.VISIBLE);
            } else {
                zoomButton2.setVisibility(View.GONE);
            }

            // The bottom bar appears at once for single-view types, or when a grid type already
            // has a channel in full screen. In the grid itself only the return-to-portrait strip
            // is shown.
            if ((device.getType() != 4 && device.getType() != 6 && device.getType() != 14)
                    || videoView.getFullScreenIndex() != -1) {
                setBottomBarVisible(true);
            } else {
                topHalfScreenLayout.setVisibility(View.VISIBLE);
            }
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);
            params = videoContainer.getLayoutParams();
            dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            params.height = screenWidth * 9 / 16;
            videoContainer.setLayoutParams(params);
            recyclerView.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            deviceControlView.setVisibility(View.VISIBLE);
            pageTopLayout.setVisibility(View.VISIBLE);
            bottomSpaceLeft.setVisibility(View.GONE);
            bottomSpaceRight.setVisibility(View.GONE);
            // Going back to portrait hides the bar along with the zoom, brightness and half-screen
            // overlays, and restores the strip, top bar and control pad.
            setBottomBarVisible(false);

            RelativeLayout.LayoutParams modeParams = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            modeParams.bottomMargin = DensityUtil.dpToPx(context, 20);
            videoModeView.setLayoutParams(modeParams);

            if (device.getType() == 5 || device.getType() == 7
                    || device.getType() == 10 || device.getType() == 11) {
                voiceView.setVisibility(View.GONE);
            }
            zoomView.setVisibility(View.GONE);
            brightnessView.setVisibility(View.GONE);
            topHalfScreenLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(String deviceID) {
        // Closes the mode popup, passes the id to setPlayUrl, and leaves full screen for types
        // other than 13.
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(deviceID);
        if (videoView.getFullScreenIndex() != -1 && device.getType() != 13) {
            exitFullScreen(videoView.getFullScreenIndex());
        }
        // It reconnects only when the message names the device on screen and the page is not
        // suspended; messages for other devices just reset the view.
        if (!suspended && device.getDeviceId().equals(deviceID)) {
            loadingView.setVisibility(View.VISIBLE);
            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                    AuthUtils.get(device.getDeviceId(), device.getType()));
        }
    }

    @Override
    public void onFileResult(String deviceID, int result) {
        // For the current device, result is passed as the channel argument of captureHeaderImage,
        // together with the device type.
        if (device.getDeviceId().equals(deviceID)) {
            captureHeaderImage(deviceID, result, device.getType());
        }
    }

    @Override
    public void onFrame(String deviceID, int eyeStatus, int displayMode, byte[] data, int len) {
        // onFrame reapplies the whole per-device setup each time it is called. In order it sets
        // the mode range from the model group, the render mode, audio routing, the type 13 channel
        // strip and power monitor, the group T light controls, the PTZ parts, drag and the eye
        // icon, and finally hides the loading view.
        if (DeviceFeatures.getInstance().isInGroupM(device.getModel())) {
            videoModeView.setMode(2);
        } else if (DeviceFeatures.getInstance().isInGroupN(device.getModel())) {
            videoModeView.setMode(3);
        } else {
            videoModeView.setMode(1);
        }
        device.setChannelData(data, len);
        if (device.getType() == 4 || device.getType() == 13) {
            videoView.setRenderMode(1);
        } else if (device.getType() == 6) {
            videoView.setRenderMode(2);
        } else if (device.getType() == 14) {
            videoView.setRenderMode(3);
        } else {
            videoView.setRenderMode(0);
        }
        // The grid types force playout off, show the off icons and set muted. Stream id -1 is the
        // same value exitFullScreen uses when no channel is enlarged.
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            SimplexAudioManager.getInstance().stopPlayout();
            volumeImage.setImageResource(R.drawable.ic_volume_off);
            volumeImage2.setImageResource(R.drawable.ic_volume_off);
            muted = true;

            SimplexAudioManager.getInstance().setPlayStreamId(-1);
        } else if (device.getType() == 13) {
            // Type 13 goes back to channel 0 on each call, so any channel picked earlier in the
            // strip is replaced, and audio is routed to stream 0.
            videoView.setFullScreenIndex(0);
            wakeupChannelView.setSelectedIndex(0);
            refreshChannelControls(videoView.getFullScreenIndex());
            SimplexAudioManager.getInstance().setPlayStreamId(0);
        } else {
            SimplexAudioManager.getInstance().setPlayStreamId(0);
        }

        // Only type 13 shows the channel strip and runs the power monitor, starting at channel 0
        // with this activity as listener. Every other type stops the monitor.
        if (device.getType() == 13) {
            wakeupChannelView.setVisibility(View.VISIBLE);
            DevicePowerMonitor.getInstance().setListener(this);
            DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
        } else {
            wakeupChannelView.setVisibility(View.GONE);
            DevicePowerMonitor.getInstance().stop();
        }

        // For group T models the light and brightness buttons become visible, and the current
        // light mode and brightness of channel 0 are read back.
        if (DeviceFeatures.getInstance().isInGroupT(device.getModel())) {
            lightButton.setVisibility(View.VISIBLE);
            brightnessButton.setVisibility(View.VISIBLE);
            lightCommands.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                @Override
                public void onLightState(String deviceID, int error, int count, int mode) {
                    // The mode from the reply is stored without checking error, then all three
                    // icons are reset and only the matching one is highlighted.
                    lightMode = mode;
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
            brightnessCommands.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.BrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceID, int error, int channelID, int level) {
                    float progress = 0.0f;
                    // Level 1 is shown as slider 0, the reverse of sending 1 when the slider is at
                    // 0. Other levels are divided by 100, so 40 becomes 0.4 and 100 becomes 1.0.
                    if (level == 1) {
                        progress = 0.0f;
                    } else {
                        progress = level / 100.0f;
                    }
                    brightnessSlider.setProgress(progress);
                    brightnessText.setText(String.valueOf(level));
                }
            });
        } else {
            brightnessButton.setVisibility(View.GONE);
            lightButton.setVisibility(View.GONE);
        }
        // The volume buttons are hidden for grid types. For single-view types other than 13 they
        // are shown only if channel 0 has audio, and they are never hidden here.
        if (device.getType() == 6 || device.getType() == 14 || device.getType() == 4) {
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
        } else {
            if (device.getType() != 13) {
                if (device.hasAudio(0)) {
                    volumeButton.setVisibility(View.VISIBLE);
                    volumeButton2.setVisibility(View.VISIBLE);
                }
            }
        }

        // Control pad parts by type: 7 gets all three, 10 gets the first and third, 5 the second
        // and third, and 11 only the third. Other types lose all three, except type 13, which
        // keeps what refreshChannelControls set.
        if (device.getType() == 7) {
            deviceControlView.setPartsVisible(true, true, true);
        } else if (device.getType() == 10) {
            deviceControlView.setPartsVisible(true, false, true);
        } else if (device.getType() == 5) {
            deviceControlView.setPartsVisible(false, true, true);
        } else if (device.getType() == 11) {
            deviceControlView.setPartsVisible(false, false, true);
        } else {
            if (device.getType() != 13)
                deviceControlView.setPartsVisible(false, false, false);
        }
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            setOverlayVisible(false);
        } else {
            setOverlayVisible(true);
        }
        // Drag-to-move is enabled only for display modes 5 and 7, so onDragged fires only then.
        if (displayMode == 5 || displayMode == 7) {
            videoView.setDragEnable(true);
        } else {
            videoView.setDragEnable(false);
        }
        // Eye status 1, 2 and 3 pick plain, red and yellow icons; any other value keeps the
        // current icon.
        if (eyeStatus == 1) {
            eyeImage.setImageResource(R.drawable.ic_eye);
        } else if (eyeStatus == 2) {
            eyeImage.setImageResource(R.drawable.ic_eye_red);
        } else if (eyeStatus == 3) {
            eyeImage.setImageResource(R.drawable.ic_eye_yellow);
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onTimeUpdate(JVideoView videoView, long ts) {
    }

    @Override
    public boolean onSelect(final DeviceInfo deviceInfo, int index) {
        // Returns true only when a connect attempt starts. An offline device gives a toast and
        // returns false.
        if (!deviceInfo.isOnline()) {
            ToastUtil.showShort(context, R.string.device_offline);
            return false;
        }
        videoModeView.setVisibility(View.GONE);
        // The lock is on the class object, so selection is serialised across instances, while the
        // connect itself still happens later in the version reply.
        synchronized (XVideoActivity.class) {
            topBar.setRightButtonHidden(false);
            if (!deviceInfo.getDeviceId().equals(device.getDeviceId())) {
                // The old id is saved before device is replaced, because stopVideo must stop
                // recordings and reset the view for the device being left.
                String oldDeviceID = device.getDeviceId();
                device = deviceInfo;
                topBar.setTitle(device.getName());
                stopVideo(oldDeviceID);
                suspended = false;
                loadingView.setVisibility(View.VISIBLE);
                infoCommands.getDeviceVersion(deviceInfo.getDeviceId(), deviceInfo.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
                        JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getType()));
                    }
                });
                return true;
            }
            // Tapping the device already on screen reconnects only when it was suspended, for
            // example after a cancelled password dialog; otherwise it returns false and nothing
            // changes.
            if (suspended) {
                device = deviceInfo;
                topBar.setTitle(device.getName());
                suspended = false;
                loadingView.setVisibility(View.VISIBLE);
                infoCommands.getDeviceVersion(deviceInfo.getDeviceId(), deviceInfo.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
                        JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getType()));
                    }
                });
                return true;
            }
            return false;
        }
    }

    @Override
    public void onDeviceInfoChanged(String deviceID, int error) {
        // Error 8 asks for a new password, saves it through DeviceManager.updateDevice and
        // reconnects. Cancelling suspends the page, clears the selection and title, and hides the
        // settings button.
        if (error == 8) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.error_device_password),
                    context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String password) {
                            device.setPassword(password);
                            DeviceManager.getInstance().updateDevice(device);
                            loadingView.setVisibility(View.VISIBLE);
                            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getType()));
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            suspended = true;
                            topBar.setRightButtonHidden(true);
                            deviceAdapter.setSelected(null);
                            topBar.setTitle("");
                        }
                    });
        } else if (error == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
        } else if (error == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    suspended = true;
                    topBar.setRightButtonHidden(true);
                    deviceAdapter.setSelected(null);
                    topBar.setTitle("");
                }
            });
        } else if (error == 14) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.bind_device),
                    context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String password) {
                            bindCommands.bindDevice(device.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceID, int error, int accessLevel, int channels) {
                                    // On a successful bind the password is set on device and
                                    // connect is retried. Unlike the error 8 path, it is not
                                    // passed to DeviceManager.updateDevice. Bind error 2 gets a
                                    // password toast, and every failure suspends the page.
                                    if (error == 0) {
                                        device.setPassword(password);
                                        loadingView.setVisibility(View.VISIBLE);
                                        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getType()));
                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else {
                                        if (error == 2) {
                                            ToastUtil.showShort(context, R.string.error_device_password);
                                        } else {
                                            ToastUtil.showShort(context, R.string.operator_failed);
                                        }
                                        suspended = true;
                                        topBar.setRightButtonHidden(true);
                                        deviceAdapter.setSelected(null);
                                        topBar.setTitle("");
                                    }
                                }
                            });

                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            suspended = true;
                            topBar.setRightButtonHidden(true);
                            deviceAdapter.setSelected(null);
                            topBar.setTitle("");
                        }
                    });
        } else if (error == 13) {
        } else {
            // Any other error hides loading and then retries the connect at once if the page is
            // not suspended and the error is for the current device. A device that keeps failing
            // is therefore retried on each report.
            loadingView.setVisibility(View.GONE);
            if (!suspended && device.getDeviceId().equals(deviceID)) {
                loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getType()));
            }
        }
    }

    @Override
    protected void onDeviceRefreshed() {
        // The refresh icon comes back and the strip reloads from the manager. If this never
        // arrives, the 5 s fallback posted in onClick restores the icon.
        refreshImage.setVisibility(View.VISIBLE);
        refreshLoadingView.setVisibility(View.GONE);
        List<DeviceInfo> devices = DeviceManager.getInstance().getDeviceList();
        deviceAdapter.setDevices(devices);
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent.getAction().equals(Broadcasts.Actions.refreshDeviceAction)) {
            String deviceID = intent.getStringExtra("deviceID");
            // A null or empty id is ignored. Otherwise only that device's card is rebound, at the
            // index DeviceManager reports for it.
            if (deviceID == null || "".equals(deviceID)) {
                return;
            }
            int index = DeviceManager.getInstance().indexOfDevice(deviceID);
            deviceAdapter.notifyItemChanged(index);
        } else if (intent.getAction().equals(Broadcasts.Actions.tokenExpiredAction)) {
            // When the token expires the page suspends, disconnects and closes without asking.
            suspended = true;
            stopVideo(device.getDeviceId());
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        DeviceCommands.SetHumanoidLightCallback listener;
        switch (view.getId()) {
            case R.id.layout_button_capture:
            case R.id.layout_button_capture2:
                // Grid and channel types capture only when a channel is full screen, and only that
                // channel. Other types always capture channel 0.
                if (device.getType() == 4 || device.getType() == 13
                        || device.getType() == 6 || device.getType() == 14) {
                    if (videoView.getFullScreenIndex() != -1)
                        captureImage(videoView.getFullScreenIndex());
                } else {
                    captureImage(0);
                }
                break;
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // The volume button toggles playout. For types 6 and 14, unmuting with a channel
                // in full screen also asks the device to enable audio on that channel only.
                if (muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                    volumeImage2.setImageResource(R.drawable.ic_volume_on);
                    if (device.getType() == 6 || device.getType() == 14) {
                        if (videoView.getFullScreenIndex() != -1) {
                            // The array holds 16 channel flags and only the full-screen channel is
                            // set to 1, so the index must be between 0 and 15.
                            byte[] states = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            states[videoView.getFullScreenIndex()] = 1;
                            audioCommands.setAudioChannelState(device.getDeviceId(), device.getPassword(), states, new DeviceCommands.AudioChannelStateCallback() {
                                @Override
                                public void onAudioChannelState(String deviceID, int error) {
                                    if (error != 0) {
                                        if (error == 2) {
                                            ToastUtil.showShort(context, R.string.error_device_password);
                                        } else if (error == 8) {
                                            ToastUtil.showShort(context, R.string.no_permission);
                                        } else {
                                            ToastUtil.showShort(context, R.string.operator_failed);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_off);
                    volumeImage2.setImageResource(R.drawable.ic_volume_off);
                }
                // The flag flips after either branch, so it always describes the state just set.
                muted = !muted;
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                zoomView.setVisibility(View.GONE);
                brightnessView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);
                if (videoModeView.getVisibility() == View.GONE) {
                    videoModeView.setVisibility(View.VISIBLE);
                } else {
                    videoModeView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // The icon rotation toggles between 0 and 180 degrees, and the second icon copies
                // it. The icon turns even when no command is sent, which happens for grid types
                // with no channel in full screen.
                float rotation = flipImage.getRotation();
                float angle = rotation == 0.0f ? 180.0f : 0.0f;
                flipImage.animate().rotation(angle);
                flipImage2.animate().rotation(angle);
                if (device.getType() == 4 || device.getType() == 13
                        || device.getType() == 6 || device.getType() == 14) {
                    if (videoView.getFullScreenIndex() != -1) {
                        flipCommands.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                            @Override
                            public void onFlipFrameResult(String deviceID, int error) {
                                if (error == 8) {
                                    ToastUtil.showShort(context, R.string.no_permission);
                                }
                            }
                        });
                    }
                } else {
                    flipCommands.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                        @Override
                        public void onFlipFrameResult(String deviceID, int error) {
                            if (error == 8) {
                                ToastUtil.showShort(context, R.string.no_permission);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                if (device.getType() == 4 || device.getType() == 13
                        || device.getType() == 6 || device.getType() == 14) {
                    if (videoView.getFullScreenIndex() == -1)
                        return;
                    // The record button toggles. If the channel is already recording, it stops,
                    // hides the indicator and returns. Otherwise it starts, and a false return
                    // from startRecordMp4 returns early, so the indicator stays off.
                    if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), videoView.getFullScreenIndex())) {
                        recordFlicker.stop();
                        recordStateLayout.setVisibility(View.GONE);
                        // stop record
                        JNat.getInstance().stopRecordMp4(device.getDeviceId(), videoView.getFullScreenIndex());
                        return;
                    } else {
                        if (!JNat.getInstance().startRecordMp4(device.getDeviceId(), videoView.getFullScreenIndex(),
                                AppStorage.getLocalRecordDir(), device.getDeviceId()))
                            return;
                    }
                } else {

                    if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), 0)) {
                        recordFlicker.stop();
                        recordStateLayout.setVisibility(View.GONE);
                        JNat.getInstance().stopRecordMp4(device.getDeviceId(), 0);
                        return;
                    } else {
                        if (!JNat.getInstance().startRecordMp4(device.getDeviceId(), 0,
                                AppStorage.getLocalRecordDir(), device.getDeviceId()))
                            return;
                    }
                }

                // Only reached after a successful start: it sets the device's unread
                // local-recording count to 1 and starts the blinking indicator.
                AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                recordStateLayout.setVisibility(View.VISIBLE);
                recordFlicker.start();
                break;
            case R.id.layout_button_refresh:
                // The icon is swapped for a spinner. If refreshDeviceStatus(false) returns false,
                // the swap is undone at once; otherwise the spinner clears after 5000 ms, or
                // earlier when onDeviceRefreshed runs.
                refreshImage.setVisibility(View.GONE);
                refreshLoadingView.setVisibility(View.VISIBLE);
                if (!DeviceManager.getInstance().refreshDeviceStatus(false)) {
                    refreshImage.setVisibility(View.VISIBLE);
                    refreshLoadingView.setVisibility(View.GONE);
                    break;
                }
                postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshImage.setVisibility(View.VISIBLE);
                        refreshLoadingView.setVisibility(View.GONE);
                    }
                }, 5000);
                break;
            case R.id.layout_full_screen:
                // Only the orientation is requested here; the layout switch itself is done in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.button_light:
                // The light, brightness, mode and zoom panels are mutually exclusive: each button
                // closes the others and toggles its own.
                zoomView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                brightnessView.setVisibility(View.GONE);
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
            // Each light-mode button sends its own mode, 0, 1 or 2, to the full-screen channel for
            // type 13 or to channel 0 otherwise. The icons change only when the device replies.
            case R.id.button_light_mode0: {
                int channelID = device.getType() == 13 ? videoView.getFullScreenIndex() : 0;
                listener = new DeviceCommands.SetHumanoidLightCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int count, int mode) {
                        lightMode = mode;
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
                };
                // The reply's mode, not the one requested, decides which icon is highlighted, so a
                // mode the device rejected does not show as active.
                lightCommands.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, channelID, listener);
                break;
            }
            case R.id.button_light_mode1: {
                int channelID = device.getType() == 13 ? videoView.getFullScreenIndex() : 0;
                listener = new DeviceCommands.SetHumanoidLightCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int count, int mode) {
                        lightMode = mode;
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
                };
                lightCommands.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 1, channelID, listener);
                break;
            }
            case R.id.button_light_mode2: {
                int channelID = device.getType() == 13 ? videoView.getFullScreenIndex() : 0;
                listener = new DeviceCommands.SetHumanoidLightCallback() {
                    @Override
                    public void onResult(String deviceID, int error, int count, int mode) {
                        lightMode = mode;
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
                };
                lightCommands.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), 2, channelID, listener);
                break;
            }
            case R.id.layout_button_zoom2:
                brightnessView.setVisibility(View.GONE);
                videoModeView.setVisibility(View.GONE);
                lightModeLayout.setVisibility(View.GONE);
                if (zoomView.getVisibility() == View.GONE) {
                    zoomView.setVisibility(View.VISIBLE);
                } else {
                    zoomView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_button_half_screen:
            // Both the half-screen button and the landscape top strip return to portrait.
            case R.id.layout_top_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Adds 4 dp above, 6 dp on the left and 5 dp below every card, converted to pixels for the
     * screen density. There is no right gap, so the left gaps alone space the cards apart.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            outRect.top = DensityUtil.dpToPx(context, 4);
            outRect.left = DensityUtil.dpToPx(context, 6);
            outRect.bottom = DensityUtil.dpToPx(context, 5);
        }
    }

    private void captureHeaderImage(final String deviceID, final int channelID, final int type) {
        // Runs on a new thread, so the large pixel buffer and file write stay off the UI thread.
        // It grabs the current ARGB frame for channelID, saves it as a cached thumbnail and
        // broadcasts refreshDeviceAction, which makes onReceiveBroadcast rebind that device's
        // card.
        new Thread() {
            @Override
            public void run() {
                Log.e("CamViewer-XVideoActivity", "capture header deviceID:" + deviceID + " channelID:" + channelID);
                if (type == 4 || type == 13
                        || type == 6 || type == 14) {
                    // Grid and channel types allow at most 1280*720 = 921600 pixels and name the
                    // file deviceID_channel.cache, one file per channel. Other types allow
                    // 3840*2176 = 8355840 pixels and use deviceID.cache.
                    int maxBufferLen = 1280 * 720;
                    int[] data = new int[maxBufferLen];
                    // getArgbData fills widthRet with the width at index 0 and the height at index
                    // 1, and those two values size the bitmap built from data.
                    int[] widthRet = new int[2];
                    boolean ret = JNat.getInstance().getArgbData(channelID, data, maxBufferLen, widthRet, 0);
                    if (ret) {
                        Bitmap bitmap = Bitmap.createBitmap(data, widthRet[0], widthRet[1], Bitmap.Config.ARGB_8888);
                        AppStorage.saveHeader(bitmap, deviceID + "_" + channelID + ".cache");
                        bitmap.recycle();
                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceID);
                        Broadcasts.broadcast(intent);
                        Log.e("CamViewer-XVideoActivity", "screenshot success");
                    } else {
                        Log.e("CamViewer-XVideoActivity", "screenshot failed");
                    }
                } else {
                    int maxBufferLen = 3840 * 2176;
                    int[] data = new int[maxBufferLen];
                    int[] widthRet = new int[2];
                    boolean ret = JNat.getInstance().getArgbData(channelID, data, maxBufferLen, widthRet, 0);
                    if (ret) {
                        Bitmap bitmap = Bitmap.createBitmap(data, widthRet[0], widthRet[1], Bitmap.Config.ARGB_8888);
                        AppStorage.saveHeader(bitmap, deviceID + ".cache");
                        bitmap.recycle();
                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceID);
                        Broadcasts.broadcast(intent);
                        Log.e("CamViewer-XVideoActivity", "screenshot success");
                    } else {
                        Log.e("CamViewer-XVideoActivity", "screenshot failed");
                    }
                }
            }
        }.start();
    }

    private void captureImage(final int channelID) {
        // Runs on a new thread. On success it saves a JPEG named deviceID_millis.jpg and shows the
        // success toast on the UI thread through postOnUi; on failure it shows a failure toast
        // instead.
        new Thread() {
            @Override
            public void run() {
                int maxBufferLen = 3840 * 2176;
                int[] data = new int[maxBufferLen];
                int[] widthRet = new int[2];
                boolean ret = JNat.getInstance().getArgbData(channelID, data, maxBufferLen, widthRet, 0);
                if (ret) {
                    Bitmap bitmap = Bitmap.createBitmap(data, widthRet[0], widthRet[1], Bitmap.Config.ARGB_8888);
                    // Grid and channel types save the frame at its own size, with no reshaping.
                    if (device.getType() == 4 || device.getType() == 13
                            || device.getType() == 6 || device.getType() == 14) {
                        AppStorage.saveScreenshot(bitmap, device.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                        bitmap.recycle();
                    } else {
                        // stretch 4:3 frames to 16:9
                        if (widthRet[0] == 640 && widthRet[1] == 480) {
                            // 640x480 keeps its width and squeezes the height to 640*9/16 = 360.
                            int dstWidth = 640;
                            int dstHeight = 360;
                            Paint paint = new Paint();
                            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(dst);
                            canvas.drawBitmap(bitmap, new Rect(0, 0, 640, 480), new Rect(0, 0, dstWidth, dstHeight), paint);
                            AppStorage.saveScreenshot(dst, device.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                            bitmap.recycle();
                            dst.recycle();
                        } else if (widthRet[0] == 2560 && widthRet[1] == 1920) {
                            // 2560x1920 keeps its height and widens to 1920*16/9 = 3413.3, rounded
                            // up to 3414. Any other size is saved as it is.
                            int dstWidth = 3414;
                            int dstHeight = 1920;
                            Paint paint = new Paint();
                            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(dst);
                            canvas.drawBitmap(bitmap, new Rect(0, 0, 2560, 1920), new Rect(0, 0, dstWidth, dstHeight), paint);
                            AppStorage.saveScreenshot(dst, device.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                            bitmap.recycle();
                            dst.recycle();
                        } else {
                            AppStorage.saveScreenshot(bitmap, device.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                            bitmap.recycle();
                        }
                    }

                    // Sets the device's unread local-image count to 1 after the save, still on the
                    // worker thread.
                    AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceId(), 1);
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

    private void stopVideo(String deviceID) {
        // Hides the indicator and stops recordings on channels 0 to 8 for deviceID. disconnectAll
        // then drops every connection, not only this device's, and the id is passed to setPlayUrl,
        // as onMessage also does.
        recordFlicker.stop();
        recordStateLayout.setVisibility(View.GONE);
        // stop record
        for (int i = 0; i < 9; i++) {
            JNat.getInstance().stopRecordMp4(deviceID, i);
        }
        JNat.getInstance().disconnectAll();
        videoView.setPlayUrl(deviceID);
    }

    /**
     * Enlarges one channel. In landscape the bottom bar shows. Grid types route audio and PTZ
     * parts by that channel's abilities, the overlay fades in, and the device is told to keep
     * video and audio on for that channel only.
     */
    private void showFullScreenControls(int channelID) {
        bottomSpaceLeft.setVisibility(View.VISIBLE);
        bottomSpaceRight.setVisibility(View.VISIBLE);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.GONE);
            setBottomBarVisible(true);
        }
        if (device.getType() == 4 || device.getType() == 6 || device.getType() == 14) {
            if (device.hasAudio(channelID)) {
                volumeButton.setVisibility(View.VISIBLE);
                volumeButton2.setVisibility(View.VISIBLE);
                if (muted) {
                    volumeImage.setImageResource(R.drawable.ic_volume_off);
                    volumeImage2.setImageResource(R.drawable.ic_volume_off);
                } else {
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                    volumeImage2.setImageResource(R.drawable.ic_volume_on);
                }
                // Playout follows the enlarged channel when it has audio; stream id -1 is used
                // when it has none.
                SimplexAudioManager.getInstance().setPlayStreamId(channelID);
            } else {
                volumeButton.setVisibility(View.GONE);
                volumeButton2.setVisibility(View.GONE);
                SimplexAudioManager.getInstance().setPlayStreamId(-1);
            }

            deviceControlView.setPartsVisible(device.hasPan(channelID), device.hasZoom(channelID), device.hasAudio(channelID));
        }
        setOverlayVisible(true);
        videoView.setFullScreenIndex(channelID);
        // Sixteen per-channel flags with only channelID set to 1, so channelID must be between 0
        // and 15. The same array goes to both the video and the audio request.
        byte[] states = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        states[channelID] = 1;
        channelCommands.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), states, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceID, int error) {
                if (error != 0) {
                    if (error == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                    } else if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            }
        });

        audioCommands.setAudioChannelState(device.getDeviceId(), device.getPassword(), states, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceID, int error) {
                if (error != 0) {
                    if (error == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                    } else if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            }
        });
    }

    /**
     * Reverses showFullScreenControls. Audio stream -1, SD labels, the grid view (index -1),
     * hidden PTZ parts and faded overlay are restored, and recordings on channels 0 to 8 stop.
     */
    private void exitFullScreen(int channelID) {
        bottomSpaceLeft.setVisibility(View.GONE);
        bottomSpaceRight.setVisibility(View.GONE);
        SimplexAudioManager.getInstance().setPlayStreamId(-1);
        modeText.setText(R.string.sd);
        modeText2.setText(R.string.sd);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.VISIBLE);
        }
        videoModeView.setVisibility(View.GONE);
        deviceControlView.setPartsVisible(false, false, false);
        setBottomBarVisible(false);
        setOverlayVisible(false);
        videoView.setFullScreenIndex(-1);
        powerView.setVisibility(View.GONE);
        recordFlicker.stop();
        recordStateLayout.setVisibility(View.GONE);
        // stop record
        for (int i = 0; i < 9; i++) {
            JNat.getInstance().stopRecordMp4(device.getDeviceId(), i);
        }
        // Returning to the grid turns video on for all 16 channels and audio off for all of them.
        // It then calls sendDeviceOption with channel 255 and option 1.
        byte[] states = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        channelCommands.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), states, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceID, int error) {
                if (error != 0) {
                    if (error == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                    } else if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            }
        });
        byte[] audioStates = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        audioCommands.setAudioChannelState(device.getDeviceId(), device.getPassword(), audioStates, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceID, int error) {
                if (error != 0) {
                    if (error == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                    } else if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            }
        });
        DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 255, 1);
    }

    private void setBottomBarVisible(boolean visible) {
        // The four animations are loaded on the first call and reused afterwards.
        if (slideInBottomAnim == null) {
            slideInBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            slideOutBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
            slideInTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
            slideOutTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        }
        // The bar animates only on a real change, so repeated calls with the same value do
        // nothing. When hiding, the slide-out starts before the view is set to GONE.
        if (visible) {
            if (bottomBarLayout.getVisibility() == View.GONE) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                bottomBarLayout.startAnimation(slideInBottomAnim);
            }
        } else if (!visible) {
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.startAnimation(slideOutBottomAnim);
                bottomBarLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setOverlayVisible(boolean visible) {
        // Fades the flip, mode, record, capture and volume buttons over 300 ms. Only alpha
        // changes; visibility is left as it is.
        if (visible && !overlayVisible) {
            overlayVisible = true;
            ObjectAnimator.ofFloat(flipButton, "alpha", 0.0f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 0.0f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 0.0f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 0.0f, 1.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(volumeButton, "alpha", 0.0f, 1.0f).setDuration(300).start();
        } else if (!visible && overlayVisible) {
            overlayVisible = false;
            ObjectAnimator.ofFloat(flipButton, "alpha", 1.0f, 0.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 1.0f, 0.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 1.0f, 0.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 1.0f, 0.0f).setDuration(300).start();
            ObjectAnimator.ofFloat(volumeButton, "alpha", 1.0f, 0.0f).setDuration(300).start();
        }
    }

    private void refreshChannelControls(int channelID) {
        // The light and brightness reads use the view's current full-screen index rather than
        // channelID, so callers set the index first, as each caller in this class does.
        lightCommands.getHumaniodLightState(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.HumaniodLightStateCallback() {
            @Override
            public void onLightState(String deviceID, int error, int count, int mode) {
                lightMode = mode;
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
        brightnessCommands.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.BrightnessCallback() {
            @Override
            public void onWhiteLightBrightnessResult(String deviceID, int error, int channelID, int level) {
                float progress = 0.0f;
                if (level == 1) {
                    progress = 0.0f;
                } else {
                    progress = level / 100.0f;
                }
                brightnessSlider.setProgress(progress);
                brightnessText.setText(String.valueOf(level));
            }
        });
        // Makes channelID the device's wakeup channel. The reply is not used.
        wakeupCommands.setDeviceWakeupChannel(device.getDeviceId(), device.getPassword(), channelID, new DeviceCommands.WakeupChannelCallback() {
            @Override
            public void onWakeupChannelResult(String deviceID, int error, int value) {

            }
        });
        // Volume controls and the playout stream follow this channel's audio ability, and the
        // icons keep the current muted state.
        if (device.hasAudio(channelID)) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton2.setVisibility(View.VISIBLE);
            if (muted) {
                volumeImage.setImageResource(R.drawable.ic_volume_off);
                volumeImage2.setImageResource(R.drawable.ic_volume_off);
            } else {
                volumeImage.setImageResource(R.drawable.ic_volume_on);
                volumeImage2.setImageResource(R.drawable.ic_volume_on);
            }

            SimplexAudioManager.getInstance().setPlayStreamId(channelID);
        } else {
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
            SimplexAudioManager.getInstance().setPlayStreamId(-1);
        }
        deviceControlView.setPartsVisible(device.hasPan(channelID), device.hasZoom(channelID), device.hasAudio(channelID));
        // The power badge shows the monitor's reading for this channel when it is 0 or more, and
        // is hidden otherwise.
        if (DevicePowerMonitor.getInstance().getPower(channelID) >= 0) {
            powerView.setPower(DevicePowerMonitor.getInstance().getPower(channelID));
            powerView.setVisibility(View.VISIBLE);
        } else {
            powerView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps control pad gestures to PTZ commands. A click sends a timed action (150 ms for moves,
     * 200 ms for zoom, 100 ms for focus), a long click sends an action with time 0, and a release
     * sends 8 for moves and 4 for zoom and focus. Move codes are top 0, bottom 1, left 2 and right
     * 3 on click, and 4 to 7 in the same order on long click.
     */
    private DeviceControlView.DeviceControlListener deviceControlListener = new DeviceControlView.DeviceControlListener() {
        @Override
        public void onVoiceRelease() {
            // Same delayed stop as the landscape talk button: recording ends one second after
            // release unless pressed again.
            uiHandler.postDelayed(stopRecordRunnable, 1000);
        }

        @Override
        public void onVoicePress() {
            // Same start sequence as onSpeakStart: cancel the pending stop, and outside a call
            // stop playout and record to the chosen stream.
            uiHandler.removeCallbacks(stopRecordRunnable);
            if (!DensityUtil.isInCall()) {
                int streamID = 0;
                if (device.getType() == 13 || device.getType() == 6 || device.getType() == 14) {
                    streamID = videoView.getFullScreenIndex();
                }
                SimplexAudioManager.getInstance().stopPlayout();
                SimplexAudioManager.getInstance().startRecording(context, 8000, streamID);
            }
        }

        @Override
        public void onFocusOutLongClick() {
            focus(3, 0);
        }

        @Override
        public void onZoomInRelease() {
            zoom(4, 0);
        }

        @Override
        public void onPanTopRelease() {
            move(8, 0);
        }

        @Override
        public void onZoomOutClick() {
            zoom(1, 200);
        }

        @Override
        public void onZoomOutRelease() {
            zoom(4, 0);
        }

        @Override
        public void onPanRightClick() {
            move(3, 150);
        }

        @Override
        public void onPanBottomRelease() {
            move(8, 0);
        }

        @Override
        public void onFocusInRelease() {
            focus(4, 0);
        }

        @Override
        public void onPanLeftClick() {
            move(2, 150);
        }

        @Override
        public void onFocusInClick() {
            focus(0, 100);
        }

        @Override
        public void onPanLeftRelease() {
            move(8, 0);
        }

        @Override
        public void onPanLeftLongClick() {
            move(6, 0);
        }

        @Override
        public void onZoomOutLongClick() {
            zoom(3, 0);
        }

        @Override
        public void onPanBottomLongClick() {
            move(5, 0);
        }

        @Override
        public void onPanTopLongClick() {
            move(4, 0);
        }

        @Override
        public void onFocusInLongClick() {
            focus(2, 0);
        }

        @Override
        public void onPanBottomClick() {
            move(1, 150);
        }

        @Override
        public void onZoomInClick() {
            zoom(0, 200);
        }

        @Override
        public void onFocusOutRelease() {
            focus(4, 0);
        }

        @Override
        public void onFocusOutClick() {
            focus(1, 100);
        }

        @Override
        public void onPanRightLongClick() {
            move(7, 0);
        }

        @Override
        public void onZoomInLongClick() {
            zoom(2, 0);
        }

        @Override
        public void onPanTopClick() {
            move(0, 150);
        }

        @Override
        public void onPanRightRelease() {
            move(8, 0);
        }

        private int currentChannel() {
            int channelID = 0;
            // Types 13, 6 and 14 use the full-screen index. Type 4 is not in the list and gets
            // channel 0.
            if (device.getType() == 13 || device.getType() == 6 || device.getType() == 14) {
                channelID = videoView.getFullScreenIndex();
            }
            return channelID;
        }

        private void focus(int action, int time) {
            int channelID = currentChannel();
            ptzCommands.focusCameraWithTime(device.getDeviceId(), device.getPassword(), channelID, action, time, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceID, int error) {
                    if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        private void zoom(int action, int time) {
            int channelID = currentChannel();
            ptzCommands.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), channelID, action, time, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceID, int error) {
                    if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        private void move(int action, int time) {
            int channelID = currentChannel();
            // Move replies are ignored, while focus and zoom toast on error 8.
            ptzCommands.moveCameraWithTime(device.getDeviceId(), device.getPassword(), channelID, action, time, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String deviceID, int error) {
                }
            });
        }
    };

    private Runnable stopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Outside a call it stops talk-back recording and resumes playout unless the user has
            // muted. During a call it leaves audio alone.
            if (!DensityUtil.isInCall()) {
                SimplexAudioManager.getInstance().stopRecording();
                if (!muted)
                    SimplexAudioManager.getInstance().startPlayout();
            }
        }
    };

    protected void handleDeviceVersion(final String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
        // Acts only on replies for the settings flow: the loading dialog must still exist and the
        // reply must be for the device on screen.
        if (progressDialog != null && device.getDeviceId().equals(deviceID)) {
            progressDialog.dismiss();
            progressDialog = null;
            if (error == 0) {
                Log.e("CamViewer-XVideoActivity", "get device version:" + version);
                // On success it stores the parsed version, expiry and access level in
                // DeviceManager and sets the device type from the channel count. It then opens
                // settings with the manager's copy of the device plus accessLevel.
                DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
                DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expireTime);
                DeviceManager.getInstance().setDeviceState(device.getDeviceId(), accessLevel);
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                device.setDeviceType(channels);
                intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
                intent.putExtra("accessLevel", accessLevel);
                context.startActivity(intent);
            } else if (error == 2) {
                DialogUtils.showInputDialog(context, context.getString(R.string.error_device_password),
                        context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener() {
                            @Override
                            public void onInputConfirmed(String password) {
                                device.setPassword(password);
                                DeviceManager.getInstance().updateDevice(device);
                                progressDialog = DialogUtils.showLoadingDialog(context);
                                ptzCommands.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                                    @Override
                                    public void onResult(String deviceID, int error, int channels, String version, int accessLevel, boolean extSupport, long expireTime) {
                                        handleDeviceVersion(deviceID, error, channels, version, accessLevel, extSupport, expireTime);
                                    }
                                });
                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        ptzCommands.reset();
                                    }
                                });
                            }
                        });
            } else if (error == 8) {
                // Error 8 without extSupport offers to bind with a password, using the deviceID
                // from the reply. With extSupport it only shows a no-permission prompt.
                if (!extSupport) {
                    DialogUtils.showInputDialog(context, context.getString(R.string.bind_device),
                            context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                                @Override
                                public void onInputConfirmed(String password) {
                                    progressDialog = DialogUtils.showLoadingDialog(context);
                                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            ptzCommands.reset();
                                        }
                                    });
                                    device.setPassword(password);
                                    DeviceManager.getInstance().updateDevice(device);
                                    ptzCommands.bindDevice(deviceID, password, new DeviceCommands.BindDeviceCallback() {
                                        @Override
                                        public void onBindDeviceResult(String deviceID, int error, int accessLevel, int channels) {
                                            // The bind reply closes the loading dialog before the
                                            // toast; the dismiss listener set above then resets
                                            // ptzCommands.
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                                progressDialog = null;
                                            }
                                            if (error == 0) {
                                                ToastUtil.showShort(context, R.string.operator_success);
                                            } else if (error == 2) {
                                                ToastUtil.showShort(context, R.string.error_device_password);
                                            } else {
                                                ToastUtil.showShort(context, R.string.operator_failed);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    DialogUtils.showPromptDialog(context, R.string.no_permission, null);
                }
            } else {
                ToastUtil.showShort(context, R.string.operator_failed);
            }
        }
    }

    /**
     * On the landscape zoom panel the plain zoom buttons send focus actions and the fine-zoom
     * buttons send zoom actions, always on channel 0. Codes follow the control pad: click 0 or 1
     * with a time, long press 2 or 3, and release 4.
     */
    private ZoomView.ZoomListener zoomListener = new ZoomView.ZoomListener() {
        @Override
        public void onZoomInRelease() {
            focus(4, 0);
        }

        @Override
        public void onFineZoomInLongPress() {
            zoom(2, 0);
        }

        @Override
        public void onZoomOutClick() {
            focus(1, 100);
        }

        @Override
        public void onZoomOutLongPress() {
            focus(3, 0);
        }

        @Override
        public void onFineZoomInRelease() {
            zoom(4, 0);
        }

        @Override
        public void onFineZoomInClick() {
            zoom(0, 200);
        }

        @Override
        public void onFineZoomOutLongPress() {
            zoom(3, 0);
        }

        @Override
        public void onZoomOutRelease() {
            focus(4, 0);
        }

        @Override
        public void onZoomInLongPress() {
            focus(2, 0);
        }

        @Override
        public void onFineZoomOutRelease() {
            zoom(4, 0);
        }

        @Override
        public void onFineZoomOutClick() {
            zoom(1, 200);
        }

        @Override
        public void onZoomInClick() {
            focus(0, 100);
        }

        private void focus(int action, int time) {
            ptzCommands.focusCameraWithTime(device.getDeviceId(), device.getPassword(), 0, action, time, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String deviceID, int error) {
                    if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        private void zoom(int action, int time) {
            ptzCommands.zoomCameraWithTime(device.getDeviceId(), device.getPassword(), 0, action, time, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String deviceID, int error) {
                    if (error == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }
    };
}
