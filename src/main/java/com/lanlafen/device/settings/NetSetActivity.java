/*
 * Shows and edits a device's network settings: it queries the device's current configuration,
 * fills the form from it, lets the user change DHCP and the static addresses, and sends the edited
 * configuration back. Each query result lands in applyDeviceInfo, which copies it into savedConfig
 * and editedConfig and sets which bars, fields and buttons show for the reported connection type.
 * Edits change only editedConfig, and the top bar's save button is enabled only while it differs
 * from savedConfig. After a save, onSetConfigResult re-queries, finishes or prompts, and
 * WifiListAdapter shows scanned networks sorted by signal.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.WifiListView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the text-change listener of all five address fields and as the click
 * listener of the wifi list title bar.
 */
public class NetSetActivity extends BaseActivity implements JEdit.OnTextChangeListener {

    JTopBar topBar;
    JBar netTitleBar;
    JBar wifiListTitleBar;
    JBar dhcpBar;
    JBar ssidBar;
    JBar wifiStateBar;
    JBar promptBar;
    JEdit ipEdit;
    JEdit maskEdit;
    JEdit gatewayEdit;
    JEdit dns1Edit;
    JEdit dns2Edit;
    WifiListView wifiListView;
    LinearLayout netLayout;
    DeviceInfo device;
    MaterialDialog progressDialog;

    /**
     * Last configuration reported by the device; only applyDeviceInfo writes it, and the DHCP
     * toggle restores the address fields from it.
     */
    NetConfig savedConfig = new NetConfig();
    /**
     * Pending user changes; starts as a copy of savedConfig and is compared with it after every
     * edit to enable or disable the save button.
     */
    NetConfig editedConfig = new NetConfig();

    /**
     * Separate command objects for scanning, querying and setting, so each request type has its
     * own instance; all three are reset in onDestroy.
     */
    DeviceCommands wifiScanner = new DeviceCommands();
    DeviceCommands configQuerier = new DeviceCommands();
    DeviceCommands configSetter = new DeviceCommands();

    WifiListAdapter wifiAdapter = new WifiListAdapter();

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        // Save starts disabled and hidden; applyDeviceInfo shows it only for wired connection
        // types.
        topBar.setRightButtonEnable(false);
        topBar.setRightButtonHidden(true);
        netTitleBar = findViewById(R.id.bar_net_title);
        wifiListTitleBar = findViewById(R.id.bar_wifi_list_title);
        dhcpBar = findViewById(R.id.bar_dhcp_enable);
        ssidBar = findViewById(R.id.bar_wifi_ssid);
        wifiStateBar = findViewById(R.id.bar_wifi_state);
        promptBar = findViewById(R.id.bar_prompt_disconnect);
        netLayout = findViewById(R.id.layout_net);
        wifiListView = findViewById(R.id.list_Wifi);
        wifiListView.setAdapter(wifiAdapter);
        ipEdit = findViewById(R.id.edit_ip);
        maskEdit = findViewById(R.id.edit_mask);
        gatewayEdit = findViewById(R.id.edit_gateway);
        dns1Edit = findViewById(R.id.edit_dns1);
        dns2Edit = findViewById(R.id.edit_dns2);

