/*
 * Drives the app's cloud-storage screens end to end under Robolectric. Each test logs in against
 * an in-process server started once for the class, adds a camera and opens its live view, then
 * grants or expires plans and writes clip files before clicking through the clip list, cache, plan
 * page and settings screens. Every activity opened through open is recorded so closeScreens can
 * tear the screens down newest first after each test. Replies that arrive later are waited for
 * with await, which advances the main looper's clock step by step until a condition holds.
 * comeBack pauses and restarts a screen so it reloads after the server's state has changed.
 */
package com.lanlafen.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.CloudCacheActivity;
import com.lanlafen.CloudListActivity;
import com.lanlafen.CloudOrderActivity;
import com.lanlafen.CloudSetActivity;
import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.PayActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.App;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.x.XIpcVideoActivity;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.CloudPlans;
import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud storage, from the clip strip under a live view, against the cloud server and
 * camera stand-ins. A device starts without a plan; only these tests give it one
 * (stubserver.CloudPlans). Cloud clips are files named {@code <day>_<n>_<unixSeconds>}
 * in the camera stand-in's bucket folder {@code <jnat.stub.dir>/cloud/<deviceId>/}.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * Milliseconds in one day, used to place plan expiry times relative to now.
     */
    private static final long DAY = 86400000L;
    /**
     * One server for the whole class; login clears it, so users and plans from an earlier test do
     * not carry into the next.
     */
    private static final CloudServer server = new CloudServer();
    /**
     * Temporary folder whose path is published as jnat.stub.dir; clip() writes bucket files under
     * it.
     */
    private static File stubDir;
    /**
     * Controllers of every screen a test opened, in opening order; closeScreens walks this list
     * backwards.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
        stubDir = Files.createTempDirectory("cloudstub").toFile();
        // System properties are JVM-wide, so every test in the class sees this folder until
        // stopServer clears it.
        System.setProperty("jnat.stub.dir", stubDir.getPath());
    }

    @AfterClass
    public static void stopServer() {
        // liveView sets this property per test, so it is cleared here to keep it from reaching
        // later classes in the same JVM.
        System.clearProperty("jnat.stub.devices");
        System.clearProperty("jnat.stub.dir");
        server.stop();
    }

    @After
    public void closeScreens() {
        // Reverse order destroys screens opened later, which sit on top, before the ones beneath
        // them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity a = opened.get(i).get();
            // Only screens not yet destroyed are driven through pause, stop and destroy.
            if (!a.isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        // Closes the connections JNat made during the test, so the next test starts without any.
        JNat.getInstance().disconnectAll();
    }

    /** Logs in with one online IPC camera, which the app adds to the account, and opens its live view from the home card. */
    private Activity liveView(String id) throws Exception {
        // The value has the form id:password:type and carries the same id, password and type as
        // the DeviceInfo built below.
        System.setProperty("jnat.stub.devices", id + ":888888:5");
        Application app = login();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(id);
        device.setDeviceName("Porch");
        device.setPassword("888888");
        device.setDeviceType(5);
        // The wait that follows lets the server's reply to this add arrive before the home screen
        // opens.
        DeviceManager.getInstance().addDevice(device);
        ShadowEnvironment.addExternalDir("storage");
        // the server's answer to the add request marks the device as a cloud one
        await(() -> DeviceManager.getInstance().getDevice(id).isCloudEnabled());

        Activity home = open(new Intent(app, DeviceActivity.class));
        RecyclerView cards = home.findViewById(R.id.recyclerView);
        // Both online state and a laid-out card are needed; without a child, getChildAt(0) would
        // return null.
        await(() -> DeviceManager.getInstance().getDevice(id).isOnline() && cards.getChildCount() > 0);
        cards.getChildAt(0).findViewById(R.id.header_view).performClick();
        // The header click only queues an intent, and openNext turns it into a running screen.
        Activity live = openNext();
        assertEquals(XIpcVideoActivity.class, live.getClass());
        return live;
    }

    private static Application login() throws Exception {
        // The server is cleared before the user is added, so every test logs in to a fresh
        // account.
        server.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Points App.instance at Robolectric's application, which has to be an App for this cast
        // to work.
        App.instance = (App) app;
        JNatTestSupport.register(app);
        server.addUser("cloud@example.com", "pw");
        // The user id that login returns is stored as the most recent login.
        AppPreferences.getInstance().setRecentLoginUserId(app, JNatTestSupport.login(app, "cloud@example.com", "pw"));
        return app;
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so open works both for intents built here
        // and for ones the app started itself.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Activity openNext() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each queued start is seen once;
        // it returns null when none is queued.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(next);
    }

    /**
     * Only reads the next started intent without creating the activity; tests use it to check
     * which screen was started, or that none was (null).
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The clip strip's one card under the live view, once it shows. */
    private static View strip(Activity live) throws InterruptedException {
        RecyclerView list = ((JTopRecyclerView) live.findViewById(R.id.topRecyclerView)).getRecyclerView();
        // Waits until the list is visible and has bound at least one card, so getChildAt(0) below
        // is not null.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Puts a cloud clip recorded at the given time into the device's bucket; returns its name. */
    private static String clip(String id, long millis) throws Exception {
        // The name has three underscore-separated fields: the day text from DensityUtil, 1, and
        // the time in whole seconds; for example, millis 90061500 gives a last field of 90061.
        String name = DensityUtil.formatDate(millis) + "_1_" + millis / 1000;
        File bucket = new File(stubDir, "cloud/" + id);
        // mkdirs returns false when the folder already exists, which is fine here because every
        // clip of a device shares one bucket.
        bucket.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(bucket, name))) {
            out.write("JNATSTUB 10000\nclip\n".getBytes());
        }
        return name;
    }

    /** Runs the main looper and its clock until the condition holds; the screens post some steps with a delay. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Deadline measured on the wall clock: 15 seconds, whatever the looper clock has advanced.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock on by 100 ms and runs delayed posts that fall due,
            // while the real sleep gives work on other threads time to finish.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        // The view with this id has to be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The user leaves the screen and comes back a second later (the live view skips quicker returns). */
    private void comeBack(Activity live) throws InterruptedException {
        // Only the controller that owns this activity is cycled; the other open screens are left
        // untouched.
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == live) {
                c.pause().stop();
                // Slept in real time, not advanced on the looper clock.
                Thread.sleep(1100);
                // After stop, the lifecycle resumes in the order restart, start, resume.
                c.restart().start().resume();
            }
        }
    }

    /** Comes back to the live view after a plan was given and waits for the strip to list the clip. */
    private View active(Activity live) throws InterruptedException {
        comeBack(live);
        View card = strip(live);
        // A title ending in "left" and a non-empty clip time mean that both the plan and a listed
        // clip have reached the card.
        await(() -> text(card, R.id.textTitle5).endsWith("left") && !text(card, R.id.time1).isEmpty());
        // settle gives replies still in flight time to land before a test clicks anything.
        settle();
        return card;
    }

    /** Lets a listing still on its way land on the screen that asked for it. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms looper time and 50 ms sleep give 2 s on the looper clock and at
        // least 1 s of real time, with no condition to stop early.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits until the strip's card under the live view shows the text in the view with this id. */
    private static View awaitText(Activity live, int id, String expected) throws InterruptedException {
        // A one-element array lets the lambda record the last card it saw, so a timeout can report
        // what was shown.
        View[] card = new View[1];
        try {
            await(() -> {
                // The card is looked up again on every poll because the list may rebind or replace
                // its first child between polls.
                card[0] = ((JTopRecyclerView) live.findViewById(R.id.topRecyclerView)).getRecyclerView().getChildAt(0);
                return card[0] != null && expected.equals(text(card[0], id));
            });
        } catch (AssertionError e) {
            // Replaces the bare timeout with the text the strip did show, or with "no strip" if no
            // card was bound.
            throw new AssertionError(card[0] == null ? "no strip" : "strip shows: " + text(card[0], id));
        }
        return card[0];
    }

    @Test
    public void stripUnderLiveViewShowsNotOpenedActiveAndExpired() throws Exception {
        Activity live = liveView("CL1");
        View card = awaitText(live, R.id.textExpired2, "Cloud storage is not open");
        assertEquals("Open cloud storage", ((JBar) card.findViewById(R.id.barBuyCloud2)).getContentView().getText().toString());

        // The extra hour keeps the remaining time a little above ten whole days while the test
        // runs, and the card is expected to read 10 days.
        CloudPlans.grant(server, "CL1", 7, System.currentTimeMillis() + 10 * DAY + 3600000L);
        clip("CL1", System.currentTimeMillis() - 60000);
        // Coming back makes the live view load the newly granted plan.
        comeBack(live);
        View paid = awaitText(live, R.id.textTitle5, "Cloud storage: 10 days left");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.cardView1).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.layoutExpired).getVisibility());
        assertEquals("7-day loop recording", text(paid, R.id.textTitle6));
        // Both plan lines have to be laid out at full size inside the card, not merely set
        // visible.
        await(() -> onScreen(paid, R.id.textTitle5) && onScreen(paid, R.id.textTitle6));

        // the plan runs out: the clip's list finds it expired, and back on the live view the card says so
        CloudPlans.grant(server, "CL1", 7, System.currentTimeMillis() - DAY);
        // The plan was replaced just before this click, so the list's own query is the first to
        // find it expired.
        paid.findViewById(R.id.cardView1).performClick();
        Activity list = openNext();
        await(() -> "Cloud storage for this device has expired".equals(text(list.getWindow().getDecorView(), R.id.text_result)));
        // The list is finished, and then the live view is cycled so that it reloads and shows the
        // expired state.
        list.finish();
        comeBack(live);
        card = awaitText(live, R.id.textExpired2, "Cloud storage has expired");
        assertEquals("Renew", ((JBar) card.findViewById(R.id.barBuyCloud2)).getContentView().getText().toString());
        // The days-left line must no longer be on screen once the plan has run out.
        assertFalse(onScreen(card, R.id.textTitle5));
    }

    /** Whether the view is shown, laid out with a size and whole inside the card. */
    private static boolean onScreen(View card, int id) {
        // Starts with the view's own bounds and shifts them into the card's coordinates; for
        // example, a 100x20 view at (10,30) in a 200x80 card gives (10,30,110,50), which fits, so
        // the result is true if the view is shown.
        View v = card.findViewById(id);
        android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
        ((ViewGroup) card).offsetDescendantRectToMyCoords(v, r);
        return v.isShown() && !r.isEmpty() && new android.graphics.Rect(0, 0, card.getWidth(), card.getHeight()).contains(r);
    }

    @Test
    public void clipsAreBrowsedByDayAndMonthPlayedAfterDownloadAndSavedToGallery() throws Exception {
        Activity live = liveView("CL2");
        // Thirty days ahead, well clear of expiry for the whole test.
        CloudPlans.grant(server, "CL2", 7, System.currentTimeMillis() + 30 * DAY);
        String today = clip("CL2", System.currentTimeMillis() - 60000);
        // Setting the first of the month and stepping back one day gives the last day of the
        // previous month, and hour 12 places the clip at midday on that day.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        lastMonth.set(Calendar.HOUR_OF_DAY, 12);
        String older = clip("CL2", lastMonth.getTimeInMillis());
        // active waits until the strip lists a clip before the card is clicked.
        View card = active(live);
        card.findViewById(R.id.cardView1).performClick();

        Intent next = nextStarted();
        assertEquals(CloudListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = open(next);
        RecyclerView clips = list.findViewById(R.id.recyclerView);
        File played = new File(AppStorage.getCloudRecordDir(), today);
        // The listed clip counts as played only once it has been downloaded under its own name
        // into the cloud record folder and JNat reports mp4 playback.
        await(() -> played.isFile() && JNat.getInstance().isMp4Playing());
        // Only today's clip is listed for today; the older clip belongs to another month.
        assertEquals(1, clips.getAdapter().getItemCount());

        // another month: its newest listed day
        RecyclerView months = list.findViewById(R.id.cloudMonthView);
        // Scrolling makes sure the holder at position 4 is bound before it is clicked; the wait
        // below expects the older clip to download after this click.
        months.scrollToPosition(4);
        await(() -> months.findViewHolderForAdapterPosition(4) != null);
        months.findViewHolderForAdapterPosition(4).itemView.performClick();
        await(() -> new File(AppStorage.getCloudRecordDir(), older).isFile());
        assertEquals(1, clips.getAdapter().getItemCount());

        // back to today in the day strip
        RecyclerView days = list.findViewById(R.id.cloudDateView);
        // Position 0 of the day strip is expected to bring back today's listing.
        days.scrollToPosition(0);
        await(() -> days.findViewHolderForAdapterPosition(0) != null);
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A hidden progress view means the listing has finished, not merely that a row from the
        // previous day is still left over.
        await(() -> clips.getAdapter().getItemCount() == 1
                && list.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        // The row's name is the clip's last field (seconds) times 1000, formatted by
        // DensityUtil.formatTime with the list screen as context.
        assertEquals(DensityUtil.formatTime(list, Long.parseLong(today.split("_")[2]) * 1000L),
                ((TextView) clips.getLayoutManager().findViewByPosition(0).findViewById(R.id.textName)).getText().toString());
        clips.getLayoutManager().findViewByPosition(0).findViewById(R.id.textSave).performClick();
        View[] save = new View[1];
        // The save entry is looked for in every shown dialog, because several dialogs may be open
        // at the same time.
        await(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs that are not showing reset the slot to null, so only a showing dialog
                // can satisfy the wait.
                save[0] = d.isShowing() ? find(d.getWindow().getDecorView(), "Save video to album") : null;
                if (save[0] != null) {
                    return true;
                }
            }
            return false;
        });
        save[0].performClick();
        ShadowContentResolver resolver = shadowOf(list.getContentResolver());
        // The first insert into the content resolver must use the clip's file name as the video's
        // display name.
        ContentValues saved = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(today, saved.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
    }

    private static View find(View root, String text) {
        // contentEquals compares the view's CharSequence text exactly, without converting it to a
        // String first.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth first and returns the first match in child order, or null if no text
        // matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buyingOpensThePlanPageWithTokenAndDeviceAndLeavesTheDeviceUnpaid() throws Exception {
        Activity live = liveView("CL3");
        View card = awaitText(live, R.id.textExpired2, "Cloud storage is not open");
        card.findViewById(R.id.barBuyCloud2).performClick();
        Activity pay = openNext();
        assertEquals(PayActivity.class, pay.getClass());
        String url = shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        String token = JNat.getInstance().getUserToken();
        // A non-empty token makes the check below meaningful; an empty token would match any URL.
        assertFalse(token.isEmpty());
        assertTrue(url, url.startsWith("https://cloudhome.example/web/cloudstorage/introduction?"));
        // The token and deviceId parameters must appear next to each other and in this order.
        assertTrue(url, url.contains("&token=" + token + "&deviceId=CL3"));

        // the plan is bought on that page, never by the app: back on the live view the device still has none
        pay.finish();
        comeBack(live);
        card = awaitText(live, R.id.textExpired2, "Cloud storage is not open");
        // The not-open panel is still visible, because the app itself never recorded a purchase.
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutExpired).getVisibility());
    }

    @Test
    public void aPlanThatRanOutSendsTheListToThePlanPageOnce() throws Exception {
        Activity live = liveView("CL6");
        CloudPlans.grant(server, "CL6", 7, System.currentTimeMillis() + 30 * DAY);
        clip("CL6", System.currentTimeMillis() - 60000);
        View card = active(live);
        // The plan is first granted so that the strip lists a clip, and then replaced with one
        // that ended a second ago, right before the click.
        CloudPlans.grant(server, "CL6", 7, System.currentTimeMillis() - 1000);
        card.findViewById(R.id.cardView1).performClick();
        Activity list = openNext();
        assertEquals(CloudListActivity.class, list.getClass());
        View screen = list.getWindow().getDecorView();
        await(() -> "Cloud storage for this device has expired".equals(text(screen, R.id.text_result)));
        // The list itself started the plan page once it found the plan expired, without any click.
        assertEquals(PayActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No clips are listed while the plan is expired, and the buy bar is offered instead.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.bar_buy_cloud).getVisibility());

        // coming back from the plan page lists again, still expired, without a second automatic trip there
        comeBack(list);
        // settle is used instead of await because the point here is that nothing new happens.
        settle();
        assertEquals("Cloud storage for this device has expired", text(screen, R.id.text_result));
        // The earlier nextStarted call used up the first plan-page intent, so null here means no
        // second screen was started.
        assertNull(nextStarted());
        list.findViewById(R.id.bar_buy_cloud).performClick();
        // A manual tap on the buy bar still opens the plan page.
        assertEquals(PayActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cloudRecordingIsSwitchedOffOnTheServerAndOrdersPageOpens() throws Exception {
        Activity live = liveView("CL4");
        CloudPlans.grant(server, "CL4", 7, System.currentTimeMillis() + 30 * DAY);
        clip("CL4", System.currentTimeMillis() - 60000);
        active(live).findViewById(R.id.textTitle3).performClick();
        Activity list = openNext();
        assertEquals(CloudListActivity.class, list.getClass());
        await(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        // The top bar's third child is the right-hand button, here on the list and below on the
        // plan page.
        rightButton(list).performClick();
        Activity pay = openNext();
        assertEquals(PayActivity.class, pay.getClass());
        rightButton(pay).performClick();
        Activity set = openNext();
        assertEquals(CloudSetActivity.class, set.getClass());
        JBar bar = set.findViewById(R.id.bar_cloud_switch);
        // The switch is read only once it becomes clickable, and after the click the wait repeats
        // before its new state is checked.
        await(() -> bar.getSwitch().isClickable());
        assertTrue(bar.getSwitch().getSwitch());
        bar.getSwitch().performClick();
        await(() -> bar.getSwitch().isClickable());
        assertFalse(bar.getSwitch().getSwitch());
        // The off state is confirmed by a fresh query to the server, not only by the switch.
        assertFalse(serverSaysEnabled("CL4"));

        set.findViewById(R.id.bar_cloud_order).performClick();
        Activity orders = openNext();
        assertEquals(CloudOrderActivity.class, orders.getClass());
        String url = shadowOf((android.webkit.WebView) orders.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/web/cloudstorage/orders?"));
        assertTrue(url, url.contains("&token=" + JNat.getInstance().getUserToken() + "&deviceId=CL4"));
    }

    @Test
    public void cloudSettingsOfADeviceTheAccountDoesNotHoldCloseWithAMessage() throws Exception {
        // The device is added to no account and only its id is set.
        Application app = login();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("CL7");
        Activity set = open(new Intent(app, CloudSetActivity.class).putExtra("device", device));
        // The settings screen is expected to finish by itself and show a toast explaining why.
        await(set::isFinishing);
        assertEquals("You have no permission to view this device's cloud recordings", ShadowToast.getTextOfLatestToast());
    }

    private static boolean serverSaysEnabled(String id) throws InterruptedException {
        // The answer comes through a callback, so an AtomicReference holds it; it stays null until
        // onSuccess runs.
        AtomicReference<Boolean> enabled = new AtomicReference<>();
        JNat.getInstance().queryDeviceInfo(id, new JNat.DeviceInfoCallback() {
            @Override
            public void onSuccess(int code, boolean on, int type, String name, long time) {
                enabled.set(on);
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("query failed: " + errorCode);
            }
        });
        // Waits until onSuccess has stored a value, and the return then unboxes it.
        await(() -> enabled.get() != null);
        return enabled.get();
    }

    @Test
    public void cachedClipsAreTaggedAndDeletedInEditModeWhileTheMenuEntryStaysHidden() throws Exception {
        Activity live = liveView("CL5");
        // liveView opens the home screen first, so the first controller in the list belongs to it.
        Activity home = opened.get(0).get();
        assertEquals(View.GONE, home.findViewById(R.id.bar_cloud_cache).getVisibility());
        File dir = new File(AppStorage.getCloudRecordDir());
        dir.mkdirs();
        // Two of the three names share the same first field, and the tab at position 1 is expected
        // to list exactly those two.
        String[] names = {"20250101_1_1735732800", "20250102_1_1735819200", "20250102_1_1735822800"};
        for (String n : names) {
            Files.write(new File(dir, n).toPath(), "JNATSTUB 10000\nclip\n".getBytes());
        }
        // The cache screen is opened directly with the live view as its context, since the home
        // entry for it stays hidden.
        Activity cache = open(new Intent(live, CloudCacheActivity.class));
        RecyclerView list = cache.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView tabs = cache.findViewById(R.id.cloudTabView);
        assertEquals(3, tabs.getAdapter().getItemCount());
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(2, list.getAdapter().getItemCount());

        // The right-hand button switches the list into edit mode, and idle runs the work it posted
        // before a row is tapped.
        rightButton(cache).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Row 0 of the filtered tab turns out to be the clip with the larger last field, names[2],
        // which the checks below show is the file deleted.
        list.getLayoutManager().findViewByPosition(0).performClick();
        // One of the tab's two rows is selected.
        assertEquals("Selected(1/2)", text(cache.getWindow().getDecorView(), R.id.text_select_number));
        cache.findViewById(R.id.layout_delete_image).performClick();
        confirm();
        assertFalse(new File(dir, names[2]).exists());
        assertTrue(new File(dir, names[1]).exists());
        // Only the unselected clip of that day remains in the tab.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static View rightButton(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.topBar)).getChildAt(2);
    }

    private static void confirm() {
        // The confirmation is taken to be the most recently shown dialog, and its button is found
        // by the text OK.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View sure = find(dialog.getWindow().getDecorView(), "OK");
        assertNotNull(sure);
        sure.performClick();
        // idle runs what the OK click posted, so the file is gone by the time the test checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
