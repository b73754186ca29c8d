/*
 * Edits a device's video settings: privacy mask areas, video format, humanoid drawing and
 * automatic screen-off time. initViews shows each section only when the device's type, version or
 * feature check allows it, and for each shown section starts a fetch whose callback clears the
 * bar's loading state and fills in the current value. Clicks arrive in onClick, which either acts
 * at once (clearing or saving masks) or builds a MaterialDialog that is shown after the switch and
 * stored in loadingDialog, the same field the selection callbacks then reuse for progress dialogs.
 * Each feature talks to the device through its own DeviceCommands instance, and onDestroy resets
 * all five. device comes from initData, which must run before initViews.
 */
package com.lanlafen.device.settings;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.VideoMaskView;
import com.x.ifhome.R;

import java.util.HashMap;
import java.util.Map;

public class VideoSetActivity extends BaseActivity {
    JBar videoMaskBar;
    JBar chooseMaskAreaBar;
    JBar saveMaskBar;
    LinearLayout maskLayout;
    VideoMaskView maskView;
    JBar clearMaskBar;
    JBar clearAllMaskBar;
    JBar videoFormatBar;
    JBar humanoidDrawBar;
    JBar autoScreenTimeBar;

    /**
     * One command object per feature; onDestroy resets each of them.
     */
    DeviceCommands maskApi = new DeviceCommands();
    DeviceCommands saveMaskApi = new DeviceCommands();
    DeviceCommands videoFormatApi = new DeviceCommands();
    DeviceCommands humanoidApi = new DeviceCommands();
    DeviceCommands screenTimeApi = new DeviceCommands();

    DeviceInfo device;
    /**
     * Format as last reported by the device: 0 is shown as PAL and any other value as NTSC; it
     * also preselects the format dialog's choice.
     */
    int videoFormat;
    /**
     * Minutes before the screen turns off, as last reported by the device; 0 is displayed as never
     * closing the screen and also preselects the first dialog entry.
     */
    int autoScreenTime;
    /**
     * Last draw state from the device; 1 means on, and it decides which value the switch sends
     * next.
     */
    int humanoidDrawState;

    /**
     * Holds whichever dialog is currently showing, either a choice dialog from onClick or a
     * progress dialog, so a dismiss on it may close either kind.
     */
    MaterialDialog loadingDialog;

    @Override
    protected void initViews() {
        videoMaskBar = findViewById(R.id.bar_video_mask_set);
        chooseMaskAreaBar = findViewById(R.id.bar_choose_mask_area);

        videoFormatBar = findViewById(R.id.bar_video_format);
        videoFormatBar.setLoading(true);
        videoFormatBar.setClickable(false);
        humanoidDrawBar = findViewById(R.id.bar_humaniod_draw_switch);

        videoFormatBar.setOnClickListener(this);
        chooseMaskAreaBar.setOnClickListener(this);
        maskView = findViewById(R.id.videoMaskView);
        // The mask view gets the device before any masks arrive from the fetch below.
        maskView.setDevice(device);
        saveMaskBar = findViewById(R.id.bar_save_mask);
        saveMaskBar.setOnClickListener(this);
        // Shows the selected area as 1-based: index 0 appears as the area label followed by 1.
        chooseMaskAreaBar.setDetailText(context.getString(R.string.area) + (maskView.getSelectedIndex() + 1));
        ViewGroup.LayoutParams lp = maskView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        // Sizes the mask view to the screen width less 10 dp with a 16:9 height; on a 1080-px
        // screen where 10 dp is 30 px that gives 1050 wide and 1050*9/16 = 590 high after integer
        // division.
        lp.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 10);
        lp.height = lp.width * 9 / 16;
        maskView.setLayoutParams(lp);
        maskLayout = findViewById(R.id.layout_video_mask);
        // Mask editor stays hidden until the mask areas load with error 0.
        maskLayout.setVisibility(View.GONE);
        videoMaskBar.setLoading(true);


        clearMaskBar = findViewById(R.id.bar_clear_mask);
        clearMaskBar.setOnClickListener(this);

