/*
 * Opens several live-view activities with an Intent that carries a DeviceInfo, and waits until
 * JNat reports at least one connection. One further case only checks that TestVideoActivity runs
 * its lifecycle. A CloudServer is shared by the class and cleared for each case, so each case
 * registers the Application, creates its own user and logs in before it builds the activity. After
 * the connection appears, the activity is torn down and every JNat connection is dropped, so the
 * next case starts from a connected size of zero.
 */
package com.lanlafen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.App;
import com.lanlafen.video.IpcVideoActivity;
import com.lanlafen.video.Real2VideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import stubserver.CloudServer;

/** The live views from other versions open from an Intent with a device and connect to the camera. */
@RunWith(RobolectricTestRunner.class)
public class OldLiveViewsTest {
    /**
     * Static so one server serves every case of the class; startServer and stopServer bound its
     * life.
     */
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void opensAndConnects(Class<? extends Activity> type, int deviceType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // each test has a new Application, as a new process would
        App.instance = (App) app;
        JNatTestSupport.register(app);
        server.clear();
        server.addUser("old@example.com", "pw");
        JNatTestSupport.login(app, "old@example.com", "pw");
        // opened from the device list, the device is one of the account's
        DeviceInfo device = new DeviceInfo();
        // The id is built from the type, so type 18 gives OLD18 and type 1 gives OLD1. Cases with
        // different types therefore add distinct devices.
        device.setDeviceId("OLD" + deviceType);
        device.setPassword("888888");
        device.setDeviceType(deviceType);
        DeviceManager.getInstance().addDevice(device);
        Intent intent = new Intent(app, type).putExtra("device", device);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume().visible();
        // Polls through JNatTestSupport.await until the activity's connect has reached the JNat
        // singleton.
        JNatTestSupport.await(() -> JNat.getInstance().getConnectedSize() > 0);
        controller.pause().stop().destroy();
        // Disconnecting after destroy leaves no connection behind. Without it, the next case's
        // wait on getConnectedSize could pass on this case's connection.
        JNat.getInstance().disconnectAll();
    }

    @Test
    public void xVideoActivity() throws Exception {
        opensAndConnects(XVideoActivity.class, 5);
    }

    @Test
    public void videoActivity() throws Exception {
        opensAndConnects(VideoActivity.class, 5);
    }

    @Test
    public void ipcVideoActivity() throws Exception {
        opensAndConnects(IpcVideoActivity.class, 5);
    }

    @Test
    public void real2VideoActivity() throws Exception {
        opensAndConnects(Real2VideoActivity.class, 18);
    }

    @Test
    public void videoFishActivity() throws Exception {
        opensAndConnects(VideoFishActivity.class, 1);
    }

    @Test
    public void testVideoActivityOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up no server, login or extras, and skips postCreate. The case only checks that the
        // bare lifecycle runs without throwing.
        Robolectric.buildActivity(TestVideoActivity.class, new Intent(app, TestVideoActivity.class))
                .create().start().resume().visible().pause().stop().destroy();
    }
}