        wifiListTitleBar.setOnClickListener(this);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is stored so onSetConfigResult or applyDeviceInfo can dismiss
                // it when a reply arrives.
                progressDialog = DialogUtils.showLoadingDialog(context);
                boolean isWifi = false;
                // Types 0, 1 and 2 are sent as wired, every other type as wireless
                if (editedConfig.connectType == 0 || editedConfig.connectType == 1 || editedConfig.connectType == 2) {
                    isWifi = false;
                } else {
                    isWifi = true;
                }
                configSetter.setSendTimeout(10000);
                configSetter.setRetryCount(10000);
                // The fourth argument is 1 for wireless and 0 for wired; for example an edited
                // type of 3 is sent as 1 and a type of 1 as 0. The reply goes to
                // onSetConfigResult.
                configSetter.setDeviceNetworkConfig(device.getDeviceId(), device.getPassword(), isWifi ? 1 : 0, editedConfig.dhcpEnabled, editedConfig.ipAddress,
                        editedConfig.subnetMask, editedConfig.gateway, editedConfig.dns1, editedConfig.dns2, editedConfig.ssid, "",
                        new DeviceCommands.SetNetworkConfigCallback() {
                    @Override
                    public void onNetworkConfig(String devId, int result) {
                        onSetConfigResult(devId, result);
                    }
                });
            }
        });
        dhcpBar.getSwitch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DHCP toggle acts only when the saved type is 0, 1 or 2; for any other type a
                // tap changes nothing here.
                if (savedConfig.connectType == 0 || savedConfig.connectType == 1 || savedConfig.connectType == 2) {
                    editedConfig.dhcpEnabled = !editedConfig.dhcpEnabled;
                    dhcpBar.setSwitch(editedConfig.dhcpEnabled);
                    // Static address fields are editable only while DHCP is off.
                    ipEdit.setEnabled(!editedConfig.dhcpEnabled);
                    maskEdit.setEnabled(!editedConfig.dhcpEnabled);
                    gatewayEdit.setEnabled(!editedConfig.dhcpEnabled);
                    dns1Edit.setEnabled(!editedConfig.dhcpEnabled);
                    dns2Edit.setEnabled(!editedConfig.dhcpEnabled);
                    if (!editedConfig.dhcpEnabled) {
                        ipEdit.setFocus(true);
                    }
                    // Refilling from savedConfig drops any static values typed before the toggle,
                    // so turning DHCP off again starts from the device's addresses.
                    ipEdit.setText(savedConfig.ipAddress);
                    maskEdit.setText(savedConfig.subnetMask);
                    gatewayEdit.setText(savedConfig.gateway);
                    dns1Edit.setText(savedConfig.dns1);
                    dns2Edit.setText(savedConfig.dns2);

                    // Example: saved DHCP on, one tap turns edited DHCP off, the configs differ
                    // and save is enabled; a second tap makes them equal again and disables it.
                    if (editedConfig.equals(savedConfig)) {
                        topBar.setRightButtonEnable(false);
                    } else {
                        topBar.setRightButtonEnable(true);
                    }
                }
            }
        });
        ipEdit.setOnTextChangeListener(this);
        maskEdit.setOnTextChangeListener(this);
        gatewayEdit.setOnTextChangeListener(this);
        dns1Edit.setOnTextChangeListener(this);
        dns2Edit.setOnTextChangeListener(this);

    }

    @Override
    protected void initData() {
        // Every command below uses this device's id and password, so the intent must carry it
        // under the key "device".
        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_device_net_set);

        configQuerier.setSendTimeout(10000);
        // applyDeviceInfo is the single place where a query reply is applied, both here and after
        // each save.
        configQuerier.getDeviceNetworkConfig(device.getDeviceId(), device.getPassword(), new DeviceCommands.NetworkConfigCallback() {
            @Override
            public void onResult(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
                applyDeviceInfo(devId, result, type, dhcp, ip, mask, gate, dns1, dns2, ssid, ext);
            }
        });
    }

    @Override
    public void onTextChange(JEdit edit) {
        // Maps the changed field to its editedConfig member by view id; any other id leaves
        // editedConfig unchanged but still re-runs the comparison below.
        switch (edit.getId()) {
            case R.id.edit_ip:
                editedConfig.ipAddress = edit.getText().toString();
                break;
            case R.id.edit_mask:
                editedConfig.subnetMask = edit.getText().toString();
                break;
            case R.id.edit_gateway:
                editedConfig.gateway = edit.getText().toString();
                break;
            case R.id.edit_dns1:
                editedConfig.dns1 = edit.getText().toString();
                break;
            case R.id.edit_dns2:
                editedConfig.dns2 = edit.getText().toString();
                break;
        }

        // Equality is by content, so typing the saved value back disables save again.
        if (editedConfig.equals(savedConfig)) {
            topBar.setRightButtonEnable(false);
        } else {
            topBar.setRightButtonEnable(true);
        }
    }

    /**
     * The result code is not checked, so the list from any reply replaces the current entries.
     */
    protected void onWifiListLoaded(String devId, int result, List<String> list) {
        wifiListTitleBar.setLoading(false);
        wifiListView.setVisibility(View.VISIBLE);
        // The saved SSID is highlighted only for saved types 2 and 3; for other types no row is
        // marked.
        if (savedConfig.connectType == 2 || savedConfig.connectType == 3) {
            wifiAdapter.setSelectedSsid(savedConfig.ssid);
        } else {
            wifiAdapter.setSelectedSsid("");
        }

        wifiAdapter.setWifiList(list);
    }

    /**
     * Applies a configuration query reply. Result 0 loads the values into both NetConfig objects
     * and rebuilds the screen for the connection type; 2 reports a wrong password and 8 missing
     * permission, both finishing with that code; any other value only stops the title loading and
     * closes the dialog.
     */
    protected void applyDeviceInfo(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
        netTitleBar.setLoading(false);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (result == 0) {
            savedConfig.dhcpEnabled = dhcp;
            savedConfig.connectType = type;
            savedConfig.ipAddress = ip;
            savedConfig.subnetMask = mask;
            savedConfig.gateway = gate;
            savedConfig.dns1 = dns1;
            savedConfig.dns2 = dns2;
            savedConfig.ssid = ssid;
            savedConfig.extraFlag = ext;

            // Both copies get identical values, so the configs compare equal and save stays
            // disabled until the user edits something.
            editedConfig.dhcpEnabled = dhcp;
            editedConfig.connectType = type;
            editedConfig.ipAddress = ip;
            editedConfig.subnetMask = mask;
            editedConfig.gateway = gate;
            editedConfig.dns1 = dns1;
            editedConfig.dns2 = dns2;
            editedConfig.ssid = ssid;
            editedConfig.extraFlag = ext;

            dhcpBar.setSwitch(dhcp);
            topBar.setRightButtonEnable(false);
            // Type 5 is labelled 4G and type 4 AP wifi mode, and both lock the DHCP switch; type 4
            // does not make netLayout visible, so after a save it stays hidden.
            if (type == 5) {
                netLayout.setVisibility(View.VISIBLE);
                dhcpBar.getSwitch().setEnabled(false);
                netTitleBar.setDetailText("4G");
            } else if (type == 4) {
                dhcpBar.getSwitch().setEnabled(false);
                netTitleBar.setDetailText(R.string.ap_wifi_mode);
            } else {
                netLayout.setVisibility(View.VISIBLE);
                netTitleBar.setBottomLineVisibility(View.GONE);
            }
            // The disconnect prompt collapses to 0 dp for types 3 and 4 and takes 60 dp otherwise,
            // converted to pixels for the screen density.
            if (type == 3 || type == 4) {
                promptBar.setText("");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promptBar.getLayoutParams();
                params.height = DensityUtil.dpToPx(context, 0);
                promptBar.setLayoutParams(params);
            } else {
                promptBar.setText(R.string.prompt_disconnect_wired_wifi);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) promptBar.getLayoutParams();
                params.height = DensityUtil.dpToPx(context, 60);
                promptBar.setLayoutParams(params);
            }
            // Save is hidden again on every successful query and shown only for wired types 0 to
            // 2, the same types whose DHCP toggle works.
            topBar.setRightButtonHidden(true);
            if (type == 0 || type == 1 || type == 2) {
                netTitleBar.setDetailText(R.string.wired_network);
                topBar.setRightButtonHidden(false);
            } else if (type == 3) {
                if (DeviceFeatures.getInstance().showSsidInTitle(device.getDeviceType())) {
                    netTitleBar.setDetailText(ssid);
                } else {
                    netTitleBar.setDetailText(R.string.wireless_network);
                }
            }
            // No SSID is shown when it is empty or for types 0, 1 and 4; for example type 2 with
            // an SSID shows it while the state reads disconnected.
            if (ssid.equals("") || type == 0 || type == 1 || type == 4) {
                ssidBar.setDetailText(R.string.no_config);
            } else {
                ssidBar.setDetailText(ssid);
            }
            // Types 4 and 5 leave the wifi state bar text unchanged.
            if (type == 0) {
                wifiStateBar.setDetailText(R.string.no_config);
            } else if (type == 1) {
                wifiStateBar.setDetailText(R.string.wifi_pwd_no_verify);
            } else if (type == 2) {
                wifiStateBar.setDetailText(R.string.disconnected);
            } else if (type == 3) {
                wifiStateBar.setDetailText(R.string.connected);
            }
            // For device types with wifi list support, each successful query starts a new scan,
            // with the list hidden behind the loading indicator until onWifiListLoaded.
            if (!DeviceFeatures.getInstance().isWifiListUnsupported(device.getDeviceType())) {
                promptBar.setVisibility(View.VISIBLE);
                wifiListTitleBar.setVisibility(View.VISIBLE);
                wifiListTitleBar.setLoading(true);
                wifiListView.setVisibility(View.GONE);
                wifiScanner.getWifiList(device.getDeviceId(), device.getPassword(), new DeviceCommands.WifiListCallback() {
                    @Override
                    public void onWifiListResult(String devId, int result, List<String> list) {
                        onWifiListLoaded(devId, result, list);
                    }
                });
            }
            // The fields are refilled from the reply and locked while DHCP is on, matching the
            // toggle's rule.
            ipEdit.setText(ip);
            maskEdit.setText(mask);
            gatewayEdit.setText(gate);
            dns1Edit.setText(dns1);
            dns2Edit.setText(dns2);
            ipEdit.setEnabled(!dhcp);
            maskEdit.setEnabled(!dhcp);
            gatewayEdit.setEnabled(!dhcp);
            dns1Edit.setEnabled(!dhcp);
            dns2Edit.setEnabled(!dhcp);
        } else if (result == 2) {
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(result);
            finish();
        } else if (result == 8) {
            ToastUtil.showShort(context, R.string.no_permission);
            setResult(result);
            finish();
        }
    }

    /**
     * Handles the reply to a set request from the save button. 0 shows success, hides the form and
     * re-queries after a delay; 2 finishes as a wrong password; any other value shows a failure
     * prompt whose confirm re-queries.
     */
    protected void onSetConfigResult(String devId, int result) {
        Log.e("my", "onRetSetNetworkConfig");
        if (result == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ToastUtil.showShort(context, R.string.operator_success);
            // The form stays hidden and the title shows loading until the re-query reaches
            // applyDeviceInfo, which makes the sections visible again for the new type.
            netTitleBar.setBottomLineVisibility(View.VISIBLE);
            netLayout.setVisibility(View.GONE);
            netTitleBar.setDetailText("");
            netTitleBar.setLoading(true);
            promptBar.setVisibility(View.GONE);
            wifiListTitleBar.setVisibility(View.GONE);
            promptBar.setVisibility(View.GONE);
            wifiListView.setVisibility(View.GONE);
            // The re-query is posted 2000 ms after success rather than sent at once; its reply
            // rebuilds the screen through applyDeviceInfo.
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    configQuerier.setSendTimeout(10000);
                    configQuerier.getDeviceNetworkConfig(device.getDeviceId(), device.getPassword(), new DeviceCommands.NetworkConfigCallback() {
                        @Override
                        public void onResult(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
                            applyDeviceInfo(devId, result, type, dhcp, ip, mask, gate, dns1, dns2, ssid, ext);
                        }
                    });
                }
            }, 2000);
        } else if (result == 2) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            ToastUtil.showShort(context, R.string.error_device_password);
            setResult(result);
            finish();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The re-query runs only after the user confirms the prompt; until then the previous
            // form stays visible and the dialog is already closed.
            DialogUtils.showPromptDialog(context, R.string.operator_failed, new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    netTitleBar.setBottomLineVisibility(View.VISIBLE);
                    netLayout.setVisibility(View.GONE);
                    netTitleBar.setDetailText("");
                    netTitleBar.setLoading(true);
                    wifiListTitleBar.setVisibility(View.GONE);
                    wifiListView.setVisibility(View.GONE);
                    configQuerier.setSendTimeout(10000);
                    configQuerier.getDeviceNetworkConfig(device.getDeviceId(), device.getPassword(), new DeviceCommands.NetworkConfigCallback() {
                        @Override
                        public void onResult(String devId, int result, int type, boolean dhcp, String ip, String mask, String gate, String dns1, String dns2, String ssid, int ext) {
                            applyDeviceInfo(devId, result, type, dhcp, ip, mask, gate, dns1, dns2, ssid, ext);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the wifi list title rescans; the reply goes through onWifiListLoaded like the
        // automatic scan.
        switch (view.getId()) {
            case R.id.bar_wifi_list_title:
                wifiListTitleBar.setLoading(true);
                wifiListView.setVisibility(View.GONE);
                wifiScanner.getWifiList(device.getDeviceId(), device.getPassword(), new DeviceCommands.WifiListCallback() {
                    @Override
                    public void onWifiListResult(String devId, int result, List<String> list) {
                        onWifiListLoaded(devId, result, list);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        // After the base teardown each of the three command objects is reset.
        super.onDestroy();
        wifiScanner.reset();
        configQuerier.reset();
        configSetter.reset();
    }


    /**
     * Snapshot of one network configuration, used both for the device's saved values and for the
     * user's edits.
     */
    class NetConfig {
        public boolean dhcpEnabled;
        public int connectType;
        public String ipAddress;
        public String subnetMask;
        public String gateway;
        public String dns1;
        public String dns2;
        public String ssid;
        public int extraFlag;

        /**
         * Equality covers type, DHCP and the six strings; extraFlag is not compared, so configs
         * differing only there count as equal. o must be a NetConfig for the cast.
         */
        @Override
        public boolean equals(Object o) {
            NetConfig other = (NetConfig) o;
            return other.connectType == this.connectType &&
                    other.dhcpEnabled == this.dhcpEnabled &&
                    other.ipAddress.equals(this.ipAddress) &&
                    other.subnetMask.equals(this.subnetMask) &&
                    other.gateway.equals(this.gateway) &&
                    other.dns1.equals(this.dns1) &&
                    other.dns2.equals(this.dns2) &&
                    other.ssid.equals(this.ssid);
        }
    }

    /**
     * Lists the scanned networks sorted strongest first and marks the row whose SSID equals
     * selectedSsid.
     */
    class WifiListAdapter extends BaseAdapter {
        // Owning activity, reached from the item click callbacks
        final NetSetActivity activity = NetSetActivity.this;
        List<WifiEntry> items = new ArrayList<>();
        /**
         * SSID highlighted in the list, set by onWifiListLoaded before the entries.
         */
        String selectedSsid = "";

        public void setSelectedSsid(String ssid) {
            selectedSsid = ssid;
            notifyDataSetChanged();
        }

        /**
         * Replaces all entries; each string must parse as a WifiEntry.
         */
        public void setWifiList(List<String> list) {
            items.clear();
            for (String s : list) {
                WifiEntry entry = new WifiEntry(s);
                items.add(entry);
            }
            // Collections.sort is stable, so networks with equal signal keep the order the device
            // sent them in.
            Collections.sort(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view property below is set in both branches and a recycled
            // row keeps nothing of its old entry.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wifi, null);
            }
            WifiEntry entry = items.get(position);
            String ssid = entry.ssid;
            int signal = entry.signal;
            int lock = entry.locked;
            int signalLevel = 0;
            // Signal maps to four icon levels: above 60 is 4, 31 to 60 is 3, 11 to 30 is 2, and 10
            // or below is 1; for example 45 gives level 3.
            if (signal > 60) {
                signalLevel = 4;
            } else if (signal > 30) {
                signalLevel = 3;
            } else if (signal > 10) {
                signalLevel = 2;
            } else {
                signalLevel = 1;
            }
            TextView nameTxt = convertView.findViewById(R.id.name);
            ImageView imgLock = convertView.findViewById(R.id.image_lock);
            ImageView imgSel = convertView.findViewById(R.id.image_selected);
            ImageView imgSignal = convertView.findViewById(R.id.image_wifi_strength);

            switch (signalLevel) {
                case 4:
                    imgSignal.setImageResource(R.drawable.ic_wifi_strength4);
                    break;
                case 3:
                    imgSignal.setImageResource(R.drawable.ic_wifi_strength3);
                    break;
                case 2:
                    imgSignal.setImageResource(R.drawable.ic_wifi_strength2);
                    break;
                case 1:
                    imgSignal.setImageResource(R.drawable.ic_wifi_strength1);
                    break;
            }
            nameTxt.setText(ssid);

            // The selected row gets a grey background, the title colour and the check icon; other
            // rows reset to white, black and hidden.
            if (ssid.equals(selectedSsid)) {
                nameTxt.setTextColor(context.getResources().getColor(R.color.color_bar_title));
                convertView.setBackgroundColor(0xffeeeeee);
                imgSel.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(0xffffffff);
                nameTxt.setTextColor(0xff000000);
                imgSel.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the lock icon's space in the row.
            if (lock == 1) {
                imgLock.setVisibility(View.VISIBLE);
            } else {
                imgLock.setVisibility(View.INVISIBLE);
            }
            // A new listener on each bind carries this adapter and the row's SSID.
            convertView.setOnClickListener(new WifiItemClickListener(this, ssid));

            return convertView;
        }

        /**
         * One scanned network parsed from a device string; as a raw Comparable, compareTo accepts
         * any object but casts it to WifiEntry.
         */
        private class WifiEntry implements Comparable {
            public String ssid;
            public int signal;
            public int locked;

            // Entry format: ssid/signal/locked
            public WifiEntry(String buff) {
                // The string needs at least three separated parts, the last two integers; fewer
                // parts throw ArrayIndexOutOfBoundsException and non-numbers
                // NumberFormatException.
                String[] s = buff.split(DeviceCommands.WIFI_ENTRY_SEPARATOR);
                ssid = s[0];
                signal = Integer.parseInt(s[1]);
                locked = Integer.parseInt(s[2]);
            }

            // Stronger signal sorts first
            @Override
            public int compareTo(Object o) {
                // Example: signals 70 and 40 give -1, so 70 sorts ahead; equal signals give 0.
                WifiEntry other = (WifiEntry) o;
                if (this.signal > other.signal) {
                    return -1;
                } else if (this.signal < other.signal) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
}
