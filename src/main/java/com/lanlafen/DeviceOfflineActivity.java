/*
 * Offers three ways to recover a device passed in through the "device" intent extra: an online
 * check, QR-code Wi-Fi setup and AP setup. The online check configures the DeviceCommands
 * connector, shows a cancelable loading dialog and calls bindDevice. A bind result registers the
 * device with DeviceManager and closes the screen, while the disconnect callback reports the
 * device offline. The loadingDialog field doubles as a flag: once a callback has nulled it,
 * onDisconnect returns early. The other two actions forward the same DeviceInfo to a setup
 * activity and finish this one.
 */
package com.lanlafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class DeviceOfflineActivity extends BaseActivity {

    MaterialDialog loadingDialog;

    DeviceInfo device;

    DeviceCommands connector = new DeviceCommands();

    JBar checkOnlineBar;
    JBar qrcodeSetNetworkBar;
    JBar apSetNetworkBar;
    TextView deviceNameText;

    @Override
    protected void initData() {
        // initViews dereferences this field to show the id and to test QR support, so it relies on
        // initData having set it first.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_device_offline);
    }

    @Override
    protected void initViews() {
        checkOnlineBar = findViewById(R.id.bar_check_online);
        qrcodeSetNetworkBar = findViewById(R.id.bar_qrcode_set_network);
        apSetNetworkBar = findViewById(R.id.bar_ap_set_network);
        checkOnlineBar.setOnClickListener(this);
        qrcodeSetNetworkBar.setOnClickListener(this);
        apSetNetworkBar.setOnClickListener(this);
        deviceNameText = findViewById(R.id.text_device);
        deviceNameText.setText(device.getDeviceId());

        // 如果不支持二维码配网，隐藏该项功能
        if (!DeviceFeatures.getInstance().checkName(device.getDeviceId())) {
            qrcodeSetNetworkBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bar_check_online:
                // 检查设备是否在线
                loadingDialog = DialogUtils.showLoadingDialogWithResId(context, R.string.checking_device_online);
                // Cancelling the dialog abandons the pending bind attempt by resetting the
                // connector.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        connector.reset();
                    }
                });
                connector.setReadyCallback(new DeviceCommands.DisconnectListener() {
                    @Override
                    public void onDisconnect() {
                        // Null means an earlier callback already closed the dialog, so a late
                        // disconnect after a successful bind shows no offline prompt.
                        if (null == loadingDialog) {
                            return;
                        }
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        connector.reset();
                        DialogUtils.showPromptDialog(context, R.string.device_offline, null);
                    }
                });
                // Both limits are set before bindDevice so that this bind attempt uses them.
                connector.setRetryCount(10000);
                connector.setSendTimeout(4000);
                connector.bindDevice(device.getDeviceId(), device.getPassword(), new DeviceCommands.BindDeviceCallback() {
                    @Override
                    public void onBindDeviceResult(String deviceId, int authority, int payType, int expireDays) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // The device is registered with the password it was opened with once it
                        // answers the bind, and then the screen closes.
                        DeviceManager.getInstance().addDevice(device);
                        finish();
                    }
                });
                break;
            case R.id.bar_qrcode_set_network:
                // 检查是否支持二维码配置Wi-Fi
                if (!DeviceFeatures.getInstance().checkName(device.getDeviceId())) {
                    ToastUtil.showShort(context, R.string.not_support_qr_set_wifi);
                    return;
                }
                intent = new Intent(context, QRSetWifiActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                // finish removes this screen, so going back from the setup flow does not return
                // here; the AP branch does the same.
                finish();
                break;
            case R.id.bar_ap_set_network:
                intent = new Intent(context, APAddDeviceActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any bind still in progress when the screen goes away.
        connector.reset();
    }
}
