/*
 * Screen that reads and changes a device's speaker and microphone sensitivity. Each setting has
 * its own bar and its own command client, so the two reads and later writes run independently. A
 * bar stays loading and unclickable until the device reports a value. Tapping it opens a wheel
 * dialog, sends the chosen position as the new value, and shows what the device reports back. Both
 * clients are reset when the screen is destroyed.
 */
package com.lanlafen.device.settings;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class AudioSetActivity extends BaseActivity {

	int accessLevel;
	DeviceInfo device;

	JBar speakBar;
	JBar micBar;

	int speakSensitivity;
	int micSensitivity;

	MaterialDialog sensitivityDialog;

	/**
	 * Separate clients per setting, so a speaker request and a mic request can be outstanding at
	 * once without sharing one client.
	 */
	DeviceCommands speakClient = new DeviceCommands();
	DeviceCommands micClient = new DeviceCommands();

	@Override
	protected void initViews() {
		speakBar = findViewById(R.id.bar_speak_value);
		micBar = findViewById(R.id.bar_mic_value);

		// Bars stay unclickable until their initial read succeeds, so no dialog can open before a
		// current value is known.
		speakBar.setClickable(false);
		micBar.setClickable(false);

		speakBar.setLoading(true);
		speakBar.setOnClickListener(this);

		micBar.setLoading(true);
		micBar.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		accessLevel = getIntent().getIntExtra("accessLevel", 2);
		device = (DeviceInfo) getIntent().getSerializableExtra("device");

		setContentView(R.layout.activity_device_audio_set);

		speakClient.getSpeakerValue(device.getDeviceId(), device.getDevicePassword(), 0,
				new DeviceCommands.SpeakerValueCallback() {
					@Override
					public void onResult(String result, int errorCode,
							int seq, int sensitivity) {
						// A failed read stops the spinner but leaves the bar unclickable, so that
						// setting cannot be edited on this screen.
						if (errorCode != 0) {
							speakBar.setLoading(false);
							return;
						}
						speakSensitivity = sensitivity;

						speakBar.setLoading(false);
						speakBar.setClickable(true);

						speakBar.setDetailText("" + speakSensitivity);
					}
				});

		// Mirrors the speaker read above, storing the result in micSensitivity and enabling
		// micBar.
		micClient.getDeviceMicValue(device.getDeviceId(), device.getDevicePassword(), 0,
				new DeviceCommands.MicValueListener() {

					@Override
					public void onResult(String result, int errorCode,
							int seq, int sensitivity) {
						if (errorCode != 0) {
							micBar.setLoading(false);
							return;
						}
						micSensitivity = sensitivity;

						micBar.setLoading(false);
						micBar.setClickable(true);

						micBar.setDetailText("" + micSensitivity);
					}
				});
	}

	@Override
	public void onClick(View view) {
		WheelView spinSensitivity;

		switch (view.getId()) {
		case R.id.bar_speak_value:

			sensitivityDialog = new MaterialDialog.Builder(context)
					.title(R.string.choose_sensitivity)
					.customView(R.layout.dialog_sensitivity, true)
					.positiveText(R.string.sure)
					.negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
						}

						@Override
						public void onNeutral(MaterialDialog dialog) {
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							WheelView spinSensitivity = (WheelView) dialog
									.getCustomView().findViewById(R.id.date_sensitivity);

							int position = spinSensitivity.getCurrentItem();
							// The bar is locked while the write is in flight, so a second dialog
							// cannot start an overlapping request.
							sensitivityDialog.dismiss();

							speakBar.setLoading(true);
							speakBar.setClickable(false);

							speakClient.setSpeakValue(device.getDeviceId(),
									device.getDevicePassword(), position, 0,
									new DeviceCommands.SpeakValueListener() {
										@Override
										public void onSpeakValueResult(
												String result, int errorCode,
												int seq, int sensitivity) {

											// Shows the value the device reports back, not the
											// position that was chosen; a refusal keeps the old one.
											if (errorCode == 0) {
												speakSensitivity = sensitivity;
											} else {
												ToastUtil.showShort(context, R.string.operator_failed);
											}

											speakBar.setLoading(false);
											speakBar.setClickable(true);
											speakBar
													.setDetailText(""
															+ speakSensitivity);
										}
									});
						}
					}).show();

			// The wheel is set up after show() using the custom view the builder inflated;
			// onPositive later reads it back from the same dialog.
			spinSensitivity = (WheelView) sensitivityDialog.getCustomView()
					.findViewById(R.id.date_sensitivity);
			spinSensitivity.setViewAdapter(new DateWheelAdapter(context, 0,
					100));
			// The stored value is used directly as the wheel position, the inverse of onPositive
			// sending the position as the value.
			spinSensitivity.setCurrentItem(speakSensitivity);
			// Cyclic means scrolling past either end wraps around to the other.
			spinSensitivity.setCyclic(true);

			break;

		case R.id.bar_mic_value:

			sensitivityDialog = new MaterialDialog.Builder(context)
					.title(R.string.choose_sensitivity)
					.customView(R.layout.dialog_sensitivity, true)
					.positiveText(R.string.sure)
					.negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
						}

						@Override
						public void onNeutral(MaterialDialog dialog) {
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							WheelView spinSensitivity = (WheelView) dialog
									.getCustomView().findViewById(R.id.date_sensitivity);

							int position = spinSensitivity.getCurrentItem();
							sensitivityDialog.dismiss();

							micBar.setLoading(true);
							micBar.setClickable(false);

							// Mic path follows the speaker path: the reported sensitivity replaces
							// the stored one only when errorCode is 0.
							micClient.setMicValue(device.getDeviceId(),
									device.getDevicePassword(), position, 0,
									new DeviceCommands.SetMicValueCallback() {

										@Override
										public void onMicValueSet(String result,
												int errorCode, int seq,
												int sensitivity) {
											if (errorCode == 0) {
												micSensitivity = sensitivity;
											} else {
												ToastUtil.showShort(context, R.string.operator_failed);
											}

											micBar.setLoading(false);
											micBar.setClickable(true);
											// Runs on failure too, so the bar is unlocked and
											// shows the previous value after the toast.
											micBar.setDetailText(""
													+ micSensitivity);
										}
									});

						}
					}).show();

			spinSensitivity = (WheelView) sensitivityDialog.getCustomView()
					.findViewById(R.id.date_sensitivity);
			spinSensitivity.setViewAdapter(new DateWheelAdapter(context, 0,
					100));
			spinSensitivity.setCurrentItem(micSensitivity);
			spinSensitivity.setCyclic(true);

			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both clients are reset here because either may still have a request pending when the
		// screen closes.
		speakClient.reset();
		micClient.reset();
	}
}
