/*
 * Resets the activity's device client when the user cancels the loading dialog shown while
 * querying a device whose access point is already joined.
 */
package com.lanlafen;

import android.content.DialogInterface;

class WifiCancelListener implements DialogInterface.OnCancelListener {
    final WifiItemClickListener itemListener;
    WifiCancelListener(WifiItemClickListener l) {
        this.itemListener = l;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        itemListener.adapter.activity.deviceClient.reset();
    }
}
