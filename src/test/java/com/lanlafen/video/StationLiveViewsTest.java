package com.lanlafen.video;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.VideoCallActivity;
import com.lanlafen.VideoMonitorActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.CameraHelper;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.widget.JTabView;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.CloudServer;

import static com.lanlafen.video.StationScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live views DeviceActivity opens for NVRs, base stations, 32-channel NVRs,
 * cut cameras and door stations, and the video call to a door station, against the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StationLiveViewsTest {
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void close() {
        closeAll();
    }

    private static void doubleTap(Activity screen, int channel) throws InterruptedException {
        ((JVideoView.VideoViewListener) screen).onDoubleTap(videoView(screen), channel);
        settle();
    }

    /** A finger's tap on the screen at the view's centre. */
    private static void tap(Activity screen, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Record on, record off: an MP4 of the device is left in the local record folder. */
    private static void recordsOnce(Activity screen, int button, String deviceId, int channel) {
        click(screen, button);
        assertTrue(JNat.getInstance().isRecordingMp4(deviceId, channel));
        click(screen, button);
        assertFalse(JNat.getInstance().isRecordingMp4(deviceId, channel));
        assertEquals(1, files(AppStorage.getLocalRecordDir(), deviceId));
    }

    /** Sends one preview of the phone's camera; what the door station's screen got from it. */
    private static byte[] shownFrame(File shown, Camera camera, byte[] preview) throws Exception {
        int before = (int) shown.length();
        shadowOf(camera).invokePreviewCallback(preview);
        byte[] all = Files.readAllBytes(shown.toPath());
        assertTrue(all.length > before);
        return Arrays.copyOfRange(all, before, all.length);
    }

    private static void snapsOnce(Application app, Activity screen, int button, String deviceId) throws Exception {
        click(screen, button);
        await(() -> app.getString(R.string.capture_success).equals(toast()));
        assertEquals(1, files(AppStorage.getScreenshotDir(), deviceId));
    }

    /** The NVR card opens the grid; a double-tapped channel goes full screen, is recorded, snapped and flipped. */
    @Test
    public void nvrGridChannelFullScreenRecordSnapshotFlip() throws Exception {
        Application app = logIn(server, "NVR4:4");
        Activity nvr = openFromHome("NVR4");
        assertEquals(NvrVideoActivity.class, nvr.getClass());
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        settle();

        doubleTap(nvr, 2);
        assertEquals(2, videoView(nvr).getFullScreenIndex());
        // the channel bits and the audio channel are accepted: no failure toast
        assertNull(toast());
        recordsOnce(nvr, R.id.layout_button_record, "NVR4", 2);
        snapsOnce(app, nvr, R.id.layout_button_capture, "NVR4");
        click(nvr, R.id.layout_button_flip);
        settle();
        assertEquals(app.getString(R.string.capture_success), toast());
        png(nvr, "nvr");

        doubleTap(nvr, 2);
        assertEquals(-1, videoView(nvr).getFullScreenIndex());
        assertEquals(app.getString(R.string.capture_success), toast());
    }

    /** A preset saved on the full-screen NVR channel is listed, refused twice, and cleared. */
    @Test
    public void nvrChannelPresetsAreSavedListedAndCleared() throws Exception {
        Application app = logIn(server, "NVR4:4");
        Activity nvr = openFromHome("NVR4");
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        doubleTap(nvr, 1);
        RecyclerView presets = nvr.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, nvr.findViewById(R.id.layout_preset).getVisibility());

        click(nvr, R.id.preset_add);
        confirm("3");
        await(() -> app.getString(R.string.operator_success).equals(toast()));
        assertEquals(1, presets.getAdapter().getItemCount());
        click(nvr, R.id.preset_add);
        confirm("3");
        assertEquals(app.getString(R.string.warn_preset_index_already_exist) + ":3", toast());
        // a number that is no number is ignored
        click(nvr, R.id.preset_add);
        confirm("a");
        assertEquals(1, presets.getAdapter().getItemCount());
        // another channel has its own presets
        doubleTap(nvr, 1);
        doubleTap(nvr, 0);
        assertEquals(0, presets.getAdapter().getItemCount());
        doubleTap(nvr, 0);
        doubleTap(nvr, 1);
        assertEquals(1, presets.getAdapter().getItemCount());

        click(nvr, R.id.preset_remove);
        confirm(null);
        assertEquals(0, presets.getAdapter().getItemCount());
    }

    /** An NVR that refuses the stored password asks for it; cancelling closes the live view. */
    @Test
    public void nvrWithAnotherPasswordAsksForItAndCancelCloses() throws Exception {
        Application app = logIn(server, "NVR9:6:654321");
        Activity nvr = openFromHome("NVR9");
        assertEquals(NvrVideoActivity.class, nvr.getClass());
        // the permission request may show first; wait for the password dialog that follows it
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && app.getString(R.string.error_device_password).contentEquals(
                        ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_device_password), dialog.getTitleView().getText().toString());
        assertEquals(0, JNat.getInstance().getConnectedSize());

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(nvr.isFinishing());
    }

    /** Answers the latest dialog: types the text, if any, and presses its positive button. */
    private static void confirm(String input) throws InterruptedException {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            dialog.getInputEditText().setText(input);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** The base station's channel tabs wake a sub-camera; switching channel ends its recording. */
    @Test
    public void baseStationTabsSwitchTheWakeUpChannel() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        Application app = logIn(server, "BASE:13");
        Activity r4 = openFromHome("BASE");
        assertEquals(R4VideoActivity.class, r4.getClass());
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        ViewGroup tabs = r4.findViewById(R.id.wakeupChannelView);

        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, videoView(r4).getFullScreenIndex());
        assertNull(toast());
        click(r4, R.id.layout_button_record);
        assertTrue(JNat.getInstance().isRecordingMp4("BASE", 1));
        tabs.getChildAt(2).performClick();
        settle();
        assertEquals(2, videoView(r4).getFullScreenIndex());
        assertFalse(JNat.getInstance().isRecordingMp4("BASE", 1));
        assertEquals(1, files(AppStorage.getLocalRecordDir(), "BASE"));
        snapsOnce(app, r4, R.id.layout_button_capture, "BASE");
        // tapped where they show, "4" and then "1" again are chosen
        tap(r4, tabs.getChildAt(3));
        assertEquals(3, videoView(r4).getFullScreenIndex());
        tap(r4, tabs.getChildAt(0));
        assertEquals(0, videoView(r4).getFullScreenIndex());
        png(r4, "base_station");
    }

    /** The base station's control-strip talk button records only while it is held. */
    @Test
    public void baseStationControlTalkRecordsOnlyWhileHeld() throws Exception {
        logIn(server, "BASE:13");
        Activity r4 = openFromHome("BASE");
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        View talk = ReflectionHelpers.getField(r4.findViewById(R.id.deviceControlView), "voiceView");
        SimplexAudioManager audio = SimplexAudioManager.getInstance();
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(audio, "recording"));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ReflectionHelpers.<Boolean>getField(audio, "recording"));
    }

    /** The 32-channel NVR pages nine channels a tab and streams only the full-screen channel. */
    @Test
    public void nvr32PagesAndFullScreenChannel() throws Exception {
        Application app = logIn(server, "N32:16");
        Activity nvr = openFromHome("N32");
        assertEquals(Nvr32VideoActivity.class, nvr.getClass());
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        JTabView tabs = nvr.findViewById(R.id.tabView);

        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, tabs.getSelectedIndex());
        assertNull(toast());
        doubleTap(nvr, 4);
        assertEquals(4, videoView(nvr).getFullScreenIndex());
        assertNull(toast());
        recordsOnce(nvr, R.id.layout_button_record, "N32", 4);
        snapsOnce(app, nvr, R.id.layout_button_capture, "N32");
        png(nvr, "nvr32");
        doubleTap(nvr, 4);
        assertEquals(-1, videoView(nvr).getFullScreenIndex());
        assertEquals(app.getString(R.string.capture_success), toast());
    }

    /** The cut camera shows one picture until the cut is turned on, then both stacked, also when opened again. */
    @Test
    public void cutCameraStacksBothChannelsWhenTheCutIsOn() throws Exception {
        Application app = logIn(server, "CUT:17");
        Activity cut = openFromHome("CUT");
        assertEquals(Cut2VideoActivity.class, cut.getClass());
        await(() -> cut.findViewById(R.id.layout_humaniod_cut).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cut.findViewById(R.id.layout_video2).getVisibility());
        assertEquals(0, videoView(cut).getFullScreenIndex());

        click(cut, R.id.layout_humaniod_cut);
        await(() -> app.getString(R.string.open_humaniod_cut).equals(toast()));
        assertEquals(View.VISIBLE, cut.findViewById(R.id.layout_video2).getVisibility());
        assertEquals(-1, videoView(cut).getFullScreenIndex());
        png(cut, "cut");
        closeAll();

        Activity again = openFromHome("CUT");
        await(() -> again.findViewById(R.id.layout_video2).getVisibility() == View.VISIBLE);
        assertEquals(-1, videoView(again).getFullScreenIndex());
    }

    /** The door station's card asks to monitor, connects, records, snaps and hangs up. */
    @Test
    public void doorStationMonitorRecordSnapshotHangUp() throws Exception {
        Application app = logIn(server, "DOOR:15");
        Activity monitor = openFromHome("DOOR");
        assertEquals(VideoMonitorActivity.class, monitor.getClass());
        await(() -> JNat.getInstance().getConnectedSize() > 0);

        recordsOnce(monitor, R.id.button_record, "DOOR", 0);
        snapsOnce(app, monitor, R.id.button_screenshot, "DOOR");
        click(monitor, R.id.button_yuntai);
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.controlView).getVisibility());
        png(monitor, "door_monitor");
        click(monitor, R.id.button_hungup);
        assertTrue(monitor.isFinishing());
        assertEquals(0, JNat.getInstance().getConnectedSize());
    }

    /** A door station that refuses the stored password asks for it, then monitors with the one typed. */
    @Test
    public void doorStationWithAnotherPasswordAsksForIt() throws Exception {
        logIn(server, "DOOR:15:654321");
        Activity monitor = openFromHome("DOOR");
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(0, JNat.getInstance().getConnectedSize());

        confirm("654321");
        await(() -> JNat.getInstance().getConnectedSize() > 0);
        assertEquals("654321", device("DOOR").getPassword());
        assertFalse(monitor.isFinishing());
    }

    /** The card's call button calls the door station, the phone's mic and speaker switch, its camera is sent, hang-up ends it. */
    @Test
    public void videoCallToADoorStation() throws Exception {
        logIn(server, "DOOR:15");
        DeviceActivity home = home("DOOR");
        home.onCallClick(device("DOOR"), 0);
        Activity call = launch(next());
        assertEquals(VideoCallActivity.class, call.getClass());
        await(() -> JNat.getInstance().getConnectedSize() > 0);

        click(call, R.id.button_voice);
        click(call, R.id.button_volume);
        click(call, R.id.button_change_camera);
        // frames of the phone's camera reach the door station's screen, made from the picture:
        // after the key frame, a dark and a light preview give two different frames
        File shown = new File(call.getExternalFilesDir(""), "JNat/stub/screen/ch0.video");
        Camera camera = ReflectionHelpers.getField(CameraHelper.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] dark = new byte[size.width * size.height * 3 / 2];
        byte[] light = dark.clone();
        Arrays.fill(light, (byte) 0xEB);
        shownFrame(shown, camera, dark);
        assertFalse(Arrays.equals(shownFrame(shown, camera, dark), shownFrame(shown, camera, light)));
        png(call, "video_call");
        click(call, R.id.button_hungup);
        assertTrue(call.isFinishing());
        assertEquals(0, JNat.getInstance().getConnectedSize());
    }

    /** The video call to a door station, with a phone camera whose only preview size of those the call takes is 1920x1080. */
    @Test
    public void videoCallShowsACameraThatOffersOnlyALargerSize() throws Exception {
        Camera back = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera.Parameters params = back.getParameters();
        String sizes = params.get("preview-size-values");
        back.release();
        params.set("preview-size-values", "1920x1080");
        try {
            logIn(server, "DOOR:15");
            DeviceActivity home = home("DOOR");
            home.onCallClick(device("DOOR"), 0);
            Activity call = launch(next());
            await(() -> JNat.getInstance().getConnectedSize() > 0);
            click(call, R.id.button_change_camera);

            Camera camera = ReflectionHelpers.getField(CameraHelper.getInstance(), "camera");
            assertEquals(1920, camera.getParameters().getPreviewSize().width);
            assertNotNull(shadowOf(camera).getPreviewDisplay());
            click(call, R.id.button_hungup);
        } finally {
            params.set("preview-size-values", sizes);
        }
    }
}
