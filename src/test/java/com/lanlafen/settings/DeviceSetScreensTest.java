/*
 * Robolectric tests for the device's own settings screens: time, video and mask, audio, intercom,
 * network, module descriptions and power. hub(type) builds a home card named "Hall" for device
 * "DEV" plus the type and opens its settings hub. Each test opens a screen, changes a value
 * through the latest dialog with chooseOnWheel or chooseItem, and reopens from the same hub to
 * read it back. Tests that use type 1 share the camera DEV1, so a test that changes its password
 * sets it back before it ends.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.lib.wheel.WheelView;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.VideoMaskView;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static com.lanlafen.settings.SettingsHub.confirm;
import static com.lanlafen.settings.SettingsHub.dialog;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device's own settings screens, each opened from the hub of a home card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetScreensTest extends SettingsTestBase {
    private static Activity hub(int type) throws Exception {
        // hub(15) builds the spec "DEV15:888888:15" and the card "DEV15:Hall".
        DeviceActivity home = SettingsHub.home(server, "DEV" + type + ":888888:" + type, "DEV" + type + ":Hall");
        return SettingsHub.openHub(home, "Hall");
    }

    private static String detail(Activity screen, int id) {
        // String.valueOf turns a missing detail into "null", which is why some waits check for
        // both "null" and an empty text.
        return String.valueOf(((JBar) screen.findViewById(id)).getDetailText());
    }

    private static void awaitDetail(Activity screen, int id, String value) throws InterruptedException {
        JNatTestSupport.await(() -> value.equals(detail(screen, id)));
    }

    /** Turns a value wheel of the latest dialog to this item and confirms. */
    private static void chooseOnWheel(int item) {
        ((WheelView) dialog().getCustomView().findViewById(R.id.date_sensitivity)).setCurrentItem(item);
        // confirm must come after the wheel is set, since the value sent is the wheel's current
        // item.
        confirm();
    }

    private static void chooseItem(int index) {
        // The chosen index of the latest list dialog is set and then confirmed.
        dialog().setSelectedIndex(index);
        confirm();
    }

    @Test
    public void syncingTheTimeSendsThePhonesTimeAndZoneToTheCamera() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed to GMT+05:00 so the zone sent differs from the camera's
        // initial GMT+0, and it is restored in finally so later tests keep the JVM default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            Activity time = open(hub(1), R.id.bar_time_set);
            // Before the sync, the camera's time is shown with " GMT+0".
            JNatTestSupport.await(() -> detail(time, R.id.bar_device_time).endsWith(" GMT+0"));

            time.findViewById(R.id.bar_sync_time).performClick();
            SettingsHub.awaitToast(R.string.operator_success);
            JNatTestSupport.await(() -> detail(time, R.id.bar_device_time).endsWith(" GMT+5"));
            String shown = detail(time, R.id.bar_device_time);
            // The date is formatted in the default zone, now GMT+5, and the shown time must start
            // with that date.
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            assertTrue(shown, shown.startsWith(now));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void videoFormatAndAPrivacyMaskAreSetAndReadBackOnReopening() throws Exception {
        Activity hub = hub(1);
        Activity video = open(hub, R.id.bar_video_set);
        awaitDetail(video, R.id.bar_video_format, text(R.string.video_pal));
        VideoMaskView mask = video.findViewById(R.id.videoMaskView);
        // The mask arrays are null until the camera's areas are read, so drawing waits for them.
        JNatTestSupport.await(() -> mask.getMaskX1() != null);

        video.findViewById(R.id.bar_video_format).performClick();
        // Item 1 of the format list is NTSC.
        chooseItem(1);
        SettingsHub.awaitToast(R.string.operator_success);
        assertEquals(text(R.string.video_ntsc), detail(video, R.id.bar_video_format));

        // the first area: a rectangle drawn from a quarter to half of the picture
        float w = mask.getMeasuredWidth(), h = mask.getMeasuredHeight();
        long t = SystemClock.uptimeMillis();
        // A press at a quarter of the width and height, a move to half and a release there draw
        // one rectangle, whose far corner must lie right of and below its first corner.
        mask.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4, h / 4, 0));
        mask.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, h / 2, 0));
        mask.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
        int[] drawn = {mask.getMaskX1()[0], mask.getMaskY1()[0], mask.getMaskX2()[0], mask.getMaskY2()[0]};
        assertTrue(drawn[2] > drawn[0] && drawn[3] > drawn[1]);
        video.findViewById(R.id.bar_save_mask).performClick();
        SettingsHub.awaitToast(R.string.operator_success);
        // The screen is finished before reopening, so the values shown next come from a new read.
        video.finish();

        Activity again = open(hub, R.id.bar_video_set);
        awaitDetail(again, R.id.bar_video_format, text(R.string.video_ntsc));
        VideoMaskView read = again.findViewById(R.id.videoMaskView);
        JNatTestSupport.await(() -> read.getMaskX1() != null);
        assertEquals(drawn[0], read.getMaskX1()[0]);
        assertEquals(drawn[3], read.getMaskY2()[0]);
        // Only one area was drawn, so the second area's right edge reads 0.
        assertEquals(0, read.getMaskX2()[1]);
    }

    @Test
    public void speakerAndMicrophoneVolumesAreSetOnTheirWheels() throws Exception {
        Activity hub = hub(1);
        Activity audio = open(hub, R.id.bar_audio_set);
        awaitDetail(audio, R.id.bar_speak_value, "50");
        awaitDetail(audio, R.id.bar_mic_value, "50");

        audio.findViewById(R.id.bar_speak_value).performClick();
        // Here wheel item 80 shows as volume "80".
        chooseOnWheel(80);
        awaitDetail(audio, R.id.bar_speak_value, "80");
        audio.findViewById(R.id.bar_mic_value).performClick();
        chooseOnWheel(35);
        awaitDetail(audio, R.id.bar_mic_value, "35");
        audio.finish();

        Activity again = open(hub, R.id.bar_audio_set);
        awaitDetail(again, R.id.bar_speak_value, "80");
        awaitDetail(again, R.id.bar_mic_value, "35");

        // a refused volume is reported and the camera's own value stays shown
        HubBars.changeCameraPassword("DEV1", SettingsHub.PWD, "other1");
        // The camera now expects "other1", so this volume change is refused.
        again.findViewById(R.id.bar_speak_value).performClick();
        chooseOnWheel(20);
        SettingsHub.awaitToast(R.string.operator_failed);
        // The bar keeps the camera's value "80" instead of the refused 20.
        assertEquals("80", detail(again, R.id.bar_speak_value));
        // the other tests of this class share the camera
        HubBars.changeCameraPassword("DEV1", "other1", SettingsHub.PWD);
    }

    @Test
    public void anIntercomsMonitoringAndAutoAnswerAreSetAndReadBack() throws Exception {
        Activity hub = hub(15);
        Activity flat = open(hub, R.id.bar_flat_set);
        JBar monitor = flat.findViewById(R.id.bar_allow_monitor);
        JNatTestSupport.await(() -> !detail(flat, R.id.bar_auto_accept).equals("null")
                && !detail(flat, R.id.bar_auto_accept).isEmpty());
        // The monitor switch's current state is read first, so the test holds whatever the camera
        // starts with.
        boolean before = monitor.getSwitch().getSwitch();

        monitor.getSwitch().performClick();
        JNatTestSupport.await(() -> monitor.getSwitch().getSwitch() != before);
        flat.findViewById(R.id.bar_auto_accept).performClick();
        // Item 2 of the auto-answer list is 30 seconds.
        chooseItem(2);
        awaitDetail(flat, R.id.bar_auto_accept, "30" + text(R.string.seconds));
        flat.finish();

        Activity again = open(hub, R.id.bar_flat_set);
        awaitDetail(again, R.id.bar_auto_accept, "30" + text(R.string.seconds));
        assertEquals(!before, ((JBar) again.findViewById(R.id.bar_allow_monitor)).getSwitch().getSwitch());
    }

    @Test
    public void aBaseStationShowsItsWiredNetworkAndSetsItsRadioSignal() throws Exception {
        Activity hub = hub(13);
        Activity net = open(hub, R.id.bar_net_set);
        awaitDetail(net, R.id.bar_wired_net_ip, "192.168.1.88");
        JNatTestSupport.await(() -> !detail(net, R.id.bar_net_signal).equals("null")
                && !detail(net, R.id.bar_net_signal).isEmpty());

        net.findViewById(R.id.bar_net_signal).performClick();
        // Wheel item 6 shows as signal "7", one more than the item.
        chooseOnWheel(6);
        awaitDetail(net, R.id.bar_net_signal, "7");
        net.finish();

        Activity again = open(hub, R.id.bar_net_set);
        awaitDetail(again, R.id.bar_net_signal, "7");
    }

    @Test
    public void moduleDescriptionsShowTheCamerasIspAndMcu() throws Exception {
        Activity describes = open(hub(1), R.id.bar_describes);
        // The ISP detail is awaited first; once it has loaded, the MCU detail only has to be
        // non-empty.
        JNatTestSupport.await(() -> !detail(describes, R.id.bar_isp).isEmpty()
                && !detail(describes, R.id.bar_isp).equals("null"));
        assertTrue(detail(describes, R.id.bar_mcu).length() > 0);
    }

    @Test
    public void aBatteryCamerasPowerSavingModeIsSwitchedAndReadBack() throws Exception {
        // a battery camera of a power-saving product (group E) that already runs firmware 10.10.1
        SettingsHub.prepare(server, "BAT1:888888:1:1:1:0:21031600005", "BAT1:Path");
        // The firmware version is set on the camera before login and before the home is opened.
        DeviceCommands.sendDeviceVersion("BAT1", SettingsHub.PWD, "10.10.1");
        SettingsHub.login("owner@example.com");
        Activity hub = SettingsHub.openHub(SettingsHub.openHome(), "Path");
        Activity power = open(hub, R.id.bar_power_set);
        JBar lowBattery = power.findViewById(R.id.bar_low_battery);
        SettingsHub.settle();
        // Power saving starts off on this camera.
        assertFalse(lowBattery.getSwitch().getSwitch());

        lowBattery.getSwitch().performClick();
        // The switch turns on only when the reply arrives, so it is awaited.
        JNatTestSupport.await(() -> lowBattery.getSwitch().getSwitch());
        power.finish();

        Activity again = open(hub, R.id.bar_power_set);
        JBar reread = again.findViewById(R.id.bar_low_battery);
        SettingsHub.settle();
        // A new screen reads the switch back as on from the camera.
        assertTrue(reread.getSwitch().getSwitch());
    }
}
