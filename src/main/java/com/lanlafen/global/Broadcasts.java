/*
 * Builds broadcast action names prefixed with the app's package name and sends intents through the
 * application context.
 */
package com.lanlafen.global;

import android.content.Intent;

public class Broadcasts
{
    /**
     * Read when the class loads, so App.instance must already be set before Broadcasts is first
     * used.
     */
    private static final String packageName = App.instance.getPackageName();

    static public class Actions
    {
        /**
         * Receivers must use these constants rather than rebuilding the strings, because the
         * separator after the package name differs between them.
         */
        public static final String refreshDeviceAction = packageName + "-ACTION_REFRESH_DEVICE";
        public static final String deviceShowModeChangeAction = packageName + "-ACTION_DEVICE_SHOW_MODE_CHANGE";
        public static final String tokenExpiredAction = packageName + "ACTION_TOKEN_EXPIRED";
        public static final String wxLoginResultAction = packageName + "ACTION_WX_LOGIN_RESULT";
        public static final String videoViewChangeAction = packageName + "ACTION_VIDEO_VIEW_CHANGE";
    };

    static public void broadcast(Intent intent)
    {
        App.instance.sendBroadcast(intent);
    }

    static public void broadcastAction(String action)
    {
        // Carries only the action, with no extras or target component.
        Intent intent = new Intent(action);
        App.instance.sendBroadcast(intent);
    }
}
