/*
 * Shows the Wi-Fi name and password as a QR code for a device to scan, then binds that device and
 * records it. initData reads the device and Wi-Fi values from the launching Intent and sets the
 * layout. initViews depends on that running first, because it finds views in that layout and
 * encodes the fields initData filled. Tapping the next bar starts a bind request, guarded by a
 * wait dialog and a 40-second timeout. The bind result, the timeout and the dialog's listeners
 * between them remove the pending timeout and reset configurator.
 */
package com.lanlafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cunoraz.gifview.library.GifView;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.QrCodeUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class QRSetWifi2Activity extends BaseActivity {
	ImageView qrImage;
	JBar nextBar;
	GifView loadingGif;

	String deviceId = "";
	String deviceName = "";
	String devicePassword = "";
	String wifiSsid = "";
	String wifiPassword = "";
	
	DeviceCommands configurator = new DeviceCommands();
	MaterialDialog waitDialog;
	/**
	 * Public and static, so every instance and other classes share it; it is emptied before each
	 * bind request.
	 */
	public static String pendingMessage = "";

	@Override
	protected void initViews() {
		qrImage = findViewById(R.id.image_qrcode);
		// Makes the QR image a square as wide as the screen, e.g. 1080 by 1080 pixels on a screen
		// 1080 pixels wide.
		ViewGroup.LayoutParams para = qrImage.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
	    dm = getResources().getDisplayMetrics();
		para.height = dm.widthPixels;
		para.width = dm.widthPixels;
		qrImage.setLayoutParams(para);
		// The payload joins SSID and password with a pipe, e.g. Home|pass1234, and Base64-encodes
		// the UTF-8 bytes; Base64.DEFAULT adds line breaks and a trailing newline, which become
		// part of the QR content.
		final String info = this.wifiSsid + "|" + this.wifiPassword;
		try {
			String base64String = Base64.encodeToString(info.getBytes("utf-8"), Base64.DEFAULT);
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_qrcode_set_net);
			Bitmap bm = QrCodeUtils.createQrCodeBitmap(base64String, 1280, logo);
			qrImage.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		nextBar = findViewById(R.id.bar_next);
		nextBar.setOnClickListener(this);

		loadingGif = findViewById(R.id.gifView);
		loadingGif.play();
	}

	@Override
	protected void initData() {
		// deviceName and devicePassword are absent when the previous screen had no DeviceInfo, so
		// they can be null here.
		deviceId = getIntent().getStringExtra("deviceID");
		deviceName = getIntent().getStringExtra("deviceName");
		devicePassword = getIntent().getStringExtra("devicePassword");
		wifiSsid = getIntent().getStringExtra("wifiSSID");
		wifiPassword = getIntent().getStringExtra("wifiPassword");
		setContentView(R.layout.activity_qr_set_wifi2);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_next) {
			waitDialog = DialogUtils.showLoadingDialogWithResId(context, R.string.please_wait);
			waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					configurator.reset();
					removeCallbacks(timeoutTask);
				}
			});
			waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					configurator.reset();
					removeCallbacks(timeoutTask);
				}
			});
			
			// The overall limit is 40000 ms; the 6000 given to setSendTimeout is a separate limit
			// on sending.
			postDelayed(timeoutTask, 40000L);
			configurator.setSendTimeout(6000);
			// A null or empty password falls back to a fixed default before binding.
			if (devicePassword == null || "".equals(devicePassword))
				devicePassword = "888888";
			pendingMessage = "";
			configurator.bindDevice(deviceId, devicePassword, new DeviceCommands.BindDeviceCallback() {	
				@Override
				public void onBindDeviceResult(String deviceID, int partAddress, int deviceType, int code) {
					// Dismissing also fires the dismiss listener, which resets configurator;
					// nulling the field stops timeoutTask from showing its error afterwards.
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					removeCallbacks(timeoutTask);
					
					DeviceInfo dev = DeviceManager.getInstance().getDevice(deviceID);
					// An unknown device is saved directly when a name came with the Intent; with
					// no name, AddDeviceActivity is started with only the ID.
					if (dev == null) {
						if (deviceName != null) {
							dev = new DeviceInfo();
							dev.setDeviceId(deviceID);
							dev.setDeviceName(deviceName);
							dev.setDevicePassword(devicePassword);
							DeviceManager.getInstance().addDevice(dev);
						} else {
							Intent intent = new Intent(context, AddDeviceActivity.class);
							intent.putExtra("deviceID", deviceID);						
			                context.startActivity(intent);
						}
					}
					
					finish();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		configurator.reset();
	}

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// A null waitDialog means the bind result arrived or the dialog was closed, so no
			// error is shown.
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
				configurator.reset();

				DialogUtils.showPromptDialog(context, R.string.error_qr_set_wifi, null);
			}
		}
	};
}
