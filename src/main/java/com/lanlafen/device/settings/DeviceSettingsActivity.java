/*
 * Builds the settings menu for one device that arrives as the "device" extra of the launching
 * intent. It shows or hides each settings bar based on device type, firmware version, model
 * feature group and access level, and routes taps either to a sub-screen or to an in-place reboot
 * or firmware-upgrade flow. The device, the access level and the two dialog fields are shared
 * state across the click handlers and the callbacks. During an upgrade, progress arrives through
 * onDeviceStateChanged and the outcome through onSwitchChanged. The two command clients, one for
 * reboot and one for upgrade, are reset in onDestroy.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.lib.widget.RoundedImageView;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

/**
 * Settings screen whose onClick handles every listener attached in initViews; bars that get no
 * listener never reach onClick.
 */
public class DeviceSettingsActivity extends BaseActivity {
    /**
     * Client used only by the reboot flow; its retry count is changed between the version check
     * and the reboot command.
     */
    DeviceCommands deviceClient = new DeviceCommands();
    RoundedImageView headerImage;
    TextView nameText;
    JBar timeSetBar;
    JBar videoSetBar;
    JBar netSetBar;
    JBar recordSetBar;
    JBar alarmSetBar;
    JBar lightSetBar;
    JBar audioSetBar;
    JBar channelSetBar;
    JBar pairSetBar;
    JBar updateBar;
    JBar passwordBar;
    JBar rebootBar;
    JBar systemTitleBar;
    JBar shareManagerBar;
    JBar flatSetBar;
    JBar powerSetBar;
    /**
     * progressDialog holds whichever loading or confirm dialog is current and is set to null once
     * dismissed, so callbacks can test it. downloadDialog exists only while firmware is
     * transferring, and onDeviceStateChanged uses it to decide where progress goes.
     */
    MaterialDialog progressDialog, downloadDialog;
    /**
     * Read from the intent in initData with default 2; the value 2 hides the password, share,
     * channel, reboot, update and flat bars.
     */
    int accessLevel;
    JBar describesBar;
    DeviceInfo device;
    /**
     * Separate client for the version check that precedes a firmware download, so it does not
     * share state with the reboot client.
     */
    DeviceCommands upgradeClient = new DeviceCommands();


    @Override
    protected void initViews(){
        // Reads device and accessLevel and looks up views, so it depends on initData having
        // already read the intent and set the content view.
        headerImage = findViewById(R.id.headerView);
        nameText = findViewById(R.id.textName);

        // The snapshot cache file is named after device.getDeviceId(); the check below switches to the
        // per-channel file for multi-channel types.
        String fileName = device.getDeviceId() + ".cache";
        // device types 4, 6, 14 and 13 keep a snapshot per channel
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                || device.getDeviceType() == 14 || device.getDeviceType() == 13) {
            fileName = device.getDeviceId() + "_0.cache";
        }
        // When no cached snapshot loads, the header falls back to the bg_device drawable.
        Bitmap bitmap = AppStorage.loadBitmap(fileName, 100);
        if (bitmap != null) {
            headerImage.setImageBitmap(bitmap);
        } else {
            headerImage.setImageResource(R.drawable.bg_device);
        }
        nameText.setText(device.getDeviceName());

        updateBar = findViewById(R.id.bar_update);
        // Versions are stored as longs and formatted for display, so the bar reads "v" followed by
        // the formatted firmware version.
        updateBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
        updateBar.setOnClickListener(this);
        timeSetBar = findViewById(R.id.bar_time_set);
        timeSetBar.setOnClickListener(this);
        videoSetBar = findViewById(R.id.bar_video_set);
        videoSetBar.setOnClickListener(this);


        audioSetBar = findViewById(R.id.bar_audio_set);
        audioSetBar.setOnClickListener(this);
        // Audio settings appear only from firmware 8.10.1 upward and never for types 4, 6, 13 or
        // 14. All version gates compare the device's long version against parseVersion of a
        // version string.
        if (device.getVersion() >= JNat.getInstance().parseVersion("8.10.1") && (device.getDeviceType() != 13) &&
                (device.getDeviceType() != 4 && device.getDeviceType() != 6 && device.getDeviceType() != 14)) {
            audioSetBar.setVisibility(View.VISIBLE);
        } else {
            audioSetBar.setVisibility(View.GONE);
        }

