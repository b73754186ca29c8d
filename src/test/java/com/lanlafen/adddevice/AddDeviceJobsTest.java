/*
 * Drives adding and repairing devices through the app's screens: by a typed or scanned id, through
 * a QR code carrying Wi-Fi details, from the offline card, and through a device access point.
 * Camera answers are set with the system property jnat.stub.devices before each step and cleared
 * after each case. The account lives on a CloudServer shared by the class and cleared in setUp.
 * Each built screen is kept in controllers, so the home screen can be paused while a child screen
 * runs and resumed with backHome. Results are checked on screen, in DeviceManager and on the
 * server through cloudIds.
 */
package com.lanlafen.adddevice;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlafen.APAddDeviceActivity;
import com.lanlafen.APSearchActivity;
import com.lanlafen.AddDeviceActivity;
import com.lanlafen.AddDeviceFirstActivity;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.QRScanActivity;
import com.lanlafen.QRSetWifi2Activity;
import com.lanlafen.QRSetWifiActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.core.device.RequestQueueDao;
import com.lanlafen.core.net.DeviceListRequest;
import com.lanlafen.device.settings.NetSetActivity;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.global.App;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device, each driven from the home screen's controls against the
 * camera stand-in (jnat.stub.devices) and the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * Started once for the class. setUp clears it and adds the EMAIL user with password secret12
     * before each case.
     */
    private static final CloudServer server = new CloudServer();
    private static final String EMAIL = "add@example.com";

    /**
     * Maps each launched screen to its controller so helpers can drive its lifecycle later. It is
     * an instance field, so each case starts with an empty map.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private Application app;
    /**
     * The JNat returned by register; cloudIds reads its app and user tokens.
     */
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
        // a phone has shared storage (DeviceActivity asks Environment about it)
        ShadowEnvironment.addExternalDir("storage");
        // each test has a new Application, as a new process would
        App.instance = (App) app;
        // nor has it shown a toast yet (ToastUtil keeps the process's one toast)
        Field toast = ToastUtil.class.getDeclaredField("toast");
        // The static field is set through reflection by name; setting it to null gives this case
        // no leftover toast.
        toast.setAccessible(true);
        toast.set(null, null);
        jnat = JNatTestSupport.register(app);
        // the user has let the app see Wi-Fi names, and location is on
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE", "android.permission.CAMERA");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every case uses this one user, and logIn signs in as it.
        server.addUser(EMAIL, "secret12");
    }

    /** Logs in as the login screen does; the account's devices on the server come with it. */
    private void logIn() throws Exception {
        // login returns the user id, which is stored as the most recent login just as the login
        // screen would store it.
        AppPreferences.getInstance().setRecentLoginUserId(app, JNatTestSupport.login(app, EMAIL, "secret12"));
    }

    @After
    public void resetCameras() {
        // System properties are JVM-wide, so clearing this keeps one case's camera answers out of
        // the next case.
        System.clearProperty("jnat.stub.devices");
    }

    // ------------------------------------------------------------------ the jobs

    /** Add button, an id typed, the camera answers online, then name and password bind it. */
    @Test
    public void anOnlineDeviceAddedByIdIsListedAtHomeAndInTheCloud() throws Exception {
        cameras("CAM100001:pw1234");
        Activity home = home();

        Activity first = fromHome(home, 2);
        assertEquals(AddDeviceFirstActivity.class, first.getClass());
        // The id is typed in lower case with a trailing space, yet the add screen shows CAM100001.
        // The id reaches it trimmed and upper-cased.
        type(first, R.id.edit_device_id, "cam100001 ");
        // Also writes a PNG of the first screen under target for a look by eye.
        JNatTestSupport.png(first, "target/add_device_first.png");
        topBar(first, 2).performClick();
        Activity add = next();
        assertEquals(AddDeviceActivity.class, add.getClass());
        assertEquals("CAM100001", text(add, R.id.edit_device_id));

        finishAdding(add, "Porch", "pw1234");
        backHome(home);
        await(() -> shows(home, "Porch"));
        // The server list holds exactly this one id once the request queue has sent it.
        assertEquals(Collections.singletonList("CAM100001"), cloudIds());
    }

    /** Refused: a wrong device password leaves the screen open with its toast, nothing is added. */
    @Test
    public void aWrongDevicePasswordIsRefused() throws Exception {
        cameras("CAM100002:pw1234");
        logIn();
        // Opened straight with the deviceID extra, without the first screen; logIn alone is enough
        // for this screen.
        Activity add = launch(new Intent(app, AddDeviceActivity.class).putExtra("deviceID", "CAM100002"));
        type(add, R.id.edit_device_name, "Porch");
        type(add, R.id.edit_device_password, "wrong1");
        topBar(add, 2).performClick();
        awaitToast(app.getString(R.string.error_device_password));
        assertFalse(add.isFinishing());
        // On refusal, nothing reaches DeviceManager.
        assertNull(DeviceManager.getInstance().getDevice("CAM100002"));

        // the user corrects it on the same screen
        finishAdding(add, "Porch", "pw1234");
        assertNotNull(DeviceManager.getInstance().getDevice("CAM100002"));
        assertEquals(Collections.singletonList("CAM100002"), cloudIds());
    }

    /**
     * Id rules: a scanned text that is no device id is dropped (DensityUtil.isValidDeviceId) on the
     * home screen and on the add screen; an id already in the list is refused before any request.
     */
    @Test
    public void invalidAndDuplicateIdsAreRefused() throws Exception {
        // The device is already on the server, so the home list shows Garden once it has loaded.
        server.addDevice(EMAIL, "CAM100003", "Garden", "888888");
        cameras("CAM100003:888888");
        Activity home = home();
        await(() -> shows(home, "Garden"));

        // Top-bar child 1 starts the scanner. Its result is handed back at once with a text that
        // is not a device id.
        topBar(home, 1).performClick();
        shadowOf(home).receiveResult(nextIntent(), 1,
                new Intent().putExtra("scanID", "CAM-1"));
        // The invalid scan starts no screen.
        assertNull(nextIntent());

        Activity first = fromHome(home, 2);
        first.findViewById(R.id.image_qrscan).performClick();
        shadowOf(first).receiveResult(nextIntent(), 1,
                new Intent().putExtra("scanID", "http://example.com/"));
        // A URL scanned from the first screen leaves the id field empty.
        assertEquals("", text(first, R.id.edit_device_id));

        type(first, R.id.edit_device_id, "CAM100003");
        topBar(first, 2).performClick();
        // The duplicate is refused with a toast at once: no dialog was created and the screen
        // stays open.
        assertEquals(app.getString(R.string.device_already_exist), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(first.isFinishing());
    }

    /** With no network the status check gets no answer; after 15 s a toast asks to retry. */
    @Test
    public void anUnansweredCheckEndsWithARetryToast() throws Exception {
        cameras("CAM100010:888888");
        Activity home = home();
        Activity first = fromHome(home, 2);
        type(first, R.id.edit_device_id, "CAM100010");
        // network(false) clears the active network and broadcasts the change; the finally block
        // restores it for later cases.
        network(false);
        try {
            topBar(first, 2).performClick();
            long start = System.currentTimeMillis();
            // Waits up to 20 s for the progress dialog to close. The 14 s floor leaves room below
            // the 15 s limit for timer slack.
            await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 20000);
            assertTrue(System.currentTimeMillis() - start >= 14000);
            assertEquals(app.getString(R.string.net_retry), ShadowToast.getTextOfLatestToast());
            assertFalse(first.isFinishing());
            assertNull(nextIntent());
        } finally {
            network(true);
        }
    }

    /** Ids that come in: one scanned from the home screen, one read from the device AP's SSID. */
    @Test
    public void theIdComesFromAScanOrFromTheDeviceAccessPoint() throws Exception {
        Activity home = home();
        topBar(home, 1).performClick();
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The scanner is launched as a real screen so its own result handling runs.
        QRScanActivity scan = (QRScanActivity) launch(scanIntent);
        // the camera part (a device) delivers what it decoded
        scan.onResultCallback(" cam100004\n");
        // The decoded text, with its leading space and trailing newline, is accepted, and the
        // scanner finishes with a result.
        assertTrue(scan.isFinishing());
        shadowOf(home).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Activity first = launch(nextIntent());
        assertEquals(AddDeviceFirstActivity.class, first.getClass());
        // On the first screen the scanned text is trimmed but keeps its lower case.
        assertEquals("cam100004", text(first, R.id.edit_device_id));

        // With the phone on IPC_CAM100005, the first screen fills the id from the SSID after the
        // IPC_ prefix.
        joinWifi("IPC_CAM100005");
        Activity fromAp = fromHome(home, 2);
        assertEquals("CAM100005", text(fromAp, R.id.edit_device_id));
    }

    /**
     * The camera answers offline, the phone's Wi-Fi goes into a QR code that the
     * camera reads, the camera joins and binds, and the device is added.
     */
    @Test
    public void anOfflineDeviceGetsWifiFromAQrCodeAndIsAdded() throws Exception {
        // In this setting the camera answers offline. The same entry with its last field set to 1
        // makes it answer online further down.
        cameras("CAM100006:888888:1:0");
        // The Wi-Fi screen pre-fills its SSID field from this connection.
        joinWifi("HomeNet");
        Activity home = home();
        Activity first = fromHome(home, 2);
        type(first, R.id.edit_device_id, "CAM100006");
        topBar(first, 2).performClick();

        Activity wifi = next();
        assertEquals(QRSetWifiActivity.class, wifi.getClass());
        assertEquals("HomeNet", text(wifi, R.id.edit_wifi_ssid));
        // A five-character Wi-Fi password is refused with a format toast before the QR screen
        // opens.
        type(wifi, R.id.edit_wifi_password, "short");
        topBar(wifi, 2).performClick();
        assertEquals(app.getString(R.string.error_wifi_password_format), ShadowToast.getTextOfLatestToast());
        type(wifi, R.id.edit_wifi_password, "homepass1");
        topBar(wifi, 2).performClick();

        Activity qr = next();
        assertEquals(QRSetWifi2Activity.class, qr.getClass());
        // The QR image is decoded with ZXing from its bitmap. Its text is the Base64 of
        // ssid|password.
        String shown = decodeQr(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap());
        assertEquals("HomeNet|homepass1", new String(Base64.decode(shown, Base64.DEFAULT), "UTF-8"));

        // the camera read the code and is on the network now
        cameras("CAM100006:888888:1:1");
        qr.findViewById(R.id.bar_next).performClick();
        Activity add = next();
        assertEquals(AddDeviceActivity.class, add.getClass());
        assertEquals("CAM100006", text(add, R.id.edit_device_id));
        finishAdding(add, "Yard", "888888");
        backHome(home);
        await(() -> shows(home, "Yard"));
        assertEquals(Collections.singletonList("CAM100006"), cloudIds());
    }

    /**
     * The offline card's "repair network" screen: a check while the camera is still offline
     * says so; the QR route keeps the id; once the camera is back the check closes the screen.
     */
    @Test
    public void anOfflineCardIsRecoveredWhenTheCameraIsBack() throws Exception {
        // The device is on the server and the camera answers offline, so its home card is the
        // offline card.
        server.addDevice(EMAIL, "CAM100007", "Hall", "888888");
        cameras("CAM100007:888888:1:0");
        Activity home = home();
        Activity offline = repairFromCard(home, "Hall");
        assertEquals("CAM100007", ((TextView) offline.findViewById(R.id.text_device)).getText().toString());

        // While the camera is still offline, the check shows a dialog saying device_offline.
        offline.findViewById(R.id.bar_check_online).performClick();
        await(() -> shows(dialog().getWindow().getDecorView(), app.getString(R.string.device_offline)));
        dialog().dismiss();
        offline.findViewById(R.id.bar_qrcode_set_network).performClick();
        Activity wifi = next();
        assertEquals(QRSetWifiActivity.class, wifi.getClass());
        assertEquals("CAM100007", text(wifi, R.id.edit_device_id));
        // On this route the id is fixed: the field is filled and disabled.
        assertFalse(wifi.findViewById(R.id.edit_device_id).isEnabled());

        // Back on home, the card is opened again to get a fresh offline screen.
        backHome(home);
        offline = repairFromCard(home, "Hall");
        cameras("CAM100007:888888:1:1");
        offline.findViewById(R.id.bar_check_online).performClick();
        // Once the camera answers online, the offline screen closes itself.
        await(offline::isFinishing);
        backHome(home);
        assertTrue(DeviceManager.getInstance().getDevice("CAM100007") != null && shows(home, "Hall"));
        assertEquals(Collections.singletonList("CAM100007"), cloudIds());
    }

    /** From the offline card through the camera's own access point IPC_<id>, then its Wi-Fi set-up. */
    @Test
    public void aDeviceIsRepairedThroughItsAccessPoint() throws Exception {
        server.addDevice(EMAIL, "CAM100008", "Gate", "888888");
        cameras("CAM100008:888888:1:0");
        Activity home = home();
        Activity offline = repairFromCard(home, "Gate");
        offline.findViewById(R.id.bar_ap_set_network).performClick();
        Activity ap = next();
        assertEquals(APAddDeviceActivity.class, ap.getClass());

        joinWifi("HomeNet");
        // On the home network rather than the camera's, the check shows a warning naming the
        // quoted access point.
        ap.findViewById(R.id.bar_check_online).performClick();
        assertTrue(shows(dialog().getWindow().getDecorView(),
                app.getString(R.string.warn_no_connect_to_assign_host) + "\"IPC_CAM100008\""));
        dialog().dismiss();

        // on the camera's own network it answers
        joinWifi("IPC_CAM100008");
        cameras("CAM100008:888888:1:1");
        ap.findViewById(R.id.bar_check_online).performClick();
        // On the camera's network the device is added, and a dialog offers the camera's Wi-Fi
        // set-up.
        await(() -> dialog() != null && shows(dialog().getWindow().getDecorView(), app.getString(R.string.prompt_ap_add_set_wifi)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent netSet = nextIntent();
        assertEquals(NetSetActivity.class.getName(), netSet.getComponent().getClassName());
        // Accepting starts NetSetActivity and finishes the access-point screen.
        assertTrue(ap.isFinishing());
        backHome(home);
        assertNotNull(DeviceManager.getInstance().getDevice("CAM100008"));
        assertEquals(Collections.singletonList("CAM100008"), cloudIds());
    }

    /** The scan list keeps only device APs; joining one opens the add screen for its id. */
    @Test
    public void apSearchJoinsADeviceAccessPointAndOpensTheAddScreen() throws Exception {
        cameras("CAM100009:888888");
        joinWifi("HomeNet");
        logIn();
        // no control opens this screen (the home popup menu is never shown)
        Activity search = launch(new Intent(app, APSearchActivity.class));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Of the three results only IPC_CAM100009 is kept. HomeNet lacks the prefix, and IPC_x is
        // dropped even though it has the prefix.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("IPC_CAM100009"), scanResult("HomeNet"),
                scanResult("IPC_x")));
        // The scan-results broadcast is handed to the screen's receiver by hand, which fills the
        // list.
        deliver(search, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = search.findViewById(R.id.list_Wifi);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("IPC_CAM100009", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming adds a configured network whose SSID is quoted.
        assertEquals("\"IPC_CAM100009\"", wifi.getConfiguredNetworks().get(0).SSID);
        // the phone joins the camera's network
        joinWifi("IPC_CAM100009");
        // The connectivity broadcast lets the screen see that it has joined, and it then opens the
        // add screen.
        deliver(search, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity add = next();
        assertEquals(AddDeviceActivity.class, add.getClass());
        assertEquals("CAM100009", text(add, R.id.edit_device_id));

        // On a device AP: once added, the camera's own Wi-Fi set-up is offered
        type(add, R.id.edit_device_name, "Shed");
        type(add, R.id.edit_device_password, "888888");
        topBar(add, 2).performClick();
        await(() -> dialog() != null && shows(dialog().getWindow().getDecorView(), app.getString(R.string.prompt_ap_add_set_wifi)));
        // Declining the set-up still finishes the add screen, with the device on the server.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Collections.singletonList("CAM100009"), cloudIds());
    }

    // ------------------------------------------------------------------ helpers

    private static void cameras(String conf) {
        System.setProperty("jnat.stub.devices", conf);
    }

    private void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo has no public constructor, so Shadow creates one. The connection info then
        // reports this SSID.
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * A system broadcast to the screen's receiver, as Android hands it over: with the registering
     * activity as its context (Robolectric would pass a plain context instead).
     */
    private void deliver(Activity screen, Intent broadcast) throws Exception {
        // Checks that some receiver is registered for this action. The call below goes straight to
        // the activity's own receiver field, read by reflection.
        assertFalse(shadowOf(app).getReceiversForIntent(broadcast).isEmpty());
        Field receiver = BaseActivity.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(screen)).onReceive(screen, broadcast);
        // Runs the main-looper work the receiver posted.
        idle();
    }

    /** The phone loses or regains its network; the app hears of it from the system broadcast. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Down means no active network at all; up means a connected Wi-Fi network.
        NetworkInfo info = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static ScanResult scanResult(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // A WPA2 capability string, so each scan result reads as a secured network.
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return r;
    }

    private Activity launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup runs create, start, postCreate, resume and visible in one call.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    private Activity home() throws Exception {
        logIn();
        Activity home = launch(new Intent(app, DeviceActivity.class));
        settle();
        return home;
    }

    /** A home-screen top-bar button (0 left, 1 left 2, 2 right, 3 right 2); the home screen is left. */
    private Activity fromHome(Activity home, int button) {
        topBar(home, button).performClick();
        controllers.get(home).pause().stop();
        // Home is paused and stopped, as it would be under another screen, and stays in
        // controllers so backHome can bring it back.
        return launch(nextIntent());
    }

    /** The next screen the app started (a runtime permission request is no screen of the app). */
    private Intent nextIntent() {
        Intent intent;
        do {
            // Skips intents with no component and returns null once the queue is empty.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private void backHome(Activity home) throws Exception {
        // Expects home to be stopped, as fromHome and repairFromCard leave it.
        controllers.get(home).restart().start().resume();
        settle();
    }

    /** The offline card's image, then "repair network" in its dialog; opens the offline screen. */
    private Activity repairFromCard(Activity home, String name) throws Exception {
        await(() -> shows(home, name));
        View card = find(home.getWindow().getDecorView(), name);
        // Walks up from the matching text view to the first ancestor that holds a header_view,
        // which is taken as the card.
        while (card.findViewById(R.id.header_view) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.header_view).performClick();
        // In the card's dialog, the negative button is the repair-network choice.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        controllers.get(home).pause().stop();
        return launch(nextIntent());
    }

    /**
     * Unlike shows, this ignores visibility and returns the first match in depth-first order.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private void finishAdding(Activity add, String name, String password) throws Exception {
        type(add, R.id.edit_device_name, name);
        type(add, R.id.edit_device_password, password);
        topBar(add, 2).performClick();
        // The add screen finishes only after the device is accepted, so this wait is the success
        // check.
        await(add::isFinishing);
    }

    /** The screen that one opened as it closed. */
    private Activity next() throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            // Each poll takes the next screen intent; await keeps polling until one has arrived.
            next.set(nextIntent());
            return next.get() != null;
        });
        return launch(next.get());
    }

    private static View topBar(Activity screen, int button) {
        return ((JTopBar) screen.findViewById(R.id.topBar)).getChildAt(button);
    }

    private static void type(Activity screen, int id, String text) {
        ((JEdit) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((JEdit) screen.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Reads the pixels row by row, with stride w, into one ARGB array for ZXing's luminance
        // source.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The ids in the account's device list on the cloud server, once the app's queue has sent its changes. */
    private List<String> cloudIds() throws Exception {
        RequestQueueDao queue = new RequestQueueDao(app);
        // The queue holds the requests not yet sent for this app token; once it is empty, the
        // server has every change.
        await(() -> queue.queryRequests(app, jnat.getAppToken()).isEmpty());
        AtomicReference<List<String>> ids = new AtomicReference<>();
        new DeviceListRequest().send(jnat.getUserToken(), new DeviceListRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                // A failed list request throws from the callback instead of leaving ids null.
                throw new AssertionError("device list failed: " + errorCode);
            }

            @Override
            public void onSuccess(int count, String[] list, String[] names, String[] passwords, int[] types, int[] states, int version) {
                // Only the first count entries are ids, so the array is cut to that length.
                ids.set(new ArrayList<>(Arrays.asList(list).subList(0, count)));
            }
        });
        await(() -> ids.get() != null);
        return ids.get();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        JNatTestSupport.await(condition);
    }

    /**
     * Has its own deadline and idles the main looper every 50 ms while it waits, for waits such as
     * the 15 s timeout.
     */
    private static void await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(50);
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void idle() {
        // Runs only the tasks already due; settle also moves the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms give 2 s of looper time against about 0.6 s of real sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
