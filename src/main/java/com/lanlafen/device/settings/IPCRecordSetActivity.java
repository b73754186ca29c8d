/*
 * Drives a camera's recording-settings screen: it reads the device from the launching intent,
 * requests storage and record configuration, and fills a set of JBar rows from the replies. Each
 * operation has its own DeviceCommands object whose callback forwards to one result method here
 * (applyRecordConfig, updateStorageInfo, onManualRecordResult and so on), and that method updates
 * both the cached state fields and the matching row. User taps on rows open confirm, single-choice
 * or wheel dialogs that send a set request and show a loading state until the reply arrives. The
 * shared dialog field holds whichever dialog is showing, so each result handler dismisses it
 * before reporting success or failure. initViews reads the device field, so it depends on initData
 * having assigned it first, and onDestroy resets all eight request objects.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.StorageView;
import com.x.ifhome.R;

/**
 * Settings screen for one device; BaseActivity supplies context, initViews/initData hooks and the
 * click listener contract used with setOnClickListener(this).
 */
public class IPCRecordSetActivity extends BaseActivity {
    LinearLayout storageLayout;
    TextView usedText;
    TextView freeText;
    StorageView storageView;
    DeviceInfo device;
    JBar manualRecordBar;
    JBar alarmRecordBar;
    JBar storageBar;
    JBar streamTypeBar;
    /**
     * Last known switch and selection values as reported by the device; click handlers send the
     * opposite or a new value based on these, and they change only inside result callbacks.
     */
    int manualRecordState;
    int alarmRecordState;
    int streamType;
    int recordMode;
    /**
     * Holds the single dialog currently shown (loading spinner, single-choice list or plan-time
     * wheels); result handlers dismiss it and set it to null so it is not dismissed twice.
     */
    MaterialDialog dialog;

    /**
     * One request object per operation so that replies are routed to separate callbacks; onDestroy
     * calls reset on each of them.
     */
    DeviceCommands storageInfoRequest = new DeviceCommands();  //存储信息
    DeviceCommands recordConfigRequest = new DeviceCommands();  //录像基础配置
    DeviceCommands manualRecordRequest = new DeviceCommands();  //手动录像
    DeviceCommands streamTypeRequest = new DeviceCommands(); //流类型
    DeviceCommands recordModeRequest = new DeviceCommands(); //录像模式
    DeviceCommands planTimeRequest = new DeviceCommands(); //定时录像的时间
    DeviceCommands formatRequest = new DeviceCommands(); //格式化SD卡
    DeviceCommands alarmRecordRequest = new DeviceCommands(); //报警录像

    /**
     * Row for the scheduled recording time window, shown only while the record mode is 3.
     */
    JBar planTimeBar;

