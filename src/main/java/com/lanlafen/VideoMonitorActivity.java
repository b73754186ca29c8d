/*
 * Runs a live monitoring session with the one device passed in the launching intent. Setup first
 * sends the device a custom command asking whether monitoring may start, and only on a zero reply
 * opens the stream through JNat. Error codes from that reply, and from later device-info
 * callbacks, lead to password re-entry, device binding, a prompt, or finishing the screen.
 * JVideoView callbacks hide the loading view when frames arrive and drive snapshot caching. Button
 * clicks take screenshots, toggle MP4 recording and audio playout, show the pan panel or hang up,
 * while pan presses send fixed six-byte commands over a separate session.
 */
package com.lanlafen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.widget.DeviceControlView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.x.ifhome.R;

/**
 * Acts as its own JVideoView listener and, through BaseActivity, as the click listener for every
 * button registered in initViews, so all UI and stream events for the session meet here.
 */
public class VideoMonitorActivity extends BaseActivity implements JVideoView.VideoViewListener {

    JVideoView videoView;
    DeviceControlView controlView;
    RelativeLayout yuntaiButton;
    RelativeLayout screenshotButton;
    RelativeLayout recordButton;
    RelativeLayout volumeButton;
    RelativeLayout hangupButton;
    LinearLayout controlButtonLayout;
    ImageView volumeImage;
    FlickerView flickerView;
    LinearLayout recordStateLayout;
    JLoadingView loadingView;
    /**
     * Read from the "device" intent extra in initData and then changed in place: the password and
     * bind flows overwrite its password, and onFrame feeds it frame data, so later reconnects use
     * the latest values.
     */
    DeviceInfo deviceInfo;

    private final String logTag = "jni-VideoCall";
    /**
     * Starts false to match onResume starting audio playout; the volume button reads it to pick
     * start or stop, then flips it.
     */
    boolean muted = false;

    @Override
    protected void initViews() {
        // findViewById only finds these views if setContentView in initData has already run, so
        // initData must come before initViews.
        videoView = this.findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);

        screenshotButton = this.findViewById(R.id.button_screenshot);
        recordButton = this.findViewById(R.id.button_record);
        volumeButton = this.findViewById(R.id.button_volume);
        volumeImage = this.findViewById(R.id.image_volume);
        yuntaiButton = this.findViewById(R.id.button_yuntai);
        screenshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        yuntaiButton.setOnClickListener(this);

        controlButtonLayout = this.findViewById(R.id.layout_control_button);

        recordStateLayout = this.findViewById(R.id.layout_record_state);
        // Hidden until a recording actually starts; the record button shows it and starts the
        // flicker only when startRecordMp4 succeeds.
        recordStateLayout.setVisibility(View.GONE);

        flickerView = findViewById(R.id.flickerView);
        loadingView = this.findViewById(R.id.loadingView);

        hangupButton = this.findViewById(R.id.button_hungup);
        hangupButton.setOnClickListener(this);
        // Starts the permission handshake before the pan panel below is set up; it needs
        // deviceInfo from initData, and connectSession already exists because field initializers
        // run during construction.
        connectDevice();

