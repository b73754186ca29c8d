/*
 * Tests the recording screen reached from the hub for a camera, an NVR and an older camera. Each
 * change is made through a bar's list, wheels or switch and waited for on the bar's detail. It is
 * then checked again on a fresh screen from the same hub. The SD card test compares the storage
 * text before and after formatting, and the older-camera test checks that manual and alarm
 * recording are refused while the other is on.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.widget.TextView;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.device.settings.IPCRecordSetActivity;
import com.lanlafen.device.settings.NvrRecordSetActivity;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlafen.settings.HubBars.awaitDetail;
import static com.lanlafen.settings.HubBars.choose;
import static com.lanlafen.settings.HubBars.on;
import static com.lanlafen.settings.HubBars.toggle;
import static com.lanlafen.settings.HubBars.wheels;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The recording settings of a camera (an older one too) and of an NVR's channels, opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsTest extends SettingsTestBase {
    @Test
    public void aScheduledRecordingAndItsPlanReachTheCameraAndReadBack() throws Exception {
        // Type 1 with product id 0 opens the camera recording screen.
        Activity hub = HubBars.hub(server, "REC1", 1, 0);
        Activity record = open(hub, R.id.bar_record_set);
        assertTrue(record instanceof IPCRecordSetActivity);
        SettingsHub.settle();

        record.findViewById(R.id.bar_record_mode).performClick();
        // Index 3 picks record_mode_3, the mode after which the plan time bar is shown.
        choose(3);
        awaitDetail(record, R.id.bar_record_mode, text(R.string.record_mode_3));
        HubBars.awaitShown(record, R.id.bar_record_plan_time);
        SettingsHub.settle();
        // a plan across midnight shows as two ranges
        record.findViewById(R.id.bar_record_plan_time).performClick();
        wheels(new int[]{R.id.date_wheel1, R.id.date_wheel2, R.id.date_wheel3, R.id.date_wheel4}, 22, 30, 6, 0);
        // The start, 22:30, is later than the end, 06:00, so the plan is split at midnight into
        // 22:30~24:00 and 00:00~06:00.
        awaitDetail(record, R.id.bar_record_plan_time, "22:30~24:00,00:00~06:00");

        // A fresh screen must read both the mode and the split plan back from the camera.
        Activity again = open(hub, R.id.bar_record_set);
        awaitDetail(again, R.id.bar_record_mode, text(R.string.record_mode_3));
        awaitDetail(again, R.id.bar_record_plan_time, "22:30~24:00,00:00~06:00");
    }

    @Test
    public void formattingTheSdCardEmptiesItsStorage() throws Exception {
        Activity record = open(HubBars.hub(server, "REC2", 1, 0), R.id.bar_record_set);
        TextView used = record.findViewById(R.id.text_used);
        // Waits for a used size in GB other than 0.0GB, so the later 0.0GB shows the format
        // emptied the card.
        JNatTestSupport.await(() -> used.getText().toString().endsWith("GB") && !"0.0GB".contentEquals(used.getText()));

        record.findViewById(R.id.bar_format_sdcard).performClick();
        // The format tap first asks in a dialog; confirm presses its positive button.
        SettingsHub.confirm();
        SettingsHub.awaitToast(R.string.operator_success);
        JNatTestSupport.await(() -> "0.0GB".contentEquals(used.getText()));
    }

    @Test
    public void anNvrKeepsTheRecordModeOfEachChannel() throws Exception {
        Activity hub = HubBars.hub(server, "NREC1", 4, 0);
        Activity record = open(hub, R.id.bar_record_set);
        assertTrue(record instanceof NvrRecordSetActivity);
        // The NVR screen opens on channel 1, and first holds that channel's mode.
        awaitDetail(record, R.id.bar_record_state_title, text(R.string.channel) + "1");
        SettingsHub.settle();
        String first = HubBars.detail(record, R.id.bar_record_mode);

        record.findViewById(R.id.bar_record_state_title).performClick();
        choose(1);
        awaitDetail(record, R.id.bar_record_state_title, text(R.string.channel) + "2");
        SettingsHub.settle();
        // other always differs from first: if first is record_mode_0, other is record_mode_1,
        // otherwise record_mode_0.
        String other = text(R.string.record_mode_0).equals(first) ? text(R.string.record_mode_1) : text(R.string.record_mode_0);
        record.findViewById(R.id.bar_record_mode).performClick();
        // The list index matches the mode number, so index 1 gives record_mode_1 and index 0 gives
        // record_mode_0, matching other.
        choose(text(R.string.record_mode_0).equals(first) ? 1 : 0);
        awaitDetail(record, R.id.bar_record_mode, other);

        Activity again = open(hub, R.id.bar_record_set);
        SettingsHub.settle();
        // Channel 1 must still show first while channel 2 shows other, so the NVR stored the
        // channels apart.
        awaitDetail(again, R.id.bar_record_mode, first);
        again.findViewById(R.id.bar_record_state_title).performClick();
        choose(1);
        awaitDetail(again, R.id.bar_record_mode, other);
    }

    @Test
    public void anOlderCameraTurnsManualAndAlarmRecordingOnOnlyOneAtATime() throws Exception {
        // This entry carries more fields than HubBars.hub builds; with them the screen shows
        // manual and alarm bars and no record mode bar.
        Activity hub = HubBars.hub(server, "REC3:888888:1:1:1:0:0:80:60:0:9.10.0");
        Activity record = openRecordConfig(hub);
        SettingsHub.assertShown(record, true, R.id.bar_manual_record_state, R.id.bar_alarm_record);
        SettingsHub.assertShown(record, false, R.id.bar_record_mode);
        toggle(record, R.id.bar_manual_record_state, true);
        ((JBar) record.findViewById(R.id.bar_alarm_record)).getSwitch().performClick();
        // With manual recording on, tapping alarm is refused with this toast and the alarm switch
        // stays off.
        SettingsHub.awaitToast(R.string.must_close_manual_record);
        assertFalse(on(record, R.id.bar_alarm_record));

        // The reopened screen still shows manual on and alarm off, so the refused tap changed
        // nothing on the camera.
        Activity again = openRecordConfig(hub);
        assertTrue(on(again, R.id.bar_manual_record_state));
        assertFalse(on(again, R.id.bar_alarm_record));
        toggle(again, R.id.bar_manual_record_state, false);
        // Manual recording is turned off first, which lets alarm recording turn on.
        toggle(again, R.id.bar_alarm_record, true);
        ((JBar) again.findViewById(R.id.bar_manual_record_state)).getSwitch().performClick();
        // The reverse is refused too while alarm recording is on.
        SettingsHub.awaitToast(R.string.must_close_alarm_record);

        Activity third = openRecordConfig(hub);
        assertFalse(on(third, R.id.bar_manual_record_state));
        // A third screen shows the camera kept alarm on and manual off.
        assertTrue(on(third, R.id.bar_alarm_record));
    }

    /** Opens the recording settings and waits for the record config (it fills the stream type's detail). */
    private static Activity openRecordConfig(Activity hub) throws Exception {
        Activity record = open(hub, R.id.bar_record_set);
        JNatTestSupport.await(() -> !HubBars.detail(record, R.id.bar_record_stream_type).isEmpty());
        return record;
    }
}
