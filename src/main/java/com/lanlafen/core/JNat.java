/*
 * Bridges an Android app to two native libraries. It loads them and serves as a singleton that
 * forwards account, device, cloud-storage, MP4 and rendering calls either to request objects or to
 * native methods. The first getInstance call installs a host resolver, a cipher and two account
 * proxies on the networking and device helpers, each backed by this object. registerAppKey must
 * then run in the main process to set appContext, appKey, deviceKey and the native callback;
 * account methods return early while appKey is empty. Login state is the token stored in
 * UserPrefs, where the literal "expired" means logged out, and activity resume/pause counts start
 * the P2P session and tear it down 10 s after the app leaves the foreground. Native events come
 * back through the JniCallback methods and are mostly reposted to the main looper before reaching
 * DeviceCallback, Mp4PlayerCallback or LanDownloadCallback.
 */
package com.lanlafen.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.lanlafen.core.device.CloudTokenInfo;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.core.device.DeviceRequestQueue;
import com.lanlafen.core.device.UserPrefs;
import com.lanlafen.core.device.WakeupManager;
import com.lanlafen.core.net.AddDeviceRequest;
import com.lanlafen.core.net.AddSharedDeviceRequest;
import com.lanlafen.core.net.BaseNetRequest;
import com.lanlafen.core.net.CheckUpdateRequest;
import com.lanlafen.core.net.CloudInfoRequest;
import com.lanlafen.core.net.CloudStorageAccessRequest;
import com.lanlafen.core.net.DeleteDeviceRequest;
import com.lanlafen.core.net.DeleteSharedDeviceRequest;
import com.lanlafen.core.net.DestroyAccountRequest;
import com.lanlafen.core.net.DeviceEditRequest;
import com.lanlafen.core.net.DeviceListRequest;
import com.lanlafen.core.net.DeviceVersionRequest;
import com.lanlafen.core.net.DynamicCodeRequest;
import com.lanlafen.core.net.EmailCodeRequest;
import com.lanlafen.core.net.EnableCloudRequest;
import com.lanlafen.core.net.FeedbackRequest;
import com.lanlafen.core.net.LoginRequest;
import com.lanlafen.core.net.QrCodeLoginRequest;
import com.lanlafen.core.net.RegisterRequest;
import com.lanlafen.core.net.ResetEmailPasswordRequest;
import com.lanlafen.core.net.VerifyTokenRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements JniCallback so native code can call back into this object once registerAppKey passes
 * it to native_setJNatCallback. It implements ActivityLifecycleCallbacks so the count of resumed
 * activities can decide when the P2P session runs.
 */
