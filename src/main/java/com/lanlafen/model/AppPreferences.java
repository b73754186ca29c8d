/*
 * Stores app settings and last-login details as key/value pairs in one private SharedPreferences
 * file named "JNat", reached through a single shared instance. Each getter opens that file from
 * the given Context and reads one key with a fixed default. Each setter opens an editor, writes
 * one key and calls commit, which writes to disk before returning. Per-channel and per-user values
 * append the channel UID or user ID to the key after a dash, so every ID gets its own entry. The
 * instance keeps no state of its own; all data lives in the preferences file.
 */
package com.lanlafen.model;

import android.content.Context;
import android.content.SharedPreferences.Editor;

public class AppPreferences {
    /**
     * Created lazily by getInstance; the private constructor stops other classes from making more.
     */
    private static AppPreferences instance = null;

    private AppPreferences() {
    }

    /**
     * The method is synchronized on the class, so two threads calling it at once cannot both see
     * null and create separate instances; every call after the first returns the same object.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * The key is the fixed prefix plus the UID, so UID "abc" gives
     * "KEY_DEVICE_CHANNEL_FLIPED-abc"; a channel never written reads as false. The setter must
     * build the key with the exact same spelling, or it writes a separate entry.
     */
    public boolean isDeviceChannelFlipped(Context context, String channelUid) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_DEVICE_CHANNEL_FLIPED-" + channelUid, false);
    }

    public void setDeviceChannelFlipped(Context context, String channelUid, boolean flip) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_DEVICE_CHANNEL_FLIPED-" + channelUid, flip);
        // commit blocks until the value is written and returns whether it succeeded; that result
        // is ignored here, as in every setter of this class.
        editor.commit();
    }

    public boolean isGridShow(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_GRID_SHOW", false);
    }

    public void setGridShow(Context context, boolean show) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_GRID_SHOW", show);
        editor.commit();
    }

    public boolean isHardwareDecodeEnabled(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_HARDWARE_DECODE_ENABLE", false);
    }

    public void setHardwareDecodeEnabled(Context context, boolean enabled) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_HARDWARE_DECODE_ENABLE", enabled);
        editor.commit();
    }

    /**
     * Returns 0 when no count has been stored for this user ID, because the default passed,
     * Context.MODE_PRIVATE, equals 0.
     */
    public int getLocalImageUnreadCount(Context context, String userId) {
        return context.getSharedPreferences("JNat", 0).getInt("KEY_LOCAL_IMAGE_UNREAD_COUNT-" + userId, Context.MODE_PRIVATE);
    }

    public void setLocalImageUnreadCount(Context context, String userId, int c) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putInt("KEY_LOCAL_IMAGE_UNREAD_COUNT-" + userId, c);
        editor.commit();
    }

    public int getLocalRecordUnreadCount(Context context, String userId) {
        return context.getSharedPreferences("JNat", 0).getInt("KEY_LOCAL_RECORD_UNREAD_COUNT-" + userId, Context.MODE_PRIVATE);
    }

    public void setLocalRecordUnreadCount(Context context, String userId, int c) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putInt("KEY_LOCAL_RECORD_UNREAD_COUNT-" + userId, c);
        editor.commit();
    }

    /**
     * Returns 0 when no check time has been saved yet.
     */
    public long getLastCheckAppUpdateTime(Context context) {
        return context.getSharedPreferences("JNat", 0).getLong("KEY_LAST_CHECK_APP_UPDATE_TIME", Context.MODE_PRIVATE);
    }

    public void setLastCheckAppUpdateTime(Context context, long timeMillis) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putLong("KEY_LAST_CHECK_APP_UPDATE_TIME", timeMillis);
        editor.commit();
    }

    /**
     * Defaults to 1 for a channel with no saved mode.
     */
    public int getLastViewMode(Context context, String channelUid) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getInt("KEY_LAST_VIEW_MODE-" + channelUid, 1);
    }

    public void setLastViewMode(Context context, String channelUid, int c) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putInt("KEY_LAST_VIEW_MODE-" + channelUid, c);
        editor.commit();
    }

    /**
     * Defaults to true when never set. The flipped, grid, decode, privacy and permission flags
     * default to false instead.
     */
    public boolean isNoPromptSdhd(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_NO_PROMPT_SDHD", true);
    }

    public void setNoPromptSdhd(Context context, boolean v) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_NO_PROMPT_SDHD", v);
        editor.commit();
    }

    public boolean isNoPromptSearchRecord(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_NO_PROMPT_SEARCH_RECORD", true);
    }

    public void setNoPromptSearchRecord(Context context, boolean v) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_NO_PROMPT_SEARCH_RECORD", v);
        editor.commit();
    }

    /**
     * No method in this class writes this key or the vibrate key; both default to true.
     */
    public boolean isNotificationSound(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_NOTIFICATION_SOUND", true);
    }

    public boolean isNotificationVibrate(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_NOTIFICATION_VIBRATE", true);
    }

    public void setPrivacyApply(Context context, boolean v) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_PRIVACY_APPLY", v);
        editor.commit();
    }

    public boolean isPrivacyApply(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_PRIVACY_APPLY", false);
    }

    /**
     * The four recent-login strings default to the empty string. VideoMarkDb treats an empty user
     * ID as no logged-in user.
     */
    public String getRecentLoginEmail(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getString("KEY_RECENT_LOGIN_EMAIL", "");
    }

    public void setRecentLoginEmail(Context context, String email) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_RECENT_LOGIN_EMAIL", email);
        editor.commit();
    }

    public String getRecentLoginNickname(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getString("KEY_RECENT_LOGIN_NICKNAME", "");
    }

    public void setRecentLoginNickname(Context context, String nickname) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_RECENT_LOGIN_NICKNAME", nickname);
        editor.commit();
    }

    public String getRecentLoginUserId(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getString("KEY_RECENT_LOGIN_USERID", "");
    }

    public void setRecentLoginUserId(Context context, String userId) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_RECENT_LOGIN_USERID", userId);
        editor.commit();
    }

    public String getRecentLoginUsername(Context context) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getString("KEY_RECENT_LOGIN_USERNAME", "");
    }

    public void setRecentLoginUsername(Context context, String username) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_RECENT_LOGIN_USERNAME", username);
        editor.commit();
    }

    /**
     * Reads false for a channel until grantPermission has stored true for it.
     */
    public boolean isPermissionGranted(Context context, String channelUid) {
        return context.getSharedPreferences("JNat", Context.MODE_PRIVATE).getBoolean("KEY_PERMISSION-" + channelUid, false);
    }

    /**
     * Only ever writes true; no method here sets the key back to false.
     */
    public void grantPermission(Context context, String channelUid) {
        Editor editor = context.getSharedPreferences("JNat", Context.MODE_PRIVATE).edit();
        editor.putBoolean("KEY_PERMISSION-" + channelUid, true);
        editor.commit();
    }
}
