/*
 * Lists nearby Wi-Fi networks whose SSID has the form "IPC_" plus a valid device ID, and lets the
 * user join one to add that device. Scanning runs as a loop: onResume posts scanRunnable, each
 * scan-results broadcast refreshes the list and posts it again 10 s later, and onPause ends the
 * loop by clearing scanning. WifiItemClickListener and its helper listeners reach this activity's
 * package-private fields through the adapter. Those fields are loadingDialog, pendingSsid,
 * connecting, deviceClient and connectTimeout. When connectivity changes while pendingSsid is set,
 * the activity asks the device for its version and, on a reply, opens AddDeviceActivity.
 */
package com.lanlafen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.WifiListView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class APSearchActivity extends BaseActivity {
    WifiListView wifiListView;
    WifiManager wifiManager;
    MaterialDialog loadingDialog;
    /**
     * True only between onResume and onPause; scanRunnable checks it so that a delayed post
     * landing after a pause does not scan.
     */
    boolean scanning = false;

    @Override
    protected IntentFilter createIntentFilter() {
        // Four actions are registered, but onReceiveBroadcast only handles scan results and
        // CONNECTIVITY_ACTION; the other two pass through unhandled.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        return intentFilter;
    }

    @Override
    protected void initViews() {
        wifiListView = findViewById(R.id.list_Wifi);
        wifiListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(mPermissionList, 1);
        }

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Scanning needs Wi-Fi on, so it is switched on here if it is off.
        if ((null != wifiManager) && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogUtils.showConfirmDialog(context, R.string.prompt, R.string.prompt_open_gps, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 返回开启GPS导航设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
        }

        setContentView(R.layout.activity_ap_search);
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if(scanning) {
                Log.e("my", "scan wifi");
                wifiManager.startScan();
            }
        }
    };

    WifiScanAdapter adapter = new WifiScanAdapter();
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            Log.e("my", "SCAN_RESULTS_AVAILABLE_ACTION");
            List<ScanResult> list = wifiManager.getScanResults();
            // An empty scan hides the list; a non-empty scan with no matching SSIDs still shows
            // it, with no rows.
            if (list.size() > 0) {
                List<ScanResult> results = new ArrayList<>();
                for (ScanResult result : list) {
                    String ssid = result.SSID;
                    Log.e("my", result.SSID + ":" + result.capabilities);
                    // "IPC_123" splits into ["IPC", "123"], and only the second part is validated,
                    // so any parts after it are ignored.
                    String[] devi = ssid.split("_");
                    if (devi.length > 1 && devi[0].equals("IPC") && DensityUtil.isValidDeviceId(devi[1])) {
                        results.add(result);
                    }
                }
                adapter.setResults(results);
                wifiListView.setVisibility(View.VISIBLE);
            } else {
                wifiListView.setVisibility(View.GONE);
            }

            // The next scan is scheduled every time results arrive, whether or not anything
            // matched.
            postDelayed(scanRunnable, 10000);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Connectivity broadcasts fire for any network change. They are ignored unless the
            // user chose an SSID, and the connecting flag stops repeated broadcasts from sending a
            // second version request.
            if (connecting || "".equals(pendingSsid)) {
                return;
            }
            connecting = true;
            // Takes the device ID from the chosen SSID, so "IPC_123" gives "123".
            final String id = pendingSsid.split("_")[1];

            deviceClient.getDeviceVersion(id, "888888", new DeviceCommands.DeviceVersionCallback() {
                @Override
                public void onResult(String deviceID, int errorCode, int deviceType, String version, int accessLevel, boolean bound, long RTC) {
                    // This dismiss also runs ConnectDismissListener, which clears pendingSsid and
                    // connecting, resets the client and removes connectTimeout before the next
                    // screen opens.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    connecting = false;
                    removeCallbacks(connectTimeout);

                    Intent intent = new Intent(context, AddDeviceActivity.class);
                    intent.putExtra("deviceID", deviceID);
                    context.startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        deviceClient.reset();
    }

    /**
     * Posted 60 s after the user confirms joining; it acts only if the progress dialog is still
     * up, and its dismiss runs the same cleanup listener.
     */
    Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;

                DialogUtils.showPromptDialog(context, R.string.error_connect_to_device_ap, null);
            }
        }
    };

    /**
     * SSID the user chose to join; an empty string means no join is pending.
     */
    String pendingSsid = "";
    DeviceCommands deviceClient = new DeviceCommands();
    @Override
    public void onPause() {
        super.onPause();
        scanning = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts each visible period with a reset client, then restarts the scan loop at once.
        deviceClient.reset();
        scanning = true;
        post(scanRunnable);
    }

    boolean connecting = false;

    class WifiScanAdapter extends BaseAdapter {
        // Lets the item click listeners reach the activity.
        final APSearchActivity activity = APSearchActivity.this;

        /**
         * setResults copies the elements, so later changes to the caller's list do not reach the
         * adapter.
         */
        List<ScanResult> results = new ArrayList<>();
        @Override
        public int getCount() {
            return results.size();
        }

        public void setResults(List<ScanResult> list) {
            results.clear();
            for (ScanResult result : list) {
                results.add(result);
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given and only inflates a new one otherwise.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.list_item_ap_wifi_device, null);
            }
            final ScanResult result = results.get(i);
            final String ssid = result.SSID;
            TextView name = (TextView) (view.findViewById(R.id.name));
            name.setText(ssid);
            TextView detail = view.findViewById(R.id.detail);
            ImageView arrow = view.findViewById(R.id.arrow);
            String[] devi = ssid.split("_");
            // Index 1 exists because only SSIDs that passed the "IPC_" filter reach the adapter.
            final String deviceID = devi[1];
            // Devices that are already known show the detail text and get a click listener that
            // does nothing, which replaces any listener left on a recycled row.
            if (DeviceManager.getInstance().getDevice(deviceID) != null) {
                detail.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                detail.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                view.setOnClickListener(new WifiItemClickListener(this, ssid, result));
            }
            return view;
        }
    }
}
