/*
 * Plays live video from one camera device and connects the video surface, toolbar buttons, preset
 * list, voice-call controls and cloud-recording list to device commands. initData reads the device
 * from the launching intent and sets the layout; initViews reads that device, so it needs initData
 * to have run first. Each onResume starts a fresh connection through connectDevice, and onPause
 * stops playback and resets liveSession. Results arrive in callbacks such as onFrame,
 * onDeviceInfoChanged and onVideoSizeChanged, which update the UI. Separate DeviceCommands
 * sessions carry different kinds of requests, and the exiting flag stops onMessage from
 * reconnecting while the screen is being left.
 */
package com.lanlafen.video.x;

import com.jaeger.library.StatusBarUtil;

import com.baoyz.actionsheet.ActionSheet;

import com.afollestad.materialdialogs.MaterialDialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanlafen.CloudListActivity;
import com.lanlafen.PlaybackListActivity;
import com.lanlafen.adapter.CloudListAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.CloudTokenInfo;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.global.DevicePowerMonitor;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.VideoUtils;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.widget.JVideoToolsView;
import com.lanlafen.video.widget.PresetView;
import com.lanlafen.video.widget.VoiceCallView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.PowerView;
import com.lanlafen.widget.SignalView;
import com.lanlafen.widget.VideoModeView;
import com.x.ifhome.R;

import java.util.List;

/**
 * 用于显示IPC 视频
 * */
public class XIpcVideoActivity extends BaseActivity implements JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener {

    /**
     * Shown while a connection is in progress. It is hidden by onFrame, by the error branches of
     * onDeviceInfoChanged and by onFileResult.
     */
    JLoadingView loadingView;
    JVideoView videoView;

    /**
     * The recording badge and its flicker animation for local MP4 recording. They are also handed
     * to VideoUtils.stopPlayback when playback ends.
     */
    LinearLayout recordStateLayout;
    FlickerView recordFlicker;

    /**
     * Hosts the video layout, the portrait voice-call view, the device-control view, the preset
     * view and the cloud-recording list.
     */
    JTopRecyclerView topRecyclerView;
    GridLayoutManager layoutManager;
    CloudListAdapter adapter;

    RelativeLayout fullScreenButton;
    RelativeLayout modeButton;
    RelativeLayout flipButton;
    RelativeLayout recordButton;
    RelativeLayout captureButton;
    RelativeLayout volumeButton;

    /**
     * A second copy of each toolbar button. onClick gives each one the same branch as its
     * first-set counterpart.
     */
    RelativeLayout fullScreenButton2;
    RelativeLayout modeButton2;
    RelativeLayout flipButton2;
    RelativeLayout recordButton2;
    RelativeLayout captureButton2;
    RelativeLayout volumeButton2;

    /**
     * The rotation of flipImage is read to choose the next flip state, and both flip icons are
     * rotated together so they match.
     */
    ImageView flipImage;
    ImageView volumeImage;
    ImageView flipImage2;
    ImageView volumeImage2;

    TextView modeText;
    TextView modeText2;

    JVideoToolsView toolsView;
    LinearLayout topPageLayout;
    LinearLayout topPageLayout2;
    HorizontalScrollView bottomPageScroll;

    /**
     * The stream-mode picker. onFrame sets its mode from the model group, and a selection is sent
     * to the device.
     */
    VideoModeView modeView;
    VideoUtils.DeviceControlListener deviceControlListener;

    /**
     * Shown when connecting fails. Tapping it hides it, shows loadingView and calls connectDevice
     * again.
     */
    RelativeLayout connectFailLayout;
    TextView connectFailText;
    /**
     * The landscape voice-call view. On each orientation change, its call and mute state is copied
     * to or from the portrait view inside topRecyclerView.
     */
    VoiceCallView voiceCallView;

    PowerView powerView;
    SignalView signalView;

    JTopBar topBar;
    /**
     * Set to true when leaving, when pausing and when the connection drops; cleared in onResume.
     * While it is true, onMessage does not reconnect.
     */
    boolean exiting = false;
    /**
     * Playout mute chosen with the volume button. audioRunnable and onResume check it before
     * restarting playout.
     */
    boolean muted = false;

    /**
     * Its height is set to 16:9 of the screen width in portrait, and to the full display height in
     * landscape.
     */
    RelativeLayout videoLayout;

    /**
     * Each kind of request has its own session. liveSession is reset on pause, on back and on a
     * cancelled password prompt; all six are reset in onDestroy.
     */
    DeviceCommands liveSession = new DeviceCommands();
    DeviceCommands presetSession = new DeviceCommands();
    DeviceCommands ptzSession = new DeviceCommands();
    DeviceCommands cloudSession = new DeviceCommands();
    DeviceCommands lightBrightnessSession = new DeviceCommands();
    DeviceCommands lightModeSession = new DeviceCommands();

