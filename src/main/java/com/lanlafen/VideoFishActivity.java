/*
 * Shows a device's video screen over the lock screen and holds a connection to that device only
 * while the activity is in the foreground. initData connects with the device ID and password
 * passed in the intent, onPause disconnects everything, and onResume reconnects after a pause.
 */
package com.lanlafen;

import android.view.Window;
import android.view.WindowManager;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.x.ifhome.R;

public class VideoFishActivity extends BaseActivity {

    DeviceInfo deviceInfo;

    /**
     * Set only by onPause, so onResume reconnects only after a disconnect has happened.
     */
    private boolean paused;

    @Override
    protected void initData() {

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must be present in the intent; a missing extra leaves this null and the connect call
        // below throws.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_video_fish);
        JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), 0);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the stream dropped in onPause when the activity returns to the foreground.
        if (paused) {
            paused = false;
            JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getPassword(), 0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the stream started in initData whenever the activity leaves the foreground.
        JNat.getInstance().disconnectAll();
        paused = true;
    }
}
