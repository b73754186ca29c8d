/*
 * Collects a name, channel and pair type for a new pairing, then asks the device to add it and
 * shows a wait dialog that counts down from 30 while the request runs. The channel and type
 * choosers write the shared channel and pairType fields, which the top-bar handler reads when it
 * sends the request. A background countdown thread and the add callback both work on
 * loadingDialog. The callback stops the thread through countdownRunning and join before closing
 * the dialog and showing the result, and onDestroy stops it the same way.
 */
package com.lanlafen.device.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class PairDeviceAddActivity extends BaseActivity implements View.OnClickListener {
    JTopBar topBar;
    /**
     * Each screen owns its own DeviceCommands, and onDestroy calls reset on it.
     */
    DeviceCommands api = new DeviceCommands();

    /**
     * Labels for the four pair types, built in initData; the chooser's row count and the type
     * bar's text both index into it.
     */
    String[] pairTypes;
    DeviceInfo device;
    /**
     * Slot for whichever dialog is open: the add wait dialog, or a channel or type chooser set in
     * onClick. It is set to null once dismissed so later checks skip it.
     */
    MaterialDialog loadingDialog;

    JEdit nameEdit;
    JBar channelBar;
    JBar pairTypeBar;

    /**
     * Zero-based channel; the bar shows channel + 1, so 0 appears as channel 1. It is also passed
     * to findFreeSlot and to the add request.
     */
    int channel = 0;
    /**
     * Zero-based index into pairTypes, set from the tapped row position; 0 matches the first label
     * the type bar starts with.
     */
    int pairType = 0;

    @Override
    protected void initViews() {
        // These lookups need the layout that initData sets, and the button handler reads the
        // device loaded there.
        nameEdit = findViewById(R.id.edit_pair_name);
        topBar = findViewById(R.id.topBar);
        topBar.setRightButtonEnable(true);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, empty name and then a length over 30 characters; either one
                // stops before any dialog or request.
                final String pairName = nameEdit.getText().toString();
                int maxLength = 30;
                if ("".equals(pairName)) {
                    ToastUtil.showShort(context, R.string.input_pair_name);
                    return;
                }
                if (pairName.length() > maxLength) {
                    ToastUtil.showShort(context, R.string.error_pair_name_format);
                    return;
                }
                // The "30" is the starting countdown text, which the countdown thread then
                // replaces with 29 down to 0.
                loadingDialog = DialogUtils.showLoadingDialogWithMessage(context, context.getString(R.string.wait_add_pair),"30");
                loadingDialog.setCancelable(false);
                // -1 means the channel has no free pair slot left
                final int pairIndex = DeviceCommands.PairDeviceInfo.findFreeSlot(channel);
                if (pairIndex == -1) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtil.showShort(context, R.string.channel_pair_number_max);
                    return;
                }
                // Stops any earlier countdown and waits for its thread to end before starting a
                // new one, so only one thread updates the dialog text.
                if (countdownThread != null) {
                    countdownRunning = false;
                    try {
                        countdownThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdownThread = null;
                }
                countdownRunning = true;
                countdownThread = new Thread(countdownRunnable);
                countdownThread.start();

                // Passed as timeLast with the pair details; it is the same 30 used for the
                // countdown.
                int timeLast = 30;
                api.addDevicePairDevice(device.getDeviceId(), device.getPassword(),
                        channel, pairIndex, pairType,
                        pairName, timeLast,
                        new DeviceCommands.AddPairDeviceListener() {
                            @Override
                            public void onResult(String deviceId, int errCode, int channelMask, int pairIndex, int pairType, String pairName) {
                                // Stops the countdown first so it no longer posts text updates,
                                // then closes the wait dialog before reporting the result.
                                if (countdownThread != null) {
                                    countdownRunning = false;
                                    try {
                                        countdownThread.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    countdownThread = null;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Code 0 shows success and closes the screen, 11 and 10 get their
                                // own messages, and any other code is shown with its number, e.g.
                                // 5 gives the failure text followed by ":5".
                                if (errCode == 0) {
                                    ToastUtil.showShort(context, R.string.operator_success);
                                    finish();
                                } else if (errCode == 11) {
                                    ToastUtil.showShort(context, R.string.current_channel_device_connect_error);
                                } else if (errCode == 10) {
                                    ToastUtil.showShort(context, R.string.add_pair_timeout);
                                } else {
                                    ToastUtil.showLong(context, context.getString(R.string.operator_failed) + ":" + errCode);
                                }
                            }
                        });
            }
        });

        channelBar = findViewById(R.id.bar_choose_channel);
        // Example: channel 0 shows the channel label followed by 1.
        channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
        channelBar.setOnClickListener(this);

        pairTypeBar = findViewById(R.id.bar_choose_pair_type);
        // Starts on the first type label, matching pairType 0.
        pairTypeBar.setDetailText(context.getString(R.string.pair_tyep1));
        pairTypeBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_device_pair_add);
        pairTypes = new String[]{
                context.getString(R.string.pair_tyep1),
                context.getString(R.string.pair_tyep2),
                context.getString(R.string.pair_tyep3),
                context.getString(R.string.pair_tyep4)
        };
    }


    /**
     * Row adapter for the type chooser; its row count follows pairTypes.
     */
    private class PairTypeAdapter extends RecyclerView.Adapter<PairTypeAdapter.PairTypeHolder> {
        LayoutInflater inflater;

        public PairTypeAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        class PairTypeHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView nameView;

            public PairTypeHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.image_type);
                nameView = itemView.findViewById(R.id.text_name);
            }
        }

        @Override
        public PairTypeAdapter.PairTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.recycler_item_pair_type, parent, false);
            return new PairTypeHolder(convertView);
        }

        @Override
        public int getItemCount() {
            return pairTypes.length;
        }

        @Override
        public void onBindViewHolder(PairTypeHolder holder, final int position) {
            // Positions 0 to 3 map to icons and labels in the same order as pairTypes, so the
            // tapped position can be stored directly as pairType.
            if (position == 0) {
                holder.iconView.setImageResource(R.drawable.ic_pair_wendu);
                holder.nameView.setText(R.string.pair_tyep1);
            } else if (position == 1) {
                holder.iconView.setImageResource(R.drawable.ic_pair_menci);
                holder.nameView.setText(R.string.pair_tyep2);
            } else if (position == 2) {
                holder.iconView.setImageResource(R.drawable.ic_pair_anniu);
                holder.nameView.setText(R.string.pair_tyep3);
            } else if (position == 3) {
                holder.iconView.setImageResource(R.drawable.ic_pair_kaiguan);
                holder.nameView.setText(R.string.pair_tyep4);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At this point loadingDialog holds the chooser set in onClick, so this call
                    // closes it.
                    loadingDialog.dismiss();
                    // The row position becomes pairType; tapping the third row sets 2 and shows
                    // pairTypes[2] on the bar.
                    pairType = position;
                    pairTypeBar.setDetailText(pairTypes[pairType]);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder;
        // Each case builds a chooser, and any other view returns without showing anything.
        switch (v.getId()) {
            case R.id.bar_choose_channel:
                String[] channels = new String[]{context.getString(R.string.channel) + "1"
                        , context.getString(R.string.channel) + "2"
                        , context.getString(R.string.channel) + "3"
                        , context.getString(R.string.channel) + "4"};
                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_pair_channel)
                        .items(channels)
                        .itemsCallbackSingleChoice(channel, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Log.e("my", "onSelection:" + which);
                                // loadingDialog holds this chooser, as it does for the type
                                // chooser.
                                loadingDialog.dismiss();
                                channel = which;
                                channelBar.setDetailText(context.getString(R.string.channel) + (channel + 1));
                                return true;
                            }
                        })
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.sure);
                break;
            case R.id.bar_choose_pair_type:
                builder = new MaterialDialog.Builder(this)
                        .title(R.string.choose_pair_type)
                        .adapter(new PairTypeAdapter(context), null)
                        .negativeText(R.string.cancel);
                break;
            default:
                return;
        }
        // Keep the chooser in loadingDialog so its item callbacks can dismiss it.
        loadingDialog = builder.show();
    }

    @Override
    public void onDestroy() {
        // Resets the command object, then stops any running countdown and waits for it to end.
        super.onDestroy();
        api.reset();
        if (countdownThread != null) {
            countdownRunning = false;
            try {
                countdownThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            countdownThread = null;
        }
    }

    /**
     * Handle to the running countdown thread, or null when none runs.
     */
    Thread countdownThread = null;
    /**
     * Volatile so the countdown thread sees a false written on another thread and leaves its loop
     * on the next check.
     */
    volatile boolean countdownRunning = false;

    // Counts the wait dialog down once a second until stopped or the dialog goes away, then dismisses it
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: starting at 30, each pass decrements before posting, so the dialog shows
            // 29, 28 and so on down to 0 over about 30 seconds before the loop ends.
            int countdown = 30;
            // The loop also ends early once the dialog has been dismissed or cleared, for example
            // by the add callback.
            while (countdownRunning && countdown > 0 && loadingDialog!=null && loadingDialog.isShowing()) {
                countdown--;
                final int counter = countdown;
                // Text changes are posted to the UI thread; counter is a final copy because
                // countdown keeps changing.
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog) {
                            DialogUtils.setContentText(loadingDialog, counter + "");
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs however the loop ended, so the wait dialog closes on timeout as well as after a
            // stop.
            postOnUi(new Runnable() {
                public void run() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
        }
    };
}
