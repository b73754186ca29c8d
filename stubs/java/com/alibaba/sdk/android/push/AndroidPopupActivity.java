// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): the activity a system notification
// of the push channel opens. It hands the notice carried by its start intent (string extras "title"
// and "summary", and a Bundle of string extras "extMap") to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openNotice(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNotice(intent);
    }

    private void openNotice(Intent intent) {
        if (intent == null || intent.getStringExtra("summary") == null) {
            return;
        }
        Map<String, String> extMap = new HashMap<>();
        Bundle ext = intent.getBundleExtra("extMap");
        if (ext != null) {
            for (String key : ext.keySet()) {
                extMap.put(key, ext.getString(key));
            }
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
