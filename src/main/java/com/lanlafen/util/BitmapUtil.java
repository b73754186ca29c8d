package com.lanlafen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads bitmaps from files, scaled down to a wanted size, and saves them.
 */
public class BitmapUtil {

    public static Bitmap loadBitmap(File file) {
        if (file == null || !file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
     * reqHeight; null if the file is missing.
     */
    public static Bitmap loadSampled(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeFile(File file, int reqWidth, int reqHeight) {
        return loadSampled(file, reqWidth, reqHeight);
    }

    /** Writes the bitmap as a JPEG named fileName into dir, creating dir. */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
