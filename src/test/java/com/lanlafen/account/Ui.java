package com.lanlafen.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlafen.JNatTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens the screens the app starts and reads what they show. */
final class Ui {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private Ui() {
    }

    /** Opens the activity the intent names, as the system would: one that finishes in onCreate is not shown. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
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

    static Activity launch(Class<? extends Activity> type) throws ClassNotFoundException {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The launcher activity of the manifest, started like the home screen starts it. */
    static Activity launchApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()));
    }

    /** The user leaves the screen and comes back to it. */
    static void leaveAndReturn(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    /** The next activity the app started. */
    static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Opens the next activity the app started. */
    static Activity openNext() throws ClassNotFoundException {
        return launch(nextStarted());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        JNatTestSupport.await(condition);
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

    /** Waits for a toast with this text. */
    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(toast()));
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
}
