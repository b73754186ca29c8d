/*
 * Builds the app's storage paths, each a fixed JNat subfolder under a base directory chosen from
 * the external-storage state. It reads and writes per-account bitmaps there through BitmapUtil.
 * Every path goes through App.instance, so these methods need the main-process Application set up
 * first. Header and preset reads and writes hold the class lock, so a save's delete-then-write
 * cannot interleave with a load; screenshot saves don't take it.
 */
package com.lanlafen.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lanlafen.util.BitmapUtil;

import java.io.File;

public class AppStorage {

    /**
     * These suffixes are appended to getBaseDir and each begins with a separator. A base of
     * ".../files" yields ".../files/JNat/header".
     */
    public static final String headerDir = File.separator + "JNat" + File.separator + "header";

    public static final String screenshotDir = File.separator + "JNat" + File.separator + "screenshot";

    public static final String presetDir = File.separator + "JNat" + File.separator + "preset";

    public static final String localRecordDir = File.separator + "JNat" + File.separator + "record" + File.separator + "local";

    public static final String cloudRecordDir = File.separator + "JNat" + File.separator + "record" + File.separator + "cloud";

    public static final String cacheDir = File.separator + "JNat" + File.separator + "cache";

    public static final String downloadDir = File.separator + "JNat" + File.separator + "record" + File.separator + "download";

    /**
     * Uses the app-specific external directory when storage is mounted or not removable, and
     * otherwise the internal files directory. If getExternalFilesDir returns null, as the platform
     * allows when storage is unavailable, getPath throws a NullPointerException.
     */
    public static String getBaseDir(Context context) {
        File baseDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            baseDir = context.getExternalFilesDir("");
        } else {
            baseDir = context.getFilesDir();
        }
        return baseDir.getPath();
    }

    /**
     * Creates only the header, screenshot, local-record and cache folders; the preset,
     * cloud-record and download paths are left as they are. mkdirs also creates missing parents
     * such as JNat, and its result is not checked.
     */
    public static void createDirs() {
        File header = new File(getBaseDir(App.instance) + headerDir);
        if (!header.exists()) {
            header.mkdirs();
        }
        File shot = new File(getBaseDir(App.instance) + screenshotDir);
        if (!shot.exists()) {
            shot.mkdirs();
        }
        File localRecord = new File(getBaseDir(App.instance) + localRecordDir);
        if (!localRecord.exists()) {
            localRecord.mkdirs();
        }
        File cache = new File(getBaseDir(App.instance) + cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
    }

    public static String getDownloadDir() {
        return getBaseDir(App.instance) + downloadDir;
    }

    public static String getCloudRecordDir() {
        return getBaseDir(App.instance) + cloudRecordDir;
    }

    public static String getPresetDir() {
        return getBaseDir(App.instance) + presetDir;
    }

    public static String getCacheDir() {
        return getBaseDir(App.instance) + cacheDir;
    }

    public static String getLocalRecordDir() {
        return getBaseDir(App.instance) + localRecordDir;
    }

    public static String getScreenshotDir() {
        return getBaseDir(App.instance) + screenshotDir;
    }

    public static String getHeaderDir() {
        return getBaseDir(App.instance) + headerDir;
    }

    /**
     * The account string is the file name under the header folder, and screenWidth is passed as
     * both the target width and height. It returns null when no file exists or when any exception
     * occurs, so callers must handle null.
     */
    public static Bitmap loadBitmap(String account, int screenWidth) {
        synchronized (AppStorage.class) {
            try {
                File bitmapFile = new File(getHeaderDir() + "/" + account);
                Bitmap bitmap = null;
                if (bitmapFile.exists()) {
                    bitmap = BitmapUtil.loadSampled(bitmapFile, screenWidth, screenWidth);
                }
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Works like loadBitmap but takes separate width and height targets, with the same null result
     * for a missing file or any failure.
     */
    public static Bitmap loadScaledBitmap(String account, int width, int height) {
        synchronized (AppStorage.class) {
            try {
                File bitmapFile = new File(getHeaderDir() + "/" + account);
                Bitmap bitmap = null;
                if (bitmapFile.exists()) {
                    bitmap = BitmapUtil.loadSampled(bitmapFile, width, height);
                }
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * createDirs runs before the lock is taken. Inside the lock the old file is deleted and
     * BitmapUtil writes the new one, so loadBitmap cannot read between the delete and the write.
     */
    public static void saveHeader(Bitmap bitmap, String account) {
        createDirs();
        synchronized (AppStorage.class) {
            File headerFile = new File(getBaseDir(App.instance) + headerDir + "/" + account);
            if (headerFile.exists()) {
                headerFile.delete();
            }
            BitmapUtil.saveBitmap(bitmap, getBaseDir(App.instance) + headerDir, account);
        }
    }

    public static void savePreset(Bitmap bitmap, String account) {
        createDirs();
        synchronized (AppStorage.class) {
            File headerFile = new File(getBaseDir(App.instance) + presetDir + "/" + account);
            Log.e("videoUtils", headerFile.getAbsolutePath());
            if (headerFile.exists()) {
                headerFile.delete();
            }
            BitmapUtil.saveBitmap(bitmap, getBaseDir(App.instance) + presetDir, account);
        }
    }

    /**
     * Unlike the header and preset saves it takes no class lock. The account string is the file
     * name, so a new screenshot for the same account replaces the old one.
     */
    public static void saveScreenshot(Bitmap bitmap, String account) {
        createDirs();
        File headerFile = new File(getBaseDir(App.instance) + screenshotDir + "/" + account);
        if (headerFile.exists()) {
            headerFile.delete();
        }
        BitmapUtil.saveBitmap(bitmap, getBaseDir(App.instance) + screenshotDir, account);
    }
}
