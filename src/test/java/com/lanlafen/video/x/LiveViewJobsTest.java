/*
 * Drives the live-view activities from end to end under Robolectric. Each test opens a camera of
 * one type code through LiveViews.openFromCard and waits for a picture. It then taps a tool and
 * checks the result on screen, a saved file, a preference or the intent that was started. One
 * CloudServer serves the whole class: it starts once before the first test and stops once after
 * the last. The live field holds the controller of the screen the current test opened, so
 * closeLiveView can tear it down and drop JNat's connections before the next test. Each test uses
 * its own device id, and the file, preference and database checks filter on that id.
 */
package com.lanlafen.video.x;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.PlaybackListActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.widget.VideoModeView;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.widget.PresetView;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live views of IPC, dual-lens and two-way cameras, opened from the
 * home list's card, and their tools against the camera stand-in (which accepts the password 888888).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    /**
     * Static so that one server instance serves every test, with startServer and stopServer
     * marking its lifetime.
     */
    private static final CloudServer server = new CloudServer();
    /**
     * JUnit builds a new instance for each test, so this starts null and closeLiveView only tears
     * down a screen that the current test opened.
     */
    private ActivityController<? extends Activity> live;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Clearing this property after the class keeps the device list from carrying over to other
        // test classes run in the same JVM.
        System.clearProperty("jnat.stub.devices");
        server.stop();
    }

    @After
    public void closeLiveView() {
        if (live != null) {
            // Runs the rest of the lifecycle in the order pause, stop, destroy, before the
            // connections are dropped below.
            live.pause().stop().destroy();
        }
        // Runs even when no screen was opened, so a failed open still leaves no connection behind
        // for the next test.
        JNat.getInstance().disconnectAll();
    }

    /** Logs in with one online camera of the type, opens the home list and taps the camera's card. */
    private Activity openFromCard(String id, int type, String savedPassword) throws Exception {
        // Stores the controller in live so that teardown and the configurationChange call in the
        // full-screen test can reach it.
        live = LiveViews.openFromCard(server, id, type, savedPassword, "0");
        return live.get();
    }

    private static void awaitPicture(Activity screen) throws InterruptedException {
        LiveViews.awaitPicture(screen);
    }

    /** Saves what the screen shows to target/NAME.png. */
    private static void png(Activity screen, String name) throws Exception {
        JNatTestSupport.png(screen, "target/" + name + ".png");
    }

    /**
     * Ten rounds of draining the main looper, with a 20 ms sleep between them, take about 200 ms
     * in all. That gives work posted from other threads time to reach the main thread before the
     * assertions run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void ipcCardOpensItsLiveViewAndAWrongPasswordIsAskedAgain() throws Exception {
        // The saved password 000000 is not the one the camera accepts, so the screen must ask
        // again; the test types the right one and expects it stored on the DeviceInfo once the
        // picture shows.
        Activity screen = openFromCard("LV1", 5, "000000");
        assertEquals(XIpcVideoActivity.class, screen.getClass());
        // Checks both conditions because the latest dialog can exist before it is showing.
        JNatTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("888888");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        awaitPicture(screen);
        assertEquals("888888", DeviceManager.getInstance().getDevice("LV1").getPassword());
        png(screen, "live_ipc");
    }

    @Test
    public void dualLensCardOpensItsLiveView() throws Exception {
        // a phone tall enough for both lenses and the tools row under them
        RuntimeEnvironment.setQualifiers("w360dp-h780dp");
        Activity screen = openFromCard("LV2", 18, "888888");
        assertEquals(XReal2VideoActivity.class, screen.getClass());
        awaitPicture(screen);
        // Tools are reached by child index, so reordering the tools row changes which tool each
        // index checks.
        ViewGroup tools = screen.findViewById(R.id.videoToolsView);
        for (int tool : new int[] {1, 2, 5}) { // pan, talk, zoom: on from the first connect
            assertTrue(tools.getChildAt(tool).isEnabled());
        }
        png(screen, "live_dual_lens");
    }

    @Test
    public void twoWayCardOpensItsLiveView() throws Exception {
        // Type code 19 must open XCallVideoActivity, as 5 opens XIpcVideoActivity and 18 opens
        // XReal2VideoActivity.
        Activity screen = openFromCard("LV3", 19, "888888");
        assertEquals(XCallVideoActivity.class, screen.getClass());
        awaitPicture(screen);
        png(screen, "live_two_way");
    }

    @Test
    public void snapshotIsSavedAndMarkedUnread() throws Exception {
        Activity screen = openFromCard("LV4", 5, "888888");
        awaitPicture(screen);
        screen.findViewById(R.id.layout_button_capture).performClick();
        JNatTestSupport.await(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
        // The filter keeps the underscore in LV4_, so only this device's shots count; exactly one
        // must exist, and the device's unread count must be 1.
        String[] shots = new File(AppStorage.getScreenshotDir()).list((dir, name) -> name.startsWith("LV4_"));
        assertEquals(1, shots.length);
        assertEquals(1, AppPreferences.getInstance().getLocalImageUnreadCount(screen, "LV4"));
    }

    @Test
    public void recordingWritesAnMp4WhenStopped() throws Exception {
        Activity screen = openFromCard("LV5", 5, "888888");
        awaitPicture(screen);
        View record = screen.findViewById(R.id.layout_button_record);
        // The first click starts recording and shows the state layout; the second click stops it,
        // and the mp4 is expected on disk right after that click with no wait.
        record.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_record_state).getVisibility());
        record.performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_record_state).getVisibility());
        String[] files = new File(AppStorage.getLocalRecordDir()).list((dir, name) -> name.startsWith("LV5") && name.endsWith(".mp4"));
        assertEquals(1, files.length);
    }

    @Test
    public void muteShowsTheSpeakerOff() throws Exception {
        Activity screen = openFromCard("LV6", 19, "888888");
        awaitPicture(screen);
        ImageView speaker = screen.findViewById(R.id.image_volume);
        screen.findViewById(R.id.layout_button_volume).performClick();
        // getCreatedFromResId reports which drawable resource the ImageView's current drawable
        // came from, so the check follows the actual icon swap on each tap.
        assertEquals(R.drawable.ic_volume_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.layout_button_volume).performClick();
        assertEquals(R.drawable.ic_volume_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void presetAddedFromThePanelIsListedAndClearedAgain() throws Exception {
        Activity screen = openFromCard("LV7", 5, "888888");
        awaitPicture(screen);
        JTopRecyclerView top = screen.findViewById(R.id.topRecyclerView);
        // Opens the control panel in mode 2 for LV7; in the preset view, child 0 is the grid and
        // child 1 is the button row, with add first and clear second.
        top.showControl("LV7", 2);
        PresetView presets = top.getPresetView();
        ViewGroup buttons = (ViewGroup) presets.getChildAt(1);
        buttons.getChildAt(0).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The index 3 typed here must come back as presetIndex from the database, for the
        // logged-in user on channel 0.
        ask.getInputEditText().setText("3");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        JNatTestSupport.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        String user = AppPreferences.getInstance().getRecentLoginUserId(screen);
        PresetDb db = new PresetDb(screen);
        assertEquals(3, db.queryPresets(user, "LV7", 0).get(0).presetIndex);
        RecyclerView grid = (RecyclerView) presets.getChildAt(0);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The second button clears presets behind a confirmation dialog; idle lets the deletion
        // and the list refresh run before the empty checks.
        buttons.getChildAt(1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(db.queryPresets(user, "LV7", 0).isEmpty());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void addingAPresetKeepsTheSecondLensPresetPictures() throws Exception {
        Activity screen = openFromCard("LV12", 5, "888888");
        awaitPicture(screen);
        // a picture of preset 4 that the second lens saved, named device_channel_index
        File secondLens = new File(AppStorage.getPresetDir(), "LV12_1_4.jpg");
        // mkdirs is needed because the preset folder may not exist before any preset is saved;
        // createNewFile returns true only if the file did not exist yet.
        secondLens.getParentFile().mkdirs();
        assertTrue(secondLens.createNewFile());
        JTopRecyclerView top = screen.findViewById(R.id.topRecyclerView);
        top.showControl("LV12", 2);
        ((ViewGroup) top.getPresetView().getChildAt(1)).getChildAt(0).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("3");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        JNatTestSupport.await(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // Adding preset 3 on channel 0 must leave the picture whose name carries channel 1 in
        // place.
        assertTrue(secondLens.exists());
    }

    @Test
    public void fullScreenTurnsToLandscapeWithTheToolsOverlay() throws Exception {
        Activity screen = openFromCard("LV8", 5, "888888");
        awaitPicture(screen);
        screen.findViewById(R.id.layout_full_screen).performClick();
        // The click only requests landscape and Robolectric does not rotate by itself, so the test
        // switches the qualifiers and delivers the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        live.configurationChange(landscape);
        assertEquals(View.GONE, screen.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_page_top2).getVisibility());
        screen.findViewById(R.id.layout_full_screen2).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // Sets the qualifiers back to portrait to match the portrait request just checked.
        RuntimeEnvironment.setQualifiers("+port");
    }

    @Test
    public void firstFrameRefreshesTheCardThumbnail() throws Exception {
        Activity screen = openFromCard("LV9", 5, "888888");
        awaitPicture(screen);
        // The thumbnail file appears some time after the first frame, so the test polls for
        // LV9.cache in the header folder.
        JNatTestSupport.await(() -> new File(AppStorage.getHeaderDir(), "LV9.cache").exists());
    }

    @Test
    public void playbackToolOpensTheDevicesRecords() throws Exception {
        Activity screen = openFromCard("LV10", 5, "888888");
        awaitPicture(screen);
        ViewGroup tools = screen.findViewById(R.id.videoToolsView);
        // Tool 3 is the playback entry; the started intent must name PlaybackListActivity and
        // carry this DeviceInfo under the extra device.
        tools.getChildAt(3).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LV10", ((DeviceInfo) next.getSerializableExtra("device")).getDeviceId());
    }

    @Test
    public void chosenQualityIsKeptForTheNextConnect() throws Exception {
        Activity screen = openFromCard("LV11", 5, "888888");
        awaitPicture(screen);
        screen.findViewById(R.id.layout_button_mode).performClick();
        VideoModeView modes = screen.findViewById(R.id.videoModeView);
        assertEquals(View.VISIBLE, modes.getVisibility());
        // Picks the second quality entry; the panel must close, and AuthUtils.get for LV11 and
        // type 5 must then return 0, the value kept for the next connect.
        modes.getChildAt(1).performClick();
        assertEquals(View.GONE, modes.getVisibility());
        assertEquals(0, AuthUtils.get("LV11", 5));
    }
}
