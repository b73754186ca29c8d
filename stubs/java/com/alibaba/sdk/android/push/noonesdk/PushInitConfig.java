// Stand-in for the Alibaba Cloud push SDK (not on Maven Central): the settings PushServiceFactory.init
// takes, built with the Builder calls the app makes.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.Application;

/**
 * Only stores the settings: nothing here reads the two channel-process flags, while the real SDK
 * applies them to its channel process.
 */
public class PushInitConfig {
    final Application application;
    final boolean channelProcessDisabled;
    final boolean channelProcessHeartbeatDisabled;

    PushInitConfig(Builder builder) {
        application = builder.application;
        channelProcessDisabled = builder.channelProcessDisabled;
        channelProcessHeartbeatDisabled = builder.channelProcessHeartbeatDisabled;
    }

    public static class Builder {
        private Application application;
        private boolean channelProcessDisabled;
        private boolean channelProcessHeartbeatDisabled;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder disableChannelProcess(boolean disable) {
            channelProcessDisabled = disable;
            return this;
        }

        public Builder disableChannelProcessHeartbeat(boolean disable) {
            channelProcessHeartbeatDisabled = disable;
            return this;
        }

        public PushInitConfig build() {
            return new PushInitConfig(this);
        }
    }
}
