/*
 * Changes the password of the device passed in the "device" extra. Each of the three fields
 * reports edits to onTextChange, which enables the top bar's right button only while all three are
 * filled, and that button runs submitPasswordChange. The new password is checked locally, then the
 * old and new passwords are sent through a DeviceCommands object. On success the device gets the
 * new password, DeviceManager is updated and the device is returned with result code 1.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class ModifyDevicePasswordActivity extends BaseActivity implements JEdit.OnTextChangeListener {

	JTopBar topBar;
	JEdit originPasswordEdit;
	JEdit newPasswordEdit;
	JEdit confirmPasswordEdit;
	DeviceInfo device;

	DeviceCommands deviceApi = new DeviceCommands();

	MaterialDialog dialog;

	@Override
	protected void initViews() {
		topBar = findViewById(R.id.topBar);
		originPasswordEdit = findViewById(R.id.edit_origin_password);
		
		newPasswordEdit = findViewById(R.id.edit_new_password);
		confirmPasswordEdit = findViewById(R.id.edit_confirm);

		originPasswordEdit.setOnTextChangeListener(this);
		newPasswordEdit.setOnTextChangeListener(this);
		confirmPasswordEdit.setOnTextChangeListener(this);
		
		topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View v) {
				submitPasswordChange();
			}
		});
	}

	@Override
	protected void initData() {
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_device_modify_password);

	}

	private void submitPasswordChange() {
		// The new password must be 3 to 20 ASCII letters or digits: "ab" and "abc-1" fail, and
		// "abc123" passes. This runs before the match check, and the old password gets no local
		// check.
		if (!newPasswordEdit.getText().toString().matches("[a-zA-Z0-9]{3,20}")) {
			ToastUtil.showLong(context, R.string.error_device_password_format);
			return;
		}
		
		if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
			ToastUtil.showShort(context, R.string.error_password_inconsistent);
			return;
		}
		
		dialog = DialogUtils.showLoadingDialog(context);
		// The old password comes from the edit field, not from device.getPassword(); a reply of
		// error code 2 is shown as a wrong original password.
		deviceApi.modifyDevicePassword(device.getDeviceId(), originPasswordEdit.getText().toString(), 
				newPasswordEdit.getText().toString(), new DeviceCommands.ModifyPasswordCallback() {
			
			@Override
			public void onModifyPasswordResult(String deviceId, int errorCode) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (errorCode == 0) {
					/******接口成功，更新设备密码******/
					device.setPassword(newPasswordEdit.getText().toString());
					DeviceManager.getInstance().updateDevice(device);
					Intent intent = new Intent();
					intent.putExtra("device", device);
					// The caller receives result code 1 with the updated device in the "device"
					// extra.
					setResult(1, intent);
					finish();
					ToastUtil.showShort(context, R.string.operator_success);	
				} else if (errorCode == 2) {
					ToastUtil.showShort(context, R.string.error_device_origin_password);
				} else {
					ToastUtil.showShort(context, R.string.operator_failed);
				}
			}
		});
	}

	@Override
	public void onTextChange(JEdit view) {
		// Runs after an edit in any of the three fields, so clearing the confirm field, for
		// example, disables the button again.
		if (originPasswordEdit.getText().toString().equals("") || 
				newPasswordEdit.getText().toString().equals("") || 
				confirmPasswordEdit.getText().toString().equals("")) {
			topBar.setRightButtonEnable(false);
		} else {
			topBar.setRightButtonEnable(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		deviceApi.reset();
	}

}
