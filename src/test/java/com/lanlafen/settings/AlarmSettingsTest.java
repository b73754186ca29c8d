/*
 * Robolectric tests that open the alarm settings screen from a settings hub for several kinds of
 * device and check that each change reaches the camera and comes back on reopening. Each test
 * builds a hub with HubBars.hub against the server from SettingsTestBase and opens the alarm
 * screen through SettingsHub.open. It then changes values with toggle, wheels or choose, and
 * reopens the screen from the same hub to read the stored values again. Replies arrive
 * asynchronously, so values are checked with awaitDetail, JNatTestSupport.await or
 * SettingsHub.settle rather than read at once. The arguments given to hub decide which alarm
 * activity opens, and the tests assert that class.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.content.Intent;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.device.settings.AlarmSetActivity;
import com.lanlafen.device.settings.FlatAlarmSetActivity;
import com.lanlafen.device.settings.NvrAlarmSetActivity;
import com.lanlafen.device.settings.PirAlarmSetActivity;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlafen.settings.HubBars.awaitDetail;
import static com.lanlafen.settings.HubBars.detail;
import static com.lanlafen.settings.HubBars.on;
import static com.lanlafen.settings.HubBars.started;
import static com.lanlafen.settings.HubBars.toggle;
import static com.lanlafen.settings.HubBars.wheels;
import static com.lanlafen.settings.SettingsHub.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The alarm screens each kind of device gets from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest extends SettingsTestBase {
    /** A product id of group K, whose alarm screens have the e-mail rows. */
    private static final long EMAIL_PRODUCT = 23061500001L;

    @Test
    public void anIpcSendsMyAlarmPushAndSensitivityToTheCameraAndReadsThemBack() throws Exception {
        Activity hub = HubBars.hub(server, "AL1", 1, 0);
        Activity alarm = open(hub, R.id.bar_alarm_set);
        assertTrue(alarm instanceof AlarmSetActivity);
        // The camera's initial sensitivity "3" must be shown before any change, so the screen
        // holds the camera's reply before it is edited.
        awaitDetail(alarm, R.id.bar_motion_detect_sensitivity, "3");

        toggle(alarm, R.id.bar_receive_alarm_push, true);
        alarm.findViewById(R.id.bar_motion_detect_sensitivity).performClick();
        // The sensitivity wheel is set to item 7, and the bar then shows "7", so here the item and
        // the shown value agree.
        wheels(new int[]{R.id.date_sensitivity}, 7);
        awaitDetail(alarm, R.id.bar_motion_detect_sensitivity, "7");
        png(alarm, "alarm-settings-ipc.png");
        // With product 0, the e-mail and light alarm rows are asserted hidden, with false meaning
        // not shown.
        SettingsHub.assertShown(alarm, false, R.id.bar_email_alarm_setting, R.id.bar_light_alarm);

        // Reopening from the same hub builds a new screen that reads the camera again, so the
        // earlier screen's state plays no part in what is shown.
        Activity again = open(hub, R.id.bar_alarm_set);
        awaitDetail(again, R.id.bar_motion_detect_sensitivity, "7");
        assertTrue(on(again, R.id.bar_receive_alarm_push));
    }

    @Test
    public void aPirCameraSendsItsPirStateScheduleAndIntervalAndReadsThemBack() throws Exception {
        Activity hub = HubBars.hub(server, "PIR1", 1, 21031600005L);
        Activity alarm = open(hub, R.id.bar_alarm_set);
        assertTrue(alarm instanceof PirAlarmSetActivity);
        // The plan starts as the whole day, "00:00~23:59", before any wheel moves.
        awaitDetail(alarm, R.id.bar_pir_plan_time, "00:00~23:59");

        toggle(alarm, R.id.bar_pir_state, true);
        alarm.findViewById(R.id.bar_pir_plan_time).performClick();
        // Only the start-hour wheel (20) and the end-minute wheel (30) move, so the start minutes
        // stay 00 and the end hour stays 23, giving "20:00~23:30".
        wheels(new int[]{R.id.date_wheel1, R.id.date_wheel4}, 20, 30);
        awaitDetail(alarm, R.id.bar_pir_plan_time, "20:00~23:30");
        alarm.findViewById(R.id.bar_pir_interval).performClick();
        wheels(new int[]{R.id.date_sensitivity}, 45);
        // The expected detail is "60", not the chosen item 45, so for this wheel the item index
        // and the shown interval differ.
        awaitDetail(alarm, R.id.bar_pir_interval, "60");

        Activity again = open(hub, R.id.bar_alarm_set);
        awaitDetail(again, R.id.bar_pir_plan_time, "20:00~23:30");
        awaitDetail(again, R.id.bar_pir_interval, "60");
        // The PIR switch state arrives with the camera's reply, so it is awaited rather than
        // asserted at once.
        JNatTestSupport.await(() -> on(again, R.id.bar_pir_state));
    }

    @Test
    public void theLightAlarmOfAnIpcAndOfAPirCameraReachesTheCameraAndReadsBack() throws Exception {
        // two products of group U: an IPC and a PIR camera
        for (long product : new long[]{21031900004L, 23031500003L}) {
            Activity hub = HubBars.hub(server, "LA" + product, 1, product);
            Activity alarm = open(hub, R.id.bar_alarm_set);
            HubBars.awaitShown(alarm, R.id.bar_light_alarm);
            // settle lets the screen's pending work finish before the switch is toggled.
            SettingsHub.settle();
            toggle(alarm, R.id.bar_light_alarm, true);

            Activity again = open(hub, R.id.bar_alarm_set);
            HubBars.awaitShown(again, R.id.bar_light_alarm);
            JNatTestSupport.await(() -> on(again, R.id.bar_light_alarm));
        }
    }

    @Test
    public void aBaseStationSendsTheChosenWakeupToneAndReadsItBack() throws Exception {
        Activity hub = HubBars.hub(server, "BS1", 13, 0);
        Activity alarm = open(hub, R.id.bar_alarm_set);
        assertTrue(alarm instanceof NvrAlarmSetActivity);
        // Tone 1 is the starting state the camera reports, checked through the same string
        // resource the screen uses.
        awaitDetail(alarm, R.id.bar_wakeup_tone_switch, SettingsHub.text(R.string.wakeup_tone1));

        alarm.findViewById(R.id.bar_wakeup_tone_switch).performClick();
        // Choosing item 3 of the list dialog must show the text of tone 3, both now and after
        // reopening.
        HubBars.choose(3);
        awaitDetail(alarm, R.id.bar_wakeup_tone_switch, SettingsHub.text(R.string.wakeup_tone3));

        Activity again = open(hub, R.id.bar_alarm_set);
        awaitDetail(again, R.id.bar_wakeup_tone_switch, SettingsHub.text(R.string.wakeup_tone3));
    }

    @Test
    public void anIntercomSendsMyAlarmPushAndItsAlarmSoundAndReadsThemBack() throws Exception {
        Activity hub = HubBars.hub(server, "FL1", 15, 0);
        Activity alarm = open(hub, R.id.bar_alarm_set);
        assertTrue(alarm instanceof FlatAlarmSetActivity);
        // This screen has no detail text to await, so settle is used before toggling and again
        // before reading back.
        SettingsHub.settle();

        toggle(alarm, R.id.bar_receive_alarm_push, true);
        toggle(alarm, R.id.bar_open_alarm_audio, true);

        Activity again = open(hub, R.id.bar_alarm_set);
        SettingsHub.settle();
        assertTrue(on(again, R.id.bar_receive_alarm_push));
        assertTrue(on(again, R.id.bar_open_alarm_audio));

        // a refused change leaves the sound switch as the camera kept it
        HubBars.changeCameraPassword("FL1", SettingsHub.PWD, "other1");
        JBar audio = again.findViewById(R.id.bar_open_alarm_audio);
        audio.getSwitch().performClick();
        // The switch stays unclickable until the reply arrives, so its being clickable again marks
        // the refused request as done.
        JNatTestSupport.await(() -> audio.getSwitch().isClickable());
        assertTrue(on(again, R.id.bar_open_alarm_audio));
    }

    @Test
    public void theSmtpSettingsAreSavedToTheCameraAndPrefillTheScreenAgain() throws Exception {
        Activity alarm = open(HubBars.hub(server, "EM1", 1, EMAIL_PRODUCT), R.id.bar_alarm_set);
        HubBars.awaitShown(alarm, R.id.bar_email_alarm_setting);
        alarm.findViewById(R.id.bar_email_alarm_setting).performClick();
        // started returns the intent the alarm screen just started, and launch builds that
        // activity.
        Activity email = SettingsHub.launch(started(alarm));
        SettingsHub.type(email, R.id.edit_smtp_server, "smtp.example.com");
        SettingsHub.type(email, R.id.edit_smtp_port, "587");
        SettingsHub.type(email, R.id.edit_ssl_port, "465");
        SettingsHub.type(email, R.id.edit_username, "me@example.com");
        SettingsHub.type(email, R.id.edit_password, "mailpw");
        SettingsHub.type(email, R.id.edit_receiver, "you@example.com");
        // The right button of the title bar saves; success shows operator_success and closes the
        // screen.
        SettingsHub.rightButton(email).performClick();
        SettingsHub.awaitToast(R.string.operator_success);
        assertTrue(email.isFinishing());

        alarm.findViewById(R.id.bar_email_alarm_setting).performClick();
        // The saved values come back as extras of the next e-mail intent, which is how the screen
        // is prefilled. The SSL port and the password are not checked.
        Intent again = started(alarm);
        assertEquals("smtp.example.com", again.getStringExtra("smtpServer"));
        assertEquals(587, again.getIntExtra("smtpPort", 0));
        assertEquals("me@example.com", again.getStringExtra("sender"));
        assertEquals("you@example.com", again.getStringExtra("receiver"));
    }

    @Test
    public void aPortThatIsNotANumberIsRefusedAndNothingIsSent() throws Exception {
        Activity alarm = open(HubBars.hub(server, "EM2", 1, EMAIL_PRODUCT), R.id.bar_alarm_set);
        HubBars.awaitShown(alarm, R.id.bar_email_alarm_setting);
        alarm.findViewById(R.id.bar_email_alarm_setting).performClick();
        Activity email = SettingsHub.launch(started(alarm));
        SettingsHub.type(email, R.id.edit_smtp_server, "smtp.example.com");
        // "25a" is not a number, so saving must stop at the port check.
        SettingsHub.type(email, R.id.edit_smtp_port, "25a");

        SettingsHub.rightButton(email).performClick();
        SettingsHub.awaitToast(R.string.error_port_value_not_number);
        // The screen stays open after the refusal, unlike the finish on success.
        assertFalse(email.isFinishing());
        alarm.findViewById(R.id.bar_email_alarm_setting).performClick();
        // The server value is checked as not stored, because nothing was sent to the camera.
        assertFalse("smtp.example.com".equals(started(alarm).getStringExtra("smtpServer")));
    }

    @Test
    public void theDrawnMotionAreaIsSavedToTheCameraAndReadBack() throws Exception {
        Activity alarm = open(HubBars.hub(server, "AR1", 1, 0), R.id.bar_alarm_set);
        HubBars.awaitShown(alarm, R.id.bar_motion_detect_area);
        alarm.findViewById(R.id.bar_motion_detect_area).performClick();
        Intent first = started(alarm);
        // The grid size comes from the screen's own extras; for example a 4 by 3 grid gives 12
        // cells.
        int cells = first.getIntExtra("width", 0) * first.getIntExtra("height", 0);
        assertTrue(cells > 0);
        Activity area = SettingsHub.launch(first);
        // draw_all marks every cell before saving.
        area.findViewById(R.id.bar_draw_all).performClick();
        SettingsHub.rightButton(area).performClick();
        SettingsHub.awaitToast(R.string.operator_success);

        alarm.findViewById(R.id.bar_motion_detect_area).performClick();
        byte[] all = new byte[cells];
        java.util.Arrays.fill(all, (byte) 1);
        // copyOf cuts the data to the grid size, or pads it with zeros if it is shorter, which
        // would fail; each of the first cells bytes must be 1.
        assertArrayEquals(all, java.util.Arrays.copyOf(started(alarm).getByteArrayExtra("data"), cells));
    }

    @Test
    public void turningMotionDetectionOffHidesItsRowsAndMyPushCanBeTurnedOffAgain() throws Exception {
        Activity hub = HubBars.hub(server, "AL2", 1, 0);
        Activity alarm = open(hub, R.id.bar_alarm_set);
        HubBars.awaitShown(alarm, R.id.bar_motion_detect_area);

        // Turning motion detection off must hide both the area and the sensitivity rows at once.
        toggle(alarm, R.id.bar_motion_detect_switch, false);
        SettingsHub.assertShown(alarm, false, R.id.bar_motion_detect_area, R.id.bar_motion_detect_sensitivity);
        toggle(alarm, R.id.bar_receive_alarm_push, true);
        // Push is turned on and then off, so the off value is sent after an on, not left as the
        // camera's default.
        toggle(alarm, R.id.bar_receive_alarm_push, false);

        Activity again = open(hub, R.id.bar_alarm_set);
        SettingsHub.settle();
        assertFalse(on(again, R.id.bar_motion_detect_switch));
        assertFalse(on(again, R.id.bar_receive_alarm_push));
        // The area row stays hidden on reopening because motion detection reads back off.
        SettingsHub.assertShown(again, false, R.id.bar_motion_detect_area);
    }
}
