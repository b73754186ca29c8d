/*
 * Undoes a pending access-point join when the user cancels its progress dialog. It clears
 * pendingSsid and connecting, resets the client and removes the 60-second connectTimeout.
 */
package com.lanlafen;

import android.content.DialogInterface;

class ConnectCancelListener implements DialogInterface.OnCancelListener {
    final WifiConnectDialogCallback dialogCallback;
    ConnectCancelListener(WifiConnectDialogCallback c) {
        this.dialogCallback = c;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogCallback.itemListener.adapter.activity.pendingSsid = "";
        dialogCallback.itemListener.adapter.activity.connecting = false;
        dialogCallback.itemListener.adapter.activity.deviceClient.reset();
        dialogCallback.itemListener.adapter.activity.removeCallbacks(dialogCallback.itemListener.adapter.activity.connectTimeout);
    }
}
