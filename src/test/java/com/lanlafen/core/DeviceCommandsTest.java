/*
 * Tests DeviceCommands round trips. Each test sends a command with a callback, waits with
 * JNatTestSupport.await until the callback has stored its result in an AtomicReference, then
 * asserts on that result. JNat is registered before each test and the shared commands object is
 * reset after it. Each test uses its own device id.
 */
package com.lanlafen.core;

import com.lanlafen.JNatTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Each command goes from DeviceCommands through RequestTask and JNat to the stand-in camera
 * (stubs/native/JNat.c, which accepts any id with the password 888888), and its reply comes back
 * through JNat and RequestTask to the callback on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    private static final String PWD = "888888";

    private final DeviceCommands commands = new DeviceCommands();

    @Before
    public void setUp() throws Exception {
        JNatTestSupport.register(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        commands.reset();
    }

    @Test
    public void speakerValueSetIsReadBackAndWrongPasswordChangesNothing() throws Exception {
        String id = "DC-SPEAK";
        AtomicReference<int[]> set = new AtomicReference<>();
        // The callback records the status and the value together, so one assertion checks both.
        commands.setSpeakValue(id, PWD, 73, 0, (did, status, ch, value) -> set.set(new int[]{status, value}));
        JNatTestSupport.await(() -> set.get() != null);
        assertArrayEquals(new int[]{0, 73}, set.get());

        AtomicReference<int[]> refused = new AtomicReference<>();
        commands.setSpeakValue(id, "123456", 20, 0, (did, status, ch, value) -> refused.set(new int[]{status, value}));
        JNatTestSupport.await(() -> refused.get() != null);
        // A wrong password gives status 2 and value -1. The read below still gives 73, which shows
        // that the refused set of 20 changed nothing.
        assertArrayEquals(new int[]{2, -1}, refused.get());

        AtomicReference<int[]> got = new AtomicReference<>();
        commands.getSpeakerValue(id, PWD, 0, (did, status, ch, value) -> got.set(new int[]{status, value}));
        JNatTestSupport.await(() -> got.get() != null);
        assertArrayEquals(new int[]{0, 73}, got.get());
    }

    @Test
    public void wifiListArrivesAsEntries() throws Exception {
        AtomicReference<List<String>> list = new AtomicReference<>();
        commands.getWifiList("DC-WIFI", PWD, (did, status, wifis) -> list.set(wifis));
        JNatTestSupport.await(() -> list.get() != null);
        // The list is compared element by element, so the entries must arrive in this order.
        assertEquals(Arrays.asList("StubNet/70/1", "StubGuest/40/0"), list.get());
    }

    @Test
    public void upgradeSentByVersionCommandIsReportedByDeviceVersion() throws Exception {
        String id = "DC-VERSION";
        // sendDeviceVersion is static and takes no callback, so nothing is awaited here. The
        // getDeviceVersion call below must report the version sent.
        DeviceCommands.sendDeviceVersion(id, PWD, "10.3.70000");

        AtomicReference<String> version = new AtomicReference<>();
        commands.getDeviceVersion(id, PWD, (did, status, type, v, cpu, bound, expiry) -> version.set(status + " " + v));
        JNatTestSupport.await(() -> version.get() != null);
        // The callback joins the status and the version with a space, so this string means status
        // 0 and the version sent above.
        assertEquals("0 10.3.70000", version.get());
    }
}
