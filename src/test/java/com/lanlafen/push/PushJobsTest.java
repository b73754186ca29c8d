/*
 * Robolectric tests that carry a push message from arrival to the live view, and tie the push
 * account to login and logout. One CloudServer is started before all tests and stopped after them.
 * Each test first calls loginWithDevice, which resets the server, sets a fresh App, logs a user in
 * and adds one device. An alarm broadcast or a CustomPopupActivity yields a PushClickActivity
 * intent, and liveViewOpenedBy replays that intent and returns the live view it starts. The last
 * test reads the account bound on CloudPushService through reflection, once after the device list
 * resumes and again after logout.
 */
package com.lanlafen.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.App;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.video.R4VideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An alarm message from the push channel becomes a notification that opens the live view. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Static and shared by every test in the class, so it is started once in startServer and
     * stopped once in stopServer.
     */
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // System properties outlive the class in the same JVM, so the device list that
        // loginWithDevice wrote is removed here.
        System.clearProperty("jnat.stub.devices");
        server.stop();
    }

    /**
     * The same id, type and password "888888" go into both the system property and the local
     * DeviceInfo, so the app's record matches what the server reports; ("CAM9", 13) writes
     * "CAM9:888888:13".
     */
    private static Application loginWithDevice(String deviceId, int type) throws Exception {
        // the camera stand-in reports this type for the device, as a real camera reports its own
        System.setProperty("jnat.stub.devices", deviceId + ":888888:" + type);
        // Clearing before addUser means each test adds its user to an emptied server.
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new Application, as a new process would
        App.instance = (App) app;
        JNatTestSupport.register(app);
        server.addUser("push@example.com", "pw");
        // as the login screen stores it
        AppPreferences.getInstance().setRecentLoginUserId(app, JNatTestSupport.login(app, "push@example.com", "pw"));
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(deviceId);
        device.setDeviceName("Porch");
        device.setPassword("888888");
        device.setDeviceType(type);
        DeviceManager.getInstance().addDevice(device);
        return app;
    }

    /** PushClickActivity closes live views at once and opens the one for the device's type 1 s later. */
    private static Intent liveViewOpenedBy(Application app, Intent pushClick) {
        Robolectric.buildActivity(PushClickActivity.class, pushClick).create();
        // Advancing 1100 ms moves the main looper past the 1 s delay, so the delayed start has
        // run; a wait under 1000 ms would leave the live view unstarted when the next line reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // This returns the oldest start not yet read, so any start read earlier by the caller is
        // no longer in the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alarmMessageShowsNotificationThatOpensTheLiveView() throws Exception {
        Application app = loginWithDevice("CAM9", 13);

        // setPackage keeps the broadcast inside the app's own package. The summary begins with the
        // device id registered above, which is the device the live view must open.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "Motion at the porch").putExtra("summary", "CAM9_motion"));
        // The receiver's work is queued on the main looper, so the looper is idled before the
        // notification manager is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Motion at the porch", notification.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent reads the intent inside the PendingIntent without firing it, so the click
        // can be replayed through liveViewOpenedBy.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushClickActivity.class.getName(), click.getComponent().getClassName());
        Intent live = liveViewOpenedBy(app, click);
        assertEquals(R4VideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("CAM9", ((DeviceInfo) live.getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void systemNoticeOpensTheLiveViewToo() throws Exception {
        Application app = loginWithDevice("CAM8", 13);
        Intent notice = new Intent(app, CustomPopupActivity.class)
                .putExtra("title", "Alarm").putExtra("summary", "CAM8_pir");
        // Creating the popup alone starts PushClickActivity, which the next line reads without any
        // user click.
        Robolectric.buildActivity(CustomPopupActivity.class, notice).create();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(PushClickActivity.class.getName(), click.getComponent().getClassName());
        Intent live = liveViewOpenedBy(app, click);
        assertEquals(R4VideoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("CAM8", ((DeviceInfo) live.getSerializableExtra("device")).getDeviceId());
    }

    /** The account the push channel delivers to (the stand-in keeps it as the service would). */
    private static String boundAccount() throws Exception {
        // The account is held in a private field, read by reflection on the service instance from
        // PushServiceFactory.
        Field account = CloudPushService.class.getDeclaredField("account");
        account.setAccessible(true);
        return (String) account.get(PushServiceFactory.getCloudPushService());
    }

    @Test
    public void theDeviceListBindsTheAccountAndLoggingOutUnbindsIt() throws Exception {
        Application app = loginWithDevice("CAM7", 1);
        // a phone has shared storage (DeviceActivity asks Environment about it)
        ShadowEnvironment.addExternalDir("storage");
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class)).create().start().resume().visible().get();
        String userId = AppPreferences.getInstance().getRecentLoginUserId(app);
        assertFalse(userId.isEmpty());
        // The binding has happened by the time the activity is visible, and it uses the same user
        // id that login stored.
        assertEquals(userId, boundAccount());

        // The log-out bar alone must clear the binding, and the field then reads null.
        devices.findViewById(com.x.ifhome.R.id.bar_log_out).performClick();
        assertNull(boundAccount());
    }
}
