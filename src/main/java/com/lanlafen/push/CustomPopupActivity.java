/*
 * When a system notification is opened, takes the text of its summary before the first underscore
 * as a device id, passes it to PushClickActivity and closes itself.
 */
package com.lanlafen.push;

import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

public class CustomPopupActivity extends AndroidPopupActivity {


    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        //系统通知打开回调
        Log.e("my", "onSysNoticeOpened:" + title + " " + summary);
        // For example "A1_x" gives "A1"; a summary with no underscore is used whole.
        String deviceId = summary.split("_")[0];
        Intent intent = new Intent(this, PushClickActivity.class);
        intent.putExtra("deviceID" , deviceId);
        startActivity(intent);
        finish();

    }
}
