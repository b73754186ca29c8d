/*
 * Routes a notification tap to a video screen for the device it names. It looks the incoming id up
 * in DeviceManager. If a device is found, it broadcasts a video-view-change action carrying the
 * id. One second later, on the main looper, it starts a video activity chosen by device type and
 * passes the DeviceInfo as the "device" extra. The activity finishes at once whether or not a
 * device was found, so the delayed start runs after this screen has closed.
 */
package com.lanlafen.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlafen.XVideoActivity;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.video.Cut2VideoActivity;
import com.lanlafen.video.Nvr32VideoActivity;
import com.lanlafen.video.NvrVideoActivity;
import com.lanlafen.video.R4VideoActivity;
import com.lanlafen.video.x.XCallVideoActivity;
import com.lanlafen.video.x.XIpcVideoActivity;
import com.lanlafen.video.x.XReal2VideoActivity;

public class PushClickActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        // Filled by CustomPopupActivity from the notification summary; getStringExtra gives null
        // if the extra is absent.
        String deviceID = getIntent().getStringExtra("deviceID");
        Log.e("fff", "onCreate:" +deviceID);

        // If no device matches the id, nothing is broadcast or started and the activity simply
        // closes.
        DeviceInfo device = DeviceManager.getInstance().getDevice(deviceID);
        if(device != null) {
            // The broadcast is sent straight away, one second before the chosen video screen is
            // started.
            Intent intent = new Intent(Broadcasts.Actions.videoViewChangeAction);
            intent.putExtra("deviceID", device.getDeviceId());
            Broadcasts.broadcast(intent);

            // Open the video screen matching the device type after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // Types 19 and 18 each get their own screen, and the six listed types are
                    // split further below. For example, type 13 reaches R4VideoActivity.
                    if (device.getDeviceType() == 19) {
                        intent = new Intent(context, XCallVideoActivity.class);
                        intent.putExtra("device", device);
                        context.startActivity(intent);
                    } else if (device.getDeviceType() == 18) {
                        intent = new Intent(context, XReal2VideoActivity.class);
                        intent.putExtra("device", device);
                        context.startActivity(intent);
                    } else if (device.getDeviceType() == 4 || device.getDeviceType() == 13 ||
                            device.getDeviceType() == 6 || device.getDeviceType() == 14 ||
                            device.getDeviceType() == 16 || device.getDeviceType() == 17) {
                        // Types 4, 6 and 14 share NvrVideoActivity.
                        if (device.getDeviceType() == 4 || device.getDeviceType() == 6 || device.getDeviceType() == 14) {
                            intent = new Intent(context, NvrVideoActivity.class);
                            intent.putExtra("device", device);
                            context.startActivity(intent);
                        } else if (device.getDeviceType() == 13) {
                            intent = new Intent(context, R4VideoActivity.class);
                            intent.putExtra("device", device);
                            context.startActivity(intent);
                        } else if (device.getDeviceType() == 16) {
                            intent = new Intent(context, Nvr32VideoActivity.class);
                            intent.putExtra("device", device);
                            context.startActivity(intent);
                        } else if (device.getDeviceType() == 17) {
                            intent = new Intent(context, Cut2VideoActivity.class);
                            intent.putExtra("device", device);
                            context.startActivity(intent);
                        } else {
                            intent = new Intent(context, XVideoActivity.class);
                            intent.putExtra("device", device);
                            context.startActivity(intent);
                        }
                    } else {
                        // Any type not named above, such as 5 or 20, opens XIpcVideoActivity.
                        intent = new Intent(context, XIpcVideoActivity.class);
                        intent.putExtra("device", device);
                        context.startActivity(intent);
                    }
                }
            }, 1000);
        }
        // This call sits outside the posted runnable, so the screen closes immediately. The
        // runnable still fires a second later using the captured device.
        finish();



    }
    /**
     * These lifecycle overrides only add a log line under tag "fff" on top of the default
     * behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("fff", "onDestroy");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("fff", "onNewIntent");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("fff", "onPause");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("fff", "onResume");
    }
    }
