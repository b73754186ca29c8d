/*
 * First step of adding a device: it collects only an ID, typed or scanned from a QR code, rejects
 * IDs that DeviceManager already knows, and asks DeviceManager whether the device responds. An
 * offline answer forwards the ID to QRSetWifiActivity and an online one to AddDeviceActivity, both
 * through the deviceID extra, and this activity finishes either way. initData also asks for fine
 * location permission, after a confirmation dialog, when PermissionUtils says it should.
 */
package com.lanlafen;

import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class AddDeviceFirstActivity extends BaseActivity implements JEdit.OnTextChangeListener {
    JEdit deviceIdEdit;
    ImageView qrScanImage;
    JTopBar topBar;

    MaterialDialog progressDialog;
    DeviceCommands cameraClient = new DeviceCommands();
    /**
     * Set from the deviceID extra in initData; it is null when the extra is absent.
     */
    String deviceId = "";

    @Override
    protected void initViews() {
        deviceIdEdit = findViewById(R.id.edit_device_id);

        deviceIdEdit.setOnTextChangeListener(this);
        topBar = findViewById(R.id.topBar);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Declared final because the anonymous listener below reads it; like the field it
                // shadows, it is trimmed and upper-cased first.
                final String deviceId = deviceIdEdit.getText().toString().trim().toUpperCase();
                DeviceInfo d = DeviceManager.getInstance().getDevice(deviceId);
                if( d != null ) {
                    ToastUtil.showShort(context, R.string.device_already_exist);
                    return;
                }

                progressDialog = DialogUtils.showLoadingDialog(context);
                DeviceManager.getInstance().waitForResponse(deviceId, new DeviceManager.OperationListener() {
                    @Override
                    public void onResponse(final boolean online, final int nq) {
                        Intent intent;
                        // Neither branch adds the device here; that is left to the next screen,
                        // which reads the deviceID extra in its own initData.
                        if( !online ) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            intent = new Intent(context, QRSetWifiActivity.class);
                            intent.putExtra("deviceID", deviceId);
                            context.startActivity(intent);
                            finish();
                        } else {
                            intent = new Intent(context, AddDeviceActivity.class);
                            intent.putExtra("deviceID", deviceId);
                            context.startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // On timeout the dialog closes and the user stays on this screen to retry.
                        progressDialog.dismiss();
                        progressDialog = null;
                        ToastUtil.showShort(context, context.getString(R.string.net_retry));
                    }
                }, 15000L);
            }
        });
        deviceIdEdit.setCharacterInput();
        qrScanImage = findViewById(R.id.image_qrscan);
        qrScanImage.setOnClickListener(this);

        // An ID from the intent wins; otherwise a non-empty value from getApDeviceId prefills the
        // field.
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
        // Must run before initViews, which finds views in this layout and reads deviceId.
        deviceId = getIntent().getStringExtra("deviceID");
        setContentView(R.layout.activity_add_device_first);

        // The RxPermissions instance comes from DeviceActivity's static field rather than being
        // built here.
        RxPermissions permissions = DeviceActivity.permissionUtil;
        if (PermissionUtils.shouldRequestPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            DialogUtils.showConfirmTextDialogWithCancel(this, getString(R.string.request_permission_title),
                    getString(R.string.app_name) + getString(R.string.request_permission4), getString(R.string.sure), getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The activity finishes before the request is made; the request still
                            // runs on the captured permissions instance, with this activity as the
                            // context.
                            finish();
                            Context context = AddDeviceFirstActivity.this;
                            permissions
                                    .requestEach("android.permission.ACCESS_FINE_LOCATION")
                                    .subscribe(permission -> {
                                        // Every result is recorded in AppPreferences whatever its
                                        // outcome; the branches below only log whether it was
                                        // granted, denied with a rationale allowed, or denied
                                        // otherwise.
                                        AppPreferences.getInstance().grantPermission(context, permission.name);
                                        if (permission.granted) {
                                            Log.e("qq", permission.name + " granted");
                                        } else if (permission.shouldShowRequestPermissionRationale) {
                                            Log.e("qq", permission.name + " Denied1");
                                        } else {
                                            Log.e("qq", permission.name + " Denied2");
                                        }
                                    });
                        }
                    }, new DialogUtils.CancelListener() {
                        // Cancelling closes the dialog and leaves the activity open without making
                        // a request.
                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void onTextChange(JEdit edit) {
        // The add button is enabled only while the ID field is non-empty; the text is not trimmed,
        // so spaces alone enable it.
        if( !deviceIdEdit.getText().toString().equals("") )
        {
            topBar.setRightButtonEnable(true);
        } else {
            topBar.setRightButtonEnable(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 pairs with the scan started in onClick; only a value accepted by
        // isValidDeviceId is put into the field, upper-cased.
        if (requestCode == 1) {
            if( data == null )
                return;
            String code = data.getStringExtra("scanID");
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
}
