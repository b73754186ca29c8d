package com.lanlafen.push;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.lanlafen.global.App;

/**
 * Receives the alarm messages of the push channel and shows each as a notification that opens the
 * device's live view.
 */
public class MyMessageReceiver extends MessageReceiver {
    @Override
    protected void onNotification(Context context, String title, String summary) {
        // As in CustomPopupActivity, the device ID is the summary text before the first underscore.
        App.instance.showNotification(summary.split("_")[0], title, summary);
    }
}
