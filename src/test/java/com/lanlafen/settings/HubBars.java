package com.lanlafen.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.robolectric.RuntimeEnvironment;

import stubserver.CloudServer;

import static com.lanlafen.settings.SettingsHub.confirm;
import static com.lanlafen.settings.SettingsHub.dialog;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the hub of one stand-in camera, and its bars, wheels and lists. */
final class HubBars {
    private HubBars() {
    }

    /** The settings hub of camera id (type, product id) named Hall on the home screen. */
    static Activity hub(CloudServer server, String id, int type, long product) throws Exception {
        return hub(server, id + ":888888:" + type + ":1:1:0:" + product);
    }

    /** The settings hub of the camera that this jnat.stub.devices entry describes, named Hall. */
    static Activity hub(CloudServer server, String entry) throws Exception {
        DeviceActivity home = SettingsHub.home(server, entry, entry.substring(0, entry.indexOf(':')) + ":Hall");
        return SettingsHub.openHub(home, "Hall");
    }

    static String detail(Activity screen, int id) {
        return String.valueOf(((JBar) screen.findViewById(id)).getDetailText());
    }

    static boolean on(Activity screen, int id) {
        return ((JBar) screen.findViewById(id)).getSwitch().getSwitch();
    }

    static void awaitDetail(Activity screen, int id, String value) throws InterruptedException {
        JNatTestSupport.await(() -> value.equals(detail(screen, id)));
    }

    static void awaitShown(Activity screen, int id) throws InterruptedException {
        JNatTestSupport.await(() -> SettingsHub.shown(screen, id));
    }

    /** Taps a bar's switch and waits until the camera's answer shows it as wanted. */
    static void toggle(Activity screen, int id, boolean wanted) throws InterruptedException {
        ((JBar) screen.findViewById(id)).getSwitch().performClick();
        JNatTestSupport.await(() -> on(screen, id) == wanted);
    }

    /** Changes the camera's own password behind the open screens, so the camera refuses their next command. */
    static void changeCameraPassword(String id, String from, String to) throws InterruptedException {
        int[] result = {-1};
        new DeviceCommands().modifyDevicePassword(id, from, to, (deviceId, code) -> result[0] = code);
        JNatTestSupport.await(() -> result[0] == 0);
    }

    /** Turns the wheels of the latest dialog to these items and confirms. */
    static void wheels(int[] ids, int... items) {
        for (int i = 0; i < ids.length; i++) {
            ((WheelView) dialog().getCustomView().findViewById(ids[i])).setCurrentItem(items[i]);
        }
        confirm();
    }

    static void choose(int index) {
        dialog().setSelectedIndex(index);
        confirm();
    }

    /** The screen the given one started with startActivity, once it has been started. */
    static Intent started(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        JNatTestSupport.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return next[0];
    }

    /** The text of the QR code the dialog shows. */
    static String qrText(MaterialDialog qrDialog) throws Exception {
        ImageView image = qrDialog.getCustomView().findViewById(R.id.imageView);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
