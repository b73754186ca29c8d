/*
 * Tests a camera's network screen reached from the hub. The Wi-Fi test reads the stub camera's
 * network list, joins a locked network with a password and waits for the reread configuration. The
 * static address test turns DHCP off, types an address, saves it and checks it on the reread
 * screen. Waits run the main looper's clock forward so delayed main-thread steps also run.
 */
package com.lanlafen.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlafen.JNatTestSupport;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlafen.settings.SettingsHub.confirm;
import static com.lanlafen.settings.SettingsHub.dialog;
import static com.lanlafen.settings.SettingsHub.open;
import static com.lanlafen.settings.SettingsHub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A camera's network settings, its static address and its Wi-Fi network, from the hub. */
@RunWith(RobolectricTestRunner.class)
public class NetSetTest extends SettingsTestBase {
    private static Activity netSettings() throws Exception {
        // The stub entry gives NET1 password 888888 and type 1, and the account owns it under the
        // name Yard.
        Activity hub = SettingsHub.openHub(SettingsHub.home(server, "NET1:888888:1", "NET1:Yard"), "Yard");
        Activity net = open(hub, R.id.bar_net_set);
        // The wired network title marks the configuration as read, and each test acts only after
        // it.
        awaitDetail(net, R.id.bar_net_title, text(R.string.wired_network));
        return net;
    }

    private static String detail(Activity screen, int id) {
        return String.valueOf(((JBar) screen.findViewById(id)).getDetailText());
    }

    private static void awaitDetail(Activity screen, int id, String value) throws InterruptedException {
        // Unlike HubBars.awaitDetail, this advances the looper's clock 100 ms per round and gives
        // up after 15 seconds.
        SettingsHub.awaitWithDelays(() -> value.equals(detail(screen, id)));
    }

    @Test
    public void choosingANetworkFromTheCamerasWifiListMovesTheCameraOntoIt() throws Exception {
        Activity net = netSettings();
        ListView list = net.findViewById(R.id.list_Wifi);
        JNatTestSupport.await(() -> list.getVisibility() == View.VISIBLE);
        ListAdapter rows = list.getAdapter();
        // The stub camera reports exactly two networks.
        assertEquals(2, rows.getCount());
        // strongest first; a locked network shows its lock
        View first = rows.getView(0, null, list);
        assertEquals("StubNet", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_lock).getVisibility());
        assertEquals(View.INVISIBLE, rows.getView(1, null, list).findViewById(R.id.image_lock).getVisibility());

        // Tapping the locked row asks for its password in a dialog; confirming sends it, and the
        // camera's acceptance shows as the success toast.
        first.performClick();
        dialog().getInputEditText().setText("wifipass1");
        confirm();
        SettingsHub.awaitToast(R.string.operator_success);

        // the screen reads the configuration again once the camera has joined
        awaitDetail(net, R.id.bar_wifi_state, text(R.string.connected));
        // The SSID bar now names the joined network.
        assertEquals("StubNet", detail(net, R.id.bar_wifi_ssid));
        JNatTestSupport.await(() -> list.getVisibility() == View.VISIBLE);
        // After the reread the first row carries the selected mark.
        assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.image_selected).getVisibility());
    }

    @Test
    public void aStaticAddressIsSavedOnlyOnceChangedAndReadBack() throws Exception {
        Activity net = netSettings();
        View save = SettingsHub.rightButton(net);
        // Save starts disabled, since nothing has changed yet.
        assertFalse(save.isEnabled());
        JBar dhcp = net.findViewById(R.id.bar_dhcp_enable);
        // The stub camera starts with DHCP on.
        assertTrue(dhcp.getSwitch().getSwitch());

        dhcp.getSwitch().performClick();
        // Turning DHCP off enables the address field at once, before any camera reply.
        assertTrue(net.findViewById(R.id.edit_ip).isEnabled());
        SettingsHub.type(net, R.id.edit_ip, "192.168.1.77");
        // A changed address is what enables save.
        assertTrue(save.isEnabled());
        save.performClick();
        SettingsHub.awaitToast(R.string.operator_success);

        // The network layout being visible again marks the reread as done, and the DHCP switch
        // must still read off.
        SettingsHub.awaitWithDelays(() -> net.findViewById(R.id.layout_net).getVisibility() == View.VISIBLE
                && !dhcp.getSwitch().getSwitch());
        // The address field shows the saved address after the reread.
        assertEquals("192.168.1.77", ((JEdit) net.findViewById(R.id.edit_ip)).getText().toString());
    }
}
