/*
 * When the device connection drops, it re-queries the network configuration with a send timeout of
 * 10000; the reply goes through DeviceInfoCallback to the activity's applyDeviceInfo, which
 * rebuilds the screen.
 */
package com.lanlafen.device.settings;

import com.lanlafen.core.DeviceCommands;

class RebootWaitCallback implements DeviceCommands.DisconnectListener {
    final WifiConnectHolder holder;

    RebootWaitCallback(WifiConnectHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDisconnect() {
        holder.wrapper.itemListener.adapter.activity.configQuerier.setSendTimeout(10000);
        NetSetActivity activity = holder.wrapper.itemListener.adapter.activity;
        activity.configQuerier.getDeviceNetworkConfig(activity.device.getDeviceId(),
                holder.wrapper.itemListener.adapter.activity.device.getPassword(), new DeviceInfoCallback(this));
    }
}
