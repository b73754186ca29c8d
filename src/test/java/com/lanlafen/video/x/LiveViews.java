/*
 * Drives the app's own screens to reach a camera's live view in a test. openFromCard first puts
 * the stub device list in a system property and a new account on the stub cloud server, then saves
 * the device and taps its card on the home list. It returns the activity the tap starts, built by
 * Robolectric. awaitPicture then polls the shared JNat and view state until video is showing.
 */
package com.lanlafen.video.x;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.App;
import com.lanlafen.model.AppPreferences;
import com.x.ifhome.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;


import stubserver.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup of the live view tests: a logged-in account whose one camera is opened from its home card. */
final class LiveViews {
    private LiveViews() {
    }

    /**
     * Logs in with one online camera (jnat.stub.devices entry id:888888:type:1:1:0:product, where
     * product may go on with :battery:signal), opens
     * the home list and taps the camera's card; returns the live view the card starts.
     */
    static ActivityController<? extends Activity> openFromCard(CloudServer server, String id, int type,
                                                               String savedPassword, String product) throws Exception {
        // With id "A1", type 2 and product "P" the property reads A1:888888:2:1:1:0:P.
        System.setProperty("jnat.stub.devices", id + ":888888:" + type + ":1:1:0:" + product);
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        App.instance = (App) app;
        JNatTestSupport.register(app);
        // The user is added after clear, so login below signs in to this fresh account.
        server.addUser("live@example.com", "pw");
        AppPreferences.getInstance().setRecentLoginUserId(app, JNatTestSupport.login(app, "live@example.com", "pw"));
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(id);
        device.setDeviceName("Porch");
        device.setPassword(savedPassword);
        device.setDeviceType(type);
        // Only id, name, password and type are set here; the online flag is left for the await
        // below to observe.
        DeviceManager.getInstance().addDevice(device);
        ShadowEnvironment.addExternalDir("storage");

        // The home screen is made visible so the RecyclerView lays out its cards.
        Activity home = Robolectric.buildActivity(DeviceActivity.class, new Intent(app, DeviceActivity.class))
                .create().start().resume().visible().get();
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // Waits for both conditions, since tapping earlier finds no child at index 0 or an offline
        // device.
        JNatTestSupport.await(() -> DeviceManager.getInstance().getDevice(id).isOnline() && cards.getChildCount() > 0);
        // Child 0 is the camera's card, as only one device was added.
        cards.getChildAt(0).findViewById(R.id.header_view).performClick();
        // Under Robolectric the tap only records the start intent, so the target class is read
        // from its component and the activity is built by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void awaitPicture(Activity screen) throws InterruptedException {
        JNatTestSupport.await(() -> JNat.getInstance().getConnectedSize() > 0
                && screen.findViewById(R.id.loadingView).getVisibility() == View.GONE);
    }
}
