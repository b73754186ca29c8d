package com.lanlafen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program the way Robolectric hosts it (README "Start"): the application from the
 * manifest, then the activity the manifest names MAIN/LAUNCHER, then each screen that one opens,
 * until no screen opens another. It writes a PNG of the screen reached to target/start.png and
 * prints which activity shows. Not a test: surefire runs it only when named (-Dtest=StartProgram).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // as on a device, an activity that finishes in onCreate is never shown
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible();
                shown = controller.get();
            }
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        File png = new File("target/start.png");
        JNatTestSupport.png(shown, png.getPath());
        System.out.println("Activity shown: " + shown.getClass().getName() + " (screen: " + png.getAbsolutePath() + ")");
    }

    /** Runs the main looper for a while, giving the app's background threads time to answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }
}
