package com.lanlafen.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.LoginActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.net.DeviceListRequest;
import com.lanlafen.global.App;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the home screen: signs in through the login screen and works the screens it opens. */
final class Home {
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret12";

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Home() {
    }

    /** A new process behind the app-key check, with cameras as the devices setting describes them. */
    static void begin(CloudServer server, String cameras) throws Exception {
        server.clear();
        System.setProperty("jnat.stub.devices", cameras);
        // a tall phone, so that the list lays out a card for each of up to three devices
        RuntimeEnvironment.setQualifiers("w360dp-h960dp");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        App.instance = (App) app;
        JNatTestSupport.register(app);
        JNat.getInstance().logout();
    }

    /** Logs in on the login screen and returns the home screen it opens, once it lists the devices. */
    static DeviceActivity logIn() throws Exception {
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.layout_privacy).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        type(login, R.id.edit_username, EMAIL);
        type(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.bar_login).performClick();
        await(login::isFinishing);
        DeviceActivity home = (DeviceActivity) openNext();
        settle();
        // what the login screen started on its way is not the home screen's
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Opens the activity the intent names, as the system would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    static Activity openNext() throws ClassNotFoundException {
        return launch(nextStarted());
    }

    /** Opens the next started activity, which must be of this type. */
    static Activity openNext(Class<? extends Activity> type) throws ClassNotFoundException {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The user leaves the screen and comes back to it. */
    static void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the side menu from the top bar and taps one of its bars. */
    static void menu(DeviceActivity home, int barId) {
        topBarButton(home, 0).performClick();
        View bar = home.getWindow().getDecorView().findViewById(barId);
        bar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A top-bar button: 0 left, 1 second left, 2 right, 3 second right. */
    static View topBarButton(Activity screen, int index) {
        return ((JTopBar) screen.findViewById(R.id.topBar)).getChildAt(index);
    }

    static void type(Activity screen, int id, String text) {
        ((JEdit) screen.findViewById(id)).setText(text);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper, its clock and so the screen's frames, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets the main looper and the request threads run for about a second and a half. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(toast()));
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Whether a shown TextView under root has exactly this text. */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The text of the QR code an image view shows, read as a phone camera would read it. */
    static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** The account's devices as the cloud lists them, id to name. */
    static Map<String, String> cloudDevices() throws Exception {
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        new DeviceListRequest().send(JNat.getInstance().getUserToken(), new DeviceListRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                throw new AssertionError("device list failed: " + errorCode);
            }

            @Override
            public void onSuccess(int count, String[] ids, String[] names, String[] passwords, int[] types, int[] states, int version) {
                Map<String, String> devices = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) {
                    devices.put(ids[i], names[i] + "/" + passwords[i]);
                }
                result.set(devices);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