public class JNat implements JniCallback, Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily by getInstance; the anonymous resolver, cipher and proxy objects installed
     * there reach back through this field.
     */
    private static JNat instance;
    /**
     * Static and set only by registerAppKey in the main process. Until then it is null, and every
     * UserPrefs call in this class passes it as the context.
     */
    private static Context appContext;
    /**
     * Taken from the middle field of the decoded app key; registerAppKey accepts only 1 or 20.
     * With 20, login keeps only device IDs whose first character is 'T' or 't'.
     */
    private int appType;
    /**
     * Empty until registerAppKey stores the encrypted "<third key field>_<appType>" string.
     * initP2PConnection refuses to start while it is null or empty, and native_init receives it.
     */
    private String deviceKey = "";
    /**
     * Holds the raw key exactly as passed to registerAppKey, stored only after that key decodes
     * and validates. registerUser, qrCodeLogin, login, resetPassword and sendEmailCode return
     * without calling their callback while it is null or empty.
     */
    private String appKey = "";
    /**
     * The getters below return these two fields as they are; nothing else in this class reads
     * them.
     */
    private String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    /**
     * Receives session and device events. Every use checks it for null first, so the app may leave
     * it unset, and events that arrive while it is null are dropped.
     */
    private DeviceCallback deviceCallback;
    private Mp4PlayerCallback mp4PlayerCallback;
    private LanDownloadCallback lanDownloadCallback;
    /**
     * Read and written only through getCloudAppId/setCloudAppId and their key counterparts.
     */
    private String cloudAppId = "YOUR_CLOUD_APP_ID";
    private String cloudAppKey = "YOUR_CLOUD_APP_KEY";
    /**
     * Bound to the main looper. Native and request callbacks post through it so app callbacks run
     * on the UI thread, and it also schedules the delayed P2P teardown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the native_init / native_deInit pair so each runs once per session, no matter how
     * often resume, login or token expiry call the init and deinit helpers.
     */
    private boolean p2pConnected = false;
    /**
     * Counts resumed-but-not-paused activities. Zero means no activity of this process is in the
     * foreground, which is the condition both onActivityPaused and stopP2pRunnable test.
     */
    private int activityCount = 0;
    /**
     * Static re-entry flag for syncDeviceList. A call made while a sync is in flight returns at
     * once, and every completion path of that sync clears the flag again.
     */
    private static boolean refreshing = false;

    /**
     * Wraps one cloud file name so jni_onListCloudVideos can sort names by the timestamp embedded
     * in them. It uses the raw Comparable type, so compareTo casts its argument.
     */
    private class CloudVideoFile implements Comparable {
        public String fileName;

        public CloudVideoFile(String name) {
            fileName = name;
        }

        /**
         * Reads the third underscore-separated field as a long; for example, "cam_01_12345_x.mp4"
         * gives 12345. A name with fewer than three fields, or a non-numeric third field, throws
         * inside the try and yields 0, so such files sort after all timestamped ones.
         */
        public long getTimestamp() {
            try {
                return Long.parseLong(fileName.split("_")[2]);
            } catch (Exception e) {
                return 0;
            }
        }

        // Newest first
        @Override
        public int compareTo(Object o) {
            // The arguments are reversed to give descending order. Comparing a file stamped 200
            // against one stamped 100 returns a negative value for the 200 file, so it comes
            // first.
            return Long.compare(((CloudVideoFile) o).getTimestamp(), getTimestamp());
        }
    }

    static {
        // Runs once when the class is initialised. A load failure is only logged, so the class
        // still loads, but any later native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("JNat");
            System.loadLibrary("Native");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e("JNat", "error JNat load native library");
        }
    }

    /**
     * Private so that getInstance is the only way to create the object and install the helper
     * hooks.
     */
    private JNat() {
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted or is not
     * removable, and falls back to the internal files directory otherwise. registerAppKey builds
     * its cache and download folders under the returned path.
     */
    private String getStoragePath(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir("").getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    /**
     * Forwards the code from getNetType to native: 1 for WiFi, 0 for mobile, -1 for no connection
     * or any other transport.
     */
    private void setNetType(int netType) {
        native_setNetType(netType);
    }

    /**
     * The method is synchronized, and the inner block on JNat.class takes the same monitor again,
     * so creation and hook installation happen exactly once. Each hook refers to the static
     * instance, which is assigned before any hook is installed.
     */
    public static synchronized JNat getInstance() {
        if (instance == null) {
            synchronized (JNat.class) {
                instance = new JNat();
                BaseNetRequest.setServerResolver(new BaseNetRequest.HostResolver() {
                    @Override
                    public String resolve(String host, int expire) {
                        // Native writes the resolved address into this 512-byte buffer and returns
                        // its length. A non-positive length leaves the result as "", and bytes are
                        // decoded with the platform default charset.
                        byte[] bytes = new byte[512];
                        String ip = "";
                        int len = native_getHostByName(host, expire, bytes);
                        if (len > 0) {
                            ip = new String(bytes, 0, len);
                        }
                        return ip;
                    }
                });
                BaseNetRequest.setCipher(new BaseNetRequest.Cipher() {
                    @Override
                    public String decrypt(String data) {
                        // Both directions of the request cipher go through this object's
                        // native-backed helpers with empty keys, so a failure on either side comes
                        // back as "" rather than as an exception.
                        return instance.convertNativeString(null, 0, data);
                    }

                    @Override
                    public String encrypt(String plainText) {
                        return instance.encryptToString(null, 0, null, 0, plainText);
                    }
                });
                DeviceManager.setAccountProxy(new DeviceManager.AccountProxy() {
                    @Override
                    public String getAccount() {
                        // Supplies the stored user ID only while the stored token is not
                        // "expired", so the device helpers see "" as the account after logout or
                        // token expiry.
                        if (instance.isLoggedIn()) {
                            return UserPrefs.getInstance().getUserId(appContext);
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public Context getContext() {
                        return appContext;
                    }
                });
                // Gives the request queue the same account and context rule as the DeviceManager
                // proxy above.
                DeviceRequestQueue.getInstance().setAccountProxy(new DeviceRequestQueue.QueueAccountProxy() {
                    @Override
                    public String getAccount() {
                        if (instance.isLoggedIn()) {
                            return UserPrefs.getInstance().getUserId(appContext);
                        } else {
                            return "";
                        }
                    }

                    @Override
                    public Context getContext() {
                        return appContext;
                    }
                });
            }
        }
        return instance;
    }

    /**
     * Returns -1 when there is no active connected network, and also for a connected network that
     * is neither WiFi nor mobile. It returns 1 for WiFi and 0 for mobile; the result always goes
     * straight to setNetType.
     */
    private int getNetType(Context context) {
        int netType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
                Log.e("JNat", "NetType:WiFi");
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = 0;
                Log.e("JNat", "NetType:4G");
            } else {
                Log.e("JNat", "NetType:Unknown");
            }
        }
        return netType;
    }

    /**
     * Scans the running app processes for the given pid. It returns null when the system list is
     * null or has no match, and registerAppKey treats null the same as a secondary process.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Calls the native routine declared near the end of the class and passes key and keyLen
     * through; callers here always pass null and 0. The output is capped by the 2048-byte buffer,
     * and a non-positive return gives "" instead of an exception.
     */
    private String convertNativeString(byte[] key, int keyLen, String data) {
        byte[] outBytes = new byte[2048];

        int outLen = விரதீ(key, keyLen, data, outBytes);
        if (outLen > 0) {
            return new String(outBytes, 0, outLen);
        } else {
            return "";
        }
    }

    /**
     * Returns true without further work while a session is already up. Otherwise it needs a
     * non-empty deviceKey and a logged-in token, starts the native session with the stored user
     * ID, pushes the current network type and calls reset on WakeupManager.
     */
    private boolean initP2PConnection(final Context context) {
        if (!p2pConnected) {
            if (deviceKey == null || "".equals(deviceKey)) {
                Log.e("JNat", "error JNat initP2PConnection unregister");
                return false;
            }
            if (!isLoggedIn()) {
                Log.e("JNat", "error JNat initP2PConnection unregister");
                return false;
            }
            Log.e("JNat", "initP2PConnection success");
            // The flag is set before native_init, so a resume or login that arrives during
            // start-up sees the session as up and does not start a second one.
            p2pConnected = true;
            native_init(UserPrefs.getInstance().getUserId(appContext), deviceKey);
            final int netType = getNetType(context);
            JNat.getInstance().setNetType(netType);
            WakeupManager.getInstance().reset();
        }
        return p2pConnected;
    }

    /**
     * Does nothing unless a session is up. It clears the flag before native_deInit, so a later
     * resume or login can start a fresh session.
     */
    private void deinitP2PConnection() {
        if (p2pConnected) {
            Log.e("JNat", "deinitP2PConnection success");
            p2pConnected = false;
            native_deInit();
        }
    }

    public interface RegisterUserCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * The context argument is not used. If appKey is empty, the method logs and returns without
     * calling either callback, so the caller gets no result.
     */
    public void registerUser(Context context, String account, String password, final RegisterUserCallback callback) {
        if (appKey == null || "".equals(appKey)) {
            Log.e("JNat", "error JNat register unregister app key");
            return;
        }
        RegisterRequest request = new RegisterRequest();
        request.send(account, password, appKey, new RegisterRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public interface QrCodeLoginCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * The app key must be present, otherwise the method returns silently. A logged-out user gets
     * the local error code 9999, which every token-based method here uses before any request is
     * sent.
     */
    public void qrCodeLogin(String qrCode, final QrCodeLoginCallback callback) {
        if (appKey == null || "".equals(appKey)) {
            Log.e("JNat", "error JNat qrcodeLogin unregister app key");
            return;
        }
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        QrCodeLoginRequest request = new QrCodeLoginRequest();
        request.send(appKey, qrCode, UserPrefs.getInstance().getToken(appContext),
                new QrCodeLoginRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public interface BindPhoneCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends phone, dynamic code, QR code and the stored token through
     * FeedbackRequest.submitFeedback, and passes its result to the BindPhoneCallback.
     */
    public void bindPhone(String phone, String dynamicCode, String qrCode, final BindPhoneCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        FeedbackRequest request = new FeedbackRequest();
        request.submitFeedback(phone, dynamicCode, qrCode, UserPrefs.getInstance().getToken(appContext),
                new FeedbackRequest.FeedbackListener() {
                    @Override
                    public void onError(int errorCode) {
                        // Error 122 is handled as a rejected session. Storing "expired" makes
                        // isLoggedIn false for all later calls, the P2P session is torn down, and
                        // onTokenExpired fires before this call's own error callback. The same
                        // block appears in the other token-based methods that check 122.
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public interface LoginCallback {
        void onError(int errorCode);

        void onLoginSuccess(String token, String email);
    }

    /**
     * Runs in two stages: LoginRequest returns a token, and a DeviceListRequest with that token
     * must then succeed. Nothing is stored until the list arrives. If the list request fails, the
     * caller gets its error code and the previous stored token and user ID stay in place.
     */
    public void login(Context context, String account, String password, final LoginCallback callback) {
        if (appKey == null || "".equals(appKey)) {
            Log.e("JNat", "error JNat login unregister app key");
            return;
        }
        final LoginRequest request = new LoginRequest();
        request.send(account, password, appKey, new LoginRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onLoginSuccess(final String account, final String email, final String token) {
                DeviceListRequest deviceListRequest = new DeviceListRequest();
                deviceListRequest.send(token, new DeviceListRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(int devCount, String[] devIdArr, String[] devNameArr, String[] devModelArr, int[] devVersionArr, int[] devStateArr, int version) {
                        // The token is stored before initP2PConnection below runs, because that
                        // method checks isLoggedIn. The nickname is reset to "" for the new
                        // account.
                        UserPrefs.getInstance().setListVersion(appContext, version);
                        UserPrefs.getInstance().setUserId(appContext, account);
                        UserPrefs.getInstance().setToken(appContext, token);
                        UserPrefs.getInstance().setNickname(appContext, "");
                        List<DeviceInfo> newDeviceList = new ArrayList<>();
                        for (int i = 0; i < devCount; ++i) {
                            DeviceInfo device;
                            // With appType 20, IDs not starting with 'T' or 't' are skipped; for
                            // example, "T100" is kept and "A100" is dropped. Apart from that
                            // filter, both branches build the device the same way.
                            if (appType == 20) {
                                if (devIdArr[i].charAt(0) != 'T' && devIdArr[i].charAt(0) != 't') {
                                    continue;
                                }
                                device = new DeviceInfo();
                                device.setDeviceId(devIdArr[i]);
                                device.setDeviceName(devNameArr[i]);
                                // The model string goes into the password field and the version
                                // int into the device type, the same mapping syncDeviceList uses.
                                device.setPassword(devModelArr[i]);
                                device.setDeviceType(devVersionArr[i]);
                                device.setDeviceOnline(devStateArr[i] == 1);
                            } else {
                                device = new DeviceInfo();
                                device.setDeviceId(devIdArr[i]);
                                device.setDeviceName(devNameArr[i]);
                                device.setPassword(devModelArr[i]);
                                device.setDeviceType(devVersionArr[i]);
                                device.setDeviceOnline(devStateArr[i] == 1);
                            }
                            newDeviceList.add(device);
                        }
                        // Replaces the whole device set with the server's list, filtered as above,
                        // before P2P starts, so native status updates can find the devices.
                        DeviceManager.getInstance().replaceDevices(newDeviceList);
                        initP2PConnection(appContext);
                        if (callback != null) {
                            // Passes the account name from the server response, not the one the
                            // caller typed, together with the email from the same response.
                            callback.onLoginSuccess(account, email);
                        }
                    }
                });
            }
        });
    }

    public interface ResetPasswordCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * The context argument is not used. The token here is a parameter supplied by the caller, not
     * the stored login token, and an empty appKey returns without a callback.
     */
    public void resetPassword(Context context, String token, String emailCode, String newPassword, final ResetPasswordCallback callback) {
        if (appKey == null || "".equals(appKey)) {
            Log.e("JNat", "error JNat resetPassword unregister app key");
            return;
        }
        ResetEmailPasswordRequest request = new ResetEmailPasswordRequest();
        request.send(token, emailCode, newPassword, appKey, new ResetEmailPasswordRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public interface CloudTokenCallback {
        void onError(int errorCode);

        void onSuccess(int code, String deviceId, String bucketService, String bucketName, String accessId, String accessToken, String securityToken, long cloudExpiredTime, long tokenExpiredTime, int adminLevel);
    }

    /**
     * Wraps CloudStorageAccessRequest and adds deviceId to the success callback, so the cloud
     * methods below can cache credentials under that ID. Error 122 expires the session as in
     * bindPhone.
     */
    private void requestCloudAccessToken(final String deviceId, final CloudTokenCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        CloudStorageAccessRequest request = new CloudStorageAccessRequest();
        request.send(deviceId, UserPrefs.getInstance().getToken(appContext),
                new CloudStorageAccessRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        Log.e("JNat", "getCloudAccessToken failed:" + errorCode);
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(int code, String bucketService, String bucketName, String cloudAccessId, String cloudAccessToken, String cloudSecurityToken, long cloudExpiredTime, long tokenExpiredTime, int adminLevel) {
                        if (callback != null) {
                            callback.onSuccess(code, deviceId, bucketService, bucketName, cloudAccessId, cloudAccessToken, cloudSecurityToken, cloudExpiredTime, tokenExpiredTime, adminLevel);
                        }
                    }
                });
    }

    /**
     * In any process other than the main one it returns true without doing anything. In the main
     * process it registers the lifecycle callbacks and sets appContext before the key is checked,
     * so both stay in place even when it later returns false.
     */
    public boolean registerAppKey(Application context, String appKey) {
        String processName = getProcessName(context, android.os.Process.myPid());
        // Only the main process registers
        if (processName == null || !processName.equals(context.getPackageName())) {
            return true;
        }
        context.registerActivityLifecycleCallbacks(this);
        appContext = context;
        Log.e("JNat", "registerAppkey:" + appKey);
        // Creates <storage>/JNat/cache and <storage>/JNat/record/download when absent, then hands
        // native the <storage>/JNat root.
        String cachePath = File.separator+"JNat"+File.separator+"cache";
        String recordPath = File.separator+"JNat"+File.separator+"record"+File.separator+"download";
        File cacheFile = new File(getStoragePath(context) + cachePath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        File recordFile = new File(getStoragePath(context) + recordPath);
        if (!recordFile.exists()) {
            recordFile.mkdirs();
        }
        native_setCachePath(getStoragePath(context) + File.separator+"JNat");
        // Decoded key format: <packageName>-<appType>-<deviceKey>
        String realKey = convertNativeString(null, 0, appKey);
        // Exactly three '-' separated fields are required, and the first must equal this app's
        // package name; either failure logs and returns false before any field is stored.
        String[] keys = realKey.split("-");
        if (keys.length != 3) {
            Log.e("JNat", "error JNat registerAppkey appKey:" + appKey);
            return false;
        }
        if (!context.getPackageName().equals(keys[0])) {
            Log.e("JNat", "error JNat registerAppkey appKey:" + appKey);
            return false;
        }
        // Only an all-digit middle field is parsed, and only 1 or 20 continue. Any other value
        // falls through to the final log and returns false, leaving appKey unchanged.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (pattern.matcher(keys[1]).matches()) {
            appType = Integer.parseInt(keys[1]);
            if (appType == 1 || appType == 20) {
                // For a third field "abc" and appType 20, deviceKey becomes the encrypted form of
                // "abc_20".
                this.deviceKey = encryptToString(null, 0, null, 0, keys[2] + "_" + appType);
                this.appKey = appKey;
                native_setJNatCallback(this);
                // Unregistering first keeps a repeated registerAppKey call from registering the
                // receiver twice. The exception thrown when it was not yet registered is ignored.
                try {
                    appContext.unregisterReceiver(netChangeReceiver);
                } catch (Exception ignored) {
                }
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                appContext.registerReceiver(netChangeReceiver, mFilter);
                // When the request queue finishes, the app gets onDeviceListChanged on the main
                // thread. When the queue reports pending, the code handles it like error 122: the
                // token is expired, P2P is torn down and onTokenExpired is posted.
                DeviceRequestQueue.getInstance().setListener(new DeviceRequestQueue.QueueListener() {
                    @Override
                    public void onFinished() {
                        if (deviceCallback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deviceCallback.onDeviceListChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onPending() {
                        UserPrefs.getInstance().setToken(appContext, "expired");
                        instance.deinitP2PConnection();
                        if (deviceCallback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deviceCallback.onTokenExpired();
                                }
                            });
                        }
                    }
                });
                // Started only after the listener above is set; the queue's account proxy was
                // already installed by getInstance, which had to run for this method to be
                // reachable.
                DeviceRequestQueue.getInstance().start3();
                return true;
            }
        }
        Log.e("JNat", "error JNat registerAppkey appKey:" + appKey);
        return false;
    }

    public interface EmailCodeCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends the email address and appKey through EmailCodeRequest. The captcha value it reports is
     * dropped, and the caller only sees onSuccess.
     */
    public void sendEmailCode(Context context, String email, final EmailCodeCallback callback) {
        if (appKey == null || "".equals(appKey)) {
            Log.e("JNat", "error JNat getEmailCode unregister app key");
            return;
        }
        EmailCodeRequest request = new EmailCodeRequest();
        request.requestEmailCode(context, email, appKey, new EmailCodeRequest.EmailCodeListener() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onCaptcha(int captcha) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public interface DeviceInfoCallback {
        void onError(int errorCode);

        void onSuccess(int adminLevel, boolean needDirPassword, int sharedUserCount, String accountMail, long cloudExpiredTime);
    }

    /**
     * Fetches per-device cloud information with the stored token. The request's fields map in
     * order to adminLevel, needDirPassword, sharedUserCount, accountMail and cloudExpiredTime, and
     * error 122 expires the session.
     */
    public void queryDeviceInfo(String deviceId, final DeviceInfoCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        CloudInfoRequest request = new CloudInfoRequest();
        request.send(deviceId, UserPrefs.getInstance().getToken(appContext),
                new CloudInfoRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess(int adminLevel, boolean hasDevPwd, int numOfShares, String devOwner, long expTime) {
                        if (callback != null) {
                            callback.onSuccess(adminLevel, hasDevPwd, numOfShares, devOwner, expTime);
                        }
                    }
                });
    }

    public interface AccountCheckCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends DeleteDeviceRequest.deleteDevice for the given device with the stored token and passes
     * its result through. This method does not handle error 122.
     */
    public void verifyAccount(String deviceId, final AccountCheckCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        DeleteDeviceRequest request = new DeleteDeviceRequest();
        request.deleteDevice(deviceId, UserPrefs.getInstance().getToken(appContext),
                new DeleteDeviceRequest.DeleteDeviceListener() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Joins the IDs with commas, so ["A","B"] becomes "A,B", and passes the UTF-8 bytes to native.
     * It returns false when logged out, for a null or empty list, or if an exception is thrown;
     * otherwise it returns native's result.
     */
    public boolean getDeviceStatus(List<String> deviceIds) {
        if (!isLoggedIn()) {
            return false;
        }
        boolean result = false;
        if (deviceIds != null) {
            if (deviceIds.size() > 0) {
                try {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < deviceIds.size(); ++i) {
                        buffer.append(deviceIds.get(i));
                        if (!(i == deviceIds.size() - 1)) {
                            buffer.append(",");
                        }
                    }
                    byte[] data = buffer.toString().getBytes("utf-8");
                    result = native_getDeviceStatus(data, data.length);
                } catch (Exception ignored) {

                }
            }
        }
        return result;
    }

    public interface DeleteAccountCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * On success the caller's callback runs first. The session is then expired and torn down, and
     * onTokenExpired fires as well, so the app sees both events.
     */
    public void deleteAccount(final DeleteAccountCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        DestroyAccountRequest request = new DestroyAccountRequest();
        request.destroyAccount(UserPrefs.getInstance().getToken(appContext),
                new DestroyAccountRequest.DestroyAccountListener() {
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        UserPrefs.getInstance().setToken(appContext, "expired");
                        deinitP2PConnection();
                        if (deviceCallback != null) {
                            deviceCallback.onTokenExpired();
                        }
                    }
                });
    }

    /**
     * Checks the count again when it runs, so a resume that lands between scheduling and execution
     * keeps the session, even apart from the removeCallbacks done in onActivityResumed.
     */
    private Runnable stopP2pRunnable = new Runnable() {
        @Override
        public void run() {
            if (activityCount == 0) {
                deinitP2PConnection();
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume cancels any pending teardown and, when logged in, starts P2P if it is not
        // already running.
        ++activityCount;
        Log.e("JNat", "onActivityResumed:" + activityCount + " " + activity.getClass().getName());
        mainHandler.removeCallbacks(stopP2pRunnable);
        if (isLoggedIn()) {
            initP2PConnection(appContext);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When the count reaches zero, teardown is scheduled 10 000 ms later, after removing any
        // earlier pending copy so only one is queued. For example, a pause at 0 s followed by a
        // resume at 4 s cancels it; with no resume, the session closes at 10 s.
        --activityCount;
        Log.e("JNat", "onActivityPaused:" + activityCount + " " + activity.getClass().getName());
        if (activityCount == 0) {
            // Tear down the P2P connection when the app stays in background
            mainHandler.removeCallbacks(stopP2pRunnable);
            mainHandler.postDelayed(stopP2pRunnable, 10 * 1000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface UpdateDeviceCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends the device ID, the needDirPassword flag and the stored token through
     * EnableCloudRequest.enableCloudStorage; error 122 expires the session.
     */
    public void updateDevice(String deviceId, boolean needDirPassword, final UpdateDeviceCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        EnableCloudRequest request = new EnableCloudRequest();
        request.enableCloudStorage(deviceId, needDirPassword, UserPrefs.getInstance().getToken(appContext),
                new EnableCloudRequest.CloudStorageListener() {
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    // Version is packed as major(8 bits) << 32 | minor(8 bits) << 24 | patch(24 bits)
    public String formatVersion(long version) {
        // For example, 4328521731 (0x102000003) formats as "1.2.3": bits 32–39 give 1, bits 24–31
        // give 2 and the low 24 bits give 3.
        return ((version >> 32) & 0xFF) + "." +
                ((version >> 24) & 0xFF) + "." +
                (version & 0xFFFFFF);
    }

    public long parseVersion(String versionStr) {
        String[] verSplitArr = versionStr.split("\\.");
        if (verSplitArr.length != 3) {
            return 0;
        }
        int major = 0, minor = 0, patch = 0;
        try {
            major = Integer.valueOf(verSplitArr[0]);
            minor = Integer.valueOf(verSplitArr[1]);
            patch = Integer.valueOf(verSplitArr[2]);
        } catch (Exception ignored) {
            return 0;
        }
        // The casts to long come before the shifts, so the major field really lands in bits 32–39.
        // Each field is masked, so "1.300.3" stores minor 300 & 0xFF = 44.
        return (long) (major & 0xFF) << 32 | (long) (minor & 0xFF) << 24 | (patch & 0xFFFFFF);
    }

    public interface LanDownloadCallback {
        void onProgress(int taskId, int percent);

        void onResult(int taskId, int errorCode);
    }

    /**
     * Ignores its key and iv parameters and always passes null and 0 to the native routine,
     * together with the UTF-8 bytes of data and the string itself. It returns "" when native
     * reports a non-positive length.
     */
    private String encryptToString(byte[] key, int keyLen, byte[] iv, int ivLen, String data) {
        try {
            byte[] outBytes = new byte[2048];

            int outLen = தீவிர(null, 0, data.getBytes("utf-8"), data.getBytes("utf-8").length, data, outBytes);
            if (outLen > 0) {
                return new String(outBytes, 0, outLen);
            }
        } catch (UnsupportedEncodingException e) {

        }
        return "";
    }

    public interface UserInfoCallback {
        void onError(int errorCode);

        void onSuccess(String mail, long createTimeSec);
    }

    /**
     * Calls DynamicCodeRequest with the stored token and forwards the mail address and account
     * creation time in seconds.
     */
    public void getUserInfo(final UserInfoCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        DynamicCodeRequest request = new DynamicCodeRequest();
        request.send(UserPrefs.getInstance().getToken(appContext), new DynamicCodeRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }

            @Override
            public void onSuccess(String mail, long createTimeSec) {
                if (callback != null) {
                    callback.onSuccess(mail, createTimeSec);
                }
            }
        });
    }

    /**
     * Most methods are called on the main thread through mainHandler. onRenderAudio is called
     * directly on the native callback's thread. onTokenExpired and onDeviceListChanged may also
     * run on whatever thread a request or queue callback uses, because some paths call them
     * without posting.
     */
    public interface DeviceCallback {
        void onDeviceListChanged();

        void onDeviceReply(String deviceId, boolean success);

        void onConnected(String deviceId, int type, int resolution, byte[] extension, int extensionSize);

        void onDisconnected(String deviceId);

        void onDownloadStart(String deviceId, String fileName, int fileSize);

        void onDownloadProgress(String deviceId, int percent);

        void onDownloadEnd(String deviceId);

        void onDeviceMessage(String deviceId, int result);

        void onConnectFailed(String deviceId, int errorCode);

        void onFirstRenderVideo(String deviceId, int resolution);

        void onRenderAudio(int handleId, final byte[] audio, int sample_count, int timestamp);

        void onServerConnected();

        void onServerDisconnected();

        void onTokenExpired();

        void onCloudVideoList(String deviceId, String list, List<String> fileList);

        void onCloudVideoError(int errorCode, long value, String deviceId);
    }

    /**
     * onRenderAudio is called directly on the native thread; the other three methods are posted to
     * the main looper.
     */
    public interface Mp4PlayerCallback {
        void onLoaded(int width, int height, int channelCount, long duration);

        void onPlaying(long timestamp, long duration);

        void onPause(long timestamp, long duration);

        void onRenderAudio(final byte[] buffer, int sampleCount, int timestamp);
    }

    public interface AddDeviceCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Passes all device fields and the stored token to AddSharedDeviceRequest and forwards its
     * result; error 122 gets no special handling here.
     */
    public void addCloudDevice(String id, String name, String model, int version, String sharePwd, int adminLevel, final AddDeviceCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        AddSharedDeviceRequest request = new AddSharedDeviceRequest();
        request.send(id, name, model, version, sharePwd, adminLevel, UserPrefs.getInstance().getToken(appContext),
                new AddSharedDeviceRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public interface ModifyPasswordCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends the old and new password with the level through DeviceEditRequest; errors go to the
     * caller, and 122 does not expire the session.
     */
    public void modifyPassword(String deviceId, String oldPwd, String newPwd, int level, final ModifyPasswordCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        DeviceEditRequest request = new DeviceEditRequest();
        request.send(deviceId, oldPwd, newPwd, level, UserPrefs.getInstance().getToken(appContext),
                new DeviceEditRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public interface UpdateNicknameCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Sends the device ID and new name through DeleteSharedDeviceRequest.send with the stored
     * token and reports its outcome.
     */
    public void updateNickname(String devId, String newName, final UpdateNicknameCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        DeleteSharedDeviceRequest request = new DeleteSharedDeviceRequest();
        request.send(devId, newName, UserPrefs.getInstance().getToken(appContext),
                new DeleteSharedDeviceRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public interface CloudCredentialsCallback {
        void onError(int errorCode);

        void onSuccess(String cloudAccessId, String cloudAccessToken, String cloudSecurityToken, String cloudExpiredTime);
    }

    /**
     * Calls CheckUpdateRequest.checkUpdate. The four strings from onUpdateAvailable go in order
     * into onSuccess's four parameters, so newTs arrives as cloudAccessId and devicePwd as
     * cloudExpiredTime.
     */
    public void getCloudCredentials(String deviceId, String deviceAlias, String oldTs, final CloudCredentialsCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.checkUpdate(deviceId, deviceAlias, oldTs, UserPrefs.getInstance().getToken(appContext),
                new CheckUpdateRequest.CheckUpdateListener() {
                    @Override
                    public void onUpdateAvailable(String newTs, String deviceAlias, String deviceName, String devicePwd) {
                        if (callback != null) {
                            callback.onSuccess(newTs, deviceAlias, deviceName, devicePwd);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }
                });
    }

    public interface RegisterCallback {
        void onError(int errorCode);

        void onSuccess();
    }

    /**
     * Passes the ID, alias, password and add mode with the stored token to
     * AddDeviceRequest.addDevice and forwards the outcome.
     */
    public void registerDevice(String deviceId, String alias, String password, int addMode, final RegisterCallback callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError(9999);
            }
            return;
        }
        AddDeviceRequest request = new AddDeviceRequest();
        request.addDevice(deviceId, alias, password, addMode, UserPrefs.getInstance().getToken(appContext),
                new AddDeviceRequest.AddDeviceListener() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) {
                            callback.onError(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public boolean isMp4Playing() {
        return native_mp4_isPlaying();
    }

    public void pauseMp4() {
        native_mp4_pause();
    }

    public void playMp4() {
        native_mp4_play();
    }

    public void seekMp4(long offset) {
        native_mp4_seek(offset);
    }

    public void setMp4Mode(int mode) {
        native_mp4_setMode(mode);
    }

    /**
     * Returns whether hardware decoding ended up enabled. Below API 16 it is forced off and
     * returns false, and a request to disable also returns false.
     */
    public boolean setHardwareDecodeEnable(boolean enabled) {
        if (enabled) {
            int version = Build.VERSION.SDK_INT;
            if (version < 16) {
                native_setHardwareDecodeEnable(false);
                return false;
            } else {
                native_setHardwareDecodeEnable(enabled);
                return true;
            }
        } else {
            native_setHardwareDecodeEnable(enabled);
            return false;
        }
    }

    /**
     * Fetches only the server's list version first and downloads the full list only when that
     * differs from the stored one. The static refreshing flag is cleared on every outcome, so a
     * failed sync does not block later ones.
     */
    public void syncDeviceList() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        DeviceVersionRequest versionRequest = new DeviceVersionRequest();
        versionRequest.send(UserPrefs.getInstance().getToken(appContext), new DeviceVersionRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                refreshing = false;
            }

            @Override
            public void onVersion(int newVer) {
                int oldVer = UserPrefs.getInstance().getListVersion(appContext);
                // For example, with a stored version 5 and a server version 5, nothing more is
                // fetched. With a server version of 6, the list is downloaded and the listVersion
                // in that response is stored.
                if (oldVer != newVer) {
                    DeviceListRequest deviceListRequest = new DeviceListRequest();
                    deviceListRequest.send(UserPrefs.getInstance().getToken(appContext),
                            new DeviceListRequest.Callback() {
                                @Override
                                public void onError(int errorCode) {
                                    refreshing = false;
                                }

                                @Override
                                public void onSuccess(int devCount, String[] devIdArr, String[] devNameArr, String[] devModelArr, int[] devVersionArr, int[] devStateArr, int listVersion) {
                                    UserPrefs.getInstance().setListVersion(appContext, listVersion);
                                    List<DeviceInfo> newDeviceList = new ArrayList<>();
                                    for (int i = 0; i < devCount; ++i) {
                                        DeviceInfo device = new DeviceInfo();
                                        device.setDeviceId(devIdArr[i]);
                                        device.setDeviceName(devNameArr[i]);
                                        device.setPassword(devModelArr[i]);
                                        device.setDeviceType(devVersionArr[i]);
                                        device.setDeviceOnline(devStateArr[i] == 1);
                                        newDeviceList.add(device);
                                    }
                                    // The devices are replaced and the flag cleared before the app
                                    // is notified, so a sync started from onDeviceListChanged is
                                    // not skipped.
                                    DeviceManager.getInstance().replaceDevices(newDeviceList);
                                    refreshing = false;
                                    if (deviceCallback != null) {
                                        deviceCallback.onDeviceListChanged();
                                    }
                                }
                            });
                } else {
                    refreshing = false;
                }
            }
        });
    }

    /**
     * Returns the stored user ID, not the session token; getUserToken returns the token.
     */
    public String getAppToken() {
        return UserPrefs.getInstance().getUserId(appContext);
    }

    public String getUserToken() {
        return UserPrefs.getInstance().getToken(appContext);
    }

    /**
     * Registered in registerAppKey for CONNECTIVITY_ACTION. Each broadcast recomputes the network
     * type and pushes it to native, even while no P2P session is up.
     */
    BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netType = getNetType(appContext);
                setNetType(netType);
            }
        }
    };

    /**
     * If a cached entry's token expiry is later than now in epoch milliseconds, the URL is built
     * natively right away. Otherwise it starts a token request and returns "" now; the request's
     * result is cached, so a call made after it completes can build the URL.
     */
    public String getCloudVideoPlayUrl(String deviceId, String fileName) {
        if (!isLoggedIn()) {
            return "";
        }
        CloudTokenInfo info = DeviceManager.getInstance().getDeviceEntity(deviceId);
        if (info != null) {
            if (info.getCloudTokenExpiredTime() > System.currentTimeMillis()) {
                return native_getCloudVideoPlayUrl(info.getBucketService(), info.getBucketName(), info.getCloudAccessId(), info.getCloudAccessToken(), info.getCloudSecurityToken(),
                        deviceId, UserPrefs.getInstance().getUserId(appContext), fileName);
            }
        }
        requestCloudAccessToken(deviceId, new CloudTokenCallback() {
            @Override
            public void onError(int errorCode) {
                // Error 211 caches an all-zero entry and reports error 2, 300 reports 4, and 301
                // reports 3. Any other error code is only dropped here, and 122 was already
                // handled inside requestCloudAccessToken.
                if (errorCode == 211) {
                    Log.e("JNat", "error getCloudVideoPlayUrl cloud no open:" + deviceId);
                    // The zero expiry means later calls still see the entry as expired and request
                    // a new token.
                    DeviceManager.getInstance().saveDeviceEntity(deviceId, 0, "", "", "", "", "", 0, 0, 0);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(2, 0, deviceId);
                } else if (errorCode == 300) {
                    Log.e("JNat", "error getCloudVideoPlayUrl cloud no admin:" + deviceId);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(4, 0, deviceId);
                } else if (errorCode == 301) {
                    Log.e("JNat", "error getCloudVideoPlayUrl cloud no permission:" + deviceId);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(3, 0, deviceId);
                }
            }

            @Override
            public void onSuccess(int code, String deviceId, String bucketService, String bucketName, String accessId, String accessToken, String securityToken, long cloudExpiredTime, long tokenExpiredTime, int adminLevel) {
                // Codes 0, 2 and 3 are cached. Code 2 raises no event, code 0 reports error 2 and
                // code 3 reports error 1, each with tokenExpiredTime; any other code is neither
                // cached nor reported.
                if (code == 0 || code == 2 || code == 3) {
                    DeviceManager.getInstance().saveDeviceEntity(deviceId, code, bucketService, bucketName, accessId, accessToken, securityToken, cloudExpiredTime, tokenExpiredTime, adminLevel);
                }
                if (code != 2) {
                    if (deviceCallback != null) {
                        if (code == 0) {
                            Log.e("JNat", "error listCloudVideos cloud no open:" + deviceId);
                            deviceCallback.onCloudVideoError(2, tokenExpiredTime, deviceId);
                        } else if (code == 3) {
                            Log.e("JNat", "error listCloudVideos cloud expired:" + deviceId);
                            deviceCallback.onCloudVideoError(1, tokenExpiredTime, deviceId);
                        }
                    }
                }
            }
        });
        // Reached whenever no unexpired cached entry existed, whatever the request later returns.
        return "";
    }

    /**
     * Returns false when logged out or when no unexpired cached entry exists yet. A missing or expired entry
     * also starts a token request, whose result is cached for later calls.
     */
    public boolean downloadCloudVideo(String deviceId, String fileIndex, String fileName) {
        if (!isLoggedIn()) {
            return false;
        }
        CloudTokenInfo info = DeviceManager.getInstance().getDeviceEntity(deviceId);
        if (info == null || info.getCloudTokenExpiredTime() <= System.currentTimeMillis()) {
            // Uses the cached entry's device ID when there is one, otherwise the caller's; the
            // result handling matches getCloudVideoPlayUrl.
            requestCloudAccessToken(info == null ? deviceId : info.getDeviceId(), new CloudTokenCallback() {
                @Override
                public void onError(int errorCode) {
                    if (errorCode == 211) {
                        Log.e("JNat", "error downloadCloudVideo cloud no open:" + deviceId);
                        DeviceManager.getInstance().saveDeviceEntity(deviceId, 0, "", "", "", "", "", 0, 0, 0);
                        if (deviceCallback == null) {
                            return;
                        }
                        deviceCallback.onCloudVideoError(2, 0, deviceId);
                    } else if (errorCode == 300) {
                        Log.e("JNat", "error downloadCloudVideo cloud no admin:" + deviceId);
                        if (deviceCallback == null) {
                            return;
                        }
                        deviceCallback.onCloudVideoError(4, 0, deviceId);
                    } else if (errorCode == 301) {
                        Log.e("JNat", "error downloadCloudVideo cloud no permission:" + deviceId);
                        if (deviceCallback == null) {
                            return;
                        }
                        deviceCallback.onCloudVideoError(3, 0, deviceId);
                    }
                }

                @Override
                public void onSuccess(int code, String deviceId, String bucketService, String bucketName, String accessId, String accessToken, String securityToken, long cloudExpiredTime, long tokenExpiredTime, int adminLevel) {
                    if (code == 0 || code == 2 || code == 3) {
                        DeviceManager.getInstance().saveDeviceEntity(deviceId, code, bucketService, bucketName, accessId, accessToken, securityToken, cloudExpiredTime, tokenExpiredTime, adminLevel);
                    }
                    if (code != 2) {
                        if (deviceCallback != null) {
                            if (code == 0) {
                                Log.e("JNat", "error listCloudVideos cloud no open:" + deviceId);
                                deviceCallback.onCloudVideoError(2, tokenExpiredTime, deviceId);
                            } else if (code == 3) {
                                Log.e("JNat", "error listCloudVideos cloud expired:" + deviceId);
                                deviceCallback.onCloudVideoError(1, tokenExpiredTime, deviceId);
                            }
                        }
                    }
                }
            });
        }
        // Re-tests the same info read before the request was started, so a request that completes
        // in the meantime does not change this call's return value.
        if (info == null || info.getCloudTokenExpiredTime() <= System.currentTimeMillis()) {
            return false;
        }
        // Uses the cached credentials. Start, progress and end events later arrive through
        // jni_onDownloadCloudVideo.
        native_downloadCloudVideo(info.getBucketService(), info.getBucketName(), info.getCloudAccessId(), info.getCloudAccessToken(), info.getCloudSecurityToken(),
                deviceId, UserPrefs.getInstance().getUserId(appContext), fileIndex, fileName);
        return true;
    }

    /**
     * Always requests a fresh token instead of using the cache. It returns true once the request
     * is sent and false only when logged out; the listing arrives later through
     * jni_onListCloudVideos.
     */
    public boolean listCloudVideos(String deviceId, String marker) {
        if (!isLoggedIn()) {
            return false;
        }
        DeviceManager.getInstance().getDeviceEntity(deviceId);
        requestCloudAccessToken(deviceId, new CloudTokenCallback() {
            @Override
            public void onError(int errorCode) {
                if (errorCode == 211) {
                    DeviceManager.getInstance().saveDeviceEntity(deviceId, 0, "", "", "", "", "", 0, 0, 0);

                    Log.e("JNat", "error listCloudVideos cloud no open:" + deviceId);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(2, 0, deviceId);
                } else if (errorCode == 300) {
                    Log.e("JNat", "error listCloudVideos cloud no admin:" + deviceId);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(4, 0, deviceId);
                } else if (errorCode == 301) {
                    Log.e("JNat", "error listCloudVideos cloud no permission:" + deviceId);
                    if (deviceCallback == null) {
                        return;
                    }
                    deviceCallback.onCloudVideoError(3, 0, deviceId);
                }
            }

            @Override
            public void onSuccess(int code, String deviceId, String bucketService, String bucketName, String accessId, String accessToken, String securityToken, long cloudExpiredTime, long tokenExpiredTime, int adminLevel) {
                if (code == 0 || code == 2 || code == 3) {
                    Log.e("JNat", "updateDeviceCloudToken:" + deviceId);
                    DeviceManager.getInstance().saveDeviceEntity(deviceId, code, bucketService, bucketName, accessId, accessToken, securityToken, cloudExpiredTime, tokenExpiredTime, adminLevel);
                }
                // Only code 2 goes on to list files, using the credentials just received and the
                // caller's marker. Codes 0 and 3 report errors 2 and 1, as in the other cloud
                // methods.
                if (code == 2) {
                    native_listCloudVideos(bucketService, bucketName, accessId, accessToken, securityToken,
                            deviceId, UserPrefs.getInstance().getUserId(appContext), marker);
                } else {
                    if (deviceCallback != null) {
                        if (code == 0) {
                            Log.e("JNat", "error listCloudVideos cloud no open:" + deviceId);
                            deviceCallback.onCloudVideoError(2, tokenExpiredTime, deviceId);
                        } else if (code == 3) {
                            Log.e("JNat", "error listCloudVideos cloud expired:" + deviceId);
                            deviceCallback.onCloudVideoError(1, tokenExpiredTime, deviceId);
                        }
                    }
                }

            }
        });
        return true;
    }

    public boolean startRecordMp4(String deviceId, int channel, String name, String recordPath) {
        return native_startRecordMp4(deviceId, channel, name, recordPath);
    }

    public void stopRecordMp4(String deviceId, int channel) {
        native_stopRecordMp4(deviceId, channel);
    }

    public boolean isRecordingMp4(String deviceId, int channel) {
        return native_isRecordMp4(deviceId, channel);
    }

    public int encodeYuvToH264(byte[] yuvBytes, int offset, int width, int height, byte[] h264Bytes, int h264Offset, int bitrate, int fps, boolean keyFrame) {
        // The output capacity passed to native is always the full length of h264Bytes, whatever
        // h264Offset is; native's return value goes back to the caller unchanged.
        return native_encodeYUVToH264(yuvBytes, offset, width, height, h264Bytes, h264Bytes.length, h264Offset, bitrate, fps, keyFrame);
    }

    public int encodeYuvToMjpeg(byte[] yuvBytes, int offset, int width, int height, byte[] jpegBytes, int jpegOffset, int bitrate, int fps) {
        // As with the H.264 path, the whole jpegBytes length is passed as capacity and native's
        // int comes back unchanged.
        return native_encodeYUVToMJPEG(yuvBytes, offset, width, height, jpegBytes, jpegBytes.length, jpegOffset, bitrate, fps);
    }

    public boolean getArgbData(int index, int[] rgbData, int offset, int[] argb, int argbOffset) {
        return native_getARGBData(index, rgbData, offset, argb, argbOffset);
    }

    public int setFullScreen(int channelId, int full) {
        return native_glFullScreen(channelId, full);
    }

    public void enableMultiScreenMode(boolean enabled) {
        native_glEnableMultiScreenMode(enabled);
    }

    public void clearChannelScreenData(int channel) {
        native_glClearChannelScreenData(channel);
    }

    public void clearDeviceScreenData(String deviceId) {
        native_glClearDeviceScreenData(deviceId);
    }

    public void bindMultiDeviceToScreenChannel(String deviceId, int channel) {
        native_glBindMultiDeviceToScreenDataChannel(deviceId, channel);
    }

    public int initGl(int screenCount, int fps, int isYuvTrans) {
        return native_glInit(screenCount, fps, isYuvTrans);
    }

    public int getConnectedSize() {
        return native_getConnectedSize();
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getCloudAppId() {
        return cloudAppId;
    }

    public void setCloudAppId(String cloudAppId) {
        this.cloudAppId = cloudAppId;
    }

    public String getCloudAppKey() {
        return cloudAppKey;
    }

    public void setCloudAppKey(String cloudAppKey) {
        this.cloudAppKey = cloudAppKey;
    }

    public void setDeviceCallback(DeviceCallback callback) {
        deviceCallback = callback;
    }

    public void sendTransparentMessage(String deviceId, byte[] body, int len) {
        native_sendTransparentMessage(deviceId, body, len);
    }

    public void sendVideoBuffer(int handleId, byte[] buffer, int size, int format, int resolution, int fps, int extraData) {
        native_sendVideoBuffer(handleId, buffer, size, format, resolution, fps, extraData);
    }

    public void sendAudioBuffer(int handleId, byte[] buffer, int length, int sampleRate) {
        native_sendAudioBuffer(handleId, buffer, length, sampleRate);
    }

    public void refreshLanDevices() {
        native_refreshLANDevice();
    }

    public boolean connectToV2(final String deviceId, String password, int adminLevel, final boolean updateCloudToken) {
        return native_connectToV2(deviceId, password, adminLevel, updateCloudToken);
    }

    public boolean connectToPlayback(String deviceId, String password, String fileName, int fileSize) {
        return native_connectToPlayback(deviceId, password, fileName, fileSize);
    }

    public boolean connectTo(String deviceId, String password, int adminLevel) {
        return native_connectTo(deviceId, password, adminLevel);
    }

    public void disconnectDevice(String deviceId) {
        native_disconnect(deviceId);
    }

    public void disconnectAll() {
        native_disconnectAll();
    }

    public void setLanDownloadCallback(LanDownloadCallback callback) {
        lanDownloadCallback = callback;
    }

    public void setMp4PlayerCallback(Mp4PlayerCallback callback) {
        mp4PlayerCallback = callback;
    }

    public boolean loadMp4(String pathSrc, String pathImg) {
        return native_mp4_loadMp4(pathSrc, pathImg);
    }

    public void unloadMp4() {
        native_mp4_unloadMp4();
    }

    public int getMp4VideoDuration(String pathSrc, String timeSrc) {
        return native_mp4_getVideoDuration(pathSrc, timeSrc);
    }

    public boolean getMp4ThumbData(String pathSrc, String timeSrc, int[] rgbData, int offset, int[] imgData) {
        return native_mp4_getThumbData(pathSrc, timeSrc, rgbData, offset, imgData);
    }

    /**
     * Returns native's int unchanged; progress and result events for LAN downloads arrive through
     * LanDownloadCallback keyed by an int task ID.
     */
    public int startLanDownloadRecord(String deviceId, String fileName, String cloudToken, String recordPath) {
        return native_lan_download_record_file_start(deviceId, fileName, cloudToken, recordPath);
    }

    /**
     * Any stored token other than the literal "expired" counts as logged in; logout, error 122 and
     * the queue's pending event all store that literal.
     */
    public boolean isLoggedIn() {
        return !UserPrefs.getInstance().getToken(appContext).equals("expired");
    }

    /**
     * Marks the token expired and closes P2P, but unlike the error-122 path it neither calls
     * onTokenExpired nor clears the device list.
     */
    public void logout() {
        UserPrefs.getInstance().setToken(appContext, "expired");
        deinitP2PConnection();
    }

    public boolean isDeviceInLan(String idNum) {
        return native_isDeviceInLAN(idNum);
    }

    public int setFHDScreenChannelCount(int screenCount, int type) {
        return native_glChannelPage(screenCount, type);
    }

    public void setScreenChannelMap(int screenId, int channelId) {
        native_glSetScreenChannelMap(screenId, channelId);
    }

    public int getScreenChannelMap(int screenId) {
        return native_glGetScreenChannelMap(screenId);
    }

    public int setViewport(int screenId, int x, int y, int w, int h) {
        return native_glViewport(screenId, x, y, w, h);
    }

    public void renderGl(final byte[] rgb, int rgbLen) {
        native_glRender(rgb, rgbLen);
    }

    public void setRenderMode(int screenCount, int renderMode) {
        native_glRenderMode(screenCount, renderMode);
    }

    /**
     * All natives are static and resolve against the libraries loaded in the static block;
     * instance state reaches native only through arguments and native_setJNatCallback.
     */
    private static native void native_init(String accountId, String devKey);

    private static native void native_deInit();

    private static native int native_glInit(int number, int fps, int displayRatio);

    private static native int native_glDeinit(int type);

    private static native int native_glChannelPage(int channelCount, int type);

    private static native int native_glFullScreen(int channel, int isFullScreen);

    private static native int native_glClearChannelScreenData(int channel);

    private static native int native_glClearDeviceScreenData(String deviceId);

    private static native int native_glViewport(int screenId, int x, int y, int width, int height);

    private static native void native_glBindMultiDeviceToScreenDataChannel(String deviceId, int screenId);

    private static native void native_glEnableMultiScreenMode(boolean enabled);

    private static native void native_glRender(final byte[] rgb, int len);

    private static native void native_glRenderMode(int screenId, int renderMode);

    private static native void native_glSetScreenChannelMap(int screenId, int channelId);

    private static native int native_glGetScreenChannelMap(int screenId);

    private static native void native_setJNatCallback(Object object);

    private static native void native_refreshLANDevice();

    /**
     * Called only by encryptToString, which treats a positive return as the number of bytes
     * written into outBytes.
     */
    private static native int தீவிர(byte[] key, int keyLen, byte[] iv, int ivLen, String data, byte[] outBytes);

    /**
     * Called only by convertNativeString, which reads a positive return as the count of bytes
     * written into outBytes.
     */
    private static native int விரதீ(byte[] key, int keyLen, String data, byte[] outBytes);

    /**
     * Used by the host resolver installed in getInstance, which passes the resolver's expire value
     * as the second argument and reads the returned length from ipStr.
     */
    private static native int native_getHostByName(String url, int isThird, byte[] ipStr);

    private static native boolean native_getDeviceStatus(byte[] deviceIds, int len);

    private static native int native_getSignallingState();

    private static native void native_setHardwareDecodeEnable(boolean enabled);

    private static native boolean native_isRecordMp4(String deviceId, int channel);

    private static native boolean native_connectToV2(String deviceId, String password, int adminLevel, boolean updateCloudKey);

    private static native boolean native_connectTo(String deviceId, String password, int adminLevel);

    private static native boolean native_connectToPlayback(String deviceId, String password, String remoteFileName, int mode);

    private static native boolean native_isDeviceInLAN(String deviceId);

    private static native void native_disconnect(String deviceId);

    private static native void native_disconnectAll();

    private static native int native_lan_download_record_file_start(String deviceId, String password, String fileName, String path);

    private static native void native_lan_download_record_file_stop(int taskId);

    private static native int native_mp4_getVideoDuration(String pathSrc, String folderSrc);

    private static native boolean native_mp4_getThumbData(String pathSrc, String folderSrc, int[] pngData, int index, int[] imgSize);

    private static native void native_mp4_pause();

    private static native void native_mp4_play();

    private static native void native_mp4_seek(long timestamp);

    private static native void native_mp4_setMode(int mode);

    private static native boolean native_mp4_loadMp4(String pathSrc, String folderSrc);

    private static native void native_mp4_unloadMp4();

    private static native boolean native_mp4_isPlaying();

    private static native void native_listCloudVideos(String bucketService, String bucketName, String accessId, String accessToken, String securityToken, String deviceId, String userId, String marker);

    private static native void native_downloadCloudVideo(String bucketService, String bucketName, String accessId, String accessToken, String securityToken, String deviceId, String userId, String fileIndex, String fileName);

    private static native String native_getCloudVideoPlayUrl(String bucketService, String bucketName, String accessId, String accessToken, String securityToken, String deviceId, String userId, String fileIndex);

    private static native String native_getCloudVideoThumbUrl(String bucketService, String bucketName, String accessId, String accessToken, String securityToken, String deviceId, String userId, String fileIndex);

    private static native boolean native_startRecordMp4(String deviceId, int handleId, String path, String account);

    private static native void native_stopRecordMp4(String deviceId, int handleId);

    private static native boolean native_getARGBData(int device, int[] device_1, int index, int[] argb, int index_2);

    private static native int native_encodeYUVToH264(byte[] frameYuv, int frame_yuv_size, int width, int height, byte[] outbuf, int outbuf_size, int nal_index, int stream_bitrate, int stream_frame_rate, boolean first_frame);

    private static native int native_encodeYUVToMJPEG(byte[] frameYuv, int frame_yuv_size, int width, int height, byte[] outbuf, int outbuf_size, int nal_index, int stream_bitrate, int stream_frame_rate);

    private static native void native_setFishMode(boolean isFishMode);

    private static native void native_updateFishData(int w, int h);

    private static native int native_setEGLWindow(Surface window);

    private static native void native_sendVideoBuffer(int handleId, byte[] buffer, int size, int format, int resolution, int fps, int extraData);

    private static native void native_sendAudioBuffer(int handleId, byte[] buffer, int length, int sampleRate);

    private static native void native_sendTransparentMessage(String deviceId, byte[] body, int len);

    private static native int native_getConnectedSize();

    private static native void native_setCachePath(String path);

    private static native void native_setNetType(int netType);

    // info: comma separated entries of "deviceId|adminLevel|resolution|cloudExpTime|listVer|encodedUrl"
    @Override
    public void jni_onDeviceStatus(String info, boolean bResetDefault) {
        // The whole batch is skipped when no deviceCallback is set, so DeviceManager gets none of
        // these status updates in that case either.
        if (deviceCallback != null) {
            try {
                String device[] = info.split(",");
                // A malformed entry throws inside the loop, and the catch drops the rest of the
                // batch and the post; updates already applied for earlier entries remain in
                // DeviceManager.
                if (device.length > 0) {
                    String[] deviceIdArr = new String[device.length];
                    int[] resolutionArr = new int[device.length];
                    int[] adminLevelArr = new int[device.length];
                    boolean deviceChanged = false;

                    for (int i = 0; i < device.length; ++i) {
                        String[] deviceInfo = device[i].split("\\|");
                        String devId = deviceInfo[0];
                        int adminLevel = Integer.parseInt(deviceInfo[1]);
                        int resolution = Integer.parseInt(deviceInfo[2]);
                        long cloudExpTime = Long.parseLong(deviceInfo[3]);
                        long listVer = Long.parseLong(deviceInfo[4]);
                        // The sixth field must exist, or indexing throws, and it goes through the
                        // native string converter; the returned value is not kept.
                        convertNativeString(null, 0, deviceInfo[5]);

                        deviceIdArr[i] = devId;
                        resolutionArr[i] = resolution;
                        adminLevelArr[i] = adminLevel;

                        // Becomes true as soon as any entry names a device DeviceManager already
                        // knows, and then stays true.
                        if (!deviceChanged & DeviceManager.getInstance().getDevice(devId) != null) {
                            deviceChanged = true;
                        }
                        // Zero in a numeric field means "no value", so it does not overwrite the
                        // stored one; admin level is always written. For example, "D1|2|0|0|7|x"
                        // sets level 2 and value 7 and leaves mode and expiry alone.
                        if (resolution != 0) {
                            DeviceManager.getInstance().setDeviceMode(devId, resolution);
                        }
                        if (cloudExpTime != 0) {
                            DeviceManager.getInstance().setDeviceExpiry(devId, cloudExpTime);
                        }
                        if (listVer != 0) {
                            DeviceManager.getInstance().setDeviceValue(devId, listVer);
                        }
                        DeviceManager.getInstance().setDeviceLevel(devId, adminLevel);
                    }
                    final String[] finalDeviceIdArr = deviceIdArr;
                    final int[] finalResolutionArr = resolutionArr;
                    final int[] finalAdminLevelArr = adminLevelArr;
                    final boolean finalDeviceChanged = deviceChanged;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first entry of the batch goes to handleResponse, on the
                            // main thread; the list-changed event depends on whether any entry was
                            // a known device.
                            DeviceManager.getInstance().handleResponse(finalDeviceIdArr[0],
                                    finalAdminLevelArr[0], finalResolutionArr[0]);
                            if (deviceCallback != null && finalDeviceChanged) {
                                deviceCallback.onDeviceListChanged();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void jni_onConnectFailed(final String deviceId, final int errorCode) {
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onConnectFailed(deviceId, errorCode);
                }
            });
        }
    }

    @Override
    public void jni_onConnected(final String deviceId, final int handleId, final int resolution, final byte[] channelInfo, final int channelInfoSize) {
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onConnected(deviceId, handleId, resolution, channelInfo, channelInfoSize);
                }
            });
        }
    }

    @Override
    public void jni_onDownloadCloudVideo(final int code, final String deviceId, final String info, final int progress, final int size) {
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Code 1 starts a download with file name and size, 0 reports progress, and
                    // any other code ends it.
                    if (code == 1) {
                        deviceCallback.onDownloadStart(deviceId, info, size);
                    } else if (code == 0) {
                        deviceCallback.onDownloadProgress(deviceId, progress);
                    } else {
                        deviceCallback.onDownloadEnd(deviceId);
                    }
                }
            });
        }
    }

    @Override
    public void jni_onDisconnect(final String deviceId) {
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onDisconnected(deviceId);
                }
            });
        }
    }

    @Override
    public void jni_onFirstRenderVideo(String deviceId, int resolution) {
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onFirstRenderVideo(deviceId, resolution);
                }
            });
        }
    }

    @Override
    public void jni_onLANDownloadProgress(final int taskId, final int progress) {
        if (lanDownloadCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lanDownloadCallback.onProgress(taskId, progress);
                }
            });
        }
    }

    @Override
    public void jni_onLANDownloadResult(final int taskId, final int result) {
        if (lanDownloadCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    lanDownloadCallback.onResult(taskId, result);
                }
            });
        }
    }

    @Override
    public void jni_onListCloudVideos(final int code, final String deviceId, final String marker, final String list) {
        // With code 0 and a non-empty list, entries are split on commas and reduced to their last
        // path segment; for example, "u/d/cam_1_200.mp4" becomes "cam_1_200.mp4". The names are
        // then sorted newest first.
        List<CloudVideoFile> videoFileList = new ArrayList<>();
        if (code == 0 && !list.equals("")) {
            String[] fileArr = list.split(",");
            for (String file : fileArr) {
                String[] path = file.split("/");
                String fileName = path[path.length - 1];
                videoFileList.add(new CloudVideoFile(fileName));
            }
        }
        Collections.sort(videoFileList);
        final List<String> fileNameList = new ArrayList<>();
        for (int i = 0; i < videoFileList.size(); ++i) {
            fileNameList.add(videoFileList.get(i).fileName);
        }
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any non-zero code reports error 5 with no file list; otherwise the marker is
                    // passed on so the app can page through results.
                    if (code != 0) {
                        Log.e("JNat", "error onListCloudVideos oss:" + code);
                        deviceCallback.onCloudVideoError(5, 0, deviceId);
                    } else {
                        deviceCallback.onCloudVideoList(deviceId, marker, fileNameList);
                    }
                }
            });
        }
    }

    @Override
    public void jni_onMp4PlayerLoaded(final int width, final int height, final int channelCount, final long duration) {
        if (mp4PlayerCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mp4PlayerCallback.onLoaded(width, height, channelCount, duration);
                }
            });
        }
    }

    @Override
    public void jni_onMp4PlayerPause(final long timestamp, final long duration) {
        if (mp4PlayerCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mp4PlayerCallback.onPause(timestamp, duration);
                }
            });
        }
    }

    @Override
    public void jni_onMp4PlayerPlaying(final long timestamp, final long duration) {
        if (mp4PlayerCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mp4PlayerCallback.onPlaying(timestamp, duration);
                }
            });
        }
    }

    @Override
    public void jni_onMp4PlayerRenderAudio(byte[] audio, int sampleCount, int timestamp) {
        if (mp4PlayerCallback != null) {
            mp4PlayerCallback.onRenderAudio(audio, sampleCount, timestamp);
        }
    }

    @Override
    public void jni_onReceivedDeviceReply(final String deviceId, final byte[] data, final int size) {
        // The reply needs at least 5 bytes, and 6 for command 3. Bytes 2 and 3 form a big-endian
        // type, so 0x10 0x02 gives 0x1002.
        byte bDevice = data[0];
        byte bEdition = data[1];
        int type = (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
        // Replies other than 0x1002 go to the pending request tasks
        if (type != 0x1002) {
            RequestTask.dispatchReply(deviceId, data, size);
        } else {
            final byte command = data[4];
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For type 0x1002, command 0 reports success and 3 reports a device message
                    // whose result is the signed byte data[5]; any other command reports failure.
                    if (command == 0) {
                        if (deviceCallback == null) {
                            return;
                        }
                        deviceCallback.onDeviceReply(deviceId, true);
                    } else if (command == 3) {
                        int result = data[5];
                        if (deviceCallback != null) {
                            deviceCallback.onDeviceMessage(deviceId, result);
                        }
                    } else {
                        if (deviceCallback == null) {
                            return;
                        }
                        deviceCallback.onDeviceReply(deviceId, false);
                    }
                }
            });
        }
    }

    @Override
    public void jni_onRenderAudio(final int handleId, final byte[] audio, int sampleCount, int timestamp) {
        // Not posted: audio goes to the app on the native thread, which keeps per-frame handling
        // off the main looper.
        if (deviceCallback != null) {
            deviceCallback.onRenderAudio(handleId, audio, sampleCount, timestamp);
        }
    }

    @Override
    public void jni_onServerConnected() {
        // Refreshes device status and re-checks the stored token. onServerConnected is posted
        // right away, without waiting for the check; only error 122 from the check expires the
        // session.
        DeviceManager.getInstance().refreshDeviceStatus(true);
        VerifyTokenRequest request = new VerifyTokenRequest();
        request.send(appContext, UserPrefs.getInstance().getToken(appContext),
                new VerifyTokenRequest.Callback() {
                    @Override
                    public void onError(int errorCode) {
                        if (errorCode == 122) {
                            UserPrefs.getInstance().setToken(appContext, "expired");
                            deinitP2PConnection();
                            if (deviceCallback != null) {
                                deviceCallback.onTokenExpired();
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onServerConnected();
                }
            });
        }
    }

    @Override
    public void jni_onServerDisconnect() {
        // Sets admin level 0 for every known device, so no device keeps a server-granted level
        // while the server link is down. Then onServerDisconnected and onDeviceListChanged are
        // posted in that order.
        List<DeviceInfo> devList = DeviceManager.getInstance().getSortedDevices();
        for (DeviceInfo di : devList) {
            DeviceManager.getInstance().setDeviceLevel(di.getDeviceId(), 0);
        }
        if (deviceCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceCallback.onServerDisconnected();
                    deviceCallback.onDeviceListChanged();
                }
            });
        }
    }
}
