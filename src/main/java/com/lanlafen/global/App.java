/*
 * Android Application subclass that starts the push SDK, records whether the default locale lays
 * out right-to-left, and in the process whose name equals the package name publishes itself as the
 * static instance and configures JNat. Push messages become notifications through
 * showNotification, which picks one of four channels from the sound and vibration preferences.
 * ensureNotificationChannel creates the same channel and reports whether notifications can appear.
 * Most methods here and in AppStorage reach preferences and paths through the static instance,
 * which this class assigns only in onCreate, so they need that setup to have run first.
 */
package com.lanlafen.global;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lanlafen.core.JNat;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.push.PushClickActivity;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.List;
import java.util.Locale;

public class App extends Application {
    /**
     * Assigned only in onCreate and only in the main process. ensureNotificationChannel calls
     * methods on it directly, so calling that earlier or in another process throws a
     * NullPointerException.
     */
    public static App instance;
    /**
     * True for any right-to-left default locale (Hebrew as well as Arabic). It is read once in
     * onCreate and is not recomputed if the locale changes later.
     */
    public static boolean isArab;

    /**
     * Serves both as the notification id and as the PendingIntent request code, and is incremented
     * after each notify. Each notification therefore gets its own slot and its own PendingIntent
     * instead of replacing the last one. The count starts again at 0 in every new process.
     */
    int notifyId = 0;