        clearAllMaskBar = findViewById(R.id.bar_clear_all_mask);
        clearAllMaskBar.setOnClickListener(this);

        autoScreenTimeBar = findViewById(R.id.bar_auto_screen_time);
        autoScreenTimeBar.setOnClickListener(this);

        // Screen timeout is offered only on type 19 devices whose version is at least "10.5.1" as
        // parsed by JNat; other devices hide the bar.
        if (device.getDeviceType() == 19 && device.getVersion() >= JNat.getInstance().parseVersion("10.5.1")) {
            autoScreenTimeBar.setLoading(true);
            screenTimeApi.getAutoScreenTime(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.AutoScreenTimeCallback() {
                @Override
                public void onResult(String deviceID, int error, int channel, int minutes) {
                    // Error is not checked here, so whatever minutes value arrives is stored and
                    // displayed.
                    autoScreenTime = minutes;
                    autoScreenTimeBar.setLoading(false);
                    if (minutes == 0) {
                        autoScreenTimeBar.setDetailText(context.getString(R.string.never_close_screen));
                    } else {
                        autoScreenTimeBar.setDetailText(minutes + " " + context.getString(R.string.minute));
                    }
                }
            });
        } else {
            autoScreenTimeBar.setVisibility(View.GONE);
        }

        if (device.getDeviceType() == 17) {
            humanoidDrawBar.setLoading(true);
            humanoidDrawBar.getSwitch().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switch is locked and the bar shows loading until the device answers, which
                    // blocks a second toggle while one is pending.
                    humanoidDrawBar.getSwitch().setClickable(false);
                    humanoidDrawBar.setLoading(true);
                    // Sends the opposite of the stored state, 1 becoming 0 and any other value
                    // becoming 1; the switch then shows the state the device returns, not the one
                    // requested.
                    humanoidApi.setDeviceHumaniodDrawState(device.getDeviceId(), device.getPassword(),
                            humanoidDrawState == 1 ? 0 : 1,
                            0,
                            new DeviceCommands.HumanoidDrawListener() {
                        @Override
                        public void onResult(String deviceID, int error, int channel, int draw) {
                            humanoidDrawState = draw;
                            humanoidDrawBar.getSwitch().setClickable(true);
                            humanoidDrawBar.setLoading(false);
                            humanoidDrawBar.setSwitch(draw == 1);
                        }
                    });
                }
            });

            // Initial read for type 17 devices; its callback makes the switch clickable, stops the
            // loading state and sets the switch from the reported state.
            humanoidApi.getHumaniodDrawState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodDrawStateCallback() {
                @Override
                public void onDrawState(String deviceID, int error, int channel, int draw) {
                    humanoidDrawState = draw;
                    humanoidDrawBar.getSwitch().setClickable(true);
                    humanoidDrawBar.setLoading(false);
                    humanoidDrawBar.setSwitch(draw == 1);
                }
            });
        } else {
            humanoidDrawBar.setVisibility(View.GONE);
        }

        // Mask areas are fetched only when isSupportedVersion returns false for this model and
        // version; otherwise the mask bar is hidden.
        if (!DeviceFeatures.getInstance().isSupportedVersion(device.getModel(), device.getVersion())) {
            maskApi.getVideoMaskArea(device.getDeviceId(),
                    device.getPassword(),
                    0,
                    new DeviceCommands.StringArrayCallback() {
                        @Override
                        public void onResult(String deviceID, int error, String[] areaName, int[] x1, int[] y1, int[] x2, int[] y2, int arraySize) {
                            // Only the four coordinate arrays go to the mask view, while areaName
                            // and arraySize are not read; error 2 closes the screen with result 1,
                            // and other errors stop the spinner and leave the editor hidden.
                            if (error == 0) {
                                videoMaskBar.setLoading(false);
                                videoMaskBar.setBottomLineVisibility(View.GONE);
                                maskLayout.setVisibility(View.VISIBLE);
                                maskView.setMasks(x1, y1, x2, y2);
                            } else if (error == 2) {
                                ToastUtil.showShort(context, R.string.error_device_password);
                                setResult(1);
                                finish();
                            } else {
                                videoMaskBar.setLoading(false);
                                ToastUtil.showShort(context, R.string.operator_failed);
                            }
                        }
                    });
        } else {
            videoMaskBar.setVisibility(View.GONE);
        }

        // minimum firmware version with video format support
        if (device.getVersion() >= 25987907585L) {
            // Format is requested for channel 0 only, and the bar becomes clickable once any reply
            // arrives.
            videoFormatApi.getVideoFormat(device.getDeviceId(),
                    device.getPassword(),
                    0,
                    new DeviceCommands.VideoFormatCallback() {
                @Override
                public void onResult(String deviceID, int error, int channel, int videoFormat) {
                    videoFormatBar.setLoading(false);
                    videoFormatBar.setClickable(true);
                    // Stored so the format dialog can preselect it.
                    VideoSetActivity.this.videoFormat = videoFormat;
                    videoFormatBar.setDetailText(videoFormat == 0 ? R.string.video_pal : R.string.video_ntsc);
                }
            });
        } else {
            videoFormatBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_video_set);
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = null;
        // Each case either acts at once or assigns builder; a non-null builder is shown after the
        // switch.
        switch (v.getId()) {
            case R.id.bar_choose_mask_area: {
                String[] maskAreas = {
                        context.getString(R.string.area) + "1",
                        context.getString(R.string.area) + "2",
                        context.getString(R.string.area) + "3",
                        context.getString(R.string.area) + "4"
                };
                // Picking position 2 selects mask index 2 and shows it as area 3.
                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_mask_area)
                        .items(maskAreas)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                chooseMaskAreaBar.setDetailText(context.getString(R.string.area) + (position + 1));
                                maskView.setSelectedIndex(position);
                            }
                        });
                break;
            }
            case R.id.bar_clear_mask: {
                // Clears only the area currently chosen in the area dialog.
                maskView.clearMask(maskView.getSelectedIndex());
                break;
            }
            case R.id.bar_clear_all_mask: {
                // Clears all four areas by index, 0 through 3.
                maskView.clearMask(0);
                maskView.clearMask(1);
                maskView.clearMask(2);
                maskView.clearMask(3);
                break;
            }
            case R.id.bar_save_mask: {
                // The progress dialog takes over loadingDialog and is dismissed in the save
                // callback.
                loadingDialog = DialogUtils.showLoadingDialog(context);
                // Always sends four areas with the fixed names mask1 to mask4 and a count of 4,
                // taking the coordinate arrays from the mask view.
                String[] names = {"mask1", "mask2", "mask3", "mask4"};
                saveMaskApi.setDeviceVideoMaskArea(device.getDeviceId(),
                        device.getPassword(),
                        0,
                        names,
                        maskView.getMaskX1(),
                        maskView.getMaskY1(),
                        maskView.getMaskX2(),
                        maskView.getMaskY2(),
                        4, new DeviceCommands.VideoMaskSetCallback() {
                    @Override
                    public void onVideoMaskAreaResult(String deviceID, int error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Errors 0 and 2 each show a toast; any other code only closes the
                        // progress dialog.
                        if (error == 0) {
                            ToastUtil.showShort(context, R.string.operator_success);
                        } else if (error == 2) {
                            ToastUtil.showShort(context, R.string.error_device_password);
                        }
                    }
                });
                break;
            }
            case R.id.bar_video_format: {
                String[] formatStrings = {
                        context.getString(R.string.video_pal),
                        context.getString(R.string.video_ntsc)
                };
                // Preselects the stored format index, so 0 highlights PAL and 1 highlights NTSC.
                builder = new MaterialDialog.Builder(this)
                        .title(R.string.video_format)
                        .items(formatStrings)
                        .itemsCallbackSingleChoice(videoFormat, new MaterialDialog.ListCallbackSingleChoice() {

                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        Log.e("my", "onSelection:" + which);
                                        // The object returned by builder.show() is kept in
                                        // loadingDialog, so this dismisses it before loadingDialog
                                        // is reused for the progress dialog.
                                        loadingDialog.dismiss();
                                        loadingDialog = DialogUtils.showLoadingDialog(context);

                                        // The tapped index is sent as the format value: 0 for PAL,
                                        // 1 for NTSC.
                                        videoFormatApi.setDeviceVideoFormat(device.getDeviceId(),
                                                device.getPassword(),
                                                which,
                                                0,
                                                new DeviceCommands.VideoFormatSetCallback() {
                                                    @Override
                                                    public void onVideoFormatResult(String deviceID, int status, int channel, int videoFormat) {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        // On success the stored format and the label come
                                                        // from the device's reply rather than the tapped
                                                        // index.
                                                        if (status == 0) {
                                                            ToastUtil.showShort(context, R.string.operator_success);
                                                            VideoSetActivity.this.videoFormat = videoFormat;
                                                            videoFormatBar.setDetailText(videoFormat == 0 ? R.string.video_pal : R.string.video_ntsc);
                                                        } else {
                                                            ToastUtil.showShort(context, R.string.operator_failed);
                                                        }
                                                    }
                                                    });

                                        // Returning true lets the dialog accept the chosen item.
                                        return true;
                                    }
                                })
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.sure);
                break;
            }
            case R.id.bar_auto_screen_time: {
                // Labels line up with indexes 0 to 4; entries after the first are minutes.
                String[] screenTimes = {"永不息屏", "5", "15", "30", "60"};
                int screenTimeIndex = 0;
                Map<Integer,Integer> screenTimeMap = new HashMap<>();
                // Minutes-to-index lookup for preselection: -1 and 0 both map to the first entry,
                // and a value missing from the map keeps index 0, so 30 preselects index 3 while
                // 10 preselects index 0.
                screenTimeMap.put(-1, 0);
                screenTimeMap.put(0, 0);
                screenTimeMap.put(5, 1);
                screenTimeMap.put(15, 2);
                screenTimeMap.put(30, 3);
                screenTimeMap.put(60, 4);
                if (screenTimeMap.containsKey(autoScreenTime))
                    screenTimeIndex = screenTimeMap.get(autoScreenTime);
                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_auto_screen_time)
                        .items(screenTimes)
                        .itemsCallbackSingleChoice(screenTimeIndex, new MaterialDialog.ListCallbackSingleChoice() {

                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.e("my", "onSelection:" + which);
                                // Closes the choice dialog kept in loadingDialog before the field
                                // is reused for progress.
                                loadingDialog.dismiss();
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                // Reverse lookup from index to minutes: which 2 sends 15, and
                                // index 0 sends 0, the value displayed as never closing the
                                // screen.
                                Map<Integer,Integer> screenTimeMap = new HashMap<>();
                                screenTimeMap.put(0, 0);
                                screenTimeMap.put(1, 5);
                                screenTimeMap.put(2, 15);
                                screenTimeMap.put(3, 30);
                                screenTimeMap.put(4, 60);
                                autoScreenTimeBar.setLoading(true);
                                screenTimeApi.setDeviceAutoScreenTime(device.getDeviceId(),
                                        device.getPassword(), screenTimeMap.get(which), 0, new DeviceCommands.ScreenTimeListener() {

                                            @Override
                                            public void onScreenTime(String deviceID, int error, int channel, int screenTime) {
                                                if (device != null)
                                                    loadingDialog.dismiss();
                                                autoScreenTimeBar.setLoading(false);
                                                // Stored value and label follow the screenTime the
                                                // device reports, whatever the error code.
                                                autoScreenTime = screenTime;
                                                if (screenTime == 0) {
                                                    autoScreenTimeBar.setDetailText(context.getString(R.string.never_close_screen));
                                                } else {
                                                    autoScreenTimeBar.setDetailText(screenTime + " " + context.getString(R.string.minute));
                                                }
                                            }
                                        }
                                );

                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.sure);
                break;
            }
        }
        // Every dialog built above ends up in loadingDialog, which the selection callbacks dismiss
        // before showing progress.
        if (builder!=null)
            loadingDialog = builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the command objects of all five features.
        maskApi.reset();
        saveMaskApi.reset();
        videoFormatApi.reset();
        humanoidApi.reset();
        screenTimeApi.reset();
    }

}
