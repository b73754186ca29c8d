/*
 * Lets the user remove entries from a device's list of alarm IDs and hands the resulting list back
 * to the screen that opened it. initData reads the device and the ID list from the launching
 * intent and sets the layout, and initViews needs both, so it has to run after initData. Tapping a
 * row asks for confirmation, sends a shortened copy of the list to the device through
 * DeviceCommands, and replaces the local list only when the device reports success. Both ways out,
 * the top bar button and the system back key, return result code 1 with the current list under
 * "alarmIDs".
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.PushUserAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class PushUserSetActivity extends BaseActivity {
    DeviceInfo device;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    PushUserAdapter adapter;
    DeviceCommands api = new DeviceCommands();
    /**
     * The list shown by the adapter and returned to the caller; it changes only after the device
     * accepts a new list.
     */
    ArrayList<String> alarmIDs;

    /**
     * Scratch copy of the list being proposed to the device, kept apart so a rejected request
     * leaves alarmIDs as it was.
     */
    List<String> pendingAlarmIDs = new ArrayList<>();

    MaterialDialog loadingDialog;

    @Override
    protected void initViews() {
        JTopBar topBar = findViewById(R.id.topBar);
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same result as onBackPressed, so both exits hand back identical data.
                Intent data = new Intent();
                data.putExtra("alarmIDs", alarmIDs);
                setResult(1, data);
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration());
        // 网格列表
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PushUserAdapter(context);
        recyclerView.setAdapter(adapter);

        adapter.setIds(alarmIDs);

        adapter.setListener(new PushUserAdapter.PushUserListener() {

            @Override
            public void onItemClicked(View view, int position) {
                DialogUtils.showConfirmTextDialog(context, context.getString(R.string.prompt),
                        context.getString(R.string.sure_to_cancel_push) + " " + alarmIDs.get(position) + "?",
                        context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                // Rebuilds the proposal from the current list on every confirm;
                                // remove(Object) drops the first entry equal to the tapped ID, so
                                // ["a","b","a"] with position 2 becomes ["b","a"].
                                pendingAlarmIDs.clear();
                                pendingAlarmIDs.addAll(alarmIDs);
                                pendingAlarmIDs.remove(pendingAlarmIDs.get(position));
                                api.setDeviceAlarmIds(device.getDeviceId(),
                                        device.getPassword(),
                                        pendingAlarmIDs,
                                        new DeviceCommands.AlarmIdsCallback() {
                                            @Override
                                            public void onAlarmIdsSet(String deviceID, int error) {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // Error 0 copies the proposal into alarmIDs and
                                                // refreshes the adapter; 2 is reported as a wrong
                                                // device password; any other code only shows a
                                                // failure toast and keeps the old list.
                                                if (error == 0) {
                                                    alarmIDs.clear();
                                                    alarmIDs.addAll(pendingAlarmIDs);
                                                    adapter.setIds(alarmIDs);
                                                    ToastUtil.showShort(context, R.string.operator_success);
                                                } else if (error == 2) {
                                                    ToastUtil.showShort(context, R.string.error_device_password);
                                                } else {
                                                    ToastUtil.showShort(context, R.string.operator_failed);
                                                }
                                            }
                                        });
                            }
                        });
            }
        });
    }

    @Override
    protected void initData() {
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        alarmIDs = getIntent().getStringArrayListExtra("alarmIDs");

        setContentView(R.layout.activity_device_push_user_set);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("alarmIDs", alarmIDs);
        setResult(1, data);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        api.reset();
    }

    private class DividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Leaves a 1-pixel gap below every row as a separator.
            outRect.set(0, 0, 0, 1);
        }

    }

}
