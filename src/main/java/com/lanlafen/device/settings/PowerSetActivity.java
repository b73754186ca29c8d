/*
 * Shows and toggles a device's low-battery power mode at index 0. initData sends the first query
 * and updateLowBatteryState fills in the switch; each switch tap sends the opposite of
 * lowBatteryState, and applyLowBatteryState handles the reply. Both handlers clear the loading
 * state and store the reported operation on success. On code 2 they report a wrong password and
 * close the screen.
 */
package com.lanlafen.device.settings;

import android.view.View;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class PowerSetActivity extends BaseActivity {

    JBar lowBatteryBar;
    DeviceCommands api = new DeviceCommands();

    DeviceInfo device;
    /**
     * Last mode the device reported, where 1 shows the switch on; the tap handler sends its
     * opposite.
     */
    int lowBatteryState = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.reset();
    }

    @Override
    protected void initViews() {
        lowBatteryBar = findViewById(R.id.bar_low_battery);
        // Stays in the loading state until the first query answers.
        lowBatteryBar.setLoading(true);
        lowBatteryBar.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowBatteryBar.setLoading(true);
                api.setPowerMode(device.getDeviceId(), device.getPassword(),
                        lowBatteryState == 0 ? 1 : 0, 0, new DeviceCommands.PowerModeCallback() {
                            @Override
                            public void onResult(String deviceId, int errCode, int index, int operation) {
                                applyLowBatteryState(deviceId, errCode, index, operation);
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_power_set);
        api.getPowerMode(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.GetPowerModeCallback() {
            @Override
            public void onPowerMode(String deviceId, int errCode, int index, int operation) {
                updateLowBatteryState(deviceId, errCode, operation);
            }
        });
    }

    protected void updateLowBatteryState(String deviceId, int errCode, int operation) {
        lowBatteryBar.setLoading(false);
        // Other error codes only clear the loading state, leaving the switch and the stored state
        // unchanged.
        if (errCode == 0) {
            lowBatteryState = operation;
            lowBatteryBar.setSwitch(operation == 1);
        } else if (errCode == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
            // Passes 2 back to the caller as the result before closing.
            setResult(errCode);
            finish();
        }
    }

    protected void applyLowBatteryState(String deviceId, int errCode, int index, int operation) {
        lowBatteryBar.setLoading(false);
        if (errCode == 0) {
            lowBatteryState = operation;
            lowBatteryBar.setSwitch(operation == 1);
        } else if (errCode == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(errCode);
            finish();
        }
    }
}
