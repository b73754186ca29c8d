/*
 * Screen that grants another user access to a device as operator (level 2) or visitor (level 3).
 * The user id is typed or filled from a QR scan. When the id decodes as a share code, the user is
 * first registered on the cloud through JNat, and only on success is the share client added on the
 * device. Otherwise the share client is added directly. When the launching intent carries an
 * access level, the screen edits an existing share: the id is shown, locked and cannot be scanned.
 * The loading dialog is shared by all request paths and is dismissed and nulled in each callback.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.QRScanActivity;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DecodeUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.io.UnsupportedEncodingException;

public class AddShareUserActivity extends BaseActivity implements
		JEdit.OnTextChangeListener {

	JTopBar topBar;
	JBar permissionBar;

	JBar operatorBar;
	JBar visitorBar;
	JEdit userIdEdit;

	JEdit nicknameEdit;

	MaterialDialog loadingDialog;

	DeviceInfo device;

	ImageView qrScanButton;

	/**
	 * -1 means add mode; any other value from the intent switches initViews into edit mode.
	 */
	int accessLevel = -1;
	String clientId;
	String nickname;

	DeviceCommands client = new DeviceCommands();

	/**
	 * Returns the third '+'-separated part of a decoded share code, or the input unchanged when it
	 * does not decode to exactly three parts starting with "share".
	 */
	private String parseShareNickname(String code) {
		try {
			String decodeResult = DecodeUtil.decode(code
					.getBytes("utf-8"));
			if (!decodeResult.equals("")) {
				String[] groups = decodeResult.split("\\+");
				if (groups.length == 3) {
					if (groups[0].equals("share")) {
						return groups[2];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Same decoding as parseShareNickname but returns the second part; non-share input comes back
	 * unchanged.
	 */
	private String parseShareUserId(String code) {
		try {
			String decodeResult = DecodeUtil.decode(code
					.getBytes("utf-8"));
			if (!decodeResult.equals("")) {
				String[] groups = decodeResult.split("\\+");
				if (groups.length == 3) {
					if (groups[0].equals("share")) {
						Log.e("BaseNetRequest", groups[1] + "  " + groups[2]);
						return groups[1];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return code;
	}

	// a share code decodes to three '+'-separated parts, the first being "share"
	private boolean isShareCode(String code) {
		try {
			String decodeResult = DecodeUtil
					.decode(code.getBytes("utf-8"));
			if (!decodeResult.equals("")) {
				// Three parts whose first is not "share" fall through to the final return false,
				// as does an encoding failure.
				String[] groups = decodeResult.split("\\+");
				if (groups.length == 3) {
					if (groups[0].equals("share")) {
						return true;
					}
				} else {
					return false;
				}
			} else {
				Log.e("wewe", decodeResult);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void initViews() {
		permissionBar = findViewById(R.id.bar_permission);
		permissionBar.setDetailText(R.string.visitor);

		operatorBar = findViewById(R.id.bar_operator);
		visitorBar = findViewById(R.id.bar_visitor);
		// Visitor is the default selection, matching the detail text set above, so level 3 is sent
		// unless the operator row is chosen.
		visitorBar.setSelected(true);
		operatorBar.setOnClickListener(this);
		visitorBar.setOnClickListener(this);

		userIdEdit = findViewById(R.id.edit_user_id);
		nicknameEdit = findViewById(R.id.edit_nickname);
		userIdEdit.setOnTextChangeListener(this);
		nicknameEdit.setOnTextChangeListener(this);

		qrScanButton = findViewById(R.id.image_qrscan);
		qrScanButton.setOnClickListener(this);

		topBar = findViewById(R.id.topBar);
		topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View v) {

				// Operator maps to level 2, anything else to 3.
				final int accessLevel = operatorBar.isSelected() ? 2 : 3;
				final String uuid = userIdEdit.getText().toString()
						.replace(" ", "");
				final String nickname = nicknameEdit.getText().toString()
						.replace(" ", "");

				// After spaces are removed the nickname must be 1 to 20 characters, none of them *
				// / | % & or _, so an empty nickname is rejected here.
				final boolean nicknameMatch = nickname.matches("[^*/|%&_]{1,20}");

				if (!nicknameMatch) {
					ToastUtil.showShort(context,
							R.string.error_share_name_format);
					return;
				}

				// Colons and pipes are removed from the id and nickname before they are sent to
				// the device.
				final String safeId = uuid.replaceAll(":", "").replaceAll("\\|",
						"");

				final String safeNickname = nickname.replaceAll(":", "")
						.replaceAll("\\|", "");

				loadingDialog = DialogUtils.showLoadingDialog(context);
				// The share-code check and nickname parsing use the raw id, while the cloud
				// registration uses the stripped id.
				if (isShareCode(uuid)) {
					JNat.getInstance().addCloudDevice(device.getDeviceId(),
							device.getDeviceId(), device.getDevicePassword(), device.getDeviceType(),
							parseShareUserId(safeId), accessLevel,
							new JNat.AddDeviceCallback() {
								@Override
								public void onError(int error) {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									// Error 30004 gets a dedicated expired-share-code message; any
									// other code is shown appended to the generic failure text,
									// e.g. "…:12".
									if (error == 30004) {
										ToastUtil.showShort(context,
												R.string.expired_share_code);
									} else {
										ToastUtil.showLong(
												context,
												context.getString(R.string.operator_failed)
														+ ":" + error);
									}
								}

								@Override
								public void onSuccess() {
									// The third decoded part of the share code is passed in the
									// slot where the plain branch passes the typed id.
									client.addDeviceShareClient(device.getDeviceId(),
											device.getDevicePassword(),
											parseShareNickname(uuid),
											accessLevel, safeNickname,
											new DeviceCommands.AddShareClientCallback() {
												@Override
												public void onAddShareClientResult(
														String result,
														int errorCode,
														String msg, int code) {

													if (errorCode == 0) {

														if (loadingDialog != null) {
															loadingDialog
																	.dismiss();
															loadingDialog = null;
														}

														finish();
													} else {
														if (loadingDialog != null) {
															loadingDialog
																	.dismiss();
															loadingDialog = null;
														}
														// Error code 2 is reported as a wrong device
														// password; other nonzero codes get the generic
														// failure message.
														if (errorCode == 2) {
															ToastUtil
																	.showShort(
																			context,
																			R.string.error_device_password);
														} else {

															ToastUtil
																	.showShort(
																			context,
																			R.string.operator_failed);
														}
													}
												}
											});
								}
							});

				} else {
					client.addDeviceShareClient(device.getDeviceId(),
							device.getDevicePassword(), safeId, accessLevel, safeNickname,
							new DeviceCommands.AddShareClientCallback() {
								@Override
								public void onAddShareClientResult(
										String result, int errorCode,
										String msg, int code) {
									// Dismissed before the result is inspected, so the dialog
									// closes on success and failure alike.
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}

									if (errorCode == 0) {
										finish();
									} else {
										if (errorCode == 2) {
											ToastUtil
													.showShort(
															context,
															R.string.error_device_password);
										} else {
											ToastUtil
													.showShort(context,
															R.string.operator_failed);
										}
									}
								}
							});
				}
			}
		});

		// Edit mode: selection, detail text and fields come from the intent, and the id field is
		// disabled so only level and nickname can change.
		if (accessLevel != -1) {
			operatorBar.setSelected(accessLevel == 2);
			visitorBar.setSelected(accessLevel == 3);
			permissionBar.setDetailText(operatorBar.isSelected() ? R.string.operator
					: R.string.visitor);
			qrScanButton.setVisibility(View.GONE);
			userIdEdit.setEnabled(false);
			userIdEdit.setText(clientId);
			nicknameEdit.setText(nickname);
		}

	}

	@Override
	protected void initData() {
		// initViews reads the device, level, id and nickname stored here and finds views in the
		// layout set below, so this must run before it.
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		accessLevel = getIntent().getIntExtra("accessLevel", -1);
		clientId = getIntent().getStringExtra("clientID");
		nickname = getIntent().getStringExtra("nickname");

		setContentView(R.layout.activity_device_add_share_user);
	}

	@Override
	public void onTextChange(JEdit editText) {
		// The confirm button is enabled only while both fields are non-empty.
		boolean btnEnable = !userIdEdit.getText().toString().equals("")
				&& !nicknameEdit.getText().toString().equals("");
		topBar.setRightButtonEnable(btnEnable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the scanner launch in onClick; results longer than 50 characters
		// are ignored and the field keeps its text.
		if (requestCode == 1) {
			if (data != null) {
				String scanID = data.getStringExtra("scanID");
				Log.e("my", "scan:" + scanID);
				if (scanID.length() <= 50) {
					userIdEdit.setText(scanID);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Choosing operator or visitor updates both row selections and the permission text
		// together, keeping exactly one row selected.
		switch (v.getId()) {
		case R.id.image_qrscan:
			Intent intent = new Intent(context, QRScanActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.bar_operator:

			permissionBar.setDetailText(R.string.operator);
			operatorBar.setSelected(true);
			visitorBar.setSelected(false);

			break;

		case R.id.bar_visitor:

			permissionBar.setDetailText(R.string.visitor);
			operatorBar.setSelected(false);
			visitorBar.setSelected(true);

			break;

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.reset();
	}
}
