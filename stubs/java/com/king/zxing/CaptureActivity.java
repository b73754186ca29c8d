// Stand-in for jenly1314 ZXingLite 1.x CaptureActivity (not on Maven Central). The camera is a
// device: this shows the subclass's layout and keeps the scan settings; no frames are decoded, so
// onResultCallback is only called by whoever feeds a result in.
package com.king.zxing;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.king.zxing.camera.CameraManager;

public class CaptureActivity extends FragmentActivity {
    private CaptureHelper captureHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        captureHelper = new CaptureHelper();
    }

    public int getLayoutId() {
        return 0;
    }

    /** Called with each scanned text; true means the subclass handled it. */
    public boolean onResultCallback(String result) {
        return false;
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    public CameraManager getCameraManager() {
        return captureHelper.getCameraManager();
    }
}
