/*
 * These tests open a device's settings hub and check what it shows and what its actions do. Each
 * test builds a home screen against the shared CloudServer with SettingsHub.home and opens the hub
 * by the device's shown name. It then checks the texts and which entries assertShown finds shown
 * or hidden, so the entry set follows the device type given in the spec. The reboot, firmware and
 * password tests go through dialogs with SettingsHub.confirm. They wait with JNatTestSupport.await
 * because results arrive asynchronously. SettingsTestBase starts the server once per class and
 * closes every opened screen after each test.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.widget.TextView;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlafen.settings.SettingsHub.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings hub opened from a home card shows the device and the entries its type allows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest extends SettingsTestBase {
    @Test
    public void anIpcHubShowsItsNameVersionAndCameraEntries() throws Exception {
        // The hub is opened by "Garden", the name given after the colon in the second argument, so
        // the two must match.
        DeviceActivity home = SettingsHub.home(server, "IPC1:888888:1", "IPC1:Garden");
        Activity hub = SettingsHub.openHub(home, "Garden");

        assertEquals("Garden", ((TextView) hub.findViewById(R.id.textName)).getText().toString());
        // The camera's firmware version shows as the update bar's detail text, with a leading "v".
        assertEquals("v9.42.1", ((JBar) hub.findViewById(R.id.bar_update)).getDetailText().toString());
        assertShown(hub, true, R.id.bar_time_set, R.id.bar_video_set, R.id.bar_audio_set, R.id.bar_net_set,
                R.id.bar_record_set, R.id.bar_alarm_set, R.id.bar_set_device_password, R.id.bar_share_manager,
                R.id.bar_reboot, R.id.bar_update, R.id.bar_describes);
        // Entries that belong to other device types stay hidden on a plain camera.
        assertShown(hub, false, R.id.bar_channel_set, R.id.bar_flat_set, R.id.bar_pair_set, R.id.bar_power_set);
        png(hub, "settings-hub-ipc.png");
    }

    @Test
    public void anNvrHubLeavesOutTheCameraEntriesAndShowsTheVersionOnTheSystemTitle() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "NVR1:888888:4", "NVR1:Shop");
        Activity hub = SettingsHub.openHub(home, "Shop");

        // On an NVR the update bar is hidden (checked next), so the version shows on the system
        // title bar instead.
        assertEquals("v9.42.1", ((JBar) hub.findViewById(R.id.bar_system_title)).getDetailText().toString());
        assertShown(hub, false, R.id.bar_video_set, R.id.bar_audio_set, R.id.bar_update, R.id.bar_channel_set,
                R.id.bar_flat_set);
        assertShown(hub, true, R.id.bar_time_set, R.id.bar_net_set, R.id.bar_record_set, R.id.bar_alarm_set,
                R.id.bar_reboot, R.id.bar_share_manager);
        png(hub, "settings-hub-nvr.png");
    }

    @Test
    public void anIntercomHubOffersOnlyAlarmSystemShareAndDescribes() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "FLAT1:888888:15", "FLAT1:Gate");
        Activity hub = SettingsHub.openHub(home, "Gate");

        // bar_flat_set, hidden on the camera and the NVR, is shown here, and the time, network and
        // reboot entries are not.
        assertShown(hub, true, R.id.bar_alarm_set, R.id.bar_flat_set, R.id.bar_share_manager, R.id.bar_describes);
        assertShown(hub, false, R.id.bar_time_set, R.id.bar_video_set, R.id.bar_audio_set, R.id.bar_net_set,
                R.id.bar_record_set, R.id.bar_set_device_password, R.id.bar_update, R.id.bar_reboot);
    }

    @Test
    public void rebootIsConfirmedProbedAndSentThenTheHubCloses() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "RB1:888888:1", "RB1:Barn");
        Activity hub = SettingsHub.openHub(home, "Barn");

        hub.findViewById(R.id.bar_reboot).performClick();
        // The reboot click opens a confirmation dialog whose content is exactly the reboot prompt
        // string.
        assertEquals(SettingsHub.text(R.string.prompt_device_reboot), SettingsHub.dialog().getContentView().getText().toString());
        SettingsHub.confirm();
        // The success toast comes only after the confirmed reboot has been probed and sent, so the
        // test waits for it before checking the hub.
        SettingsHub.awaitToast(R.string.operator_success);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedWithProgressAndReportedByTheCamera() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "FW1:888888:1", "FW1:Pond");
        Activity hub = SettingsHub.openHub(home, "Pond");
        JBar update = hub.findViewById(R.id.bar_update);

        // nothing newer published: the camera is up to date
        update.performClick();
        // With nothing published for the camera, the click ends in the up-to-date toast and no
        // dialog.
        SettingsHub.awaitToast(R.string.device_latest_version);

        // the product id the camera reports (0 here) names its firmware on the server
        server.publishFirmware("0", "9.50.2");
        update.performClick();
        // The offer dialog appears asynchronously, and its text is the can-update string with the
        // new version appended directly. The null checks cover the time before the dialog and its
        // content view exist.
        JNatTestSupport.await(() -> SettingsHub.dialog() != null && SettingsHub.dialog().isShowing()
                && SettingsHub.dialog().getContentView() != null
                && (SettingsHub.text(R.string.device_can_update_to) + "9.50.2")
                .contentEquals(SettingsHub.dialog().getContentView().getText()));
        // Confirming starts the download. The next dialog, telling of success, appears only once
        // it ends.
        SettingsHub.confirm();
        JNatTestSupport.await(() -> SettingsHub.shows(SettingsHub.dialog(), R.string.prompt_device_update_success));
        // Confirming the success dialog closes the hub.
        SettingsHub.confirm();
        assertTrue(hub.isFinishing());

        // A freshly opened hub reads the version again, so "v9.50.2" shows that the camera now
        // reports the new firmware.
        Activity again = SettingsHub.openHub(home, "Pond");
        assertEquals("v9.50.2", ((JBar) again.findViewById(R.id.bar_update)).getDetailText().toString());
    }

    @Test
    public void aStalePasswordIsAskedForAgainBeforeTheHubOpens() throws Exception {
        SettingsHub.prepare(server, "WP1:888888:1");
        // The device is added under the account with a password other than SettingsHub.PWD, so
        // opening it needs a new password.
        server.addDevice("owner@example.com", "WP1", "Loft", "000000");
        SettingsHub.login("owner@example.com");
        DeviceActivity home = SettingsHub.openHome();

        // The third argument answers the password prompt while the hub opens. It waits for a
        // dialog with an input field, types SettingsHub.PWD and confirms.
        Activity hub = SettingsHub.openHub(home, "Loft", () -> {
            JNatTestSupport.await(() -> SettingsHub.dialog().isShowing() && SettingsHub.dialog().getInputEditText() != null);
            SettingsHub.dialog().getInputEditText().setText(SettingsHub.PWD);
            SettingsHub.confirm();
        });

        assertEquals("Loft", ((TextView) hub.findViewById(R.id.textName)).getText().toString());
        // The accepted password is stored on the device held by DeviceManager.
        assertEquals(SettingsHub.PWD, DeviceManager.getInstance().getDevice("WP1").getPassword());
        SettingsHub.awaitCloudSync();
    }
}
