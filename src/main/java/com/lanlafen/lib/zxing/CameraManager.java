package com.lanlafen.lib.zxing;

import android.graphics.Rect;

/**
 * Camera side of the QR finder. The app has no camera preview of its own (scanning runs in the
 * capture activity), so no scan frame is known and FinderView draws nothing.
 */
public class CameraManager {

    /** The scan frame in view coordinates, or null while no preview sets one. */
    public Rect getFramingRect() {
        return null;
    }
}