    /**
     * Set from the intent in initData. refreshDeviceState may replace it with the DeviceManager
     * copy once the device reports its version.
     */
    DeviceInfo device;
    /**
     * Shown while adding a preset. The command callback dismisses it and clears the field.
     */
    MaterialDialog loadingDialog;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Switches audio back from talking to listening after speech ends. It stops recording and
     * restarts playout unless muted, and does nothing while DensityUtil.isAudioBusy() is true.
     * onSpeakStop posts it through mainHandler, and onSpeakStart removes it, so a pending
     * switch-back is cancelled when speaking starts again.
     */
    private Runnable audioRunnable = new Runnable() {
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
     * Handles the preset view's actions, and every method returns false. Presets are sent with
     * setDevicePreset, whose fourth argument here is 0 when saving, 1 when calling and 2 when
     * clearing. Each preset is also kept as a local PresetDb row per user and device, and that
     * table is what the preset list is reloaded from.
     */
    private class PresetListener implements PresetView.PresetViewListener {

        @Override
        public boolean onAddPreset() {
            // Asks for an index with a numeric keyboard. Input that does not parse as an int
            // returns silently.
            DialogUtils.showInputDialog(context, context.getString(R.string.input_preset_index), "", "1~255", new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String input) {
                    final int index;
                    try {
                        index = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only indexes from 1 to 255 go on. For example, "300" parses but fails this
                    // check, so nothing happens and no message is shown.
                    if (index > 0 && index <= 255) {
                        PresetDb db = new PresetDb(context);
                        PresetDb.PresetEntry entity = db.findPreset(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0, index);
                        // The device is asked to save only when no local row exists for this user,
                        // device and index. A duplicate index gets the warning in the else branch
                        // instead.
                        if (entity == null) {
                            loadingDialog = DialogUtils.showLoadingDialog(context);
                            cloudSession.setDevicePreset(device.getDeviceId(), device.getPassword(), index, 0, 0, new DeviceCommands.FiveValueCallback() {
                                @Override
                                public void onResult(String deviceID, int result, int value1, int value2, int value3) {
                                    // Dismissed on any result. Setting the field to null stops a
                                    // later callback from dismissing the dialog again.
                                    if(loadingDialog != null){
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    if(result == 0){
                                        // The thumbnail is taken only after the device accepts.
                                        // The reload after the screenshot is posted to the UI
                                        // thread.
                                        VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, index, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback(){
                                            @Override
                                            public void onResult(boolean success) {
                                                postOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                                                    }
                                                });
                                            }
                                        });
                                        // The row is inserted with an empty name and the list is
                                        // reloaded at once. It is reloaded again when the
                                        // screenshot callback finishes, so the thumbnail appears.
                                        db.insertPreset(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0, "", index);
                                        topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                                        ToastUtil.showShort(context, R.string.operator_success);
                                    } else {
                                        ToastUtil.showShort( context, R.string.operator_failed);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showShort(context, context.getString(R.string.warn_preset_index_already_exist) + ":" + index);
                        }
                    }
                }
            }).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            return false;
        }

        @Override
        public boolean onPresetLongClick(final int presetIndex, PresetDb.PresetEntry entry) {
            // The action sheet offers two options for an existing preset: overwrite it with the
            // current view, or delete it.
            ActionSheet.createBuilder(context, XIpcVideoActivity.this.getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(context.getString(R.string.set_preset), context.getString(R.string.delete_preset))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet dialog, int index) {
                            // Option 0 is "set preset" and option 1 is "delete preset", matching
                            // the order passed to setOtherButtonTitles(...).
                            if (index == 0) {
                                // Overwriting sends a new screenshot request and a setDevicePreset
                                // request independently. The thumbnail is refreshed even if the
                                // device reports failure.
                                VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, presetIndex, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback(){
                                    @Override
                                    public void onResult(boolean success) {
                                        postOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                                            }
                                        });
                                    }
                                });
                                presetSession.setDevicePreset(device.getDeviceId(), device.getPassword(), presetIndex, 0, 0, new DeviceCommands.FiveValueCallback() {
                                    @Override
                                    public void onResult(String deviceID, int result, int value1, int value2, int value3) {
                                        if (result == 0) {
                                            ToastUtil.showShort(context, R.string.operator_success);
                                        } else {
                                            ToastUtil.showShort(context, R.string.operator_failed);
                                        }
                                    }
                                });
                            } else if (index == 1) {
                                // Deleting removes only the local row by presetId. No command is
                                // sent to the device.
                                PresetDb db = new PresetDb(context);
                                db.deleteById(entry.presetId);
                                topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                            }
                        }

                        @Override
                        public void onDismiss(ActionSheet dialog, boolean isPositive) {

                        }
                    })
                    .show();
            return false;
        }

        @Override
        public boolean onPresetCall(final int presetIndex) {
            // Moves the camera to the stored preset. The result is ignored.
            presetSession.setDevicePreset(device.getDeviceId(), device.getPassword(), presetIndex, 1, 0, new DeviceCommands.FiveValueCallback() {
                @Override
                public void onResult(String deviceID, int result, int value1, int value2, int value3) {
                }
            });
            return false;
        }

        @Override
        public boolean onClearPresets() {
            DialogUtils.showConfirmDialog(context, R.string.clear_preset, R.string.sure_clear_preset, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // After confirmation, every local row for this user and device is removed, and
                    // then the device is sent index 0 with mode 2. That result is ignored.
                    PresetDb db = new PresetDb(context);
                    db.deleteAll(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0);
                    topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                    presetSession.setDevicePreset(device.getDeviceId(), device.getPassword(), 0, 2, 0, new DeviceCommands.FiveValueCallback() {
                        @Override
                        public void onResult(String deviceID, int result, int value1, int value2, int value3) {
                        }
                    });
                }
            });
            return false;
        }
    }

    private Animation scaleInAnimation;
    private Animation scaleOutAnimation;

    /**
     * The first tap closes the mode picker if it is open. Otherwise, in landscape, a tap toggles
     * the overlay toolbar and the landscape voice view; in portrait, a tap does nothing more.
     */
    @Override
    public void onSingleTap(JVideoView view, int index) {
        if (modeView.getVisibility() == View.VISIBLE) {
            modeView.setVisibility(View.GONE);
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //全屏状态
                if (topPageLayout2.getVisibility() == View.GONE) {
                    setToolsVisible(true);
                } else {
                    setToolsVisible(false);
                }
            }
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only videoViewChangeAction is subscribed. onReceiveBroadcast closes the activity when it
        // arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return filter;
    }

    @Override
    public void onTimeUpdate(JVideoView view, long time) {

    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        recordStateLayout = findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);
        recordFlicker = findViewById(R.id.flickerView);

        topBar = findViewById(R.id.topBar);
        // The title comes from the device in the intent. The settings button stays hidden until
        // refreshDeviceState finds access level 1 or 2.
        topBar.setTitle(device.getName());
        topBar.setRightButtonHidden(true);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                // Settings receives DeviceManager's current copy of the device, not the field,
                // together with the access level.
                intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
                intent.putExtra("accessLevel", device.getAccessLevel());
                context.startActivity(intent);
            }
        });

        // A one-column grid, so the cloud-recording list shows one item per row.
        layoutManager = new GridLayoutManager(context, 1);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        topRecyclerView.getRecyclerView().setLayoutManager(layoutManager);

        adapter = new CloudListAdapter(context, device);
        topRecyclerView.getRecyclerView().setAdapter(adapter);
        adapter.setOnItemClickListener(new CloudListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String infoFile) {

                // Tapping a cloud entry opens CloudListActivity with the device and the entry's
                // info file name.
                Intent intent = new Intent(context, CloudListActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("filename", infoFile);
                context.startActivity(intent);
            }
        });

        // The video surface lives inside topRecyclerView, so both views are found through it
        // rather than through the activity.
        videoLayout = topRecyclerView.findViewById(R.id.layout_video);
        videoView = topRecyclerView.findViewById(R.id.videoView);
        videoView.setJVideoViewListener(this);
        ViewGroup.LayoutParams videoParams = videoLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // The height is 16:9 of the screen width, using integer division. For example, a width of
        // 1080 gives 9720 / 16 = 607 px.
        videoParams.height = (dm.widthPixels * 9) / 16;
        videoLayout.setLayoutParams(videoParams);
        // The two offsets are the video height plus 140dp, and half the screen height plus 60dp.
        // onConfigurationChanged sets these same values again on returning to portrait.
        topRecyclerView.setOffsetRange(videoParams.height + DensityUtil.dp2px(context, 140), dm.heightPixels / 2 + DensityUtil.dp2px(context, 60));
        // Kept invisible until cloud recording is enabled with a cached token below, or until
        // cloud results or events arrive.
        topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);

        toolsView = findViewById(R.id.videoToolsView);
        topPageLayout = findViewById(R.id.layout_page_top);
        topPageLayout2 = findViewById(R.id.layout_page_top2);
        bottomPageScroll = findViewById(R.id.layout_page_bottom);

        modeView = findViewById(R.id.videoModeView);
        // Mode 1 is used until the first onFrame picks the mode from the model group.
        modeView.setMode(1);
        modeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View v, int mode) {
                modeView.setVisibility(View.GONE);
                // The chosen mode is stored with AuthUtils under the device id, and connectDevice
                // passes AuthUtils.get to connectToV2. initData clears AuthUtils, so a choice
                // lasts from this launch on.
                AuthUtils.put(device.getDeviceId(), mode);
                DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, mode);
            }
        });

        toolsView.setOnToolsItemClickListener(new JVideoToolsView.ToolsItemClickListener() {
            @Override
            public void onToolsItemClick(View view, int type) {

                // Tool type 5 opens the playback list. Every other type opens the matching control
                // panel inside topRecyclerView.
                if (type == 5) {
                    Intent intent = new Intent(context, PlaybackListActivity.class);
                    intent.putExtra("device", device);
                    context.startActivity(intent);
                } else {
                    topRecyclerView.showControl(device.getDeviceId(), type);
                }
            }
        });

        captureButton = findViewById(R.id.layout_button_capture);
        modeButton = findViewById(R.id.layout_button_mode);
        volumeButton = findViewById(R.id.layout_button_volume);
        recordButton = findViewById(R.id.layout_button_record);
        flipButton = findViewById(R.id.layout_button_flip);
        fullScreenButton = findViewById(R.id.layout_full_screen);
        //
        captureButton2 = findViewById(R.id.layout_button_capture2);
        modeButton2 = findViewById(R.id.layout_button_mode2);
        volumeButton2 = findViewById(R.id.layout_button_volume2);
        recordButton2 = findViewById(R.id.layout_button_record2);
        flipButton2 = findViewById(R.id.layout_button_flip2);
        fullScreenButton2 = findViewById(R.id.layout_full_screen2);
        //
        flipImage = findViewById(R.id.image_flip);
        volumeImage = findViewById(R.id.image_volume);
        flipImage2 = findViewById(R.id.image_flip2);
        volumeImage2 = findViewById(R.id.image_volume2);

        // Both button sets route to onClick, which dispatches on the view id.
        captureButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        //
        captureButton2.setOnClickListener(this);
        volumeButton2.setOnClickListener(this);
        recordButton2.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        flipButton2.setOnClickListener(this);
        fullScreenButton2.setOnClickListener(this);

        modeText = findViewById(R.id.text_mode);
        modeText2 = findViewById(R.id.text_mode2);

        powerView = findViewById(R.id.powerView);
        signalView = findViewById(R.id.signalView);
        // Both views stay hidden until onPowerChanged reports a positive battery or signal value.
        powerView.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);

        connectFailLayout = findViewById(R.id.layout_connect_fail);
        connectFailText = findViewById(R.id.text_connect_fail);
        connectFailLayout.setOnClickListener(this);
        // Pan and tilt commands from the device-control view go through cloudSession, through this
        // listener attached below.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, device, videoView, cloudSession);
        // The listener for the portrait voice-call view. The landscape view gets the same
        // behavior, so talking works the same in both orientations.
        topRecyclerView.getVoiceCallView().setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
            @Override
            public void onCallStart() {

            }

            @Override
            public void onSpeakStop() {
                // The switch-back to playout is posted rather than run inline, so onSpeakStart can
                // still cancel it.
                mainHandler.postDelayed(audioRunnable, 0);
            }

            @Override
            public void onSpeakStart() {
                // Cancels any pending switch-back first. Playout then stops before recording
                // starts, unless the audio is busy.
                mainHandler.removeCallbacks(audioRunnable);
                if (!DensityUtil.isAudioBusy()) {
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(XIpcVideoActivity.this.context, 8000, 0);
                }
            }

            @Override
            public void onUnmute() {
                // Unmuting starts both playout and recording without checking isAudioBusy.
                SimplexAudioManager.getInstance().startPlayout();
                SimplexAudioManager.getInstance().startRecording(XIpcVideoActivity.this.context, 8000, 0);
            }

            @Override
            public void onCallEnd() {

            }

            @Override
            public void onMute() {
                // Muting stops only the microphone; playout continues.
                SimplexAudioManager.getInstance().stopRecording();
            }
        });
        voiceCallView = findViewById(R.id.voiceCallView);
        // The landscape copy starts invisible. setToolsVisible and onConfigurationChanged show it.
        voiceCallView.setSizes(50, 40, 10, true);
        voiceCallView.setTextStyle(R.dimen.text_size_press, Color.parseColor("#EEEEEE"));
        voiceCallView.setVisibility(View.INVISIBLE);
        voiceCallView.setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
            @Override
            public void onCallStart() {

            }

            @Override
            public void onSpeakStop() {
                mainHandler.postDelayed(audioRunnable, 0);
            }

            @Override
            public void onSpeakStart() {
                mainHandler.removeCallbacks(audioRunnable);
                if (!DensityUtil.isAudioBusy()) {
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(XIpcVideoActivity.this.context, 8000, 0);
                }
            }

            @Override
            public void onUnmute() {
                SimplexAudioManager.getInstance().startPlayout();
                SimplexAudioManager.getInstance().startRecording(XIpcVideoActivity.this.context, 8000, 0);
            }

            @Override
            public void onCallEnd() {

            }

            @Override
            public void onMute() {
                SimplexAudioManager.getInstance().stopRecording();
            }
        });
        topRecyclerView.getDeviceControlView().setDeviceControlViewListener(deviceControlListener);

        topRecyclerView.getPresetView().setOnPresetViewListener(new PresetListener());

        // Drag-to-pan, which goes through onDragged, is turned on only for device types 5 and 7.
        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
            videoView.setDragEnable(true);
        } else {
            videoView.setDragEnable(false);
        }
        videoView.setRenderMode(0);

        // The cloud list is shown now only if cloud recording is enabled and DeviceManager already
        // holds a token entry for this device.
        if (device.isCloudEnabled() && DeviceManager.getInstance().getDeviceEntity(device.getDeviceId()) != null) {
            topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        }
        refreshDeviceState();
    }

    /**
     * Applies the access and version rules: for types 5 and 7, the preset tool needs version 9.1.1
     * or later and access level 1; the settings button needs access level 1 or 2. When the cached
     * access level is -1, the device is first asked for its version, and the rules run in the
     * callback on the refreshed record. Otherwise they run at once on the cached values. On a
     * version error, the UI keeps its earlier state.
     */
    private void refreshDeviceState() {

        if (device.getAccessLevel() == -1) {
            presetSession.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                @Override
                public void onResult(String deviceId, int err, int battery, String version, int state, boolean faceOn, long expire) {
                    if (err == 0) {
                        // The version, expiry and state are stored in DeviceManager before the
                        // record is read back, so the reassignment below sees them.
                        DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
                        DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expire);
                        DeviceManager.getInstance().setDeviceState(device.getDeviceId(), state);
                        // From here on, every callback and handler uses the refreshed record,
                        // looked up by the id the device reported.
                        device = DeviceManager.getInstance().getDevice(deviceId);

                        if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
                            // For example, a type 5 device on version 9.0 gets no preset tool, and
                            // neither does an up-to-date one opened with access level 2.
                            if (device.getVersion() < JNat.getInstance().parseVersion("9.1.1") || device.getAccessLevel() != 1) {
                                toolsView.setPresetItemEnabled(false);
                            } else {
                                toolsView.setPresetItemEnabled(true);
                            }
                        }

                        if (device.getAccessLevel() == 1 || device.getAccessLevel() == 2) {
                            topBar.setRightButtonHidden(false);
                        } else {
                            topBar.setRightButtonHidden(true);
                        }
                    }
                }
            });
        } else {
            if (device.getDeviceType() == 5 || device.getDeviceType() == 7) {
                if (device.getVersion() < JNat.getInstance().parseVersion("9.1.1") || device.getAccessLevel() != 1) {
                    toolsView.setPresetItemEnabled(false);
                } else {
                    toolsView.setPresetItemEnabled(true);
                }
            }
            if (device.getAccessLevel() == 1 || device.getAccessLevel() == 2) {
                topBar.setRightButtonHidden(false);
            } else {
                topBar.setRightButtonHidden(true);
            }
        }

        // For models that isInGroupT accepts, reads the current light mode and white-light
        // brightness into topRecyclerView, then installs a listener that sends user changes. After
        // a mode change, the UI shows the state the device returns; the brightness result is
        // ignored, so the slider keeps the user's value.
        if (DeviceFeatures.getInstance().isInGroupT(device.getModelCode())) {
            //获取灯光模式
            lightModeSession.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                @Override
                public void onLightState(String deviceId, int errCode, int channel, int state) {
                    topRecyclerView.setLightMode(state);
                }
            });
            //获取白光灯亮度
            lightBrightnessSession.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.WhiteLightBrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceID, int result, int channel, int percent) {
                    topRecyclerView.setLightBrightness(percent);
                }
            });
            topRecyclerView.setOnLightControlListener(new JTopRecyclerView.OnLightControlListener() {
                @Override
                public void onLightModeSelected(int mode) {
                    //设置灯光模式
                    lightModeSession.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), mode, 0, new DeviceCommands.HumanoidLightListener() {
                        @Override
                        public void onResult(String deviceId, int result, int channel, int state) {
                            topRecyclerView.setLightMode(state);
                        }
                    });

                }

                @Override
                public void onBrightnessChanged(int brightness) {
                    //设置白光灯亮度
                    lightBrightnessSession.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), brightness, 0, new DeviceCommands.SetWhiteLightBrightnessCallback() {
                        @Override
                        public void onResult(String deviceId, int err, int battery, int state) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles connection errors by code. 8 asks for the correct password, 11 reports an old
     * client, 12 reports no permission and closes after confirmation, 14 asks to bind the device,
     * and 13 is ignored. Any other code shows the failure layout with the code appended.
     */
    @Override
    public void onDeviceInfoChanged(String deviceId, int err) {
        if (err == 8) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.CancelListener cancelListener;
            DialogUtils.InputConfirmListener confirmListener;
            String title;
            String prompt;
            title = context.getString(R.string.error_device_password);
            prompt = context.getString(R.string.input_correct_device_password);
            confirmListener = new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String password) {
                    // The new password is saved in DeviceManager before reconnecting, so the
                    // connection and refreshDeviceState use it.
                    device.setPassword(password);
                    DeviceManager.getInstance().updateDevice(device);
                    loadingView.setVisibility(View.VISIBLE);
                    connectDevice(device);
                    refreshDeviceState();
                }
            };
            cancelListener = new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    // Cancelling tears down the same way a back press does in portrait, then
                    // closes.
                    XIpcVideoActivity.this.exiting = true;
                    liveSession.reset();
                    VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
                    finish();
                }
            };
            DialogUtils.showInputDialogWithCancel(context, title, prompt, "", confirmListener, cancelListener);
        } else if (err == 11) {
            loadingView.setVisibility(View.GONE);
            // This failure layout stays tappable, so a tap retries the connection.
            connectFailLayout.setVisibility(View.VISIBLE);
            connectFailText.setText(R.string.error_client_version_low);
        } else if (err == 12) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exiting = true;
                    finish();
                }
            });
        } else if (err == 14) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.CancelListener cancelListener;
            DialogUtils.InputConfirmListener confirmListener;
            String title;
            String prompt;
            title = context.getString(R.string.bind_device);
            prompt = context.getString(R.string.prompt_bind_device);
            confirmListener = new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(final String password) {
                    // Binding sends the entered text as the password through cloudSession.
                    cloudSession.bindDevice(device.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                        @Override
                        public void onBindDeviceResult(String deviceId, int result, int deviceState, int typeCode) {
                            // On a successful bind the password is saved with the device and
                            // the connection is retried. On failure the activity closes; a result
                            // of 2 is shown as a wrong password.
                            if (result == 0) {
                                device.setPassword(password);
                                DeviceManager.getInstance().updateDevice(device);
                                refreshDeviceState();
                                loadingView.setVisibility(View.VISIBLE);
                                connectDevice(device);
                                // The device state returned by the bind is stored after the
                                // reconnect has been started.
                                DeviceManager.getInstance().setDeviceState(device.getDeviceId(), deviceState);
                            } else {
                                if (result == 2) {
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
            };
            cancelListener = new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    exiting = true;
                    finish();
                }
            };
            DialogUtils.showInputDialogWithCancel(context, title, prompt, "", confirmListener, cancelListener);
        } else if (err == 13) {
            // no action for this code
        } else {
            // For example, err 5 shows the connect_failed text followed by ":5".
            loadingView.setVisibility(View.GONE);
            connectFailLayout.setVisibility(View.VISIBLE);
            connectFailText.setText(context.getString(R.string.connect_failed) + ":" + err);
        }
    }

    /**
     * Every time it runs, it picks the mode-picker mode from the model group; the first group that
     * matches wins. Groups M, N and D give 2, 3 and 0; group O gives 6 for ids starting with "PQ"
     * and 4 otherwise; anything else gives 1. It also refreshes the tool availability and hides
     * the loading and failure views.
     */
    @Override
    public void onFrame(String deviceID, int iconState, int videoFps, byte[] data, final int type) {

        if (DeviceFeatures.getInstance().isInGroupM(device.getModelCode())) {
            modeView.setMode(2);
        } else if (DeviceFeatures.getInstance().isInGroupN(device.getModelCode())) {
            modeView.setMode(3);
        } else if (DeviceFeatures.getInstance().isInGroupO(device.getModelCode())) {
            if (device.getDeviceId().startsWith("PQ")) {
                modeView.setMode(6);
            } else {
                modeView.setMode(4);
            }
        } else if (DeviceFeatures.getInstance().isInGroupD(device.getModelCode())) {
            modeView.setMode(0);
        } else {
            modeView.setMode(1);
        }

        // The stream info is updated before the supportsPan, supportsAudio and supportsZoom checks
        // below are made for channel 0.
        device.setStreamInfo(data, type);
        toolsView.setPanItemEnabled(device.supportsPan(0));
        toolsView.setVoiceItemEnabled(device.supportsAudio(0));
        toolsView.setZoomItemEnabled(device.supportsZoom(0));
        toolsView.setLightItemEnabled(DeviceFeatures.getInstance().isInGroupT(device.getModelCode()));

        SimplexAudioManager.getInstance().setPlayStreamId(0);
        connectFailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // For models in group W, power monitoring is started for channel 0 with this activity as
        // listener. It is started again each time this runs, and stopped in onDestroy.
        if (DeviceFeatures.getInstance().isInGroupW(device.getModelCode())) {
            DevicePowerMonitor.getInstance().setListener(this);
            DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
        }
        if (device.supportsAudio(0)) {
            volumeButton.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
        }
        // For group D devices below version 9.23.1, the portrait mode button is hidden, and no
        // shown code makes it visible again.
        if (DeviceFeatures.getInstance().isInGroupD(device.getModelCode())) {
            if (device.getVersion() < JNat.getInstance().parseVersion("9.23.1")) {
                modeButton.setVisibility(View.GONE);
            }
        }

        // iconState 1, 2 and 3 turn the top bar's right icon to 30, 0 and 50 degrees with no
        // animation time. Other values leave its rotation as it was.
        if (iconState == 1) {
            topBar.getIconRightView().animate().setDuration(0).rotation(30);
        } else if (iconState == 2) {
            topBar.getIconRightView().animate().setDuration(0).rotation(0);
        } else if (iconState == 3) {
            topBar.getIconRightView().animate().setDuration(0).rotation(50);
        }
    }

    @Override
    public void onDoubleTap(JVideoView view, int index) {
        view.resetView();
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // These flags let the screen open over the lock screen, turn the display on and keep it on
        // while it is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stored stream-mode choices are cleared before the device is read.
        AuthUtils.clear();
        // The device comes from the serialized "device" extra, and every later method needs it to
        // be set.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_video_x_ipc);
        StatusBarUtil.setColor(this, 0xFF111111);

        requestRecordPermission();
    }

    /**
     * Always hides the mode picker and passes the message to setPlayUrl. It reconnects only when
     * not exiting, when the message equals this device's id, and when JNat reports no open
     * connections.
     */
    @Override
    public void onMessage(String msg) {
        modeView.setVisibility(View.GONE);
        videoView.setPlayUrl(msg);
        if (!exiting && device.getDeviceId().equals(msg) && JNat.getInstance().getConnectedSize() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            connectDevice(device);
        }
    }

    @Override
    public void onFileResult(String deviceID, int result) {
        // Only a result for this device is turned into a screenshot, but the loading view is
        // hidden for any device.
        if (device.getDeviceId().equals(deviceID)) {
            VideoUtils.takeScreenshot(deviceID, result, device.getDeviceType(), videoView.getRenderIndex());
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A cloud event shows and refreshes the list. Codes 3 and 4 then drop the cached token entry
     * and hide the list again.
     */
    @Override
    protected void onEventData(int eventCode, long time, String deviceId) {
        Log.e("Video", "onListCloudError:" + eventCode + " device:" + deviceId + " endTime:" + DensityUtil.formatDateTime(context, time));
        topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (eventCode == 3 || eventCode == 4) {
            DeviceManager.getInstance().removeDeviceEntity(deviceId);
            topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCloudVideosListed(String deviceId, String date, List<String> files) {
        topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        // Newly listed files are merged into the cached token entry. Without an entry, the list is
        // still refreshed, with nothing merged.
        CloudTokenInfo entity = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
        if (entity != null) {
            DeviceManager.getInstance().updateCloudToken(device.getDeviceId(), entity.mergeRecentFiles(files));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // Any videoViewChangeAction closes this screen, whatever its deviceID extra holds.
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            intent.getStringExtra("deviceID");
            finish();
        }
    }

    /**
     * For models in group E, liveSession gets a 1000 send timeout, a 30000 retry count and a
     * disconnect callback. connectToV2 is called only after the device answers the time request,
     * whatever its errCode. Other models connect at once. The third argument is the stream mode
     * that AuthUtils holds for the device and type.
     */
    public void connectDevice(DeviceInfo device) {
        if (DeviceFeatures.getInstance().isInGroupE(device.getModelCode())) {
            liveSession.setSendTimeout(1000);
            liveSession.setRetryCount(30000);
            liveSession.setReadyCallback(new DeviceCommands.DisconnectListener() {
                @Override
                public void onDisconnect() {
                    // A dropped session sets exiting so onMessage will not reconnect, and shows
                    // the failure layout; tapping that layout retries.
                    XIpcVideoActivity.this.exiting = true;
                    connectFailLayout.setVisibility(View.VISIBLE);
                    connectFailText.setText(context.getString(R.string.connect_failed));
                }
            });
            liveSession.getDeviceTime(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceTimeCallback() {
                @Override
                public void onResult(String deviceId, int errCode, long deviceTimeMs, int timezone) {
                    JNat.getInstance().connectToV2(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()), false);
                }
            });
        } else {
            JNat.getInstance().connectToV2(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getDeviceType()), false);
        }
    }

    /**
     * Showing makes topPageLayout2 and the landscape voice view visible and fades both in over 200
     * ms; it returns early if topPageLayout2 is not GONE. Hiding fades both out over 100 ms and
     * sets them to GONE only when the topPageLayout2 fade ends; it returns early unless that
     * layout is VISIBLE.
     */
    public void setToolsVisible(boolean show) {
        if (scaleInAnimation == null) {
            scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
            scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out);
        }
        ObjectAnimator outAnimation;
        if (show) {
            if (topPageLayout2.getVisibility() != View.GONE) return;
            topPageLayout2.setVisibility(View.VISIBLE);
            voiceCallView.setVisibility(View.VISIBLE);
            ObjectAnimator out = ObjectAnimator.ofFloat(topPageLayout2, "alpha", 0, 1).setDuration(200);
            out.start();
            outAnimation = ObjectAnimator.ofFloat(voiceCallView, "alpha", 0, 1).setDuration(200);
        } else {
            if (show || topPageLayout2.getVisibility() != View.VISIBLE) return;
            outAnimation = ObjectAnimator.ofFloat(topPageLayout2, "alpha", 1, 0).setDuration(100);
            ObjectAnimator out2 = ObjectAnimator.ofFloat(voiceCallView, "alpha", 1, 0).setDuration(100);
            out2.start();
            // Visibility is changed only in onAnimationEnd, so the views stay clickable while they
            // fade.
            outAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topPageLayout2.setVisibility(View.GONE);
                    voiceCallView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        outAnimation.start();
    }

    @Override
    public void onVisitorCountChanged(JVideoView view, String deviceId, int event) {

    }

    /**
     * Turns fling distance into how long the camera moves, in bands. For example: a distance of
     * 150 gives 150 + 50*2 = 250 ms, 250 gives 300 + 50*4 = 500 ms, 350 gives 700 + 50*6 = 1000
     * ms, and 500 gives 1300 + 100*8 = 2100 ms. Distances of 100 or less, including zero, give 150
     * ms.
     */
    @Override
    public void onDragged(JVideoView videoView, int faceIndex, int direction, int flingDis) {
        int timeMs = 150;
        if (flingDis <= 100) {
            timeMs = 150;
        } else if (flingDis > 100 && flingDis <= 200) {
            timeMs = 150 + (flingDis - 100) * 2;
        } else if (flingDis > 200 && flingDis <= 300) {
            timeMs = 300 + (flingDis - 200) * 4;
        } else if (flingDis > 300 && flingDis <= 400) {
            timeMs = 700 + (flingDis - 300) * 6;
        } else {
            timeMs = 1300 + (flingDis - 400) * 8;
        }
        Log.e("Video", "fling timeout:" + timeMs + " distance:" + flingDis);
        cloudSession.moveCameraWithTime(device.getDeviceId(), device.getPassword(), 0, direction, timeMs, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String deviceId, int result) {
                // Result 8 is shown as no permission; other results give no message.
                if (result == 8) {
                    ToastUtil.showShort(context, R.string.no_permission);
                }
            }
        });
    }

    /**
     * Reads the power monitor for channel 0. Each view is shown only when its value is above zero,
     * and the charging icon is used when the charge state is 1.
     */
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
     * Picks labels from the decoded line width, checking thresholds from the highest down.
     * modeText gets a resolution label and modeText2 gets HD or SD. For example, 1280 lands in the
     * 1080 band as "1080P"/"HD", and 480 gives "360P"/"SD". At 1920 or more, ids starting with
     * "PQ" get "2160P".
     */
    @Override
    public void onVideoSizeChanged(JVideoView view, String deviceId, int width, int height, int lineWidth) {
        if (lineWidth >= 1920) {
            if (deviceId.startsWith("PQ")) {
                modeText.setText("2160P");
                modeText2.setText("HD");
            } else {
                modeText.setText("1920P");
                modeText2.setText("HD");
            }
        } else if (lineWidth >= 1440) {
            modeText.setText("1440P");
            modeText2.setText("HD");
        } else if (lineWidth >= 1296) {
            modeText.setText("1296P");
            modeText2.setText("HD");
        } else if (lineWidth >= 1080) {
            modeText.setText("1080P");
            modeText2.setText("HD");
        } else if (lineWidth >= 720) {
            if(device.getModelCode() == 22051300001L){
                // this model is labelled 1080P at 720 lines
                modeText.setText("1080P");
                modeText2.setText("HD");
            } else {
                modeText.setText("720P");
                modeText2.setText("HD");
            }
        } else {
            if (lineWidth >= 360) {
                modeText.setText("360P");
            } else {
                modeText.setText("SD");
            }
            modeText2.setText("SD");
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. In portrait, it stops the session and
        // playback and then finishes.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.exiting = Boolean.valueOf(true);
            liveSession.reset();
            VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_full_screen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (id == R.id.layout_top_half_screen || id == R.id.layout_full_screen2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (id == R.id.layout_button_flip || id == R.id.layout_button_flip2) {
            // The next rotation comes from the portrait icon: 0 becomes 180, and anything else
            // becomes 0. Both icons turn before any command is sent.
            float rotation = flipImage.getRotation() == 0 ? 180 : 0;
            flipImage.animate().rotation(rotation);
            flipImage2.animate().rotation(rotation);
            // Device types 4, 13, 6 and 14 flip the channel in full-screen view. With no
            // full-screen index (-1), no command is sent, although the icons have already turned.
            if (device.getDeviceType() == 4 || device.getDeviceType() == 13 || device.getDeviceType() == 6 || device.getDeviceType() == 14) {
                if (videoView.getFullScreenIndex() == -1) {
                    return;
                }
                ptzSession.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
                    @Override
                    public void onFlipFrameResult(String deviceId, int result) {
                        if (result == 8) {
                            ToastUtil.showShort(context, R.string.no_permission);
                        }
                    }
                });
            } else {
                ptzSession.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                    @Override
                    public void onFlipFrameResult(String deviceId, int result) {
                        if (result == 8) {
                            ToastUtil.showShort(context, R.string.no_permission);
                        }
                    }
                });
            }
        } else if (id == R.id.layout_button_capture || id == R.id.layout_button_capture2) {
            // Snapshots channel 0. The callback posts its toast to the UI thread, and on success
            // it also marks one unread local image.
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
        } else if (id == R.id.layout_button_volume || id == R.id.layout_button_volume2) {
            // Toggles playout and both volume icons, then flips muted, which audioRunnable and
            // onResume read.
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
        } else if (id == R.id.layout_button_mode || id == R.id.layout_button_mode2) {
            if (modeView.getVisibility() == View.GONE) {
                modeView.setVisibility(View.VISIBLE);
            } else {
                modeView.setVisibility(View.GONE);
            }
        } else if (id == R.id.layout_connect_fail) {
            loadingView.setVisibility(View.VISIBLE);
            connectFailLayout.setVisibility(View.GONE);
            connectDevice(device);
        } else if (id == R.id.layout_button_record || id == R.id.layout_button_record2) {
            // The recording state comes from JNat rather than from a field. A recording starts in
            // the local record directory under the device id, and the badge is shown only if the
            // start returned true.
            if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), 0)) {
                recordFlicker.stop();
                recordStateLayout.setVisibility(View.GONE);
                JNat.getInstance().stopRecordMp4(device.getDeviceId(), 0);
            } else {
                boolean started = JNat.getInstance().startRecordMp4(device.getDeviceId(), 0, AppStorage.getLocalRecordDir(), device.getDeviceId());
                if (started) {
                    AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                    recordStateLayout.setVisibility(View.VISIBLE);
                    recordFlicker.start();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay(); // 获取默认显示对象
        // Landscape goes full screen and hides the top bar. The video takes the full display
        // height with both offsets equal, the portrait toolbars are hidden, and the call state
        // moves to the landscape voice view, which is half the display high.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);

            ViewGroup.LayoutParams videoParams = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            videoParams.height = dm.heightPixels;
            videoLayout.setLayoutParams(videoParams);
            topRecyclerView.setOffsetRange(videoParams.height, videoParams.height);

            topPageLayout.setVisibility(View.GONE);
            bottomPageScroll.setVisibility(View.GONE);
            setToolsVisible(true);
            // This runs after setToolsVisible(true), which always makes the voice view visible, so
            // this line settles its final visibility by audio support.
            if (device.supportsAudio(0)) {
                voiceCallView.setVisibility(View.VISIBLE);
            } else {
                voiceCallView.setVisibility(View.GONE);
            }
            voiceCallView.setCallState(topRecyclerView.getVoiceCallView().isCalling(), topRecyclerView.getVoiceCallView().isMuted());

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceCallView.getLayoutParams();
            layoutParams.height = dm.heightPixels / 2;
            voiceCallView.setLayoutParams(layoutParams);
        } else {
            // Portrait undoes the full-screen flags and restores the 16:9 height and offsets used
            // in initViews. It hides the overlay and hands the call state back to the portrait
            // voice view.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams videoParams = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();
            videoParams.height = (dm.widthPixels * 9) / 16;
            videoLayout.setLayoutParams(videoParams);
            topRecyclerView.setOffsetRange(videoParams.height + DensityUtil.dp2px(context, 140), dm.heightPixels / 2 + DensityUtil.dp2px(context, 60));

            topPageLayout.setVisibility(View.VISIBLE);
            bottomPageScroll.setVisibility(View.VISIBLE);
            setToolsVisible(false);

            voiceCallView.setVisibility(View.GONE);
            topRecyclerView.getVoiceCallView().setCallState(voiceCallView.isCalling(), voiceCallView.isMuted());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops power monitoring and resets every session, so no callbacks from these sessions
        // stay bound to this activity.
        DevicePowerMonitor.getInstance().stop();
        liveSession.reset();
        presetSession.reset();
        ptzSession.reset();
        cloudSession.reset();
        lightBrightnessSession.reset();
        lightModeSession.reset();
    }

    @Override
    public void onPause() {
        // Stops audio unless it is busy, clears the call state in both voice views, and tears down
        // the live session, so each onResume reconnects from scratch.
        super.onPause();
        if (!DensityUtil.isAudioBusy()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        voiceCallView.setCallState(false, false);
        topRecyclerView.getVoiceCallView().setCallState(false, false);
        exiting = true;
        liveSession.reset();
        VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
    }

    /**
     * The time of the last resume that refreshed the cloud list. It limits those refreshes to one
     * per second.
     */
    long lastResumeTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        exiting = false;

        Log.e("WWW", "eee " + device.isCloudEnabled() + " ");
        // For example, two resumes 800 ms apart schedule only one refresh. A resume 1200 ms later
        // schedules another.
        if (device.isCloudEnabled() && (System.currentTimeMillis() - lastResumeTime) > 1000) {
            lastResumeTime = System.currentTimeMillis();
            // Half a second later, a token entry updated within the last 30 s just refreshes the
            // list. Otherwise today's cloud listing is requested from JNat.
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    CloudTokenInfo cloudTokenEntity = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
                    if (cloudTokenEntity != null && (System.currentTimeMillis() - cloudTokenEntity.getRecentTimestamp()) <= 30000) {
                        adapter.notifyDataSetChanged();
                    } else {
                        JNat.getInstance().listCloudVideos(device.getDeviceId(), DensityUtil.formatDate(System.currentTimeMillis()));
                    }
                }
            }, 500);
        }
        adapter.notifyDataSetChanged();

        // Every resume hides the failure layout and starts a new connection.
        connectFailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        connectDevice(device);
        // Unless audio is busy, recording restarts when the portrait voice view reports muted, and
        // playout restarts unless the volume button muted it.
        if (!DensityUtil.isAudioBusy()) {
            if (topRecyclerView.getVoiceCallView().isMuted()) {
                SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
            }
            if (!muted) {
                SimplexAudioManager.getInstance().startPlayout();
            }
        }
    }
}
