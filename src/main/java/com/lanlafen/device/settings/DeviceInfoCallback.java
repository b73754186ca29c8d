/*
 * Receives the reply to a network configuration query sent by RebootWaitCallback and forwards
 * every field unchanged to the activity's applyDeviceInfo, which updates both configs and rebuilds
 * the screen.
 */
package com.lanlafen.device.settings;

import com.lanlafen.core.DeviceCommands;

class DeviceInfoCallback implements DeviceCommands.NetworkConfigCallback {
    final RebootWaitCallback waitCallback;

    DeviceInfoCallback(RebootWaitCallback waitCallback) {
        this.waitCallback = waitCallback;
    }

    @Override
    public void onResult(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
        waitCallback.holder.wrapper.itemListener.adapter.activity.applyDeviceInfo(devId, result, type, dhcp, ip, mask, gate, dns1, dns2, ssid, ext);
    }
}
