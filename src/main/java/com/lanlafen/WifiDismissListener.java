/*
 * Resets the activity's device client whenever the loading dialog for an already-joined access
 * point is dismissed, including by the version reply.
 */
package com.lanlafen;

import android.content.DialogInterface;

class WifiDismissListener implements DialogInterface.OnDismissListener {
    final WifiItemClickListener itemListener;
    WifiDismissListener(WifiItemClickListener l) {
        this.itemListener = l;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        itemListener.adapter.activity.deviceClient.reset();

    }
}
