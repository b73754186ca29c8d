/*
 * Checks that, with only the key App.onCreate registers, a login attempt is not sent and does not
 * leave the login screen. JNat's appKey and deviceKey are cleared by reflection and App.instance
 * is nulled before onCreate runs again, so whatever keys exist afterwards come from that call
 * alone. The login is then driven through the screens as a user would drive it, and every started
 * intent is drained to check that none opens the device list.
 */
package com.lanlafen.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.LoginActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.App;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.CloudServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app key App.onCreate registers is rejected, so the account requests are never sent. */
@RunWith(RobolectricTestRunner.class)
public class AppKeyTest {
    /**
     * The class's single server. The user is added so that a request, if sent, would have
     * succeeded.
     */
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theAppsOwnKeyIsRejectedAndLoginSendsNothing() throws Exception {
        server.clear();
        server.addUser("ann@example.com", "secret12");
        App app = (App) RuntimeEnvironment.getApplication();
        // a new process, in which nothing has registered a key yet (other tests share JNat)
        for (String name : new String[]{"appKey", "deviceKey"}) {
            // Private fields are looked up by name; a rename in JNat makes this throw
            // NoSuchFieldException.
            Field field = JNat.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(JNat.getInstance(), null);
        }
        // Cleared along with the keys, so nothing from an earlier case is left when onCreate runs.
        App.instance = null;
        app.onCreate();

        Activity login = Ui.launch(LoginActivity.class);
        login.findViewById(R.id.layout_privacy).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ((JEdit) login.findViewById(R.id.edit_username)).setText("ann@example.com");
        ((JEdit) login.findViewById(R.id.edit_password)).setText("secret12");
        login.findViewById(R.id.bar_login).performClick();
        // Gives the request threads time to run; a login that had been sent would have finished
        // the screen by now.
        Ui.settle();

        assertFalse(JNat.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        // Drains every started intent, if any, and none of them may name DeviceActivity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, DeviceActivity.class), started.getComponent());
        }
    }
}
