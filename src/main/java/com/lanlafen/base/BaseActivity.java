/*
 * Base activity that makes itself the JNat device callback and an AppUpdateManager listener, and
 * forwards each native callback to a protected hook that does nothing until a subclass overrides
 * it. onCreate sets the callback and context, runs initData, then registers a receiver for the
 * token-expired action plus any subclass actions. Each setContentView call wires the top bar's
 * back button and runs initViews. The update path shares one dialog field: the check shows a
 * prompt, confirming swaps in a progress dialog, and a finished download is handed to the package
 * installer.
 */
package com.lanlafen.base;

import com.jaeger.library.StatusBarUtil;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.lanlafen.DeviceActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.AppUpdateManager;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.io.File;
import java.util.List;


public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        JNat.DeviceCallback, AppUpdateManager.UpdateListener {
    /**
     * Set to this activity in onCreate and again in onResume, and null before onCreate runs; the
     * update and permission code uses it for dialogs and for starting the installer.
     */
    public Context context;
    /**
     * Holds whichever update dialog is current, first the prompt and then the download progress
     * dialog; it is dismissed and cleared before a new one is shown and when the download
     * finishes.
     */
    private MaterialDialog loadingDialog;
    /**
     * Lets onDestroy unregister only after registerReceiver ran, since unregistering a receiver
     * that was never registered throws.
     */
    private boolean receiverRegistered = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bound to the looper of the thread that constructs the activity, whereas mainHandler always
     * uses the main looper.
     */
    private Handler handler = new Handler();

    protected void onSwitchChanged(String deviceId, boolean status) {
    }

    protected void onFileResult(final String id, final int errorCode) {
    }

    /**
     * Callbacks are renamed on the way to the hooks, so a subclass must override onFileResult
     * here, not onFirstRenderVideo, and likewise for the pairs below.
     */
    @Override
    public void onFirstRenderVideo(final String id, final int errorCode) {
        onFileResult(id, errorCode);
    }

    protected void onFrame(final String deviceId, int channel, int mediaFrameFlag, byte[] buf, int length) {
    }

    @Override
    public void onRenderAudio(int sampleRate, byte[] data, int bitsPerSample, int channels) {
        SimplexAudioManager.getInstance().writePlayback(sampleRate, data, bitsPerSample, channels);
    }

    protected void onDeviceUpdated(String deviceId) {
    }

    @Override
    public void onDeviceReply(final String deviceId, final boolean enabled) {
        onSwitchChanged(deviceId, enabled);
    }

    @Override
    public void onServerDisconnected() {
    }

    protected void onResumeData() {

    }

    @Override
    public void onConnected(final String id, int channel, int mediaFrameFlag, byte[] buf, int length) {
        onFrame(id, channel, mediaFrameFlag, buf, length);
    }

    protected void onDeviceInfo(final String id, final int errorCode) {
    }

    public void onDeviceInfoChanged(final String id, final int errorCode) {
        onDeviceInfo(id, errorCode);
    }

    /**
     * Connect failures pass through onDeviceInfoChanged and then onDeviceInfo, so a subclass can
     * override either one.
     */
    @Override
    public void onConnectFailed(final String id, final int errorCode) {
        onDeviceInfoChanged(id, errorCode);
    }

    /**
     * onResumeData runs only from this server-connected callback, not from the activity's
     * onResume.
     */
    @Override
    public void onServerConnected() {
        onResumeData();
    }

    /**
     * Subclasses return their own filter to receive more actions through onReceiveBroadcast; null
     * means only the token-expired action is received.
     */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The back button is wired only when the layout has a view with id topBar. initViews runs
        // afterwards, so it sees the inflated views, and it runs again on every setContentView
        // call.
        JTopBar topBar = findViewById(R.id.topBar);
        if (topBar != null) {
            topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        initViews();
    }

    private void registerReceiver() {
        // The token-expired action is added to whatever filter the subclass returns, so every
        // instance listens for it.
        IntentFilter filter = createIntentFilter();
        if (filter == null) {
            filter = new IntentFilter();
        }
        filter.addAction(Broadcasts.Actions.tokenExpiredAction);
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    protected abstract void initViews();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
    }

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new screen turns multi-screen mode off and makes itself the device callback before
        // initData runs.
        JNat.getInstance().enableMultiScreenMode(false);
        JNat.getInstance().setDeviceCallback(this);
        context = this;
        // initData runs before the receiver is registered, so broadcasts sent during initData are
        // not received here.
        initData();
        registerReceiver();
    }

    @Override
    public void onDeviceListChanged() {
        Log.e("BaseActivity", "onJNatDeviceStatusRefreshed");
        onDeviceRefreshed();
    }

    protected void onDeviceRefreshed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On token expiry the activity finishes, yet onReceiveBroadcast is still called for
            // that intent, as for every other received action.
            if (intent.getAction().equals(Broadcasts.Actions.tokenExpiredAction))
                finish();

            onReceiveBroadcast(context, intent);
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        JTopBar topBar = findViewById(R.id.topBar);
        if (topBar != null) {
            topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
                @Override

                public void onClick(View view) {
                    finish();
                }
            });
        }
        // Only this overload colours the status bar; the View overload above skips it.
        StatusBarUtil.setColor(this, 0xFF2F90D7);
        initViews();
    }

    protected void onReceiveBroadcast(Context context, Intent intent) {
    }

    /**
     * More renamed callbacks: download end reaches onDeviceUpdated, download start reaches
     * onQueryResult, per-device download progress reaches onChannelStatus, device messages reach
     * onDeviceStateChanged and disconnects reach onMessage.
     */
    @Override
    public void onDownloadEnd(String id) {
        onDeviceUpdated(id);
    }

    @Override
    public void onDownloadStart(String id, String file, int channel) {
        onQueryResult(id, file, channel);
    }

    @Override
    public void onDownloadProgress(String id, int process) {
        onChannelStatus(id, process);
    }

    @Override
    public void onDeviceMessage(final String deviceId, int message) {
        onDeviceStateChanged(deviceId, message);
    }

    protected void onEventData(final int pageNum, final long pageSize, final String events) {
    }

    protected void onQueryResult(final String id, final String json, final int channel) {
    }

    @Override
    public void onDisconnected(final String deviceId) {
        onMessage(deviceId);
    }

    protected void onDeviceStateChanged(final String id, final int errorCode) {
    }

    protected void onCloudVideosListed(final String id, String date, final List<String> files) {
    }

    protected void onChannelStatus(final String deviceId, int status) {
    }

    /**
     * Reclaims the JNat callback on every resume. Another BaseActivity sets itself as the callback
     * in its own onCreate and onResume, so after returning from one, events come back to this
     * activity. The update listener added here is removed again in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        JNat.getInstance().setDeviceCallback(this);
        AppUpdateManager.getInstance().addListener(this);
    }

    protected void onMessage(final String message) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUpdateManager.getInstance().removeListener(this);
    }

    @Override
    public void onCloudVideoList(final String deviceId, final String date, List<String> files) {
        Log.e("BaseActivity", "onJNatListCloudVideos:" + deviceId + " days:" + date + " count:" + files.size());
        onCloudVideosListed(deviceId, date, files);
    }

    /**
     * Errors listing cloud videos reach subclasses as onEventData, with the error text passed as
     * events.
     */
    @Override
    public void onCloudVideoError(final int pageNum, final long pageSize, final String error) {
        onEventData(pageNum, pageSize, error);
    }

    @Override
    public void onUpdateChecked(boolean hasUpdate, final String url, String message) {
        // Any dialog left from an earlier check is dismissed first, so repeated checks don't stack
        // dialogs; when there is no update, nothing new is shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (hasUpdate) {
            loadingDialog = DialogUtils.showUpdateDialog(context,
                    context.getString(R.string.app_update), message,
                    getString(R.string.update_now),
                    getString(R.string.next_time), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming replaces the prompt with a progress dialog starting at 0.
                            // Cancelling that dialog cancels the download, and the download starts
                            // only after the cancel handler is attached.
                            loadingDialog.dismiss();
                            loadingDialog = DialogUtils.showDownloadDialog(context, R.string.app_update);
                            loadingDialog.setProgress(0);
                            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AppUpdateManager.getInstance().cancelDownload();
                                }
                            });
                            AppUpdateManager.getInstance().downloadApk(url);
                        }
                    });
        }
    }

    /**
     * Progress is applied only while the download dialog exists and is showing; after dismissal
     * the updates are dropped.
     */
    @Override
    public void onDownloadProgress(final int progress) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgress(progress);
        }
    }

    @Override
    public void onDownloadFinished(boolean success, final String apkPath) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // A missing file ends here silently, even when success is false, so the failure toast
        // appears only when the file exists.
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }
        if (success) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".FileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(apkPath));
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            ToastUtil.showShort(context, R.string.prompt_app_update_failed);
        }
    }

    protected void startActivityOf(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Sends the token-expired action that registerReceiver subscribes every BaseActivity to; each
     * receiving instance then finishes.
     */
    @Override
    public void onTokenExpired() {
        Broadcasts.broadcastAction(Broadcasts.Actions.tokenExpiredAction);
    }

    /**
     * post, postDelayed and removeCallbacks all use handler, so only runnables posted through them
     * can be cancelled with removeCallbacks. The UI variants post to the main looper and have no
     * remove counterpart.
     */
    protected void post(Runnable run) {
        this.handler.post(run);
    }

    public void postDelayed(Runnable run, long delay) {
        this.handler.postDelayed(run, delay);
    }

    public void removeCallbacks(Runnable run) {
        this.handler.removeCallbacks(run);
    }

    protected void postOnUi(Runnable run) {
        this.mainHandler.post(run);
    }

    protected void postDelayedOnUi(Runnable run, long delay) {
        this.mainHandler.postDelayed(run, delay);
    }

    /**
     * Does nothing below Android M or when PermissionUtils reports no request is needed. Otherwise
     * an explanation dialog comes first, and the system request starts only on confirm, using the
     * RxPermissions instance held statically by DeviceActivity.
     */
    protected void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions permissionUtil = DeviceActivity.permissionUtil;
            BaseActivity activity = this;
            if (PermissionUtils.shouldRequestPermission(activity, Manifest.permission.RECORD_AUDIO)) {
                DialogUtils.showConfirmTextDialogWithCancel(activity,
                        getString(R.string.request_permission_title),
                        getString(R.string.app_name)
                                + getString(R.string.request_permission3),
                        getString(R.string.sure),
                        getString(R.string.cancel),
                        new DialogUtils.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                permissionUtil
                                        .requestEach(Manifest.permission.RECORD_AUDIO)
                                        .subscribe(permission -> {
                                            // The permission is recorded in AppPreferences for
                                            // every result, granted or not. The outcome itself is
                                            // only logged: granted, denied with a rationale still
                                            // allowed, or denied without one.
                                            AppPreferences.getInstance()
                                                    .grantPermission((Context) activity,
                                                            permission.name);
                                            if (permission.granted) {
                                                Log.e("qq", permission.name
                                                        + " granted");
                                            } else if (permission.shouldShowRequestPermissionRationale) {
                                                Log.e("qq", permission.name
                                                        + " Denied1");
                                            } else {
                                                Log.e("qq", permission.name
                                                        + " Denied2");
                                            }
                                        });
                            }
                        }, new DialogUtils.CancelListener() {

                            @Override
                            public void onCancel() {

                            }
                        });

            }
        }
    }

}
