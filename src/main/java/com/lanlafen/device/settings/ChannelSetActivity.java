/*
 * Shows the pairing state of a device's four channels and lets the user unbind a paired channel or
 * get a QR code for pairing an unpaired one. initData reads the device from the intent and starts
 * a channel query. Its callback goes through refreshChannelState, which stores the returned arrays
 * and updates the four bars. onClick reads those stored arrays, so clicks are ignored until the
 * first result arrives. An unbind shows a toast, waits 2000 ms, then queries again through the
 * same refresh path, and onDestroy resets all three command clients.
 */
package com.lanlafen.device.settings;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.QrCodeUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class ChannelSetActivity extends BaseActivity {
    /**
     * Taken from the "device" intent extra in initData; every command in this class sends its id
     * and password.
     */
    DeviceInfo device;

    /**
     * Used for the first channel query and for each query after an unbind, so all results go into
     * refreshChannelState.
     */
    DeviceCommands queryClient = new DeviceCommands();
    /**
     * Sends the unbind request for whichever of the four channels was confirmed.
     */
    DeviceCommands unbindClient = new DeviceCommands();
    /**
     * Fetches the network configuration whose ssid becomes the pairing QR code content.
     */
    DeviceCommands pairClient = new DeviceCommands();

    JBar bar_channel1, bar_channel2, bar_channel3, bar_channel4;

    /**
     * Holds the loading dialog shown during an unbind or a QR request, so the callback can dismiss
     * it; unbind callbacks set it back to null.
     */
    MaterialDialog pairingDialog;

    /**
     * One entry per channel, with 1 meaning paired; it stays null until the first query result,
     * and onClick checks that.
     */
    int[] pairedStates = null;
    int[] channelInfo = null;
    /**
     * Per-channel ids from the query's uidInfo; index n-1 is sent when channel n is unbound.
     */
    String[] channelIds = null;

    @Override
    protected void initViews() {
        bar_channel1 = findViewById(R.id.bar_channel1);
        bar_channel2 = (JBar) findViewById(R.id.bar_channel2);
        bar_channel3 = (JBar) findViewById(R.id.bar_channel3);
        bar_channel4 = (JBar) findViewById(R.id.bar_channel4);
        // Labels are the localized channel word followed by 1 to 4, and the confirm dialog in
        // onClick reuses that numbering.
        bar_channel1.setText(context.getString(R.string.channel) + "1");
        bar_channel2.setText(context.getString(R.string.channel) + "2");
        bar_channel3.setText(context.getString(R.string.channel) + "3");
        bar_channel4.setText(context.getString(R.string.channel) + "4");
        // Each bar spins until refreshChannelState gets the first query result.
        bar_channel1.setLoading(true);
        bar_channel2.setLoading(true);
        bar_channel3.setLoading(true);
        bar_channel4.setLoading(true);
        // All four bars share this activity's onClick, which tells them apart by view id.
        bar_channel1.setOnClickListener(this);
        bar_channel2.setOnClickListener(this);
        bar_channel3.setOnClickListener(this);
        bar_channel4.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The DeviceInfo comes from the intent as a Serializable, and the layout is set before the
        // query so the bars exist when its result arrives.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_channel_set);
        // The answer comes back through the callback, which passes every argument straight to
        // refreshChannelState.
        queryClient.getDeviceChannelsInfo(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.ArrayCallback() {
            @Override
            public void onChannelsInfo(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
                refreshChannelState(deviceId, type, requestId, pairedStates, channelInfo, groupId, uidInfo);
            }
        });
    }

    /**
     * Keeps the latest arrays in fields for onClick and redraws the bars; deviceId, type,
     * requestId and groupId are received but not read. pairedStates needs at least four entries,
     * since indices 0 to 3 are read with no length check.
     */
    private void refreshChannelState(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
        this.pairedStates = pairedStates;
        ChannelSetActivity.this.channelInfo = channelInfo;
        this.channelIds = uidInfo;
        // Loading stops on every bar, including after an unbind, which set all four back to
        // loading.
        bar_channel1.setLoading(false);
        bar_channel2.setLoading(false);
        bar_channel3.setLoading(false);
        bar_channel4.setLoading(false);
        // Only the value 1 counts as paired and enables the arrow; any other value shows unpaired
        // with no arrow. For example, {1, 0, 0, 2} marks channel 1 paired and channels 2 to 4
        // unpaired.
        if (pairedStates[0] == 1) {
            bar_channel1.setDetailText(R.string.channel_paired);
            bar_channel1.setArrowEnabled(true);
        } else {
            bar_channel1.setDetailText(R.string.channel_unpaired);
            bar_channel1.setArrowEnabled(false);
        }
        if (pairedStates[1] == 1) {
            bar_channel2.setDetailText(R.string.channel_paired);
            bar_channel2.setArrowEnabled(true);
        } else {
            bar_channel2.setDetailText(R.string.channel_unpaired);
            bar_channel2.setArrowEnabled(false);
        }
        if (pairedStates[2] == 1) {
            bar_channel3.setDetailText(R.string.channel_paired);
            bar_channel3.setArrowEnabled(true);
        } else {
            bar_channel3.setDetailText(R.string.channel_unpaired);
            bar_channel3.setArrowEnabled(false);
        }
        if (pairedStates[3] == 1) {
            bar_channel4.setDetailText(R.string.channel_paired);
            bar_channel4.setArrowEnabled(true);
        } else {
            bar_channel4.setDetailText(R.string.channel_unpaired);
            bar_channel4.setArrowEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Before the first query result there is no state to act on, so the click is dropped.
        if (pairedStates == null) {
            return;
        }
        // A paired channel asks to be unbound; an unpaired one shows the pairing QR code.
        switch (v.getId()) {
            case R.id.bar_channel1:
                // Channel 1 maps to index 0 in pairedStates and channelIds, and 0 is also passed
                // as the channel index to the unbind call.
                if (pairedStates[0] == 1) {
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.unbind_channel),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "1)?", context.getString(R.string.sure), context.getString(R.string.cancel),
                            () -> {
                                // The request is sent only after the user confirms, and it runs
                                // behind a loading dialog.
                                pairingDialog = DialogUtils.showLoadingDialog(context);
                                unbindClient.removeDeviceChannelBindInfo(device.getDeviceId(), device.getDevicePassword(), channelIds[0], 0,
                                        new DeviceCommands.ChannelBindCallback() {
                                            @Override
                                            public void onResult(String deviceId, int requestId, int channelid) {
                                                // Dismissed only if still set, then cleared so the
                                                // field never points at a closed dialog.
                                                if (pairingDialog != null) {
                                                    pairingDialog.dismiss();
                                                    pairingDialog = null;
                                                }
                                                // All four bars go back to loading, because the
                                                // query after the delay refreshes them all at once.
                                                bar_channel1.setLoading(true);
                                                bar_channel2.setLoading(true);
                                                bar_channel3.setLoading(true);
                                                bar_channel4.setLoading(true);
                                                // The second callback argument decides the message:
                                                // 0 gives the success toast, and any other value
                                                // gives the warning string.
                                                ToastUtil.showShort(context, requestId == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                                // The new state is read only after 2000 ms, not
                                                // right after the unbind reply, and
                                                // refreshChannelState then clears the loading bars.
                                                postDelayedOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        queryClient.getDeviceChannelsInfo(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.ArrayCallback() {
                                                            @Override
                                                            public void onChannelsInfo(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
                                                                refreshChannelState(deviceId, type, requestId, pairedStates, channelInfo, groupId, uidInfo);
                                                            }
                                                        });
                                                    }
                                                }, 2000L);
                                            }
                                        });
                            });
                    return;
                }
                // An unpaired channel (any value other than 1) opens the pairing QR code, which is
                // the same for every channel.
                showPairQrCode();
                break;
            case R.id.bar_channel2:
                // Same flow as channel 1, using index 1 for the state, the id and the channel
                // index.
                if (pairedStates[1] == 1) {
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.unbind_channel),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "2)?", context.getString(R.string.sure), context.getString(R.string.cancel),
                            () -> {
                                pairingDialog = DialogUtils.showLoadingDialog(context);
                                unbindClient.removeDeviceChannelBindInfo(device.getDeviceId(), device.getDevicePassword(), channelIds[1], 1,
                                        new DeviceCommands.ChannelBindCallback() {
                                            @Override
                                            public void onResult(String deviceId, int type, int requestId) {
                                                if (pairingDialog != null) {
                                                    pairingDialog.dismiss();
                                                    pairingDialog = null;
                                                }

                                                bar_channel1.setLoading(true);
                                                bar_channel2.setLoading(true);
                                                bar_channel3.setLoading(true);
                                                bar_channel4.setLoading(true);
                                                // As with channel 1, the second callback argument
                                                // being 0 selects the success toast.
                                                ToastUtil.showShort(context, type == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                                postDelayedOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        queryClient.getDeviceChannelsInfo(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.ArrayCallback() {
                                                            @Override
                                                            public void onChannelsInfo(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
                                                                refreshChannelState(deviceId, type, requestId, pairedStates, channelInfo, groupId, uidInfo);
                                                            }
                                                        });
                                                    }
                                                }, 2000L);
                                            }
                                        });
                            });
                    return;
                }
                showPairQrCode();
                break;
            case R.id.bar_channel3:
                // Same flow using index 2.
                if (pairedStates[2] == 1) {
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.unbind_channel),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "3)?", context.getString(R.string.sure), context.getString(R.string.cancel),
                            () -> {
                                pairingDialog = DialogUtils.showLoadingDialog(context);
                                unbindClient.removeDeviceChannelBindInfo(device.getDeviceId(), device.getDevicePassword(), channelIds[2], 2,
                                        new DeviceCommands.ChannelBindCallback() {
                                            @Override
                                            public void onResult(String deviceId, int type, int requestId) {
                                                if (pairingDialog != null) {
                                                    pairingDialog.dismiss();
                                                    pairingDialog = null;
                                                }

                                                bar_channel1.setLoading(true);
                                                bar_channel2.setLoading(true);
                                                bar_channel3.setLoading(true);
                                                bar_channel4.setLoading(true);
                                                ToastUtil.showShort(context, type == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                                postDelayedOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        queryClient.getDeviceChannelsInfo(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.ArrayCallback() {
                                                            @Override
                                                            public void onChannelsInfo(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
                                                                refreshChannelState(deviceId, type, requestId, pairedStates, channelInfo, groupId, uidInfo);
                                                            }
                                                        });
                                                    }
                                                }, 2000L);
                                            }
                                        });
                            });
                    return;
                }
                showPairQrCode();
                break;
            case R.id.bar_channel4:
                // Same flow using index 3.
                if (pairedStates[3] == 1) {
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.unbind_channel),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "4)?", context.getString(R.string.sure), context.getString(R.string.cancel),
                            () -> {
                                pairingDialog = DialogUtils.showLoadingDialog(context);
                                unbindClient.removeDeviceChannelBindInfo(device.getDeviceId(), device.getDevicePassword(), channelIds[3], 3,
                                        new DeviceCommands.ChannelBindCallback() {
                                            @Override
                                            public void onResult(String deviceId, int type, int requestId) {
                                                if (pairingDialog != null) {
                                                    pairingDialog.dismiss();
                                                    pairingDialog = null;
                                                }

                                                bar_channel1.setLoading(true);
                                                bar_channel2.setLoading(true);
                                                bar_channel3.setLoading(true);
                                                bar_channel4.setLoading(true);
                                                ToastUtil.showShort(context, type == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                                postDelayedOnUi(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        queryClient.getDeviceChannelsInfo(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.ArrayCallback() {
                                                            @Override
                                                            public void onChannelsInfo(String deviceId, int type, int requestId, int[] pairedStates, int[] channelInfo, int[] groupId, String[] uidInfo) {
                                                                refreshChannelState(deviceId, type, requestId, pairedStates, channelInfo, groupId, uidInfo);
                                                            }
                                                        });
                                                    }
                                                }, 2000L);
                                            }
                                        });
                            });
                    return;
                }
                showPairQrCode();
                break;
        }
    }

    /**
     * Fetches the network configuration and, on success, shows its ssid as a QR code; the code
     * does not depend on which channel was clicked.
     */
    private void showPairQrCode() {
        pairingDialog = DialogUtils.showLoadingDialog(context);
        pairClient.getWifiNetworkConfig(device.getDeviceId(), device.getDevicePassword(), new DeviceCommands.WifiNetworkConfigCallback() {
            @Override
            public void onWifiNetworkConfigResult(String deviceId, int type, String ssid, boolean isHaveWIFI, String ip, String password, String wifissid, String wifistrength, String info) {
                // Dismissed for every result type before the type is checked.
                pairingDialog.dismiss();
                // Type 0 shows the QR dialog and type 2 closes the screen; any other type only
                // removes the loading dialog.
                if (type == 0) {
                    String qrContent = ssid;
                    // The QR bitmap is built from the ssid string at size 1280, and the app's
                    // launcher icon is decoded and passed to the builder as well.
                    Bitmap qrcodeBitmap = QrCodeUtils.createQrCodeBitmap(qrContent, 1280, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    // The dialog uses the qrcode layout as its custom view with a single close
                    // button, and its button callbacks are empty.
                    MaterialDialog dialog = new MaterialDialog.Builder(context).limitIconToDefaultSize().title(R.string.prompt_channel_pair_qrcode).customView(R.layout.dialog_qrcode, true).positiveText(R.string.close).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog1) {

                        }

                        @Override
                        public void onPositive(MaterialDialog dialog1) {

                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog1) {

                        }
                    }).build();
                    // The image view is looked up inside the built dialog's custom view and gets
                    // the bitmap before show.
                    ImageView qrcodeView = dialog.getCustomView().findViewById(R.id.imageView);
                    qrcodeView.setImageBitmap(qrcodeBitmap);
                    dialog.show();
                } else if (type == 2) {
                    ToastUtil.showShort(context, R.string.error_device_password);
                    // Type 2 is reported with the password error toast, then returned as the
                    // activity result (2) before the screen finishes.
                    setResult(type);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, each of the three command clients is reset.
        queryClient.reset();
        unbindClient.reset();
        pairClient.reset();
    }
}
