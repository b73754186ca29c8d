/*
 * Opens with a query for the device's clock and shows the time in the device's own zone on
 * deviceTimeBar. Tapping syncTimeBar sends the phone's current time and whole-hour zone, then
 * queries again to show what the device now holds. Both requests use the id and password of the
 * DeviceInfo from the "device" extra. A reply code of 2 ends the screen with 2 as its result.
 */
package com.lanlafen.device.settings;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows the device's date and time and sets it to the phone's current time and time zone.
 */
public class TimeSetActivity extends BaseActivity {
    JBar deviceTimeBar;
    JBar syncTimeBar;
    DeviceInfo device;
    MaterialDialog loadingDialog;

    /**
     * Query and set each use their own DeviceCommands, and onDestroy resets both.
     */
    DeviceCommands timeQuerier = new DeviceCommands();
    DeviceCommands timeSetter = new DeviceCommands();

    @Override
    protected void initViews() {
        deviceTimeBar = findViewById(R.id.bar_device_time);
        syncTimeBar = findViewById(R.id.bar_sync_time);
        syncTimeBar.setOnClickListener(this);
        deviceTimeBar.setLoading(true);
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_time_set);
        readDeviceTime();
    }

    private void readDeviceTime() {
        deviceTimeBar.setLoading(true);
        timeQuerier.getDeviceTime(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceTimeCallback() {
            @Override
            public void onResult(String deviceId, int error, long seconds, int timezone) {
                // Any reply stops the spinner. Errors other than 2 leave the detail text as it
                // was.
                deviceTimeBar.setLoading(false);
                if (error == 0) {
                    // The device reports UTC seconds and its zone as whole hours from UTC.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // The zone becomes a GMT id: 8 gives GMT+8 and -5 gives GMT-5. The same text
                    // is appended after the formatted time.
                    format.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", timezone)));
                    deviceTimeBar.setDetailText(format.format(new Date(seconds * 1000)) + String.format(Locale.US, " GMT%+d", timezone));
                } else if (error == 2) {
                    ToastUtil.showShort(context, R.string.error_device_password);
                    setResult(error);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bar_sync_time) {
            loadingDialog = DialogUtils.showLoadingDialog(context);
            long now = System.currentTimeMillis();
            // Integer division keeps whole hours and truncates toward zero, so an offset of
            // 19800000 ms (5.5 h) is sent as 5. getOffset at now includes any daylight saving in
            // effect.
            int timezone = TimeZone.getDefault().getOffset(now) / 3600000;
            // now / 1000 converts milliseconds into the seconds the device works in.
            timeSetter.setDeviceTime(device.getDeviceId(), device.getPassword(), now / 1000, timezone, new DeviceCommands.DeviceTimeListener() {
                @Override
                public void onResult(String deviceId, int result) {
                    // The dialog is dismissed on every reply, whatever the result.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (result == 0) {
                        ToastUtil.showShort(context, R.string.operator_success);
                        // The clock is reread so the bar shows what the device reports rather than
                        // the phone's own time.
                        readDeviceTime();
                    } else if (result == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                        setResult(result);
                        finish();
                    } else {
                        ToastUtil.showShort(context, R.string.operator_failed);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeQuerier.reset();
        timeSetter.reset();
    }
}
