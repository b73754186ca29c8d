// Stand-in for ZXingLite 1.x CaptureHelper (not on Maven Central): holds the scan settings the
// app chains, and the camera manager stand-in.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;
import com.king.zxing.camera.CameraManager;

import java.util.Collection;

public class CaptureHelper {
    private final CameraManager cameraManager = new CameraManager();
    private boolean playBeep;
    private boolean vibrate;
    private boolean continuousScan;
    private Collection<BarcodeFormat> decodeFormats;

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void restartPreviewAndDecode() {
        cameraManager.startPreview();
    }
}
