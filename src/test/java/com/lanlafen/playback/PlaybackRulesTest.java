/*
 * Robolectric tests that drive the playback list screen through its real views against a stub
 * cloud server shared with PlaybackJobsTest, which starts once for the class and stops after it.
 * Each test opens the list for its own device id, either through sdCardList or by logging in with
 * Screens.home, tapping the card's playback button and launching the started activity. Tests then
 * wait with Screens.await or Screens.settle before asserting, because loading runs on other
 * threads. Some tests set the jnat.stub.devices system property to shape the stub devices, and it
 * is cleared after each test.
 */
package com.lanlafen.playback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.wheel.WheelView;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.CloudServer;

import static com.lanlafen.playback.PlaybackJobsTest.iconOf;
import static com.lanlafen.playback.PlaybackJobsTest.newest;
import static com.lanlafen.playback.PlaybackJobsTest.remoteList;
import static com.lanlafen.playback.PlaybackJobsTest.sdCardList;
import static com.lanlafen.playback.PlaybackJobsTest.shown;
import static com.lanlafen.playback.PlaybackJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the playback jobs rest on: paging, date search, the bookmark filter, LAN downloads, errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    /**
     * Shares the server instance with PlaybackJobsTest, so both classes work against the same
     * stub.
     */
    private static final CloudServer server = PlaybackJobsTest.server;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void defaultCameras() {
        // Drops any device list a test set, so the next test gets the stub's default devices.
        System.clearProperty("jnat.stub.devices");
    }

    /**
     * Selects a wheel position by index in the picker's custom view; each caller must turn its
     * value into a 0-based index.
     */
    private static void setWheel(MaterialDialog picker, int id, int item) {
        ((WheelView) picker.getCustomView().findViewById(id)).setCurrentItem(item);
    }

    @Test
    public void scrollingToTheLastRecordingLoadsThePageBeforeIt() throws Exception {
        Activity list = sdCardList("CAM120");
        RecyclerView records = remoteList(list);
        // Row 19 is the last of the first page of 20, and reaching it makes the list fetch the
        // next page.
        records.scrollToPosition(19);
        Screens.await(() -> records.getAdapter().getItemCount() == 40);
        records.scrollToPosition(20);
        Screens.settle();
        View row = records.findViewHolderForAdapterPosition(20).itemView;
        // Recordings are 600 s apart, so row 20 is 20 × 600 = 12000 s older than the newest.
        assertNotNull(Screens.find(row, shown(newest() - 20 * 600)));
    }

    @Test
    public void aDateSearchListsTheRecordingsBeforeThePickedTimeAndLeavesTheBookmarkFilter() throws Exception {
        Activity list = sdCardList("CAM121");
        list.findViewById(R.id.layout_mark).performClick();
        Screens.settle();
        // Turning the bookmark filter on first shows that the later search turns it off.
        assertEquals(0, remoteList(list).getAdapter().getItemCount());

        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.HOUR_OF_DAY, -3);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        list.findViewById(R.id.layout_search).performClick();
        MaterialDialog picker = Screens.dialog();
        // The year wheel counts from 2000 and the day wheel from day 1 at index 0, while month
        // uses Calendar's 0-based value directly.
        setWheel(picker, R.id.date_year, picked.get(Calendar.YEAR) - 2000);
        setWheel(picker, R.id.date_month, picked.get(Calendar.MONTH));
        setWheel(picker, R.id.date_day, picked.get(Calendar.DAY_OF_MONTH) - 1);
        setWheel(picker, R.id.date_hour, picked.get(Calendar.HOUR_OF_DAY));
        setWheel(picker, R.id.date_minute, picked.get(Calendar.MINUTE));
        picker.getActionButton(DialogAction.POSITIVE).performClick();

        RecyclerView records = remoteList(list);
        Screens.await(() -> records.getAdapter().getItemCount() == 20);
        Screens.settle();
        // Gives the last 600 s boundary strictly before the picked second; a pick at 6000 s gives
        // 5999 / 600 = 9, so 9 × 600 = 5400, and a recording exactly at the pick is excluded.
        long first = (picked.getTimeInMillis() / 1000 - 1) / 600 * 600;
        assertNotNull(Screens.find(records.getChildAt(0), shown(first)));
        assertEquals(list.getString(R.string.search_start_from) + " " + shown(picked.getTimeInMillis() / 1000),
                ((TextView) list.findViewById(R.id.text_search_time)).getText().toString());
        ImageView filter = (ImageView) ((ViewGroup) list.findViewById(R.id.layout_mark)).getChildAt(0);
        // The unmark icon shows the search switched the filter off.
        assertEquals(R.drawable.ic_unmark, iconOf(filter));
    }

    @Test
    public void theBookmarkFilterTurnsOffToTheSearchResultsAgain() throws Exception {
        Activity list = sdCardList("CAM122");
        list.findViewById(R.id.layout_mark).performClick();
        Screens.settle();
        assertEquals(0, remoteList(list).getAdapter().getItemCount());
        list.findViewById(R.id.layout_mark).performClick();
        Screens.settle();
        // With the filter off again the full first page of 20 returns, newest first.
        assertEquals(20, remoteList(list).getAdapter().getItemCount());
        assertNotNull(Screens.find(remoteList(list).getChildAt(0), shown(newest())));
    }

    @Test
    public void aCameraOutsideThePhonesLanOffersNoDownload() throws Exception {
        // The entry for any id ends in 0, where the other tests' entries end in 1.
        System.setProperty("jnat.stub.devices", "*:888888:1:1:0");
        Activity list = sdCardList("CAM123");
        View row = remoteList(list).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.layout_download).getVisibility());
    }

    @Test
    public void aWrongDevicePasswordIsAskedForAndTheRightOneIsKept() throws Exception {
        // The stub gives CAM124 the password 654321, while Screens.home registers the device with
        // 888888, so the app's first attempt fails.
        System.setProperty("jnat.stub.devices", "CAM124:654321:1:1:1;*:888888:1:1:1");
        Activity home = Screens.home(server, "CAM124", "Porch");
        Screens.tapCard(home, "Porch", R.id.layout_button_playback);
        Activity list = Screens.openNext();
        Screens.await(() -> Screens.dialog() != null && Screens.dialog().getInputEditText() != null);
        assertEquals(list.getString(R.string.error_device_password), Screens.dialog().getTitleView().getText().toString());

        Screens.dialog().getInputEditText().setText("654321");
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.await(() -> remoteList(list).getAdapter().getItemCount() == 20);
        // The accepted password must be stored on the device, not only used once.
        assertEquals("654321", DeviceManager.getInstance().getDevice("CAM124").getPassword());
    }

    @Test
    public void theLocalTabsListOnlyThisCamerasFilesNewestFirst() throws Exception {
        Activity home = Screens.home(server, "CAM125", "Porch");
        long t = System.currentTimeMillis() - 3600_000L;
        // File names follow id_timestamp_duration, and only CAM125 files should be listed; each
        // CAM999 file checks that other cameras are excluded.
        write(AppStorage.getLocalRecordDir(), "CAM125_" + t + "_5.mp4", "JNATSTUB 5000\n");
        write(AppStorage.getLocalRecordDir(), "CAM999_" + (t + 1000) + "_5.mp4", "JNATSTUB 5000\n");
        write(AppStorage.getDownloadDir(), "CAM125_" + (t + 600_000) + "_60.mp4", "JNATSTUB 60000\n");
        write(AppStorage.getScreenshotDir(), "CAM125_" + t + ".jpg", "");
        write(AppStorage.getScreenshotDir(), "CAM999_" + t + ".jpg", "");
        Screens.tapCard(home, "Porch", R.id.layout_button_playback);
        Activity list = Screens.openNext();
        Screens.settle();

        RecyclerView local = tab(list, R.string.media_tab_local);
        assertEquals(2, local.getAdapter().getItemCount());
        // The download file is 600 s newer than the recording, so it comes first and shows its 60
        // s length as 01:00, with the 5 s recording second.
        assertNotNull(Screens.find(local.getChildAt(0), "01:00"));
        assertNotNull(Screens.find(local.getChildAt(1), "00:05"));
        // Only the CAM125 screenshot counts on the capture tab.
        assertEquals(1, tab(list, R.string.media_tab_capture).getAdapter().getItemCount());
    }

    private static void write(String dir, String name, String text) throws Exception {
        // Creates any missing directories, since the storage dirs may not exist yet on the fresh
        // test phone.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void anNvrsSearchPicksAChannelAndItsRecordingsOfferNoDownload() throws Exception {
        // Type 4 makes the device a four-channel NVR.
        System.setProperty("jnat.stub.devices", "NVR126:888888:4:1:1;*:888888:1:1:1");
        Activity home = Screens.home(server, "NVR126", "Yard", 4);
        Screens.tapCard(home, "Yard", R.id.layout_button_playback);
        Activity list = Screens.openNext();
        RecyclerView records = remoteList(list);
        Screens.await(() -> records.getAdapter().getItemCount() == 20);
        Screens.settle();
        // NVR recordings hide the download control even though this entry ends in 1.
        assertEquals(View.GONE, records.getChildAt(0).findViewById(R.id.layout_download).getVisibility());
        TextView searchTime = list.findViewById(R.id.text_search_time);
        assertTrue(searchTime.getText().toString().endsWith(" - " + list.getString(R.string.channel) + ":1"));

        list.findViewById(R.id.layout_search).performClick();
        MaterialDialog picker = Screens.dialog();
        // Channel wheel index 2 is channel 3, because the label counts from 1.
        setWheel(picker, R.id.wheel_channel, 2);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(searchTime.getText().toString().endsWith(" - " + list.getString(R.string.channel) + ":3"));
        // The list is hidden while the new channel's search loads and shows again once its first
        // 20 rows arrive.
        Screens.await(() -> records.getVisibility() == View.VISIBLE && records.getAdapter().getItemCount() == 20);
    }
}
