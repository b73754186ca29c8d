/*
 * Registers a new device from an ID, name and password, where the ID can also come from a QR scan.
 * The top-bar button first rejects any ID that DeviceManager already holds, then asks
 * DeviceManager whether the device responds. An offline answer, or a later disconnect, leads to
 * DeviceOfflineActivity. An online answer starts a bind through DeviceCommands, and the bind
 * result decides whether the device is added, the Wi-Fi setup prompt is offered, or an error toast
 * is shown. The nested callbacks share the device object and progressDialog, and the field
 * deviceId holds the ID handed in by the intent.
 */
package com.lanlafen;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.NetSetActivity;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class AddDeviceActivity extends BaseActivity implements JEdit.OnTextChangeListener {

    JEdit deviceIdEdit;
    JEdit deviceNameEdit;
    JEdit devicePasswordEdit;
    ImageView qrScanImage;
    JTopBar topBar;

    /**
     * Filled from the form only when the button is pressed; the same instance goes into intents
     * and into DeviceManager, so every nested callback sees the values read at press time.
     */
    DeviceInfo device = new DeviceInfo();
    MaterialDialog progressDialog;
    /**
     * Lives as long as the activity, so the bind callback and the disconnect listener stay
     * attached until onDestroy resets it.
     */
    DeviceCommands cameraClient = new DeviceCommands();
    /**
     * Holds the ID from the deviceID extra, set in initData; it is null when the extra is absent,
     * which initViews checks for.
     */
    String deviceId = "";

    /**
     * Expects initData to have run first, since it finds views in the layout that initData sets
     * and reads the deviceId that initData stores.
     */
    @Override
    protected void initViews() {
        deviceIdEdit = findViewById(R.id.edit_device_id);
        deviceNameEdit = findViewById(R.id.edit_device_name);
        devicePasswordEdit = findViewById(R.id.edit_device_password);
        topBar = findViewById(R.id.topBar);

        deviceIdEdit.setOnTextChangeListener(this);
        deviceNameEdit.setOnTextChangeListener(this);
        devicePasswordEdit.setOnTextChangeListener(this);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the field; the ID is trimmed and upper-cased, so " ab12 " and
                // "AB12" look up the same entry.
                String deviceId = deviceIdEdit.getText().toString().trim().toUpperCase();
                DeviceInfo d = DeviceManager.getInstance().getDevice(deviceId);
                if( d != null ) {
                    ToastUtil.showShort(context, R.string.device_already_exist);
                    return;
                }
                device.setDeviceId(deviceId);
                device.setDeviceName(deviceNameEdit.getText().toString());
                device.setDevicePassword(devicePasswordEdit.getText().toString().trim());
                progressDialog = DialogUtils.showLoadingDialog(context);

                // Both onResponse and onTimeout close the loading dialog opened just above, except
                // the online branch, which leaves it open until the bind callback answers.
                DeviceManager.getInstance().waitForResponse(device.getDeviceId(), new DeviceManager.OperationListener() {
                    @Override
                    public void onResponse(final boolean online, final int nq) {
                        if( !online ) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            Intent intent = new Intent(context, DeviceOfflineActivity.class);
                            intent.putExtra("device", device);
                            startActivity(intent);
                            finish();
                        } else {
                            cameraClient.setRetryCount(20000);
                            // If the connection drops later, the user is sent to the same offline
                            // screen as an offline response, carrying the same device.
                            cameraClient.setReadyCallback(new DeviceCommands.DisconnectListener() {
                                @Override
                                public void onDisconnect() {
                                    Intent intent = new Intent(context, DeviceOfflineActivity.class);
                                    intent.putExtra("device", device);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            cameraClient.bindDevice(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.BindDeviceCallback() {
                                @Override
                                public void onBindDeviceResult(String deviceId, int result, int errno, int peer) {
                                    // A result for any other ID is ignored, so the dialog stays
                                    // open and the activity keeps waiting.
                                    if (!deviceId.equals(device.getDeviceId()))
                                        return;
                                    // The null check keeps a second result from dismissing a
                                    // dialog that is already gone.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    // A result of 0 adds the device and then either finishes or,
                                    // when getApDeviceId gives a non-empty value, asks whether to
                                    // open NetSetActivity. A result of 2 shows
                                    // error_device_password, and 8 adds the device and finishes
                                    // without the prompt. Any other value shows operator_failed
                                    // and leaves the form open for another try.
                                    if (result == 0) {
                                        DeviceManager.getInstance().addDevice(device);
                                        String ssid = DensityUtil.getApDeviceId(AddDeviceActivity.this.context);
                                        if (!"".equals(ssid)) {
                                            DialogUtils.showConfirmDialogWithCancel(AddDeviceActivity.this.context, R.string.prompt,
                                                    R.string.prompt_ap_add_set_wifi, R.string.set_wifi, R.string.cancel, new DialogUtils.ConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            Intent intent = new Intent(context, NetSetActivity.class);
                                                            intent.putExtra("device", device);
                                                            context.startActivity(intent);
                                                            finish();
                                                        }
                                                    }, new DialogUtils.CancelListener() {
                                                        @Override
                                                        public void onCancel() {
                                                            finish();
                                                        }
                                                    });
                                        } else {
                                            finish();
                                        }
                                    } else if (result == 2) {
                                        ToastUtil.showShort(AddDeviceActivity.this.context, R.string.error_device_password);
                                    } else if (result == 8) {
                                        DeviceManager.getInstance().addDevice(device);
                                        finish();
                                    } else {
                                        ToastUtil.showShort(AddDeviceActivity.this.context, R.string.operator_failed);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // On timeout the form stays open, so the user can press the button again.
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showShort(context, context.getString(R.string.net_retry));
                    }
                }, 15000L);
            }
        });
        qrScanImage = findViewById(R.id.image_qrscan);
        qrScanImage.setOnClickListener(this);

        // An ID from the intent takes priority; only without one is the field prefilled from
        // getApDeviceId, and an empty string there leaves it blank.
        if( deviceId != null && !"".equals(deviceId)) {
            deviceIdEdit.setText(deviceId);
        }
        else {
            String id = DensityUtil.getApDeviceId(this.context);
            if (!"".equals(id))
                deviceIdEdit.setText(id);
        }
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("deviceID");
        setContentView(R.layout.activity_add_device);
    }

    @Override
    public void onTextChange(JEdit edit) {
        // The add button is enabled only while all three fields are non-empty; the text is not
        // trimmed here, so a field holding only spaces counts as filled.
        if( !deviceIdEdit.getText().toString().equals("") &&
                !deviceNameEdit.getText().toString().equals("") &&
                !devicePasswordEdit.getText().toString().equals("") )
        {
            topBar.setRightButtonEnable(true);
        } else {
            topBar.setRightButtonEnable(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the scan started in onClick; the scanned value is used only if
        // isValidDeviceId accepts it, and it is upper-cased like a typed ID.
        if (requestCode == 1) {
            if( data == null )
                return;
            String code = data.getStringExtra("scanID");
            Log.e("my", "scan:"+code);
            if( DensityUtil.isValidDeviceId(code) ) {
                deviceIdEdit.setText(code.toUpperCase());
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_qrscan) {
            Intent intent = new Intent(this.context, QRScanActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the command client created with this activity once the activity is destroyed.
        cameraClient.reset();
        isRunning = false;
    }
    boolean isRunning;
}
