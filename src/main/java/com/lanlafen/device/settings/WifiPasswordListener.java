package com.lanlafen.device.settings;

import com.lanlafen.util.DialogUtils;

/**
 * Receives the Wi-Fi password typed for the network chosen in NetSetActivity's list and starts the
 * switch.
 */
class WifiPasswordListener implements DialogUtils.InputConfirmListener {
    final WifiItemClickListener itemListener;

    WifiPasswordListener(WifiItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onInputConfirmed(String input) {
        new WifiConnectHolder(this, input).connect();
    }
}
