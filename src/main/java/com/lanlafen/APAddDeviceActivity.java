/*
 * Walks the user through adding a device by joining the device's own access point, checking that
 * the device answers, and then offering to set up its network. initData stores the device from the
 * "device" extra and sets the layout. initViews reads that device to show the expected SSID, so
 * the device must already be stored when it runs. Tapping the check bar starts a bind request that
 * races a ten-second offlineTimeout, and loadingDialog is the state both sides check and clear.
 * The cancel listener, the timeout and onDestroy all reset deviceClient.
 */
package com.lanlafen;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.NetSetActivity;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class APAddDeviceActivity extends BaseActivity {
    /**
     * Comes from the serialized "device" extra and is read by initViews and onClick, so it must be
     * set before either runs.
     */
    DeviceInfo device;
    TextView apHostText;
    ImageView apWifiImage;
    JBar checkOnlineBar;
    DeviceCommands deviceClient = new DeviceCommands();
    /**
     * Non-null only while an online check is showing; the timeout and the bind callback both null
     * it, which is how offlineTimeout tells whether it still has work to do.
     */
    MaterialDialog loadingDialog;

    @Override
    protected void initViews() {
        apHostText = findViewById(R.id.text_ap_host);
        // Shows the SSID the phone must join, in quotes; for example, device ID 123 displays as
        // "IPC_123".
        apHostText.setText("\"IPC_" + device.getDeviceId() + "\"");
        apWifiImage = findViewById(R.id.image_ap_wifi_list);
        ViewGroup.LayoutParams param = apWifiImage.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();

        // Sizes the image to the screen width at a 468:720 ratio; a 1080 px wide screen gives 1080
        // * 468 / 720 = 702 px. Multiplying first keeps the integer division from losing
        // precision.
        param.height = getResources().getDisplayMetrics().widthPixels * 468 / 720;
        apWifiImage.setLayoutParams(param);


        checkOnlineBar = findViewById(R.id.bar_check_online);
        checkOnlineBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");

        // Runtime permissions only exist from API 23; the request is not awaited before the layout
        // is set.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(mPermissionList, 1);
        }

        setContentView(R.layout.activity_ap_add_device);
    }

    /**
     * Posted 10 s after a check starts; it acts only if the dialog is still up, meaning no bind
     * reply came and the user did not cancel.
     */
    private Runnable offlineTimeout = new Runnable() {
        @Override
        public void run() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
                deviceClient.reset();
                DialogUtils.showPromptDialog(context, R.string.device_offline, null);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_check_online) {
            String ssid = DensityUtil.getConnectedSsid(context);
            // The phone must be on "IPC_" plus this device's ID; otherwise the warning ends with
            // that expected SSID and no check is made.
            if (!ssid.equals("IPC_" + device.getDeviceId())) {
                String prompt = context.getString(R.string.warn_no_connect_to_assign_host) + "\"IPC_" + device.getDeviceId() + "\"";
                DialogUtils.showPromptMessageDialog(context, prompt, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                });
            } else {
                DeviceManager.getInstance().refreshDeviceStatus(false);
                loadingDialog = DialogUtils.showLoadingDialogWithResId(context, R.string.checking_device_online);
                // Cancelling removes the pending timeout, so the offline prompt will not appear
                // after the user has backed out.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        removeCallbacks(offlineTimeout);
                        deviceClient.reset();
                    }
                });
                postDelayed(offlineTimeout, 10000);
                // Each send times out after 4 s, well inside the 10 s overall window.
                deviceClient.setSendTimeout(4000);
                deviceClient.bindDevice(device.getDeviceId(), device.getPassword(), new DeviceCommands.BindDeviceCallback() {
                    @Override
                    public void onBindDeviceResult(String deviceID, int errorCode, int netMode, int apOnline) {
                        // Every reply is handled the same way whatever errorCode, netMode or
                        // apOnline hold; the null check covers a reply that arrives after the
                        // timeout already closed the dialog.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Stops the offline prompt from showing on top of the success dialog.
                        removeCallbacks(offlineTimeout);
                        DeviceManager.getInstance().addDevice(device);
                        DialogUtils.showConfirmDialogWithCancel(context,
                                R.string.prompt,
                                R.string.prompt_ap_add_set_wifi,
                                R.string.set_wifi,
                                R.string.cancel,
                                new DialogUtils.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Confirming passes the same device on to network setup
                                        // and closes this screen; cancelling only closes it.
                                        Intent intent = new Intent(context, NetSetActivity.class);
                                        intent.putExtra("device", device);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                },
                                new DialogUtils.CancelListener() {
                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                    }
                });

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the reset done on cancel and timeout, so the client is also reset when the
        // screen goes away mid-check.
        deviceClient.reset();
    }
}
