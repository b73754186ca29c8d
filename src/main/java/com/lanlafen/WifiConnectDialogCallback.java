/*
 * Runs when the user confirms joining a device access point. It shows a progress dialog wired to
 * the cleanup listeners, arms the 60-second connectTimeout, records pendingSsid and asks the
 * system to switch Wi-Fi to that SSID. The rest of the flow happens in the activity's connectivity
 * broadcast handler.
 */
package com.lanlafen;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.x.ifhome.R;

import java.util.List;

class WifiConnectDialogCallback implements DialogUtils.ConfirmListener {
    final WifiItemClickListener itemListener;
    WifiConnectDialogCallback(WifiItemClickListener l) {
        this.itemListener = l;
    }

    @Override
    public void onConfirm() {
        itemListener.adapter.activity.loadingDialog = DialogUtils.showLoadingDialogWithResId(itemListener.adapter.activity.context, R.string.prompt_connect_to_device_ap);
        itemListener.adapter.activity.loadingDialog.setOnDismissListener(new ConnectDismissListener(this));
        itemListener.adapter.activity.loadingDialog.setOnCancelListener(new ConnectCancelListener(this));
        itemListener.adapter.activity.postDelayed(itemListener.adapter.activity.connectTimeout, 60000);
        // pendingSsid is set only after the dialog exists, because the broadcast handler dismisses
        // loadingDialog once it sees a non-empty pendingSsid.
        itemListener.adapter.activity.pendingSsid = itemListener.ssid;

        WifiManager wifiMgr = (WifiManager) itemListener.adapter.activity.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = DensityUtil.createWifiConfiguration(itemListener.adapter.activity.context, itemListener.ssid, "12345678", itemListener.result.capabilities);
        WifiInfo nowWifi = itemListener.adapter.activity.wifiManager.getConnectionInfo();
        int nowNetId = nowWifi.getNetworkId();
        List<WifiConfiguration> wifiConfigList = itemListener.adapter.activity.wifiManager.getConfiguredNetworks();
        // Every saved network is disabled before the device network is enabled.
        for (WifiConfiguration config : wifiConfigList) {
            itemListener.adapter.activity.wifiManager.disableNetwork(config.networkId);
        }
        // A networkId of -1 means the configuration is not saved yet, so addNetwork saves it and
        // returns the new ID to enable.
        int netID = configuration.networkId != -1 ? configuration.networkId : wifiMgr.addNetwork(configuration);
        boolean s2 = wifiMgr.enableNetwork(netID, true);
        Log.e("my", "enable net:" + s2);
    }
}
