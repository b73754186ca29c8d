/*
 * Shows the clients a device is shared with, lets the user cancel a share, and opens
 * AddShareUserActivity to add a client or edit an existing one. The client list is fetched in
 * onResume, so it is reloaded every time the screen comes back to the foreground, including after
 * AddShareUserActivity closes. Cancelling a share runs two calls in sequence:
 * removeDeviceShareClient on the device, then JNat's updateNickname, and the local list is changed
 * only inside updateNickname's callbacks, based on the removal's error code. A wrong device
 * password (error 2) closes the screen with result code 2. initData must run before initViews, and
 * initViews before onResume, because each reads what the previous one set up.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.ShareUserAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.util.List;

public class ShareSetActivity extends BaseActivity {
    JTopBar topBar;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ShareUserAdapter adapter;
    /**
     * Bar whose detail text shows how many clients the device is shared with; it is rewritten on
     * every successful load and every applied removal.
     */
    JBar usersBar;
    /**
     * Listing and removing go through separate command objects, and onDestroy resets both.
     */
    DeviceCommands userListApi = new DeviceCommands();
    DeviceCommands shareApi = new DeviceCommands();
    MaterialDialog loadingDialog;

    DeviceInfo device;

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration());
        // 网格列表
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShareUserAdapter(context);
        recyclerView.setAdapter(adapter);
        usersBar = findViewById(R.id.bar_users);

        adapter.setListener(new ShareUserAdapter.ShareListener() {

            @Override
            public void onShareClick(View view, final String clientID, final String nickname) {
                DialogUtils.showConfirmTextDialog(context, context.getString(R.string.cancel_share),
                        context.getString(R.string.sure_cancel_share) + " " + clientID + "(" + nickname + ")?",
                        context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                loadingDialog = DialogUtils.showLoadingDialog(context);
                                // The loading dialog shown just above stays up until one of
                                // updateNickname's callbacks dismisses it, not when the removal
                                // itself answers.
                                shareApi.removeDeviceShareClient(device.getDeviceId(),
                                        device.getPassword(),
                                        clientID,
                                        new DeviceCommands.ShareClientCallback() {
                                    @Override
                                    public void onResult(String deviceID, final int error, String clientID) {

                                        // updateNickname runs whatever the removal error was. The
                                        // removal error is examined whether or not updateNickname
                                        // succeeds.
                                        final int removeError = error;
                                        JNat.getInstance().updateNickname(clientID, deviceID, new JNat.UpdateNicknameCallback() {
                                            // Here error is updateNickname's own code and shadows
                                            // the removal code, which is why removeError was
                                            // captured first.
                                            @Override
                                            public void onError(int error) {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // If updateNickname fails a successful removal is still
                                                // applied to the list. The toast carries
                                                // updateNickname's own error code.
                                                if (removeError == 0) {
                                                    adapter.removeUser(clientID);
                                                    // Count is taken from the adapter after the removal,
                                                    // so three listed clients become "2".
                                                    usersBar.setDetailText("" + adapter.getUsers().size());
                                                }
                                                ToastUtil.showShort(context, context.getString(R.string.operator_failed) +":"+error);

                                            }

                                            // In this branch error again means the removal result
                                            // passed to onResult.
                                            @Override
                                            public void onSuccess() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // Error 0 drops the client and refreshes the count;
                                                // error 2 hands the code back as the result and
                                                // closes the screen; any other code only shows a
                                                // failure toast.
                                                if (error == 0) {
                                                    adapter.removeUser(clientID);
                                                    usersBar.setDetailText("" + adapter.getUsers().size());
                                                } else if (error == 2) {
                                                    ToastUtil.showShort(context, R.string.error_device_password);
                                                    setResult(error);
                                                    finish();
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
            public void onDeleteClick(View view, String clientID, String nickname, int who) {
                // Opens AddShareUserActivity pre-filled with the selected client's ID, nickname
                // and access level, passed in as who.
                Intent intent = new Intent(context, AddShareUserActivity.class);
                intent.putExtra("device", device);
                intent.putExtra("clientID", clientID);
                intent.putExtra("nickname", nickname);
                intent.putExtra("accessLevel", who);
                startActivity(intent);
            }
        });

        topBar = findViewById(R.id.topBar);
        topBar.setRightButtonEnable(true);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Only the device is passed, so AddShareUserActivity opens with no existing client
                // filled in.
                Intent intent = new Intent(context, AddShareUserActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_share_set);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userListApi.reset();
        shareApi.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        usersBar.setLoading(true);
        // Requires usersBar from initViews, since the bar is switched to loading before the
        // request goes out.
        userListApi.getShareClients(device.getDeviceId(),
                device.getPassword(),
                new DeviceCommands.ShareClientsCallback() {
                    @Override
                    public void onResult(String deviceID, int error, List<String> clients) {
                        // Every result clears the bar's loading state. Only a successful load
                        // replaces the adapter contents. Other errors leave the previous list in place.
                        usersBar.setLoading(false);
                        if (error == 0) {
                            usersBar.setDetailText("" + clients.size());
                            adapter.setUsers(clients);
                        } else if (error == 2) {
                            ToastUtil.showShort(context, R.string.error_device_password);
                            // Error 2 ends the screen the same way the removal path does,
                            // returning 2 as the result code.
                            setResult(error);
                            finish();
                        } else {
                            ToastUtil.showShort(context, R.string.operator_failed);
                        }
                    }
                });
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
