/*
 * Shows live video from a device with up to 16 channels and lets the user open one channel at a
 * time for snapshots, MP4 recording, audio, talk-back, image flip, presets, and zoom and focus
 * control. JNat connects in onResume, and VideoUtils.stopPlayback stops playback in onPause, on
 * back and on close. The JVideoView listener callbacks report frames, connection errors, size
 * changes and taps back into this activity. Shared state is deviceInfo, the muted and exiting
 * flags, and videoView's full-screen index, where -1 means the grid. showFullScreen and
 * exitFullScreen reshape the UI and also tell the device which channels to stream, while
 * onConfigurationChanged swaps between the portrait and landscape button sets.
 */
package com.lanlafen.video;

import com.baoyz.actionsheet.ActionSheet;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.ChannelPresetAdapter;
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
import com.lanlafen.model.PresetDb;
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

/**
 * Registers itself with videoView in initViews through setJVideoViewListener(this). It also serves
 * as the click listener for the portrait buttons, the landscape buttons and the preset buttons, so
 * every button click arrives in onClick.
 */
public class NvrVideoActivity extends BaseActivity implements JVideoView.VideoViewListener {
    /**
     * True while playout is off. initViews sets it to true, so sound always starts silent.
     * onResume and reconnectTask start playout only when it is false, and only the volume buttons
     * flip it.
     */
    boolean muted = false;
    /**
     * Set whenever the screen is leaving (pause, back, top-bar close, cancelled or failed
     * dialogs). onDeviceInfoChanged and onMessage skip reconnecting while it is true, and onResume
     * clears it again.
     */
    boolean exiting = false;
    JTopBar topBar;
    DeviceInfo deviceInfo;
    JLoadingView loadingView;
    RelativeLayout videoLayout;
    JVideoView videoView;
    /**
     * Non-null only while a settings or preset request is waiting. handleVersionResult treats
     * non-null as the sign that its reply is still wanted, and it nulls the field after
     * dismissing, so any later reply for the same request is dropped.
     */
    MaterialDialog progressDialog;
    /*for portrait*/
    ImageView bottomSpaceLeft;
    ImageView bottomSpaceRight;
    RelativeLayout captureButton;//抓图按钮布局
    RelativeLayout modeButton;//解码模式按钮布局
    RelativeLayout volumeButton;//音量按钮布局
    RelativeLayout flipButton;//图像翻转按钮布局
    RelativeLayout recordButton;//录像按钮布局
    RelativeLayout fullScreenButton;//全屏按钮布局
    ImageView volumeImage;
    ImageView flipImage;
    LinearLayout recordStateLayout;
    FlickerView flickerView;
    VideoModeView videoModeView;
    TextView modeText;
    /*for ptz*/
    DeviceControlView deviceControlView;

    /*for landscape*/
    LinearLayout pageTopLayout;
    RelativeLayout topHalfScreenLayout;
    LinearLayout bottomBar;
    TextView modeText2;
    ImageView volumeImage2;
    ImageView flipImage2;
    RelativeLayout halfScreenButton;
    RelativeLayout captureButton2;
    RelativeLayout modeButton2;
    RelativeLayout volumeButton2;
    RelativeLayout flipButton2;
    RelativeLayout recordButton2;
    RelativeLayout zoomButton2;
    ZoomView zoomView;
    /**
     * Push-to-talk control. It is shown only in landscape while the selected channel has audio.
     */
    VoiceView voiceView;
    /*for preset*/
    LinearLayout presetLayout;
    RecyclerView presetRecyclerView;
    GridLayoutManager layoutManager;
    ChannelPresetAdapter presetAdapter;
    RelativeLayout presetAddButton;
    RelativeLayout presetRemoveButton;
    /**
     * Both listeners are built in initViews around deviceInfoClient. deviceControlView uses the
     * first one and zoomView uses the second.
     */
    VideoUtils.DeviceControlListener deviceControlListener;
    VideoUtils.ZoomControlListener zoomControlListener;

    /**
     * Each kind of request has its own DeviceCommands instance, so a reset on one, such as
     * deviceInfoClient when the loading dialog closes, is a call on that instance only. onDestroy
     * resets all six.
     */
    DeviceCommands deviceInfoClient = new DeviceCommands();
    DeviceCommands streamClient = new DeviceCommands();
    DeviceCommands audioClient = new DeviceCommands();
    DeviceCommands bindClient = new DeviceCommands();
    DeviceCommands flipClient = new DeviceCommands();
    DeviceCommands presetClient = new DeviceCommands();

    /**
     * Main-looper handler used only to post and cancel reconnectTask.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /*
        for tabview
     */
    JTabView tabView;
    /**
     * Restores listening after talk-back: it stops the microphone and restarts playout unless the
     * user muted. It is posted with zero delay when speaking stops and removed when speaking
     * starts, so a restore still queued from an earlier talk cannot stop a recording that has just
     * begun.
     */
    private Runnable reconnectTask = () -> {
        if (!DensityUtil.isAudioBlocked()) {
            SimplexAudioManager.getInstance().stopRecording();
            if (!muted)
                SimplexAudioManager.getInstance().startPlayout();
        }
    };
    /**
     * Switches to the single-channel view for fullScreenIndex. It fits the controls to what that
     * channel supports, loads its presets, fades in the per-channel buttons and tells the device
     * to stream video and audio for that channel only. fullScreenIndex must be 0 to 15 because it
     * indexes the 16-entry flag array below.
     */
    private void showFullScreen(int fullScreenIndex) {
        bottomSpaceLeft.setVisibility(View.VISIBLE);
        bottomSpaceRight.setVisibility(View.VISIBLE);
        // In landscape, the tap-to-return strip gives way to the bottom bar.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.GONE);
            VideoUtils.animateLayoutVisibility(context, true, bottomBar);
        }
        // The volume buttons and playout follow the channel's audio. With audio,
        // SimplexAudioManager plays this channel's stream. Without audio, the play stream id is
        // -1, the same value initViews and exitFullScreen use for no stream.
        if (deviceInfo.hasAudio(fullScreenIndex)) {
            volumeButton.setVisibility(View.VISIBLE);
            volumeButton2.setVisibility(View.VISIBLE);
            if (muted) {
                volumeImage.setImageResource(R.drawable.ic_volume_off);
                volumeImage2.setImageResource(R.drawable.ic_volume_off);
            } else {
                volumeImage.setImageResource(R.drawable.ic_volume_on);
                volumeImage2.setImageResource(R.drawable.ic_volume_on);
            }
            SimplexAudioManager.getInstance().setPlayStreamId(fullScreenIndex);
            // Only the landscape layout shows the talk button. onConfigurationChanged shows it
            // again when the screen rotates into landscape with an audio channel selected.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                voiceView.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
            volumeButton2.setVisibility(View.GONE);
            SimplexAudioManager.getInstance().setPlayStreamId(-1);
        }

