/*
 * Forwards a network configuration set reply unchanged to the activity's onSetConfigResult, as
 * ConfigResultCallback does, reaching the activity through the holder's field chain.
 */
package com.lanlafen.device.settings;

import com.lanlafen.core.DeviceCommands;

class ConfigRetryCallback implements DeviceCommands.SetNetworkConfigCallback {
    final WifiConnectHolder holder;

    ConfigRetryCallback(WifiConnectHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onNetworkConfig(String devId, int result) {
        holder.wrapper.itemListener.adapter.activity.onSetConfigResult(devId, result);
    }
}
