/*
 * Lists a device's paired accessories and leads to the screens for adding and opening them, and it
 * toggles their alarms. Each onResume fetches the pair list with pairApi and hands it to
 * ChannelAdapter, so coming back from the add or detail screen shows fresh data. The adapter
 * reports row events through ChannelListener: a switch tap sends an alarm toggle with controlApi,
 * and a delete tap opens the detail screen.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.ChannelAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.util.List;

public class PairDeviceSetActivity extends BaseActivity implements ChannelAdapter.ChannelListener {
    JTopBar topBar;
    JBar pairsBar;
    /**
     * Separate command objects for the list fetch and for switch toggles; onDestroy resets both.
     */
    DeviceCommands pairApi = new DeviceCommands();
    DeviceCommands controlApi = new DeviceCommands();
    MaterialDialog loadingDialog;

    DeviceInfo device;
    RecyclerView recyclerView;
    ChannelAdapter adapter;
    GridLayoutManager layoutManager;

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration());
        // A span count of 1 lays the grid out as a single column.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelAdapter(context);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        pairsBar = findViewById(R.id.bar_pairs);

        // Opens the add screen for the same device; the button is enabled only after a successful
        // list fetch.
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(context, PairDeviceAddActivity.class);
                it.putExtra("device", device);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_pair_set);
    }

    @Override
    public void onSwitchClicked(View view, final DeviceCommands.PairDeviceInfo pairInfo) {
        loadingDialog = DialogUtils.showLoadingDialog(context);
        // Sends the opposite of the row's alarmState: 1 sends 0, and any other value sends 1.
        controlApi.setPairDeviceValue(device.getDeviceId(), device.getPassword(),
                pairInfo.pairIndex,
                pairInfo.channel,
                pairInfo.pairType,
                pairInfo.alarmState == 1 ? 0 : 1,
                new DeviceCommands.PairDeviceValueCallback() {
                    @Override
                    public void onResult(String deviceID, int errCode, int channel, int pairIndex, int pairType, int alarmState) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (errCode == 0) {
                            // Updates the row's object from the reply and redraws the whole list.
                            pairInfo.alarmState = alarmState;
                            adapter.notifyDataSetChanged();
                        } else if (errCode == 11) {
                            ToastUtil.showShort(context, R.string.current_channel_device_connect_error);
                        } else {
                            ToastUtil.showLong(context, context.getString(R.string.operator_failed)
                                    + ":" + errCode);
                        }
                    }
                });
    }

    @Override
    public void onDeleteClicked(View view, DeviceCommands.PairDeviceInfo pairInfo) {
        // Opens the detail screen, where deletion is confirmed, instead of deleting here.
        Intent it = new Intent(context, PairDeviceDetailActivity.class);
        it.putExtra("device", device);
        it.putExtra("pairDevice", pairInfo);
        startActivity(it);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pairApi.reset();
        controlApi.reset();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pairsBar.setLoading(true);
        // Runs on every resume, so the list and the count refresh after returning from the add or
        // detail screen.
        pairApi.getPairDevicesInfos(device.getDeviceId(), device.getPassword(), new DeviceCommands.PairDevicesInfosCallback() {
            @Override
            public void onPairDevicesInfos(String deviceId, int errCode, List<DeviceCommands.PairDeviceInfo> list) {
                if (errCode == 0) {
                    topBar.setRightButtonEnable(true);
                    pairsBar.setLoading(false);
                    pairsBar.setDetailText(list.size() + "");
                    adapter.setChannels(list);
                } else if (errCode == 2) {
                    ToastUtil.showShort(context, R.string.error_device_password);
                    setResult(errCode);
                    finish();
                } else {
                    pairsBar.setLoading(false);
                    ToastUtil.showShort(context, R.string.operator_failed);
                }
            }
        });
    }

    private class DividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Leaves a 1-pixel gap under each row, which acts as a divider.
            outRect.set(0, 0, 0, 1);
        }
    }
}
