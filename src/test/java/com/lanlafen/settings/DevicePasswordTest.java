/*
 * Robolectric tests for changing a camera's own password from the settings hub. fill types the old
 * password, the new one and its confirmation, then presses save. A good change closes the screen
 * and updates the password in DeviceManager, and its result is passed back to the hub, whose
 * reboot then works with the new password. Wrong input shows a toast and leaves the screen open
 * and the stored password unchanged. Each test ends with awaitCloudSync.
 */
package com.lanlafen.settings;

import android.app.Activity;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lanlafen.settings.SettingsHub.rightButton;
import static com.lanlafen.settings.SettingsHub.text;
import static com.lanlafen.settings.SettingsHub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Changing the camera's own password from the hub. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordTest extends SettingsTestBase {
    /**
     * The three fields are filled in order and saved in one step, so each call is one save
     * attempt.
     */
    private static void fill(Activity screen, String old, String password, String confirm) {
        type(screen, R.id.edit_origin_password, old);
        type(screen, R.id.edit_new_password, password);
        type(screen, R.id.edit_confirm, confirm);
        rightButton(screen).performClick();
    }

    @Test
    public void theNewPasswordReachesTheCameraTheListAndTheHub() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "PW1:888888:1", "PW1:Shed");
        Activity hub = SettingsHub.openHub(home, "Shed");
        hub.findViewById(R.id.bar_set_device_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
        // The hub starts the password screen for a result, with request code 4098.
        assertEquals(4098, request.requestCode);
        Activity screen = SettingsHub.launch(request.intent);

        fill(screen, "888888", "newpw1", "newpw1");
        JNatTestSupport.await(screen::isFinishing);
        assertEquals(text(R.string.operator_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpw1", DeviceManager.getInstance().getDevice("PW1").getPassword());
        SettingsHub.awaitCloudSync();
        // Robolectric does not return results by itself, so the screen's result code and intent
        // are handed to the hub here.
        shadowOf(hub).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // the hub now talks to the camera with the new password: the reboot's version probe passes
        hub.findViewById(R.id.bar_reboot).performClick();
        // Confirming starts the reboot; the hub finishing with a success toast shows the camera
        // took the new password.
        SettingsHub.confirm();
        JNatTestSupport.await(hub::isFinishing);
        assertEquals(text(R.string.operator_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongOldPasswordOrABadNewOneChangesNothing() throws Exception {
        DeviceActivity home = SettingsHub.home(server, "PW2:888888:1", "PW2:Shed");
        Activity screen = SettingsHub.open(SettingsHub.openHub(home, "Shed"), R.id.bar_set_device_password);

        fill(screen, "888888", "a_b1", "a_b1");
        // The format error is asserted without waiting, so this check runs in the app before
        // anything is sent.
        assertEquals(text(R.string.error_device_password_format), ShadowToast.getTextOfLatestToast());
        fill(screen, "888888", "abc12", "abc13");
        // A confirmation that differs from the new password is also refused in the app.
        assertEquals(text(R.string.error_password_inconsistent), ShadowToast.getTextOfLatestToast());
        fill(screen, "123456", "abc12", "abc12");
        // A wrong old password is refused by the camera, so this toast arrives only after a reply
        // and is awaited.
        SettingsHub.awaitToast(R.string.error_device_origin_password);
        assertFalse(screen.isFinishing());
        DeviceInfo device = DeviceManager.getInstance().getDevice("PW2");
        // After all three refusals the local password is still "888888".
        assertEquals("888888", device.getPassword());
        // the camera still takes the old password
        fill(screen, "888888", "abc12", "abc12");
        JNatTestSupport.await(screen::isFinishing);
        // A successful save finishes with result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        SettingsHub.awaitCloudSync();
    }
}
