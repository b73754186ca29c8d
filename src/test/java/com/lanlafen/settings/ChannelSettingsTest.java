/*
 * Robolectric tests for channel pairing on a base station and an NVS, and for a device's list of
 * sub-devices. The channel tests build a hub from one colon-separated device spec and unpair
 * channel 2 with unpairChannel2, which also reopens the screen. Clicking the unpaired channel then
 * brings up a QR dialog, detected by awaitQrDialog. The sub-device tests open
 * PairDeviceSetActivity directly through subDevices and use the detail of bar_pairs as the count
 * of sub-devices. Each step that reaches the camera is awaited or confirmed through SettingsHub
 * helpers.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.device.settings.ChannelSetActivity;
import com.lanlafen.device.settings.NvsChannelSetActivity;
import com.lanlafen.device.settings.PairDeviceSetActivity;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lanlafen.settings.HubBars.awaitDetail;
import static com.lanlafen.settings.HubBars.started;
import static com.lanlafen.settings.SettingsHub.dialog;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pairing a base station's and an NVS's channels, and a device's sub-devices. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsTest extends SettingsTestBase {
    private static void awaitQrDialog() throws InterruptedException {
        // The dialog, its showing state and its title view are all checked before the title is
        // read, because the dialog may not exist or be built yet while polling.
        JNatTestSupport.await(() -> dialog() != null && dialog().isShowing() && dialog().getTitleView() != null
                && text(R.string.prompt_channel_pair_qrcode).contentEquals(dialog().getTitleView().getText()));
    }

    /** Unpairs channel 2, shown paired on the channel screen, and reopens the screen, where it shows unpaired. */
    private static Activity unpairChannel2(Activity hub, Activity channels) throws Exception {
        channels.findViewById(R.id.bar_channel2).performClick();
        // Confirming the prompt sends the unpair; the success toast shows the camera accepted it.
        SettingsHub.confirm();
        SettingsHub.awaitToast(R.string.operator_success);
        // The screen is reopened from the hub so the unpaired state shown is read from the camera,
        // not kept by the old screen.
        Activity again = open(hub, R.id.bar_channel_set);
        awaitDetail(again, R.id.bar_channel2, text(R.string.channel_unpaired));
        return again;
    }

    @Test
    public void aBaseStationsPairedChannelIsUnpairedAndThenShowsItsWifiAsAQrCode() throws Exception {
        // The hub takes the whole device spec as one string here, and the spec leaves channel 2 as
        // the only paired channel.
        Activity hub = HubBars.hub(server, "CS1:888888:13:1:1:0:0:80:60:0100");
        Activity channels = open(hub, R.id.bar_channel_set);
        assertTrue(channels instanceof ChannelSetActivity);
        awaitDetail(channels, R.id.bar_channel2, text(R.string.channel_paired));
        // Only channel 2 starts paired, so the other three bars must show the unpaired text.
        for (int bar : new int[] {R.id.bar_channel1, R.id.bar_channel3, R.id.bar_channel4}) {
            assertEquals(text(R.string.channel_unpaired), HubBars.detail(channels, bar));
        }
        channels = unpairChannel2(hub, channels);
        channels.findViewById(R.id.bar_channel2).performClick();
        awaitQrDialog();
        // For the base station the QR text is the device id followed by "-AP".
        assertEquals("CS1-AP", HubBars.qrText(dialog()));
    }

    @Test
    public void anNvsChannelIsUnpairedAloneAndThenShowsItsPairingQrCodeUntilClosed() throws Exception {
        Activity hub = HubBars.hub(server, "NVS1:888888:4:1:1:0:230000007849:80:60:1100");
        Activity channels = open(hub, R.id.bar_channel_set);
        assertTrue(channels instanceof NvsChannelSetActivity);
        awaitDetail(channels, R.id.bar_channel2, text(R.string.channel_paired));
        channels = unpairChannel2(hub, channels);
        // Channel 1 is still paired, so unpairing on an NVS affects only the chosen channel.
        assertEquals(text(R.string.channel_paired), HubBars.detail(channels, R.id.bar_channel1));

        channels.findViewById(R.id.bar_channel2).performClick();
        awaitQrDialog();
        String qr = HubBars.qrText(dialog());
        // The QR text is passed as the failure message, so a wrong code shows its own value.
        assertTrue(qr, qr.startsWith("NVS1|") && qr.endsWith(":1"));
        SettingsHub.settle();
        assertTrue("polling keeps the dialog while the channel is unpaired", dialog().isShowing());
        // The dialog is closed by confirm, after which channel 2 shows unpaired.
        SettingsHub.confirm();
        awaitDetail(channels, R.id.bar_channel2, text(R.string.channel_unpaired));
    }

    /** The entry to the sub-devices is hidden on the hub; the screen is opened as its case opens it. */
    private static Activity subDevices(Activity hub) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairDeviceSetActivity.class);
        // The hub's own device extra is passed on, so the list talks to the same camera.
        intent.putExtra("device", hub.getIntent().getSerializableExtra("device"));
        Activity list = SettingsHub.launch(intent);
        // Both the empty text and the literal "null" count as not yet loaded, so the wait lasts
        // until a real count is shown.
        JNatTestSupport.await(() -> !"".equals(HubBars.detail(list, R.id.bar_pairs)) && !"null".equals(HubBars.detail(list, R.id.bar_pairs)));
        return list;
    }

    private static android.view.View row(Activity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        JNatTestSupport.await(() -> {
            // Laying out on each poll lets rows added by a late reply become children, and the
            // method returns the first row.
            SettingsHub.layOut(rows);
            return rows.getChildCount() > 0;
        });
        return rows.getChildAt(0);
    }

    @Test
    public void aDoorSensorIsAddedRenamedGivenItsAlarmAndDeleted() throws Exception {
        Activity hub = HubBars.hub(server, "SUB1", 1, 0);
        Activity list = subDevices(hub);
        // A new device starts with no sub-devices.
        assertEquals("0", HubBars.detail(list, R.id.bar_pairs));

        SettingsHub.rightButton(list).performClick();
        Activity add = SettingsHub.launch(started(list));
        SettingsHub.type(add, R.id.edit_pair_name, "Door");
        add.findViewById(R.id.bar_choose_pair_type).performClick();
        RecyclerView types = dialog().getRecyclerView();
        SettingsHub.layOut(types);
        // The second entry of the type list is picked; the list is laid out first so its children
        // exist.
        types.getChildAt(1).performClick();
        SettingsHub.rightButton(add).performClick();
        SettingsHub.awaitToast(R.string.operator_success);
        assertTrue(add.isFinishing());

        list = subDevices(hub);
        assertEquals("1", HubBars.detail(list, R.id.bar_pairs));
        assertEquals("Door", ((TextView) row(list).findViewById(R.id.text_name)).getText().toString());
        // Tapping the row's layout_delete opens the sub-device's detail screen, which is launched
        // from the started intent.
        row(list).findViewById(R.id.layout_delete).performClick();
        Activity detail = SettingsHub.launch(started(list));
        detail.findViewById(R.id.bar_pair_name).performClick();
        // The rename goes through the dialog's input field and is sent on confirm.
        dialog().getInputEditText().setText("Back door");
        SettingsHub.confirm();
        awaitDetail(detail, R.id.bar_pair_name, "Back door");
        HubBars.toggle(detail, R.id.bar_receive_alarm, true);
        // The list is reloaded to show that the new name reached the camera.
        list = subDevices(hub);
        assertEquals("Back door", ((TextView) row(list).findViewById(R.id.text_name)).getText().toString());
        row(list).findViewById(R.id.layout_delete).performClick();
        Activity reopened = SettingsHub.launch(started(list));
        // A freshly opened detail screen reads the alarm switch as on, so the toggle was stored.
        assertTrue(HubBars.on(reopened, R.id.bar_receive_alarm));

        // Deleting uses the first detail screen, which is still open, and its finishing marks the
        // delete as done.
        detail.findViewById(R.id.bar_delete_pair).performClick();
        SettingsHub.confirm();
        JNatTestSupport.await(detail::isFinishing);
        assertEquals("0", HubBars.detail(subDevices(hub), R.id.bar_pairs));
    }

    @Test
    public void anEmptySubDeviceNameIsRefused() throws Exception {
        Activity hub = HubBars.hub(server, "SUB2", 1, 0);
        Activity list = subDevices(hub);
        SettingsHub.rightButton(list).performClick();
        Activity add = SettingsHub.launch(started(list));

        // Saving with an empty name must show input_pair_name, keep the screen open and add
        // nothing.
        SettingsHub.rightButton(add).performClick();
        SettingsHub.awaitToast(R.string.input_pair_name);
        assertFalse(add.isFinishing());
        assertEquals("0", HubBars.detail(subDevices(hub), R.id.bar_pairs));
    }
}