    /**
     * Links this device's push registration to the account. Failures reach onFailed and are
     * logged without any retry.
     */
    public void bindAccount(String account) {
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("APP", "bind account success:" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Log.e("APP", "bind account failed -- errorcode:" + s + " -- errorMessage:" + s1);
            }
        });
    }

    /**
     * Reverses bindAccount. Failures are dropped.
     */
    public void unbindAccount() {
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("APP", "unbind account success:" + s);
            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

    /**
     * 显示推送通知，通知通道按当前声音/振动设置选择
     */
    public void showNotification(String deviceID, String title, String body) {
        Log.e("MyMessageReceiver", title + " " + body);
        String content = body;
        // Appends the display time on a second line, so a body of "Door opened" becomes "Door
        // opened" followed by a newline and the time as DensityUtil formats it.
        content += "\n" + DensityUtil.formatTime(instance, System.currentTimeMillis());
        //创建一个NotificationManager的引用
        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = this.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // From API 26 a channel's sound and vibration cannot be changed once it is created. Each
        // preference combination therefore gets its own channel id, the package name plus a
        // suffix, and a channel is created only when that id is absent. This block mirrors
        // ensureNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Suffix -0 has both sound and vibration, -1 vibrates only, -2 has sound only, and -3
            // has neither.
            if (AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                //id随便指定，但必须与下面的channelId一样
                String channelId = this.getPackageName() + "-" + 0;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            } else if (!AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                String channelId = this.getPackageName() + "-" + 1;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(null, null);
                    channel.enableVibration(true);
                    // Android reads the array as alternating off and on durations in milliseconds:
                    // wait 100, vibrate 200, then wait 100.
                    channel.setVibrationPattern(new long[]{100, 200, 100});
                    notificationManager.createNotificationChannel(channel);
                }
            } else if (AppPreferences.getInstance().isNotificationSound(instance) && !AppPreferences.getInstance().isNotificationVibrate(instance)) {
                String channelId = this.getPackageName() + "-" + 2;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
            } else {
                String channelId = this.getPackageName() + "-" + 3;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeats the four-way choice above so the builder targets the channel that was just
            // ensured. If these two conditions fall out of step, notifications go to a channel
            // that was never created, and Android does not show them.
            String channelId = AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance) ? this.getPackageName() + "-" + 0 : (!AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) ? this.getPackageName() + "-" + 1 : (AppPreferences.getInstance().isNotificationSound(instance) && !AppPreferences.getInstance().isNotificationVibrate(instance)) ? this.getPackageName() + "-" + 2 : this.getPackageName() + "-" + 3;
            builder = new NotificationCompat.Builder(this, channelId);
            builder.setChannelId(channelId);
        } else {
            // Channels don't exist below API 26, so the builder gets no channel id and sound and
            // vibration come from the defaults set further down.
            builder = new NotificationCompat.Builder(this);
        }
        //设置点击跳转
        Intent intent = new Intent();
        intent.setClass(this, PushClickActivity.class);
        intent.putExtra("deviceID", deviceID);
        // The deviceID extra lets PushClickActivity know which device the tapped notification
        // refers to. A distinct request code per notification keeps FLAG_UPDATE_CURRENT from
        // overwriting the extra of an earlier, still-visible notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder standardNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No priority or defaults are set on this path, because from API 26 the channel's
            // importance and settings govern how the notification behaves.
            standardNotification =
                    builder.setContentTitle(title)
                            .setContentText(content)
                            .setSubText("子内容")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            NotificationCompat.Builder intentIo =
                    builder.setContentTitle(title)
                            .setContentText(content)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                            .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // Priority 2 is PRIORITY_MAX, which on pre-channel versions makes the notification
                // as prominent as it can be. The defaults set here are replaced by the
                // preference-based setDefaults call below, because every SDK level reaching this
                // branch is at most 26.
                standardNotification = intentIo.setDefaults(Notification.DEFAULT_ALL).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pendingIntent)
                        .setPriority(2)
                        .setSound(null);
            } else {
                standardNotification = intentIo.setContentIntent(pendingIntent).setPriority(2);
            }
        }
        standardNotification.setWhen(System.currentTimeMillis());
        // This check also includes API 26, where the channel settings take precedence. In effect
        // the defaults and the single zero-length vibration pattern matter only on pre-O devices.
        if (Build.VERSION.SDK_INT <= 26) {
            if (AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else if (!AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            } else if (AppPreferences.getInstance().isNotificationSound(instance) && !AppPreferences.getInstance().isNotificationVibrate(instance)) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                // A one-element pattern of 0 ms means no vibration, which matches leaving
                // DEFAULT_VIBRATE out of the defaults.
                builder.setVibrate(new long[]{0});
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setVibrate(new long[]{0});
            }
        }
        // builder and standardNotification are the same object, because each NotificationCompat
        // setter returns the builder itself. build() therefore sees every setting made through
        // either name.
        Notification notification = builder.build();
        //将通知显示出来
        notificationManager.notify(notifyId, notification);
        notifyId++;
    }

    /**
     * 按当前声音/振动设置创建通知通道，并返回通知是否可用
     */
    public static boolean ensureNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager)
                instance.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = instance.getString(R.string.app_name);
        String channelId;
        // The ids and channel settings match showNotification's, so a channel created here is the
        // one that showNotification later posts to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                channelId = instance.getPackageName() + "-" + 0;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
                // Each branch checks only the channel that matches the current preferences. If the
                // user blocked channel -0 but the preferences now select -2, the result depends on
                // -2 alone.
                return isNotificationEnabled(instance, channelId);
            } else if (!AppPreferences.getInstance().isNotificationSound(instance) && AppPreferences.getInstance().isNotificationVibrate(instance)) {
                channelId = instance.getPackageName() + "-" + 1;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(null, null);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{100, 200, 100});
                    notificationManager.createNotificationChannel(channel);
                }
                return isNotificationEnabled(instance, channelId);
            } else if (AppPreferences.getInstance().isNotificationSound(instance) && !AppPreferences.getInstance().isNotificationVibrate(instance)) {
                channelId = instance.getPackageName() + "-" + 2;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
                return isNotificationEnabled(instance, channelId);
            } else {
                channelId = instance.getPackageName() + "-" + 3;
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(channelId, appName, importance);
                    channel.setBypassDnd(true);
                    channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    channel.setImportance(importance);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
                return isNotificationEnabled(instance, channelId);
            }
        } else {
            // Below API 26 there are no channels and isNotificationEnabled returns before reading
            // the id, so the empty string is never used.
            return isNotificationEnabled(instance, "");
        }
    }

    /**
     * 判断通知权限
     */
    private static boolean isNotificationEnabled(Context context, String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app-wide switch is part of every outcome, because a blocked app shows nothing
        // whatever each channel's importance is.
        boolean areNotificationsEnabled = manager.areNotificationsEnabled();
        if (null == notificationManager || Build.VERSION.SDK_INT < 26) {
            return areNotificationsEnabled;
        }
        //获取当前通道
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if (null == notificationChannel) { //通道没获取到默认走根据系统判断
            return areNotificationsEnabled;
        }
        // 结合判断当前通道与系统类是否开启
        return areNotificationsEnabled && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list. It returns null
     * when the list is null or no entry matches, and onCreate then skips the main-process setup.
     */
    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == android.os.Process.myPid()) {
                if (processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset before the check so it stays false below API 17, where the layout direction is not
        // read.
        isArab = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.content.pm.ApplicationInfo info = this.getApplicationInfo();
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                isArab = true;
            }
        }
        Log.e("APP", "isArab:" + isArab);
        // Runs in every process that creates this Application, before the main-process check, so
        // push registration is not limited to the main process.
        initPush(this);
        //多进程
        String name = getProcessName(this);
        if (name != null) {
            Log.e("APP", "app init process name:" + name);
            // The instance == null guard limits the JNat setup to one run per process, and only in
            // the process named after the package.
            if (name.equals(getApplicationContext().getPackageName()) && instance == null) {
                instance = this;
                // Gives JNat the app key and the cloud id and key before the decode setting is
                // applied.
                JNat.getInstance().registerAppKey(this, "svSz4LLzlPaWqujX3T/i0FKq3WJc3DIb4Hk=");
                JNat.getInstance().setCloudAppId("YOUR_CLOUD_APP_ID");
                JNat.getInstance().setCloudAppKey("YOUR_CLOUD_APP_KEY");
                // Sends the saved hardware-decode preference to JNat and stores JNat's returned
                // value in its place. The preference then follows what JNat reports rather than
                // what was asked for.
                boolean backHard = AppPreferences.getInstance().isHardwareDecodeEnabled(instance);
                boolean currHard = JNat.getInstance().setHardwareDecodeEnable(backHard);
                AppPreferences.getInstance().setHardwareDecodeEnabled(instance, currHard);
            }
        }
    }

    /**
     * 初始化阿里云推送通道
     */
    private void initPush(Application application) {
        PushInitConfig.Builder builder = new PushInitConfig.Builder().application(application);
        // Passing false to both disable options keeps the push channel process and its heartbeat
        // on.
        builder.disableChannelProcess(false);
        builder.disableChannelProcessHeartbeat(false);
        PushServiceFactory.init(builder.build());
        PushServiceFactory.init(application);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setLogLevel(0);
        // Registration completes asynchronously. Both callbacks only log, so nothing retries a
        // failed registration and callers learn nothing of the outcome.
        pushService.register(application, new CommonCallback() {
            @Override
            public void onSuccess(String deviceId) {
                Log.e("APP", "init cloudchannel success " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("APP", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }
}
