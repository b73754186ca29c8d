/*
 * These tests cover the four-device panel. A test logs in with a list of device specs, and
 * openPanel opens the home screen. It waits until CAM2 is loaded, taps the top bar's second right
 * button and launches the panel that this tap started. pick finds a device's row by its id text
 * and taps it. This either adds the device to a slot, takes it out again, refuses it or asks for a
 * password. The top bar's right button then starts DevicePanelVideoActivity with the chosen
 * devices in the "devicePanel" extra as StringSlots. The server runs once for the class, and
 * closeAll closes the screens after each test.
 */
package com.lanlafen.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DevicePanelAcitvity;
import com.lanlafen.DevicePanelVideoActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.StringSlots;
import com.x.ifhome.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CloudServer;

import static com.lanlafen.video.StationScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The four-device panel, opened from the home screen's top bar. */
@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest {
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

    private static Activity openPanel() throws Exception {
        Activity home = home("CAM1");
        // The panel is opened only once the device list holds CAM2, so the list it shows is
        // loaded.
        await(() -> device("CAM2") != null);
        tapTopBar(home, "rightButton2");
        Activity panel = launch(next());
        // Checks that the top bar button opened the panel screen and not another one.
        assertEquals(DevicePanelAcitvity.class, panel.getClass());
        return panel;
    }

    /** Taps the device's row in the panel's device list. */
    private static void pick(Activity panel, String deviceId) throws InterruptedException {
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row can hold more than one id text, so every text_id view in it is compared.
            for (View v : all(row, R.id.text_id)) {
                if (deviceId.contentEquals(((TextView) v).getText())) {
                    row.performClick();
                    settle();
                    return;
                }
            }
        }
        // Only rows that are laid out are searched, so a device without a visible row fails here.
        throw new AssertionError("no row for " + deviceId);
    }

    private static StringSlots chosen() throws Exception {
        Intent video = next();
        // The panel's confirm must start the video screen, and the chosen devices travel in its
        // "devicePanel" extra.
        assertEquals(DevicePanelVideoActivity.class.getName(), video.getComponent().getClassName());
        return (StringSlots) video.getSerializableExtra("devicePanel");
    }

    /** Two picked cameras play in the panel; a slot records and snaps; back closes both. */
    @Test
    public void twoPickedCamerasPlayRecordAndSnapInThePanel() throws Exception {
        Application app = logIn(server, "CAM1:1", "CAM2:1");
        Activity panel = openPanel();
        pick(panel, "CAM1");
        pick(panel, "CAM2");
        tapTopBar(panel, "rightButton");
        Intent intent = next();
        StringSlots slots = (StringSlots) intent.getSerializableExtra("devicePanel");
        assertEquals(2, slots.size());
        // Both cameras are in the slots, in an order the test does not fix.
        assertTrue(slots.indexOf("CAM1") != -1 && slots.indexOf("CAM2") != -1);

        Activity video = launch(intent);
        // Both picked cameras connect once the video screen runs.
        await(() -> JNat.getInstance().getConnectedSize() == 2);
        settle();
        String first = slots.get(0);
        // The test takes the first record button as the slot of slots.get(0).
        View record = all(video.getWindow().getDecorView(), R.id.layout_panel_item_record).get(0);
        record.performClick();
        assertTrue(JNat.getInstance().isRecordingMp4(first, 0));
        record.performClick();
        assertFalse(JNat.getInstance().isRecordingMp4(first, 0));
        // Stopping the recording leaves exactly one file of that camera in the local record
        // folder.
        assertEquals(1, files(AppStorage.getLocalRecordDir(), first));
        // The second capture button snaps the second slot. Its screenshot file belongs to
        // slots.get(1).
        all(video.getWindow().getDecorView(), R.id.layout_panel_item_capture).get(1).performClick();
        await(() -> app.getString(R.string.capture_success).equals(toast()));
        assertEquals(1, files(AppStorage.getScreenshotDir(), slots.get(1)));
        png(video, "panel_video");

        click(video, R.id.layout_back);
        assertTrue(video.isFinishing());
        // Back both closes the video screen and drops every connection.
        assertEquals(0, JNat.getInstance().getConnectedSize());
    }

    /** NVR-like devices are refused; a tapped slot is taken out again; a wrong password is asked for. */
    @Test
    public void thePanelRefusesNvrsAndAsksForAWrongPassword() throws Exception {
        Application app = logIn(server, "CAM1:1:654321", "CAM2:1", "NVR4:4");
        Activity panel = openPanel();
        pick(panel, "NVR4");
        // An NVR is refused with a toast, and no slot is taken.
        assertEquals(app.getString(R.string.not_support_device), toast());

        pick(panel, "CAM1");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // CAM1's stored password is refused, so picking it opens a dialog titled with the
        // wrong-password string.
        assertEquals(app.getString(R.string.error_device_password), dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText("654321");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        pick(panel, "CAM2");
        // The second tap on CAM2 takes it out of its slot again, leaving CAM1 alone.
        pick(panel, "CAM2");
        png(panel, "panel");
        tapTopBar(panel, "rightButton");
        StringSlots slots = chosen();
        assertEquals(1, slots.size());
        assertEquals("CAM1", slots.get(0));
        // The password typed in the dialog is kept on the device.
        assertEquals("654321", device("CAM1").getPassword());
    }
}
