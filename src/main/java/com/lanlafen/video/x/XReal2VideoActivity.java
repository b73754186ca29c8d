/*
 * Shows live video from one device in two stacked render views, index 0 above and index 1 in a
 * movable view below. Both sit inside a pull-down panel that also lists cloud recordings and hosts
 * pan, preset, light and voice controls. initData reads the device from the intent and sets the
 * layout, initViews wires the views, onResume connects and starts playout, and onPause stops
 * playback and audio. The finishing flag is set when leaving or on disconnect and cleared on
 * resume; onMessage reconnects only while it is false. Orientation changes switch between a
 * stacked portrait layout and full-height landscape views with overlay buttons.
 */
package com.lanlafen.video.x;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.actionsheet.ActionSheet;
import com.jaeger.library.StatusBarUtil;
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
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
import com.lanlafen.global.DevicePowerMonitor;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.VideoUtils;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.widget.JVideoToolsView;
import com.lanlafen.video.widget.PresetView;
import com.lanlafen.video.widget.VideoMoveView;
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
 * Receives callbacks from both render views through VideoViewListener and battery or signal
 * updates through PowerListener. initViews dereferences device, so initData must have set it from
 * the intent first.
 */
public class XReal2VideoActivity extends BaseActivity implements
        JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener {

    private static final String TAG = "Video";

    /**
     * Comes from the "device" intent extra. refreshDeviceState replaces it with the manager's
     * entry after a successful version query, so code holding an older reference sees stale
     * version or access level.
     */
    DeviceInfo device;
    /**
     * Set by onPause, back, dialog exits and the disconnect listener, and cleared by onResume.
     * While true, onMessage will not start a new connection.
     */
    boolean finishing = false;
    /**
     * The user's speaker mute toggle. hideVolumeTask and onResume restart playout only when it is
     * false, so a push-to-talk session does not undo the user's mute.
     */
    boolean muted = false;
    /**
     * Each command channel is its own DeviceCommands, so onDestroy can reset all six separately.
     * mainPlayerController is also reset on pause and back. lightController is also used for
     * adding presets, binding and drag moves.
     */
    DeviceCommands mainPlayerController = new DeviceCommands();
    DeviceCommands presetController = new DeviceCommands();
    DeviceCommands flipController = new DeviceCommands();
    DeviceCommands lightController = new DeviceCommands();
    DeviceCommands brightnessController = new DeviceCommands();
    DeviceCommands lightModeController = new DeviceCommands();
    /**
     * Bound to the main looper, so hideVolumeTask runs on the UI thread and removeCallbacks from
     * the talk handlers can cancel it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs after a push-to-talk ends. If no other audio user is busy, it stops the microphone and
     * resumes speaker playout unless the user muted it. If audio is busy, nothing changes.
     */
    private Runnable hideVolumeTask = new Runnable() {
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

    GridLayoutManager gridLayoutManager;
    CloudListAdapter listAdapter;
    VideoUtils.DeviceControlListener deviceControlListener;
    private Animation scaleInAnimation;
    private Animation scaleOutAnimation;

    /**
     * Upper view, created with render index 0. In landscape, onSingleTap can swap its index with
     * the lower view's.
     */
    JVideoView videoView;
    /**
     * Wraps the second render view, index 1, placed under the upper view in portrait and over it
     * at full size in landscape.
     */
    VideoMoveView moveVideoView;
    JTopRecyclerView topRecyclerView;
    FrameLayout videoLayout;
    JVideoToolsView toolsView;
    /**
     * Each button exists twice. The plain ids are in the portrait page and the 2-suffixed copies
     * are in the landscape overlay topPageLayout2. onClick handles both ids of a pair alike, so a
     * change to one case covers both layouts.
     */
    RelativeLayout fullScreenLayout, modeLayout, flipLayout,
            recordLayout, captureLayout, volumeLayout,
            fullScreenLayout2, modeLayout2, flipLayout2,
            recordLayout2, captureLayout2, volumeLayout2;
    ImageView flipImage, volumeImage;
    ImageView flipImage2, volumeImage2;
    TextView modeText,modeText2;
    RelativeLayout connectFailLayout;
    TextView connectFailText;
    LinearLayout recordStateLayout;
    FlickerView recordFlicker;
    LinearLayout topPageLayout, topPageLayout2;
    HorizontalScrollView bottomPageScroll;
    VideoModeView modeSelectView;
    JLoadingView loadingView;
    VoiceCallView voiceCallView;
    PowerView powerView;
    SignalView signalView;
    JTopBar topBar;
    /**
     * Non-null only while a preset add waits for the device reply. The result callback dismisses
     * it and sets it back to null.
     */
    MaterialDialog loadingDialog;

    /**
     * Finds the views, sizes them for portrait and attaches every listener. It reads device
     * throughout, so device must already be set. It ends with refreshDeviceState to apply
     * access-level and light settings.
     */
    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        recordStateLayout = findViewById(R.id.layout_record_state);
        recordStateLayout.setVisibility(View.GONE);
        recordFlicker = findViewById(R.id.flickerView);
        topBar = findViewById(R.id.topBar);
        topBar.setTitle(device.getDeviceName());
        topBar.setRightButtonHidden(true);
        // The settings button starts hidden, and refreshDeviceState shows it only for access level
        // 1 or 2.
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DeviceSettingsActivity.class);
                // Looks the device up again in the manager by id, so settings receive the stored
                // entry rather than this activity's field.
                intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
                intent.putExtra("accessLevel", device.getAccessLevel());
                context.startActivity(intent);
            }
        });
        // One column, so the cloud files form a single vertical list under the video area.
        gridLayoutManager = new GridLayoutManager(context, 1);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        topRecyclerView.getRecyclerView().setLayoutManager(gridLayoutManager);
        listAdapter = new CloudListAdapter(context, device);
        topRecyclerView.getRecyclerView().setAdapter(listAdapter);
        // Tapping a cloud file opens the cloud list screen with the device and that filename.
        listAdapter.setOnItemClickListener(new CloudListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String filename) {
                Intent intent = new Intent(context, CloudListActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("filename", filename);
                context.startActivity(intent);
            }
        });

        // The video layout and both views live inside the top panel, so the recycler list and the
        // video scroll together.
        videoLayout = topRecyclerView.findViewById(R.id.layout_video);
        videoView = topRecyclerView.findViewById(R.id.videoView1);
        // Index 0 feeds the upper view and 1 the lower one. Both report to this activity, so
        // callbacks such as onSingleTap tell them apart by the view argument.
        videoView.setRenderIndex(0);
        videoView.setJVideoViewListener(this);
        moveVideoView = topRecyclerView.findViewById(R.id.moveVideoView);
        moveVideoView.getVideoView().setRenderIndex(1);
        moveVideoView.getVideoView().setJVideoViewListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        // Replaces the fresh object with the resource metrics, which supply widthPixels for the
        // 16:9 sizing below.
        dm = getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        params.topMargin = DensityUtil.dp2px(context, 45);
        // Integer division truncates at each step. With a 1080 px wide screen, 1080*9 = 9720, and
        // 9720/16 = 607, so two views take 1214 px before the 45 dp is added.
        params.height = dm.widthPixels * 9 / 16 * 2 + DensityUtil.dp2px(context, 45);
        videoLayout.setLayoutParams(params);

        // The lower bound is one video height plus 105 dp and the upper bound is the full video
        // area plus 140 dp, so the 95 dp tools row shows whole. With 1080 px width that is 607 px
        // + 105 dp and 1214 px + 45 dp + 140 dp.
        topRecyclerView.setOffsetRange(dm.widthPixels * 9 / 16 + DensityUtil.dp2px(context, 105),
                params.height + DensityUtil.dp2px(context, 140));
        // The list starts invisible. It is shown below when cloud is enabled and a token entry
        // exists, or later by onCloudVideoList or onEventData.
        topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams1;
        FrameLayout.LayoutParams layoutParams2;
        layoutParams1 = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // Each view is one 16:9 height of the screen width, for example 607 px on a 1080 px wide
        // screen.
        layoutParams1.height = dm.widthPixels * 9 / 16;
        videoView.setLayoutParams(layoutParams1);

        layoutParams2 = (FrameLayout.LayoutParams) moveVideoView.getLayoutParams();
        layoutParams2.height = dm.widthPixels * 9 / 16;
        // The lower view's top margin equals the upper view's height plus its margin, so the two
        // stack without overlap. onConfigurationChanged repeats this calculation on return to
        // portrait.
        layoutParams2.topMargin = layoutParams1.height + layoutParams1.topMargin;
        moveVideoView.setLayoutParams(layoutParams2);

        toolsView = findViewById(R.id.videoToolsView);
        topPageLayout = findViewById(R.id.layout_page_top);
        topPageLayout2 = findViewById(R.id.layout_page_top2);
        bottomPageScroll = findViewById(R.id.layout_page_bottom);

        modeSelectView = findViewById(R.id.videoModeView);
        modeSelectView.setMode(0);
        modeSelectView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View v, int id) {
                modeSelectView.setVisibility(View.GONE);
                AuthUtils.put(device.getDeviceId(), id);
                DeviceCommands.sendDeviceOption(device.getDeviceId(),
                        device.getPassword(), 0xff, id);
            }
        });
        toolsView.setOnToolsItemClickListener(new JVideoToolsView.ToolsItemClickListener() {
            @Override
            public void onToolsItemClick(View v, int pos) {
                // Position 5 opens the playback list, position 1 shows the control at its default
                // height, and any other position shows it at 360 dp.
                if (pos == 5) {
                    Intent intent = new Intent(context, PlaybackListActivity.class);
                    intent.putExtra("device", device);
                    context.startActivity(intent);
                } else if(pos == 1){
                    topRecyclerView.showControl(device.getDeviceId(), pos);
                }else{
                    topRecyclerView.showControlWithHeight(device.getDeviceId(),
                            pos,
                            DensityUtil.dp2px(context, 360));
                }
            }
        });
        captureLayout = findViewById(R.id.layout_button_capture);
        modeLayout = findViewById(R.id.layout_button_mode);
        volumeLayout = findViewById(R.id.layout_button_volume);
        recordLayout = findViewById(R.id.layout_button_record);
        flipLayout = findViewById(R.id.layout_button_flip);
        fullScreenLayout = findViewById(R.id.layout_full_screen);

        captureLayout2 = findViewById(R.id.layout_button_capture2);
        modeLayout2 = findViewById(R.id.layout_button_mode2);
        volumeLayout2 = findViewById(R.id.layout_button_volume2);
        recordLayout2 = findViewById(R.id.layout_button_record2);
        flipLayout2 = findViewById(R.id.layout_button_flip2);
        fullScreenLayout2 = findViewById(R.id.layout_full_screen2);

        flipImage = findViewById(R.id.image_flip);
        volumeImage = findViewById(R.id.image_volume);
        flipImage2 = findViewById(R.id.image_flip2);
        volumeImage2 = findViewById(R.id.image_volume2);

        // The activity itself is the click listener, so every button lands in onClick and is told
        // apart by view id.
        captureLayout.setOnClickListener(this);
        volumeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);

        captureLayout2.setOnClickListener(this);
        volumeLayout2.setOnClickListener(this);
        recordLayout2.setOnClickListener(this);
        modeLayout2.setOnClickListener(this);
        flipLayout2.setOnClickListener(this);
        fullScreenLayout2.setOnClickListener(this);

        modeText = findViewById(R.id.text_mode);
        modeText2 = findViewById(R.id.text_mode2);

        powerView = findViewById(R.id.powerView);
        signalView = findViewById(R.id.signalView);
        // Hidden until onPowerChanged reports a positive power or signal value for channel 0.
        powerView.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);

        connectFailLayout = findViewById(R.id.layout_connect_fail);
        connectFailText = findViewById(R.id.text_connect_fail);
        // Tapping the failure banner is handled in onClick, which shows the loader and reconnects.
        connectFailLayout.setOnClickListener(this);

        // Pan and other device-control commands from the panel go through lightController together
        // with the upper video view.
        deviceControlListener = new VideoUtils.DeviceControlListener(context, device,
                videoView,
                lightController);
        // There are two voice views: the one in the panel is used in portrait and the overlay is
        // used in landscape. Both get identical handlers, and onConfigurationChanged copies the
        // call state between them.
        topRecyclerView.getVoiceCallView().setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
            @Override
            public void onCallStart() {

            }

            @Override
            public void onSpeakStop() {
                // A zero delay still posts the task rather than running it inline, so a
                // removeCallbacks from a quick onSpeakStart can cancel it before it runs.
                handler.postDelayed(hideVolumeTask, 0);
            }

            @Override
            public void onSpeakStart() {
                // Cancels a pending hideVolumeTask so a new press keeps the microphone that the
                // previous release was about to stop.
                handler.removeCallbacks(hideVolumeTask);
                // Switches from speaker to microphone only when no other audio user is busy. The
                // sample rate comes from the device model and version.
                if (!DensityUtil.isAudioBusy()) {
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context,
                            DeviceFeatures.getInstance().getSampleRate(device.getModel(), device.getVersion()),
                            0);
                }
            }

            @Override
            public void onUnmute() {
                // Unlike onSpeakStart, it skips the busy check and starts both speaker playout and
                // microphone recording.
                SimplexAudioManager.getInstance().startPlayout();
                SimplexAudioManager.getInstance().startRecording(context,
                        DeviceFeatures.getInstance().getSampleRate(device.getModel(), device.getVersion()),
                        0);
            }

            @Override
            public void onCallEnd() {

            }

            @Override
            public void onMute() {
                // Stops only the microphone, and speaker playout continues.
                SimplexAudioManager.getInstance().stopRecording();
            }
        });
        voiceCallView = findViewById(R.id.voiceCallView);
        voiceCallView.setSizes(50, 40, 10, true);
        voiceCallView.setTextStyle(R.dimen.text_size_press, 0xffeeeeee);
        // The overlay stays invisible until landscape, where onConfigurationChanged and
        // setToolsVisible show it.
        voiceCallView.setVisibility(View.INVISIBLE);
        voiceCallView.setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
            @Override
            public void onCallStart() {

            }

            @Override
            public void onSpeakStop() {
                handler.postDelayed(hideVolumeTask, 0);
            }

            @Override
            public void onSpeakStart() {
                handler.removeCallbacks(hideVolumeTask);
                if (!DensityUtil.isAudioBusy()) {
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(context,
                            DeviceFeatures.getInstance().getSampleRate(device.getModel(), device.getVersion()),
                            0);
                }
            }

            @Override
            public void onUnmute() {
                SimplexAudioManager.getInstance().startPlayout();
                SimplexAudioManager.getInstance().startRecording(context,
                        DeviceFeatures.getInstance().getSampleRate(device.getModel(), device.getVersion()),
                        0);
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

        // Dragging and lower-view moving are disabled in portrait, and onConfigurationChanged
        // enables both in landscape.
        videoView.setDragEnable(false);
        videoView.setRenderMode(0);
        moveVideoView.getVideoView().setRenderMode(0);

        // Shows the cloud list at once only when cloud is enabled and the manager already holds a
        // token entry. Otherwise the list waits for a cloud callback.
        if (device.isCloudEnabled() &&
                DeviceManager.getInstance().getDeviceEntity(device.getDeviceId()) != null) {
            topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        }
        refreshDeviceState();
    }

    /**
     * Handles adding, setting, calling and clearing presets on channel 0. Each of its four
     * handlers returns false. The device action argument is 0 for add and set, 1 for call, and 2
     * with index 0 for clear.
     */
    private class PresetListener implements PresetView.PresetViewListener {
        @Override
        public boolean onAddPreset() {
            // Opens a number input with the hint "1~255". The numeric input type is applied to the
            // dialog's edit text after it is created.
            DialogUtils.showInputDialog(context,
                    context.getString(R.string.input_preset_index),
                    "", "1~255", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String value) {
                            final int presetIndex;
                            try {
                                // Empty or non-numeric text throws, and the input is dropped with
                                // no message.
                                presetIndex = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Values outside 1..255, such as 0 or 300, are also dropped silently.
                            if (presetIndex > 0 && presetIndex <= 255) {
                                final PresetDb presetDb = new PresetDb(context);
                                // Looks for an existing local preset for the current user, this
                                // device, channel 0 and this index. A match skips the device call
                                // and shows a toast ending in ":" and the index, for example ":7".
                                if (presetDb.findPreset(
                                        AppPreferences.getInstance().getRecentLoginUserId(context),
                                        device.getDeviceId(),
                                        0,
                                        presetIndex) == null) {

                                    // The loading dialog covers the wait for the device reply. Its
                                    // reference is kept so the callback can dismiss it.
                                    loadingDialog = DialogUtils.showLoadingDialog(context);
                                    lightController.setDevicePreset(device.getDeviceId(),
                                            device.getPassword(),
                                            presetIndex,
                                            0,
                                            0,
                                            new DeviceCommands.FiveValueCallback() {
                                                @Override
                                                public void onResult(String id,
                                                                     int code,
                                                                     int value,
                                                                     int stop,
                                                                     int saveFrame) {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    // Only a success code stores the preset. Any other
                                                    // code leaves the database unchanged and shows the
                                                    // failure toast.
                                                    if (code == 0) {
                                                        VideoUtils.takePresetScreenshot(device.getDeviceId(),
                                                                0,
                                                                presetIndex,
                                                                0,
                                                                new VideoUtils.PresetCaptureCallback() {
                                                                    @Override
                                                                    public void onResult(boolean success) {
                                                                        // The reload is posted through postOnUi, so it runs
                                                                        // on the UI thread whatever thread the capture
                                                                        // reports from.
                                                                        postOnUi(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                topRecyclerView
                                                                                        .getPresetView()
                                                                                        .loadPresets(device.getDeviceId());
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                        // Inserts the preset with an empty name and reloads
                                                        // at once, so the entry appears before the
                                                        // screenshot finishes. The capture callback then
                                                        // reloads again.
                                                        presetDb.insertPreset(AppPreferences
                                                                        .getInstance()
                                                                        .getRecentLoginUserId(context),
                                                                device.getDeviceId(),
                                                                0,
                                                                "",
                                                                presetIndex);
                                                        topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                                                        ToastUtil.showShort(context,
                                                                R.string.operator_success);
                                                    } else {
                                                        ToastUtil.showShort(context,
                                                                R.string.operator_failed);
                                                    }
                                                }
                                            });
                                } else {
                                    ToastUtil.showShort(
                                            context,
                                            context.getString(R.string.warn_preset_index_already_exist)
                                                    + ":" + presetIndex);
                                }
                            }
                        }
                    }).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            return false;
        }

        @Override
        public boolean onPresetLongClick(final int presetIndex,
                                         final PresetDb.PresetEntry entry) {
            // A two-item sheet: position 0 re-saves the preset on the device and position 1
            // deletes it.
            ActionSheet.createBuilder(context, XReal2VideoActivity.this.getSupportFragmentManager())
                    .setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(context.getString(R.string.set_preset),
                            context.getString(R.string.delete_preset))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int pos) {
                            if (pos == 0) {
                                // Retakes the preset screenshot and sends action 0 for the same
                                // index again. The two requests are started one after the other
                                // without waiting for each other.
                                VideoUtils.takePresetScreenshot(device.getDeviceId(),
                                        0,
                                        presetIndex,
                                        0,
                                        new VideoUtils.PresetCaptureCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                postOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        topRecyclerView
                                                                .getPresetView()
                                                                .loadPresets(device.getDeviceId());
                                                    }
                                                });
                                            }
                                        });
                                presetController.setDevicePreset(
                                        device.getDeviceId(),
                                        device.getPassword(),
                                        presetIndex,
                                        0,
                                        0,
                                        new DeviceCommands.FiveValueCallback() {
                                            @Override
                                            public void onResult(String id,
                                                                 int code,
                                                                 int value,
                                                                 int stop,
                                                                 int saveFrame) {
                                                if (code == 0) {
                                                    ToastUtil.showShort(context,
                                                            R.string.operator_success);
                                                } else {
                                                    ToastUtil.showShort(context,
                                                            R.string.operator_failed);
                                                }
                                            }
                                        });
                            } else if (pos == 1) {
                                // Deletes only the local row by its id and reloads the list. No
                                // command is sent to the device.
                                PresetDb presetDb = new PresetDb(context);
                                presetDb.deleteById(entry.presetId);
                                topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                            }
                        }

                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }
                    }).show();
            return false;
        }

        @Override
        public boolean onPresetCall(int presetIndex) {
            // Sends action 1 for the tapped index, and the device result is ignored.
            presetController.setDevicePreset(device.getDeviceId(),
                    device.getPassword(),
                    presetIndex,
                    1,
                    0,
                    new DeviceCommands.FiveValueCallback() {
                        @Override
                        public void onResult(String id,
                                             int code,
                                             int value,
                                             int stop,
                                             int saveFrame) {
                        }
                    });
            return false;
        }

        @Override
        public boolean onClearPresets() {
            DialogUtils.showConfirmDialog(context,
                    R.string.clear_preset,
                    R.string.sure_clear_preset,
                    R.string.sure,
                    R.string.cancel,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Deletes every local preset for the current user, this device and
                            // channel 0, reloads, then sends action 2 with index 0 to the device.
                            PresetDb presetDb = new PresetDb(context);
                            presetDb.deleteAll(AppPreferences.getInstance()
                                    .getRecentLoginUserId(context), device.getDeviceId(), 0
                            );
                            topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
                            presetController.setDevicePreset(device.getDeviceId(),
                                    device.getPassword(),
                                    0,
                                    2,
                                    0,
                                    new DeviceCommands.FiveValueCallback() {
                                        @Override
                                        public void onResult(String id,
                                                             int code,
                                                             int value,
                                                             int stop,
                                                             int saveFrame) {

                                        }
                                    });
                        }
                    });
            return false;
        }
    }

    /**
     * With a stored access level of -1, it asks the device for its version first and applies the
     * results in the callback. Otherwise it applies the stored values at once. In both paths the
     * preset tool is enabled only for version 9.1.1 or later with access level 1, and settings
     * show for levels 1 and 2. Light models also read their state and get a light listener.
     */
    private void refreshDeviceState() {
        if (device.getAccessLevel() == -1) {

            presetController.getDeviceVersion(device.getDeviceId(),
                    device.getPassword(),
                    new DeviceCommands.DeviceVersionCallback() {
                        @Override
                        public void onResult(String id,
                                             int code,
                                             int batteryPower,
                                             String version,
                                             int signal,
                                             boolean charging,
                                             long expireTime) {
                            if (code == 0) {
                                Log.e("qq", "aa " + version);
                                // Stores the parsed version, expiry and signal in the manager
                                // before re-reading the device, so the checks below use the
                                // reported values.
                                DeviceManager.getInstance().setDeviceValue(device.getDeviceId(),
                                        JNat.getInstance().parseVersion(version));
                                DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(),
                                        expireTime);
                                DeviceManager.getInstance().setDeviceState(device.getDeviceId(),
                                        signal);
                                // The field is replaced by the manager's entry for the reported
                                // id, so later code reads the new version and access level.
                                device = DeviceManager.getInstance().getDevice(id);
                                Log.e("qq", "aa " + JNat.getInstance().formatVersion(device.getVersion()) + " " + device.getVersion());
                                // Compares parsed numeric versions rather than strings.
                                if (device.getVersion() >= JNat.getInstance().parseVersion("9.1.1") &&
                                        device.getAccessLevel() == 1) {
                                    toolsView.setPresetItemEnabled(true);
                                } else {
                                    toolsView.setPresetItemEnabled(false);
                                }
                                if (device.getAccessLevel() == 1 ||
                                        device.getAccessLevel() == 2) {
                                    topBar.setRightButtonHidden(false);
                                } else {
                                    topBar.setRightButtonHidden(true);
                                }
                            }
                        }
                    });
        } else {
            Log.e("qq", "zz " + JNat.getInstance().formatVersion(device.getVersion()) + " " + device.getVersion());
            if (device.getVersion() >= JNat.getInstance().parseVersion("9.1.1") &&
                    device.getAccessLevel() == 1) {
                toolsView.setPresetItemEnabled(true);
            } else {
                toolsView.setPresetItemEnabled(false);
            }
            if (device.getAccessLevel() == 1 ||
                    device.getAccessLevel() == 2) {
                topBar.setRightButtonHidden(false);
            } else {
                topBar.setRightButtonHidden(true);
            }
        }

        // Only models that support light query their light mode and white brightness for channel
        // 0. Both callbacks pass their stop value, not value, to the panel.
        if (DeviceFeatures.getInstance().supportsLight(device.getModel())) {
            lightModeController.getHumaniodLightState(device.getDeviceId(),
                    device.getPassword(),
                    0,
                    new DeviceCommands.HumaniodLightStateCallback() {
                        @Override
                        public void onLightState(String id,
                                                 int code,
                                                 int value,
                                                 int stop) {
                            topRecyclerView.setLightMode(stop);
                        }
                    });
            brightnessController.getWhiteLightBrightness(device.getDeviceId(),
                    device.getPassword(),
                    0,
                    new DeviceCommands.WhiteLightBrightnessCallback() {
                        @Override
                        public void onWhiteLightBrightnessResult(String id,
                                                                 int code,
                                                                 int value,
                                                                 int stop) {
                            topRecyclerView.setLightBrightness(stop);
                        }
                    });
            // The panel's mode and brightness changes are sent to the device. The returned stop
            // value updates the mode display, and brightness replies are ignored.
            topRecyclerView.setOnLightControlListener(
                    new JTopRecyclerView.OnLightControlListener() {
                        @Override
                        public void onLightModeSelected(final int mode) {
                            lightModeController.setDeviceHumaniodLightState(device.getDeviceId(),
                                    device.getPassword(),
                                    mode,
                                    0,
                                    new DeviceCommands.HumanoidLightListener() {
                                        @Override
                                        public void onResult(String id,
                                                             int code,
                                                             int mode1,
                                                             int stop) {
                                            topRecyclerView.setLightMode(stop);
                                        }
                                    });
                        }

                        @Override
                        public void onBrightnessChanged(final int value) {
                            brightnessController.setDeviceWhiteLightBrightness(
                                    device.getDeviceId(),
                                    device.getPassword(),
                                    value,
                                    0,
                                    new DeviceCommands.WhiteLightBrightnessSetCallback() {
                                        @Override
                                        public void onResult(String id,
                                                             int code,
                                                             int value,
                                                             int brightness) {
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Handles connection result codes. Codes 8 and 14 ask for input, code 12 leaves after a
     * prompt, and code 13 changes nothing, so the loader stays as it was. Code 11 and any other
     * code hide the loader and show the failure banner.
     */
    @Override
    public void onDeviceInfoChanged(String id, int code) {
        if (code == 8) {
            loadingView.setVisibility(View.GONE);
            // The new password is saved to the manager before reconnecting, so connectDevice and
            // refreshDeviceState use it. Cancelling stops playback and finishes.
            DialogUtils.showInputDialogWithCancel(
                    context,
                    context.getString(R.string.error_device_password),
                    context.getString(R.string.input_correct_device_password),
                    "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(String input) {
                            device.setPassword(input);
                            DeviceManager.getInstance().updateDevice(device);
                            loadingView.setVisibility(View.VISIBLE);
                            connectDevice(device);
                            refreshDeviceState();
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            finishing = true;
                            mainPlayerController.reset();
                            VideoUtils.stopPlayback(
                                    device,
                                    videoView,
                                    recordFlicker,
                                    recordStateLayout);
                            finish();
                        }
                    });
        } else if (code == 11) {
            loadingView.setVisibility(View.GONE);
            connectFailLayout.setVisibility(View.VISIBLE);
            // Code 11 shows the client-version message in the banner. Tapping the banner still
            // retries the connection.
            connectFailText.setText(R.string.error_client_version_low);
        } else if (code == 12) {
            loadingView.setVisibility(View.GONE);
            // Code 12 shows the no-permission prompt, and confirming it finishes the activity.
            DialogUtils.showPromptDialog(context,
                    R.string.no_permission,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finishing = true;
                            finish();
                        }
                    });
        } else if (code == 14) {
            loadingView.setVisibility(View.GONE);
            DialogUtils.showInputDialogWithCancel(
                    context,
                    context.getString(R.string.bind_device),
                    context.getString(R.string.prompt_bind_device),
                    "",
                    new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String password) {
                            // Binds with the typed password. Result 0 saves it, refreshes state,
                            // reconnects and records the returned signal. Result 2 shows the
                            // wrong-password toast and finishes, and any other result shows the
                            // failure toast and finishes.
                            lightController.bindDevice(device.getDeviceId(),
                                    password,
                                    new DeviceCommands.BindDeviceCallback() {
                                        @Override
                                        public void onBindDeviceResult(String id,
                                                                       int code,
                                                                       int signal,
                                                                       int value) {
                                            if (code == 0) {
                                                device.setPassword(password);
                                                DeviceManager.getInstance().updateDevice(device);
                                                refreshDeviceState();
                                                loadingView.setVisibility(View.VISIBLE);
                                                connectDevice(device);
                                                DeviceManager
                                                        .getInstance()
                                                        .setDeviceState(device.getDeviceId(), signal);
                                            } else if (code == 2) {
                                                ToastUtil.showShort(context, R.string.error_device_password);
                                                finishing = true;
                                                finish();
                                            } else {
                                                ToastUtil.showShort(context, R.string.operator_failed);
                                                finishing = true;
                                                finish();
                                            }
                                        }
                                    });
                        }
                    },
                    new DialogUtils.CancelListener() {
                        @Override
                        public void onCancel() {
                            finishing = true;
                            finish();
                        }
                    });
        } else if (code == 13) {

        } else {
            loadingView.setVisibility(View.GONE);
            connectFailLayout.setVisibility(View.VISIBLE);
            // Unlisted codes show the connect_failed string, a colon and the code, for example
            // ":5" at the end.
            connectFailText.setText(
                    context.getString(
                            R.string.connect_failed) + ":" + code);
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView view, String id, int count) {

    }

    /**
     * Hands the frame's extra data to device, then enables the pan, voice and zoom tools from its
     * channel-0 flags and the light tool from the model. It also hides the loader and the failure
     * banner and starts power monitoring for models that report power.
     */
    @Override
    public void onFrame(String id, int rotation, int flip, byte[] data, int length) {
        device.setExtraData(data, length);
        toolsView.setPanItemEnabled(device.hasPtz(0));
        toolsView.setVoiceItemEnabled(device.hasAudio(0));
        toolsView.setZoomItemEnabled(device.hasZoom(0));
        toolsView.setLightItemEnabled(DeviceFeatures.getInstance().supportsLight(device.getModel()));
        SimplexAudioManager.getInstance().setPlayStreamId(0);
        connectFailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (DeviceFeatures.getInstance().supportsPowerReport(device.getModel())) {
            DevicePowerMonitor.getInstance().setListener(this);
            DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
        }
        // Shows the volume button only when channel 0 has audio.
        if (device.hasAudio(0)) {
            volumeLayout.setVisibility(View.VISIBLE);
        } else {
            volumeLayout.setVisibility(View.GONE);
        }
        // Models that need a mode version check hide the mode button below 9.23.1. Nothing here
        // shows it again.
        if (DeviceFeatures.getInstance().needsModeVersionCheck(device.getModel())) {
            if (device.getVersion() < JNat.getInstance().parseVersion("9.23.1")) {
                modeLayout.setVisibility(View.GONE);
            }
        }
        // A zero duration turns the icon at once. Rotation 1 gives 30 degrees, 2 gives 0, and 3
        // gives 50. Any other value leaves the icon as it was.
        switch (rotation) {
            case 1:
                topBar.getIconRightView().animate().setDuration(0).rotation(30);
                break;
            case 2:
                topBar.getIconRightView().animate().setDuration(0).rotation(0);
                break;
            case 3:
                topBar.getIconRightView().animate().setDuration(0).rotation(50);
                break;
        }
    }

    @Override
    public void onTimeUpdate(JVideoView view, long time) {
    }

    /**
     * Maps the reported quality to a label, for example 1296 gives "1296P" and 480 gives "SD".
     * Every band from 360 up also updates the landscape label modeText2. Below 360, only
     * modeText is set.
     */
    @Override
    public void onVideoSizeChanged(JVideoView view, String id, int width, int height, int quality) {
        String text;
        // Bands are tested from the highest down and the first match wins. For example, 1100 gives
        // HD and 719 gives SD.
        if (quality >= 1920) {
            text = "1920P";
        } else if (quality >= 1440) {
            text = "1440P";
        } else if (quality >= 1296) {
            text = "1296P";
        } else if (quality >= 1080) {
            text = "HD";
        } else if (quality >= 720) {
            text = "720P";
        } else {
            text = "SD";
        }
        modeText.setText(text);
        if (quality >= 360) {
            modeText2.setText(text);
        }
    }

    /**
     * In landscape, a tap on the lower view swaps the render indices of both views, so 0 and 1
     * become 1 and 0 and the streams trade places. Any other tap first closes an open mode picker.
     * Otherwise, in landscape only, it toggles the overlay from its current visibility, so
     * portrait taps with the picker closed do nothing.
     */
    @Override
    public void onSingleTap(JVideoView view, int index) {
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE &&
                view == moveVideoView.getVideoView()) {
            videoView.setRenderIndex(1 - videoView.getRenderIndex());
            moveVideoView.getVideoView().setRenderIndex(1 - moveVideoView
                    .getVideoView().getRenderIndex());
        } else {
            if (modeSelectView.getVisibility() == View.VISIBLE) {
                modeSelectView.setVisibility(View.GONE);
            } else {
                if (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    if (topPageLayout2.getVisibility() == View.GONE) {
                        setToolsVisible(true);
                    } else {
                        setToolsVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void onDoubleTap(JVideoView view, int index) {
        // Only the tapped view is reset. The other view keeps its state.
        view.resetView();
    }

    /**
     * Lets the screen show over the lock screen, dismiss the keyguard, turn on and stay on while
     * video plays. It clears the stored AuthUtils values before any connect, reads device from the
     * intent, sets the layout and asks for record permission.
     */
    @Override
    protected void initData() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AuthUtils.clear();

        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_x_real2);
        StatusBarUtil.setColor(this, 0xff111111);
        requestRecordPermission();
    }

    /**
     * Sets the id as play URL on both views. It reconnects only when not finishing, the id is this
     * device's, and no connections remain, so a message during pause or an active connection
     * starts nothing.
     */
    @Override
    public void onMessage(String id) {
        modeSelectView.setVisibility(View.GONE);
        videoView.setPlayUrl(id);
        moveVideoView.getVideoView().setPlayUrl(id);

        if (!finishing &&
                device.getDeviceId().equals(id)) {
            if (JNat.getInstance().getConnectedSize() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                connectDevice(device);
            }
        }
    }

    /**
     * Saves a screenshot from the upper view's current render index only for this device. The
     * loader is hidden for any id.
     */
    @Override
    public void onFileResult(String id, int file) {
        if (device.getDeviceId().equals(id)) {
            VideoUtils.takeScreenshot(id,
                    file,
                    device.getDeviceType(),
                    videoView.getRenderIndex());
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDragged(JVideoView view, int index, int direction, int distance) {
        // Longer drags give longer move times. For example, 50 gives 150 ms, 150 gives 150+50*2 =
        // 250, 250 gives 300+50*4 = 500, 350 gives 700+50*6 = 1000, and 500 gives 1300+100*8 =
        // 2100. Zero or negative distances fall in the first band.
        final int timeout;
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
        Log.e(TAG, "fling timeout:" + timeout + " distance:" + distance);
        lightController.moveCameraWithTime(
                device.getDeviceId(),
                device.getPassword(),
                0,
                direction,
                timeout,
                new DeviceCommands.MoveCameraCallback() {
                    @Override
                    public void onMoveCameraResult(String id, int
                            code) {
                        // Only code 8 is reported, as a no-permission toast. Other results are
                        // ignored.
                        if (code == 8) {
                            ToastUtil.showShort(context,
                                    R.string.no_permission);
                        }
                    }
                });
    }

    @Override
    public void onCloudVideoList(String id, String lastDay, List<String> newFileList) {
        // Shows the list, merges the new file names into the stored token entry and saves the
        // merged string. Without an entry, nothing is stored, but the adapter still refreshes.
        topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        CloudTokenInfo data = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
        if (data != null) {
            String newList = data.mergeRecentFiles(newFileList);
            DeviceManager.getInstance().updateCloudToken(device.getDeviceId(), newList);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onEventData(int action, long timestamp, String id) {
        Log.e(TAG, "onListCloudError:" + action +
                " device:" + id +
                " endTime:" + DensityUtil.formatTime(context, timestamp));
        topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        listAdapter.notifyDataSetChanged();
        // Actions 3 and 4 remove the device's token entry and hide the list again. Other actions
        // leave it visible.
        if (action == 3 || action == 4) {
            DeviceManager.getInstance().removeDeviceEntity(id);
            topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcasts.Actions.videoViewChangeAction);
        return filter;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // The videoViewChangeAction broadcast finishes this screen without stopping playback
        // first, unlike the back path.
        if (intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
            intent.getStringExtra("deviceID");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. In portrait, it sets finishing, resets the
        // main controller, stops playback and finishes.
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finishing = true;
            mainPlayerController.reset();
            VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        String deviceId;
        switch (v.getId()) {

            case R.id.layout_button_capture:
            case R.id.layout_button_capture2:
                // Saves a snapshot from the upper view's render index. Its callback then starts a
                // second snapshot from the lower view's index, so the two run one after the other.
                // Each result shows its own toast, and each success passes 1 as the device's
                // local-image unread count.
                VideoUtils.saveSnapshot(device.getDeviceId(),
                        0,
                        device.getDeviceType(),
                        videoView.getRenderIndex(),
                        new VideoUtils.CaptureCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppPreferences
                                                    .getInstance()
                                                    .setLocalImageUnreadCount(context, device.getDeviceId(), 1);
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
                                VideoUtils.saveSnapshot(device.getDeviceId(),
                                        0,
                                        device.getDeviceType(),
                                        moveVideoView.getVideoView().getRenderIndex(),
                                        new VideoUtils.CaptureCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                if (success) {
                                                    postOnUi(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            AppPreferences
                                                                    .getInstance()
                                                                    .setLocalImageUnreadCount(context,
                                                                            device.getDeviceId(),
                                                                            1);
                                                            ToastUtil.showShort(
                                                                    context,
                                                                    R.string.capture_success);
                                                        }
                                                    });
                                                } else {
                                                    postOnUi(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showShort(context,
                                                                    R.string.capture_failed);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            }
                        });
                break;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // Both icons follow flipImage's rotation, toggling between 0 and 180.
                if (flipImage.getRotation() == 0) {
                    flipImage.animate().rotation(180);
                    flipImage2.animate().rotation(180);
                } else {
                    flipImage.animate().rotation(0);
                    flipImage2.animate().rotation(0);
                }
                // These four device types flip the channel given by the upper view's full-screen
                // index and do nothing when it is -1. Other types flip channel 0. Code 8 shows the
                // no-permission toast.
                if (device.getDeviceType() == 4 ||
                        device.getDeviceType() == 13 ||
                        device.getDeviceType() == 6 ||
                        device.getDeviceType() == 14) {
                    int renderIndex = videoView.getFullScreenIndex();
                    if (renderIndex == -1) return;
                    flipController.flipDeviceVideoFrame(device.getDeviceId(),
                            device.getPassword(),
                            renderIndex,
                            new DeviceCommands.FlipFrameCallback() {
                                @Override
                                public void onFlipFrameResult(String id,
                                                              int code) {
                                    if (code == 8) {
                                        ToastUtil.showShort(context,
                                                R.string.no_permission);
                                    }
                                }
                            });
                } else {
                    flipController.flipDeviceVideoFrame(device.getDeviceId(),
                            device.getPassword(),
                            0,
                            new DeviceCommands.FlipFrameCallback() {
                                @Override
                                public void onFlipFrameResult(String id,
                                                              int code) {
                                    if (code == 8) {
                                        ToastUtil.showShort(context,
                                                R.string.no_permission);
                                    }
                                }
                            });
                }
                break;
            case R.id.layout_button_mode:
            case R.id.layout_button_mode2:
                if (modeSelectView.getVisibility() == View.GONE) {
                    modeSelectView.setVisibility(View.VISIBLE);
                } else {
                    modeSelectView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // Toggles speaker playout and both volume icons, then flips muted. The flag
                // therefore records the state after the click.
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
                // Recording state is read from channel 0 only. Stopping stops channels 0 and 1.
                if (JNat.getInstance().isRecordingMp4(device.getDeviceId(), 0)) {
                    recordFlicker.stop();
                    recordStateLayout.setVisibility(View.GONE);
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), 0);
                    JNat.getInstance().stopRecordMp4(device.getDeviceId(), 1);
                } else {
                    deviceId = device.getDeviceId();
                    // Channel 1 starts only if channel 0 started, and its own result is not
                    // checked. Both files go to the local record directory named by device id. The
                    // indicator starts only after a successful start.
                    if (JNat.getInstance().startRecordMp4(
                            deviceId,
                            0,
                            AppStorage.getLocalRecordDir(),
                            deviceId)) {
                        JNat.getInstance().startRecordMp4(
                                deviceId, 1,
                                AppStorage.getLocalRecordDir(),
                                deviceId);
                        AppPreferences
                                .getInstance()
                                .setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
                        recordStateLayout.setVisibility(View.VISIBLE);
                        recordFlicker.start();
                    }
                }
                break;
            case R.id.layout_full_screen:
                // This only requests the orientation. The relayout happens in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.layout_full_screen2:
            case R.id.layout_top_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_connect_fail:
                // Manual retry: shows the loader, hides the banner and reconnects with the current
                // password.
                loadingView.setVisibility(View.VISIBLE);
                connectFailLayout.setVisibility(View.GONE);
                connectDevice(device);
                break;
        }
    }

    /**
     * Resizes the views for the new orientation. Landscape gives both views the full screen
     * height, with the lower one on top and movable. Portrait restores the stacked 16:9 sizes and
     * panel offsets. The voice call state is copied to whichever voice view becomes active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        DisplayMetrics dm;
        RelativeLayout.LayoutParams params;
        FrameLayout.LayoutParams layoutParams1;
        FrameLayout.LayoutParams layoutParams2;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Hides the status bar in landscape, and the portrait branch clears the same flag with
            // an AND of its complement.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);

            dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();

            params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            params.topMargin = DensityUtil.dp2px(context, 0);
            // In landscape, heightPixels is the short side, for example 1080 px, and both views
            // take all of it.
            params.height = dm.heightPixels;
            videoLayout.setLayoutParams(params);

            // Both ends of the range equal the full height, for example 1080 to 1080, so the panel
            // has a single position in landscape.
            topRecyclerView.setOffsetRange(params.height, params.height);

            layoutParams1 = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams1.height = dm.heightPixels;
            videoView.setLayoutParams(layoutParams1);

            layoutParams2 = (FrameLayout.LayoutParams) moveVideoView.getLayoutParams();
            layoutParams2.height = dm.heightPixels;
            // A zero margin places the lower view over the upper one at the same full height.
            layoutParams2.topMargin = 0;
            moveVideoView.setLayoutParams(layoutParams2);

            moveVideoView.setMoveEnable(true);
            videoView.setDragEnable(true);

            topPageLayout.setVisibility(View.GONE);
            bottomPageScroll.setVisibility(View.GONE);
            setToolsVisible(true);
            // This runs after setToolsVisible(true), which makes the overlay visible, so devices
            // without audio get it hidden again here.
            if (device.hasAudio(0)) {
                voiceCallView.setVisibility(View.VISIBLE);
            } else {
                voiceCallView.setVisibility(View.GONE);
            }
            // Copies calling and muted state from the panel's voice view, so a call begun in
            // portrait carries over to the overlay.
            voiceCallView.setCallState(
                    topRecyclerView.getVoiceCallView().isCalling(),
                    topRecyclerView.getVoiceCallView().isMuted());
            RelativeLayout.LayoutParams layoutParams3 =
                    (RelativeLayout.LayoutParams) voiceCallView.getLayoutParams();
            // The overlay is half the screen height, for example 540 px on a 1080 px landscape
            // height.
            layoutParams3.height = dm.heightPixels / 2;
            voiceCallView.setLayoutParams(layoutParams3);
        } else {
            // 竖屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);

            dm = new DisplayMetrics();
            dm = getResources().getDisplayMetrics();

            params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
            params.topMargin = DensityUtil.dp2px(context, 45);
            // The same sizes as in initViews: two 16:9 heights of the width plus 45 dp.
            params.height = dm.widthPixels * 9 / 16 * 2 + DensityUtil.dp2px(context, 45);
            videoLayout.setLayoutParams(params);

            topRecyclerView.setOffsetRange(dm.widthPixels * 9 / 16 + DensityUtil.dp2px(context, 105),
                    params.height + DensityUtil.dp2px(context, 140));

            layoutParams1 = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams1.height = dm.widthPixels * 9 / 16;
            videoView.setLayoutParams(layoutParams1);

            layoutParams2 = (FrameLayout.LayoutParams) moveVideoView.getLayoutParams();
            layoutParams2.height = dm.widthPixels * 9 / 16;
            layoutParams2.topMargin = layoutParams1.height + layoutParams1.topMargin;
            moveVideoView.setLayoutParams(layoutParams2);

            moveVideoView.setMoveEnable(false);
            videoView.setDragEnable(false);

            topPageLayout.setVisibility(View.VISIBLE);
            bottomPageScroll.setVisibility(View.VISIBLE);
            // Starts the fade-out, and its end listener hides the overlay. The line below also
            // hides the voice overlay at once.
            setToolsVisible(false);
            voiceCallView.setVisibility(View.GONE);
            // Copies the overlay's call state back into the panel's voice view.
            topRecyclerView.getVoiceCallView().setCallState(
                    voiceCallView.isCalling(),
                    voiceCallView.isMuted());
        }
    }

    /**
     * Fades the landscape overlay and the voice overlay in over 200 ms or out over 100 ms. Calls
     * that match the current visibility of topPageLayout2 do nothing. When fading out, the views
     * become GONE only when topPageLayout2's animator ends.
     */
    public void setToolsVisible(boolean visible) {
        if (scaleInAnimation == null) {
            scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
            scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out);
        }
        ObjectAnimator anim;
        if (visible) {
            if (topPageLayout2.getVisibility() == View.GONE) {
                topPageLayout2.setVisibility(View.VISIBLE);
                // The voice overlay is made visible with the buttons whatever the device's audio
                // support. onConfigurationChanged applies the audio check after calling this.
                voiceCallView.setVisibility(View.VISIBLE);
                anim = ObjectAnimator.ofFloat(
                        topPageLayout2,
                        "alpha",
                        0f,
                        1f
                ).setDuration(200);
                anim.start();
                anim = ObjectAnimator.ofFloat(
                        voiceCallView,
                        "alpha",
                        0f,
                        1f
                ).setDuration(200);
                anim.start();
            }
        } else {
            if (topPageLayout2.getVisibility() == View.VISIBLE) {
                anim = ObjectAnimator.ofFloat(
                        topPageLayout2,
                        "alpha",
                        1f,
                        0f
                ).setDuration(100);
                ObjectAnimator.ofFloat(
                        voiceCallView,
                        "alpha",
                        1f,
                        0f
                ).setDuration(100).start();
                anim.addListener(new Animator.AnimatorListener() {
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
                anim.start();
            }
        }
    }

    /**
     * Stops power monitoring and resets all six command channels.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DevicePowerMonitor.getInstance().stop();
        mainPlayerController.reset();
        presetController.reset();
        flipController.reset();
        lightController.reset();
        brightnessController.reset();
        lightModeController.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio is stopped only when no other audio user is busy. Call state on both voice views
        // is cleared in any case.
        if (!DensityUtil.isAudioBusy()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        voiceCallView.setCallState(false, false);
        topRecyclerView.getVoiceCallView().setCallState(false, false);
        // Setting finishing before stopping keeps onMessage from reconnecting while paused.
        finishing = true;
        mainPlayerController.reset();
        moveVideoView.getVideoView().setPlayUrl(device.getDeviceId());
        VideoUtils.stopPlayback(
                device,
                videoView,
                recordFlicker,
                recordStateLayout);
    }

    /**
     * Time of the last resume that scheduled a cloud refresh, in milliseconds.
     */
    long lastResumeTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        finishing = false;
        JNat.getInstance().enableMultiScreenMode(true);
        // Cloud refreshes are throttled: a resume within 1000 ms of the last one schedules none.
        // For example, resumes at t and t+800 ms schedule one refresh.
        if (device.isCloudEnabled()
                && System.currentTimeMillis() - lastResumeTime > 1000) {
            lastResumeTime = System.currentTimeMillis();
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    CloudTokenInfo data = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
                    // Runs 500 ms after resume. It lists today's cloud videos when there is no
                    // entry or the entry's recent timestamp is more than 30000 ms old. Otherwise
                    // it only refreshes the list.
                    if (data == null ||
                            System.currentTimeMillis() - data.getRecentTimestamp() > 30000) {
                        JNat.getInstance().listCloudVideos(device.getDeviceId(),
                                DensityUtil.formatDate(System.currentTimeMillis()));
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }
        listAdapter.notifyDataSetChanged();

        // Every resume reconnects with the loader shown. Playout starts only if audio is free and
        // the user has not muted.
        connectFailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        connectDevice(device);
        if (!DensityUtil.isAudioBusy() && !muted) {
            SimplexAudioManager.getInstance().startPlayout();
        }
    }

    /**
     * Models on the new protocol first send a version query with a 1000 ms send timeout and a
     * retry count of 30000. Any reply, whatever its values, triggers connectToV2. Other models
     * call connectTo directly. Both pass the mode stored by AuthUtils for this device id and type.
     */
    public void connectDevice(final DeviceInfo deviceInfo) {
        if (DeviceFeatures.getInstance().usesNewProtocol(deviceInfo.getModel())) {
            mainPlayerController.setSendTimeout(1000);
            mainPlayerController.setRetryCount(30000);
            mainPlayerController.setReadyCallback(new DeviceCommands.DisconnectListener() {
                @Override
                public void onDisconnect() {
                    // A disconnect sets finishing and shows the banner without hiding the loader,
                    // so onMessage will not reconnect until the user retries or resumes.
                    finishing = true;
                    connectFailLayout.setVisibility(View.VISIBLE);
                    connectFailText.setText(context.getString(R.string.connect_failed));
                }
            });

            mainPlayerController.getDeviceVersion(deviceInfo.getDeviceId(),
                    deviceInfo.getPassword(),
                    new DeviceCommands.DeviceVersionCallback() {
                        @Override
                        public void onResult(String deviceId,
                                             int productType,
                                             int minorVersion,
                                             String versionText,
                                             int buildTime,
                                             boolean isSleeping,
                                             long isoTimestamp) {
                            JNat.getInstance().connectToV2(deviceInfo.getDeviceId(),
                                    deviceInfo.getPassword(),
                                    AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType()),
                                    false);
                        }
                    });
        } else {
            JNat.getInstance().connectTo(
                    deviceInfo.getDeviceId(),
                    deviceInfo.getPassword(),
                    AuthUtils.get(deviceInfo.getDeviceId(), deviceInfo.getDeviceType())
            );
        }
    }

    /**
     * Reads channel 0 from the power monitor. A positive power shows the battery, with charge
     * state 1 meaning charging. A positive signal shows the signal bars. Zero or negative values
     * hide each view.
     */
    @Override
    public void onPowerChanged() {
        Log.e(TAG, "onPowerChange");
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
}