        // Video settings are hidden for the multi-channel types or when the raw version is below
        // the given long constant.
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                || device.getDeviceType() == 14 || device.getDeviceType() == 13 || device.getVersion() < 17263755265L) {
            videoSetBar.setVisibility(View.GONE);
        } else {
            videoSetBar.setVisibility(View.VISIBLE);
        }
        // Only type 14 below 9.40.1 loses the time bar; for every other case the bar keeps its
        // layout visibility.
        if (device.getDeviceType() == 14 && device.getVersion() < JNat.getInstance().parseVersion("9.40.1")) {
            timeSetBar.setVisibility(View.GONE);
        }

        // Hidden first and given a listener only when the model is in group E at firmware 10.10.1
        // or later.
        powerSetBar = findViewById(R.id.bar_power_set);
        powerSetBar.setVisibility(View.GONE);
        if (DeviceFeatures.getInstance().isInGroupE(device.getModel()) && (device.getVersion() >= JNat.getInstance().parseVersion("10.10.1"))) {
            powerSetBar.setVisibility(View.VISIBLE);
            powerSetBar.setOnClickListener(this);
        }
        alarmSetBar = findViewById(R.id.bar_alarm_set);
        alarmSetBar.setOnClickListener(this);

        rebootBar = findViewById(R.id.bar_reboot);
        rebootBar.setOnClickListener(this);
        passwordBar = findViewById(R.id.bar_set_device_password);
        passwordBar.setOnClickListener(this);

        recordSetBar = findViewById(R.id.bar_record_set);
        recordSetBar.setOnClickListener(this);
        netSetBar = findViewById(R.id.bar_net_set);
        netSetBar.setOnClickListener(this);

        lightSetBar = findViewById(R.id.bar_light_set);
        // The light bar is clickable only for group T models that are not type 13; otherwise it is
        // removed.
        if (DeviceFeatures.getInstance().isInGroupT(device.getModel()) && device.getDeviceType() != 13) {
            lightSetBar.setOnClickListener(this);
        } else {
            lightSetBar.setVisibility(View.GONE);
        }
        pairSetBar = findViewById(R.id.bar_pair_set);
        // Always hidden, and no listener is attached here.
        pairSetBar.setVisibility(View.GONE);

        channelSetBar = findViewById(R.id.bar_channel_set);

        // Channel settings show for type 13 or any group P model.
        if (device.getDeviceType() == 13 || DeviceFeatures.getInstance().isInGroupP(device.getModel())) {
            channelSetBar.setOnClickListener(this);
        } else {
            channelSetBar.setVisibility(View.GONE);
        }

        systemTitleBar = findViewById(R.id.bar_system_title);
        flatSetBar = findViewById(R.id.bar_flat_set);
        flatSetBar.setOnClickListener(this);

        // For types 4, 6 and 14 the update bar is hidden, and the version moves to the system
        // title bar's detail text.
        if (device.getDeviceType() == 4 || device.getDeviceType() == 6 || device.getDeviceType() == 14) {
            updateBar.setVisibility(View.GONE);
            systemTitleBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
        }

        shareManagerBar = findViewById(R.id.bar_share_manager);
        shareManagerBar.setOnClickListener(this);

        // This block runs after the per-type choices above, so it overrides them. For example, a
        // type 13 device opened with accessLevel 2 has its channel bar made clickable at the check
        // above and then hidden here.
        if (accessLevel == 2) {
            channelSetBar.setVisibility(View.GONE);
            passwordBar.setVisibility(View.GONE);
            shareManagerBar.setVisibility(View.GONE);
            systemTitleBar.setBottomLineVisibility(View.VISIBLE);
            rebootBar.setVisibility(View.GONE);
            updateBar.setVisibility(View.GONE);
            systemTitleBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
            flatSetBar.setVisibility(View.GONE);
        }

        // Runs last among the visibility rules, so a type 15 device always shows the flat bar,
        // even with accessLevel 2 hiding it just above. Every other type ends with the flat bar
        // gone.
        if (device.getDeviceType() == 15) {
            timeSetBar.setVisibility(View.GONE);
            videoSetBar.setVisibility(View.GONE);
            audioSetBar.setVisibility(View.GONE);
            lightSetBar.setVisibility(View.GONE);
            recordSetBar.setVisibility(View.GONE);
            netSetBar.setVisibility(View.GONE);
            passwordBar.setVisibility(View.GONE);
            updateBar.setVisibility(View.GONE);
            systemTitleBar.setBottomLineVisibility(View.VISIBLE);
            systemTitleBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
            rebootBar.setVisibility(View.GONE);
            flatSetBar.setVisibility(View.VISIBLE);
        } else {
            flatSetBar.setVisibility(View.GONE);
        }

        describesBar = findViewById(R.id.bar_describes);
        describesBar.setOnClickListener(this);
        // The describes bar has a listener either way, but it is visible only from firmware
        // 9.15.1.
        if (device.getVersion() >= JNat.getInstance().parseVersion("9.15.1")) {
            describesBar.setVisibility(View.VISIBLE);
        } else {
            describesBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData(){
        final Window window = getWindow();
        // The settings screen is kept off the lock screen, and the display stays on while it is
        // shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The device extra is required: the next line dereferences it directly.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        Log.e("qq","aa "+JNat.getInstance().formatVersion(device.getVersion()));
        // A caller that omits accessLevel gets the restricted value 2.
        accessLevel = getIntent().getIntExtra("accessLevel", 2);

         // The content view is set here, after the flags and extras, and initViews' lookups need
         // it to exist.
         setContentView(R.layout.activity_device_settings);

    }



    @Override
    protected void onDeviceStateChanged(String deviceId, int state) {
        // state is treated as a percentage. While the download dialog is showing, the value feeds
        // the dialog and the bar keeps the version; otherwise the bar itself shows it, e.g. 45
        // becomes "45%".
        if (deviceId.equals(device.getDeviceId())) {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.setProgress(state);
                updateBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
            } else {
                updateBar.setDetailText(state + "%");
            }

        }
    }

    @Override
    protected void onSwitchChanged(String deviceId, boolean success) {
        // Ends an upgrade for this device. It restores the version text, dismisses both dialogs
        // and shows the result prompt; only the success prompt gets a listener, which closes this
        // screen on confirm.
        if (deviceId.equals(device.getDeviceId())) {
            updateBar.setDetailText("v" + JNat.getInstance().formatVersion(device.getVersion()));
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            DialogUtils.showPromptDialog(context, success ? R.string.prompt_device_update_success : R.string.prompt_device_update_failed, success ? new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            } : null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 is the request code for every sub-screen started at the end of onClick; a result
        // code of 1 from any of them closes this screen too.
        if (requestCode == 4097 && resultCode == 1) {
            finish();
        } else if (requestCode == 4098 && resultCode == 1) {
            // 4098 comes from the password screen. Its result must carry a device extra, which
            // replaces the current one so later screens and commands use the new password.
            device = (DeviceInfo) data.getSerializableExtra("device");
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that build an intent break to the shared startActivityForResult at the end.
        // Reboot, password and update return early because they start their own flow, and default
        // returns so a null intent never reaches the final call.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bar_time_set: {
                intent = new Intent(context, TimeSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_video_set: {
                intent = new Intent(context, VideoSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_audio_set: {
                intent = new Intent(context, AudioSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_power_set: {
                intent = new Intent(context, PowerSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_alarm_set: {
                // The order matters: the multi-channel types are checked first, then type 15, then
                // group V models, with the generic screen last. This is the only sub-screen that
                // also receives accessLevel.
                if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                        || device.getDeviceType() == 14 || device.getDeviceType() == 13) {
                    intent = new Intent(context, NvrAlarmSetActivity.class);
                } else if (device.getDeviceType() == 15) {
                    intent = new Intent(context, FlatAlarmSetActivity.class);
                } else if (DeviceFeatures.getInstance().isInGroupV(device.getModel())) {
                    intent = new Intent(context, PirAlarmSetActivity.class);
                } else {
                    intent = new Intent(context, AlarmSetActivity.class);
                }
                intent.putExtra("device", device);
                intent.putExtra("accessLevel", accessLevel);
            }
            break;

            case R.id.bar_reboot: {
                // Reboot runs in two steps after confirmation: a version query that checks the
                // device answers with this password, then the reboot command itself.
                DialogUtils.showConfirmDialog(context, R.string.reboot_device, R.string.prompt_device_reboot, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        progressDialog = DialogUtils.showLoadingDialog(context);
                        // The retry count is set to -1 for the check and to 9000 just before the
                        // reboot is sent.
                        deviceClient.setRetryCount(-1);
                        deviceClient.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                            @Override
                            public void onResult(String deviceId, int error, int deviceType, String deviceVersion, int accessLevel, boolean bound, long version) {
                                // A reply is ignored once the loading dialog is gone or no longer
                                // showing, so a late answer does nothing.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    // Error 0 proceeds to the reboot. Error 2 shows the
                                    // wrong-password toast, and any other error shows a generic
                                    // failure.
                                    if (error == 0) {
                                        deviceClient.setRetryCount(9000);
                                        deviceClient.rebootDevice(device.getDeviceId(), device.getPassword(), new DeviceCommands.RebootCallback() {
                                            @Override
                                            public void onRebootResult(String deviceId, int result) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                                // Result 0 closes the screen with a success toast,
                                                // and result 2 reports a wrong password and also
                                                // closes. Any other result leaves the screen open
                                                // with a failure toast.
                                                if (result == 0) {
                                                    DeviceSettingsActivity.this.finish();
                                                    ToastUtil.showShort(context, R.string.operator_success);
                                                } else if (result == 2) {
                                                    ToastUtil.showShort(context, R.string.error_device_password);
                                                    DeviceSettingsActivity.this.finish();
                                                } else {
                                                    ToastUtil.showShort(context, R.string.operator_failed);
                                                }
                                            }
                                        });
                                        // Registered after the reboot command is sent; a
                                        // disconnect clears the loading dialog and reports
                                        // failure.
                                        deviceClient.setReadyCallback(new DeviceCommands.DisconnectListener() {
                                            @Override
                                            public void onDisconnect() {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                                ToastUtil.showShort(context, R.string.operator_failed);
                                            }
                                        });
                                    } else {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                        ToastUtil.showShort(context, error == 2 ? R.string.error_device_password : R.string.operator_failed);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            return;

            case R.id.bar_set_device_password: {
                intent = new Intent(context, ModifyDevicePasswordActivity.class);
                intent.putExtra("device", device);
                // Uses 4098 rather than the shared 4097 so onActivityResult can pick up the
                // modified device.
                startActivityForResult(intent, 4098);
            }
            return;
            case R.id.bar_net_set: {
                // The multi-channel types 4, 6, 13 and 14 get the Nvr network screen; all others
                // get the plain one.
                if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                        || device.getDeviceType() == 14 || device.getDeviceType() == 13) {
                    intent = new Intent(context, NvrNetSetActivity.class);
                    intent.putExtra("device", device);
                } else {
                    intent = new Intent(context, NetSetActivity.class);
                    intent.putExtra("device", device);
                }
            }
            break;

            case R.id.bar_record_set: {
                // Same type split as network settings, choosing between the Nvr and IPC recording
                // screens.
                if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                        || device.getDeviceType() == 14 || device.getDeviceType() == 13) {
                    intent = new Intent(context, NvrRecordSetActivity.class);
                    intent.putExtra("device", device);
                } else {
                    intent = new Intent(context, IPCRecordSetActivity.class);
                    intent.putExtra("device", device);
                }
            }
            break;

            case R.id.bar_light_set: {
                // Same type split, choosing the Nvr or plain light screen.
                if (device.getDeviceType() == 4 || device.getDeviceType() == 6
                        || device.getDeviceType() == 14 || device.getDeviceType() == 13) {
                    intent = new Intent(context, NvrLightSetActivity.class);
                    intent.putExtra("device", device);
                } else {
                    intent = new Intent(context, LightSetActivity.class);
                    intent.putExtra("device", device);
                }
            }
            break;

            case R.id.bar_channel_set: {
                // The group P check comes first, so a group P model of type 13 opens the Nvs
                // channel screen.
                if (DeviceFeatures.getInstance().isInGroupP(device.getModel())) {
                    intent = new Intent(context, NvsChannelSetActivity.class);
                    intent.putExtra("device", device);
                } else {
                    intent = new Intent(context, ChannelSetActivity.class);
                    intent.putExtra("device", device);
                }
            }
            break;

            case R.id.bar_pair_set: {
                intent = new Intent(context, PairDeviceSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_update: {
                // The upgrade runs as a chain. The cloud is queried for the latest firmware, the
                // parsed versions are compared, the user confirms, the device is checked with
                // upgradeClient, and then the device is told to fetch the latest version. Progress
                // and the outcome come back through onDeviceStateChanged and onSwitchChanged.
                progressDialog = DialogUtils.showLoadingDialog(context);
                JNat.getInstance().getCloudCredentials(device.getDeviceId(), JNat.getInstance().formatVersion(device.getVersion()), String.valueOf(device.getModel()),new JNat.CloudCredentialsCallback() {
                    @Override
                    public void onError(int error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // The failure toast appends the numeric error after a colon.
                        ToastUtil.showShort(context, context.getString(R.string.operator_failed)+":"+error);
                        Log.e("DeviceSettings", "checkDeviceUpdate faild:" + error);
                    }

                    @Override
                    public void onSuccess(String deviceType, String deviceModel, String currentVersion, String latestVersion) {
                        Log.e("DeviceSettings", "checkDeviceUpdate:" + deviceType + " " + deviceModel + " " + currentVersion + " " + latestVersion);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        long intCurrentVer = JNat.getInstance().parseVersion(currentVersion);
                        long intLatestVer = JNat.getInstance().parseVersion(latestVersion);
                        // Parsed longs are compared rather than strings. When the device version
                        // is equal or newer, only the latest-version toast is shown.
                        if (intCurrentVer >= intLatestVer) {
                            ToastUtil.showShort(context, R.string.device_latest_version);
                        } else {
                            // The confirm dialog is stored in progressDialog so onConfirm can
                            // dismiss it before showing a new loading dialog.
                            progressDialog = DialogUtils.showConfirmTextDialog(context,
                                    context.getResources().getString(R.string.device_update),
                                    context.getResources().getString(R.string.device_can_update_to) + latestVersion,
                                    context.getResources().getString(R.string.update_now),
                                    context.getResources().getString(R.string.next_time),
                                    new DialogUtils.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                            progressDialog = DialogUtils.showLoadingDialog(context);
                                            upgradeClient.getDeviceVersion(device.getDeviceId(),device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
                                                @Override
                                                public void onResult(String deviceId, int error, int deviceType, String deviceVersion, int accessLevel, boolean bound, long version) {
                                                    // Same guard as in the reboot flow: replies that
                                                    // arrive after the loading dialog is gone are
                                                    // dropped.
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                        progressDialog = null;
                                                        if (error == 0) {
                                                            // The download dialog is created at 0% before the
                                                            // command is sent, so progress events from the
                                                            // device are routed into it.
                                                            downloadDialog = DialogUtils.showDownloadDialog(context, R.string.device_firmware_download_prompt);
                                                            downloadDialog.setProgress(0);
                                                            // The target version sent is the latest one reported
                                                            // by the cloud query.
                                                            DeviceCommands.sendDeviceVersion(device.getDeviceId(), device.getPassword(), latestVersion);
                                                        } else {
                                                            ToastUtil.showShort(context, error == 2 ? R.string.error_device_password : R.string.operator_failed);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                });
            }
            return;

            case R.id.bar_share_manager: {
                intent = new Intent(context, ShareSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_flat_set: {
                intent = new Intent(context, FlatSystemSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            case R.id.bar_describes: {
                intent = new Intent(context, DescribesSetActivity.class);
                intent.putExtra("device", device);
            }
            break;

            default:
                return;
        }
        // Every case that broke out of the switch lands here with request code 4097, which
        // onActivityResult checks.
        startActivityForResult(intent, 4097);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both command clients are reset when the screen is destroyed, including after the finish
        // calls in the reboot and upgrade callbacks.
        deviceClient.reset();
        upgradeClient.reset();
    }
}