        // The zoom, focus and audio parts of the control view are each shown or hidden by the
        // channel's own ability.
        deviceControlView.setPartsVisible(deviceInfo.hasZoom(fullScreenIndex), deviceInfo.hasFocus(fullScreenIndex), deviceInfo.hasAudio(fullScreenIndex));
        // Presets appear only when the device version is at least 9.24.1, both sides parsed by
        // JNat.parseVersion into comparable numbers.
        if (deviceInfo.getVersion() >= JNat.getInstance().parseVersion("9.24.1"))
            presetLayout.setVisibility(View.VISIBLE);
        presetAdapter.loadPresets(deviceInfo.getDeviceId(), fullScreenIndex);

        animateControls(true);
        videoView.setFullScreenIndex(fullScreenIndex);

        // one flag per channel, only the full-screen channel is set
        byte[] data = {0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0};
        data[fullScreenIndex] = 1;
        // Result 0 stays silent. Result 2 shows the device-password error, 8 shows the
        // no-permission text, and any other value shows the generic failure toast. The audio
        // callback below and both callbacks in exitFullScreen map results the same way.
        streamClient.setDeviceVideoChannelState(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceId, int result) {
                int res_id;
                if (result != 0) {
                    if (result == 2)
                        res_id = R.string.error_device_password;
                    else if (result == 8)
                        res_id = R.string.no_permission;
                    else
                        res_id = R.string.operator_failed;
                    ToastUtil.showShort(context, res_id);
                }
            }
        });
        // The same flag array goes to the audio channel state, so only the selected channel's
        // audio is enabled on the device.
        audioClient.setAudioChannelState(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceId, int result) {
                int res_id;
                if (result != 0) {
                    if (result == 2) res_id = R.string.error_device_password;
                    else if (result == 8) res_id = R.string.no_permission;
                    else res_id = R.string.operator_failed;
                    ToastUtil.showShort(context, res_id);
                }
            }
        });
    }

    /**
     * Returns to the grid. It hides the single-channel controls, resets both quality labels to SD,
     * sets the full-screen index back to -1, stops MP4 recording, then turns video on for all 16
     * channels and audio off for all of them.
     */
    private void exitFullScreen(int fullScreenIndex) {
        bottomSpaceLeft.setVisibility(View.GONE);
        bottomSpaceRight.setVisibility(View.GONE);
        // Playout is detached from any stream before the view changes, so no channel audio keeps
        // playing in the grid.
        SimplexAudioManager.getInstance().setPlayStreamId(-1);
        modeText.setText(R.string.sd);
        modeText2.setText(R.string.sd);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topHalfScreenLayout.setVisibility(View.VISIBLE);
        }
        voiceView.setVisibility(View.GONE);
        videoModeView.setVisibility(View.GONE);
        deviceControlView.setPartsVisible(false, false, false);
        // INVISIBLE rather than GONE keeps the preset row's space in the portrait layout.
        presetLayout.setVisibility(View.INVISIBLE);
        VideoUtils.animateLayoutVisibility(context, false, bottomBar);
        animateControls(false);
        videoView.setFullScreenIndex(-1);
        flickerView.stop();
        recordStateLayout.setVisibility(View.GONE);

        // Recording is stopped on every channel from 0 to 15, not just the one that was open, so
        // no MP4 file keeps growing once the grid is back.
        for (int i = 0; i < 16; i++)
            JNat.getInstance().stopRecordMp4(deviceInfo.getDeviceId(), i);

        // All 16 video flags are 1, the counterpart of the single set flag in showFullScreen.
        byte[] data = {1, 1, 1, 1,
                1, 1, 1, 1,
                1, 1, 1, 1,
                1, 1, 1, 1};
        streamClient.setDeviceVideoChannelState(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data, new DeviceCommands.VideoChannelStateCallback() {
            @Override
            public void onResult(String deviceId, int result) {
                int res_id;
                if (result != 0) {
                    if (result == 2)
                        res_id = R.string.error_device_password;
                    else if (result == 8)
                        res_id = R.string.no_permission;
                    else
                        res_id = R.string.operator_failed;
                    ToastUtil.showShort(context, res_id);
                }
            }
        });
        // All audio flags are 0, so the grid streams no channel's audio.
        data = new byte[]{0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0};
        audioClient.setAudioChannelState(deviceInfo.getDeviceId(), deviceInfo.getPassword(), data, new DeviceCommands.AudioChannelStateCallback() {
            @Override
            public void onAudioChannelState(String deviceId, int result) {
                int res_id;
                if (result != 0) {
                    if (result == 2)
                        res_id = R.string.error_device_password;
                    else if (result == 8)
                        res_id = R.string.no_permission;
                    else
                        res_id = R.string.operator_failed;
                    ToastUtil.showShort(context, res_id);
                }
            }
        });
        DeviceCommands.sendDeviceOption(deviceInfo.getDeviceId(),
                deviceInfo.getPassword(),
                255,
                1);
    }

    /**
     * Fades the five portrait per-channel buttons in (true) or out (false) over 300 ms. Both
     * directions start from the opposite alpha, and initViews first sets them to 0 with a
     * zero-length animation, so the first fade-in starts from the grid state.
     */
    private void animateControls(boolean fullScreen) {
        if (fullScreen) {
            ObjectAnimator.ofFloat(flipButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 0, 1).setDuration(300).start();
            ObjectAnimator.ofFloat(volumeButton, "alpha", 0, 1).setDuration(300).start();
        } else {
            ObjectAnimator.ofFloat(flipButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(modeButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(recordButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(captureButton, "alpha", 1, 0).setDuration(300).start();
            ObjectAnimator.ofFloat(volumeButton, "alpha", 1, 0).setDuration(300).start();
        }
    }

    /**
     * Any tap closes the zoom and mode pop-ups. In landscape with a channel open, it also toggles
     * the bottom bar. Grid taps in landscape and all portrait taps change nothing else.
     */
    @Override
    public void onSingleTap(JVideoView jVideoView, int index) {
        zoomView.setVisibility(View.GONE);
        videoModeView.setVisibility(View.GONE);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (jVideoView.getFullScreenIndex() != -1) {
                if (bottomBar.getVisibility() == View.GONE)
                    VideoUtils.animateLayoutVisibility(context, true, bottomBar);
                else
                    VideoUtils.animateLayoutVisibility(context, false, bottomBar);
            }
        }
    }

    /**
     * Subscribes only to videoViewChangeAction, which onReceiveBroadcast handles.
     */
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return intentFilter;
    }

    @Override
    public void onTimeUpdate(JVideoView jVideoView, long time) {

    }

    /**
     * Finds and wires every view and listener. It reads deviceInfo from its first lines, so
     * initData must already have loaded it from the intent. It ends with playout stopped, muted
     * set and no play stream, whatever state the shared audio manager had before.
     */
    @Override
    protected void initViews() {
        presetLayout = findViewById(R.id.layout_preset);
        presetRecyclerView = findViewById(R.id.recyclerView);
        // A one-row horizontal grid, so presets scroll sideways in a single strip.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        presetAddButton = findViewById(R.id.preset_add);
        presetRemoveButton = findViewById(R.id.preset_remove);
        presetAddButton.setOnClickListener(this);
        presetRemoveButton.setOnClickListener(this);
        presetRecyclerView.setLayoutManager(layoutManager);
        presetRecyclerView.addItemDecoration(new SpacingItemDecoration());
        // Stays hidden until showFullScreen, or a portrait rotation with a channel open, shows it
        // on a device new enough for presets.
        presetLayout.setVisibility(View.INVISIBLE);

        // For a device at 9.24.1 or later whose state is still -1, the version, expiry and access
        // level are fetched and stored in DeviceManager. deviceInfo is then replaced by
        // DeviceManager's record for the id in the reply.
        if (deviceInfo.getVersion() >= JNat.getInstance().parseVersion("9.24.1")) {
            if (deviceInfo.getDeviceState() == -1) {
                presetClient.getDeviceVersion(deviceInfo.getDeviceId(), deviceInfo.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceID, int res_id, int deviceType, String swVersion, int accessLevel, boolean bindable, long deviceExpiry) {
                        if (res_id == 0) {
                            DeviceManager.getInstance().setDeviceValue(deviceInfo.getDeviceId(), JNat.getInstance().parseVersion(swVersion));
                            DeviceManager.getInstance().setDeviceExpiry(deviceInfo.getDeviceId(), deviceExpiry);
                            DeviceManager.getInstance().setDeviceState(deviceInfo.getDeviceId(), accessLevel);
                            deviceInfo = DeviceManager.getInstance().getDevice(deviceID);
                            if (deviceInfo.getVersion() >= JNat.getInstance().parseVersion("9.1.1")) {
                                deviceInfo.getDeviceState();
                            }

                        }
                    }
                });
            } else if (deviceInfo.getVersion() >= JNat.getInstance().parseVersion("9.1.1")) {
                deviceInfo.getDeviceState();
            }
        }
        presetAdapter = new ChannelPresetAdapter(context);
        presetRecyclerView.setAdapter(presetAdapter);
        // Channel 0's presets are loaded up front. showFullScreen reloads them for whichever
        // channel is opened.
        presetAdapter.loadPresets(deviceInfo.getDeviceId(), 0);
        presetAdapter.setListener(new ChannelPresetAdapter.ChannelPresetListener() {
            @Override
            public boolean onPresetClicked(int presetIndex) {
                // A click sends setDevicePreset with the preset index, 1 and the open channel, and
                // the reply is ignored. Saving elsewhere in this class uses 0 and clearing uses 2
                // in the same position.
                presetClient.setDevicePreset(deviceInfo.getDeviceId(), deviceInfo.getPassword(), presetIndex, 1, videoView.getFullScreenIndex(), new DeviceCommands.FiveValueCallback() {
                    @Override
                    public void onResult(String deviceName, int deviceId, int result_id, int preset_id, int channel) {
                    }
                });
                return false;
            }

            @Override
            public boolean onPresetLongClicked(int position, PresetDb.PresetEntry presetEntry) {
                // A long press offers two actions for the preset at position. Other-button index 0
                // saves it again with a fresh screenshot, and index 1 deletes only the local
                // record.
                ActionSheet.createBuilder(context, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(context.getString(R.string.set_preset),
                                context.getString(R.string.delete_preset))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onOtherButtonClick(ActionSheet dialog, int p) {
                                if (p == 0) {
                                    // The screenshot and the device command run side by side. The
                                    // list reloads on the UI thread once the screenshot callback
                                    // fires, and the toast reflects only the device result.
                                    VideoUtils.takePresetScreenshot(deviceInfo.getDeviceId(), videoView.getFullScreenIndex(), position, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            postOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                                                }
                                            });
                                        }
                                    });
                                    presetClient.setDevicePreset(deviceInfo.getDeviceId(), deviceInfo.getPassword(), position, 0, videoView.getFullScreenIndex(), new DeviceCommands.FiveValueCallback() {
                                        @Override
                                        public void onResult(String deviceName, int result_id, int preset_id, int mode, int channel) {
                                            int res_id;
                                            if (result_id == 0) {
                                                res_id = R.string.operator_success;
                                            } else {
                                                res_id = R.string.operator_failed;
                                            }
                                            ToastUtil.showShort(context, res_id);
                                        }
                                    });

                                } else if (p == 1) {
                                    // Only the local database row is removed here, and no device
                                    // command is sent. The list reloads right away.
                                    new PresetDb(context).deleteById(presetEntry.presetId);
                                    presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                                }
                            }

                            @Override
                            public void onDismiss(ActionSheet dialog, boolean isNegative) {

                            }
                        })
                        .show();
                return false;
            }
        });

        topBar = findViewById(R.id.topBar);
        topBar.setTitle(deviceInfo.getName());
        // The left button sets exiting, stops playback and closes the screen, the same steps the
        // back key takes in portrait.
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                exiting = true;
                VideoUtils.stopPlayback(deviceInfo, videoView, flickerView, recordStateLayout);
                finish();
            }
        });
        // The right button fetches the device version before opening settings, and
        // handleVersionResult decides what happens with the reply.
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = DialogUtils.showLoadingDialog(context);
                deviceInfoClient.getDeviceVersion(deviceInfo.getDeviceId(), deviceInfo.getPassword(), NvrVideoActivity.this::handleVersionResult);
                // Dismissing the loading dialog resets deviceInfoClient. handleVersionResult
                // dismisses the dialog too, so the client is reset after each handled reply as
                // well as when the user cancels.
                progressDialog.setOnDismissListener(dialog -> deviceInfoClient.reset());
            }
        });
        loadingView = findViewById(R.id.loadingView);
        /**
         * for portrait
         */
        videoLayout = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);
        ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        // In portrait, the video area is 16:9 of the screen width with integer division. For
        // example, a width of 1080 px gives 1080*9/16 = 607 px of height.
        lp.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        videoLayout.setLayoutParams(lp);
        pageTopLayout = findViewById(R.id.layout_page_top);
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
        videoModeView.setMode(0);
        // A picked quality mode closes the pop-up. Types 4, 13, 6 and 14 send it for the open
        // channel. Every other type first resets the AuthUtils value for the device to 0, then
        // sends the mode for channel 0.
        videoModeView.setOnVideoModeClickListener((view, mode) -> {
            videoModeView.setVisibility(View.GONE);
            if (deviceInfo.getDeviceType() == 4 ||
                    deviceInfo.getDeviceType() == 13 ||
                    deviceInfo.getDeviceType() == 6 ||
                    deviceInfo.getDeviceType() == 14) {
                DeviceCommands.sendDeviceOption(deviceInfo.getDeviceId(), deviceInfo.getPassword(), videoView.getFullScreenIndex(), mode);
            } else {
                AuthUtils.put(deviceInfo.getDeviceId(), 0);
                DeviceCommands.sendDeviceOption(deviceInfo.getDeviceId(), deviceInfo.getPassword(), 0, mode);
            }
        });

        tabView = findViewById(R.id.tabView);
        // Tabs 0, 1 and 2 select render modes 1, 2 and 3. Each tab change also returns to the grid
        // through exitFullScreen, so no channel stays open across a layout switch.
        tabView.setTabViewListener(new JTabView.TabViewListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == 0) {
                    videoView.setRenderMode(1);
                } else if (index == 1) {
                    videoView.setRenderMode(2);
                } else if (index == 2) {
                    videoView.setRenderMode(3);
                }
                exitFullScreen(0);
            }
        });
        deviceControlView = findViewById(R.id.deviceControlView);
        /**
         * for landscape
         */
        bottomBar = findViewById(R.id.layout_bottom_bar);
        bottomBar.setClickable(true);
        bottomBar.setVisibility(View.GONE);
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
        // Two ARGB colours for the talk control, passed as given.
        voiceView.setColors(0x55212121, 0x7FFFFFFF);
        voiceView.setVisibility(View.GONE);
        // Talk-back stops playout and starts recording into the chosen stream. While DensityUtil
        // reports audio blocked, a press does nothing but cancel a pending restore.
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Cancels a queued restore so it cannot stop the recording that starts below.
                mainHandler.removeCallbacks(reconnectTask);
                if (!DensityUtil.isAudioBlocked()) {
                    // Types 13, 4, 6 and 14 talk to the full-screen channel. Every other type always
                    // uses stream 0.
                    int streamId = (deviceInfo.getDeviceType() == 13
                            || deviceInfo.getDeviceType() == 4
                            || deviceInfo.getDeviceType() == 6
                            || deviceInfo.getDeviceType() == 14) ? videoView.getFullScreenIndex() : 0;
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, streamId);
                }
            }

            @Override
            public void onSpeakStop() {
                // Posted rather than run inline, so a start that follows straight away can still
                // cancel it with removeCallbacks.
                mainHandler.postDelayed(reconnectTask, 0L);
            }
        });

        Log.e("Video", "deviceID:" + deviceInfo.getDeviceId() + " deviceType:" + deviceInfo.getDeviceType());
        // The control view's listener gets the same talk start and stop handling as voiceView, so
        // either control can take the microphone, and both share reconnectTask for the restore.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, deviceInfo, videoView, deviceInfoClient);
        deviceControlListener.setListener(new VideoUtils.DeviceControlListener.ControlCallback() {
            @Override
            public void onStart() {
                mainHandler.removeCallbacks(reconnectTask);
                if (!DensityUtil.isAudioBlocked()) {
                    int streamId = (deviceInfo.getDeviceType() == 13
                            || deviceInfo.getDeviceType() == 4
                            || deviceInfo.getDeviceType() == 6
                            || deviceInfo.getDeviceType() == 14) ? videoView.getFullScreenIndex() : 0;

                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context, 8000, streamId);
                }
            }

            @Override
            public void onStop() {
                mainHandler.postDelayed(reconnectTask, 0L);
            }
        });
        // The zoom listener uses the same deviceInfoClient as the control listener.
        zoomControlListener = new VideoUtils.ZoomControlListener(context, deviceInfo, videoView, deviceInfoClient);
        deviceControlView.setDeviceControlViewListener(deviceControlListener);
        zoomView.setZoomViewListener(zoomControlListener);
        deviceControlView.setPartsVisible(false, false, false);

        // Zero-length fades set the per-channel buttons to alpha 0 because the screen opens in the
        // grid.
        ObjectAnimator.ofFloat(flipButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(modeButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(recordButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(captureButton, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(volumeButton, "alpha", 1, 0).setDuration(0).start();
        // Device types 4, 6 and 14 get render modes 1, 2 and 3 with matching tab sets, and type 4
        // also hides the tab view. Other types get no render mode or tabs here.
        if (deviceInfo.getDeviceType() == 4) {
            videoView.setRenderMode(1);
            tabView.setVisibility(View.GONE);
            tabView.setTabsWithIcon(new int[]{R.drawable.ic_arrow, R.drawable.ic_arrow});
            tabView.setSelected(1);
        } else if (deviceInfo.getDeviceType() == 6) {
            videoView.setRenderMode(2);
            tabView.setVisibility(View.VISIBLE);
            tabView.setTabsWithIcon(new int[]{R.drawable.ic_nvr_tab_4, R.drawable.ic_nvr_tab_9});
            tabView.setSelected(1);
        } else if (deviceInfo.getDeviceType() == 14) {
            videoView.setRenderMode(3);
            tabView.setVisibility(View.VISIBLE);
            tabView.setTabsWithIcon(new int[]{R.drawable.ic_nvr_tab_4, R.drawable.ic_nvr_tab_9, R.drawable.ic_nvr_tab_16});
            tabView.setSelected(2);
        }
        // Audio always starts muted. Playout runs only after the volume button is pressed, and a
        // channel is streamed only after showFullScreen sets its id.
        muted = true;
        SimplexAudioManager.getInstance().stopPlayout();
        SimplexAudioManager.getInstance().setPlayStreamId(-1);
    }

    /**
     * Maps connection errors to the UI. Code 8 asks for a new password and reconnects with it. 11
     * toasts that the client is too old. 12 shows no-permission and closes on confirm. 14 asks for
     * a bind code and binds before reconnecting. 13 does nothing. Any other code toasts the code
     * and reconnects, if the screen is not exiting and the id is this device.
     */
    @Override
    public void onDeviceInfoChanged(String id, int errorCode) {
        String errMsg;
        if (errorCode == 8) {
            loadingView.setVisibility(View.GONE);
            errMsg = context.getString(R.string.error_device_password);
            DialogUtils.showInputDialogWithCancel(context, errMsg, context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String inputMsg) {
                    // The new password is saved through DeviceManager before reconnecting, so it
                    // outlives this screen.
                    deviceInfo.setPassword(inputMsg);
                    DeviceManager.getInstance().updateDevice(deviceInfo);
                    loadingView.setVisibility(View.VISIBLE);
                    JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
                }
            }, new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    exiting = true;
                    VideoUtils.stopPlayback(deviceInfo, videoView, flickerView, recordStateLayout);
                    finish();
                }
            });
        } else if (errorCode == 11) {
            loadingView.setVisibility(View.GONE);
            ToastUtil.showShort(context, R.string.error_client_version_low);
        } else if (errorCode == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exiting = true;
                    finish();
                }
            });
        } else if (errorCode == 14) {
            loadingView.setVisibility(View.GONE);
            errMsg = context.getString(R.string.bind_device);
            DialogUtils.showInputDialogWithCancel(context, errMsg, context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String inputMsg) {
                    // Binding goes through bindClient. On result 0 the input becomes the password
                    // and the device reconnects. Any other result toasts the error and closes the
                    // screen.
                    bindClient.bindDevice(deviceInfo.getDeviceId(), inputMsg, new DeviceCommands.BindDeviceCallback() {
                        @Override
                        public void onBindDeviceResult(String deviceName, int result_id, int permission, int version) {
                            int res_id;
                            if (result_id == 0) {
                                deviceInfo.setPassword(inputMsg);
                                loadingView.setVisibility(View.VISIBLE);
                                JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
                                res_id = R.string.operator_success;
                                ToastUtil.showShort(context, res_id);
                            } else {
                                if (result_id == 2)
                                    res_id = R.string.error_device_password;
                                else
                                    res_id = R.string.operator_failed;
                                ToastUtil.showShort(context, res_id);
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
        } else if (errorCode == 13) {

        } else {
            loadingView.setVisibility(View.GONE);
            // The exiting and id checks keep an error that arrives after leaving, or one for
            // another device, from starting a connection. For example, code 5 for this device
            // while visible shows the loading view again, calls connectTo and toasts
            // connect_failed:5.
            if (!exiting && deviceInfo.getDeviceId().equals(id)) {
                loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
            }
            ToastUtil.showShort(context, context.getString(R.string.connect_failed) + ":" + errorCode);
        }
    }

    /**
     * Every frame updates deviceInfo from the raw bytes and hides the loading view. Channels 1, 2
     * and 3 turn the top bar's right icon to 30, 0 and 50 degrees with no animation, and any other
     * channel leaves it as is.
     */
    @Override
    public void onFrame(String id, int channel, int quality, byte[] data, int length) {
        deviceInfo.updateStatus(data, length);
        if (channel == 1) {
            topBar.getIconRightView().animate().setDuration(0).rotation(30);
        } else if (channel == 2) {
            topBar.getIconRightView().animate().setDuration(0).rotation(0);
        } else if (channel == 3) {
            topBar.getIconRightView().animate().setDuration(0).rotation(50);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Render mode 0 ignores double taps. Otherwise, a double tap in the grid (index -1) opens the
     * tapped channel, and any double tap in the single view returns to the grid.
     */
    @Override
    public void onDoubleTap(JVideoView jVideoView, int index) {
        if (jVideoView.getRenderMode() != 0)
            if (jVideoView.getFullScreenIndex() == -1) {
                showFullScreen(index);
            } else {
                exitFullScreen(index);
            }
    }

    /**
     * The window flags let video show over the lock screen, dismiss the keyguard and keep the
     * display on. AuthUtils is cleared before the device is read, so later AuthUtils.get calls
     * start from a cleared state. The layout is set here so initViews can find its views.
     */
    @Override
    protected void initData() {

        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AuthUtils.clear();
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_nvr);
        requestRecordPermission();
    }

    /**
     * Points videoView at the device and leaves the single view if one is open, which also resets
     * channel states on the device. A new connection starts only when JNat reports no connections,
     * the screen is not exiting and the id is this device.
     */
    @Override
    public void onMessage(String deviceId) {
        videoModeView.setVisibility(View.GONE);
        videoView.setPlayUrl(deviceId);
        if (videoView.getFullScreenIndex() != -1) exitFullScreen(videoView.getFullScreenIndex());

        if (!exiting && deviceInfo.getDeviceId().equals(deviceId) && JNat.getInstance().getConnectedSize() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()));
        }
    }

    /**
     * The screenshot is taken only for this device's id, but the loading view hides for any id.
     */
    @Override
    public void onFileResult(String id, int channel) {
        if (deviceInfo.getDeviceId().equals(id))
            VideoUtils.takeScreenshot(id, channel, deviceInfo.getDeviceType(), videoView.getRenderIndex());
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Any videoViewChangeAction broadcast closes this screen.
     */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            intent.getStringExtra("deviceID");
            finish();
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView jVideoView, String id, int value) {

    }

    /**
     * Handles the reply to the settings button. It acts only while progressDialog is set and the
     * name matches this device, then clears the dialog so later replies are dropped. Result 0
     * stores version, expiry and access level in DeviceManager and opens DeviceSettingsActivity
     * with DeviceManager's copy of the device. Result 2 toasts the password error. Result 8 asks
     * for a bind code when binable is false, or shows no-permission when it is true. Anything else
     * toasts failure.
     */
    protected void handleVersionResult(String name, int result_id, int deviceType, String version, int deviceRole, boolean binable, long deviceExpiry) {
        int res_id;
        if (progressDialog != null && deviceInfo.getDeviceId().equals(name)) {
            progressDialog.dismiss();
            progressDialog = null;
            if (result_id == 0) {

                Log.e("Video", "get device version:" + version);
                DeviceManager.getInstance().setDeviceValue(deviceInfo.getDeviceId(), JNat.getInstance().parseVersion(version));
                DeviceManager.getInstance().setDeviceExpiry(deviceInfo.getDeviceId(), deviceExpiry);
                DeviceManager.getInstance().setDeviceState(deviceInfo.getDeviceId(), deviceRole);
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                deviceInfo.setDeviceType(deviceType);
                intent.putExtra("device", DeviceManager.getInstance().getDevice(deviceInfo.getDeviceId()));
                intent.putExtra("accessLevel", deviceRole);
                context.startActivity(intent);

            } else {
                if (result_id == 2) res_id = R.string.error_device_password;
                else if (result_id == 8) {
                    if (!binable) {
                        DialogUtils.showInputDialog(context, context.getString(R.string.bind_device),
                                context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                                    @Override
                                    public void onInputConfirmed(String inputMsg) {
                                        progressDialog = DialogUtils.showLoadingDialog(context);
                                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                deviceInfoClient.reset();
                                            }
                                        });
                                        // The code is stored as the password and saved in
                                        // DeviceManager before the bind reply arrives, so it stays
                                        // in place even if binding then fails.
                                        deviceInfo.setPassword(inputMsg);
                                        DeviceManager.getInstance().updateDevice(deviceInfo);
                                        deviceInfoClient.bindDevice(name, inputMsg, new DeviceCommands.BindDeviceCallback() {
                                            @Override
                                            public void onBindDeviceResult(String deviceName, int result_id, int permission, int version) {
                                                int res_id;
                                                // The reply dismisses the loading dialog, whose
                                                // dismiss listener then resets deviceInfoClient.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                                if (result_id == 0) {
                                                    res_id = R.string.operator_success;
                                                } else if (result_id == 2) {
                                                    res_id = R.string.error_device_password;
                                                } else {
                                                    res_id = R.string.operator_failed;
                                                }
                                                ToastUtil.showShort(context, res_id);
                                            }
                                        });
                                    }
                                });
                        return;
                    } else {
                        DialogUtils.showPromptDialog(context, R.string.no_permission, null);
                        return;
                    }
                } else {
                    res_id = R.string.operator_failed;
                }
                ToastUtil.showShort(context, res_id);
            }
        }
    }

    @Override
    public void onDragged(JVideoView jVideoView, int screenIndex, int dragIndex, int renderMode) {

    }

    /**
     * SD is shown only when both sides are below 1280x1080. For example, 1280x720 counts as HD
     * because its width is not below 1280, while 960x540 counts as SD.
     */
    @Override
    public void onVideoSizeChanged(JVideoView jVideoView, String id, int channel, int width, int height) {
        if (width < 1280 && height < 1080) {
            modeText.setText(R.string.sd);
            modeText2.setText(R.string.sd);
        } else {
            modeText.setText(R.string.hd);
            modeText2.setText(R.string.hd);
        }
    }

    /**
     * In landscape, back only rotates to portrait. In portrait, it stops playback and closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exiting = true;
            VideoUtils.stopPlayback(deviceInfo, videoView, flickerView, recordStateLayout);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_button_capture:
            case R.id.layout_button_capture2:
                // Saves a snapshot of the open channel at the current render index. Both outcomes
                // go through postOnUi so the preference write and the toasts run on the UI thread.
                // Success also sets the device's local image unread count to 1.
                VideoUtils.saveSnapshot(deviceInfo.getDeviceId(), videoView.getFullScreenIndex(), deviceInfo.getDeviceType(), videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result)
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    AppPreferences.getInstance().setLocalImageUnreadCount(context, deviceInfo.getDeviceId(), 1);
                                    ToastUtil.showShort(context, R.string.capture_success);
                                }
                            });

                        else
                            postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(context, R.string.capture_failed);
                                }
                            });
                    }
                });
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                // The mode and zoom pop-ups exclude each other: opening one hides the other.
                zoomView.setVisibility(View.GONE);
                if (videoModeView.getVisibility() == View.GONE)
                    videoModeView.setVisibility(View.VISIBLE);
                else
                    videoModeView.setVisibility(View.GONE);
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // Flip needs an open channel. Both icons turn together between 0 and 180 degrees,
                // based on the portrait icon's rotation. Only reply 8 is reported to the user.
                if (videoView.getFullScreenIndex() != -1) {
                    if (flipImage.getRotation() == 0) {
                        flipImage.animate().rotation(180);
                        flipImage2.animate().rotation(180);
                    } else {
                        flipImage.animate().rotation(0);
                        flipImage2.animate().rotation(0);
                    }
                    flipClient.flipDeviceVideoFrame(deviceInfo.getDeviceId(), deviceInfo.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                        @Override
                        public void onFlipFrameResult(String deviceId, int result) {
                            if (result == 8) {
                                ToastUtil.showShort(context, R.string.no_permission);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                // Recording also needs an open channel. The indicator and the unread count change
                // only when startRecordMp4 returns true, so a failed start leaves the UI as it
                // was.
                if (videoView.getFullScreenIndex() != -1) {
                    if (JNat.getInstance().isRecordingMp4(deviceInfo.getDeviceId(), videoView.getFullScreenIndex())) {
                        flickerView.stop();
                        recordStateLayout.setVisibility(View.GONE);
                        JNat.getInstance().stopRecordMp4(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                    } else {
                        if (JNat.getInstance().startRecordMp4(deviceInfo.getDeviceId(), videoView.getFullScreenIndex(), AppStorage.getLocalRecordDir(), deviceInfo.getDeviceId())) {
                            AppPreferences.getInstance().setLocalRecordUnreadCount(context, deviceInfo.getDeviceId(), 1);
                            recordStateLayout.setVisibility(View.VISIBLE);
                            flickerView.start();
                        }
                    }
                }
                break;
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // The icon is chosen from the state before the toggle: when muted, playout starts
                // and the on icon shows, then muted flips. Both the portrait and landscape icons
                // are kept in step.
                int imgRes;
                if (muted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    imgRes = R.drawable.ic_volume_on;
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    imgRes = R.drawable.ic_volume_off;
                }
                volumeImage.setImageResource(imgRes);
                volumeImage2.setImageResource(imgRes);
                muted = !muted;
                break;
            // These buttons only request an orientation, and onConfigurationChanged does the
            // layout work.
            case R.id.layout_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.layout_button_half_screen:
            case R.id.layout_top_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_button_zoom2:
                videoModeView.setVisibility(View.GONE);
                if (zoomView.getVisibility() == View.GONE)
                    zoomView.setVisibility(View.VISIBLE);
                else
                    zoomView.setVisibility(View.GONE);
                break;
            case R.id.preset_add:
                // Only whole numbers from 1 to 255 are acted on. Anything else, including text
                // that is no number, is ignored without a message.
                DialogUtils.showInputDialog(context, context.getString(R.string.input_preset_index), "", "1~255", new DialogUtils.InputConfirmListener() {
                    // Held as a field so the nested device callback can read the parsed index.
                    private int presetId;

                    @Override
                    public void onInputConfirmed(String inputMsg) {
                        try {
                            presetId = Integer.parseInt(inputMsg);
                        } catch (NumberFormatException e) {
                            return;
                        }

                        if (presetId > 0 && presetId <= 255) {
                            PresetDb presetDb = new PresetDb(context);

                            // A preset counts as existing per login user, device, open channel and
                            // index. A duplicate is refused with a toast that names the index.
                            PresetDb.PresetEntry entry = presetDb.findPreset(AppPreferences.getInstance().getRecentLoginUserId(context),
                                    deviceInfo.getDeviceId(), videoView.getFullScreenIndex(), presetId);

                            if (entry == null) {
                                progressDialog = DialogUtils.showLoadingDialog(context);
                                // The preset is saved on the device first with 0, and the local
                                // row is written only after result 0. For example, index 7 on
                                // channel 2 calls setDevicePreset(…, 7, 0, 2), then on success
                                // takes a screenshot, runs insertPreset with an empty name and
                                // reloads the list.
                                presetClient.setDevicePreset(deviceInfo.getDeviceId(), deviceInfo.getPassword(), presetId, 0, videoView.getFullScreenIndex(), new DeviceCommands.FiveValueCallback() {
                                    @Override
                                    public void onResult(String deviceName, int result_id, int preset_id, int mode, int channel) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        }
                                        int res_id;
                                        if (result_id == 0) {
                                            VideoUtils.takePresetScreenshot(deviceInfo.getDeviceId(), videoView.getFullScreenIndex(),
                                                    presetId,
                                                    videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                                        @Override
                                                        public void onResult(boolean result) {
                                                            postOnUi(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                                                                }
                                                            });
                                                        }
                                                    });
                                            presetDb.insertPreset(AppPreferences.getInstance().getRecentLoginUserId(context),
                                                    deviceInfo.getDeviceId(), videoView.getFullScreenIndex(), "", presetId);
                                            // The list reloads now and again after the screenshot
                                            // callback, so the new entry appears before its image
                                            // is stored.
                                            presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                                            res_id = R.string.operator_success;
                                        } else {
                                            res_id = R.string.operator_failed;
                                        }
                                        ToastUtil.showShort(context, res_id);
                                    }
                                });
                            } else {
                                ToastUtil.showShort(context, context.getString(R.string.warn_preset_index_already_exist) + ":" + presetId);
                            }
                        }
                    }
                }).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case R.id.preset_remove:
                DialogUtils.showConfirmDialog(context, R.string.clear_preset, R.string.sure_clear_preset, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The channel's local presets are deleted first, then the device is sent
                        // index 0 with 2, and that reply is ignored.
                        new PresetDb(context).deleteAll(AppPreferences.getInstance().getRecentLoginUserId(context), deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
                        presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());

                        presetClient.setDevicePreset(deviceInfo.getDeviceId(), deviceInfo.getPassword(), 0, 2, videoView.getFullScreenIndex(), new DeviceCommands.FiveValueCallback() {
                            @Override
                            public void onResult(String deviceName, int deviceId, int result_id, int preset_id, int channel) {

                            }
                        });
                    }
                });
                break;

        }
    }

    /**
     * Rebuilds the layout for the new orientation. Landscape gets a full-screen window, video as
     * tall as the screen, the top bar, controls and presets hidden, the mode pop-up raised to 60
     * dp, and talk and zoom shown only when the open channel supports them. Portrait reverses this
     * with 16:9 height, the mode pop-up at 20 dp, and presets only for an open channel on 9.24.1
     * or later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager windowsManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowsManager.getDefaultDisplay();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams param = getWindow().getAttributes();
            param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(param);
            getWindow().addFlags(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            topBar.setVisibility(View.GONE);
            deviceControlView.setVisibility(View.GONE);
            presetLayout.setVisibility(View.INVISIBLE);

            pageTopLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            lp.height = getResources().getDisplayMetrics().heightPixels;
            videoLayout.setLayoutParams(lp);
            bottomSpaceLeft.setVisibility(View.VISIBLE);
            bottomSpaceRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams modeParam = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            modeParam.bottomMargin = DensityUtil.dp(context, 60);
            videoModeView.setLayoutParams(modeParam);
            int fullScreenId = videoView.getFullScreenIndex();
            if (fullScreenId != -1 && deviceInfo.hasAudio(fullScreenId)) {
                voiceView.setVisibility(View.VISIBLE);
            } else {
                voiceView.setVisibility(View.GONE);
            }
            if (fullScreenId != -1 && deviceInfo.hasZoom(fullScreenId)) {
                zoomButton2.setVisibility(View.VISIBLE);
            } else {
                zoomButton2.setVisibility(View.GONE);
            }
            // In the grid, the tap-to-return strip is shown. With a channel open, the bottom bar
            // is shown instead.
            if (fullScreenId == -1) {
                topHalfScreenLayout.setVisibility(View.VISIBLE);
            } else {
                VideoUtils.animateLayoutVisibility(context, true, bottomBar);
            }
        } else {
            WindowManager.LayoutParams param = getWindow().getAttributes();
            param.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(param);
            getWindow().clearFlags(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            lp.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            videoLayout.setLayoutParams(lp);
            deviceControlView.setVisibility(View.VISIBLE);
            // Presets return only in the single view, and are reloaded because the landscape pass
            // hid them.
            if (videoView.getFullScreenIndex() != -1 &&
                    deviceInfo.getVersion() >= JNat.getInstance().parseVersion("9.24.1")) {
                presetLayout.setVisibility(View.VISIBLE);
                presetAdapter.loadPresets(deviceInfo.getDeviceId(), videoView.getFullScreenIndex());
            }
            pageTopLayout.setVisibility(View.VISIBLE);
            bottomSpaceLeft.setVisibility(View.GONE);
            bottomSpaceRight.setVisibility(View.GONE);
            VideoUtils.animateLayoutVisibility(context, false, bottomBar);
            RelativeLayout.LayoutParams modeParam = (RelativeLayout.LayoutParams) videoModeView.getLayoutParams();
            modeParam.bottomMargin = DensityUtil.dp(context, 20);
            videoModeView.setLayoutParams(modeParam);
            voiceView.setVisibility(View.GONE);
            zoomView.setVisibility(View.GONE);
            topHalfScreenLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Stops DevicePowerMonitor and resets all six request clients when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DevicePowerMonitor.getInstance().stop();
        bindClient.reset();
        flipClient.reset();
        deviceInfoClient.reset();
        streamClient.reset();
        audioClient.reset();
        presetClient.reset();
    }

    /**
     * Stops playout and the microphone unless audio is blocked, sets exiting so error and message
     * callbacks do not reconnect, then stops playback. onResume undoes each step.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!DensityUtil.isAudioBlocked()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        exiting = true;
        VideoUtils.stopPlayback(deviceInfo, videoView, flickerView, recordStateLayout);
    }

    /**
     * Clears exiting, shows loading and connects with connectToV2, using the AuthUtils value for
     * this device and type. Playout restarts only if the user has not muted and audio is not
     * blocked.
     */
    @Override
    public void onResume() {
        super.onResume();
        exiting = false;
        loadingView.setVisibility(View.VISIBLE);
        JNat.getInstance().connectToV2(deviceInfo.getDeviceId(), deviceInfo.getPassword(), AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()), false);
        if (!DensityUtil.isAudioBlocked() && !muted) {
            SimplexAudioManager.getInstance().startPlayout();
        }
    }


    /**
     * Pads each preset cell with 4 dp above, 6 dp on the left and 5 dp below, converted by
     * DensityUtil.dp. The right offset keeps whatever the base call set.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            outRect.top = DensityUtil.dp(context, 4);
            outRect.left = DensityUtil.dp(context, 6);
            outRect.bottom = DensityUtil.dp(context, 5);
        }
    }

}
