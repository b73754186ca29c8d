package com.lanlafen.device.settings;

import com.lanlafen.util.DialogUtils;

/**
 * Sends the chosen Wi-Fi network and password to the device, keeping its current address
 * settings. A reply goes to ConfigResultCallback. The device usually drops off while it joins the
 * new network, so the request times out instead, and RebootWaitCallback then re-reads the config.
 */
class WifiConnectHolder {
    final WifiPasswordListener wrapper;
    final String wifiPassword;

    WifiConnectHolder(WifiPasswordListener wrapper, String wifiPassword) {
        this.wrapper = wrapper;
        this.wifiPassword = wifiPassword;
    }

    void connect() {
        NetSetActivity activity = wrapper.itemListener.adapter.activity;
        NetSetActivity.NetConfig config = activity.savedConfig;
        activity.progressDialog = DialogUtils.showLoadingDialog(activity.context);
        activity.configSetter.setSendTimeout(10000);
        activity.configSetter.setRetryCount(10000);
        // Network type 1 is wireless, as in NetSetActivity's own save.
        activity.configSetter.setDeviceNetworkConfig(activity.device.getDeviceId(), activity.device.getPassword(), 1,
                config.dhcpEnabled, config.ipAddress, config.subnetMask, config.gateway, config.dns1, config.dns2,
                wrapper.itemListener.ssid, wifiPassword, new ConfigResultCallback(this));
        activity.configSetter.setReadyCallback(new RebootWaitCallback(this));
    }
}
