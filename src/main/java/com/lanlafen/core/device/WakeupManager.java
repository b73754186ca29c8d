/*
 * Runs a background loop that, once a second, sends a version query to each device that reports it
 * needs waking and whose expiry is one of three listed values. Per-device counts and last-send
 * times, guarded by lock, cap this at five attempts. The second attempt waits at least 15 seconds
 * after the first, and each later one at least 5 seconds after the previous. reset clears both
 * maps so that every device may be woken again.
 */
package com.lanlafen.core.device;

import android.util.Log;

import com.lanlafen.core.DeviceCommands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WakeupManager {


    private static WakeupManager instance = null;
    private Thread thread = null;
    private Object lock = new Object();

    /**
     * Attempts sent per device id; a missing id means none.
     */
    Map<String, Integer> wakeCounts = new HashMap<String, Integer>();
    /**
     * Time of the last attempt per id in milliseconds; a missing id reads as 0, which passes both
     * spacing checks.
     */
    Map<String, Long> lastWakeTimes = new HashMap<String, Long>();

    private Runnable wakeupTask = new Runnable(){
        @Override
        public void run() {
            while(true) {
                List<DeviceInfo> deviceInfos = DeviceManager.getInstance().getSortedDevices();
                for (DeviceInfo info : deviceInfos){
                    if (info.isWakeupNeeded() && isWakeupEnabled(info.getExpiry())) {
                        synchronized (lock) {
                            int count = 0;
                            long time = 0;
                            if (wakeCounts.containsKey(info.getDeviceId())) {
                                count = wakeCounts.get(info.getDeviceId());
                            }
                            if (lastWakeTimes.containsKey(info.getDeviceId())) {
                                time = lastWakeTimes.get(info.getDeviceId());
                            }

                            // Once five attempts have been sent, the device is skipped until
                            // reset.
                            if (count >= 5)
                                continue;
                            if (count == 1 && System.currentTimeMillis() - time < 15000)
                                continue;
                            if (count != 1 && System.currentTimeMillis() - time < 5000)
                                continue;
                            // Each attempt uses its own DeviceCommands with 10 retries and no
                            // callback; the count rises when the query is sent, whatever the
                            // reply.
                            DeviceCommands commands = new DeviceCommands();
                            commands.setRetryCount(10);
                            commands.getDeviceVersion(info.getDeviceId(), info.getDevicePassword(), null);
                            count++;
                            long times = System.currentTimeMillis();
                            Log.e("wakeup", "wake up:" + info.getDeviceId() + " times:" + count);
                            wakeCounts.put(info.getDeviceId(), count);
                            lastWakeTimes.put(info.getDeviceId(), times);
                        }
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The worker thread starts on the first call, under the class lock.
     */
    public static WakeupManager getInstance() {
        synchronized (WakeupManager.class) {
            if (instance == null) {
                instance = new WakeupManager();
                instance.thread = new Thread(instance.wakeupTask);
                instance.thread.start();
            }
            return instance;
        }
    }

    /**
     * True only for the three exact values listed here.
     */
    private boolean isWakeupEnabled(long expiry) {
        if (expiry == 21031600005l || expiry == 23031500003l || expiry == 23041200001l)
            return true;
        return false;
    }

    public void reset() {
        synchronized (lock) {
            wakeCounts.clear();
            lastWakeTimes.clear();
        }
    }
}
