package com.lanlafen.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.core.device.RequestQueueDao;
import com.lanlafen.global.App;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: an account whose device list holds the stand-in cameras, the home
 * screen, and the settings hub opened from a card's settings button.
 */
final class SettingsHub {
    static final String PWD = "888888";
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private SettingsHub() {
    }

    /**
     * An account owner@example.com owning one device per "id:name", logged in, and its home
     * screen. The camera stand-in gets the entries of devicesConf ("id:password:type;...").
     */
    static DeviceActivity home(CloudServer server, String devicesConf, String... devices) throws Exception {
        prepare(server, devicesConf, devices);
        login("owner@example.com");
        return openHome();
    }

    static void prepare(CloudServer server, String devicesConf, String... devices) throws Exception {
        System.setProperty("jnat.stub.devices", devicesConf);
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        App.instance = (App) app;
        ShadowEnvironment.addExternalDir("storage");
        JNatTestSupport.register(app);
        server.addUser("owner@example.com", "secret12");
        for (String d : devices) {
            String[] f = d.split(":");
            server.addDevice("owner@example.com", f[0], f[1], PWD);
        }
    }

    /** Logs in as the login screen does (password secret12); returns the account's client id. */
    static String login(String email) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the menu's log-out does before another account logs in
        JNat.getInstance().logout();
        String id = JNatTestSupport.login(app, email, "secret12");
        AppPreferences.getInstance().setRecentLoginUserId(app, id);
        return id;
    }

    static DeviceActivity openHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceActivity home = (DeviceActivity) launch(new Intent(app, DeviceActivity.class));
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    /** Taps the settings button of the named card and opens the hub once the version probe answered. */
    static Activity openHub(DeviceActivity home, String name) throws Exception {
        return openHub(home, name, null);
    }

    /** As openHub; answer, when given, deals with what the probe asks before the hub opens. */
    static Activity openHub(DeviceActivity home, String name, Step answer) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        View[] card = new View[1];
        JNatTestSupport.await(() -> {
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.text_name);
                if (text != null && name.contentEquals(text.getText())) {
                    card[0] = list.getChildAt(i);
                }
            }
            return card[0] != null && DeviceManager.getInstance().getSortedDevices().stream()
                    .anyMatch(d -> name.equals(d.getDeviceName()) && d.isOnline());
        });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        card[0].findViewById(R.id.layout_button_setting).performClick();
        if (answer != null) {
            answer.run();
        }
        JNatTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return launch(shadowOf(app).getNextStartedActivity());
    }

    /** Lays the list out as a shown screen would, so its rows exist. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    static boolean shows(MaterialDialog d, int id) {
        return d != null && d.isShowing() && d.getContentView() != null && text(id).contentEquals(d.getContentView().getText());
    }

    interface Step {
        void run() throws Exception;
    }

    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume().visible();
        controllers.add(controller);
        return controller.get();
    }

    /** Ends every screen a test opened (as the system destroys finished ones), the camera connections and the session. */
    static void closeAll() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        controllers.clear();
        JNat.getInstance().disconnectAll();
        JNat.getInstance().logout();
    }

    /** Taps an entry of the screen and opens the screen it starts for a result. */
    static Activity open(Activity screen, int barId) throws Exception {
        screen.findViewById(barId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launch(next.intent);
    }

    /** The right button of the screen's top bar. */
    static View rightButton(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.topBar)).getChildAt(2);
    }

    static void type(Activity screen, int id, String text) {
        ((JEdit) screen.findViewById(id)).setText(text);
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void awaitToast(int id) throws InterruptedException {
        JNatTestSupport.await(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the device changes queued for the cloud (DeviceRequestQueue) have been accepted. */
    static void awaitCloudSync() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        RequestQueueDao queue = new RequestQueueDao(app);
        JNatTestSupport.await(() -> queue.queryRequests(app, JNat.getInstance().getAppToken()).isEmpty());
    }

    /** Lets the camera's replies arrive (about a second). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits for the condition while the main looper's clock runs on, so delayed steps run too. */
    static void awaitWithDelays(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void assertShown(Activity screen, boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(screen.getResources().getResourceEntryName(id), shown, shown(screen, id));
        }
    }
}
