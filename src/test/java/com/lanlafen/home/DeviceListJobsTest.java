/*
 * Tests the home screen's device list through its own controls: the cards and their state, pull to
 * refresh, search, the side-menu switches, the offline and binding dialogs, and the notification
 * prompt. Each test signs in through home() or Home. How the cameras answer is set first by the
 * spec given to Home.begin and later by the jnat.stub.devices system property, which some tests
 * change mid-test. Helpers find a card by the name it shows and read the resource behind its state
 * dot, so colours compare as R.drawable ids. Home.await and Home.settle run before views that
 * update asynchronously are read.
 */
package com.lanlafen.home;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.DeviceActivity;
import com.lanlafen.DeviceOfflineActivity;
import com.lanlafen.adapter.DeviceGridAdapter;
import com.lanlafen.adapter.DeviceListAdapter;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.lib.widget.PullRefreshLayout;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device-list jobs of the home screen, driven from its own controls. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    private static final CloudServer server = new CloudServer();
    /** CAM200 is switched off; every other camera answers with password pw. */
    private static final String CAMERAS = "CAM200:pw:1:0:1;*:pw:1:1:1";

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Ann's account with the garden camera (online) and the door camera (offline), signed in. */
    private DeviceActivity home() throws Exception {
        Home.begin(server, CAMERAS);
        server.addUser(Home.EMAIL, Home.PASSWORD);
        server.addDevice(Home.EMAIL, "CAM100", "Garden", "pw");
        server.addDevice(Home.EMAIL, "CAM200", "Door", "pw");
        // The server's record of CAM200 is also marked offline, so the server and the camera
        // agree.
        server.setDeviceOnline("CAM200", false);
        return Home.logIn();
    }

    private static RecyclerView list(DeviceActivity home) {
        return home.findViewById(R.id.recyclerView);
    }

    /** The card that shows this device name. */
    private static View card(DeviceActivity home, String name) {
        RecyclerView list = list(home);
        // getChildCount covers only the cards laid out, so the search sees what the screen shows.
        // An AssertionError ends the test if no card matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Home.shows(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static int stateDot(View card) {
        // getCreatedFromResId gives the resource id the dot's drawable was loaded from, which can
        // then be compared with R.drawable constants.
        return shadowOf(((ImageView) card.findViewById(R.id.image_state)).getDrawable()).getCreatedFromResId();
    }

    private static void pullToRefresh(DeviceActivity home) {
        PullRefreshLayout layout = home.findViewById(R.id.layout_refresh);
        long t = SystemClock.uptimeMillis();
        // The gesture presses at y 0, moves to y 1500 100 ms later and lifts at y 1500. The test
        // relies on this downward drag to start a refresh.
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    @Test
    public void theListShowsACardPerDeviceWithItsStateAndUnreadMark() throws Exception {
        // The unread count is set before sign-in, so when the cards are first drawn only the
        // CAM200 card shows the unread mark.
        AppPreferences.getInstance().setLocalRecordUnreadCount(RuntimeEnvironment.getApplication(), "CAM200", 2);
        DeviceActivity home = home();

        assertEquals(2, list(home).getChildCount());
        View garden = card(home, "Garden");
        View door = card(home, "Door");
        // A green dot means online and a red dot means offline, matching the server and camera
        // setup in home().
        assertEquals(R.drawable.circle_green, stateDot(garden));
        assertEquals(R.drawable.circle_red, stateDot(door));
        assertEquals(View.GONE, garden.findViewById(R.id.local_record_unread).getVisibility());
        assertEquals(View.VISIBLE, door.findViewById(R.id.local_record_unread).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_device).getVisibility());

        png(home, "device-list");
    }

    /** Writes what the screen shows to target/NAME.png. */
    private static void png(DeviceActivity home, String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        JNatTestSupport.png(home, "target/" + name + ".png");
    }

    @Test
    public void pullingTheListFetchesNewDevicesAndTheirState() throws Exception {
        DeviceActivity home = home();
        // CAM300 is added on the server only after sign-in, so only the pull can bring it into the
        // list.
        server.addDevice(Home.EMAIL, "CAM300", "Porch", "pw");
        // With this spec the test expects the refresh to show Garden offline and Door and Porch
        // online, the reverse of the start.
        System.setProperty("jnat.stub.devices", "CAM100:pw:1:0:1;*:pw:1:1:1");

        pullToRefresh(home);

        // The test first waits for the third card. It then settles so that the state dots are
        // redrawn before they are read.
        Home.await(() -> list(home).getChildCount() == 3);
        Home.settle();
        assertEquals(R.drawable.circle_red, stateDot(card(home, "Garden")));
        assertEquals(R.drawable.circle_green, stateDot(card(home, "Door")));
        assertEquals(R.drawable.circle_green, stateDot(card(home, "Porch")));
    }

    @Test
    public void searchingKeepsTheDevicesWhoseNameHoldsTheText() throws Exception {
        DeviceActivity home = home();
        JEdit search = home.findViewById(R.id.edit_search);

        search.setText("Gar");
        Home.settle();
        // Only Garden's name contains "Gar", so exactly one card stays.
        assertEquals(1, list(home).getChildCount());
        card(home, "Garden");

        search.setText("Kitchen");
        Home.settle();
        assertEquals(0, list(home).getChildCount());
        // When nothing matches, the empty-list layout shows even though the account has devices.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_device).getVisibility());
    }

    @Test
    public void theMenuSwitchesBetweenListAndGridAndRemembersIt() throws Exception {
        DeviceActivity home = home();
        // The switch bars are looked up from the window's decor view.
        JBar bar = home.getWindow().getDecorView().findViewById(R.id.bar_switch_grid);

        // Top-bar button 0 opens the side menu that holds the grid and hardware switches.
        Home.topBarButton(home, 0).performClick();
        bar.getSwitch().performClick();
        Home.settle();
        assertTrue(list(home).getAdapter() instanceof DeviceGridAdapter);
        // Grid mode uses two columns. List mode keeps a GridLayoutManager with one column, which
        // is why the same cast works below.
        assertEquals(2, ((GridLayoutManager) list(home).getLayoutManager()).getSpanCount());
        assertTrue(AppPreferences.getInstance().isGridShow(home));
        png(home, "side-menu");
        Home.topBarButton(home, 0).performClick();
        Home.settle();
        png(home, "device-grid");

        bar.getSwitch().performClick();
        Home.settle();
        assertTrue(list(home).getAdapter() instanceof DeviceListAdapter);
        assertEquals(1, ((GridLayoutManager) list(home).getLayoutManager()).getSpanCount());
        // After the second click the switch reads off, matching list mode.
        assertFalse(bar.getSwitch().getSwitch());
    }

    @Test
    public void theMenuSwitchesHardwareDecodingOnAndOff() throws Exception {
        DeviceActivity home = home();
        JBar bar = home.getWindow().getDecorView().findViewById(R.id.bar_hardware);
        // The starting value is read first, so the test holds whichever default is stored.
        boolean before = AppPreferences.getInstance().isHardwareDecodeEnabled(home);

        Home.topBarButton(home, 0).performClick();
        bar.getSwitch().performClick();
        assertEquals(!before, AppPreferences.getInstance().isHardwareDecodeEnabled(home));
        assertEquals(!before, bar.getSwitch().getSwitch());
        bar.getSwitch().performClick();
        // A second click restores the original setting.
        assertEquals(before, AppPreferences.getInstance().isHardwareDecodeEnabled(home));
    }

    @Test
    public void anOfflineCardOffersToRefreshItsStateOrRepairItsNetwork() throws Exception {
        DeviceActivity home = home();

        // Tapping the header of an offline card opens a dialog that suggests setting up Wi-Fi.
        card(home, "Door").findViewById(R.id.header_view).performClick();
        assertTrue(Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.prompt_offline_to_set_wifi)));
        // Every camera is made to answer before confirming, so the state refresh started by the
        // positive action finds CAM200 online.
        System.setProperty("jnat.stub.devices", "*:pw:1:1:1");
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Home.await(() -> DeviceManager.getInstance().getDevice("CAM200").isOnline());
        Home.settle();
        assertEquals(R.drawable.circle_green, stateDot(card(home, "Door")));

        System.setProperty("jnat.stub.devices", CAMERAS);
        // Restoring CAMERAS and refreshing again takes CAM200 back offline before its setting
        // button is tried.
        DeviceManager.getInstance().refreshDeviceStatus(true);
        Home.await(() -> !DeviceManager.getInstance().getDevice("CAM200").isOnline());
        Home.settle();
        card(home, "Door").findViewById(R.id.layout_button_setting).performClick();
        Home.dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative action starts DeviceOfflineActivity to repair the network, passing the
        // device as the serializable extra "device".
        Intent repair = Home.nextStarted();
        assertEquals(DeviceOfflineActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("CAM200", ((DeviceInfo) repair.getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void aDeviceThatAsksForBindingIsBoundWithItsPassword() throws Exception {
        DeviceActivity home = home();
        // With this spec the test expects the Garden card's setting button to ask for binding
        // instead of opening the settings.
        System.setProperty("jnat.stub.devices", "CAM100:pw:1:1:1:1;CAM200:pw:1:0:1");

        card(home, "Garden").findViewById(R.id.layout_button_setting).performClick();
        Home.await(() -> Home.dialog() != null && Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.bind_device)));
        Home.dialog().getInputEditText().setText("wrong");
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // A wrong password shows the device-password error toast, and the card must be tapped
        // again to retry.
        Home.awaitToast(Home.text(R.string.error_device_password));

        card(home, "Garden").findViewById(R.id.layout_button_setting).performClick();
        Home.await(() -> Home.dialog() != null && Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.bind_device)));
        Home.dialog().getInputEditText().setText("pw");
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Home.awaitToast(Home.text(R.string.operator_success));

        // bound, it answers as any camera: its settings open
        card(home, "Garden").findViewById(R.id.layout_button_setting).performClick();
        // The settings activity starts asynchronously, so the test polls for a started activity
        // before reading it.
        Home.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(DeviceSettingsActivity.class.getName(), Home.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHomeScreenAsksOnlyForNotificationsAndOpensTheAppSettings() throws Exception {
        Home.begin(server, CAMERAS);
        server.addUser(Home.EMAIL, Home.PASSWORD);
        // Notifications are disabled before sign-in, so the home screen shows its notification
        // prompt on opening.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .setNotificationsEnabled(false);
        DeviceActivity home = Home.logIn();

        assertTrue(Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.prompt_enable_notification)));
        Home.leaveAndReturn(home);
        // Leaving and returning must not stack a second prompt.
        assertEquals(1, countShowingDialogs());
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = Home.nextStarted();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        // Confirming opens this package's details page in the system settings, and no runtime
        // permission is requested.
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    private static int countShowingDialogs() {
        int n = 0;
        // Only dialogs whose isShowing is true are counted, so dismissed ones among
        // getShownDialogs are ignored.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                n++;
            }
        }
        return n;
    }
}
