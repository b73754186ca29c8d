/*
 * Edits and saves a device's motion-detection grid. initData reads the device, the existing area
 * bytes and the grid's width and height from the intent, then sets the layout. initViews depends
 * on those fields and that layout: it sizes the grid view and wires the buttons. The top bar's
 * right button sends the view's current area bytes to the device.
 */
package com.lanlafen.device.settings;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.DeviceCommands.MotionDetectAreaCallback;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.MotionDetectAreaView;
import com.x.ifhome.R;

public class MotionDetectAreaSetActivity extends BaseActivity {
	DeviceInfo device;
	byte[] areaData = null;
	MotionDetectAreaView areaView;
	JTopBar topBar;
	JBar clearBar, drawAllBar;
	int areaWidth, areaHeight;
	DeviceCommands sdk = new DeviceCommands();
	MaterialDialog loadingDialog;

	@Override
	protected void initViews() {
		areaView = findViewById(R.id.motionDetectAreaView);
		// Both dimensions come from intent extras that default to 0. The caller must pass a
		// non-zero width, because the sizing below takes a remainder by it.
		areaView.setGridSize(areaWidth, areaHeight);
		areaView.setDevice(device);
		areaView.setAreaData(areaData);
		ViewGroup.LayoutParams area_params = areaView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;
		// width rounded down to a multiple of the grid width, height at 16:9
		area_params.width = widthPixels
				- (widthPixels % areaWidth);
		// For example, a 1080-pixel screen and a grid width of 22 give 1080 - 2 = 1078 pixels wide
		// and 1080 * 9 / 16 = 607 pixels high, using integer division.
		area_params.height = widthPixels * 9 / 16;
		areaView.setLayoutParams(area_params);

		topBar = findViewById(R.id.topBar);
		topBar.setRightButtonEnable(true);
		topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is kept in a field so the reply callback can dismiss it and
				// clear it.
				loadingDialog = DialogUtils.showLoadingDialog(context);
				sdk.setMotionDetectArea(device.getDeviceId(), device.getPassword(), 0, areaView.getAreaData(), new MotionDetectAreaCallback() {

					@Override
					public void onMotionAreaSet(String deviceid, int errorCode) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// Only codes 0 and 2 produce a toast; any other code just closes the
						// loading dialog.
						switch (errorCode) {
						case 0:
							ToastUtil.showShort(context, R.string.operator_success);
							break;
						case 2:
							ToastUtil.showShort(context, R.string.error_device_password);
							break;

						default:
							break;
						}
					}
				});
			}

		});

		clearBar = findViewById(R.id.bar_clear);
		clearBar.setOnClickListener(this);
		drawAllBar = (JBar) findViewById(R.id.bar_draw_all);
		drawAllBar.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		areaData = getIntent().getByteArrayExtra("data");
		areaWidth = getIntent().getIntExtra("width", 0);
		areaHeight = getIntent().getIntExtra("height", 0);
		Log.e("my", areaWidth + "  " + areaHeight);
		setContentView(R.layout.activity_device_motion_detect_area);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_clear:
			// Clearing and filling change only the view; nothing reaches the device until the top
			// bar's save.
			areaView.setAreaData(null);
			break;
		case R.id.bar_draw_all:
			areaView.refreshVisibility();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sdk.reset();
	}
}
