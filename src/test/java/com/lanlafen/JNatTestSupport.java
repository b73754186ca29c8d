/*
 * Sets up the JNat singleton for tests through reflection on its private fields and methods.
 * register stores the application context and creates the cache folders and native cache path. It
 * then sets fixed test values for appType and the two keys and installs the native callback, the
 * network receiver and the DeviceRequestQueue listener, and starts the queue last. login and await
 * drive the app's asynchronous work by idling the Robolectric main looper until a condition holds.
 * png renders an activity's window to a file.
 */
package com.lanlafen;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceRequestQueue;
import com.lanlafen.core.device.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: puts JNat into the state that a successful JNat.registerAppKey leaves, so tests
 * begin behind the app-key check. No key is made, encoded or decoded: the fields the check fills
 * from a key get plain test values, and the listeners, receiver and native callback of its success
 * branch are installed as that branch installs them.
 */
public final class JNatTestSupport {

    private JNatTestSupport() {
    }

    public static JNat register(Application app) throws Exception {
        JNat jnat = JNat.getInstance();
        // appContext is written with a null target, so it is a static field of JNat.
        setField(null, "appContext", app);
        app.registerActivityLifecycleCallbacks(jnat);
        // getStoragePath is a private instance method that takes a Context; its result roots both
        // the cache folder and the download folder.
        String root = (String) call(jnat, "getStoragePath", new Class<?>[]{Context.class}, app);
        new File(root + "/JNat/cache").mkdirs();
        new File(root + "/JNat/record/download").mkdirs();
        call(null, "native_setCachePath", new Class<?>[]{String.class}, root + File.separator + "JNat");

        setField(jnat, "appType", 1);
        setField(jnat, "deviceKey", "test-device-key");
        setField(jnat, "appKey", "test-app-key");
        call(null, "native_setJNatCallback", new Class<?>[]{Object.class}, jnat);
        BroadcastReceiver receiver = (BroadcastReceiver) getField(jnat, "netChangeReceiver");
        // The receiver is unregistered first so that a second register call does not register it
        // twice; the exception thrown when it was never registered is ignored.
        try {
            app.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DeviceRequestQueue.getInstance().setListener(new DeviceRequestQueue.QueueListener() {
            @Override
            public void onFinished() {
                JNat.DeviceCallback callback = deviceCallback(jnat);
                if (callback != null) {
                    // The device callback is read from JNat when the queue reports, not at
                    // registration, so a callback set after register still receives the report,
                    // and it runs on the main looper.
                    mainHandler.post(callback::onDeviceListChanged);
                }
            }

            @Override
            public void onPending() {
                // The steps run in order: the token is marked expired, the P2P connection is
                // closed, then the callback is posted. A reflection failure is rethrown unchecked
                // because the listener method cannot throw checked exceptions.
                UserPrefs.getInstance().setToken(app, "expired");
                try {
                    call(jnat, "deinitP2PConnection", new Class<?>[0]);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                JNat.DeviceCallback callback = deviceCallback(jnat);
                if (callback != null) {
                    mainHandler.post(callback::onTokenExpired);
                }
            }
        });
        DeviceRequestQueue.getInstance().start3();
        return jnat;
    }

    /**
     * Runs the main looper until the condition holds; the app's requests answer from their own
     * threads and post their results there.
     */
    /** Logs in through JNat.login and waits for its success; returns the user id the server answered. */
    public static String login(Application app, String email, String password) throws Exception {
        // A one-element array lets the anonymous callback store the id that the condition lambda
        // below reads.
        String[] userId = new String[1];
        JNat.getInstance().login(app, email, password, new JNat.LoginCallback() {
            @Override
            public void onError(int errorCode) {
                throw new AssertionError("login failed: " + errorCode);
            }

            @Override
            public void onLoginSuccess(String id, String token) {
                userId[0] = id;
            }
        });
        await(() -> userId[0] != null);
        return userId[0];
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds and polls every 20 ms. Each round first runs every task queued
        // on the main looper, which is where the posted results arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static JNat.DeviceCallback deviceCallback(JNat jnat) {
        try {
            return (JNat.DeviceCallback) getField(jnat, "deviceCallback");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod searches JNat only, so the name and parameter types must match a
        // method declared in JNat itself; a null target calls a static method.
        Method m = JNat.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static Object getField(Object target, String name) throws Exception {
        Field f = JNat.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = JNat.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Draws what the screen shows into a PNG at path (its folder is made when missing). */
    public static void png(Activity screen, String path) throws IOException {
        View root = screen.getWindow().getDecorView();
        // Math.max(1, ...) stops createBitmap from failing when the window has not been laid out
        // and reports a size of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile ensures that a bare file name still has a parent folder to create.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
