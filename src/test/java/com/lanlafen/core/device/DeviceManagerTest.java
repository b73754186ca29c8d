/*
 * Checks that DeviceManager.addDevice both stores a device locally and uploads it. The test signs
 * in and adds a device. It then clears the DeviceManager singleton by reflection, so the next
 * getInstance builds a fresh manager that can only know the device from storage. Next it waits
 * until RequestQueueDao holds no queued rows for the account. Finally it asks the server for its
 * device list through DeviceListRequest.
 */
package com.lanlafen.core.device;

import android.app.Application;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.net.DeviceListRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void addedDeviceIsStoredAndSentToTheServer() throws Exception {
        // The server is cleared inside the test, because this class has no @Before method.
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        JNat jnat = JNatTestSupport.register(app);
        server.addUser("cat@example.com", "pw");
        JNatTestSupport.login(app, "cat@example.com", "pw");

        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("CAM7");
        device.setDeviceName("Porch");
        device.setPassword("cam-pw");
        device.setDeviceType(13);
        DeviceManager.getInstance().addDevice(device);

        // A new DeviceManager loads the account's devices from DeviceStore.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static field instance to null drops the cached manager. The lookup
        // throws NoSuchFieldException if that field is renamed.
        instance.set(null, null);
        List<DeviceInfo> listed = DeviceManager.getInstance().getSortedDevices();
        // Exactly one device is expected, because the server was cleared and the account is new.
        assertEquals(1, listed.size());
        DeviceInfo stored = listed.get(0);
        assertEquals("CAM7", stored.getDeviceId());
        assertEquals("Porch", stored.getDeviceName());
        assertEquals("cam-pw", stored.getPassword());
        assertEquals(13, stored.getDeviceType());

        // DeviceRequestQueue sends it to the server and drops the queued row; the server's list
        // then holds it.
        String account = jnat.getAppToken();
        RequestQueueDao queue = new RequestQueueDao(app);
        // An empty queue means the upload has been sent, so the server's list is requested only
        // after this wait.
        JNatTestSupport.await(() -> queue.queryRequests(app, account).isEmpty());
        AtomicReference<List<String>> serverIds = new AtomicReference<>();
        DeviceListRequest listRequest = new DeviceListRequest();
        listRequest.send(jnat.getUserToken(), new DeviceListRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                throw new AssertionError("device list failed: " + errorCode);
            }

            @Override
            public void onSuccess(int count, String[] ids, String[] names, String[] passwords, int[] types, int[] states, int version) {
                // Only the first count ids are taken, because count says how many entries are
                // valid.
                serverIds.set(Arrays.asList(ids).subList(0, count));
            }
        });
        JNatTestSupport.await(() -> serverIds.get() != null);
        assertEquals(Collections.singletonList("CAM7"), serverIds.get());
    }
}