        controlView = findViewById(R.id.controlView);
        controlView.setVisibility(View.GONE);
        controlView.setTransparent(true);
        // The panel starts GONE and is shown only by the pan button, while the button bar is shown
        // at once through the slide-in animation.
        controlView.setPartsVisible(false, true, false);
        setControlBarVisible(true);
        // Only the twelve pan handlers below send anything; the zoom, focus and voice callbacks
        // are empty, so those presses have no effect. Every pan command goes through
        // controlSession without waiting for a reply.
        controlView.setDeviceControlViewListener(new DeviceControlView.DeviceControlListener() {
            @Override
            public void onZoomInClick() {
            }

            @Override
            public void onZoomInLongClick() {
            }

            @Override
            public void onZoomInRelease() {
            }

            @Override
            public void onZoomOutClick() {
            }

            @Override
            public void onZoomOutLongClick() {
            }

            @Override
            public void onZoomOutRelease() {
            }

            @Override
            public void onFocusInClick() {
            }

            @Override
            public void onFocusInLongClick() {

            }

            @Override
            public void onFocusInRelease() {
            }

            @Override
            public void onFocusOutClick() {
            }

            @Override
            public void onFocusOutLongClick() {
            }

            @Override
            public void onFocusOutRelease() {
            }

            @Override
            public void onPanLeftClick() {
                // Every pan command is six bytes: bytes 0 and 1 are 0x00, 0x03, byte 2 depends on
                // direction and press kind, and byte 5 stays 0 from array initialization. Click
                // handlers put 0x03, 0xE8 in bytes 3 and 4. The (byte) cast is needed because 0xE8
                // is 232, above the byte maximum of 127, so it is stored as -24.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x03;
                data[3] = 0x03;
                data[4] = (byte) 0xE8;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanLeftLongClick() {
                // Long-click handlers use their own byte-2 value per direction and leave bytes 3
                // and 4 at zero, unlike the click handlers.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x07;
                data[3] = 0x00;
                data[4] = (byte) 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanLeftRelease() {
                // Bytes 2 to 4 are all zero here, so all four release handlers send the same array
                // whichever direction was pressed.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x00;
                data[3] = 0x00;
                data[4] = 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanTopClick() {
                // Same layout as the left click, differing only in byte 2.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x01;
                data[3] = 0x03;
                data[4] = (byte) 0xE8;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanTopLongClick() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x05;
                data[3] = 0x00;
                data[4] = (byte) 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanTopRelease() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x00;
                data[3] = 0x00;
                data[4] = 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanRightClick() {
                // Same layout as the other click handlers; byte 2 is the only difference.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x04;
                data[3] = 0x03;
                data[4] = (byte) 0xE8;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanRightLongClick() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x08;
                data[3] = 0x00;
                data[4] = (byte) 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanRightRelease() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x00;
                data[3] = 0x00;
                data[4] = 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanBottomClick() {
                // Same layout as the other click handlers, with its own byte-2 value.
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x02;
                data[3] = 0x03;
                data[4] = (byte) 0xE8;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanBottomLongClick() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x06;
                data[3] = 0x00;
                data[4] = (byte) 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onPanBottomRelease() {
                byte[] data = new byte[6];
                data[0] = 0x00;
                data[1] = 0x03;
                data[2] = 0x00;
                data[3] = 0x00;
                data[4] = 0x00;

                controlSession.sendDeviceCustomCommandNoReply(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data);
            }

            @Override
            public void onVoicePress() {
            }

            @Override
            public void onVoiceRelease() {
            }
        });
    }

    @Override
    protected void initData() {
        // These window flags let the screen show over the lock screen, dismiss the keyguard, turn
        // the display on and keep it on for as long as the activity is open.
        Window win = this.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The cast assumes the caller put a DeviceInfo under "device"; every later method
        // dereferences deviceInfo without a null check.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");
        // Content is set after the window flags are added, and before initViews looks up any view.
        this.setContentView(R.layout.activity_video_monitor);
    }

    /**
     * Grabs the current frame of channelId as ARGB pixels on a background thread, stores it as a
     * cached header image, then broadcasts refreshDeviceAction with the device ID so other screens
     * reload. The two branches differ only in the cache file name: device types 4, 13, 6 and 14
     * get a per-channel name, and any other type gets one file per device.
     */
    private void saveSnapshotToCache(final String deviceId, final int channelId, final int type) {

        new Thread() {
            public void run() {
                Log.e(logTag, "capture header deviceID:" + deviceId + " channelID:" + channelId);
                if (type == 4
                        || type == 13
                        || type == 6
                        || type == 14) {
                    // The buffer holds 3840 * 2176 = 8,355,840 ints, about 33 MB, enough for
                    // frames up to that pixel count; getArgbData writes width and height into
                    // dimension[0] and dimension[1].
                    int[] array = new int[3840 * 2176];
                    int[] dimension = new int[2];
                    boolean result = JNat.getInstance().getArgbData(channelId, array, array.length, dimension, 0);
                    if (result) {
                        Bitmap bitmap =Bitmap.createBitmap(array, dimension[0], dimension[1], Bitmap.Config.ARGB_8888);
                        // This branch builds its name from deviceInfo's ID and the channel, for
                        // example "ABC_1.cache" for channel 1, rather than from the deviceId
                        // argument.
                        AppStorage.saveHeader(bitmap, deviceInfo.getDeviceId() + "_" + channelId + ".cache");
                        // The bitmap is recycled right after saving because it is used only to
                        // write the file.
                        bitmap.recycle();
                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceId);
                        Broadcasts.broadcast(intent);
                        Log.e(logTag, "screenshot success");
                        // Returning on success skips the shared failure log below; both branches
                        // fall through to it when getArgbData returns false.
                        return;
                    }
                } else {
                    int[] array = new int[3840 * 2176];
                    int[] dimension = new int[2];
                    boolean result = JNat.getInstance().getArgbData(channelId, array, array.length, dimension, 0);
                    if (result) {
                        Bitmap bitmap = Bitmap.createBitmap(array, dimension[0], dimension[1], Bitmap.Config.ARGB_8888);
                        AppStorage.saveHeader(bitmap, deviceId + ".cache");
                        bitmap.recycle();
                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceId);
                        Broadcasts.broadcast(intent);
                        Log.e(logTag, "screenshot success");
                        return;
                    }
                }
                Log.e(logTag, "screenshot failed");
            }
        }.start();
    }
    /**
     * Captures channelId's current frame on a background thread and saves it as a JPEG named with
     * the device ID and the current millisecond time, so repeated captures do not overwrite each
     * other. The success or failure toast is posted to the UI thread because toasts cannot be
     * shown from this worker.
     */
    private void takeScreenshot(final int channelId) {

        new Thread() {
            public void run() {
                int[] array = new int[3840 * 2176];
                int[] dimension = new int[2];
                boolean result = JNat.getInstance().getArgbData(channelId, array, array.length, dimension, 0);
                if (result) {
                    Bitmap bitmap = Bitmap.createBitmap(array, dimension[0], dimension[1], Bitmap.Config.ARGB_8888);
                    AppStorage.saveScreenshot(bitmap, deviceInfo.getDeviceId() + "_" + System.currentTimeMillis() + ".jpg");
                    bitmap.recycle();
                    // Sets the device's unread local-image count to 1, not adding to it, so
                    // several captures still leave a count of 1.
                    AppPreferences.getInstance().setLocalImageUnreadCount(context, deviceInfo.getDeviceId(), 1);
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(context, R.string.capture_success);
                        }
                    });
                    return;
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

    @Override
    public void onSingleTap(JVideoView view, int channelID) {

        // An open pan panel takes priority: a tap first closes it, and only a later tap toggles
        // the button bar. If the bar is INVISIBLE rather than VISIBLE or GONE, neither branch
        // runs.
        if (controlView.getVisibility() == View.VISIBLE) {
            controlView.setVisibility(View.GONE);
        } else {
            if (controlButtonLayout.getVisibility() == View.VISIBLE) {
                setControlBarVisible(false);
            } else if (controlButtonLayout.getVisibility() == View.GONE) {

                setControlBarVisible(true);
            }
        }
    }

    @Override
    public void onTimeUpdate(JVideoView view, long timelap) {

    }

    /**
     * Guard flag, because the hang-up button calls hangUpCall and then finish, and the resulting
     * onPause calls hangUpCall again; without it the session would be reset and disconnected
     * twice.
     */
    boolean hungUp = false;

    private void hangUpCall() {

        if (!hungUp) {
            hungUp = true;
            // Resets the handshake session before disconnecting every JNat stream.
            connectSession.reset();
            JNat.getInstance().disconnectAll();
        }
    }

    /**
     * Handles connection results that come back through the video view after connectTo. Reasons 8,
     * 12, 11 and 14 each take their own path; any other reason finishes the screen and shows the
     * code after the connect-failed text, for example "…:5" for reason 5.
     */
    @Override
    public void onDeviceInfoChanged(String deviceID, int errorReason) {

        if (errorReason == 8) {
            loadingView.setVisibility(View.GONE);
            // Asks for a new password, saves it to the device record through DeviceManager, and
            // reconnects directly through JNat with the credential from AuthUtils. Cancelling does
            // nothing, so the loading view stays hidden and the screen stays open.
            DialogUtils.showInputDialogWithCancel(context,
                    context.getString(R.string.error_device_password),
                    context.getString(R.string.input_correct_device_password),
                    "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String input) {
                            deviceInfo.setPassword(input);
                            DeviceManager.getInstance().updateDevice(deviceInfo);
                            loadingView.setVisibility(View.VISIBLE);
                            JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
        } else if (errorReason == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(this.context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // The screen closes only when the prompt is confirmed.
                    VideoMonitorActivity.this.finish();
                }
            });
        } else if (errorReason == 11) {
            loadingView.setVisibility(View.GONE);
            // Finishes before showing the toast; the toast uses the application context reference
            // and still appears after the activity closes.
            finish();
            ToastUtil.showShort(this.context, R.string.error_client_version_low);
        } else if (errorReason == 14) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(context,
                    context.getString(R.string.bind_device),
                    context.getString(R.string.prompt_bind_device),
                    "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String password) {

                            // Binds with the entered password on bindSession. Code 0 stores the
                            // password on deviceInfo only and reconnects, code 2 shows the
                            // password error, and any other code shows a generic failure; in both
                            // error cases the screen stays open.
                            bindSession.bindDevice(deviceInfo.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceID, int code, int remainingCount, int bindState) {
                                    if (code == 0) {
                                        deviceInfo.setPassword(password);
                                        loadingView.setVisibility(View.VISIBLE);
                                        JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else if (code == 2) {
                                        ToastUtil.showShort(context, R.string.error_device_password);
                                    } else {
                                        ToastUtil.showShort(context, R.string.operator_failed);
                                    }
                                }
                            });
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });

        } else {
            loadingView.setVisibility(View.GONE);
            finish();
            ToastUtil.showShort(this.context, this.context.getString(R.string.connect_failed) + ":" + errorReason);
        }
    }
    /**
     * Runs for each frame: it passes the frame data and time to deviceInfo, sets render mode 0,
     * selects audio stream 0, disables dragging and hides the loading view, so the spinner
     * disappears as soon as the first frame arrives.
     */
    @Override
    public void onFrame(String deviceId, int channelID, int frameType, byte[] data, int dateTime) {
        deviceInfo.updateInfo(data, dateTime);
        videoView.setRenderMode(0);
        SimplexAudioManager.getInstance().setPlayStreamId(0);
        videoView.setDragEnable(false);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Used for every binding request; field initializers create it during construction, so the
     * callbacks can use it before any lifecycle method.
     */
    DeviceCommands bindSession = new DeviceCommands();

    @Override
    public void onMessage(final String deviceID) {

        // Passes the device ID to the view as its play URL, then closes the screen at once.
        videoView.setPlayUrl(deviceID);
        finish();
    }

    @Override
    public void onFileResult(String deviceID, int fileType) {

        // The callback's fileType becomes the channel argument, and the device type selects the
        // cache file naming.
        saveSnapshotToCache(deviceID, fileType, deviceInfo.getDeviceType());
    }

    @Override
    public void onVisitorCountChanged(JVideoView view, String deviceID, int visitorCount) {

    }

    @Override
    public void onVideoSizeChanged(JVideoView view, String deviceID, int width, int height, int streamType) {

    }

    @Override
    public void onDragged(JVideoView view, int channelID, int disTancex, int disTancey) {

    }

    @Override
    public void onDoubleTap(JVideoView view, int channelID) {

    }

    /**
     * Carries the permission handshake; hangUpCall and onDestroy both reset it.
     */
    DeviceCommands connectSession = new DeviceCommands();

    int requestId = 0;
    /**
     * Sends a six-byte request whose bytes 0 and 1 are 0x00, 0x02 and whose bytes 2 to 5 hold
     * requestId in big-endian order, then waits for the reply. Code 0 opens the stream, code 16
     * finishes with a not-allowed toast, code 2 asks for a password, code 8 either finishes for no
     * permission or offers binding, and any other code shows a fixed busy message in Chinese and
     * finishes. Retries from the dialogs call this method again with a new requestId.
     */
    void connectDevice(){

        // The int cast keeps the low 32 bits of the millisecond clock, so the ID changes on each
        // call. For example, requestId 0x12345678 fills bytes 2 to 5 with 0x12, 0x34, 0x56, 0x78.
        requestId = (int) (System.currentTimeMillis() & 0xFFFFFFFF);
        // The send timeout is set before each request.
        connectSession.setSendTimeout(2000);
        byte[] data = new byte[6];
        data[0] = 0x00;
        data[1] = 0x02;
        data[2] = (byte) ((requestId >> 24) & 0xFF);
        data[3] = (byte) ((requestId >> 16) & 0xFF);
        data[4] = (byte) ((requestId >> 8) & 0xFF);
        data[5] = (byte) ((requestId) & 0xFF);;
        connectSession.sendDeviceCustomCommand(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data, new DeviceCommands.CustomCommandCallback() {
            @Override
            public void onCustomCommand(String deviceID, int errorReason, byte[] data) {

                if (errorReason == 0) {
                    // The stream opens only after the device has accepted the request; unlike the
                    // reconnects in onDeviceInfoChanged, the last argument is 0 rather than an
                    // AuthUtils value.
                    JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), 0);
                }else if(errorReason == 16){
                    finish();
                    ToastUtil.showShort(context, R.string.device_not_allow_monitor);
                }else if(errorReason == 2){
                    loadingView.setVisibility(View.GONE);
                    final String title = context.getString(R.string.error_device_password);
                    DialogUtils.showInputDialogWithCancel(context, title, context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String input) {
                            deviceInfo.setPassword(input);
                            DeviceManager.getInstance().updateDevice(deviceInfo);
                            loadingView.setVisibility(View.VISIBLE);
                            // The new password is saved first so the repeated handshake sends it.
                            connectDevice();
                        }
                    }, new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    });
                }else if(errorReason == 8){
                    loadingView.setVisibility(View.GONE);
                    int result =  data[0];
                    // This branch reads the reply payload without checking its length, so it needs
                    // at least two bytes; when byte 1 is 1 the screen closes and no bind dialog is
                    // shown.
                    boolean noPermission = data[1] == 1;
                    if(noPermission){
                        ToastUtil.showShort(context, R.string.no_permission);
                        finish();
                        return;
                    }
                    DialogUtils.showInputDialogWithCancel(context,
                            context.getString(R.string.bind_device),
                            context.getString(R.string.prompt_bind_device),
                            "",
                            new DialogUtils.InputConfirmListener() {
                                @Override
                                public void onInputConfirmed(final String password) {
                                    bindSession.bindDevice(deviceInfo.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                                        @Override
                                        public void onBindDeviceResult(String deviceID, int code, int remainingCount, int bindState) {
                                            if (code == 0) {
                                                deviceInfo.setPassword(password);
                                                loadingView.setVisibility(View.VISIBLE);
                                                // After a successful bind the handshake is repeated
                                                // with the new password instead of connecting
                                                // straight away.
                                                connectDevice();
                                            }else if (code == 2) {
                                                finish();
                                                ToastUtil.showShort(context, R.string.error_device_password);
                                            }else{
                                                finish();
                                                ToastUtil.showShort(context, R.string.operator_failed);
                                            }
                                        }
                                    });
                                }
                            },
                            new DialogUtils.CancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                }else{
                    ToastUtil.showShort(context, "对方繁忙，呼叫失败");
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Switching on resource IDs in case labels depends on those IDs being compile-time
        // constants in this module.
        switch (v.getId()){
            case R.id.button_screenshot:
                // Screenshots, recording and the stream itself all use channel 0.
                takeScreenshot(0);
                break;
            case R.id.button_record:
                // Recording state comes from JNat rather than a local flag, so the button follows
                // whatever the native side reports.
                boolean recording = JNat.getInstance().isRecordingMp4(deviceInfo.getDeviceId(), 0);
                if (recording) {
                    flickerView.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNat.getInstance().stopRecordMp4(deviceInfo.getDeviceId(), 0);
                } else {
                    // The device ID is passed as the base name for the recording in the local
                    // record directory; the indicator and unread count change only if the start
                    // returns true.
                    recording = JNat.getInstance().startRecordMp4(deviceInfo.getDeviceId(), 0, AppStorage.getLocalRecordDir(), deviceInfo.getDeviceId());
                    if (recording) {
                        AppPreferences.getInstance().setLocalRecordUnreadCount(context, deviceInfo.getDeviceId(), 1);
                        recordStateLayout.setVisibility(View.VISIBLE);
                        flickerView.start();
                    }
                }
                break;
            case R.id.button_volume:

                if(muted){
                    SimplexAudioManager.getInstance().startPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_on);

                }else{
                    SimplexAudioManager.getInstance().stopPlayout();
                    volumeImage.setImageResource(R.drawable.ic_volume_off);

                }
                // The flag flips after acting on its old value, so the first press (muted false)
                // stops playout and shows the volume-off icon.
                muted = !muted;
                break;
            case R.id.button_yuntai:
                if (controlView.getVisibility() == View.VISIBLE) {
                    controlView.setVisibility(View.GONE);
                } else {
                    controlView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_hungup:
                hangUpCall();
                // Finishing here also triggers onPause, whose second hangUpCall the hungUp flag
                // turns into a no-op.
                finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Resets all three command sessions after the superclass cleanup, then sets the video
        // view's audio channel to 0.
        super.onDestroy();
        bindSession.reset();
        controlSession.reset();
        connectSession.reset();
        videoView.setAudioChannel(0);
    }
    @Override
    public void onPause() {

        // Any pause ends the session: audio playout stops unless background audio is enabled, the
        // call is hung up, and the activity finishes, so returning from the background never
        // resumes this screen.
        super.onPause();
        if (!DensityUtil.isBackgroundAudioEnabled()) {
            SimplexAudioManager.getInstance().stopPlayout();
        }
        hangUpCall();
        finish();
    }

    @Override
    public void onResume() {

        // Playout starts on every resume, including the first time the screen appears, which is
        // why muted starts as false.
        super.onResume();
        SimplexAudioManager.getInstance().startPlayout();
    }

    /**
     * Static, so both animations are loaded once and then shared by every instance of this
     * activity, using the context of the first instance that shows the bar.
     */
    private static Animation slideInAnimation;

    private static Animation slideOutAnimation;

    void setControlBarVisible(boolean visible) {
        if(slideInAnimation == null){
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        }

        // Each branch acts only when the layout is in the opposite state, so repeated calls with
        // the same value do not restart the animation.
        if (visible) {
            if (controlButtonLayout.getVisibility() == View.GONE) {
                controlButtonLayout.setVisibility(View.VISIBLE);
                controlButtonLayout.startAnimation(slideInAnimation);
            }
        } else if (!visible) {
            if (controlButtonLayout.getVisibility() == View.VISIBLE) {
                // The slide-out animation starts before the layout is set to GONE.
                controlButtonLayout.startAnimation(slideOutAnimation);
                controlButtonLayout.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Sends every pan command; it is declared last but, as a field initializer, it exists before
     * initViews attaches the pan listener that uses it.
     */
    DeviceCommands controlSession = new DeviceCommands();
}
