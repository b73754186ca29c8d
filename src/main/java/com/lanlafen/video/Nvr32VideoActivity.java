/*
 * Shows live video from one multi-channel device and drives its controls: a tab selects which nine
 * of 36 channels stream, a double tap turns one channel into a single full view with talk, pan,
 * zoom, flip, record and snapshot, and rotation switches between a 16:9 portrait layout and a
 * full-height landscape layout. The device comes from the launching intent in initData, the views
 * are wired in initViews, and onResume connects through JNat while onPause tears playback down.
 * Connection and frame events come back through the JVideoView.VideoViewListener callbacks, and
 * onDeviceInfoChanged decides by error code whether to retry, ask for a password, offer binding or
 * close. Several handlers share the `finishing` and `audioOn` flags. Whether a channel is in full
 * view is read from videoView.getFullScreenIndex(), where -1 means the grid is shown.
 */
package com.lanlafen.video;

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
import com.lanlafen.widget.JTabView;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.VideoModeView;
import com.lanlafen.widget.ZoomView;
import com.x.ifhome.R;

public class Nvr32VideoActivity extends BaseActivity implements JVideoView.VideoViewListener {
    /**
     * Read from the "device" intent extra in initData. Its password is replaced in place when the
     * user types a new one or binds the device, and the next JNat.connectTo call then uses it.
     */
    DeviceInfo device;
    RelativeLayout videoLayout;
    JVideoView videoView;
    LinearLayout pageTopLayout;
    RelativeLayout captureButton;
    RelativeLayout modeButton;
    RelativeLayout volumeButton;
    RelativeLayout recordButton;
    RelativeLayout flipButton;
    RelativeLayout fullScreenButton2;
    ImageView volumeImage;
    ImageView flipImage;
    ImageView bottomSpaceLeft;
    ImageView bottomSpaceRight;
    LinearLayout recordStateLayout;
    FlickerView recordFlickerView;
    TextView modeText;
    /**
     * Inverted mute flag: true means playout is stopped and the volume icons show "off". initViews
     * sets it to true, so video starts muted, and onResume and restartPlaybackRunnable start
     * playout only while it is false.
     */
    boolean audioOn = false;
    VideoModeView videoModeView;
    DeviceControlView deviceControlView;
    RelativeLayout topHalfScreenLayout;
    RelativeLayout captureButton2;
    RelativeLayout volumeButton2;
    RelativeLayout recordButton2;
    RelativeLayout zoomButton2;
    RelativeLayout flipButton2;
    RelativeLayout halfScreenButton;
    RelativeLayout modeButton2;
    TextView modeText2;
    ZoomView zoomView;
    VoiceView voiceView;
    ImageView volumeImage2;
    ImageView flipImage2;
    LinearLayout bottomBarLayout;
    JTopBar topBar;
    JTabView tabView;
    JLoadingView loadingView;

    VideoUtils.DeviceControlListener deviceControlListener;
    VideoUtils.ZoomControlListener zoomListener;
    /**
     * Set before every path that leaves or pauses the screen and cleared in onResume.
     * onDeviceInfoChanged's retry branch and onMessage reconnect only while it is false, so
     * callbacks that arrive during teardown do not start a new connection.
     */
    boolean finishing = false;
    /**
     * Non-null only while a version or bind request started from this screen is pending.
     * handleDeviceVersion does nothing once it has been set back to null.
     */
    MaterialDialog progressDialog;
    /**
     * Each kind of request has its own DeviceCommands so it can be reset on its own in onDestroy.
     * deviceInfoRequester is also handed to the pan/zoom control listeners and reused for binding
     * in handleDeviceVersion.
     */
    DeviceCommands deviceInfoRequester = new DeviceCommands();
    DeviceCommands channelMaskRequester = new DeviceCommands();
    DeviceCommands channelEnableRequester = new DeviceCommands();
    DeviceCommands bindRequester = new DeviceCommands();
    DeviceCommands flipRequester = new DeviceCommands();

