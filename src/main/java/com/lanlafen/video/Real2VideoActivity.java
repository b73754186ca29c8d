/*
 * Shows a live view of one device's two video channels, stacked as two panes in portrait with one
 * pane filling the screen in landscape, and drives camera, light, preset, recording and talkback
 * controls from it. initData reads the device from the launching intent and sets the layout, then
 * initViews wires the views and ends with refreshDeviceState. onResume connects and onPause stops
 * playback. The paused flag gates the reconnects that onMessage and onDeviceInfoChanged start
 * after failures. Views registered with this activity as listener are dispatched by one switch in
 * onClick, and each feature sends device commands through its own DeviceCommands instance, all
 * reset in onDestroy. Playout and the mic are switched through the shared SimplexAudioManager,
 * guarded by the volumeMuted flag and by whether a phone call is active.
 */
package com.lanlafen.video;

import com.baoyz.actionsheet.ActionSheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.PresetAdapter;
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
import com.lanlafen.widget.VideoModeView;
import com.x.ifhome.R;

/**
 * Implements JVideoView.VideoViewListener so the video view reports taps, double taps, drags,
 * frame sizes and visitor counts to the methods below. context, postOnUi and the device callbacks
 * it overrides come from BaseActivity.
 */
public class Real2VideoActivity extends BaseActivity implements JVideoView.VideoViewListener {
    /**
     * layoutVideo1 and layoutVideo2 hold the two panes inside layoutVideo. Landscape hides one of
     * them, and portrait shows both again.
     */
    RelativeLayout layoutVideo1;
    LinearLayout layoutLeftMenu;
    RelativeLayout layoutVideo2;
    LinearLayout layoutPreset;
    RecyclerView presetRecycler;
    RelativeLayout presetAddLayout;
    RelativeLayout presetRemoveLayout;
    LinearLayout lightModeLayout;
    RelativeLayout lightModeButton0;
    RelativeLayout lightModeButton1;
    RelativeLayout lightModeButton2;
    ImageView lightModeImage0;
    ImageView lightModeImage1;
    ImageView lightModeImage2;
    /**
     * Control bar used in landscape. onConfigurationChanged animates it in or out, and single taps
     * toggle it only while the screen is landscape.
     */
    LinearLayout bottomBar;
    ImageView bottomSpaceLeft;
    ImageView bottomSpaceRight;
    LinearLayout recordStateLayout1;
    FlickerView recordFlicker1;
    LinearLayout recordStateLayout2;
    FlickerView recordFlicker2;
    RelativeLayout captureButton;
    RelativeLayout channelChangeButton;
    RelativeLayout channelChangeButton2;
    /**
     * Set from the launching intent in initData, and replaced by DeviceManager's copy when
     * refreshDeviceState reloads the version. Every command and connect call takes its id and
     * password from this object.
     */
    DeviceInfo device;
    GridLayoutManager presetLayoutManager;
    PresetAdapter presetAdapter;
    JLoadingView loadingView;
    RelativeLayout layoutVideo;
    RelativeLayout fullScreenButton1;
    MaterialDialog loadingDialog;
    JVideoView videoView;
    JTopBar topBar;
    RelativeLayout fullScreenButton2;
    RelativeLayout volumeButton;
    RelativeLayout recordButton;
    RelativeLayout flipButton;
    RelativeLayout lightButton;
    RelativeLayout brightnessButton;
    ImageView lightImage;
    RelativeLayout lightButton2;
    RelativeLayout brightnessButton2;
    /**
     * Last light mode reported by the device. Values 0, 1 and 2 pick which of the three mode icons
     * is drawn pressed, and any other value leaves all three plain.
     */
    int lightMode = 0;
    RelativeLayout brightnessLayout;
    RelativeLayout halfScreenButton;
    DeviceControlView deviceControlView;
    JSlider brightnessSlider;
    TextView brightnessText;
    VideoUtils.DeviceControlListener deviceControlListener;
    /**
     * Video mode picker, opened from the landscape mode button. A choice is sent to the device for
     * the channel of the pane currently shown full screen.
     */
    VideoModeView videoModeView;
    RelativeLayout layoutVisitorNumber;
    TextView visitorNumberText;
    ImageView eyeImage;
    ImageView volumeImage;
    ImageView volumeImage2;
    ImageView flipImage;
    ImageView flipImage2;
    /**
     * Flipped by the volume buttons. While it is true, reconnectTask and onResume skip restarting
     * playout, so audio stays silent after talkback ends or the screen returns.
     */
    boolean volumeMuted = false;
    /**
     * Resolution label, written only by onVideoSizeChanged from the reported frame height.
     */
    TextView resolutionText;
    RelativeLayout captureButton2;
    RelativeLayout modeButton2;
    RelativeLayout volumeButton2;
    RelativeLayout flipButton2;
    RelativeLayout recordButton2;
    VoiceView voiceView;
    /**
     * Set to true by onPause, by back presses and before each finish path; onResume clears it.
     * onMessage and the generic error branch of onDeviceInfoChanged reconnect only while it is
     * false, so retries stop once the screen is leaving.
     */
    boolean paused = false;
    /**
     * One DeviceCommands per feature, and onDestroy resets all eight. playController is also reset
     * whenever the settings or bind loading dialog that uses it is dismissed.
     */
    DeviceCommands deviceController = new DeviceCommands();
    DeviceCommands videoModeController = new DeviceCommands();
    DeviceCommands brightnessController = new DeviceCommands();
    DeviceCommands playController = new DeviceCommands();
    DeviceCommands lightModeController = new DeviceCommands();
    DeviceCommands bindController = new DeviceCommands();
    DeviceCommands flipController = new DeviceCommands();
    DeviceCommands presetController = new DeviceCommands();
    /**
     * Bound to the main looper. It only carries reconnectTask, which lets a talkback start remove
     * a queued stop before that stop runs.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    // Ends talkback and resumes playout unless muted
    private Runnable reconnectTask = new Runnable() {
        // Skipped entirely while DensityUtil.isInCall() reports a call, so an ongoing phone call
        // keeps the mic and playout as they are.
        @Override
        public void run() {
            if (!DensityUtil.isInCall()) {
                SimplexAudioManager.getInstance().stopRecording();
                if (!Real2VideoActivity.this.volumeMuted) {
                    SimplexAudioManager.getInstance().startPlayout();
                }
            }
        }
    };

    /**
     * Each tap closes at most one overlay, checked in the order mode picker, brightness, light
     * mode. Only when all three are hidden and the screen is landscape does the tap toggle the
     * bottom bar, passing true to show it when it is currently gone. In portrait with no overlay
     * open, a tap does nothing.
     */
    @Override
    public void onSingleTap(JVideoView videoView, int fullScreenIndex) {
        if (this.videoModeView.getVisibility() == View.VISIBLE) {
            this.videoModeView.setVisibility(View.GONE);
        } else if (this.brightnessLayout.getVisibility() == View.VISIBLE) {
            this.brightnessLayout.setVisibility(View.GONE);
        } else if (this.lightModeLayout.getVisibility() == View.VISIBLE) {
            this.lightModeLayout.setVisibility(View.GONE);
        } else if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoUtils.animateLayoutVisibility(this.context, this.bottomBar.getVisibility() == View.GONE, this.bottomBar);
        }
    }

    /**
     * Timestamps from the live stream are ignored.
     */
    @Override
    public void onTimeUpdate(JVideoView videoView, long timestamp) {
    }

    /**
     * Finds and wires the views, so it needs initData to have set the content view and this.device
     * first. It ends by calling refreshDeviceState, which queries PTZ and light state from the
     * device.
     */
    @Override
    protected void initViews() {
        this.topBar = findViewById(R.id.topBar);
        this.topBar.setTitle(this.device.getName());
        // Back arrow: marks the screen paused before stopping both channels and both record
        // indicators, so failure callbacks arriving while the activity finishes do not reconnect.
        this.topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Real2VideoActivity.this.paused = true;
                VideoUtils.stopPlaybackWithPanels(Real2VideoActivity.this.device, Real2VideoActivity.this.videoView, Real2VideoActivity.this.recordFlicker1, Real2VideoActivity.this.recordStateLayout1, Real2VideoActivity.this.recordFlicker2, Real2VideoActivity.this.recordStateLayout2);
                Real2VideoActivity.this.finish();
            }
        });
        this.topBar = findViewById(R.id.topBar);
        this.topBar.setTitle(this.device.getName());
        this.topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Real2VideoActivity.this.paused = true;
                VideoUtils.stopPlaybackWithPanels(Real2VideoActivity.this.device, Real2VideoActivity.this.videoView, Real2VideoActivity.this.recordFlicker1, Real2VideoActivity.this.recordStateLayout1, Real2VideoActivity.this.recordFlicker2, Real2VideoActivity.this.recordStateLayout2);
                Real2VideoActivity.this.finish();
            }
        });
        // Settings button: asks the device for its version while a loading dialog is showing.
        // handleDeviceCheckResult opens settings only if that dialog field is still set when the
        // reply arrives for this device.
        this.topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Real2VideoActivity.this.loadingDialog = DialogUtils.showLoadingDialog(Real2VideoActivity.this.context);
                Real2VideoActivity.this.playController.getDeviceVersion(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int deviceType, String version, int accessLevel, boolean bound, long j) {
                        Real2VideoActivity.this.handleDeviceCheckResult(deviceId, result, deviceType, version, accessLevel, bound, j);
                    }
                });
                // Dismissing this dialog, whether the user does it or handleDeviceCheckResult
                // does, resets playController.
                Real2VideoActivity.this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Real2VideoActivity.this.playController.reset();
                    }
                });
            }
        });
        this.loadingView = findViewById(R.id.loadingView);
        this.layoutVideo = findViewById(R.id.layout_video);
        this.layoutVideo1 = findViewById(R.id.layout_video1);
        this.layoutVideo2 = findViewById(R.id.layout_video2);
        this.videoView = findViewById(R.id.videoView);
        // This activity becomes the video view's listener, which routes taps, drags, frames, sizes
        // and visitor counts into the callbacks below.
        this.videoView.setJVideoViewListener(this);
        this.videoView.setDoubleZoomEnable(true);
        ViewGroup.LayoutParams layoutParams = this.layoutVideo.getLayoutParams();
        new DisplayMetrics();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Two stacked 16:9 video panes
        layoutParams.height = ((displayMetrics.widthPixels * 9) / 16) * 2;
        // On a 1080-pixel-wide screen: 1080*9 = 9720, /16 = 607 after integer division, times 2 =
        // 1214 pixels. onConfigurationChanged repeats the same sum when returning to portrait.
        this.layoutVideo.setLayoutParams(layoutParams);
        this.fullScreenButton1 = findViewById(R.id.layout_top_full_screen1);
        this.fullScreenButton2 = findViewById(R.id.layout_top_full_screen2);
        this.fullScreenButton1.setOnClickListener(this);
        this.fullScreenButton2.setOnClickListener(this);
        this.captureButton = findViewById(R.id.layout_button_capture);
        this.volumeButton = findViewById(R.id.layout_button_volume);
        this.recordButton = findViewById(R.id.layout_button_record);
        this.flipButton = findViewById(R.id.layout_button_flip);
        this.channelChangeButton = findViewById(R.id.layout_button_channel_change);
        this.channelChangeButton2 = findViewById(R.id.layout_button_channel_change2);
        this.captureButton.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.flipButton.setOnClickListener(this);
        this.channelChangeButton.setOnClickListener(this);
        this.channelChangeButton2.setOnClickListener(this);
        this.layoutVisitorNumber = findViewById(R.id.layout_visitor_number);
        this.visitorNumberText = findViewById(R.id.text_view_number);
        this.eyeImage = findViewById(R.id.image_eye);
        this.lightButton = findViewById(R.id.layout_button_light);
        this.brightnessButton = findViewById(R.id.layout_button_brightness);
        this.lightButton2 = findViewById(R.id.layout_button_light2);
        this.brightnessButton2 = findViewById(R.id.layout_button_brightness2);
        this.lightModeLayout = findViewById(R.id.layout_light_mode);
        this.lightImage = findViewById(R.id.image_light);
        this.lightModeLayout.setVisibility(View.GONE);
        this.lightButton.setOnClickListener(this);
        // Light and brightness buttons start hidden. The product check near the end of initViews
        // shows them only for products with light support.
        this.lightButton.setVisibility(View.GONE);
        this.brightnessButton.setOnClickListener(this);
        this.brightnessButton.setVisibility(View.GONE);
        this.lightButton2.setOnClickListener(this);
        this.brightnessButton2.setOnClickListener(this);
        this.lightButton2.setVisibility(View.GONE);
        this.brightnessButton2.setVisibility(View.GONE);
        this.lightModeButton0 = findViewById(R.id.button_light_mode0);
        this.lightModeButton1 = findViewById(R.id.button_light_mode1);
        this.lightModeButton2 = findViewById(R.id.button_light_mode2);
        this.lightModeImage0 = findViewById(R.id.image_light_mode0);
        this.lightModeImage1 = findViewById(R.id.image_light_mode1);
        this.lightModeImage2 = findViewById(R.id.image_light_mode2);
        this.lightModeButton0.setOnClickListener(this);
        this.lightModeButton1.setOnClickListener(this);
        this.lightModeButton2.setOnClickListener(this);
        this.brightnessLayout = findViewById(R.id.brightnessView);
        this.brightnessSlider = findViewById(R.id.brightnessSlider);
        this.brightnessText = findViewById(R.id.brightnessText);
        this.brightnessLayout.setVisibility(View.GONE);
        this.brightnessSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressChange(float progress) {
                int brightness;
                // The label follows the slider live, but nothing is sent until onProgressEnd. The
                // value is truncated to a whole percent and 0 is raised to 1, so 0.004 shows 1,
                // 0.5 shows 50 and 1.0 shows 100.
                int percent = (int) (progress * 100.0f);
                if (percent == 0) {
                    brightness = 1;
                } else {
                    brightness = percent;
                }
                Real2VideoActivity.this.brightnessText.setText(String.valueOf(brightness));
            }

            @Override
            public void onProgressEnd(float progress) {
                int brightness;
                int percent = (int) (progress * 100.0f);
                if (percent == 0) {
                    brightness = 1;
                } else {
                    brightness = percent;
                }
                // Sends the same clamped level, 1 to 100, when the drag ends. The reply is
                // ignored, so the slider keeps the user's position whatever the device answers.
                Real2VideoActivity.this.brightnessController.setDeviceWhiteLightBrightness(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), brightness, 0, new DeviceCommands.SetBrightnessCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int value2) {
                    }
                });
            }
        });
        // Each pane has its own record indicator. The record buttons and
        // VideoUtils.stopPlaybackWithPanels start and stop both together.
        this.recordStateLayout1 = findViewById(R.id.layout_record_state1);
        this.recordStateLayout1.setVisibility(View.GONE);
        this.recordFlicker1 = findViewById(R.id.flickerView1);
        this.recordStateLayout2 = findViewById(R.id.layout_record_state2);
        this.recordStateLayout2.setVisibility(View.GONE);
        this.recordFlicker2 = findViewById(R.id.flickerView2);
        this.videoModeView = findViewById(R.id.videoModeView);
        // The picker opens at mode 0; the device's current mode is not read here.
        this.videoModeView.setMode(0);
        this.videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
            @Override
            public void onModeSelected(View view, int mode) {
                // Hides the picker and records the chosen mode with AuthUtils.put under this
                // device's id; later connect calls query AuthUtils.get with the same id. The mode
                // is then sent for the channel that JNat maps from the full-screen pane index.
                Real2VideoActivity.this.videoModeView.setVisibility(View.GONE);
                AuthUtils.put(Real2VideoActivity.this.device.getDeviceId(), mode);
                Real2VideoActivity.this.videoModeController.sendDeviceOption(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), JNat.getInstance().getScreenChannelMap(Real2VideoActivity.this.videoView.getFullScreenIndex()), mode);
            }
        });
        this.bottomBar = findViewById(R.id.layout_bottom_bar);
        // Being clickable, the bar takes taps on itself instead of letting them reach the video
        // view's single-tap toggle.
        this.bottomBar.setClickable(true);
        this.bottomBar.setVisibility(View.GONE);
        this.bottomSpaceLeft = findViewById(R.id.video_bottom_space_left);
        this.bottomSpaceRight = findViewById(R.id.video_bottom_space_right);
        this.resolutionText = findViewById(R.id.text_mode2);
        this.volumeImage = findViewById(R.id.image_volume);
        this.volumeImage2 = findViewById(R.id.image_volume2);
        this.flipImage = findViewById(R.id.image_flip);
        this.flipImage2 = findViewById(R.id.image_flip2);
        this.halfScreenButton = findViewById(R.id.layout_button_half_screen);
        this.captureButton2 = findViewById(R.id.layout_button_capture2);
        this.modeButton2 = findViewById(R.id.layout_button_mode2);
        this.volumeButton2 = findViewById(R.id.layout_button_volume2);
        this.recordButton2 = findViewById(R.id.layout_button_record2);
        this.flipButton2 = findViewById(R.id.layout_button_flip2);
        this.captureButton2.setOnClickListener(this);
        this.volumeButton2.setOnClickListener(this);
        this.recordButton2.setOnClickListener(this);
        this.modeButton2.setOnClickListener(this);
        this.flipButton2.setOnClickListener(this);
        this.halfScreenButton.setOnClickListener(this);
        this.voiceView = findViewById(R.id.voiceView);
        this.voiceView.setColors(1428234529, Integer.MAX_VALUE);
        this.voiceView.setVisibility(View.GONE);
        this.voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                // Removes any reconnectTask still queued from the previous release, so a quick
                // release and press does not close the mic just after it reopens. Outside a call
                // it stops playout before recording starts.
                Real2VideoActivity.this.mainHandler.removeCallbacks(Real2VideoActivity.this.reconnectTask);
                if (!DensityUtil.isInCall()) {
                    int i = 0;
                    // For device types 13, 6 and 14 the mic goes to the pane shown full screen;
                    // every other type talks on channel 0.
                    if (Real2VideoActivity.this.device.getDeviceType() == 13 || Real2VideoActivity.this.device.getDeviceType() == 6 || Real2VideoActivity.this.device.getDeviceType() == 14) {
                        i = Real2VideoActivity.this.videoView.getFullScreenIndex();
                    }
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(Real2VideoActivity.this.context, 8000, i);
                }
            }

            @Override
            public void onSpeakStop() {
                // Queuing with zero delay instead of running inline lets the removeCallbacks in
                // onSpeakStart cancel the stop if it has not run yet.
                Real2VideoActivity.this.mainHandler.postDelayed(Real2VideoActivity.this.reconnectTask, 0);
            }
        });
        Log.e("Video", "deviceID:" + this.device.getDeviceId() + " deviceType:" + this.device.getDeviceType());
        // Drag gestures are enabled only for device types 5 and 7. onDragged turns them into timed
        // camera moves.
        if (this.device.getDeviceType() == 5 || this.device.getDeviceType() == 7) {
            this.videoView.setDragEnable(true);
        } else {
            this.videoView.setDragEnable(false);
        }
        this.layoutLeftMenu = findViewById(R.id.layout_left_menu);
        findViewById(R.id.layout_left_menu1).setOnClickListener(this);
        findViewById(R.id.layout_left_menu2).setOnClickListener(this);
        // The left menu stays hidden until refreshDeviceState finds a PTZ state of 1.
        this.layoutLeftMenu.setVisibility(View.GONE);
        this.layoutPreset = findViewById(R.id.layout_preset);
        this.presetRecycler = findViewById(R.id.recyclerView);
        // Presets are laid out three per row, and ItemSpacingDecoration adds the gaps around each
        // cell.
        this.presetLayoutManager = new GridLayoutManager(this, 3);
        this.presetAddLayout = findViewById(R.id.preset_add);
        this.presetRemoveLayout = findViewById(R.id.preset_remove);
        this.presetAddLayout.setOnClickListener(this);
        this.presetRemoveLayout.setOnClickListener(this);
        this.presetRecycler.setLayoutManager(this.presetLayoutManager);
        this.presetRecycler.addItemDecoration(new ItemSpacingDecoration());
        this.layoutPreset.setVisibility(View.GONE);
        this.deviceControlView = findViewById(R.id.deviceControlView);
        // The adapter receives the screen width minus 70 dp as the width it may use.
        this.presetAdapter = new PresetAdapter(this.context, displayMetrics.widthPixels - DensityUtil.dpToPx(this.context, 70));
        this.presetRecycler.setAdapter(this.presetAdapter);
        // Presets for this device are loaded once here and reloaded after each add, delete, clear,
        // screenshot and switch to the preset tab.
        this.presetAdapter.loadPresets(this.device.getDeviceId());
        this.presetAdapter.setListener(new PresetAdapter.PresetListener() {
            @Override
            public boolean onPresetClicked(int presetIndex) {
                // A tap sends setDevicePreset with the preset index and second argument 1. That
                // value is used only for taps, against 0 when saving and 2 when clearing. The
                // reply is ignored and false goes back to the adapter.
                Real2VideoActivity.this.presetController.setDevicePreset(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), presetIndex, 1, 0, new DeviceCommands.FiveValueCallback() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int value2, int value3) {
                    }
                });
                return false;
            }

            @Override
            public boolean onPresetLongClicked(final int presetIndex, final PresetDb.PresetEntry presetEntry) {
                // Long press opens an action sheet. Choice 0 repeats the save that preset_add
                // performs for this index; choice 1 removes only the local row.
                ActionSheet.createBuilder(Real2VideoActivity.this.context, Real2VideoActivity.this.getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(Real2VideoActivity.this.context.getString(R.string.set_preset), Real2VideoActivity.this.context.getString(R.string.delete_preset)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int which) {
                        if (which == 0) {
                            // The screenshot and the device save run side by side. The list
                            // reloads when the screenshot finishes, and the toast reports only the
                            // device reply, 0 as success and anything else as failure.
                            VideoUtils.takePresetScreenshot(Real2VideoActivity.this.device.getDeviceId(), 0, presetIndex, Real2VideoActivity.this.videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            Real2VideoActivity.this.presetAdapter.loadPresets(Real2VideoActivity.this.device.getDeviceId());
                                        }
                                    });
                                }
                            });
                            Real2VideoActivity.this.presetController.setDevicePreset(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), presetIndex, 0, 0, new DeviceCommands.FiveValueCallback() {
                                @Override
                                public void onResult(String deviceId, int result, int value1, int value2, int value3) {
                                    ToastUtil.showShort(Real2VideoActivity.this.context, result == 0 ? R.string.operator_success : R.string.operator_failed);
                                }
                            });
                        } else if (which == 1) {
                            // Deletes by presetEntry.presetId in the local database only; no
                            // command goes to the device.
                            new PresetDb(Real2VideoActivity.this.context).deleteById(presetEntry.presetId);
                            Real2VideoActivity.this.presetAdapter.loadPresets(Real2VideoActivity.this.device.getDeviceId());
                        }
                    }
                }).show();
                return false;
            }
        });
        this.videoView.setRenderMode(5);
        // Index -1 means neither pane is full screen, so both show. Portrait restores this value,
        // and the channel-change buttons check it.
        this.videoView.setFullScreenIndex(-1);
        // When the saved flip flag is set, the two setChannelSize pairs are swapped to (0,1),(1,0)
        // instead of (0,0),(1,1). The channel-change buttons toggle the same flag and reapply
        // these pairs.
        if (AppPreferences.getInstance().isDeviceChannelFlipped(this.context, this.device.getDeviceId())) {
            this.videoView.setChannelSize(0, 1);
            this.videoView.setChannelSize(1, 0);
        } else {
            this.videoView.setChannelSize(0, 0);
            this.videoView.setChannelSize(1, 1);
        }
        // The control listener receives the shared playController, the same instance onDragged
        // moves the camera with and the settings check uses.
        this.deviceControlListener = new VideoUtils.DeviceControlListener(this.context, this.device, this.videoView, this.playController);
        // These mirror the voice button. onStart stops playout and opens the mic on channel 0.
        // onStop queues reconnectTask, which closes the mic and resumes playout unless muted.
        this.deviceControlListener.setListener(new VideoUtils.DeviceControlListener.ControlCallback() {
            @Override
            public void onStart() {
                Real2VideoActivity.this.mainHandler.removeCallbacks(Real2VideoActivity.this.reconnectTask);
                if (!DensityUtil.isInCall()) {
                    SimplexAudioManager.getInstance().stopPlayout();
                    SimplexAudioManager.getInstance().startRecording(Real2VideoActivity.this.context, 8000, 0);
                }
            }

            @Override
            public void onStop() {
                Real2VideoActivity.this.mainHandler.postDelayed(Real2VideoActivity.this.reconnectTask, 0);
            }
        });
        this.deviceControlView.setDeviceControlViewListener(this.deviceControlListener);
        // Zoom, PTZ and audio parts of the control view follow channel 0's capabilities only.
        this.deviceControlView.setPartsVisible(this.device.supportsZoom(0), this.device.supportsPtz(0), this.device.supportsAudio(0));
        if (DeviceFeatures.getInstance().supportsLight(this.device.getProductId())) {
            this.lightButton.setVisibility(View.VISIBLE);
            this.brightnessButton.setVisibility(View.VISIBLE);
            this.lightButton2.setVisibility(View.VISIBLE);
            this.brightnessButton2.setVisibility(View.VISIBLE);
        } else {
            this.lightButton.setVisibility(View.GONE);
            this.brightnessButton.setVisibility(View.GONE);
            this.lightButton2.setVisibility(View.GONE);
            this.brightnessButton2.setVisibility(View.GONE);
        }
        // Runs after the light buttons are set, so light products get their current mode and
        // brightness queried at once.
        refreshDeviceState();
    }

    /**
     * Handles connection errors by code. Code 8 asks for a new password and reconnects. Code 11
     * only shows a toast. Code 12 shows a prompt and finishes. Code 14 offers binding. Code 13 is
     * ignored. Any other code retries the connect while the screen is active.
     */
    @Override
    public void onDeviceInfoChanged(String deviceId, int errorCode) {
        String title;
        String message;
        DialogUtils.InputConfirmListener inputConfirmListener;
        DialogUtils.CancelListener cancelListener;
        if (errorCode == 8) {
            this.loadingView.setVisibility(View.GONE);
            title = this.context.getString(R.string.error_device_password);
            message = this.context.getString(R.string.input_correct_device_password);
            inputConfirmListener = new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(String password) {
                    // The new password goes into DeviceManager before the reconnect, so the next
                    // connect and later commands use it.
                    Real2VideoActivity.this.device.setPassword(password);
                    DeviceManager.getInstance().updateDevice(Real2VideoActivity.this.device);
                    Real2VideoActivity.this.loadingView.setVisibility(View.VISIBLE);
                    JNat.getInstance().connectTo(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), AuthUtils.get(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getDeviceType()));
                }
            };
            cancelListener = new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    // Cancelling the password prompt leaves the screen, stopping playback and the
                    // record indicators first.
                    Real2VideoActivity.this.paused = true;
                    VideoUtils.stopPlaybackWithPanels(Real2VideoActivity.this.device, Real2VideoActivity.this.videoView, Real2VideoActivity.this.recordFlicker1, Real2VideoActivity.this.recordStateLayout1, Real2VideoActivity.this.recordFlicker2, Real2VideoActivity.this.recordStateLayout2);
                    Real2VideoActivity.this.finish();
                }
            };
        } else if (errorCode == 11) {
            this.loadingView.setVisibility(View.GONE);
            // Code 11 only hides the loader and shows a toast; the screen stays open and no retry
            // is made.
            ToastUtil.showShort(this.context, R.string.error_client_version_low);
            return;
        } else if (errorCode == 12) {
            this.loadingView.setVisibility(View.GONE);
            // Code 12 waits for the user to confirm the no-permission prompt, then finishes.
            // Playback is stopped by onPause as the activity goes away.
            DialogUtils.showPromptDialog(this.context, R.string.no_permission, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Real2VideoActivity.this.paused = true;
                    Real2VideoActivity.this.finish();
                }
            });
            return;
        } else if (errorCode == 14) {
            this.loadingView.setVisibility(View.GONE);
            title = this.context.getString(R.string.bind_device);
            message = this.context.getString(R.string.prompt_bind_device);
            inputConfirmListener = new DialogUtils.InputConfirmListener() {
                @Override
                public void onInputConfirmed(final String password) {
                    // Binds through bindController with the entered text as password. Result 2
                    // shows the password toast, and any other non-zero result shows a generic
                    // failure toast; both failures then finish the screen.
                    Real2VideoActivity.this.bindController.bindDevice(Real2VideoActivity.this.device.getDeviceId(), password, new DeviceCommands.BindDeviceCallback() {
                        @Override
                        public void onBindDeviceResult(String deviceId, int result, int accessLevel, int value) {
                            // The access level from the bind reply is stored, and
                            // refreshDeviceState then re-reads PTZ and light state using the
                            // password just set.
                            if (result == 0) {
                                Real2VideoActivity.this.device.setPassword(password);
                                Real2VideoActivity.this.loadingView.setVisibility(View.VISIBLE);
                                JNat.getInstance().connectTo(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), AuthUtils.get(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getDeviceType()));
                                DeviceManager.getInstance().setDeviceState(Real2VideoActivity.this.device.getDeviceId(), accessLevel);
                                Real2VideoActivity.this.refreshDeviceState();
                                ToastUtil.showShort(Real2VideoActivity.this.context, R.string.operator_success);
                                return;
                            }
                            Context context = Real2VideoActivity.this.context;
                            if (result == 2) {
                                ToastUtil.showShort(context, R.string.error_device_password);
                            } else {
                                ToastUtil.showShort(context, R.string.operator_failed);
                            }
                            Real2VideoActivity.this.paused = true;
                            Real2VideoActivity.this.finish();
                        }
                    });
                }
            };
            cancelListener = new DialogUtils.CancelListener() {
                @Override
                public void onCancel() {
                    Real2VideoActivity.this.paused = true;
                    Real2VideoActivity.this.finish();
                }
            };
        } else if (errorCode == 13) {
            // Code 13 returns with no change, leaving the loader as it was.
            return;
        } else {
            // Any other code hides the loader, then shows it again and reconnects if the reported
            // id is this device's and the screen is not paused, so each such failure starts
            // another connect. The toast shows the connect_failed text followed by the code, for
            // example ":5" for code 5.
            this.loadingView.setVisibility(View.GONE);
            if (!this.paused && this.device.getDeviceId().equals(deviceId)) {
                this.loadingView.setVisibility(View.VISIBLE);
                JNat.getInstance().connectTo(this.device.getDeviceId(), this.device.getPassword(), AuthUtils.get(this.device.getDeviceId(), this.device.getDeviceType()));
            }
            ToastUtil.showShort(this.context, this.context.getString(R.string.connect_failed) + ":" + errorCode);
            return;
        }
        // Reached only from codes 8 and 14, which are the only branches that set all four locals
        // above.
        DialogUtils.showInputDialogWithCancel(this.context, title, message, "", inputConfirmListener, cancelListener);
    }

    /**
     * Called for each frame report. It refreshes device info from the payload, sets audio to
     * channel 0 and hides the loading view. Values 1, 2 and 3 of channel pick the eye icon, and any
     * other value keeps the previous icon.
     */
    @Override
    public void onFrame(String deviceId, int channel, int mediaFrameFlag, byte[] buf, int length) {
        this.device.setDeviceInfo(buf, length);
        SimplexAudioManager.getInstance().setPlayStreamId(0);
        // The landscape volume button follows channel 0's audio support, which setDeviceInfo may
        // have just updated from the frame payload.
        if (this.device.supportsAudio(0)) {
            this.volumeButton2.setVisibility(View.VISIBLE);
        } else {
            this.volumeButton2.setVisibility(View.GONE);
        }
        if (channel == 1) {
            this.eyeImage.setImageResource(R.drawable.ic_eye);
        } else if (channel == 2) {
            this.eyeImage.setImageResource(R.drawable.ic_eye_red);
        } else if (channel == 3) {
            this.eyeImage.setImageResource(R.drawable.ic_eye_yellow);
        }
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * A double tap on either pane calls resetView on the video view.
     */
    @Override
    public void onDoubleTap(JVideoView videoView, int fullScreenIndex) {
        videoView.resetView();
    }

    @Override
    protected void initData() {
        // Must run before initViews, which needs the device and layout set here. The window flags
        // let the screen appear over the lock screen, turn the display on and keep it on while
        // video plays.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // AuthUtils is cleared before any AuthUtils.put from the mode picker or AuthUtils.get for
        // connecting on this screen.
        AuthUtils.clear();
        // The launching intent must carry a serialized DeviceInfo under "device". Without it,
        // getSerializableExtra returns null and the first use of this.device below fails.
        this.device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_real2);
        Log.e("www", "onCreate");
        Log.e("Video", "device:" + this.device.getDeviceId() + " version:" + JNat.getInstance().formatVersion(this.device.getVersion()) + " productID:" + this.device.getProductId());
    }

    /**
     * Hides the mode picker and gives message to the video view as its play URL. A reconnect follows
     * only when message equals this device's id and the screen is not paused.
     */
    @Override
    public void onMessage(String message) {
        this.videoModeView.setVisibility(View.GONE);
        this.videoView.setPlayUrl(message);
        if (!this.paused && this.device.getDeviceId().equals(message)) {
            this.loadingView.setVisibility(View.VISIBLE);
            JNat.getInstance().connectTo(this.device.getDeviceId(), this.device.getPassword(), AuthUtils.get(this.device.getDeviceId(), this.device.getDeviceType()));
        }
    }

    /**
     * Only a result for this device starts VideoUtils.takeScreenshot, with its error code, type
     * and render index. The loader is hidden whatever id arrives.
     */
    @Override
    public void onFileResult(String id, int errorCode) {
        if (this.device.getDeviceId().equals(id)) {
            VideoUtils.takeScreenshot(id, errorCode, this.device.getDeviceType(), this.videoView.getRenderIndex());
        }
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the count as plain decimal text, so 3 becomes "3". The view and device id arguments
     * are not checked.
     */
    @Override
    public void onVisitorCountChanged(JVideoView view, String deviceId, int visitorCount) {
        TextView textView = this.visitorNumberText;
        textView.setText("" + visitorCount);
    }

    /**
     * Called at the end of initViews and after a successful bind in onDeviceInfoChanged. A PTZ
     * state of -1 starts a version query through presetController, and its reply updates
     * DeviceManager and then the left menu. A state of 1 shows the menu at once, and any other
     * state leaves it hidden. Light products also have their current mode and white-light
     * brightness read back into the light panel and slider.
     */
    void refreshDeviceState() {
        if (this.device.getPtzState() == -1) {
            this.presetController.getDeviceVersion(this.device.getDeviceId(), this.device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                @Override
                public void onResult(String deviceId, int result, int deviceType, String version, int accessLevel, boolean bound, long j) {
                    if (result == 0) {
                        DeviceManager.getInstance().setDeviceValue(Real2VideoActivity.this.device.getDeviceId(), JNat.getInstance().parseVersion(version));
                        DeviceManager.getInstance().setDeviceExpiry(Real2VideoActivity.this.device.getDeviceId(), j);
                        DeviceManager.getInstance().setDeviceState(Real2VideoActivity.this.device.getDeviceId(), accessLevel);
                        // this.device is replaced by DeviceManager's copy for the reply's id, so
                        // the PTZ check below and every later command read the updated version,
                        // expiry and access level.
                        Real2VideoActivity.this.device = DeviceManager.getInstance().getDevice(deviceId);
                        if (Real2VideoActivity.this.device.getPtzState() == 1) {
                            Real2VideoActivity.this.layoutLeftMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else if (this.device.getPtzState() == 1) {
            this.layoutLeftMenu.setVisibility(View.VISIBLE);
        }
        if (DeviceFeatures.getInstance().supportsLight(this.device.getProductId())) {
            this.lightModeController.getHumaniodLightState(this.device.getDeviceId(), this.device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
                @Override
                public void onLightState(String deviceId, int result, int state, int lightState) {
                    if (result == 0) {
                        // Stores the mode from the reply, resets all three icons to plain and
                        // draws the matching one pressed. For example, state 2 leaves icons 0 and
                        // 1 plain and draws icon 2 pressed.
                        Real2VideoActivity.this.lightMode = lightState;
                        Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0);
                        Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1);
                        Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2);
                        if (Real2VideoActivity.this.lightMode == 0) {
                            Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (Real2VideoActivity.this.lightMode == 1) {
                            Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (Real2VideoActivity.this.lightMode == 2) {
                            Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                }
            });
            this.brightnessController.getWhiteLightBrightness(this.device.getDeviceId(), this.device.getPassword(), 0, new DeviceCommands.BrightnessCallback() {
                @Override
                public void onWhiteLightBrightnessResult(String deviceId, int result, int value1, int brightness) {
                    // Reverses the slider clamp: a device level of 1 shows an empty slider while
                    // the label still reads 1. Other levels map as level/100, so 40 gives 0.4. The
                    // result code is not checked here.
                    float progress = brightness == 1 ? 0.0f : ((float) brightness) / 100.0f;
                    Real2VideoActivity.this.brightnessSlider.setProgress(progress);
                    Real2VideoActivity.this.brightnessText.setText(String.valueOf(brightness));
                }
            });
        }
    }

    /**
     * Handles the version reply for the settings button. It acts only while the loading dialog
     * from that button is set and the reply is for this device. Dismissing and nulling the dialog
     * first turns any duplicate reply into a no-op. Result 0 opens DeviceSettingsActivity, 2
     * reports a wrong password, 8 leads to binding or a permission prompt, and anything else shows
     * a failure toast.
     */
    protected void handleDeviceCheckResult(String deviceId, int result, int deviceType, String version, int accessLevel, boolean bound, long j) {
        if (this.loadingDialog != null && this.device.getDeviceId().equals(deviceId)) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
            if (result == 0) {
                Log.e("Video", "get device version:" + version);
                DeviceManager.getInstance().setDeviceValue(this.device.getDeviceId(), JNat.getInstance().parseVersion(version));
                DeviceManager.getInstance().setDeviceExpiry(this.device.getDeviceId(), j);
                DeviceManager.getInstance().setDeviceState(this.device.getDeviceId(), accessLevel);
                Intent intent = new Intent(this.context, DeviceSettingsActivity.class);
                // The device type goes onto this activity's device object. The intent instead carries
                // DeviceManager's copy, which received the version, capabilities and access level
                // just above.
                this.device.setDeviceType(deviceType);
                intent.putExtra("device", DeviceManager.getInstance().getDevice(this.device.getDeviceId()));
                // The access level also travels as its own int extra next to the device object.
                intent.putExtra("accessLevel", accessLevel);
                this.context.startActivity(intent);
                return;
            }
            if (result == 2) {
                ToastUtil.showShort(this.context, R.string.error_device_password);
            } else if (result == 8) {
                // Code 8 with bound false offers binding. Code 8 with bound true only shows a
                // no-permission prompt.
                if (!bound) {
                    final String checkedDeviceId = deviceId;
                    DialogUtils.showInputDialog(this.context, this.context.getString(R.string.bind_device), this.context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
                        @Override
                        public void onInputConfirmed(final String password) {
                            // This bind gets its own loading dialog, and dismissing it also resets
                            // playController. The entered password is saved to this.device and
                            // DeviceManager before the bind reply arrives, so it is kept even if
                            // binding fails.
                            Real2VideoActivity.this.loadingDialog = DialogUtils.showLoadingDialog(Real2VideoActivity.this.context);
                            Real2VideoActivity.this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Real2VideoActivity.this.playController.reset();
                                }
                            });
                            Real2VideoActivity.this.device.setPassword(password);
                            DeviceManager.getInstance().updateDevice(Real2VideoActivity.this.device);
                            // Binds the id from the check reply, held in checkedDeviceId.
                            Real2VideoActivity.this.playController.bindDevice(checkedDeviceId, password, new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceId, int result, int accessLevel, int value) {
                                    // Only a dialog that is still set is dismissed and cleared.
                                    // The toast then reports 0 as success, 2 as a wrong password
                                    // and any other result as failure. Unlike the bind in
                                    // onDeviceInfoChanged, this one neither reconnects nor
                                    // finishes.
                                    if (Real2VideoActivity.this.loadingDialog != null) {
                                        Real2VideoActivity.this.loadingDialog.dismiss();
                                        Real2VideoActivity.this.loadingDialog = null;
                                    }
                                    Context context = Real2VideoActivity.this.context;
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
                    return;
                }
                // The prompt has no confirm listener, so closing it leaves the screen open.
                DialogUtils.showPromptDialog(this.context, R.string.no_permission, null);
            } else {
                ToastUtil.showShort(this.context, R.string.operator_failed);
            }
        }
    }

    @Override
    public void onDragged(JVideoView view, int fullScreenIndex, int direction, int distance) {
        // Longer flings move the camera for longer
        int timeout;
        // Move time by drag distance: up to 100 gives 150. From 101 to 200 it is (d-100)*2+150, so
        // 150 gives 250. From 201 to 300 it is 300+(d-200)*4, so 250 gives 500. From 301 to 400 it
        // is (d-300)*6+700, so 350 gives 1000. Above 400 it is (d-400)*8+1300, so 450 gives 1700.
        // Zero and negative distances fall in the first band.
        if (distance <= 100) {
            timeout = 150;
        } else if (distance <= 100 || distance > 200) {
            if (distance <= 200 || distance > 300) {
                timeout = (distance <= 300 || distance > 400) ? ((distance - 400) * 8) + 1300 : ((distance - 300) * 6) + 700;
            } else {
                timeout = 300 + ((distance - 200) * 4);
            }
        } else {
            timeout = ((distance - 100) * 2) + 150;
        }
        Log.e("Video", "fling timeout:" + timeout + " distance:" + distance);
        // The pane value fullScreenIndex is not used, so the move always targets channel 0 with the time above.
        // Of the replies, only code 8 is surfaced, as a no-permission toast.
        this.playController.moveCameraWithTime(this.device.getDeviceId(), this.device.getPassword(), 0, direction, timeout, new DeviceCommands.MoveCameraCallback() {
            @Override
            public void onMoveCameraResult(String deviceId, int result) {
                if (result == 8) {
                    ToastUtil.showShort(Real2VideoActivity.this.context, R.string.no_permission);
                }
            }
        });
    }

    /**
     * Labels the stream by frame height alone, taking the highest threshold reached: 1080 gives
     * 1080P, 1000 gives 720P, 400 gives 360P and anything under 360 gives SD. Width and channel
     * are ignored, so whichever pane reports last sets the label.
     */
    @Override
    public void onVideoSizeChanged(JVideoView videoView, String deviceId, int channelId, int width, int height) {
        TextView textView;
        String resolutionLabel;
        if (height >= 1920) {
            textView = this.resolutionText;
            resolutionLabel = "1920P";
        } else if (height >= 1440) {
            textView = this.resolutionText;
            resolutionLabel = "1440P";
        } else if (height >= 1296) {
            textView = this.resolutionText;
            resolutionLabel = "1296P";
        } else if (height >= 1080) {
            textView = this.resolutionText;
            resolutionLabel = "1080P";
        } else if (height >= 720) {
            textView = this.resolutionText;
            resolutionLabel = "720P";
        } else if (height >= 360) {
            textView = this.resolutionText;
            resolutionLabel = "360P";
        } else {
            textView = this.resolutionText;
            resolutionLabel = "SD";
        }
        textView.setText(resolutionLabel);
    }

    /**
     * In landscape, back only requests portrait, and onConfigurationChanged restores both panes.
     * In portrait it marks the screen paused, stops playback and the record indicators, then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        this.paused = true;
        VideoUtils.stopPlaybackWithPanels(this.device, this.videoView, this.recordFlicker1, this.recordStateLayout1, this.recordFlicker2, this.recordStateLayout2);
        finish();
    }

    /**
     * Gives each preset cell 4 dp above, 6 dp to the left and 5 dp below. The right edge keeps the
     * zero offset that super sets.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        public ItemSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            recyclerView.getChildAdapterPosition(view);
            rect.top = DensityUtil.dpToPx(Real2VideoActivity.this.context, 4);
            rect.left = DensityUtil.dpToPx(Real2VideoActivity.this.context, 6);
            rect.bottom = DensityUtil.dpToPx(Real2VideoActivity.this.context, 5);
        }
    }

    /**
     * Dispatches each view registered with this activity as listener by its id. Every case
     * returns, and unmatched ids do nothing. The brightness, light-mode and mode-picker cases each
     * hide the other two panels, so at most one of them is open at a time.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_light_mode0:
                // The highlight follows lightMode from the reply, not the button pressed, so the icons
                // show the mode the device reports. The result code is not checked.
                this.lightModeController.setDeviceHumaniodLightState(this.device.getDeviceId(), this.device.getPassword(), 0, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int lightMode) {
                        Real2VideoActivity.this.lightMode = lightMode;
                        Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0);
                        Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1);
                        Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2);
                        if (Real2VideoActivity.this.lightMode == 0) {
                            Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (Real2VideoActivity.this.lightMode == 1) {
                            Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (Real2VideoActivity.this.lightMode == 2) {
                            Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                return;
            case R.id.button_light_mode1:
                // Same as the first light button but requests mode 1. The icons again follow the
                // mode the reply reports.
                this.lightModeController.setDeviceHumaniodLightState(this.device.getDeviceId(), this.device.getPassword(), 1, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int lightMode) {
                        Real2VideoActivity.this.lightMode = lightMode;
                        Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0);
                        Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1);
                        Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2);
                        if (Real2VideoActivity.this.lightMode == 0) {
                            Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (Real2VideoActivity.this.lightMode == 1) {
                            Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (Real2VideoActivity.this.lightMode == 2) {
                            Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                return;
            case R.id.button_light_mode2:
                // Same as the first light button but requests mode 2, with the highlight taken
                // from the reply.
                this.lightModeController.setDeviceHumaniodLightState(this.device.getDeviceId(), this.device.getPassword(), 2, 0, new DeviceCommands.HumanoidLightListener() {
                    @Override
                    public void onResult(String deviceId, int result, int value1, int lightMode) {
                        Real2VideoActivity.this.lightMode = lightMode;
                        Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0);
                        Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1);
                        Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2);
                        if (Real2VideoActivity.this.lightMode == 0) {
                            Real2VideoActivity.this.lightModeImage0.setImageResource(R.drawable.ic_light_mode0_p);
                        } else if (Real2VideoActivity.this.lightMode == 1) {
                            Real2VideoActivity.this.lightModeImage1.setImageResource(R.drawable.ic_light_mode1_p);
                        } else if (Real2VideoActivity.this.lightMode == 2) {
                            Real2VideoActivity.this.lightModeImage2.setImageResource(R.drawable.ic_light_mode2_p);
                        }
                    }
                });
                return;
            case R.id.layout_button_brightness:
            case R.id.layout_button_brightness2:
                // Opening brightness closes the mode picker and light panel; pressing again closes
                // brightness.
                this.videoModeView.setVisibility(View.GONE);
                this.lightModeLayout.setVisibility(View.GONE);
                this.brightnessLayout.setVisibility(this.brightnessLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                return;
            case R.id.layout_button_capture:
                // Saves channel 0 first and starts channel 1 only from the first callback, whether
                // or not it succeeded, so two toasts appear one after the other. Each success sets
                // this device's local image unread count to 1, and UI work goes through postOnUi.
                VideoUtils.saveSnapshot(this.device.getDeviceId(), 0, this.device.getDeviceType(), this.videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            Real2VideoActivity.this.postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    AppPreferences.getInstance().setLocalImageUnreadCount(Real2VideoActivity.this.context, Real2VideoActivity.this.device.getDeviceId(), 1);
                                    ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_success);
                                }
                            });
                        } else {
                            Real2VideoActivity.this.postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_failed);
                                }
                            });
                        }
                        VideoUtils.saveSnapshot(Real2VideoActivity.this.device.getDeviceId(), 1, Real2VideoActivity.this.device.getDeviceType(), Real2VideoActivity.this.videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppPreferences.getInstance().setLocalImageUnreadCount(Real2VideoActivity.this.context, Real2VideoActivity.this.device.getDeviceId(), 1);
                                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_success);
                                        }
                                    });
                                } else {
                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_failed);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                return;
            case R.id.layout_button_capture2:
                // Same two-step capture, channel 0 then channel 1, as the portrait capture button.
                VideoUtils.saveSnapshot(this.device.getDeviceId(), 0, this.device.getDeviceType(), this.videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            Real2VideoActivity.this.postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    AppPreferences.getInstance().setLocalImageUnreadCount(Real2VideoActivity.this.context, Real2VideoActivity.this.device.getDeviceId(), 1);
                                    ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_success);
                                }
                            });
                        } else {
                            Real2VideoActivity.this.postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_failed);
                                }
                            });
                        }
                        VideoUtils.saveSnapshot(Real2VideoActivity.this.device.getDeviceId(), 1, Real2VideoActivity.this.device.getDeviceType(), Real2VideoActivity.this.videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppPreferences.getInstance().setLocalImageUnreadCount(Real2VideoActivity.this.context, Real2VideoActivity.this.device.getDeviceId(), 1);
                                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_success);
                                        }
                                    });
                                } else {
                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.capture_failed);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                return;
            case R.id.layout_button_channel_change:
            case R.id.layout_button_channel_change2:
                // When a pane is full screen, option 255 with value 1 is sent first, the same call
                // made on returning to portrait, before the panes are swapped.
                if (this.videoView.getFullScreenIndex() != -1) {
                    DeviceCommands.sendDeviceOption(this.device.getDeviceId(), this.device.getPassword(), 255, 1);
                }
                // Flips the saved preference and reapplies the matching setChannelSize pairs from
                // initViews, so the swap persists for the next visit to this device.
                if (AppPreferences.getInstance().isDeviceChannelFlipped(this.context, this.device.getDeviceId())) {
                    AppPreferences.getInstance().setDeviceChannelFlipped(this.context, this.device.getDeviceId(), false);
                    this.videoView.setChannelSize(0, 0);
                    this.videoView.setChannelSize(1, 1);
                    return;
                }
                AppPreferences.getInstance().setDeviceChannelFlipped(this.context, this.device.getDeviceId(), true);
                this.videoView.setChannelSize(0, 1);
                this.videoView.setChannelSize(1, 0);
                return;
            case R.id.layout_button_flip:
            case R.id.layout_button_flip2:
                // Only flipImage's rotation is read. A value of 0 turns both icons to 180, and
                // anything else turns them back to 0. A second press during the animation sees a
                // value between 0 and 180, so it turns them back to 0. The command names only
                // channel 0, and of its replies only code 8 is reported.
                if (this.flipImage.getRotation() == 0.0f) {
                    this.flipImage.animate().rotation(180.0f);
                    this.flipImage2.animate().rotation(180.0f);
                } else {
                    this.flipImage.animate().rotation(0.0f);
                    this.flipImage2.animate().rotation(0.0f);
                }
                this.flipController.flipDeviceVideoFrame(this.device.getDeviceId(), this.device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
                    @Override
                    public void onFlipFrameResult(String deviceId, int result) {
                        if (result == 8) {
                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.no_permission);
                        }
                    }
                });
                return;
            case R.id.layout_button_half_screen:
            case R.id.layout_top_half_screen:
                // Only requests portrait; onConfigurationChanged does the layout reset.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            case R.id.layout_button_light:
            case R.id.layout_button_light2:
                this.videoModeView.setVisibility(View.GONE);
                this.brightnessLayout.setVisibility(View.GONE);
                if (this.lightModeLayout.getVisibility() == View.GONE) {
                    this.lightModeLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.lightModeLayout.setVisibility(View.GONE);
                    return;
                }
            case R.id.layout_button_mode2:
                this.brightnessLayout.setVisibility(View.GONE);
                this.lightModeLayout.setVisibility(View.GONE);
                if (this.videoModeView.getVisibility() == View.GONE) {
                    this.videoModeView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.videoModeView.setVisibility(View.GONE);
                    return;
                }
            case R.id.layout_button_record:
            case R.id.layout_button_record2:
                // Recording state is read from channel 0 alone. Stopping ends both channels and
                // both indicators. Starting records channel 1 only if channel 0 started, into the
                // same local record directory with the device id as last argument, and channel 1's
                // result is not checked. If channel 0 fails to start, nothing changes.
                if (JNat.getInstance().isRecordingMp4(this.device.getDeviceId(), 0)) {
                    this.recordFlicker1.stop();
                    this.recordStateLayout1.setVisibility(View.GONE);
                    this.recordFlicker2.stop();
                    this.recordStateLayout2.setVisibility(View.GONE);
                    JNat.getInstance().stopRecordMp4(this.device.getDeviceId(), 0);
                    JNat.getInstance().stopRecordMp4(this.device.getDeviceId(), 1);
                    return;
                } else if (JNat.getInstance().startRecordMp4(this.device.getDeviceId(), 0, AppStorage.getLocalRecordDir(), this.device.getDeviceId())) {
                    JNat.getInstance().startRecordMp4(this.device.getDeviceId(), 1, AppStorage.getLocalRecordDir(), this.device.getDeviceId());
                    // The unread record count is set to 1 when recording starts, before any file
                    // is finished.
                    AppPreferences.getInstance().setLocalRecordUnreadCount(this.context, this.device.getDeviceId(), 1);
                    this.recordStateLayout1.setVisibility(View.VISIBLE);
                    this.recordFlicker1.start();
                    this.recordStateLayout2.setVisibility(View.VISIBLE);
                    this.recordFlicker2.start();
                    return;
                } else {
                    return;
                }
            case R.id.layout_button_volume:
            case R.id.layout_button_volume2:
                // Muting stops playout and unmuting restarts it, with both icon sets switched. The
                // flag flips after the action, so its new value is what reconnectTask and onResume
                // read.
                if (this.volumeMuted) {
                    SimplexAudioManager.getInstance().startPlayout();
                    this.volumeImage.setImageResource(R.drawable.ic_volume_on);
                    this.volumeImage2.setImageResource(R.drawable.ic_volume_on);
                } else {
                    SimplexAudioManager.getInstance().stopPlayout();
                    this.volumeImage.setImageResource(R.drawable.ic_volume_off);
                    this.volumeImage2.setImageResource(R.drawable.ic_volume_off);
                }
                this.volumeMuted = !this.volumeMuted;
                return;
            case R.id.layout_full_screen:
                // Goes landscape without choosing a pane, so the index stays -1.
                // onConfigurationChanged hides layoutVideo2 only for index 0, so it hides
                // layoutVideo1 here.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            case R.id.layout_left_menu1:
                // Tab 1 shows the direction control and hides presets. The pressed tab gets
                // LTGRAY, and the other tab gets the second colour value used in both tab cases.
                findViewById(R.id.layout_left_menu1).setBackgroundColor(Color.LTGRAY);
                findViewById(R.id.layout_left_menu2).setBackgroundColor(13421772);
                this.deviceControlView.setVisibility(View.VISIBLE);
                this.layoutPreset.setVisibility(View.GONE);
                return;
            case R.id.layout_left_menu2:
                findViewById(R.id.layout_left_menu1).setBackgroundColor(13421772);
                findViewById(R.id.layout_left_menu2).setBackgroundColor(Color.LTGRAY);
                this.deviceControlView.setVisibility(View.GONE);
                this.layoutPreset.setVisibility(View.VISIBLE);
                // Switching to presets reloads the list and scrolls back to the first item.
                this.presetAdapter.loadPresets(this.device.getDeviceId());
                this.presetRecycler.scrollToPosition(0);
                return;
            case R.id.layout_top_full_screen1:
                // The pane index is set before rotating because onConfigurationChanged reads
                // getFullScreenIndex to decide which pane to hide.
                this.videoView.setFullScreenIndex(0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            case R.id.layout_top_full_screen2:
                this.videoView.setFullScreenIndex(1);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            case R.id.preset_add:
                // Asks for a preset index with a "1~255" hint and a number keyboard, set on the
                // returned dialog's input field.
                DialogUtils.showInputDialog(this.context, this.context.getString(R.string.input_preset_index), "", "1~255", new DialogUtils.InputConfirmListener() {
                    @Override
                    public void onInputConfirmed(String input) {
                        final int parseInt;
                        try {
                            parseInt = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Input that is not an integer or lies outside 1 to 255 is dropped without
                        // a message: "abc" and "300" do nothing, while "5" continues.
                        if (parseInt > 0 && parseInt <= 255) {
                            final PresetDb presetDb = new PresetDb(Real2VideoActivity.this.context);
                            // A preset already stored for this login user, device, channel 0 and
                            // index is rejected with a toast naming the index, for example ":5".
                            // Otherwise the device is asked to save it, second argument 0.
                            if (presetDb.findPreset(AppPreferences.getInstance().getRecentLoginUserId(Real2VideoActivity.this.context), Real2VideoActivity.this.device.getDeviceId(), 0, parseInt) == null) {
                                Real2VideoActivity.this.loadingDialog = DialogUtils.showLoadingDialog(Real2VideoActivity.this.context);
                                Real2VideoActivity.this.presetController.setDevicePreset(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), parseInt, 0, 0, new DeviceCommands.FiveValueCallback() {
                                    @Override
                                    public void onResult(String deviceId, int result, int value1, int value2, int value3) {
                                        if (Real2VideoActivity.this.loadingDialog != null) {
                                            Real2VideoActivity.this.loadingDialog.dismiss();
                                            Real2VideoActivity.this.loadingDialog = null;
                                        }
                                        // Only a successful device save takes the screenshot and
                                        // inserts the local row with an empty name. The list
                                        // reloads now and again once the screenshot finishes.
                                        if (result == 0) {
                                            VideoUtils.takePresetScreenshot(Real2VideoActivity.this.device.getDeviceId(), 0, parseInt, Real2VideoActivity.this.videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    Real2VideoActivity.this.postOnUi(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Real2VideoActivity.this.presetAdapter.loadPresets(Real2VideoActivity.this.device.getDeviceId());
                                                        }
                                                    });
                                                }
                                            });
                                            presetDb.insertPreset(AppPreferences.getInstance().getRecentLoginUserId(Real2VideoActivity.this.context), Real2VideoActivity.this.device.getDeviceId(), 0, "", parseInt);
                                            Real2VideoActivity.this.presetAdapter.loadPresets(Real2VideoActivity.this.device.getDeviceId());
                                            ToastUtil.showShort(Real2VideoActivity.this.context, R.string.operator_success);
                                            return;
                                        }
                                        ToastUtil.showShort(Real2VideoActivity.this.context, R.string.operator_failed);
                                    }
                                });
                                return;
                            }
                            ToastUtil.showShort(Real2VideoActivity.this.context, Real2VideoActivity.this.context.getString(R.string.warn_preset_index_already_exist) + ":" + parseInt);
                        }
                    }
                }).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                return;
            case R.id.preset_remove:
                DialogUtils.showConfirmDialog(this.context, R.string.clear_preset, R.string.sure_clear_preset, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // After confirmation, all local presets for this user, device and channel
                        // 0 are deleted and the list is reloaded. Then the device is sent index 0
                        // with second argument 2, and its reply is ignored, so the local list
                        // stays cleared whatever the device answers.
                        new PresetDb(Real2VideoActivity.this.context).deleteAll(AppPreferences.getInstance().getRecentLoginUserId(Real2VideoActivity.this.context), Real2VideoActivity.this.device.getDeviceId(), 0);
                        Real2VideoActivity.this.presetAdapter.loadPresets(Real2VideoActivity.this.device.getDeviceId());
                        Real2VideoActivity.this.presetController.setDevicePreset(Real2VideoActivity.this.device.getDeviceId(), Real2VideoActivity.this.device.getPassword(), 0, 2, 0, new DeviceCommands.FiveValueCallback() {
                            @Override
                            public void onResult(String deviceId, int result, int value1, int value2, int value3) {
                            }
                        });
                    }
                });
                return;
            default:
                return;
        }
    }

    /**
     * Lays out the screen for the new orientation. Landscape shows the mode button, hides the top
     * bar and full-screen buttons, sets fullscreen window flags, fills the display height, raises
     * overlay margins to 60 dp and hides the pane not chosen. Portrait undoes each of these,
     * closes the voice, brightness and mode overlays, sends option 255 with value 1, and restores
     * the stacked height with index -1.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.modeButton2.setVisibility(View.VISIBLE);
            this.fullScreenButton1.setVisibility(View.GONE);
            this.fullScreenButton2.setVisibility(View.GONE);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.topBar.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = this.layoutVideo.getLayoutParams();
            new DisplayMetrics();
            // The video area takes the whole display height, since only one pane stays visible.
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            this.layoutVideo.setLayoutParams(layoutParams);
            this.bottomSpaceLeft.setVisibility(View.VISIBLE);
            this.bottomSpaceRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.videoModeView.getLayoutParams();
            layoutParams2.bottomMargin = DensityUtil.dpToPx(this.context, 60);
            this.videoModeView.setLayoutParams(layoutParams2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.brightnessLayout.getLayoutParams();
            layoutParams3.bottomMargin = DensityUtil.dpToPx(this.context, 60);
            this.brightnessLayout.setLayoutParams(layoutParams3);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.lightModeLayout.getLayoutParams();
            layoutParams4.bottomMargin = DensityUtil.dpToPx(this.context, 60);
            this.lightModeLayout.setLayoutParams(layoutParams4);
            // The push-to-talk view appears only in landscape, and only when channel 0 supports
            // audio.
            if (this.device.supportsAudio(0)) {
                this.voiceView.setVisibility(View.VISIBLE);
            } else {
                this.voiceView.setVisibility(View.GONE);
            }
            VideoUtils.animateLayoutVisibility(this.context, true, this.bottomBar);
            (this.videoView.getFullScreenIndex() == 0 ? this.layoutVideo2 : this.layoutVideo1).setVisibility(View.GONE);
            return;
        }
        this.fullScreenButton1.setVisibility(View.VISIBLE);
        this.fullScreenButton2.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams attributes2 = getWindow().getAttributes();
        attributes2.flags = attributes2.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes2);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.topBar.setVisibility(View.VISIBLE);
        this.bottomSpaceLeft.setVisibility(View.GONE);
        this.bottomSpaceRight.setVisibility(View.GONE);
        VideoUtils.animateLayoutVisibility(this.context, false, this.bottomBar);
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) this.videoModeView.getLayoutParams();
        layoutParams5.bottomMargin = DensityUtil.dpToPx(this.context, 20);
        this.videoModeView.setLayoutParams(layoutParams5);
        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) this.brightnessLayout.getLayoutParams();
        layoutParams6.bottomMargin = DensityUtil.dpToPx(this.context, 20);
        this.brightnessLayout.setLayoutParams(layoutParams6);
        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) this.lightModeLayout.getLayoutParams();
        layoutParams7.bottomMargin = DensityUtil.dpToPx(this.context, 20);
        this.lightModeLayout.setLayoutParams(layoutParams7);
        this.voiceView.setVisibility(View.GONE);
        this.brightnessLayout.setVisibility(View.GONE);
        // Returning to portrait sends option 255 with value 1 every time, whereas the channel swap
        // sends it only while a pane is full screen.
        DeviceCommands.sendDeviceOption(this.device.getDeviceId(), this.device.getPassword(), 255, 1);
        this.videoModeView.setVisibility(View.GONE);
        this.layoutVideo1.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams8 = this.layoutVideo.getLayoutParams();
        new DisplayMetrics();
        layoutParams8.height = ((getResources().getDisplayMetrics().widthPixels * 9) / 16) * 2;
        this.layoutVideo.setLayoutParams(layoutParams8);
        this.layoutVideo2.setVisibility(View.VISIBLE);
        // Index -1 marks that no pane is full screen. The channel-change buttons, the mode
        // picker's channel and the talkback channel for some device types read it.
        this.videoView.setFullScreenIndex(-1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("www", "onDestroy");
        // Stops the shared DevicePowerMonitor and resets every DeviceCommands instance this screen
        // created.
        DevicePowerMonitor.getInstance().stop();
        this.deviceController.reset();
        this.videoModeController.reset();
        this.bindController.reset();
        this.flipController.reset();
        this.playController.reset();
        this.lightModeController.reset();
        this.brightnessController.reset();
        this.presetController.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("www", "onPause");
        // During a phone call, audio is left alone; otherwise playout and the mic both stop.
        // paused is set before playback stops, so error callbacks arriving during teardown do not
        // reconnect.
        if (!DensityUtil.isInCall()) {
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
        this.paused = true;
        Log.e("jni-jjj", "dsswwwddd2");
        VideoUtils.stopPlaybackWithPanels(this.device, this.videoView, this.recordFlicker1, this.recordStateLayout1, this.recordFlicker2, this.recordStateLayout2);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("www", "onResume");
        // Clears paused before connecting, so failure callbacks may retry. The loader shows until
        // onFrame or an error branch hides it. Playout restarts only outside a call and when not
        // muted, the same test reconnectTask applies.
        this.paused = false;
        this.loadingView.setVisibility(View.VISIBLE);
        JNat.getInstance().connectTo(this.device.getDeviceId(), this.device.getPassword(), AuthUtils.get(this.device.getDeviceId(), this.device.getDeviceType()));
        if (!DensityUtil.isInCall() && !this.volumeMuted) {
            SimplexAudioManager.getInstance().startPlayout();
        }
    }
}
