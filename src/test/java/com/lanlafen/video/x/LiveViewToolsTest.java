/*
 * Exercises single tools of the live view: most tests run on a type-5 XIpcVideoActivity, and the
 * call-camera test runs on a type-19 screen. Each tool is checked through the files that appear
 * under the temporary folder named by jnat.stub.dir, or through log lines. startServer points that
 * property at a new temporary folder before the shared CloudServer starts, and the tests then read
 * paths such as talk/ch0_8000.pcm and screen/ch0.video from that folder. open waits for a picture
 * and then clears ShadowLog, so logged only sees lines from the taps that follow. Each test keeps
 * its controller in live for closeLiveView, which also drops JNat's connections.
 */
package com.lanlafen.video.x;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.CameraHelper;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.widget.VoiceCallView;
import com.lanlafen.widget.JTopBar;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live view's tools against the camera stand-in: talk, pan/zoom, flip, light panel, battery
 * and signal, the jump to the device's settings and the phone's camera sent to a two-way camera.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewToolsTest {
    /** Product codes that put a camera in DeviceFeatures' group T (lights) and group W (battery). */
    private static final String GROUP_T = "19120400001", GROUP_W = "23042500001";
    private static final CloudServer server = new CloudServer();
    /**
     * Static because startServer sets it and the tests resolve their expected file paths under it.
     */
    private static File stubDir;
    private ActivityController<? extends Activity> live;

    @BeforeClass
    public static void startServer() throws Exception {
        stubDir = Files.createTempDirectory("jnat-stub").toFile();
        // Set before the server starts and before any screen opens, so every file the tests read
        // is under this folder.
        System.setProperty("jnat.stub.dir", stubDir.getPath());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("jnat.stub.devices");
        // Both properties are cleared so that neither the device list nor the folder carries over
        // to other test classes.
        System.clearProperty("jnat.stub.dir");
        server.stop();
    }

    @After
    public void closeLiveView() {
        if (live != null) {
            live.pause().stop().destroy();
        }
        JNat.getInstance().disconnectAll();
    }

    private XIpcVideoActivity open(String id, String product) throws Exception {
        // Every screen opened here is type 5 and is cast to XIpcVideoActivity; product is passed
        // through as given, and for the battery test it also carries ":35:40".
        live = LiveViews.openFromCard(server, id, 5, "888888", product);
        XIpcVideoActivity screen = (XIpcVideoActivity) live.get();
        LiveViews.awaitPicture(screen);
        // Clearing the log after the picture arrives drops the lines written during connect, so
        // log checks only match lines from the test's own taps.
        ShadowLog.clear();
        return screen;
    }

    /** Taps the tool (children of JVideoToolsView: 0 call camera, 1 pan, 2 voice, 5 zoom, 6 light). */
    private static void tool(Activity screen, int index) {
        ViewGroup tools = screen.findViewById(R.id.videoToolsView);
        // Asserting enabled first makes a disabled tool fail the test, instead of a click that
        // silently does nothing.
        assertTrue(tools.getChildAt(index).isEnabled());
        tools.getChildAt(index).performClick();
    }

    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Sends one touch at (1, 1) with no meta state; only the action, down or up, matters to
        // the talk button.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static boolean logged(String tag, String text) {
        // True if any message under the tag contains the text anywhere.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void pushToTalkSendsTheMicrophoneToTheCameraWhileHeld() throws Exception {
        XIpcVideoActivity screen = open("LT1", "0");
        tool(screen, 2);
        VoiceCallView voice = ((JTopRecyclerView) screen.findViewById(R.id.topRecyclerView)).getVoiceCallView();
        assertEquals(View.VISIBLE, voice.getVisibility());
        File speaker = new File(stubDir, "talk/ch0_8000.pcm");
        touch(voice.getChildAt(0), MotionEvent.ACTION_DOWN);
        // Polls until at least 1600 bytes have reached the file while the button is held.
        JNatTestSupport.await(() -> speaker.length() >= 1600);
        touch(voice.getChildAt(0), MotionEvent.ACTION_UP);
        // After the release, the file must keep the same length across a 100 ms window, which
        // shows the talk stream has stopped.
        JNatTestSupport.await(() -> {
            long before = speaker.length();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return speaker.length() == before;
        });
        // The final length must be a whole multiple of 160 bytes.
        assertEquals(0, speaker.length() % 160);
    }

    @Test
    public void panAndZoomButtonsDriveTheCamera() throws Exception {
        XIpcVideoActivity screen = open("LT2", "0");
        tool(screen, 1);
        ViewGroup control = ((JTopRecyclerView) screen.findViewById(R.id.topRecyclerView)).getDeviceControlView();
        ViewGroup pad = (ViewGroup) control.getChildAt(0);
        // Child 3 of the direction pad sends moveCameraWithTime with 3 and 20; the qq line is
        // expected on the click itself, while the JGetter result comes only after the reply, hence
        // the await.
        pad.getChildAt(3).performClick();
        assertTrue(logged("qq", "moveCameraWithTime:3 20"));
        JNatTestSupport.await(() -> logged("JGetter", "DeviceID:LT2 subType:0 JTMTypeMoveCameraWithTimeRet success"));

        tool(screen, 5);
        ((ViewGroup) control.getChildAt(3)).getChildAt(0).performClick();
        JNatTestSupport.await(() -> logged("JGetter", "DeviceID:LT2 subType:0 JTMTypeZoomCameraWithTimeRet success"));
    }

    @Test
    public void flipTurnsTheIconAndTheCamerasPicture() throws Exception {
        XIpcVideoActivity screen = open("LT3", "0");
        View flip = screen.findViewById(R.id.layout_button_flip);
        flip.performClick();
        // Idling a second lets the posted work for the icon, its rotation included, finish before
        // the angle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(180f, screen.findViewById(R.id.image_flip).getRotation(), 0.1f);
        // Direction 1 after the first tap and direction 0 after the second show that each tap
        // toggles the flip sent for channel 0.
        JNatTestSupport.await(() -> logged("JGetter", "channelID:0 direction:1"));
        flip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, screen.findViewById(R.id.image_flip).getRotation(), 0.1f);
        JNatTestSupport.await(() -> logged("JGetter", "channelID:0 direction:0"));
    }

    @Test
    public void lightPanelSetsTheCamerasLightAndReadsItBackNextVisit() throws Exception {
        XIpcVideoActivity screen = open("LT4", GROUP_T);
        tool(screen, 6);
        View mode1 = screen.findViewById(R.id.bar_light_mode1), mode3 = screen.findViewById(R.id.bar_light_mode3);
        // The panel reads the light state first; mode 1 at brightness 50 is what it must show
        // before any change.
        JNatTestSupport.await(() -> mode1.isSelected()
                && "50".equals(((TextView) screen.findViewById(R.id.brightnessText)).getText().toString()));
        mode3.performClick();
        JNatTestSupport.await(() -> mode3.isSelected() && !mode1.isSelected());
        View slider = screen.findViewById(R.id.brightnessSlider);
        long t = SystemClock.uptimeMillis();
        // The track is inset by 15 dp on each side, so releasing at the inset plus 0.75 of the
        // inner width lands on 75. For a 300 px slider with a 30 px inset, that is 30 + (300 − 60)
        // × 0.75 = 210 px.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        float inset = DensityUtil.dp2px(screen, 15);
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, inset + (slider.getWidth() - 2 * inset) * 0.75f, 1, 0));
        assertEquals("75", ((TextView) screen.findViewById(R.id.brightnessText)).getText().toString());
        JNatTestSupport.await(() -> logged("JGetter", "JTMTypeSetWhiteLightBrightnessRet success"));

        Intent again = screen.getIntent();
        live.pause().stop().destroy();
        // A new activity built with setup from the same intent must read mode 3 and brightness 75
        // back from the camera.
        live = Robolectric.buildActivity(XIpcVideoActivity.class, again).setup();
        Activity next = live.get();
        JNatTestSupport.await(() -> next.findViewById(R.id.bar_light_mode3).isSelected()
                && "75".equals(((TextView) next.findViewById(R.id.brightnessText)).getText().toString()));
    }

    @Test
    public void batteryCameraShowsItsPowerAndSignal() throws Exception {
        XIpcVideoActivity screen = open("LT5", GROUP_W + ":35:40");
        JNatTestSupport.await(() -> screen.findViewById(R.id.powerView).getVisibility() == View.VISIBLE);
        // level is a fraction, so the 35 passed with the product reads back as 0.35.
        assertEquals(0.35f, ReflectionHelpers.<Float>getField(screen.findViewById(R.id.powerView), "level"), 0.001f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signalView).getVisibility());
        // signal 40 of the 80 the view reads: two of its five bars lit
        assertEquals(2, (int) (5 * ReflectionHelpers.<Float>getField(screen.findViewById(R.id.signalView), "signalLevel")));
    }

    @Test
    public void callCameraSendsThePhonesCameraToTheTwoWayCamerasScreen() throws Exception {
        // Camera permission is granted first, so tapping the call tool can open the front camera
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        live = LiveViews.openFromCard(server, "LT7", 19, "888888", "0");
        Activity screen = live.get();
        LiveViews.awaitPicture(screen);
        tool(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.moveSurfaceView).getVisibility());
        // CameraHelper keeps the opened Camera in a private field, which is read by reflection to
        // drive its preview callback.
        Field open = CameraHelper.class.getDeclaredField("camera");
        open.setAccessible(true);
        Camera camera = (Camera) open.get(CameraHelper.getInstance());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < 3; i++) {
            // Each buffer has the size of a 4:2:0 frame, width × height × 3 / 2 bytes; for 640×480
            // that is 460800 bytes.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
        // one frame of the three: its line, then the picture as far as the width*height buffer holds
        byte[] shown = Files.readAllBytes(new File(stubDir, "screen/ch0.video").toPath());
        String line = "JNATSTUB MJPEG " + size.width + "x" + size.height + "\n";
        assertEquals(line, new String(shown, 0, line.length(), StandardCharsets.US_ASCII));
        // The whole file, header line included, must be exactly width × height bytes, for example
        // 307200 for 640×480.
        assertEquals(size.width * size.height, shown.length);
    }

    @Test
    public void ownerReachesTheSettingsFromTheTopBar() throws Exception {
        XIpcVideoActivity screen = open("LT6", "0");
        JTopBar bar = screen.findViewById(R.id.topBar);
        // Waits for the right icon before tapping child 2 of the bar; the settings intent must
        // carry this device and accessLevel 1.
        JNatTestSupport.await(() -> bar.getIconRightView().getVisibility() == View.VISIBLE);
        bar.getChildAt(2).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LT6", ((DeviceInfo) next.getSerializableExtra("device")).getDeviceId());
        assertEquals(1, next.getIntExtra("accessLevel", -1));
    }
}
