/*
 * Reads a device's wired and Wi-Fi network settings and shows them read-only, and for device type
 * 13 shows a signal level the user can change. initData takes the DeviceInfo from the "device"
 * intent extra, sets the layout and starts the asynchronous config requests. initViews binds the
 * bars, and for type 13 hides the Wi-Fi section and requests the signal level. Each callback fills
 * its bars or, on code 2, shows a password error and closes the screen with that code. Tapping the
 * loaded signal bar opens a 1–13 wheel dialog and sends the chosen level.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class NvrNetSetActivity extends BaseActivity {

    JBar wiredTitle, wifiTitle;

    LinearLayout wiredLayout, wifiLayout;
    JBar wiredDhcpEnable;
    JBar wiredIp;
    JBar wiredMask;
    JBar wiredGateway;
    JBar wiredDns1;
    JBar wiredDns2;

    JBar wifiDhcpEnable;
    JBar wifiIp;
    JBar wifiMask;
    JBar wifiGateway;
    JBar wifiDns1;
    JBar wifiDns2;

    JBar signalBar;

    MaterialDialog dialog;

    DeviceInfo device;

    /**
     * Each query has its own DeviceCommands so that each can be reset separately in onDestroy.
     */
    DeviceCommands wiredRequest = new DeviceCommands();
    DeviceCommands wifiRequest = new DeviceCommands();
    DeviceCommands signalRequest = new DeviceCommands();

    /**
     * Holds the last level a successful signal callback returned; it stays 0 until one arrives,
     * and it seeds the wheel's position in onClick.
     */
    int signalLevel = 0;

    @Override
    protected void initViews() {

        wiredTitle = findViewById(R.id.bar_wired_net_title);
        wifiTitle = (JBar) findViewById(R.id.bar_wifi_net_title);

        wiredLayout = findViewById(R.id.layout_wired);
        wifiLayout = (LinearLayout) findViewById(R.id.layout_wifi);

        wiredDhcpEnable = findViewById(R.id.bar_wired_net_dncp_enable);
        wiredIp = findViewById(R.id.bar_wired_net_ip);
        wiredMask = findViewById(R.id.bar_wired_net_mask);
        wiredGateway = findViewById(R.id.bar_wired_net_gateway);
        wiredDns1 = findViewById(R.id.bar_wired_net_dns1);
        wiredDns2 = findViewById(R.id.bar_wired_net_dns2);

        wifiDhcpEnable = findViewById(R.id.bar_wifi_net_dncp_enable);
        wifiIp = findViewById(R.id.bar_wifi_net_ip);
        wifiMask = findViewById(R.id.bar_wifi_net_mask);
        wifiGateway = findViewById(R.id.bar_wifi_net_gateway);
        wifiDns1 = findViewById(R.id.bar_wifi_net_dns1);
        wifiDns2 = findViewById(R.id.bar_wifi_net_dns2);

        // Device type 13 shows no Wi-Fi section
        if (device.getDeviceType() == 13) {
            wifiTitle.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
            wifiDhcpEnable.setVisibility(View.GONE);
            wifiIp.setVisibility(View.GONE);
            wifiMask.setVisibility(View.GONE);
            wifiGateway.setVisibility(View.GONE);
            wifiDns1.setVisibility(View.GONE);
            wifiDns2.setVisibility(View.GONE);
        }

        signalBar = findViewById(R.id.bar_net_signal);
        signalBar.setOnClickListener(this);

        // The bar stays untappable until a signal read succeeds, so the dialog only opens once
        // signalLevel holds a device value.
        signalBar.setClickable(false);

        if(device.getDeviceType() == 13) {
            signalBar.setVisibility(View.VISIBLE);
            // The signal is read only for type 13, the same type whose Wi-Fi section is hidden
            // above.
            signalRequest.getDeviceNetSignal(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.NetSignalListener() {

                @Override
                public void onResult(String devicdId, int code, int resultCode, int level) {
                    // Loading stops whatever the outcome, but a failed read leaves the bar
                    // unclickable and its text unchanged.
                    signalBar.setLoading(false);
                    if (code == 0) {
                        signalBar.setClickable(true);
                        signalLevel = level;
                        signalBar.setDetailText(level + "");
                    }
                }
            });
        }

        // All three spinners start here, and each is cleared only by its own callback.
        wiredTitle.setLoading(true);
        wifiTitle.setLoading(true);
        signalBar.setLoading(true);

    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        // setContentView runs before initViews' findViewById calls so that the views exist when
        // they are bound.
        setContentView(R.layout.activity_device_nvr_net_set);

        // The wired config is requested for every device type, while the Wi-Fi request below is
        // skipped for type 13.
        wiredRequest.getWiredNetworkConfig(device.getDeviceId(), device.getPassword(), new DeviceCommands.WiredNetworkConfigCallback() {
            @Override
            public void onResult(String devicdId, int code, boolean enable,
                                 String ip, String mask, String gw, String dns1, String dns2) {
                wiredTitle.setLoading(false);
                // On success the hidden wired section is revealed and the DHCP flag is shown as an
                // enabled or disabled string.
                if (code == 0) {
                    wiredLayout.setVisibility(View.VISIBLE);
                    wiredTitle.setBottomLineVisibility(View.GONE);
                    wiredDhcpEnable.setDetailText(enable ? R.string.enable : R.string.disabled);
                    wiredIp.setDetailText(ip);
                    wiredMask.setDetailText(mask);
                    wiredGateway.setDetailText(gw);
                    wiredDns1.setDetailText(dns1);
                    wiredDns2.setDetailText(dns2);
                } else if (code == 6) {
                    wiredTitle.setArrowIcon(R.drawable.ic_warn);
                    wiredTitle.setArrowEnabled(true);
                    wiredTitle.setDetailText(R.string.no_internet_connection);
                } else if (code == 2) {
                    ToastUtil.showShort(context, R.string.error_device_password);
                    NvrNetSetActivity.this.setResult(code);
                    finish();
                }
            }
        });

        // This must use the same type test as initViews, or a hidden Wi-Fi section would be
        // filled.
        if(device.getDeviceType() != 13) {
            wifiRequest.getWifiNetworkConfig(device.getDeviceId(), device.getPassword(), new DeviceCommands.WifiNetworkConfigCallback() {
                @Override
                public void onWifiNetworkConfigResult(String devicdId, int code, String ssid, boolean enable,
                                                      String ip, String mask, String gw, String dns1, String dns2) {
                    wifiTitle.setLoading(false);
                    if (code == 0) {
                        wifiLayout.setVisibility(View.VISIBLE);
                        wifiTitle.setBottomLineVisibility(View.GONE);
                        wifiTitle.setDetailText(ssid);
                        wifiDhcpEnable.setDetailText(enable ? R.string.enable : R.string.disabled);
                        wifiIp.setDetailText(ip);
                        wifiMask.setDetailText(mask);
                        wifiGateway.setDetailText(gw);
                        wifiDns1.setDetailText(dns1);
                        wifiDns2.setDetailText(dns2);

                    } else if (code == 7) {
                        wifiTitle.setArrowIcon(R.drawable.ic_warn);
                        wifiTitle.setArrowEnabled(true);
                        wifiTitle.setDetailText(R.string.no_internet_connection);
                    } else if (code == 2) {
                        ToastUtil.showShort(context, R.string.error_device_password);
                        NvrNetSetActivity.this.setResult(code);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_net_signal) {
            // The dialog is kept in a field so that onPositive can dismiss it through
            // NvrNetSetActivity.this.dialog.
            dialog = new MaterialDialog.Builder(context)
                    .title(R.string.choose_net_signal).customView(R.layout.dialog_sensitivity, true).positiveText(R.string.sure).negativeText(R.string.cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            View vew = dialog.getCustomView();
                            final WheelView dateSensitivity = vew.findViewById(R.id.date_sensitivity);
                            // Wheel items are indexed from 0 while levels run from 1, so item 4
                            // becomes level 5.
                            int sensitivity = dateSensitivity.getCurrentItem() + 1;
                            Log.e("qq", sensitivity + "");
                            NvrNetSetActivity.this.dialog.dismiss();

                            // The bar is locked while the new level is sent, so a second dialog
                            // cannot start another request.
                            signalBar.setLoading(true);
                            signalBar.setClickable(false);

                            // The chosen level goes through the same signalRequest that did the
                            // initial read.
                            signalRequest.setDeviceNetSignal(device.getDeviceId(), device.getPassword(), sensitivity, 0, new DeviceCommands.NetSignalCallback() {

                                @Override
                                public void onNetSignal(String devicdId, int code, int result, int level) {
                                    signalBar.setLoading(false);
                                    signalBar.setClickable(true);
                                    // The bar is clickable again whatever the result, but
                                    // signalLevel and the shown text change only on code 0, using
                                    // the level the device reports back.
                                    if (code == 0) {
                                        signalLevel = level;
                                        signalBar.setDetailText(level + "");
                                    }
                                }
                            });
                        }

                    }).show();

            // The wheel only exists once the dialog has been built with dialog_sensitivity, so it
            // is set up here, after show().
            WheelView dateSensitivity = (WheelView) dialog.getCustomView()
                    .findViewById(R.id.date_sensitivity);
            // The adapter spans the values 1 to 13, which matches the +1 mapping in onPositive.
            dateSensitivity.setViewAdapter(new DateWheelAdapter(context, 1, 13));
            // This is the reverse of that mapping, so a stored level of 5 puts the wheel on item
            // 4.
            dateSensitivity.setCurrentItem(signalLevel - 1);
            // With cyclic scrolling on, the wheel wraps from 13 back to 1.
            dateSensitivity.setCyclic(true);
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy() runs first, and the pending requests are reset after it.
        super.onDestroy();

        // Resets the wired, Wi-Fi and signal requests when the screen is destroyed.
        wiredRequest.reset();
        wifiRequest.reset();
        signalRequest.reset();
    }
}
