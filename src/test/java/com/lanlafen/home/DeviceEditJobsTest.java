/*
 * Tests the edit screen reached from a device card: renaming, showing the QR code and deleting.
 * editGarden sets up a fresh signed-in account with one camera through Home, clicks the edit
 * button on the first card and returns the ModifyDeviceActivity that was started. Each test acts
 * on that screen and checks whether it finishes. After returning home with Home.leaveAndReturn, it
 * checks the list and then polls Home.cloudDevices until the server reflects the change.
 */
package com.lanlafen.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.lanlafen.DeviceActivity;
import com.lanlafen.ModifyDeviceActivity;
import com.lanlafen.core.device.DeviceManager;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs of a card's edit button: ModifyDeviceActivity opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditJobsTest {
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private DeviceActivity home;

    /** Signs in to an account with one camera and opens its edit screen from its card. */
    private Activity editGarden() throws Exception {
        Home.begin(server, "*:pw:1:1:1");
        server.addUser(Home.EMAIL, Home.PASSWORD);
        server.addDevice(Home.EMAIL, "CAM100", "Garden", "pw");
        home = Home.logIn();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The account holds a single device, so child 0 is the Garden card.
        list.getChildAt(0).findViewById(R.id.layout_button_edit).performClick();
        return Home.openNext(ModifyDeviceActivity.class);
    }

    @Test
    public void renamingADeviceStoresItLocallyAndInTheCloud() throws Exception {
        Activity edit = editGarden();
        // Top-bar button 2 is the save button. It starts disabled and becomes enabled only after
        // the name and password fields are edited.
        View save = Home.topBarButton(edit, 2);
        assertFalse(save.isEnabled());

        Home.type(edit, R.id.edit_device_name, "Backyard");
        Home.type(edit, R.id.edit_device_password, "pw2");
        assertTrue(save.isEnabled());
        save.performClick();

        assertTrue(edit.isFinishing());
        Home.leaveAndReturn(home);
        assertTrue(Home.shows(home, "Backyard"));
        // The new password is already in DeviceManager here, while the cloud copy is checked below
        // by polling.
        assertEquals("pw2", DeviceManager.getInstance().getDevice("CAM100").getPassword());
        Home.await(() -> {
            try {
                // cloudDevices maps each id to name and password joined by a slash, so the
                // expected value combines the new name and the new password.
                return "Backyard/pw2".equals(Home.cloudDevices().get("CAM100"));
            } catch (Exception e) {
                // A failed cloud request is rethrown as an AssertionError, so it fails the test
                // instead of being swallowed inside the wait.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theQrCodeBarShowsTheDeviceId() throws Exception {
        Activity edit = editGarden();

        edit.findViewById(R.id.bar_qrcode).performClick();

        // The QR code appears in the dialog's custom view, and qrText reads the encoded text back
        // from that image.
        ImageView code = Home.dialog().getCustomView().findViewById(R.id.imageView);
        assertEquals("CAM100", Home.qrText(code));
    }

    @Test
    public void deletingADeviceAfterConfirmingRemovesItFromTheListAndTheCloud() throws Exception {
        Activity edit = editGarden();

        edit.findViewById(R.id.bar_delete_device).performClick();
        // Cancelling first must leave the edit screen open. Only the confirmation on the second
        // attempt deletes the device.
        Home.dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.bar_delete_device).performClick();
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(edit.isFinishing());
        Home.leaveAndReturn(home);
        assertFalse(Home.shows(home, "Garden"));
        // With no devices left, the home screen shows its empty-list layout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_no_device).getVisibility());
        Home.await(() -> {
            try {
                return Home.cloudDevices().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
