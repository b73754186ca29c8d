/*
 * Forwards every field of a network configuration query reply, requested by RebootRetryCallback,
 * unchanged to the activity's applyDeviceInfo, reaching the activity through that callback's
 * holder.
 */
package com.lanlafen.device.settings;

import com.lanlafen.core.DeviceCommands;

class DeviceInfoRetryCallback implements DeviceCommands.NetworkConfigCallback {
    final RebootRetryCallback retryCallback;

    DeviceInfoRetryCallback(RebootRetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void onResult(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
        retryCallback.holder.wrapper.itemListener.adapter.activity.applyDeviceInfo(devId, result, type, dhcp, ip, mask, gate, dns1, dns2, ssid, ext);
    }
}
