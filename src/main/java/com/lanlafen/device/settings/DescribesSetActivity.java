/*
 * Shows a device's ISP and MCU descriptions and, for certain product ids, its SIM information. The
 * device comes from the intent in initData, which sets the layout and asks the device for a list
 * of description strings. initViews puts every bar into loading and hides the SIM bar for other
 * models. The callback fills the bars by position in the returned list.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.List;

public class DescribesSetActivity extends BaseActivity {
    DeviceInfo device;
    DeviceCommands describesClient = new DeviceCommands();

    JBar bar_isp, bar_mcu, bar_sim;

    @Override
    protected void initViews() {
        bar_isp = findViewById(R.id.bar_isp);
        bar_mcu = (JBar) findViewById(R.id.bar_mcu);
        bar_sim = (JBar) findViewById(R.id.bar_sim);

        bar_isp.setLoading(true);
        bar_mcu.setLoading(true);
        bar_sim.setLoading(true);
        // Only these models report SIM information.
        if (device.getProductId() == 23031500003L || device.getProductId() == 23042500001L || device.getProductId() == 23042500001L) {
            bar_sim.setVisibility(View.VISIBLE);
        } else {
            bar_sim.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The DeviceInfo comes from the "device" intent extra, and the layout is set before the
        // request so its result can fill the bars.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_describes);
        describesClient.getSystemDescribes(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.StringListCallback() {
            @Override
            public void onResult(String deviceId, int type, List<String> values) {
                // Entry 0 goes to the ISP bar and entry 1 to the MCU bar; with fewer than two
                // entries every bar keeps loading. A third entry fills the SIM bar only on the SIM
                // models.
                if (values.size() >= 2) {
                    bar_isp.setLoading(false);
                    bar_mcu.setLoading(false);
                    bar_isp.setDetailText(values.get(0));
                    bar_mcu.setDetailText(values.get(1));
                    if (values.size() > 2 && (device.getProductId() == 23031500003L || device.getProductId() == 23042500001L || device.getProductId() == 23042500001L)) {
                        bar_sim.setLoading(false);
                        bar_sim.setDetailText(values.get(2));
                    }
                }
                // Each returned value is written to the log at error level under the tag "qqq".
                for (String value : values
                ) {
                    Log.e("qqq",value);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The description client is reset after the base teardown.
        describesClient.reset();
    }
}
