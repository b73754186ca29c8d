/*
 * Runs the same cleanup as the cancel listener whenever the join progress dialog is dismissed,
 * including the dismiss calls in the version reply and in connectTimeout, so no join stays
 * pending.
 */
package com.lanlafen;

import android.content.DialogInterface;

class ConnectDismissListener implements DialogInterface.OnDismissListener {
    final WifiConnectDialogCallback dialogCallback;
    ConnectDismissListener(WifiConnectDialogCallback c) {
        this.dialogCallback = c;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialogCallback.itemListener.adapter.activity.pendingSsid = "";
        dialogCallback.itemListener.adapter.activity.connecting = false;
        dialogCallback.itemListener.adapter.activity.deviceClient.reset();
        dialogCallback.itemListener.adapter.activity.removeCallbacks(dialogCallback.itemListener.adapter.activity.connectTimeout);
    }
}
