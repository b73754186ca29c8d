/*
 * Shows whether each of a device's four NVS channels is paired, and lets the user pair an unpaired
 * channel by QR code or unbind a paired one. initData reads the device from the intent and asks
 * for all pair states. refreshChannels stores the returned array in channelStates and updates each
 * bar from it. A click on a bar branches on channelStates: a paired channel gets a confirm dialog,
 * removeNvsPairStatus and a delayed re-query, while an unpaired one goes to showPairQrcode.
 * showPairQrcode shows a QR dialog and starts pollRunnable on its own thread, which re-queries
 * every 2 seconds until that channel's state changes. onDestroy dismisses the dialog, which ends
 * the poll loop, and resets the three command objects.
 */
package com.lanlafen.device.settings;

import android.app.Dialog;
import android.content.DialogInterface;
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

/**
 * Bars 1 to 4 map to indices 0 to 3 of channelStates and to the channel numbers sent to the
 * device, so bar 3 reads channelStates[2] and pairs or unbinds channel 2.
 */
public class NvsChannelSetActivity extends BaseActivity {

    /**
     * Read from the "device" intent extra in initData; its id and password go with every request
     * below.
     */
    DeviceInfo device;

    JBar channel1Bar;
    JBar channel2Bar;
    JBar channel3Bar;
    JBar channel4Bar;

    /**
     * Three separate command objects are used so that status, unbind and pair requests are kept
     * apart; all three are reset in onDestroy.
     */
    DeviceCommands statusRequest = new DeviceCommands();
    DeviceCommands unbindRequest = new DeviceCommands();
    DeviceCommands pairRequest = new DeviceCommands();

    /**
     * Holds the spinner shown while a pair or unbind request is in flight; each callback dismisses
     * it when the reply arrives.
     */
    MaterialDialog loadingDialog;

    /**
     * Stays null until the first status reply arrives, and onClick ignores taps until then. After
     * that it holds the last pair states, where 1 means paired.
     */
    int[] channelStates = null;
    int[] channelIds = null;
    String[] channelNames = null;

    /**
     * Index of the channel whose QR code is on screen, set when the QR reply arrives; the poll
     * loop compares this single entry.
     */
    int pairingChannel = 0;

