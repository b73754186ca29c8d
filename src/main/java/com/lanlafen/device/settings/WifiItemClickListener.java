package com.lanlafen.device.settings;

import android.view.View;

import com.lanlafen.util.DialogUtils;
import com.x.ifhome.R;

/**
 * Row click in NetSetActivity's Wi-Fi list: asks for the password of the tapped network. The
 * answer goes to WifiPasswordListener, which moves the device onto that network.
 */
class WifiItemClickListener implements View.OnClickListener {
    final NetSetActivity.WifiListAdapter adapter;
    final String ssid;

    WifiItemClickListener(NetSetActivity.WifiListAdapter adapter, String ssid) {
        this.adapter = adapter;
        this.ssid = ssid;
    }

    @Override
    public void onClick(View view) {
        DialogUtils.showInputDialog(adapter.activity.context, ssid,
                adapter.activity.context.getString(R.string.input_wifi_password),
                adapter.activity.context.getString(R.string.wifi_password), new WifiPasswordListener(this));
    }
}
