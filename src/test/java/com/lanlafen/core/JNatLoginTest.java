/*
 * Tests JNat.login against a local CloudServer that is started once for the class. Before each
 * test the server's users and devices are cleared, JNat is registered and then logged out, so
 * every test starts signed out. The login helper turns the asynchronous callback into a return
 * value by polling an AtomicInteger.
 */
package com.lanlafen.core;

import android.app.Application;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JNatLoginTest {
    private static final CloudServer server = new CloudServer();

    private Application app;
    private JNat jnat;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server.clear();
        app = RuntimeEnvironment.getApplication();
        jnat = JNatTestSupport.register(app);
        // Logging out first means isLoggedIn reflects only the login made inside the test.
        jnat.logout();
    }

    /** Logs in and gives 0 on success or the error code. */
    private int login(String account, String password) throws Exception {
        // Integer.MIN_VALUE marks that no callback has run yet. Success writes 0 and an error
        // writes its code, so the wait ends on either outcome.
        AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        jnat.login(app, account, password, new JNat.LoginCallback() {
            @Override
            public void onError(int errorCode) {
                result.set(errorCode);
            }

            @Override
            public void onLoginSuccess(String token, String email) {
                result.set(0);
            }
        });
        JNatTestSupport.await(() -> result.get() != Integer.MIN_VALUE);
        return result.get();
    }

    @Test
    public void loginStoresTheTokenAndTheServersDeviceList() throws Exception {
        String clientId = server.addUser("ann@example.com", "secret1");
        server.addDevice("ann@example.com", "CAM100", "Garden", "pw100");

        assertEquals(0, login("ann@example.com", "secret1"));

        assertTrue(jnat.isLoggedIn());
        // The app token JNat keeps equals the client id the server returned from addUser.
        assertEquals(clientId, jnat.getAppToken());
        // A successful login also fills DeviceManager with the account's devices, including the
        // names and passwords the server holds.
        DeviceInfo device = DeviceManager.getInstance().getDevice("CAM100");
        assertEquals("Garden", device.getDeviceName());
        assertEquals("pw100", device.getPassword());
    }

    @Test
    public void wrongPasswordGivesTheServersErrorCode() throws Exception {
        server.addUser("bob@example.com", "right");

        // The server's code for a wrong password reaches onError unchanged, and no session is
        // kept.
        assertEquals(103, login("bob@example.com", "wrong"));
        assertFalse(jnat.isLoggedIn());
    }
}