    @Override
    protected void initViews() {
        // These ids come from the layout set in initData, so they resolve only once that content
        // view is in place.
        channel1Bar = findViewById(R.id.bar_channel1);
        channel2Bar = findViewById(R.id.bar_channel2);
        channel3Bar = findViewById(R.id.bar_channel3);
        channel4Bar = findViewById(R.id.bar_channel4);

        channel1Bar.setText(context.getString(R.string.channel) + "1");
        channel2Bar.setText(context.getString(R.string.channel) + "2");
        channel3Bar.setText(context.getString(R.string.channel) + "3");
        channel4Bar.setText(context.getString(R.string.channel) + "4");

        // The bars show a loading state until refreshChannels clears it on the first status reply.
        channel1Bar.setLoading(true);
        channel2Bar.setLoading(true);
        channel3Bar.setLoading(true);
        channel4Bar.setLoading(true);

        // The activity itself handles all four clicks in onClick, which tells the bars apart by
        // view id.
        channel1Bar.setOnClickListener(this);
        channel2Bar.setOnClickListener(this);
        channel3Bar.setOnClickListener(this);
        channel4Bar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The device is read before setContentView and the first request, because the request
        // needs its id and password.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_channel_set);
        // The reply goes straight to refreshChannels, which fills channelStates and enables taps
        // in onClick.
        statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
            @Override
            public void onResult(String deviceId, int resultCode, int[] result) {
                refreshChannels(deviceId, resultCode, result);
            }
        });
    }

    /**
     * Replaces channelStates with the new array and clears every bar's loading state. Each bar
     * then shows paired with its arrow enabled when its entry is 1, and unpaired with no arrow for
     * any other value. result must hold at least four entries, and resultCode and deviceId are not
     * read here. For example, the array {1,0,0,1} marks channels 1 and 4 as paired and channels 2
     * and 3 as unpaired.
     */
    private void refreshChannels(String deviceId, int resultCode, int[] result) {
        channelStates = result;
        channel1Bar.setLoading(false);
        channel2Bar.setLoading(false);
        channel3Bar.setLoading(false);
        channel4Bar.setLoading(false);

        if (channelStates[0] == 1) {
            channel1Bar.setDetailText(R.string.channel_paired);
            channel1Bar.setArrowEnabled(true);
        } else {
            channel1Bar.setDetailText(R.string.channel_unpaired);
            channel1Bar.setArrowEnabled(false);
        }

        if (channelStates[1] == 1) {
            channel2Bar.setDetailText(R.string.channel_paired);
            channel2Bar.setArrowEnabled(true);
        } else {
            channel2Bar.setDetailText(R.string.channel_unpaired);
            channel2Bar.setArrowEnabled(false);
        }

        if (channelStates[2] == 1) {
            channel3Bar.setDetailText(R.string.channel_paired);
            channel3Bar.setArrowEnabled(true);
        } else {
            channel3Bar.setDetailText(R.string.channel_unpaired);
            channel3Bar.setArrowEnabled(false);
        }

        if (channelStates[3] == 1) {
            channel4Bar.setDetailText(R.string.channel_paired);
            channel4Bar.setArrowEnabled(true);
        } else {
            channel4Bar.setDetailText(R.string.channel_unpaired);
            channel4Bar.setArrowEnabled(false);
        }
    }

    // While the QR code dialog is showing, polls the pair status every 2 seconds
    // until the state of the channel being paired changes.
    private Runnable pollRunnable = new Runnable() {
        // Runs on pollThread. Each pass checks the dialog, starts at most one status request and
        // then sleeps, so there is roughly one pass every 2 seconds.
        @Override
        public void run() {
            while (true) {
                // Copying the field to a local means the null check and isShowing test both see
                // the same dialog, even if a callback sets the field to null between them.
                Dialog dialog = qrcodeDialog;
                // This check is the only way out of the loop. The loop ends once the dialog is
                // closed, dismissed in onDestroy, or replaced by a new one that is not yet shown.
                if (dialog == null || !dialog.isShowing()) {
                    break;
                }
                // The polling flag lets a new request start only after the previous callback has
                // cleared it, so a slow reply never overlaps the next request.
                if (!polling) {
                    polling = true;
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
                                @Override
                                public void onResult(String deviceId, int resultCode, int[] result) {
                                    // Compares one entry against the state stored before the QR
                                    // code was shown. For example, with pairingChannel 2, a stored
                                    // 0 and a new 1, the change counts as success. An unchanged
                                    // entry leaves the dialog up and polling continues.
                                    if (result[pairingChannel] != channelStates[pairingChannel]) {
                                        ToastUtil.showShort(context, R.string.operator_success);
                                        // The table is refreshed before the dialog is closed, so
                                        // channelStates already holds the new state when the loop
                                        // next wakes.
                                        refreshChannels(deviceId, resultCode, result);
                                        // Dismissing and then nulling the field makes the loop's
                                        // next check fail, which ends the thread.
                                        qrcodeDialog.dismiss();
                                        qrcodeDialog = null;
                                    }

                                    // Cleared on every reply, changed or not, so the next pass may
                                    // send another request.
                                    polling = false;
                                }
                            });
                        }
                    });
                }

                try {
                    // interrupt() from showPairQrcode cuts this wait short. The exception is only
                    // printed and the loop carries on to its dialog check.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shared between the poll thread and the request callbacks; it marks that a status request
     * from the loop is still waiting for its reply.
     */
    boolean polling = false;
    /**
     * The current poll thread, kept so the next QR dialog can stop it and wait for it to finish
     * before starting a new one.
     */
    Thread pollThread = null;
    /**
     * Read by the poll loop on every pass, set in showPairQrcode and cleared when pairing
     * succeeds.
     */
    MaterialDialog qrcodeDialog;

    /**
     * Asks the device for the pairing QR text of one channel, with a loading dialog shown in the
     * meantime. Result code 0 shows the QR dialog and starts polling, 2 reports a bad password and
     * closes the activity, and any other code only dismisses the loading dialog.
     */
    private void showPairQrcode(int channel) {
        loadingDialog = DialogUtils.showLoadingDialog(context);
        pairRequest.getNvsPairQrString(device.getDeviceId(), device.getPassword(), channel, new DeviceCommands.NvsPairQrCallback() {
            @Override
            public void onNvsPairQrResult(String deviceId, int resultCode, int channel, String qrcodeString) {
                // Dismissed first so the spinner goes away whatever the result code.
                loadingDialog.dismiss();
                if (resultCode == 0) {
                    // Renders the QR text at size 1280 and passes the launcher icon as a bitmap to
                    // QrCodeUtils along with it.
                    Bitmap bmp = QrCodeUtils.createQrCodeBitmap(qrcodeString, 1280, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    // Taken from the reply's channel argument rather than the method argument, so
                    // the poll loop watches the channel the device answered for.
                    pairingChannel = channel;
                    // The button callbacks and the dismiss listener take no action. Once the
                    // dialog is closed, the poll loop sees isShowing() false on its next pass and
                    // stops.
                    qrcodeDialog = new MaterialDialog.Builder(context)
                            .limitIconToDefaultSize()
                            .title(R.string.prompt_channel_pair_qrcode)
                            .customView(R.layout.dialog_qrcode, true)
                            .positiveText(R.string.close)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {

                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                }
                            })
                            .build();

                    qrcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });

                    // The custom layout supplies the image view that shows the QR bitmap.
                    ImageView imageView = qrcodeDialog.getCustomView().findViewById(R.id.imageView);
                    imageView.setImageBitmap(bmp);

                    // Joining waits for the previous poll loop to exit. That loop already sees
                    // qrcodeDialog pointing at this new, not-yet-shown dialog, and the interrupt
                    // cuts its sleep short, so it breaks at its next check.
                    if (pollThread != null) {
                        pollThread.interrupt();
                        try {
                            pollThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Shown only after the old thread has stopped, so the new loop sees a showing
                    // dialog from its first check.
                    qrcodeDialog.show();
                    // A new thread is made each time, because a Thread cannot be started twice;
                    // the loop itself comes from the single pollRunnable.
                    pollThread = new Thread(pollRunnable);
                    pollThread.start();
                } else if (resultCode == 2) {
                    // Code 2 reports a wrong device password. It is passed back as the activity
                    // result, and the screen closes.
                    ToastUtil.showShort(context, R.string.error_device_password);
                    setResult(resultCode);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come before the first status reply are ignored, because the branch below needs
        // channelStates.
        if (channelStates == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bar_channel1:
                if (channelStates[0] == 1) {
                    // A paired channel leads to an unbind confirm dialog; the channel number in
                    // the message is 1-based, but the request uses index 0.
                    DialogUtils.showConfirmTextDialog(context,
                            context.getString(R.string.cancel_share),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "1)?",
                            context.getString(R.string.sure),
                            context.getString(R.string.cancel),
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The loading dialog is shown only once the user confirms, and
                                    // the reply callback clears it.
                                    loadingDialog = DialogUtils.showLoadingDialog(context);
                                    unbindRequest.removeNvsPairStatus(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.NvsPairStatusCallback() {
                                        @Override
                                        public void onResult(String deviceId, int resultCode, int channel) {
                                            // Nulling after dismiss makes a second reply harmless,
                                            // since the null check skips it.
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            // All bars go back to loading until the delayed
                                            // re-query calls refreshChannels, which clears them
                                            // whatever the unbind result was.
                                            channel1Bar.setLoading(true);
                                            channel2Bar.setLoading(true);
                                            channel3Bar.setLoading(true);
                                            channel4Bar.setLoading(true);
                                            // The toast reports success only for result code 0;
                                            // any other code shows the warning, but the table is
                                            // still re-queried.
                                            ToastUtil.showShort(context, resultCode == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                            // Waits 2000 ms before asking for the states again,
                                            // then hands the reply to refreshChannels like the
                                            // first load.
                                            postDelayedOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
                                                        @Override
                                                        public void onResult(String deviceId, int resultCode, int[] result) {
                                                            refreshChannels(deviceId, resultCode, result);
                                                        }
                                                    });
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            });
                } else {
                    // An unpaired channel, with any value other than 1, goes to the QR pairing
                    // flow for index 0.
                    showPairQrcode(0);
                }
                break;
            case R.id.bar_channel2:
                // Same flow as channel 1, using index 1 for both the state check and the device
                // request.
                if (channelStates[1] == 1) {
                    DialogUtils.showConfirmTextDialog(context,
                            context.getString(R.string.cancel_share),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "2)?",
                            context.getString(R.string.sure),
                            context.getString(R.string.cancel),
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    loadingDialog = DialogUtils.showLoadingDialog(context);
                                    unbindRequest.removeNvsPairStatus(device.getDeviceId(), device.getPassword(), 1, new DeviceCommands.NvsPairStatusCallback() {
                                        @Override
                                        public void onResult(String deviceId, int resultCode, int channel) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            channel1Bar.setLoading(true);
                                            channel2Bar.setLoading(true);
                                            channel3Bar.setLoading(true);
                                            channel4Bar.setLoading(true);
                                            ToastUtil.showShort(context, resultCode == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                            postDelayedOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
                                                        @Override
                                                        public void onResult(String deviceId, int resultCode, int[] result) {
                                                            refreshChannels(deviceId, resultCode, result);
                                                        }
                                                    });
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            });
                } else {
                    showPairQrcode(1);
                }
                break;
            case R.id.bar_channel3:
                // Same flow, using index 2.
                if (channelStates[2] == 1) {
                    DialogUtils.showConfirmTextDialog(context,
                            context.getString(R.string.cancel_share),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "3)?",
                            context.getString(R.string.sure),
                            context.getString(R.string.cancel),
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    loadingDialog = DialogUtils.showLoadingDialog(context);
                                    unbindRequest.removeNvsPairStatus(device.getDeviceId(), device.getPassword(), 2, new DeviceCommands.NvsPairStatusCallback() {
                                        @Override
                                        public void onResult(String deviceId, int resultCode, int channel) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            channel1Bar.setLoading(true);
                                            channel2Bar.setLoading(true);
                                            channel3Bar.setLoading(true);
                                            channel4Bar.setLoading(true);
                                            ToastUtil.showShort(context, resultCode == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                            postDelayedOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
                                                        @Override
                                                        public void onResult(String deviceId, int resultCode, int[] result) {
                                                            refreshChannels(deviceId, resultCode, result);
                                                        }
                                                    });
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            });
                } else {
                    showPairQrcode(2);
                }
                break;
            case R.id.bar_channel4:
                // Same flow, using index 3 for the last bar.
                if (channelStates[3] == 1) {
                    DialogUtils.showConfirmTextDialog(context,
                            context.getString(R.string.cancel_share),
                            context.getString(R.string.sure_unbind_channel) + "(" + context.getString(R.string.channel) + "4)?",
                            context.getString(R.string.sure),
                            context.getString(R.string.cancel),
                            new DialogUtils.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    loadingDialog = DialogUtils.showLoadingDialog(context);
                                    unbindRequest.removeNvsPairStatus(device.getDeviceId(), device.getPassword(), 3, new DeviceCommands.NvsPairStatusCallback() {
                                        @Override
                                        public void onResult(String deviceId, int resultCode, int channel) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            channel1Bar.setLoading(true);
                                            channel2Bar.setLoading(true);
                                            channel3Bar.setLoading(true);
                                            channel4Bar.setLoading(true);
                                            ToastUtil.showShort(context, resultCode == 0 ? R.string.operator_success : R.string.warn_earsing_info);
                                            postDelayedOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusRequest.getNvsAllPairStatus(device.getDeviceId(), device.getPassword(), new DeviceCommands.IntArrayCallback() {
                                                        @Override
                                                        public void onResult(String deviceId, int resultCode, int[] result) {
                                                            refreshChannels(deviceId, resultCode, result);
                                                        }
                                                    });
                                                }
                                            }, 2000);
                                        }
                                    });
                                }
                            });
                } else {
                    showPairQrcode(3);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here makes the poll loop's isShowing check fail, so its thread ends within
        // one sleep of 2 seconds.
        if (qrcodeDialog != null) {
            qrcodeDialog.dismiss();
        }
        super.onDestroy();
        // The three command objects are reset after super.onDestroy(), one after the other.
        statusRequest.reset();
        unbindRequest.reset();
        pairRequest.reset();
    }
}