    /**
     * Main-thread handler used only to post and cancel restartPlaybackRunnable around talk
     * sessions.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Looks up and wires every view, installs the listeners for talk, pan/zoom, channel pages and
     * video modes, and leaves the screen in its start state: grid view, full-screen buttons
     * invisible, audio muted and no play stream selected. It reads `device`, so it depends on
     * initData having filled that field, and on initData having set the layout that findViewById
     * searches.
     */
    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getDeviceName());
        // `finishing` is set before playback stops so that connection callbacks raised during the
        // stop do not trigger a reconnect.
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                finishing = true;
                VideoUtils.stopPlayback(device, videoView, recordFlickerView, recordStateLayout);
                finish();
            }
        });
        // The right button fetches the device version behind a loading dialog. handleDeviceVersion
        // uses the result to open the settings screen or to report an error.
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = DialogUtils.showLoadingDialog(context);
                deviceInfoRequester.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int os, int net, String version, int errorCode, boolean registered, long expire) {
                        handleDeviceVersion(deviceID, os, net, version, errorCode, registered, expire);
                    }
                });

                // The listener is attached after the request is sent. Any dismissal, whether by
                // the user or by handleDeviceVersion, resets deviceInfoRequester.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        deviceInfoRequester.reset();
                    }
                });
            }
        });
        loadingView = findViewById(R.id.loadingView);
        videoLayout = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);
        // Sizes the video area to 16:9 from the screen width. For example, width 1080 gives 1080 *
        // 9 / 16 = 607 with integer division. onConfigurationChanged repeats this when returning
        // to portrait.
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        lp.height = w * 9 / 16;
        videoLayout.setLayoutParams(lp);
        pageTopLayout = findViewById(R.id.layout_page_top);
        captureButton = findViewById(R.id.layout_button_capture);
        modeButton = findViewById(R.id.layout_button_mode);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        fullScreenButton2 = findViewById(R.id.layout_full_screen);
        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        fullScreenButton2.setOnClickListener(this);
        volumeImage = findViewById(R.id.image_volume);
        flipImage = findViewById(R.id.image_flip);
        bottomSpaceLeft = findViewById(R.id.video_bottom_space_left);
        bottomSpaceRight = findViewById(R.id.video_bottom_space_right);
        recordStateLayout = findViewById(R.id.layout_record_state);
        // The recording indicator stays hidden until a recording starts from the record buttons.
        recordStateLayout.setVisibility(View.GONE);
        recordFlickerView = findViewById(R.id.flickerView);
        modeText = findViewById(R.id.text_mode);
        videoModeView = findViewById(R.id.videoModeView);
        videoModeView.setMode(0);
        // Picking a mode hides the chooser and sends the mode to the device. For device types 4,
        // 13, 6 and 14 the option targets the channel in full view; that index is -1 when no
        // channel is in full view. For every other type, the AuthUtils entry for the device is set
        // to 0 and the option always targets channel 0.
        videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View view, int mode) {
                videoModeView.setVisibility(View.GONE);
                if (device.getDeviceType() == 4
                        || device.getDeviceType() == 13
                        || device.getDeviceType() == 6
                        || device.getDeviceType() == 14) {
                    DeviceCommands.sendDeviceOption(device.getDeviceId(),
                            device.getPassword(),
                            videoView.getFullScreenIndex(),
                            mode);
                }
                else {
                    AuthUtils.put(device.getDeviceId(), 0);
                    DeviceCommands.sendDeviceOption(device.getDeviceId(),
                            device.getPassword(),
                            0,
                            mode);
                }
            }
        });
        deviceControlView = findViewById(R.id.deviceControlView);
        bottomBarLayout = findViewById(R.id.layout_bottom_bar);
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
        zoomButton2.setVisibility(View.GONE);
        zoomView = findViewById(R.id.zoomView);
        voiceView = findViewById(R.id.voiceView);
        voiceView.setColors(0x55212121, 0x7fffffff);
        voiceView.setVisibility(View.GONE);
        // Push-to-talk. Pressing cancels any pending playout restart, then, unless DensityUtil
        // reports audio busy, stops playout and starts recording with rate argument 8000. For
        // device types 13, 4, 6 and 14 the recording is tied to the full-screen channel index;
        // otherwise it uses index 0.
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Removing the pending restart first matters: a release followed quickly by a new
                // press would otherwise restart playout and stop recording just after this press
                // started it.
                uiHandler.removeCallbacks(restartPlaybackRunnable);
                if (!DensityUtil.isAudioBusy()) {
                    int renderIndex = 0;
                    if (device.getDeviceType() == 13
                            || device.getDeviceType() == 4
                            || device.getDeviceType() == 6
                            || device.getDeviceType() == 14) {
                        renderIndex = videoView.getFullScreenIndex();
                    }
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, renderIndex);
                }
            }

            @Override
            public void onSpeakStop() {
                // Posted rather than run inline, so that a press arriving before the main loop
                // runs it removes it in onSpeakStart and the restart never happens.
                uiHandler.postDelayed(restartPlaybackRunnable, 0);
            }
        });
        Log.e("Video", "deviceID:"+device.getDeviceId() + " deviceType:"+device.getDeviceType());
        // The pan/zoom control panel gets the same start/stop audio handling as the voice view.
        // Its listener shares deviceInfoRequester with the rest of the screen.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, device, videoView, deviceInfoRequester);
        deviceControlListener.setListener(new VideoUtils.DeviceControlListener.ControlCallback() {
            @Override
            public void onStart() {
                uiHandler.removeCallbacks(restartPlaybackRunnable);
                if (!DensityUtil.isAudioBusy()) {
                    int renderIndex = 0;
                    if (device.getDeviceType() == 13
                            || device.getDeviceType() == 4
                            || device.getDeviceType() == 6
                            || device.getDeviceType() == 14) {
                        renderIndex = videoView.getFullScreenIndex();
                    }
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, renderIndex);
                }
            }

            @Override
            public void onStop() {
                // Same ordering as the voice view: the restart is posted so a following onStart can
                // cancel it.
                uiHandler.postDelayed(restartPlaybackRunnable, 0);
            }
        });
        zoomListener = new VideoUtils.ZoomControlListener(context, device, videoView, deviceInfoRequester);
        deviceControlView.setDeviceControlViewListener(deviceControlListener);
        zoomView.setZoomViewListener(zoomListener);
        tabView = findViewById(R.id.tabView);
        // Four pages of nine channels each, 36 in all. The labels count from 1, while the video
        // view page and the mask indices count from 0.
        tabView.setTabs(new String[]{"1-9", "10-18", "19-27", "28-36"});
        tabView.setTabViewListener(new JTabView.TabViewListener() {
            @Override
            public void onTabSelected(int tag) {
                // Setting the play URL again after the page changes makes the video view pick up
                // the channels of the new page.
                videoView.setChannelPage(tag);
                videoView.setPlayUrl(device.getDeviceId());

                // one flag per channel, only the nine channels of the selected page enabled
                byte[] mask = null;
                // Tag 2, for example, sets entries 18 to 26, which the tab shows as channels 19 to
                // 27. Any tag outside 0 to 3 leaves mask null, and it is passed on unchanged.
                if (tag == 0)
                    mask = new byte[] {1,1,1,1,1,1,1,1,1,
                                       0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0};
                else if (tag == 1)
                    mask = new byte[] {0,0,0,0,0,0,0,0,0,
                                       1,1,1,1,1,1,1,1,1,
                                       0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0};
                else if (tag == 2)
                    mask = new byte[] {0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0,
                                       1,1,1,1,1,1,1,1,1,
                                       0,0,0,0,0,0,0,0,0};
                else if (tag == 3)
                    mask = new byte[] {0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0,
                                       0,0,0,0,0,0,0,0,0,
                                       1,1,1,1,1,1,1,1,1};
                // Only failures are reported. Code 2 shows the device-password message, code 8
                // shows the no-permission message, and every other non-zero code shows the generic
                // failure.
                channelMaskRequester.setDeviceVideoChannelState36(device.getDeviceId(), device.getPassword(), mask, new DeviceCommands.VideoChannelState36Callback() {
                    @Override
                    public void onResult(String deviceID, int errorCode) {
                        if (errorCode != 0) {
                            int msg = R.string.operator_failed;
                            if (errorCode == 2)
                                msg = R.string.error_device_password;
                            if (errorCode == 8)
                                msg = R.string.no_permission;
                            ToastUtil.showShort(context, msg);
                        }
                    }
                });
            }
        });
        // Until a channel is in full view, the pan, zoom and talk parts of the control panel are
        // hidden. The portrait buttons are faded to alpha 0 instantly, which hides them without
        // disabling clicks; record and flip check for a full-screen channel themselves.
        deviceControlView.setPartsVisible(false, false, false);
        ObjectAnimator.ofFloat(flipButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(modeButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(recordButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(captureButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(volumeButton, "alpha", 1, 0).setDuration(0).start();
        videoView.setRenderMode(2);

        // Start muted: audioOn true together with stream id -1 keeps every channel silent until
        // the user unmutes and a channel with audio enters full view.
        audioOn = true;
        SimplexAudioManager.getInstance().stopPlayout();
        SimplexAudioManager.getInstance().setPlayStreamId(-1);
    }

    /**
     * Connection status from the video view, dispatched by error code. Code 8 asks for a new
     * password and reconnects. Code 11 only reports that the client version is too low. Code 12
     * shows a no-permission prompt that closes the screen. Code 14 offers to bind the device. Code
     * 13 is ignored. Any other code shows "connect failed" with the code and retries.
     */
    @Override
    public void onDeviceInfoChanged(String deviceID, int errorCode) {
        if (errorCode == 8) {
            loadingView.setVisibility(View.GONE);
            final String title = context.getString(R.string.error_device_password);
            final String hint = context.getString(R.string.input_correct_device_password);
            DialogUtils.InputConfirmListener listener = new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String text) {
                    // The password is stored through DeviceManager before reconnecting, so later
                    // visits also use the corrected value.
                    device.setPassword(text);
                    DeviceManager.getInstance().updateDevice(device);
                    loadingView.setVisibility(View.VISIBLE);
                    JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                            AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
                }
            };
            // Cancelling the password dialog leaves the screen, stopping playback first, as the
            // back button does.
            DialogUtils.CancelListener cancelListener = new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    finishing = true;
                    VideoUtils.stopPlayback(device, videoView, recordFlickerView, recordStateLayout);
                    finish();
                }
            };
            DialogUtils.showInputDialogWithCancel(context, title, hint, "", listener, cancelListener);
        }
        else if (errorCode == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
        }
        else if (errorCode == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finishing = true;
                    finish();
                }
            });
        }
        else if (errorCode == 14) {
            loadingView.setVisibility(View.GONE);
            String title = context.getString(R.string.bind_device);
            String hint = context.getString(R.string.prompt_bind_device);
            DialogUtils.showInputDialogWithCancel(context, title, hint, "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String text) {
                            // The typed text is sent as the bind code. On success it becomes the
                            // device password and the connection is retried; on any failure the
                            // screen closes after a toast.
                            bindRequester.bindDevice(device.getDeviceId(), text, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceID, int errorCode, int deviceType, int expireTime) {
                                    if (errorCode == 0) {
                                        device.setPassword(text);
                                        loadingView.setVisibility(View.VISIBLE);
                                        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                                                AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
                                        ToastUtil.showShort(context, R.string.operator_success);
                                    }
                                    else {
                                        int msg = R.string.operator_failed;
                                        if (errorCode == 2)
                                            msg = R.string.error_device_password;
                                        ToastUtil.showShort(context, msg);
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
        }
        else if (errorCode == 13) {
        }
        else {
            // Any other code retries, but only while the screen is not finishing and only for this
            // device, so events for other device IDs just produce the toast. The loading view is
            // hidden first and shown again only when a retry actually starts.
            loadingView.setVisibility(View.GONE);
            if (!finishing && device.getDeviceId().equals(deviceID)) {
                loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                        AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
            }
            ToastUtil.showShort(context, context.getString(R.string.connect_failed)+":"+errorCode);
        }
    }

    /**
     * Each decoded frame is stored on the device object. The frame type also sets the rotation of
     * the top bar's right icon: type 1 gives 30 degrees, 2 gives 0 and 3 gives 50, while other
     * types leave it as it is. Any frame hides the loading view.
     */
    @Override
    public void onFrame(String deviceID, int type, int channel, byte[] yuv_data, int yuv_data_length) {
        device.setFrameData(yuv_data, yuv_data_length);
        if (type == 1)
            topBar.getIconRightView().animate().setDuration(0).rotation(30);
        else if (type == 2)
            topBar.getIconRightView().animate().setDuration(0).rotation(0);
        else if (type == 3)
            topBar.getIconRightView().animate().setDuration(0).rotation(50);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Makes `channel` the single full view. It updates the bar and audio controls for that
     * channel's capabilities and tells the device to send video and audio for that channel only.
     * The full-screen index set here is the state that flip, record, mode and talk read later.
     */
    private void enterFullScreen(int channel) {
        bottomSpaceLeft.setVisibility(View.VISIBLE);
        bottomSpaceRight.setVisibility(View.VISIBLE);
        // In landscape the grid's top half-screen strip gives way to the bottom control bar. In
        // portrait, onConfigurationChanged does this when the screen rotates.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.GONE);
            VideoUtils.animateLayoutVisibility(context, true, bottomBarLayout);
        }
        // For a channel with audio, the volume icons follow audioOn and the channel becomes the
        // play stream. Without audio, both volume buttons are hidden and stream -1 silences
        // playout.
        if (device.hasAudio(channel)) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton2.setVisibility(View.VISIBLE);
            if (audioOn) {
                volumeImage.setImageResource(R.drawable.ic_volume_off);
                volumeImage2.setImageResource(R.drawable.ic_volume_off);
            }
            else {
                volumeImage.setImageResource(R.drawable.ic_volume_on);
                volumeImage2.setImageResource(R.drawable.ic_volume_on);
            }
            SimplexAudioManager.getInstance().setPlayStreamId(channel);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                voiceView.setVisibility(View.VISIBLE);
            }
        }
        else {
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
            SimplexAudioManager.getInstance().setPlayStreamId(-1);
        }
        deviceControlView.setPartsVisible(device.hasZoom(channel), device.hasPan(channel), device.hasAudio(channel));
        animateControls(true);
        videoView.setFullScreenIndex(channel);
        // only the full-screen channel stays enabled
        final byte[] mask = new byte[] {0,0,0,0,0,0,0,0,
                                        0,0,0,0,0,0,0,0};
        // The 16-entry mask has only the full-screen channel set; channel 3, for example, gives
        // {0,0,0,1,0,...}. The same array is sent below as the audio channel state, so only that
        // channel's audio is enabled as well.
        mask[channel] = 1;
        channelMaskRequester.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), mask, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceID, int errorCode) {
                if (errorCode != 0) {
                    int msg = R.string.operator_failed;
                    if (errorCode == 2)
                        msg = R.string.error_device_password;
                    if (errorCode == 8)
                        msg = R.string.no_permission;
                    ToastUtil.showShort(context, msg);
                }
            }
        });
        // Uses the same error mapping as the video mask request: 2 means wrong password, 8 means
        // no permission, and any other non-zero code is a generic failure.
        channelEnableRequester.setAudioChannelState(device.getDeviceId(), device.getPassword(), mask, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceID, int errorCode) {
                if (errorCode != 0) {
                    int msg = R.string.operator_failed;
                    if (errorCode == 2)
                        msg = R.string.error_device_password;
                    if (errorCode == 8)
                        msg = R.string.no_permission;
                    ToastUtil.showShort(context, msg);
                }
            }
        });
    }

    /**
     * Returns to the grid. It resets the mode label to SD, hides the full-screen overlays and bar,
     * and clears the full-screen index. It ends recordings, enables all 16 video entries, disables
     * all audio entries and finally sends device option 255 with value 1.
     */
    private void exitFullScreen(int channel) {
        bottomSpaceLeft.setVisibility(View.GONE);
        bottomSpaceRight.setVisibility(View.GONE);
        SimplexAudioManager.getInstance().setPlayStreamId(-1);
        modeText.setText(R.string.sd);
        modeText2.setText(R.string.sd);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.VISIBLE);
        }
        voiceView.setVisibility(View.GONE);
        videoModeView.setVisibility(View.GONE);
        deviceControlView.setPartsVisible(false, false, false);
        VideoUtils.animateLayoutVisibility(context, false, bottomBarLayout);
        animateControls(false);
        videoView.setFullScreenIndex(-1);
        recordFlickerView.stop();
        recordStateLayout.setVisibility(View.GONE);
        // stopRecordMp4 is called for indices 0 to 8, nine calls, after the recording indicator
        // has been hidden.
        for (int i = 0; i < 9; i++) {
            JNat.getInstance().stopRecordMp4(device.getDeviceId(), i);
        }
        final byte[] mask = new byte[] {1,1,1,1,1,1,1,1,
                                        1,1,1,1,1,1,1,1};
        channelMaskRequester.setDeviceVideoChannelState(device.getDeviceId(), device.getPassword(), mask, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceID, int errorCode) {
                if (errorCode != 0) {
                    int msg = R.string.operator_failed;
                    if (errorCode == 2)
                        msg = R.string.error_device_password;
                    if (errorCode == 8)
                        msg = R.string.no_permission;
                    ToastUtil.showShort(context, msg);
                }
            }
        });
        final byte[] mask1 = new byte[] {0,0,0,0,0,0,0,0,
                                         0,0,0,0,0,0,0,0};
        channelEnableRequester.setAudioChannelState(device.getDeviceId(), device.getPassword(), mask1, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceID, int errorCode) {
                if (errorCode != 0) {
                    int msg = R.string.operator_failed;
                    if (errorCode == 2)
                        msg = R.string.error_device_password;
                    if (errorCode == 8)
                        msg = R.string.no_permission;
                    ToastUtil.showShort(context, msg);
                }
            }
        });
        DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 255, 1);
    }

    /**
     * Runs after a talk session ends, posted by onSpeakStop and onStop. Unless audio is busy, it
     * stops recording and resumes playout only when the user has not muted, so a muted user stays
     * muted after talking.
     */
    private Runnable restartPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            if (DensityUtil.isAudioBusy())
                return;
            SimplexAudioManager.getInstance().stopRecording();
            if (!audioOn)
                SimplexAudioManager.getInstance().startPlayout();
        }
    };

    /**
     * A double tap toggles the view: from the grid (index -1) the tapped channel enters full view,
     * and otherwise the current full view is left.
     */
    @Override
    public void onDoubleTap(JVideoView playBackView, int index) {
        if (playBackView.getFullScreenIndex() == -1) {
            enterFullScreen(index);
        }
        else {
            exitFullScreen(index);
        }
    }

    /**
     * Fades the five portrait buttons in or out over 300 ms. Only alpha changes, so the buttons
     * keep their visibility and clickability.
     */
    private void animateControls(boolean show) {
        ObjectAnimator objectAnimator;
        if (show) {
            ObjectAnimator.ofFloat(flipButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 0, 1).setDuration(300).start();
            objectAnimator = ObjectAnimator.ofFloat(volumeButton, "alpha", 0, 1);
        }
        else {
            ObjectAnimator.ofFloat(flipButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 1, 0).setDuration(300).start();
            objectAnimator = ObjectAnimator.ofFloat(volumeButton, "alpha", 1, 0);
        }
        objectAnimator.setDuration(300).start();
    }

    /**
     * A single tap always closes the zoom and mode overlays. In landscape, and only while a
     * channel is in full view, it also toggles the bottom bar.
     */
    @Override
    public void onSingleTap(JVideoView playBackView, int index) {
        zoomView.setVisibility(View.GONE);
        videoModeView.setVisibility(View.GONE);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (playBackView.getFullScreenIndex() == -1)
                return;
            if (bottomBarLayout.getVisibility() == View.GONE)
                VideoUtils.animateLayoutVisibility(context, true, bottomBarLayout);
            else
                VideoUtils.animateLayoutVisibility(context, false, bottomBarLayout);
        }
    }

    /**
     * On this message the mode chooser closes, the play URL is set again and any full view is
     * left. A reconnect starts only if the screen is not finishing, the message is for this device
     * and JNat reports no connections.
     */
    @Override
    public void onMessage(final String deviceID) {
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(deviceID);
        if (videoView.getFullScreenIndex() != -1)
            exitFullScreen(videoView.getFullScreenIndex());
        if (!finishing && device.getDeviceId().equals(deviceID) && JNat.getInstance().getConnectedSize() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                    AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
        }
    }

    /**
     * Takes the screenshot for file result `num` only when the result is for this device. The
     * loading view is hidden in either case.
     */
    @Override
    public void onFileResult(String deviceID, int num) {
        if (device.getDeviceId().equals(deviceID))
            VideoUtils.takeScreenshot(deviceID, num, device.getDeviceType(), videoView.getRenderIndex());
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Lets the screen show over the lock screen, turn the display on and stay on. AuthUtils is
     * cleared before the device is read, then the layout that initViews searches with findViewById
     * is set and record permission is requested.
     */
    @Override
    protected void initData() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AuthUtils.clear();
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_nvr32);
        requestRecordPermission();
    }

    @Override
    public void onTimeUpdate(JVideoView playBackView, long timestamp) {
    }

    /**
     * The only broadcast this screen handles is videoViewChangeAction.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return intentFilter;
    }

    /**
     * The screen closes on that broadcast. Playback is then stopped by onPause, which runs as the
     * activity finishes.
     */
    @Override
    protected void onReceiveBroadcast(final Context context, Intent intent) {
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            intent.getStringExtra("deviceID");
            finish();
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView playBackView, String deviceID, int count) {
    }

    /**
     * The width decides the label: 1280 or more shows HD, so 1920x1080 is HD and 640x360 is SD.
     * Both portrait and landscape labels change together.
     */
    @Override
    public void onVideoSizeChanged(JVideoView playBackView, String deviceID, int renderIndex, int width, int height) {
        modeText.setText(width >= 1280 ? R.string.hd : R.string.sd);
        modeText2.setText(width >= 1280 ? R.string.hd : R.string.sd);
    }

    /**
     * Handles the version reply from the settings button, but only while its loading dialog is
     * still pending and only for this device. On success it stores the parsed version, expiry and
     * state in DeviceManager, sets the device type from `net`, and opens settings with the stored
     * device and `os` as the access level. On failure it picks a message by code.
     */
    protected void handleDeviceVersion(String deviceID, int os, int net, String version, int errorCode, boolean registered, long expire) {
        if (progressDialog != null && device.getDeviceId().equals(deviceID)) {
            progressDialog.dismiss();
            progressDialog = null;
            if (errorCode == 0) {
                Log.e("Video", "get device version:"+version);
                DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
                DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expire);
                DeviceManager.getInstance().setDeviceState(device.getDeviceId(), os);
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                device.setDeviceType(net);
                // The stored DeviceManager entry is put into the intent, not this activity's
                // `device` object.
                intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
                intent.putExtra("accessLevel", os);
                context.startActivity(intent);
            }
            else {
                int message = R.string.operator_failed;
                if (errorCode == 2)
                    message = R.string.error_device_password;
                else if (errorCode == 8) {
                    // For code 8, a device that is not registered gets a bind dialog and one that
                    // is gets a no-permission prompt. The return after both keeps the generic
                    // toast below from also showing.
                    if (!registered) {
                        String bindTitle = context.getString(R.string.bind_device);
                        String bindHint = context.getString(R.string.prompt_bind_device);
                        String defaultPwd = "";
                        DialogUtils.showInputDialog(context, bindTitle, bindHint, defaultPwd, new DialogUtils.InputConfirmListener() {
                            @Override
                            public void onInputConfirmed(final String text) {
                                progressDialog = DialogUtils.showLoadingDialog(context);
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        deviceInfoRequester.reset();
                                    }
                                });
                                // The entered code is saved as the password once the bind
                                // succeeds.
                                deviceInfoRequester.bindDevice(deviceID, text, new DeviceCommands.BindDeviceCallback() {
                                    @Override
                                    public void onBindDeviceResult(final String deviceID, final int errorCode, final int deviceType, final int expireTime) {
                                        // The dialog may already be gone, since the user can
                                        // dismiss it before the bind reply arrives.
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        int message = R.string.operator_failed;
                                        if (errorCode == 0) {
                                            device.setPassword(text);
                                            DeviceManager.getInstance().updateDevice(device);
                                            message = R.string.operator_success;
                                        }
                                        else if (errorCode == 2)
                                            message = R.string.error_device_password;
                                        ToastUtil.showShort(context, message);
                                    }
                                });
                            }
                        });
                    }
                    else {
                        DialogUtils.showPromptDialog(context, R.string.no_permission, null);
                    }
                    return;
                }
                ToastUtil.showShort(context, message);
            }
        }
    }

    @Override
    public void onDragged(JVideoView playBackView, int x, int y, int action) {
    }

    /**
     * In landscape the first back press only rotates to portrait. In portrait it stops playback
     * and closes the screen, marking `finishing` first.
     */
    @Override
    public void onBackPressed() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            finishing = true;
            VideoUtils.stopPlayback(device, videoView, recordFlickerView, recordStateLayout);
            finish();
        }
    }

    /**
     * Each portrait button and its landscape twin share a case, so both bars behave the same.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.layout_button_capture2:
            case R.id.layout_button_capture:
                // A snapshot is always taken as channel 0 with the video view's render index. Both
                // outcomes are passed through postOnUi before the toast and the unread-count
                // update.
                VideoUtils.saveSnapshot(device.getDeviceId(), 0, device.getDeviceType(), videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceId(), 1);
                                    ToastUtil.showShort(context, R.string.capture_success);
                                }
                            });
                        }
                        else {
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
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // audioOn true means muted, so this branch unmutes: playout starts, the icons show
                // "on" and the flag then flips to false.
                if (audioOn) {
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_on);
                    volumeImage2.setImageResource(R.drawable.ic_volume_on);
                }
                else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_off);
                    volumeImage2.setImageResource(R.drawable.ic_volume_off);
                }
                audioOn = !audioOn;
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // Flip works only in full view. The new rotation is derived from flipImage alone,
                // 0 becoming 180 and anything else becoming 0, and both icons take that value.
                // Only a code 8 reply is reported.
                if (videoView.getFullScreenIndex() != -1) {
                    float rotation = 0;
                    if (flipImage.getRotation() == 0)
                        rotation = 180;
                    flipImage.animate().rotation(rotation);
                    flipImage2.animate().rotation(rotation);
                    flipRequester.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                        @Override
                        public void onFlipFrameResult(String deviceID, int errorCode) {
                            if (errorCode == 8)
                                ToastUtil.showShort(context, R.string.no_permission);
                        }
                    });
                }
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                zoomView.setVisibility(View.GONE);
                if (videoModeView.getVisibility() == View.GONE)
                    videoModeView.setVisibility(View.VISIBLE);
                else
                    videoModeView.setVisibility(View.GONE);
                break;
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                // Recording works only in full view and toggles per channel using JNat's recording
                // state. The unread count and the indicator change only when startRecordMp4
                // returns true.
                if (videoView.getFullScreenIndex() == -1)
                    return;
                if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), videoView.getFullScreenIndex())) {
                    recordFlickerView.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), videoView.getFullScreenIndex());
                }
                else {
                    if (JNat.getInstance().startRecordMp4(device.getDeviceId(), videoView.getFullScreenIndex(), AppStorage.getLocalRecordDir(), device.getDeviceId())) {
                        AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                        recordStateLayout.setVisibility(View.VISIBLE);
                        recordFlickerView.start();
                    }
                }
                break;
            // Buttons only request an orientation. All layout changes for the new orientation
            // happen in onConfigurationChanged.
            case R.id.layout_button_half_screen:
            case R.id.layout_top_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.layout_button_zoom2:
                videoModeView.setVisibility(View.GONE);
                if (zoomView.getVisibility() == View.GONE)
                    zoomView.setVisibility(View.VISIBLE);
                else
                    zoomView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds the layout after rotation. Landscape goes fullscreen, hides the portrait bars,
     * makes the video as tall as the screen and raises the mode chooser 60 dp. It shows talk and
     * zoom only when a full-screen channel supports them, and shows the bottom bar in full view or
     * the half-screen strip in grid view. Portrait reverses all of this, with a 16:9 height and a
     * 20 dp margin.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            deviceControlView.setVisibility(View.GONE);
            pageTopLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            int h = dm.heightPixels;
            lp.height = h;
            videoLayout.setLayoutParams(lp);
            bottomSpaceLeft.setVisibility(View.VISIBLE);
            bottomSpaceRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            lp2.bottomMargin = DensityUtil.dp2px(context, 60);
            videoModeView.setLayoutParams(lp2);
            // Voice and zoom are decided from the current full-screen channel, because a channel
            // may have entered full view while the screen was in portrait.
            int channel = videoView.getFullScreenIndex();
            if (channel != -1 && device.hasAudio(channel))
                voiceView.setVisibility(View.VISIBLE);
            else
                voiceView.setVisibility(View.GONE);
            if (channel != -1 && device.hasZoom(channel))
                zoomButton2.setVisibility(View.VISIBLE);
            else
                zoomButton2.setVisibility(View.GONE);
            if (channel == -1)
                topHalfScreenLayout.setVisibility(View.VISIBLE);
            else
                VideoUtils.animateLayoutVisibility(context, true, bottomBarLayout);
        }
        else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            lp.height = w * 9 / 16;
            videoLayout.setLayoutParams(lp);
            deviceControlView.setVisibility(View.VISIBLE);
            pageTopLayout.setVisibility(View.VISIBLE);
            bottomSpaceLeft.setVisibility(View.GONE);
            bottomSpaceRight.setVisibility(View.GONE);
            VideoUtils.animateLayoutVisibility(context, false, bottomBarLayout);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            lp2.bottomMargin = DensityUtil.dp2px(context, 20);
            videoModeView.setLayoutParams(lp2);
            voiceView.setVisibility(View.GONE);
            zoomView.setVisibility(View.GONE);
            topHalfScreenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the power monitor and resets all five request helpers when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DevicePowerMonitor.getInstance().stop();
        bindRequester.reset();
        flipRequester.reset();
        deviceInfoRequester.reset();
        channelMaskRequester.reset();
        channelEnableRequester.reset();
    }

    /**
     * Stops playout and recording unless audio is busy, then marks `finishing` and stops playback,
     * so connection events arriving while paused do not reconnect.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!DensityUtil.isAudioBusy()){
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        finishing = true;
        VideoUtils.stopPlayback(device, videoView, recordFlickerView, recordStateLayout);
    }

    /**
     * Undoes onPause: clears `finishing`, shows loading and connects with the stored password.
     * Playout resumes only when audio is not busy and the user has not muted.
     */
    @Override
    public void onResume() {
        super.onResume();
        finishing = false;
        loadingView.setVisibility(View.VISIBLE);
        JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(),
                AuthUtils.get(device.getDeviceId(), device.getDeviceType()));
        if (!DensityUtil.isAudioBusy() && !audioOn){
            SimplexAudioManager.getInstance().startPlayout();
        }
    }
}
