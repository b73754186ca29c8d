/*
 * Handles the version reply for a device whose access point the phone had already joined. It
 * dismisses the loading dialog, which also resets the client through WifiDismissListener, then
 * opens AddDeviceActivity with the replying device ID and closes the search screen.
 */
package com.lanlafen;

import android.content.Intent;

import com.lanlafen.core.DeviceCommands;

class WifiConnectCallback implements DeviceCommands.DeviceVersionCallback {
    final WifiItemClickListener itemListener;
    WifiConnectCallback(WifiItemClickListener l) {
        this.itemListener = l;
    }
    @Override
    public void onResult(String deviceID, int errorCode, int netMode, String doorList, int productID, boolean USBThrough, long RTC) {
        itemListener.adapter.activity.loadingDialog.dismiss();
        itemListener.adapter.activity.loadingDialog = null;

        Intent intent = new Intent(itemListener.adapter.activity.context, AddDeviceActivity.class);
        intent.putExtra("deviceID", deviceID);
        itemListener.adapter.activity.context.startActivity(intent);
        itemListener.adapter.activity.finish();
    }
}
