/*
 * Keeps a few per-user values (user id, list version, nickname, a device-status refresh time and a
 * token) in the private preferences file "JNat_core", behind one lazily created shared instance.
 * Each call opens the preferences through the given Context, so every caller using the same app
 * sees the same values. Setters write with commit, which finishes the write before returning. The
 * user-id, list-version and token getters accept a null Context and return their defaults; the
 * refresh-time getter and all setters dereference it.
 */
package com.lanlafen.core.device;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    private static UserPrefs instance;

    private UserPrefs() {
    }

    /**
     * Creates the instance on the first call while holding the class lock, so threads racing on
     * that first call all receive the same object.
     */
    public static UserPrefs getInstance() {
        synchronized (UserPrefs.class) {
            if (instance == null) {
                synchronized (UserPrefs.class) {
                    if (instance == null) {
                        instance = new UserPrefs();
                    }
                }
            }
            return instance;
        }
    }

    public String getUserId(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE);
            return preferences.getString("KEY_JNAT_CORE_USERID", "");
        } else {
            return "";
        }
    }

    public void setUserId(Context context, String userId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_JNAT_CORE_USERID", userId);
        // commit writes synchronously, so a getter called right after this returns the new value;
        // it also blocks the calling thread for the disk write.
        editor.commit();
    }

    public int getListVersion(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE);
            return preferences.getInt("KEY_JNAT_CORE_LIST_VERSION", 0);
        } else {
            return 0;
        }
    }
    public void setListVersion(Context context, int listVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE).edit();
        editor.putInt("KEY_JNAT_CORE_LIST_VERSION", listVersion);
        editor.commit();
    }

    public void setNickname(Context context, String nickname) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_JNAT_CORE_NICKNAME", nickname);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet; a null Context throws here.
     */
    public long getRefreshDeviceStatusTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE);
        return preferences.getLong("KEY_JNAT_CORE_REFRESH_DEVICE_STATUS_TIME", 0L);
    }
    public void setRefreshDeviceStatusTime(Context context, long refreshTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE).edit();
        editor.putLong("KEY_JNAT_CORE_REFRESH_DEVICE_STATUS_TIME", refreshTime);
        editor.commit();
    }
    public String getToken(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE);
            // A token never stored reads as "expired", the same value returned for a null Context,
            // so callers can test one value for both cases.
            String value = preferences.getString("KEY_JNAT_CORE_TOKEN", "expired");
            return value;
        } else {
            return "expired";
        }
    }
    public void setToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("JNat_core", Context.MODE_PRIVATE).edit();
        editor.putString("KEY_JNAT_CORE_TOKEN", token);
        editor.commit();
    }

}// end
