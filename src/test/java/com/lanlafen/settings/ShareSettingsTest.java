/*
 * These tests share a camera named "Porch" with a second account and then change or revoke that
 * share. friendsShareCode registers and logs in the friend and fetches the friend's account name
 * through JNat.getUserInfo. It then encodes the share code. Because SettingsHub.login switches the
 * active account, the code must be made before the owner logs in. Checks on the friend's side log
 * in as the friend again. The owner reaches the share screen from the hub. shareScreen waits until
 * the bar_users detail text, the number of users the camera is shared with, is loaded. Saving on
 * the add-user or edit screen closes that screen. The tests wait for this before reopening the
 * share screen to read the new state.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.DeviceActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.util.StringCodec;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.lanlafen.settings.SettingsHub.assertShown;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.rightButton;
import static com.lanlafen.settings.SettingsHub.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a camera with another account from the hub, and revoking the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingsTest extends SettingsTestBase {
    /** The content of the friend's "my QR code" (share+<code>+<id>, as the home screen's menu encodes it). */
    private static String friendsShareCode() throws Exception {
        // The friend's account must exist on the server before it can log in.
        server.addUser("friend@example.com", "secret12");
        String friendId = SettingsHub.login("friend@example.com");
        // A one-element array lets the anonymous callback hand back its result, because a captured
        // local cannot be reassigned.
        String[] code = new String[1];
        JNat.getInstance().getUserInfo(new JNat.UserInfoCallback() {
            @Override
            public void onError(int errorCode) {
                throw new AssertionError("no share code: " + errorCode);
            }

            @Override
            public void onSuccess(String accountName, long accountID) {
                // Only the account name is kept. The id in the code comes from the login, not from
                // accountID.
                code[0] = accountName;
            }
        });
        // getUserInfo answers asynchronously, so this polls until the callback has filled the
        // slot.
        JNatTestSupport.await(() -> code[0] != null);
        // With account name "abc" and id "42" the text is "share+abc+42". Its UTF-8 bytes are then
        // passed to StringCodec.encode.
        return StringCodec.encode(("share+" + code[0] + "+" + friendId).getBytes("utf-8"));
    }

    private static Activity shareScreen(DeviceActivity home) throws Exception {
        // The hub is always looked up by "Porch", so every caller must have prepared its device
        // under that name.
        Activity share = open(SettingsHub.openHub(home, "Porch"), R.id.bar_share_manager);
        JNatTestSupport.await(() -> !String.valueOf(((JBar) share.findViewById(R.id.bar_users)).getDetailText()).isEmpty());
        return share;
    }

    private static String users(Activity share) {
        return String.valueOf(((JBar) share.findViewById(R.id.bar_users)).getDetailText());
    }

    /** Opens the add-user screen from the share screen's top bar. */
    private static Activity addUser(Activity share) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the queue of started activities makes the next read return the screen the right
        // button starts, not one started earlier.
        shadowOf(app).clearNextStartedActivities();
        rightButton(share).performClick();
        return SettingsHub.launch(shadowOf(app).getNextStartedActivity());
    }

    /** Shares camera {@code id} with the friend by typing the friend's share code and a nickname; returns the owner's home. */
    private static DeviceActivity shareByTypingTheCode(String id, String nickname) throws Exception {
        SettingsHub.prepare(server, id + ":888888:1", id + ":Porch");
        // The code is made first because friendsShareCode logs in as the friend, and the owner's
        // login on the next line switches back.
        String typed = friendsShareCode();
        SettingsHub.login("owner@example.com");
        DeviceActivity home = SettingsHub.openHome();
        Activity add = addUser(shareScreen(home));
        type(add, R.id.edit_user_id, typed);
        type(add, R.id.edit_nickname, nickname);
        rightButton(add).performClick();
        // The add-user screen finishes once the share has been saved, so the caller can reopen the
        // share screen to see it.
        JNatTestSupport.await(add::isFinishing);
        return home;
    }

    @Test
    public void scanningAFriendsShareCodeSharesTheCameraAndTheFriendGetsOperatorEntries() throws Exception {
        SettingsHub.prepare(server, "SH1:888888:1", "SH1:Porch");
        String scanned = friendsShareCode();
        SettingsHub.login("owner@example.com");
        DeviceActivity home = SettingsHub.openHome();
        Activity share = shareScreen(home);
        // Before any share the camera has no users.
        assertEquals("0", users(share));

        Activity add = addUser(share);
        add.findViewById(R.id.image_qrscan).performClick();
        // The scan button starts an activity for a result. The test answers it with result code 1
        // and the friend's code in the "scanID" extra, as a scanner would return it.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(scan.intent, 1, new Intent().putExtra("scanID", scanned));
        type(add, R.id.edit_nickname, "Fred");
        // This click on the operator bar marks the new share as an operator share before it is
        // saved.
        add.findViewById(R.id.bar_operator).performClick();
        rightButton(add).performClick();
        JNatTestSupport.await(add::isFinishing);

        Activity again = shareScreen(home);
        // A freshly opened share screen counts the new user.
        assertEquals("1", users(again));

        // the friend's list now holds the camera, whose hub leaves out the owner's entries
        SettingsHub.login("friend@example.com");
        // Logging in as the friend loads the friend's device list, which now holds SH1.
        assertNotNull(DeviceManager.getInstance().getDevice("SH1"));
        DeviceActivity friendsHome = SettingsHub.openHome();
        // The hub is opened by whatever name the friend's list holds for SH1.
        Activity hub = SettingsHub.openHub(friendsHome, DeviceManager.getInstance().getDevice("SH1").getDeviceName());
        // The friend sees neither password, share, reboot nor update, but the operator entries
        // stay.
        assertShown(hub, false, R.id.bar_set_device_password, R.id.bar_share_manager, R.id.bar_reboot, R.id.bar_update);
        assertShown(hub, true, R.id.bar_time_set, R.id.bar_net_set, R.id.bar_alarm_set);
    }

    @Test
    public void aShareTurnedOperatorStaysOneRowAndRevokingRemovesItFromTheCameraAndTheFriendsList() throws Exception {
        DeviceActivity home = shareByTypingTheCode("SH2", "Fred");

        RecyclerView rows = shareScreen(home).findViewById(R.id.recyclerView);
        // layOut lays the rows out so that getChildAt finds them.
        SettingsHub.layOut(rows);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Tapping the only row's bar starts the edit screen for that share, read from the cleared
        // queue below.
        rows.getChildAt(0).findViewById(R.id.bar).performClick();
        Activity edit = SettingsHub.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This click on the operator bar changes the existing share, which was saved without
        // operator, to operator.
        edit.findViewById(R.id.bar_operator).performClick();
        rightButton(edit).performClick();
        JNatTestSupport.await(edit::isFinishing);

        Activity share = shareScreen(home);
        // Still one user: changing the permission updates the share and adds no row.
        assertEquals("1", users(share));
        RecyclerView list = share.findViewById(R.id.recyclerView);
        SettingsHub.layOut(list);
        assertEquals("Permission:Operator", ((TextView) list.getChildAt(0).findViewById(R.id.text_permission)).getText().toString());
        // The row's delete button asks for confirmation, and the count then drops asynchronously.
        list.getChildAt(0).findViewById(R.id.layout_delete).performClick();
        SettingsHub.confirm();
        JNatTestSupport.await(() -> "0".equals(users(share)));
        // The list's adapter is emptied along with the count.
        assertEquals(0, list.getAdapter().getItemCount());

        // A freshly opened share screen agrees that the share is gone on the camera.
        assertEquals("0", users(shareScreen(home)));

        SettingsHub.login("friend@example.com");
        // The revoked camera is gone from the friend's device list after logging in again.
        assertNull(DeviceManager.getInstance().getDevice("SH2"));
    }

    @Test
    public void aShareCodeNicknameWithAColonIsSentWithoutIt() throws Exception {
        DeviceActivity home = shareByTypingTheCode("SH3", "Fr:ed");

        Activity share = shareScreen(home);
        RecyclerView list = share.findViewById(R.id.recyclerView);
        SettingsHub.layOut(list);
        // The row shows the share_name label, ":" and the nickname without its colon: "Fr:ed" is
        // shown as "Fred".
        assertEquals(share.getString(R.string.share_name) + ":Fred",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
    }
}
