/*
 * Shows one paired accessory of a device and lets the user rename it, delete it, and, for pair
 * types 1 and 2, toggle whether it reports alarms. The device and pair objects arrive as intent
 * extras in initData, and each action sends a DeviceCommands request with the device ID, password,
 * pair index and channel. Every request shows a loading dialog kept in loadingDialog. Its callback
 * dismisses that dialog, then applies the reply to pairDevice and the bars or shows an error, and
 * a successful delete closes the screen.
 */
package com.lanlafen.device.settings;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class PairDeviceDetailActivity extends BaseActivity {

    /**
     * Holds the open dialog; the delete flow first keeps the confirm dialog here, then the loading
     * dialog.
     */
    MaterialDialog loadingDialog;
    DeviceCommands api = new DeviceCommands();

    DeviceInfo device;
    /**
     * The pair being shown; its name and alarmState are updated in place after successful replies.
     */
    DeviceCommands.PairDeviceInfo pairDevice;
    JBar nameBar;
    JBar alarmBar;
    JBar deleteBar;

    @Override
    protected void initViews() {
        // These lookups and the checks below need the layout and pairDevice set in initData.
        nameBar = findViewById(R.id.bar_pair_name);
        alarmBar = findViewById(R.id.bar_receive_alarm);
        deleteBar = findViewById(R.id.bar_delete_pair);

        // Only pair types 1 and 2 can report alarms
        if (pairDevice.pairType == 1 || pairDevice.pairType == 2) {
            alarmBar.setVisibility(View.VISIBLE);
            // The switch is on when alarmState is 1, and any other value shows it off.
            alarmBar.setSwitch(pairDevice.alarmState == 1);
            alarmBar.getSwitch().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog = DialogUtils.showLoadingDialog(context);
                    // Sends the opposite of the stored state: 1 sends 0, and any other value sends
                    // 1.
                    api.setPairDeviceValue(device.getDeviceId(), device.getPassword(),
                            pairDevice.pairIndex,
                            pairDevice.channel,
                            pairDevice.pairType,
                            pairDevice.alarmState == 1 ? 0 : 1,
                            new DeviceCommands.PairDeviceValueCallback() {
                                @Override
                                public void onResult(String deviceId, int errCode, int channel,
                                                     int pairIndex, int pairType, int alarmState) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    if (errCode == 0) {
                                        // Stores the state the device reports back, not the value
                                        // sent, and sets the switch from it.
                                        pairDevice.alarmState = alarmState;
                                        alarmBar.setSwitch(alarmState == 1);
                                    } else if (errCode == 11) {
                                        ToastUtil.showShort(context, R.string.current_channel_device_connect_error);
                                    } else {
                                        ToastUtil.showLong(context, context.getString(R.string.operator_failed)
                                                + ":" + errCode);
                                    }
                                }
                            });
                }
            });
        } else {
            alarmBar.setVisibility(View.GONE);
        }

        nameBar.setDetailText(pairDevice.name);
        nameBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog is filled with the current name through getInputEditText once
                // it has been shown.
                DialogUtils.showInputDialog(context, context.getString(R.string.input_pair_name), "", "",
                        new DialogUtils.InputConfirmListener() {
                            @Override
                            public void onInputConfirmed(String value) {
                                // Trims spaces, then checks only the length, rejecting names over
                                // 30 characters.
                                value = value.trim();
                                int maxLength = 30;
                                if (value.length() > maxLength) {
                                    ToastUtil.showShort(context, R.string.error_pair_name_format);
                                    return;
                                }
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                api.setPairDeviceRemark(device.getDeviceId(), device.getPassword(),
                                        pairDevice.pairIndex,
                                        pairDevice.channel,
                                        value,
                                        new DeviceCommands.PairDeviceRemarkCallback() {
                                            @Override
                                            public void onResult(String deviceId, int errCode, int pairIndex, int channel, String remark) {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                if (errCode == 0) {
                                                    // Takes the remark the device echoes back as the new
                                                    // name.
                                                    pairDevice.name = remark;
                                                    nameBar.setDetailText(remark);
                                                } else if (errCode == 11) {
                                                    ToastUtil.showShort(context, R.string.current_channel_device_connect_error);
                                                } else {
                                                    ToastUtil.showLong(context, context.getString(R.string.operator_failed)
                                                            + ":" + errCode);
                                                }
                                            }
                                        });
                            }
                        }).getInputEditText().setText(pairDevice.name);
            }
        });

        deleteBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadingDialog first holds the confirm dialog. It is replaced by the loading
                // dialog once the user confirms.
                loadingDialog = DialogUtils.showConfirmTextDialog(context,
                        context.getString(R.string.delete_pair),
                        context.getString(R.string.sure_to_delete) + pairDevice.name + "?",
                        context.getString(R.string.sure), context.getString(R.string.cancel),
                        new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                // Removal addresses the pair by its index and channel.
                                api.removeDevicePairDevice(device.getDeviceId(), device.getPassword(),
                                        pairDevice.pairIndex,
                                        pairDevice.channel,
                                        new DeviceCommands.PairDeviceCallback() {
                                            @Override
                                            public void onResult(String deviceId, int errCode, int pairIndex, int channel) {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // Unlike the other actions, every nonzero code here,
                                                // 11 included, shows the general failure text with
                                                // the code.
                                                if (errCode == 0) {
                                                    finish();
                                                } else {
                                                    ToastUtil.showLong(context, context.getString(R.string.operator_failed)
                                                            + ":" + errCode);
                                                }
                                            }
                                        });
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {
        // Both extras are read before the layout is set, and initViews depends on them.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        pairDevice = (DeviceCommands.PairDeviceInfo) getIntent().getSerializableExtra("pairDevice");
        setContentView(R.layout.activity_device_pair_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the command object when the screen goes away.
        api.reset();
    }

}
