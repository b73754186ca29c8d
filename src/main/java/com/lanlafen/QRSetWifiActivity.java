/*
 * Collects a device ID and the phone's current Wi-Fi credentials, checks them, and hands them to
 * QRSetWifi2Activity. initData reads an optional DeviceInfo and preset ID from the Intent and sets
 * the layout. It then asks for Wi-Fi and location permissions and offers to open the location
 * settings if GPS is off. initViews uses those fields to decide how the device ID is filled. The
 * SSID field is read-only and refilled in onResume, so coming back from the Wi-Fi settings opened
 * by the Wi-Fi button picks up a newly joined network.
 */
package com.lanlafen;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class QRSetWifiActivity extends BaseActivity implements JEdit.OnTextChangeListener {
    JEdit deviceIdEdit;
    ImageView qrScanButton;
    JEdit wifiPasswordEdit;
    ImageView wifiButton;
    JEdit wifiSsidEdit;
    JTopBar topBar;
    DeviceInfo device;
    String presetDeviceId = "";

    /**
     * Registered on all three fields but does nothing on any change.
     */
    @Override
    public void onTextChange(JEdit edit) {
    }

    @Override
    protected void initViews() {
        this.deviceIdEdit = findViewById(R.id.edit_device_id);
        this.wifiSsidEdit = findViewById(R.id.edit_wifi_ssid);
        this.wifiPasswordEdit = findViewById(R.id.edit_wifi_password);
        this.deviceIdEdit.setOnTextChangeListener(this);
        this.wifiSsidEdit.setOnTextChangeListener(this);
        this.wifiPasswordEdit.setOnTextChangeListener(this);
        this.wifiPasswordEdit.setCharacterInput();
        this.wifiSsidEdit.setEnabled(false);
        this.topBar = findViewById(R.id.topBar);
        this.topBar.setRightButtonEnable(true);
        this.topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is trimmed and upper-cased, so " ab12 " is checked and sent as "AB12".
                String deviceId = QRSetWifiActivity.this.deviceIdEdit.getText().toString().trim().toUpperCase();
                String wifiSsid = QRSetWifiActivity.this.wifiSsidEdit.getText().toString().trim();
                String wifiPassword = QRSetWifiActivity.this.wifiPasswordEdit.getText().toString().trim();
                // Checks run in this order and stop at the first failure: empty ID, empty SSID,
                // empty password, password under 8 characters, then an ID that
                // DeviceFeatures.checkName rejects; e.g. the password "abc123" passes the empty
                // check and fails the length check.
                if (deviceId.equals("")) {
                    ToastUtil.showShort(QRSetWifiActivity.this.context, R.string.input_device_id);
                } else if (wifiSsid.equals("")) {
                    ToastUtil.showShort(QRSetWifiActivity.this.context, R.string.input_ssid_or_connect_wifi);
                } else if (wifiPassword.equals("")) {
                    ToastUtil.showShort(QRSetWifiActivity.this.context, R.string.input_wifi_password);
                } else if (wifiPassword.length() < 8) {
                    ToastUtil.showShort(QRSetWifiActivity.this.context, R.string.error_wifi_password_format);
                } else if (!DeviceFeatures.getInstance().checkName(deviceId)) {
                    ToastUtil.showShort(QRSetWifiActivity.this.context, R.string.not_support_qr_set_wifi);
                } else {
                    Intent intent = new Intent(QRSetWifiActivity.this.context, QRSetWifi2Activity.class);
                    intent.putExtra("deviceID", deviceId);
                    // Name and password go along only when a DeviceInfo was passed in; without
                    // them, QRSetWifi2Activity opens AddDeviceActivity for an unknown device
                    // instead of saving it.
                    if (QRSetWifiActivity.this.device != null) {
                        intent.putExtra("deviceName", QRSetWifiActivity.this.device.getDeviceName());
                        intent.putExtra("devicePassword", QRSetWifiActivity.this.device.getDevicePassword());
                    }
                    intent.putExtra("wifiSSID", wifiSsid);
                    intent.putExtra("wifiPassword", wifiPassword);
                    QRSetWifiActivity.this.context.startActivity(intent);
                    // Finishing removes this form from the back stack, so leaving the next screen
                    // does not return here.
                    QRSetWifiActivity.this.finish();
                }
            }
        });
        this.wifiButton = findViewById(R.id.image_wifi);
        this.wifiButton.setOnClickListener(this);
        this.qrScanButton = findViewById(R.id.image_qrscan);
        this.qrScanButton.setOnClickListener(this);
        // A preset ID takes precedence, then the passed device's ID; only when there is neither is
        // the field editable and the scan button shown.
        if (this.presetDeviceId != null && !"".equals(this.presetDeviceId)) {
            this.qrScanButton.setVisibility(View.GONE);
            this.deviceIdEdit.setText(this.presetDeviceId);
            this.deviceIdEdit.setEnabled(false);
        } else if (this.device == null) {
            this.qrScanButton.setVisibility(View.VISIBLE);
            this.deviceIdEdit.setEnabled(true);
        } else {
            this.qrScanButton.setVisibility(View.GONE);
            this.deviceIdEdit.setText(this.device.getDeviceId());
            this.deviceIdEdit.setEnabled(false);
        }
    }

    @Override
    protected void initData() {
        this.device = (DeviceInfo) getIntent().getSerializableExtra("device");
        this.presetDeviceId = getIntent().getStringExtra("deviceID");
        setContentView(R.layout.activity_qr_set_wifi);
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // requestPermissions exists from API 23 on; its results arrive through the permission
        // callback, not onActivityResult, so reusing code 1 does not clash with the scan request.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.CHANGE_WIFI_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1);
        }
        // Only the GPS provider is checked; confirming opens the system location settings with
        // request code 0, which onActivityResult ignores.
        if (!locManager.isProviderEnabled("gps")) {
            DialogUtils.showConfirmDialog(this.context, R.string.prompt, R.string.prompt_open_gps, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    QRSetWifiActivity.this.startActivityForResult(intent, 0);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the scan request (code 1) that carry data are used; an ID that fails
        // DensityUtil.isValidDeviceId leaves the field unchanged.
        if (requestCode == 1 && data != null) {
            String scanID = data.getStringExtra("scanID");
            Log.e("my", "scan:" + scanID);
            if (DensityUtil.isValidDeviceId(scanID)) {
                this.deviceIdEdit.setText(scanID.toUpperCase());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps on any other view are ignored.
        if (id != R.id.image_qrscan) {
            if (id == R.id.image_wifi) {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            }
            return;
        }
        startActivityForResult(new Intent(this.context, QRScanActivity.class), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty SSID result keeps whatever the field already holds.
        if (!DensityUtil.getCurrentWifiSsid(this.context).equals("")) {
            this.wifiSsidEdit.setText(DensityUtil.getCurrentWifiSsid(this.context));
        }
    }
}
