// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): initialises the push channel and
// hands out the one CloudPushService of the process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();
    private static PushInitConfig config;
    private static Context context;

    public static void init(PushInitConfig initConfig) {
        config = initConfig;
        context = initConfig.application;
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
