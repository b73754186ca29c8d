/*
 * Handles a tap on a device access-point row and keeps that row's SSID and scan result. If the
 * phone is already on that SSID, it shows a loading dialog and queries the device version
 * directly, and WifiConnectCallback handles the reply. Otherwise it asks the user to confirm
 * joining, and WifiConnectDialogCallback performs the switch.
 */
package com.lanlafen;

import android.net.wifi.ScanResult;
import android.view.View;

import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.x.ifhome.R;

class WifiItemClickListener implements View.OnClickListener {
    final String ssid;
    final APSearchActivity.WifiScanAdapter adapter;
    final ScanResult result;

    WifiItemClickListener(APSearchActivity.WifiScanAdapter a, String s, ScanResult r) {
        this.adapter = a;
        this.ssid = s;
        this.result = r;
    }

    @Override
    public void onClick(View view) {
        String nowSSID = DensityUtil.getConnectedSsid(adapter.activity.context);
        if (nowSSID.equals(ssid)) {
            adapter.activity.loadingDialog = DialogUtils.showLoadingDialogWithResId(adapter.activity.context, R.string.loading);
            adapter.activity.loadingDialog.setOnDismissListener(new WifiDismissListener(this));
            adapter.activity.loadingDialog.setOnCancelListener(new WifiCancelListener(this));

            String[] devi = ssid.split("_");
            // For example, "IPC_123" gives the ID "123"; the adapter builds this listener only for
            // SSIDs that passed the "IPC_" filter, so index 1 exists.
            String id = devi[1];
            adapter.activity.deviceClient.getDeviceVersion(id, "888888", new WifiConnectCallback(this));
        } else {
            DialogUtils.showConfirmTextDialog(adapter.activity.context,
                    adapter.activity.context.getString(R.string.prompt),
                    adapter.activity.context.getString(R.string.connect_to_device_ap),
                    adapter.activity.context.getString(R.string.sure),
                    adapter.activity.context.getString(R.string.cancel),
                    new WifiConnectDialogCallback(this));
        }
    }
}
