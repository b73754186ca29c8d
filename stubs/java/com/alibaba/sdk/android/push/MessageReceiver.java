// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): the receiver an app extends to get
// the messages of its push channel. A message is a broadcast with the action ACTION_MESSAGE, carrying
// string extras "title" and "summary" like the notices AndroidPopupActivity opens; each one is handed
// to onNotification.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MESSAGE.equals(intent.getAction()) || intent.getStringExtra("summary") == null) {
            return;
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"));
    }

    protected abstract void onNotification(Context context, String title, String summary);
}