    /**
     * Binds the rows and puts every device-backed row into a loading, non-clickable state until
     * applyRecordConfig or updateStorageInfo delivers data; visibility depends on product group
     * and firmware version read from device.
     */
    @Override
    protected void initViews() {
        storageLayout = findViewById(R.id.layout_storage);
        usedText = findViewById(R.id.text_used);
        freeText = findViewById(R.id.text_free);
        storageView = findViewById(R.id.storageView);

        manualRecordBar = findViewById(R.id.bar_manual_record_state);
        alarmRecordBar = findViewById(R.id.bar_alarm_record);
        streamTypeBar = findViewById(R.id.bar_record_stream_type);
        formatBar = findViewById(R.id.bar_format_sdcard);
        storageBar = findViewById(R.id.bar_storage);
        recordModeBar = findViewById(R.id.bar_record_mode);
        planTimeBar = findViewById(R.id.bar_record_plan_time);

        // Loading spinners are cleared by applyRecordConfig on success; planTimeBar's spinner is
        // cleared only by onPlanTimeResult.
        manualRecordBar.setLoading(true);
        alarmRecordBar.setLoading(true);
        streamTypeBar.setLoading(true);
        recordModeBar.setLoading(true);
        planTimeBar.setLoading(true);

        // The rows themselves stay non-clickable until the config reply, and their switches become
        // clickable in applyRecordConfig, so no toggle can be sent before current state is known.
        manualRecordBar.setClickable(false);
        alarmRecordBar.setClickable(false);
        streamTypeBar.setClickable(false);
        recordModeBar.setClickable(false);

        storageBar.setLoading(true);

        // Only these four rows route taps to onClick; the manual and alarm rows act through their
        // switch listeners below.
        formatBar.setOnClickListener(this);
        streamTypeBar.setOnClickListener(this);
        recordModeBar.setOnClickListener(this);
        planTimeBar.setOnClickListener(this);

        // 录像模式和计划时间默认隐藏
        recordModeBar.setVisibility(View.GONE);
        planTimeBar.setVisibility(View.GONE);
        // Firmware at or above the threshold for its group (9.18.1 outside group E, 10.10.1 inside
        // it) uses the combined record-mode row instead of separate manual and alarm switches, so
        // those two rows are hidden and the mode row shown.
        if ((!DeviceFeatures.getInstance().isInGroupE(device.getProductId()) && device.getVersion() >= JNat.getInstance().parseVersion("9.18.1")) ||
                (DeviceFeatures.getInstance().isInGroupE(device.getProductId()) && device.getVersion() >= JNat.getInstance().parseVersion("10.10.1"))) {
            alarmRecordBar.setVisibility(View.GONE);
            manualRecordBar.setVisibility(View.GONE);
            recordModeBar.setVisibility(View.VISIBLE);
        }

        // E系列隐藏报警录像和码流类型
        if (DeviceFeatures.getInstance().isInGroupE(device.getProductId())) {
            // Runs after the version check, so in group E the alarm row is hidden whatever the
            // firmware version.
            alarmRecordBar.setVisibility(View.GONE);
            streamTypeBar.setVisibility(View.GONE);
        }

        // Manual and alarm recording are treated as mutually exclusive: turning manual on is
        // refused while alarm is on, but only when the alarm row is visible, so in the
        // hidden-alarm layouts the check is skipped.
        manualRecordBar.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manualRecordState == 0 && alarmRecordState == 1 && alarmRecordBar.getVisibility() == View.VISIBLE) {
                    ToastUtil.showShort(context, R.string.must_close_alarm_record);
                } else {
                    manualRecordBar.setLoading(true);
                    // Sends the inverted state (0 becomes 1, anything else becomes 0) on channel
                    // 0; manualRecordState itself is updated only when onManualRecordResult sees
                    // success.
                    manualRecordRequest.setManualRecordStateEx(device.getDeviceId(), device.getPassword(),
                            manualRecordState == 0 ? 1 : 0, 0, new DeviceCommands.SetManualRecordStateExCallback() {
                                @Override
                                public void onManualRecordStateExSet(String deviceId, int errCode, int value, int manualRecord) {
                                    onManualRecordResult(deviceId, errCode, value, manualRecord);
                                }
                            });
                }
            }
        });

        // Mirror of the manual switch rule: turning alarm recording on is refused while manual
        // recording is on.
        alarmRecordBar.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmRecordState == 0 && manualRecordState == 1) {
                    ToastUtil.showShort(context, R.string.must_close_manual_record);
                } else {
                    alarmRecordBar.setLoading(true);
                    // Sends the inverted alarm state on channel 0 and leaves the row loading until
                    // onAlarmRecordResult runs.
                    alarmRecordRequest.setAlarmRecordState(device.getDeviceId(), device.getPassword(),
                            alarmRecordState == 0 ? 1 : 0, 0, new DeviceCommands.AlarmRecordStateCallback() {
                                @Override
                                public void onAlarmRecordState(String deviceId, int errCode, int value, int record) {
                                    onAlarmRecordResult(deviceId, errCode, value, record);
                                }
                            });
                }
            }
        });
    }

    /**
     * Reads the DeviceInfo extra and sets the layout, then fires the two initial queries whose
     * replies populate the screen.
     */
    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_ipc_record_set);

        // 请求存储信息
        storageInfoRequest.getStorageInfo(device.getDeviceId(), device.getPassword(), new DeviceCommands.StorageInfoCallback() {
            @Override
            public void onResult(String deviceId, int errCode, int totalSize, int usedSize) {
                updateStorageInfo(deviceId, errCode, totalSize, usedSize);
            }
        });

        // Requests channel 0's record configuration; the reply carries manual state, record mode,
        // stream type and alarm state in one call.
        recordConfigRequest.getDeviceRecordInfoEx(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.RecordInfoExCallback() {
            @Override
            public void onRecordInfoEx(String deviceId, int errCode, int mode, int manualRecordState, int recordMode, int streamType, int alarmRecordState) {
                applyRecordConfig(deviceId, errCode, mode, manualRecordState, recordMode, streamType, alarmRecordState);
            }
        });
    }

    /**
     * 获取录像基础配置
     */
    protected void applyRecordConfig(String deviceId, int errCode, int mode, int manualRecordValue,
                                     int recordModeValue, int streamTypeValue, int alarmRecordValue) {
        // The fields are assigned before errCode is inspected, so they hold whatever the callback
        // delivered even when the reply reports an error.
        manualRecordState = manualRecordValue;
        recordMode = recordModeValue;
        streamType = streamTypeValue;
        alarmRecordState = alarmRecordValue;

        // Only errCode 0 updates the rows; errCode 2 means a wrong device password and closes the
        // screen, and any other code leaves the rows loading.
        if (errCode == 0) {
            manualRecordBar.setLoading(false);
            streamTypeBar.setLoading(false);
            alarmRecordBar.setLoading(false);
            manualRecordBar.setClickable(true);
            streamTypeBar.setClickable(true);
            alarmRecordBar.setClickable(true);

            manualRecordBar.setSwitch(manualRecordValue == 1);
            manualRecordBar.getSwitch().setClickable(true);
            // 人形
            if (device.getProductId() == 22070600004L) {
                // For this one product id, stream type 0 and 1 are shown as recording-type labels
                // instead of main and sub stream; onClick and onStreamTypeResult use the same test
                // to keep labels consistent.
                streamTypeBar.setDetailText(streamTypeValue == 0 ? R.string.record_type_humaniod : R.string.record_type_full);
            } else {
                streamTypeBar.setDetailText(streamTypeValue == 0 ? R.string.main_stream : R.string.sub_stream);
            }
            alarmRecordBar.setSwitch(alarmRecordValue == 1);
            alarmRecordBar.getSwitch().setClickable(true);

            // 设置录像模式
            if (recordModeValue == 0) {
                // Mode values 0 to 3 map to their own labels; any other value leaves the previous
                // detail text unchanged.
                recordModeBar.setDetailText(R.string.record_mode_0);
            } else if (recordModeValue == 1) {
                recordModeBar.setDetailText(R.string.record_mode_1);
            } else if (recordModeValue == 2) {
                recordModeBar.setDetailText(R.string.record_mode_2);
            } else if (recordModeValue == 3) {
                recordModeBar.setDetailText(R.string.record_mode_3);
            }

            recordModeBar.setLoading(false);
            recordModeBar.setClickable(true);
            // Mode 3 is the scheduled mode, so only then is the plan time fetched and its row
            // shown; for other modes the row is hidden.
            if (recordMode == 3) {
                loadPlanTime();
            } else {
                planTimeBar.setVisibility(View.GONE);
            }
        } else if (errCode == 2) {
            // Result code 1 is returned to the caller here, while the switch handlers below return
            // errCode (2) for the same condition.
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(1);
            finish();
        }
    }

    /**
     * 格式化结果
     */
    protected void onFormatResult(String deviceId, int errCode, int value) {
        // Called from both format paths (user tap and the empty-card prompt); it dismisses the
        // loading dialog opened before the request.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (errCode == 0) {
            ToastUtil.showShort(context, R.string.operator_success);
            // After a successful format the storage row goes back to loading and the usage layout
            // is hidden until the fresh storage reply arrives through updateStorageInfo.
            storageBar.setLoading(true);
            storageBar.setBottomLineVisibility(View.VISIBLE);
            storageLayout.setVisibility(View.GONE);
            // 重新获取存储信息
            storageInfoRequest.getStorageInfo(device.getDeviceId(), device.getPassword(), new DeviceCommands.StorageInfoCallback() {
                @Override
                public void onResult(String deviceId, int errCode, int totalSize, int usedSize) {
                    updateStorageInfo(deviceId, errCode, totalSize, usedSize);
                }
            });
        } else {
            ToastUtil.showShort(context, R.string.operator_failed);
        }
    }

    /**
     * 存储空间详情结果
     */
    protected void updateStorageInfo(String deviceId, int errCode, int totalSize, int usedSize) {
        // Sizes arrive in MB; below 1024 MB they are shown as whole MB, otherwise converted to GB
        // with one decimal place.
        Log.e("my", "totalSize:" + totalSize + " usedSize:" + usedSize);
        if (errCode == 0) {
            storageBar.setLoading(false);
            storageBar.setBottomLineVisibility(View.GONE);

            storageLayout.setVisibility(View.VISIBLE);

            // totalSize and usedSize are both in MB.
            int free = totalSize - usedSize;
            // Example: totalSize 30000 and usedSize 1500 give free 28500; total is
            // round(30000/1024*10)/10 = round(292.97)/10 = 29.3 GB, used is round(14.65)/10 = 1.5
            // GB, free is round(278.32)/10 = 27.8 GB.
            if (totalSize < 1024) {
                storageBar.setDetailText(totalSize + "MB");
                usedText.setText(usedSize + "MB");
                freeText.setText(free + "MB");
            } else {
                // Multiplying by 10 before Math.round and dividing by 10 afterwards keeps one
                // decimal digit; each figure is rounded separately, so used plus free may not add
                // up exactly to total.
                float total = (float) (Math.round((float) totalSize / 1024 * 10)) / 10;
                storageBar.setDetailText(total + "GB");
                float used = (float) (Math.round((float) usedSize / 1024 * 10)) / 10;
                usedText.setText(used + "GB");
                float freeNum = (float) (Math.round((float) free / 1024 * 10)) / 10;
                freeText.setText(freeNum + "GB");
            }

            // Progress is the used fraction of total as a float, 1500/30000 = 0.05 for the example
            // above.
            float used = (float) usedSize / (float) totalSize;
            storageView.setProgress(used);

            // A reported capacity of zero is taken as a card needing formatting, so the user is
            // offered a format that, on confirm, goes through onFormatResult without the retry and
            // disconnect setup used by the format row.
            if (totalSize == 0) {
                DialogUtils.showConfirmDialog(context, R.string.prompt,
                        R.string.error_sd_card, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog = DialogUtils.showLoadingDialog(context);
                                formatRequest.formatDeviceSDCard(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FormatSdCardCallback() {
                                    @Override
                                    public void onResult(String deviceId, int errCode, int value) {
                                        onFormatResult(deviceId, errCode, value);
                                    }
                                });
                            }
                        });
            }
        } else {
            // Any non-zero errCode is shown as no SD card found, and the usage layout stays
            // hidden.
            storageBar.setLoading(false);
            storageBar.setDetailText(R.string.no_found_sdcard);
        }
    }

    /**
     * 报警录像响应
     */
    protected void onAlarmRecordResult(String deviceId, int errCode, int value, int record) {
        // The spinner is cleared for every result; only errCode 0 changes the switch, and other
        // codes besides 2 leave the previous state showing.
        alarmRecordBar.setLoading(false);
        if (errCode == 0) {
            // The device's echoed value, not the requested one, becomes the new state.
            alarmRecordState = record;
            alarmRecordBar.setSwitch(record == 1);
        } else if (errCode == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(errCode);
            finish();
        }
    }

    /**
     * 设置手动录像
     */
    protected void onManualRecordResult(String deviceId, int errCode, int value, int record) {
        // Same pattern as the alarm result: cached state and switch follow the device reply on
        // success, and errCode 2 ends the screen.
        manualRecordBar.setLoading(false);
        if (errCode == 0) {
            manualRecordState = record;
            manualRecordBar.setSwitch(record == 1);
        } else if (errCode == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(errCode);
            finish();
        }
    }

    /**
     * 设置录像模式结果
     */
    protected void onRecordModeResult(String deviceId, int errCode, int value, int mode) {
        // Dismisses the loading dialog opened in the record-mode list callback.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (errCode == 0) {
            ToastUtil.showShort(context, R.string.operator_success);
            // The mode stored is the one the device reports back, which for group E old firmware
            // is the remapped value sent from onClick.
            recordMode = mode;

            // 设置录像模式
            if (mode == 0) {
                recordModeBar.setDetailText(R.string.record_mode_0);
            } else if (mode == 1) {
                recordModeBar.setDetailText(R.string.record_mode_1);
            } else if (mode == 2) {
                recordModeBar.setDetailText(R.string.record_mode_2);
            } else if (mode == 3) {
                recordModeBar.setDetailText(R.string.record_mode_3);
            }

            // Switching into mode 3 loads and shows the schedule; switching away hides it.
            if (recordMode == 3) {
                loadPlanTime();
            } else {
                planTimeBar.setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showShort(context, R.string.operator_failed);
        }
    }

    /**
     * Handles both the plan-time query and the plan-time set reply; on failure the row becomes
     * clickable again and the cached hours and minutes keep their earlier values.
     */
    protected void onPlanTimeResult(String deviceId, int errCode, int value,
                                    int startHour, int startMinute, int endHour, int endMinute) {
        if (errCode != 0) {
            planTimeBar.setLoading(false);
            planTimeBar.setClickable(true);
            ToastUtil.showShort(context, R.string.operator_failed);
            return;
        }
        // Cached so the wheel dialog in onClick opens at the current schedule.
        planStartHour = startHour;
        planStartMinute = startMinute;
        planEndHour = endHour;
        planEndMinute = endMinute;

        planTimeBar.setLoading(false);
        planTimeBar.setClickable(true);

        // Times are turned into seconds since midnight only to compare start and end and to detect
        // the all-zero case.
        int start = startHour * 60 * 60 + startMinute * 60;
        int end = endHour * 60 * 60 + endMinute * 60;
        // Values below 10 get a leading zero, so 8 and 5 become "08" and "05".
        String startHourStr = (startHour >= 10 ? "" : "0") + startHour;
        String startMinuteStr = (startMinute >= 10 ? "" : "0") + startMinute;
        String endHourStr = (endHour >= 10 ? "" : "0") + endHour;
        String endMinuteStr = (endMinute >= 10 ? "" : "0") + endMinute;
        // Start and end both at 00:00 is shown as the whole day, "00:00~24:00".
        if (start != 0 || end != 0) {
            // Example: 08:00 to 17:30 gives 28800 <= 63000 and shows "08:00~17:30"; equal non-zero
            // times also take this branch.
            if (start <= end) {
                planTimeBar.setDetailText(startHourStr + ":" + startMinuteStr + "~" + endHourStr + ":" + endMinuteStr);
            } else if (start > end && end != 0) {
                // An end earlier than start crosses midnight, so 22:30 to 06:00 (81000 > 21600)
                // shows "22:30~24:00,00:00~06:00".
                planTimeBar.setDetailText(startHourStr + ":" + startMinuteStr + "~24:00,00:00~" + endHourStr + ":" + endMinuteStr);
            } else if (start > end && end == 0) {
                // An end of exactly 00:00 after a non-zero start is shown as running to 24:00, so
                // 08:00 to 00:00 shows "08:00~24:00".
                planTimeBar.setDetailText(startHourStr + ":" + startMinuteStr + "~24:00");
            }
        } else {
            planTimeBar.setDetailText("00:00~24:00");
        }
    }

    /**
     * Bound in initViews together with the other rows.
     */
    JBar formatBar;
    JBar recordModeBar;
    /**
     * Start and end of the schedule from the last successful plan-time reply; they stay 0 until
     * one arrives and seed the wheel positions.
     */
    int planStartHour;
    int planStartMinute;
    int planEndHour;
    int planEndMinute;
    /**
     * 流类型选择结果
     */
    protected void onStreamTypeResult(String deviceId, int errCode, int value, int type) {
        // Dismisses the loading dialog opened from the stream-type list callback before reporting
        // the outcome.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (errCode == 0) {
            ToastUtil.showShort(context, R.string.operator_success);
            // Stores the type echoed by the device, and the label follows the same product-id rule
            // as applyRecordConfig.
            streamType = type;
            // 人形
            if (device.getProductId() == 22070600004L) {
                streamTypeBar.setDetailText(type == 0 ? R.string.record_type_humaniod : R.string.record_type_full);
            } else {
                streamTypeBar.setDetailText(type == 0 ? R.string.main_stream : R.string.sub_stream);
            }
        } else {
            ToastUtil.showShort(context, R.string.operator_failed);
        }
    }

    /**
     * Row taps either open a confirm or wheel dialog directly, or set up a builder and listener
     * that the shared code after the switch turns into a single-choice dialog.
     */
    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = null;
        int selectWhich = 0;
        MaterialDialog.ListCallbackSingleChoice listener = null;
        switch (v.getId()) {
            case R.id.bar_format_sdcard:
                // 格式化SD卡
                DialogUtils.showConfirmDialog(context, R.string.prompt,
                        R.string.prompt_sure_to_format_sdcard, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialog = DialogUtils.showLoadingDialog(context);
                                // The retry count and disconnect callback are configured only on
                                // this format path; on disconnect the loading dialog is dismissed
                                // so it does not stay up if no result arrives.
                                formatRequest.setRetryCount(60000);
                                formatRequest.setReadyCallback(new DeviceCommands.DisconnectListener() {
                                    @Override
                                    public void onDisconnect() {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                            dialog = null;
                                        }
                                    }
                                });
                                formatRequest.formatDeviceSDCard(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FormatSdCardCallback() {
                                    @Override
                                    public void onResult(String deviceId, int errCode, int value) {
                                        onFormatResult(deviceId, errCode, value);
                                    }
                                });
                            }
                        });
                break;
            case R.id.bar_record_stream_type:
                // Item index is sent as the stream type, so list order must match the device
                // values 0 and 1.
                String[] streamTypes = new String[]{context.getString(R.string.main_stream), context.getString(R.string.sub_stream)};
                // 人形设备使用录像类型选项
                if (device.getProductId() == 22070600004L) {
                    streamTypes = new String[]{context.getString(R.string.record_type_humaniod), context.getString(R.string.record_type_full)};
                }

                // Preselects the current type, using the cached value as an index into the list.
                selectWhich = streamType;

                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_record_stream_type)
                        .items(streamTypes);
                // The parameter named dialog shadows the field, so the field is reached through
                // IPCRecordSetActivity.this; it already holds this list dialog because show()
                // below assigned it before any selection can happen.
                listener = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.e("my", "onSelection:" + which);
                        // The list is dismissed and replaced by a loading dialog that
                        // onStreamTypeResult later dismisses; returning true lets the selection
                        // stand.
                        IPCRecordSetActivity.this.dialog.dismiss();
                        IPCRecordSetActivity.this.dialog = DialogUtils.showLoadingDialog(context);
                        streamTypeRequest.setRecordStreamType(device.getDeviceId(), device.getPassword(), which, 0, new DeviceCommands.RecordStreamTypeListener() {
                            @Override
                            public void onRecordStreamTypeResult(String deviceId, int errCode, int value, int streamType) {
                                onStreamTypeResult(deviceId, errCode, value, streamType);
                            }
                        });
                        return true;
                    }
                };
                break;
            case R.id.bar_record_mode:
                String[] modes = new String[]{context.getString(R.string.record_mode_0), context.getString(R.string.record_mode_1),
                        context.getString(R.string.record_mode_2), context.getString(R.string.record_mode_3)};
                // E系列旧固件时不支持
                if (DeviceFeatures.getInstance().isInGroupE(device.getProductId()) && device.getVersion() < JNat.getInstance().parseVersion("10.10.1")) {
                    // Group E below 10.10.1 offers only modes 0 and 2, so list index 1 stands for
                    // mode 2 and is remapped before sending.
                    modes = new String[]{context.getString(R.string.record_mode_0), context.getString(R.string.record_mode_2)};
                }

                // The cached mode is used directly as the preselected index.
                selectWhich = recordMode;

                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_record_mode)
                        .items(modes);
                listener = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Log.e("my", "onSelection:" + which);
                        IPCRecordSetActivity.this.dialog.dismiss();
                        IPCRecordSetActivity.this.dialog = DialogUtils.showLoadingDialog(context);
                        // E系列
                        int mode = which;
                        // Example: on group E with firmware below 10.10.1, picking the second item
                        // (which 1) sends mode 2; index 0 is sent unchanged.
                        if (DeviceFeatures.getInstance().isInGroupE(device.getProductId()) && device.getVersion() < JNat.getInstance().parseVersion("10.10.1") && which == 1) {
                            mode = 2;
                        }
                        recordModeRequest.setRecordMode(device.getDeviceId(), device.getPassword(), mode, 0, new DeviceCommands.RecordModeCallback() {
                            @Override
                            public void onResult(String deviceId, int errCode, int value, int recordMode) {
                                onRecordModeResult(deviceId, errCode, value, recordMode);
                            }
                        });
                        return true;
                    }
                };
                break;
            case R.id.bar_record_plan_time:
                // The plan-time dialog is built and shown here instead of through the shared
                // single-choice code, so builder stays null for this case.
                dialog = new MaterialDialog.Builder(context).title(R.string.choose_record_plan_time)
                        .customView(R.layout.dialog_range_wheel, true)
                        .positiveText(R.string.sure)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Four wheels give start hour, start minute, end hour and end
                                // minute in that order.
                                WheelView wheel1 = dialog.getCustomView().findViewById(R.id.date_wheel1);
                                WheelView wheel2 = dialog.getCustomView().findViewById(R.id.date_wheel2);
                                WheelView wheel3 = dialog.getCustomView().findViewById(R.id.date_wheel3);
                                WheelView wheel4 = dialog.getCustomView().findViewById(R.id.date_wheel4);

                                // Each wheel's adapter range starts at 0, so the selected item
                                // index is used directly as the hour or minute value.
                                int hour1 = wheel1.getCurrentItem();
                                int minute1 = wheel2.getCurrentItem();
                                int hour2 = wheel3.getCurrentItem();
                                int minute2 = wheel4.getCurrentItem();
                                Log.e("my", "onSelection:" + hour1 + "~" + minute1);
                                Log.e("my", "onSelection:" + hour2 + "~" + minute2);
                                // The field and the callback parameter refer to the same dialog
                                // here; it is closed before the request and the row shows loading
                                // until the reply.
                                IPCRecordSetActivity.this.dialog.dismiss();
                                // 配置参数
                                IPCRecordSetActivity.this.planTimeBar.setLoading(true);
                                IPCRecordSetActivity.this.planTimeBar.setClickable(false);
                                // The set reply is handled by onPlanTimeResult, so the row text
                                // and cached times follow what the device reports back.
                                IPCRecordSetActivity.this.planTimeRequest.setRecordPlanTime(device.getDeviceId(), device.getPassword(), hour1, minute1, hour2, minute2, 0, new DeviceCommands.RecordPlanTimeCallback() {
                                    @Override
                                    public void onResult(String deviceId, int errCode, int channel, int startHour, int startMinute, int endHour, int endMinute) {
                                        onPlanTimeResult(deviceId, errCode, channel, startHour, startMinute, endHour, endMinute);
                                    }
                                });
                            }
                        })
                        .show();

                // Wheels are configured after show() because the custom view exists only once the
                // dialog is built; they open at the cached schedule and wrap around at the range
                // ends.
                WheelView wheel1 = dialog.getCustomView().findViewById(R.id.date_wheel1);
                wheel1.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                wheel1.setCurrentItem(planStartHour);
                wheel1.setCyclic(true);

                WheelView wheel2 = dialog.getCustomView().findViewById(R.id.date_wheel2);
                wheel2.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                wheel2.setCurrentItem(planStartMinute);
                wheel2.setCyclic(true);

                WheelView wheel3 = dialog.getCustomView().findViewById(R.id.date_wheel3);
                wheel3.setViewAdapter(new DateWheelAdapter(context, 0, 23));
                wheel3.setCurrentItem(planEndHour);
                wheel3.setCyclic(true);

                WheelView wheel4 = dialog.getCustomView().findViewById(R.id.date_wheel4);
                wheel4.setViewAdapter(new DateWheelAdapter(context, 0, 59));
                wheel4.setCurrentItem(planEndMinute);
                wheel4.setCyclic(true);
                break;
        }

        // Only the stream-type and record-mode cases set both, and the selected index, list and
        // listener set above are combined into one dialog stored in the field.
        if (builder != null && listener != null) { // 仅码流类型和录像模式使用单选对话框
            dialog = builder
                    .itemsCallbackSingleChoice(selectWhich, listener)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.sure)
                    .show();
        }
    }

    /**
     * Shows the schedule row in a loading, non-clickable state and queries channel 0's plan time;
     * onPlanTimeResult restores clickability whether the reply succeeds or fails.
     */
    private void loadPlanTime() {
        planTimeBar.setLoading(true);
        planTimeBar.setClickable(false);
        planTimeBar.setVisibility(View.VISIBLE);
        planTimeRequest.getDeviceRecordPlanTime(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.PlanTimeCallback() {
            @Override
            public void onPlanTime(String deviceId, int errCode, int planEnabled, int startHour, int startMinute, int endHour, int endMinute) {
                onPlanTimeResult(deviceId, errCode, planEnabled, startHour, startMinute, endHour, endMinute);
            }
        });
    }

    /**
     * Resets every request object after the base teardown, covering each operation this screen can
     * start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        storageInfoRequest.reset();
        recordConfigRequest.reset();
        manualRecordRequest.reset();
        streamTypeRequest.reset();
        recordModeRequest.reset();
        planTimeRequest.reset();
        formatRequest.reset();
        alarmRecordRequest.reset();
    }
}
