package com.lanlafen.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.App;
import com.lanlafen.widget.JTopBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an account whose devices are NVRs, base stations, cut cameras and door
 * stations, logged in against the server stand-in, and the live views that DeviceActivity opens for
 * their cards.
 */
final class StationScreens {
    static final String EMAIL = "st@example.com";
    static final String PWD = "888888";

    private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    private StationScreens() {
    }

    /**
     * Devices "id:type[:camera password]" on the server stand-in (listed with password PWD) and on
     * the camera stand-in, then a logged-in session with them.
     */
    static Application logIn(CloudServer server, String... devices) throws Exception {
        StringBuilder conf = new StringBuilder();
        for (String d : devices) {
            String[] f = d.split(":");
            conf.append(f[0]).append(':').append(f.length > 2 ? f[2] : PWD).append(':').append(f[1]).append(";");
        }
        System.setProperty("jnat.stub.devices", conf + "*:" + PWD + ":1:1:1");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        App.instance = (App) app;
        JNat jnat = JNatTestSupport.register(app);
        jnat.logout();
        server.clear();
        server.addUser(EMAIL, "secret12");
        for (String d : devices) {
            String[] f = d.split(":");
            server.addDevice(EMAIL, f[0], "Dev " + f[0], PWD, Integer.parseInt(f[1]));
        }
        JNatTestSupport.login(app, EMAIL, "secret12");
        return app;
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        open.add(controller);
        return controller.get();
    }

    /** The device list, once the device shows online in it. */
    static DeviceActivity home(String deviceId) throws Exception {
        DeviceActivity home = (DeviceActivity) launch(new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class));
        await(() -> device(deviceId) != null && device(deviceId).isOnline());
        return home;
    }

    static DeviceInfo device(String deviceId) {
        return DeviceManager.getInstance().getDevice(deviceId);
    }

    /** Taps the device's card on the home screen and opens the screen that starts. */
    static Activity openFromHome(String deviceId) throws Exception {
        DeviceActivity home = home(deviceId);
        home.onItemClick(device(deviceId), 0);
        return launch(next());
    }

    static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Closes every screen opened and drops the connections. */
    static void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = open.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        open.clear();
        JNat.getInstance().disconnectAll();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        JNatTestSupport.await(condition);
    }

    /** Lets the main looper and the native event thread run for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view under root with this id, in layout order. */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                found.addAll(all(g.getChildAt(i), id));
            }
        }
        return found;
    }

    /** Taps one of the top bar's buttons ("rightButton", "rightButton2" …), which carry no id. */
    static void tapTopBar(Activity screen, String button) throws Exception {
        JTopBar bar = find(screen.getWindow().getDecorView(), JTopBar.class);
        Field f = JTopBar.class.getDeclaredField(button);
        f.setAccessible(true);
        ((View) f.get(bar)).performClick();
    }

    static JVideoView videoView(Activity screen) {
        return find(screen.getWindow().getDecorView(), JVideoView.class);
    }

    /** Files in the folder whose names start with the device id. */
    static int files(String dir, String deviceId) {
        String[] names = new File(dir).list((d, n) -> n.startsWith(deviceId));
        return names == null ? 0 : names.length;
    }

    /** Writes a PNG of the screen to target/screens/NAME.png. */
    static void png(Activity screen, String name) throws Exception {
        JNatTestSupport.png(screen, "target/screens/" + name + ".png");
    }
}
