/*
 * Lets the user rename a device, change its stored password, show its ID as a QR code or delete
 * it. The device arrives as a serialized DeviceInfo extra read in initData, and initViews fills
 * the header thumbnail, ID label and edit fields from it. onTextChange enables the top bar's right
 * button only when something has changed. That button writes the edits into the device, passes it
 * to DeviceManager.updateDevice and closes the screen. Delete asks for confirmation before calling
 * DeviceManager.deleteDevice.
 */
package com.lanlafen;

import com.lanlafen.util.QrCodeUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.widget.RoundedImageView;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class ModifyDeviceActivity extends BaseActivity implements JEdit.OnTextChangeListener {

    JEdit deviceNameEdit,devicePasswordEdit;
    JBar deleteBar,qrCodeBar;
    JTopBar topBar;
    RoundedImageView headerView;
    TextView nameText;
    /**
     * Read from the intent in initData. initViews and every handler use it, so it must be set
     * before initViews runs.
     */
    com.lanlafen.core.device.DeviceInfo device;
    MaterialDialog confirmDialog;

    @Override
    protected void initViews() {
        headerView = findViewById(R.id.headerView);
        nameText = findViewById(R.id.textName);
        String imageName = device.getDeviceId()+".cache";
        // Device types 4 and 6 keep their thumbnail under the deviceId_0.cache name instead of
        // deviceId.cache. If no cached bitmap is found, the default bg_device image is shown.
        if(device.getDeviceType()==4 || device.getDeviceType()==6) imageName = device.getDeviceId()+"_0.cache";
        Bitmap thumbnail = AppStorage.loadBitmap(imageName,100);
        if(thumbnail!=null){
            headerView.setImageBitmap(thumbnail);
        }else{
            headerView.setImageResource(R.drawable.bg_device);
        }
        topBar = findViewById(R.id.topBar);
        nameText.setText(context.getResources().getString(R.string.device_id)+":"+device.getDeviceId());
        deviceNameEdit = findViewById(R.id.edit_device_name);
        devicePasswordEdit = (JEdit)findViewById(R.id.edit_device_password);
        deviceNameEdit.setText(device.getDeviceName());
        devicePasswordEdit.setText(device.getDevicePassword());
        deleteBar = findViewById(R.id.bar_delete_device);
        deleteBar.setOnClickListener(this);
        deviceNameEdit.setOnTextChangeListener(this);
        devicePasswordEdit.setOnTextChangeListener(this);
        qrCodeBar = (JBar)findViewById(R.id.bar_qrcode);
        qrCodeBar.setOnClickListener(this);

        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are saved exactly as typed, without trimming.
                device.setDeviceName(deviceNameEdit.getText().toString());
                device.setDevicePassword(devicePasswordEdit.getText().toString());
                DeviceManager.getInstance().updateDevice(device);
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        device = (com.lanlafen.core.device.DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_modify_device);
        Log.e("qqw",JNat.getInstance().formatVersion(42966450177L));
    }

    @Override
    public void onTextChange(JEdit editText) {
        // The save button is enabled only when both fields are non-empty and at least one differs
        // from the device's stored values. For example, the same name with a new password enables
        // it, and restoring both original values disables it again.
        if(deviceNameEdit.getText().toString().equals("") || devicePasswordEdit.getText().toString().equals("")
        || (deviceNameEdit.getText().toString().equals(device.getDeviceName()) && devicePasswordEdit.getText().toString().equals(device.getDevicePassword()))){
            topBar.setRightButtonEnable(false);
        }else{
            topBar.setRightButtonEnable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.bar_qrcode: {
                // The cached thumbnail, or bg_device when none is cached, goes to QrCodeUtils
                // along with the device ID as the encoded content and 300 as the size argument.
                Bitmap bitmap = AppStorage.loadBitmap(device.getDeviceId()+".cache", 100);
                if(bitmap==null){
                    bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_device);
                }

                Bitmap qrCodeBitmap
                        = QrCodeUtils.createQrCodeBitmap(device.getDeviceId(), 300, bitmap);

                final MaterialDialog dialog = new MaterialDialog.Builder(context).limitIconToDefaultSize().title(R.string.device_qrcode)
                        .customView(R.layout.dialog_qrcode,true)
                        .positiveText(R.string.close)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {

                            }
                        }).build();
                // getCustomView returns the dialog_qrcode layout, whose ImageView receives the QR
                // bitmap before the dialog is shown.
                ImageView qrImage = dialog.getCustomView().findViewById(R.id.imageView);
                qrImage.setImageBitmap(qrCodeBitmap);

                dialog.show();
            }
            break;
            case R.id.bar_delete_device:
                // The confirmation text names the device ID. Only onConfirm deletes the device
                // through DeviceManager and closes the screen.
                confirmDialog = DialogUtils.showConfirmTextDialog(context, context.getString(R.string.delete_device), context.getString(R.string.sure_to_delete) + device.getDeviceId()+"?", context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DeviceManager.getInstance().deleteDevice(device.getDeviceId());
                        finish();
                    }
                });
            break;
        }
    }
}
