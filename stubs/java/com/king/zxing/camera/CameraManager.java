// Stand-in for ZXingLite 1.x camera.CameraManager (not on Maven Central). The camera is a device:
// this only keeps the preview and torch state the app sets.
package com.king.zxing.camera;

public class CameraManager {
    private boolean previewing;
    private boolean torch;

    public void startPreview() {
        previewing = true;
    }

    public void setTorch(boolean on) {
        torch = on;
    }
}
