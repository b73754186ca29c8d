/*
 * Tests the playback list: SD-card recordings of a stub camera, and the phone's own recordings and
 * snapshots made on the live view. sdCardList opens the list from a home-screen card. It times its
 * request against the camera's ten-minute recording cycle and stores the moment in the static
 * field listed, which newest() then turns into the start of the newest listed recording.
 * recordAndSnapThenPlayback makes local files on the live view before opening the list. tab()
 * finds the pager page that lists them. Gallery saves are checked with Robolectric's shadow
 * content resolver: a buffer is registered for the first inserted item, then the last insert
 * statement is read.
 */
package com.lanlafen.playback;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.lanlafen.LocalImageDetailActivity;
import com.lanlafen.Mp4PlayActivity;
import com.lanlafen.PlaybackActivity;
import com.lanlafen.PlaybackListActivity;
import com.lanlafen.adapter.RecordListAdapter;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SD-card playback and the phone's own recordings and snapshots. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Shared by every test of the class; started once before them and stopped once after.
     */
    static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The RecyclerView with id recyclerView under the list's pager, which in these tests holds the
     * SD-card recordings.
     */
    static RecyclerView remoteList(Activity list) {
        return list.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
    }

    /** When sdCardList loaded the list. */
    private static long listed;

    /** The start of the newest SD-card recording in that list: the camera records a minute every ten. */
    static long newest() {
        // Rounds the listing time down to a ten-minute boundary, one second back. With listed =
        // 1700000123456 ms: 1700000123 − 1 = 1700000122, and /600*600 gives 1699999800. A
        // recording starting in the very second of listing is not counted, because it may not be
        // listed yet.
        return (listed / 1000 - 1) / 600 * 600;
    }

    static String shown(long seconds) {
        // Formats in the JVM's default time zone, the way the rows and titles display start times;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    static int iconOf(ImageView image) {
        // Tells icons apart by the resource id the shadow drawable was created from, e.g. play
        // versus pause.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static boolean titled(Activity screen, String title) {
        // True when some view under the top bar shows this text as found by Screens.find.
        return Screens.find(screen.findViewById(R.id.topBar), title) != null;
    }

    /** From the home screen's card to the SD-card list with its first page. */
    static Activity sdCardList(String deviceId) throws Exception {
        // what the test asks later it asks before the camera starts its next recording
        while (System.currentTimeMillis() / 1000 % 600 > 580) {
            // In the last 20 seconds of a ten-minute window (second 581 to 599), the loop waits
            // for the next window, so the checks below run before the next recording starts.
            Thread.sleep(1000);
        }
        Activity home = Screens.home(server, deviceId, "Porch");
        while (true) {
            // Taken before the tap, so the window check below covers the whole request.
            long asked = System.currentTimeMillis();
            Screens.tapCard(home, "Porch", R.id.layout_button_playback);
            Activity list = Screens.openNext();
            assertEquals(PlaybackListActivity.class, list.getClass());
            // The list is ready once its first page of 20 rows has arrived.
            Screens.await(() -> remoteList(list).getAdapter().getItemCount() == 20);
            listed = System.currentTimeMillis();
            // a recording began while the list was asked for: it may or may not be listed, so ask again
            if ((asked / 1000 - 1) / 600 == (listed / 1000 - 1) / 600) {
                Screens.settle();
                return list;
            }
            // The list is closed and the card tapped again from the same home screen.
            Screens.close(list);
        }
    }

    /**
     * A drag at one point: down, move and up at the given fraction of the slider's width, all with
     * one timestamp. A fraction of 0.5 seeks to the middle.
     */
    private static void slide(View slider, float fraction) {
        long t = SystemClock.uptimeMillis();
        float x = slider.getWidth() * fraction;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void theCardsPlaybackButtonListsTheSdCardRecordingsNewestFirst() throws Exception {
        Activity list = sdCardList("CAM100");

        RecyclerView records = remoteList(list);
        // The first row is the newest recording, one minute long; the second starts ten minutes
        // earlier.
        assertNotNull(Screens.find(records.getChildAt(0), shown(newest())));
        assertNotNull(Screens.find(records.getChildAt(0), "01:00"));
        assertNotNull(Screens.find(records.getChildAt(1), shown(newest() - 600)));
        Screens.png(list, "playback_tab_sd_card");
    }

    @Test
    public void aRowPlaysItsRecordingWhichPausesSeeksAndMovesToTheNextFile() throws Exception {
        Activity list = sdCardList("CAM101");
        remoteList(list).getChildAt(0).performClick();
        Activity player = Screens.openNext();
        assertEquals(PlaybackActivity.class, player.getClass());
        ImageView play = player.findViewById(R.id.image_play);
        // Playing means one connection to the camera and the pause icon on the play button.
        Screens.await(() -> JNat.getInstance().getConnectedSize() == 1 && iconOf(play) == R.drawable.ic_video_pause);
        assertTrue(titled(player, shown(newest())));
        assertEquals(View.GONE, player.findViewById(R.id.loadingView).getVisibility());

        // Pausing drops the connection and shows the play icon; the second tap connects again.
        player.findViewById(R.id.layout_button_play).performClick();
        assertEquals(0, JNat.getInstance().getConnectedSize());
        assertEquals(R.drawable.ic_video_play, iconOf(play));
        player.findViewById(R.id.layout_button_play).performClick();
        Screens.await(() -> JNat.getInstance().getConnectedSize() == 1);

        slide(player.findViewById(R.id.sliderView), 0.5f);
        // Half of the slider over a one-minute file reads 00:30 of 01:00.
        assertEquals("00:30/01:00", ((TextView) player.findViewById(R.id.textTime)).getText().toString());
        Screens.await(() -> player.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals(1, JNat.getInstance().getConnectedSize());

        RecyclerView files = player.findViewById(R.id.recyclerView);
        // The second file row in the player is the recording ten minutes older; choosing it resets
        // the time to zero.
        files.getChildAt(1).performClick();
        assertTrue(titled(player, shown(newest() - 600)));
        assertEquals("00:00/01:00", ((TextView) player.findViewById(R.id.textTime)).getText().toString());
        // it reconnects half a second later
        Screens.settle();
        Screens.await(() -> JNat.getInstance().getConnectedSize() == 1
                && player.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        Screens.png(player, "playback_sd_player");
    }

    @Test
    public void aBookmarkedRecordingIsAllTheBookmarkFilterShows() throws Exception {
        Activity list = sdCardList("CAM102");
        // Row 1 is the recording ten minutes before the newest; it is the one bookmarked here.
        remoteList(list).getChildAt(1).performClick();
        Activity player = Screens.openNext();
        player.findViewById(R.id.layout_mark).performClick();
        assertEquals(player.getString(R.string.prompt_mark_video_file), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_marked, iconOf(player.findViewById(R.id.image_bar_mark)));
        Screens.close(player);
        // After the player closes, the list is left and returned to; only then is row 1 expected
        // to show the mark.
        Screens.leaveAndReturn(list);
        Screens.settle();
        assertEquals(R.drawable.ic_marked, iconOf(remoteList(list).getChildAt(1).findViewById(R.id.imageMark)));

        // With the bookmark filter on, the list holds only the bookmarked recording.
        list.findViewById(R.id.layout_mark).performClick();
        Screens.settle();
        RecyclerView records = remoteList(list);
        assertEquals(1, records.getAdapter().getItemCount());
        assertNotNull(Screens.find(records.getChildAt(0), shown(newest() - 600)));
    }

    @Test
    public void onTheSameLanARecordingDownloadsAndThenPlaysFromThePhone() throws Exception {
        Activity list = sdCardList("CAM103");
        View row = remoteList(list).getChildAt(0);
        // Before a download, the row's button shows the download icon.
        assertEquals(R.drawable.ic_record_download, iconOf(row.findViewById(R.id.image_download)));
        row.findViewById(R.id.layout_download).performClick();
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();

        String done = list.getString(R.string.record_file_download_success) + " " + AppStorage.getDownloadDir();
        // The result dialog reports success with the download folder appended; its text is polled
        // until it matches.
        Screens.await(() -> Screens.dialog().getContentView() != null
                && done.contentEquals(Screens.dialog().getContentView().getText()));
        // The copy is named device id, start in milliseconds and length in seconds. With newest()
        // = 1699999800, the name is CAM103_1699999800000_60.mp4.
        File copy = new File(AppStorage.getDownloadDir(), "CAM103_" + newest() * 1000 + "_60.mp4");
        assertTrue(copy.isFile());
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle();
        View played = remoteList(list).getChildAt(0);
        // Once the copy exists, the same button shows the play icon and opens the local file in
        // Mp4PlayActivity.
        assertEquals(R.drawable.ic_record_play, iconOf(played.findViewById(R.id.image_download)));

        played.findViewById(R.id.layout_download).performClick();
        Activity mp4 = Screens.openNext();
        assertEquals(Mp4PlayActivity.class, mp4.getClass());
        Screens.await(() -> "00:00/01:00".contentEquals(((TextView) mp4.findViewById(R.id.textTime)).getText()));
        assertTrue(JNat.getInstance().isMp4Playing());
    }

    @Test
    public void inTheBookmarkFilterARowDownloadsItsOwnRecording() throws Exception {
        Activity list = sdCardList("CAM104");
        remoteList(list).getChildAt(1).performClick();
        Activity player = Screens.openNext();
        player.findViewById(R.id.layout_mark).performClick();
        Screens.close(player);
        Screens.leaveAndReturn(list);
        list.findViewById(R.id.layout_mark).performClick();
        Screens.settle();
        // In the filtered list, row 0 is the bookmarked recording, so the downloaded file must
        // carry that recording's start, not the newest one's.
        remoteList(list).getChildAt(0).findViewById(R.id.layout_download).performClick();
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();

        String done = list.getString(R.string.record_file_download_success) + " " + AppStorage.getDownloadDir();
        Screens.await(() -> Screens.dialog().getContentView() != null
                && done.contentEquals(Screens.dialog().getContentView().getText()));
        assertTrue(new File(AppStorage.getDownloadDir(), "CAM104_" + (newest() - 600) * 1000 + "_60.mp4").isFile());
    }

    /**
     * On the camera's live view (opened from its card): a recording of about two seconds and the
     * given number of snapshots; then the live view's playback tool opens the list.
     */
    static Activity recordAndSnapThenPlayback(String deviceId, int snapshots) throws Exception {
        // Uses camera type 1.
        return recordAndSnapThenPlayback(deviceId, 1, snapshots);
    }

    /** The same on a camera of this type (18 = dual-lens). */
    static Activity recordAndSnapThenPlayback(String deviceId, int type, int snapshots) throws Exception {
        Activity home = Screens.home(server, deviceId, "Porch", type);
        Screens.tapCard(home, "Porch", R.id.header_view);
        Activity live = Screens.openNext();
        // Recording starts only after the live view has connected and settled.
        Screens.await(() -> JNat.getInstance().getConnectedSize() == 1);
        Screens.settle();
        live.findViewById(R.id.layout_button_record).performClick();
        // Recording runs on channel 0 of this camera.
        assertTrue(JNat.getInstance().isRecordingMp4(deviceId, 0));
        // Just over two seconds between start and stop, so the recording lasts about two seconds.
        Thread.sleep(2100);
        live.findViewById(R.id.layout_button_record).performClick();
        for (int i = 0; i < snapshots; i++) {
            // Clears the previous toast, so each capture's success toast is awaited on its own.
            ShadowToast.reset();
            live.findViewById(R.id.layout_button_capture).performClick();
            Screens.await(() -> live.getString(R.string.capture_success).equals(ShadowToast.getTextOfLatestToast()));
            Thread.sleep(5);
        }
        // Opens playback from the live view's tool strip by its label.
        Screens.tapText(live.findViewById(R.id.videoToolsView), live.getString(R.string.playback));
        Activity list = Screens.openNext();
        assertEquals(PlaybackListActivity.class, list.getClass());
        Screens.settle();
        return list;
    }

    /** The page of the list's tab that shows this text. */
    static RecyclerView tab(Activity list, int name) throws InterruptedException {
        Screens.tapText(list.findViewById(R.id.tabView), list.getString(name));
        Screens.settle();
        // the pages of the phone's files are the pager's own lists: recordings in one column, snapshots in three
        int columns = name == R.string.media_tab_capture ? 3 : 1;
        ViewPager pager = list.findViewById(R.id.viewPager);
        // Returns the first pager child that is a RecyclerView with the wanted span count; each
        // such child is assumed to use a GridLayoutManager.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof RecyclerView
                    && ((GridLayoutManager) ((RecyclerView) page).getLayoutManager()).getSpanCount() == columns) {
                return (RecyclerView) page;
            }
        }
        // No page with that column count was found among the pager's children.
        throw new AssertionError("no page for " + list.getString(name));
    }

    static File onlyRecording() {
        // The tests that use this expect exactly one recording in the local folder.
        File[] files = new File(AppStorage.getLocalRecordDir()).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void theRecordingsTabListsARecordingOfTheLiveViewWithItsDurationAndThumbnail() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM110", 0);
        RecyclerView local = tab(list, R.string.media_tab_local);
        File recording = onlyRecording();
        // Splitting on underscore and dot turns id_start_seconds.mp4 into id, start in
        // milliseconds, length in seconds and the extension.
        String[] parts = recording.getName().split("[_.]");
        assertEquals(1, local.getAdapter().getItemCount());
        View row = local.getChildAt(0);
        String start = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(parts[1])));
        assertNotNull(Screens.find(row, start + ".mp4"));
        // The "00:0" prefix fits a length of one digit; a length of 2 reads 00:02.
        assertNotNull(Screens.find(row, "00:0" + parts[2]));
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        Screens.png(list, "playback_tab_recordings");
    }

    @Test
    public void aLocalRecordingPlaysPausesSeeksAndChangesSpeed() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM111", 0);
        tab(list, R.string.media_tab_local).getChildAt(0).performClick();
        Activity mp4 = Screens.openNext();
        assertEquals(Mp4PlayActivity.class, mp4.getClass());
        String total = "00:0" + onlyRecording().getName().split("[_.]")[2];
        TextView time = mp4.findViewById(R.id.textTime);
        ImageView play = mp4.findViewById(R.id.image_play);
        // Playback starts by itself: time at zero and the pause icon.
        Screens.await(() -> ("00:00/" + total).contentEquals(time.getText()) && iconOf(play) == R.drawable.ic_video_pause);
        assertTrue(JNat.getInstance().isMp4Playing());

        mp4.findViewById(R.id.layout_button_play).performClick();
        Screens.await(() -> iconOf(play) == R.drawable.ic_video_play);
        assertFalse(JNat.getInstance().isMp4Playing());

        slide(mp4.findViewById(R.id.sliderView), 0.5f);
        // Halfway through a two-second file shows 00:01, and playback resumes after the seek.
        Screens.await(() -> ("00:01/" + total).contentEquals(time.getText()) && iconOf(play) == R.drawable.ic_video_pause);
        assertTrue(JNat.getInstance().isMp4Playing());

        mp4.findViewById(R.id.layout_button_mode).performClick();
        assertEquals(View.VISIBLE, mp4.findViewById(R.id.layout_play_mode).getVisibility());
        // The third mode is 1.5x; choosing it also hides the mode panel.
        mp4.findViewById(R.id.text_mode3).performClick();
        assertEquals("1.5x", ((TextView) mp4.findViewById(R.id.text_mode)).getText().toString());
        assertEquals(View.GONE, mp4.findViewById(R.id.layout_play_mode).getVisibility());
        Screens.png(mp4, "playback_mp4_player");
    }

    @Test
    public void deletingALocalRecordingRemovesItsFileAndRow() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM112", 0);
        File recording = onlyRecording();
        tab(list, R.string.media_tab_local).getChildAt(0).findViewById(R.id.layout_delete).performClick();
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle();
        // Both the file and its row must be gone after the delete is confirmed.
        assertFalse(recording.exists());
        assertEquals(0, tab(list, R.string.media_tab_local).getAdapter().getItemCount());
    }

    /** What the screen writes into the first item it adds to the shared collection. */
    static ByteArrayOutputStream firstMediaItem(Activity screen, Uri collection) {
        // Must be registered before the save. Whatever the screen writes to item 1 of the
        // collection, the first item the javadoc refers to, lands in the returned buffer.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(screen.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(collection, 1), written);
        return written;
    }

    static ContentValues lastInsert(Activity screen, Uri collection) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(screen.getContentResolver()).getInsertStatements();
        // Only the most recent insert is read, and it must target the expected collection.
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(collection, last.getUri());
        return last.getContentValues();
    }

    @Test
    public void aLongPressSavesALocalRecordingToTheGallery() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM113", 0);
        File recording = onlyRecording();
        // The buffer is set up before the long press that starts the save.
        ByteArrayOutputStream written = firstMediaItem(list, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        tab(list, R.string.media_tab_local).getChildAt(0).performLongClick();
        Screens.settle();
        // The long press opens a sheet; the save option is tapped by its label.
        Screens.tapText(Screens.sheet(), list.getString(R.string.save_video_to_album));

        ContentValues saved = lastInsert(list, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals("video/mp4", saved.getAsString(MediaStore.Video.Media.MIME_TYPE));
        // The gallery copy must be byte for byte the recorded file.
        assertArrayEquals(Files.readAllBytes(recording.toPath()), written.toByteArray());
    }

    @Test
    public void theSnapshotsTabShowsTheLiveViewsSnapshotsAndOpensThemFullScreen() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM114", 2);
        RecyclerView grid = tab(list, R.string.media_tab_capture);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.imageView)).getDrawable());
        Screens.png(list, "playback_tab_snapshots");

        // Opening the second snapshot shows 2/2; paging back to the first shows 1/2.
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        Activity detail = Screens.openNext();
        assertEquals(LocalImageDetailActivity.class, detail.getClass());
        assertTrue(titled(detail, "2/2"));
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertTrue(titled(detail, "1/2"));
        Screens.png(detail, "playback_snapshot_pager");
    }

    @Test
    public void aLongPressSavesASnapshotToTheGallery() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM115", 1);
        ByteArrayOutputStream written = firstMediaItem(list, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        tab(list, R.string.media_tab_capture).getChildAt(0).findViewById(R.id.imageView).performLongClick();
        Screens.settle();
        Screens.tapText(Screens.sheet(), list.getString(R.string.save_picture_to_album));

        ContentValues saved = lastInsert(list, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap picture = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The written bytes must decode as a JPEG image 64 pixels wide.
        assertEquals(64, picture.getWidth());
    }

    @Test
    public void selectedSnapshotsAreDeletedTogether() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM116", 3);
        RecyclerView grid = tab(list, R.string.media_tab_capture);
        // the top bar's right button, "Edit"
        ((ViewGroup) list.findViewById(R.id.topBar)).getChildAt(2).performClick();
        // Selects the first and third of three snapshots; the counter reads (2/3).
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        grid.getChildAt(2).findViewById(R.id.imageView).performClick();
        Screens.settle();
        TextView count = list.findViewById(R.id.text_select_number);
        assertEquals(list.getString(R.string.selected) + "(2/3)", count.getText().toString());

        list.findViewById(R.id.layout_delete_image).performClick();
        Screens.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.settle();
        // One snapshot file and one grid item remain, and the counter resets to none of one
        // selected.
        assertEquals(1, new File(AppStorage.getScreenshotDir()).listFiles().length);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.selected) + "(0/1)", count.getText().toString());
    }

    @Test
    public void aDualLensRecordingLeavesAListedFileForEachLens() throws Exception {
        // the camera reports itself dual-lens too (its type reaches the card from the camera)
        System.setProperty("jnat.stub.devices", "CAM117:888888:18;*:888888:1:1:1");
        // Type 18 on the card and in the devices setting; one recording must yield two files and
        // two rows.
        Activity list = recordAndSnapThenPlayback("CAM117", 18, 0);
        assertEquals(2, new File(AppStorage.getLocalRecordDir()).listFiles().length);
        assertEquals(2, tab(list, R.string.media_tab_local).getAdapter().getItemCount());
    }

    @Test
    public void aLocalRecordingOverAnHourLongSeeksToItsMiddle() throws Exception {
        Activity home = Screens.home(server, "CAM118", "Porch");
        // A hand-made local recording whose name gives a length of 6000 seconds, which the player
        // shows as 01:40:00.
        File file = new File(AppStorage.getLocalRecordDir(), "CAM118_0_6000.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "JNATSTUB 6000000\nclip\n".getBytes());
        // The player is opened directly with the file extra, not through the list.
        Activity mp4 = Screens.launch(new Intent(home, Mp4PlayActivity.class).putExtra("file", file));
        TextView time = mp4.findViewById(R.id.textTime);
        Screens.await(() -> "00:00/01:40:00".contentEquals(time.getText()));

        slide(mp4.findViewById(R.id.sliderView), 0.5f);
        // The middle is 3000 seconds, shown as 50:00 without an hour field; only the prefix is
        // matched, to allow a few seconds of play.
        Screens.await(() -> time.getText().toString().startsWith("50:0"));
    }

    @Test
    public void aRecordingDownloadedSecondsAfterALocalOneIsListedFirst() throws Exception {
        Activity list = recordAndSnapThenPlayback("CAM118", 0);
        File recording = onlyRecording();
        String duration = recording.getName().split("[_.]")[2];
        // The local recording is renamed to a fixed start, so the order below does not depend on
        // the clock.
        File local = new File(recording.getParent(), "CAM118_1700000000000_" + duration + ".mp4");
        assertTrue(recording.renameTo(local));
        // A copy in the download folder that starts five seconds later.
        File downloaded = new File(AppStorage.getDownloadDir(), "CAM118_1700000005000_" + duration + ".mp4");
        downloaded.getParentFile().mkdirs();
        Files.copy(local.toPath(), downloaded.toPath());
        RecyclerView records = tab(list, R.string.media_tab_local);
        ((RecordListAdapter) records.getAdapter()).loadRecords((DeviceInfo) list.getIntent().getSerializableExtra("device"));
        Screens.settle();
        String newer = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(1700000005000L));
        // The downloaded copy's newer start time comes first, so local and downloaded files are
        // ordered together, newest first.
        assertNotNull(Screens.find(records.getChildAt(0), newer + ".mp4"));
    }
}
