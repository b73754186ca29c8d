package com.lanlafen.playback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.LoginActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.App;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: logs in through the app's own screens, opens the screens it starts and reads them. */
final class Screens {
    static final String EMAIL = "pat@example.com";
    static final String PASSWORD = "secret12";

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Screens() {
    }

    /** A new phone with the account holding one camera; logs in on the login screen and returns the home screen. */
    static Activity home(CloudServer server, String deviceId, String name) throws Exception {
        return home(server, deviceId, name, 1);
    }

    /** The same with a camera of this type (4 = a four-channel NVR …). */
    static Activity home(CloudServer server, String deviceId, String name, int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        App.instance = (App) app;
        JNatTestSupport.register(app);
        JNat.getInstance().logout();
        JNat.getInstance().disconnectAll();
        server.clear();
        server.addUser(EMAIL, PASSWORD);
        server.addDevice(EMAIL, deviceId, name, "888888", type);

        Activity login = launch(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.layout_privacy).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ((JEdit) login.findViewById(R.id.edit_username)).setText(EMAIL);
        ((JEdit) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.bar_login).performClick();
        await(login::isFinishing);
        Activity home = openNext();
        await(() -> find(home.getWindow().getDecorView(), name) != null);
        return home;
    }

    /** Taps a button of the card that shows this device name on the home screen. */
    static void tapCard(Activity home, String name, int buttonId) {
        View card = find(home.getWindow().getDecorView(), name);
        while (card.findViewById(buttonId) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(buttonId).performClick();
    }

    /** Opens the activity the intent names, as the system would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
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

    /** The user leaves the screen for good. */
    static void close(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    /** The user leaves the screen and comes back to it. */
    static void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        JNatTestSupport.await(condition);
    }

    /** Lets the main looper and the library's threads run for about a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The shown TextView under root with exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the control that shows this text. */
    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The bottom sheet of choices the screen shows last. */
    static View sheet() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Draws the screen into target/&lt;name&gt;.png. */
    static void png(Activity activity, String name) throws Exception {
        JNatTestSupport.png(activity, "target/" + name + ".png");
    }
}
