/*
 * Shows and toggles whether a device's cloud feature is on, and opens the order page. onResume
 * asks JNat for the current state each time the screen comes to the front, and a switch tap asks
 * JNat to set the opposite state. During either request the switch is locked and shows loading; on
 * success switchOn follows the answer, on error it stays as it was. Error codes 300 and 301 show a
 * message and close the screen.
 */
package com.lanlafen;

import android.content.Intent;
import android.view.View;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class CloudSetActivity extends BaseActivity {

    JBar orderBar;
    JBar switchBar;
    DeviceInfo device;
    /**
     * Last state confirmed through JNat; the switch view is reset to it after every request.
     */
    boolean switchOn = false;

    @Override
    protected void initViews() {
        orderBar = findViewById(R.id.bar_cloud_order);
        orderBar.setOnClickListener(this);
        switchBar = findViewById(R.id.bar_cloud_switch);
        switchBar.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the switch until a callback arrives, so taps cannot stack requests.
                switchBar.setLoading(true);
                switchBar.getSwitch().setClickable(false);
                JNat.getInstance().updateDevice(device.getDeviceId(), !switchOn, new JNat.UpdateDeviceCallback() {
                    @Override
                    public void onSuccess() {
                        // The stored state flips only on success, then the switch shows it.
                        switchOn = !switchOn;
                        switchBar.setLoading(false);
                        switchBar.getSwitch().setClickable(true);
                        switchBar.setSwitch(switchOn);
                    }

                    @Override
                    public void onError(int errorCode) {
                        switchBar.setLoading(false);
                        switchBar.getSwitch().setClickable(true);
                        // On failure the switch is reset to the unchanged stored state.
                        switchBar.setSwitch(switchOn);
                        // Codes 300 and 301 close the screen after their message; any other code
                        // is shown after the generic failure text.
                        if (errorCode == 300) {
                            ToastUtil.showShort(context, context.getString(R.string.error_cloud_no_admin));
                            finish();
                        } else if (errorCode == 301) {
                            ToastUtil.showShort(context, context.getString(R.string.error_cloud_no_permission));
                            finish();
                        } else {
                            ToastUtil.showShort(context, context.getString(R.string.operator_failed) + ":" + errorCode);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_cloud_set);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_cloud_order) {
            Intent intent = new Intent(context, CloudOrderActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the state on each resume, including after returning from the order page.
        switchBar.setLoading(true);
        switchBar.getSwitch().setClickable(false);
        JNat.getInstance().queryDeviceInfo(device.getDeviceId(), new JNat.DeviceInfoCallback() {
            @Override
            public void onSuccess(int code, boolean enabled, int type, String name, long time) {
                // Only the enabled flag of the answer is used.
                switchOn = enabled;
                switchBar.setLoading(false);
                switchBar.getSwitch().setClickable(true);
                switchBar.setSwitch(switchOn);
            }

            @Override
            public void onError(int errorCode) {
                switchBar.setLoading(false);
                switchBar.getSwitch().setClickable(true);
                switchBar.setSwitch(switchOn);
                if (errorCode == 300) {
                    ToastUtil.showShort(context, context.getString(R.string.error_cloud_no_admin));
                    finish();
                } else if (errorCode == 301) {
                    ToastUtil.showShort(context, context.getString(R.string.error_cloud_no_permission));
                    finish();
                } else {
                    ToastUtil.showShort(context, context.getString(R.string.operator_failed) + ":" + errorCode);

                }
            }
        });
    }
}
