/*
 * Builds a multi-view panel: the user taps devices in a one-column list to add or remove their ids
 * in a StringSlots, which the DevicePanelView above the list displays and the list adapter takes
 * as its filter. Adding a device first waits for it to respond through
 * DeviceManager.waitForResponse, then queries its version through the DeviceCommands connector.
 * handleDeviceResult decides from the error code, device type and access level whether the id is
 * added. Each change to the panel is pushed to the panel view and adapter filter and re-evaluates
 * the top bar's right button, which opens DevicePanelVideoActivity with the panel.
 */
package com.lanlafen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DeviceListAdapter2;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.model.StringSlots;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.DevicePanelView;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class DevicePanelAcitvity extends BaseActivity implements DeviceListAdapter2.DeviceClickListener {

    MaterialDialog loadingDialog;

    DevicePanelView panelView;
    RecyclerView recyclerView;
    JTopBar topBar;
    GridLayoutManager layoutManager;

    DeviceListAdapter2 adapter;

    StringSlots devicePanel = new StringSlots();

    DeviceCommands connector = new DeviceCommands();

    // 注册自定义广播接收器
    @Override
    protected IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcasts.Actions.refreshDeviceAction);
        return filter;
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_multi_view_panel);
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        // Re-syncs the panel view and list filter with the current panel; the top bar button is
        // left as it was.
        if (intent.getAction().equals(Broadcasts.Actions.refreshDeviceAction)) {
            panelView.setDevicePanel(devicePanel);
            adapter.setFilter(devicePanel);
        }
    }

    @Override
    protected void initViews() {
        panelView = this.findViewById(R.id.layout_panel);
        panelView.setOnMultiPanelViewItemClickListener(new DevicePanelView.PanelItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a slot in the panel view removes that device. The same three updates
                // follow every panel change so that view, list filter and button stay consistent.
                devicePanel.removeAt(position);
                panelView.setDevicePanel(devicePanel);
                adapter.setFilter(devicePanel);
                topBar.setRightButtonEnable(devicePanel.size() != 0);
            }
        });
        topBar = this.findViewById(R.id.topBar);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DevicePanelVideoActivity.class);
                intent.putExtra("devicePanel", devicePanel);
                context.startActivity(intent);
            }
        });
        ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = this.getResources().getDisplayMetrics();
        // The panel height follows a 16:9 ratio of the screen width using integer division, e.g. a
        // width of 1080 px gives 1080*9/16 = 607 px.
        layoutParams.height = displayMetrics.widthPixels * 9 / 16;
        panelView.setLayoutParams(layoutParams);

        recyclerView = this.findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());
        adapter = new DeviceListAdapter2(context);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanCount(1);
        // Fills the list with every device DeviceManager knows, in its sorted order; the panel
        // filter is applied right after.
        adapter.setDevices(DeviceManager.getInstance().getSortedDevices());

        panelView.setDevicePanel(devicePanel);
        adapter.setFilter(devicePanel);
    }

    /**
     * Holds the device whose query is in flight. The response callbacks and the password retry
     * read this field rather than the tapped argument, so a newer tap replaces it.
     */
    DeviceInfo selectedDevice;

    @Override
    public void onItemClick(DeviceInfo obj, final int position) {
        final DeviceInfo device = obj;
        // A tap proceeds when the device is already in the panel, which removes it, or when a slot
        // is free, which starts an add. A tap on a new device while the panel is full does
        // nothing.
        if (devicePanel.isFull() == false || devicePanel.indexOf(device.getDeviceId()) != -1) {
            if (devicePanel.indexOf(device.getDeviceId()) != -1) {
                // panel已有,关闭
                devicePanel.removeAt(devicePanel.indexOf(device.getDeviceId()));
                panelView.setDevicePanel(devicePanel);
                adapter.setFilter(devicePanel);
                topBar.setRightButtonEnable(devicePanel.size() != 0);
            } else {
                loadingDialog = DialogUtils.showLoadingDialog(context);
                // Any dismissal, whether from a result, a timeout or the user, resets the
                // connector, so a version query that is still pending is abandoned.
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        connector.reset();
                    }
                });
                selectedDevice = device;
                // The first step waits for the device to answer at all, with a timeout argument of
                // 10 * 1000. Only a successful response leads to the version query, whose result
                // is passed to handleDeviceResult.
                DeviceManager.getInstance().waitForResponse(selectedDevice.getDeviceId(), new DeviceManager.OperationListener() {
                    @Override
                    public void onTimeout() {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.showShort(context, R.string.device_offline);
                    }

                    @Override
                    public void onResponse(boolean success, int status) {
                        if (!success) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showShort(context, R.string.device_offline);
                        } else {
                            connector.getDeviceVersion(selectedDevice.getDeviceId(), selectedDevice.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                                @Override
                                public void onResult(String deviceId, int errorCode, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
                                    handleDeviceResult(deviceId, errorCode, deviceType, version, accessLevel, bound, expiredTime);
                                }
                            });
                        }
                    }
                }, 10 * 1000);
            }
        }
    }

    /**
     * Closes the loading dialog and then branches on the error code. Code 0 adds the device unless
     * its type is in the first list. Code 2 asks for a new password and retries. Code 8 adds the
     * device only with access level 3 and a type other than 4 or 6. Any other code returns
     * silently. Cases that reach the end show the unsupported-device toast.
     */
    public void handleDeviceResult(String deviceId, int errorCode, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (errorCode == 0) {
            // With errorCode 0, the deviceType values listed here fall through to the unsupported
            // toast. Any other value adds the device.
            if (deviceType != 4 && deviceType != 6 && deviceType != 14 && deviceType != 16 && deviceType != 13 && deviceType != 17 && deviceType != 18) {
                devicePanel.add(deviceId);
                panelView.setDevicePanel(devicePanel);
                adapter.setFilter(devicePanel);
                topBar.setRightButtonEnable(devicePanel.size() != 0);
                return;
            }
        } else {
            if (errorCode == 2) { // 密码不对
                DialogUtils.showInputDialogWithCancel(context,
                        context.getString(R.string.error_device_password),
                        context.getString(R.string.input_correct_device_password),
                        "",
                        new DialogUtils.InputConfirmListener() {
                            @Override
                            public void onInputConfirmed(String ret) {
                                // The new password is saved on the device and through
                                // DeviceManager before the retry, so the retry and later sessions
                                // use it. The retry feeds back into this method, so another wrong
                                // password prompts again.
                                selectedDevice.setPassword(ret);
                                DeviceManager.getInstance().updateDevice(selectedDevice);
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        connector.reset();
                                    }
                                });
                                connector.getDeviceVersion(selectedDevice.getDeviceId(), selectedDevice.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                                    @Override
                                    public void onResult(String deviceId, int errorCode, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
                                        handleDeviceResult(deviceId, errorCode, deviceType, version, accessLevel, bound, expiredTime);
                                    }
                                });
                            }
                        },
                        new DialogUtils.CancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
                // Returning here keeps the wrong-password path from also showing the
                // unsupported-device toast.
                return;
            }
            if (errorCode != 8) { // 设备权限不符
                // Any other nonzero code ends here with no message to the user.
                return;
            }
            // Error 8 is still accepted when accessLevel is 3.
            if (accessLevel != 3) {
                // 无权限
                ToastUtil.showShort(context, R.string.no_permission);
                return;
            }
            // Under error 8, only deviceType values 4 and 6 are rejected, a shorter list than in the
            // errorCode 0 branch.
            if (deviceType != 4 && deviceType != 6) {
                devicePanel.add(deviceId);
                panelView.setDevicePanel(devicePanel);
                adapter.setFilter(devicePanel);
                topBar.setRightButtonEnable(devicePanel.size() != 0);
                return;
            }
        }
        // 不支持的设备
        ToastUtil.showShort(context, R.string.not_support_device);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Abandons any version query still running when the screen closes.
        connector.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives every list item 6 dp of space above it and 5 dp on each side, converted to pixels for
     * the current screen density.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            outRect.top = DensityUtil.dpToPx(context, 6);

            outRect.left = DensityUtil.dpToPx(context, 5);
            outRect.right = DensityUtil.dpToPx(context, 5);
        }
    }
}
