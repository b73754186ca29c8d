/*
 * Polls a device for per-channel power, charge state and signal on a background thread, and caches
 * the latest values in three nine-slot arrays that the getters read. start and restart spawn a
 * thread running pollLoop, which sends one getPowerValue request at a time through DeviceCommands
 * and then waits. The callback clears queryPending, fills the arrays at the reported channel and
 * notifies the listener. The running flag is shared with the thread; stop, start and restart clear
 * it and join the old thread before making other changes.
 */
package com.lanlafen.global;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlafen.core.DeviceCommands;

public class DevicePowerMonitor {

    private static DevicePowerMonitor instance = null;

    /**
     * Takes the class lock on every call, not only the first.
     */
    public static DevicePowerMonitor getInstance() {
        synchronized (DevicePowerMonitor.class) {
            if (instance == null) {
                synchronized (DevicePowerMonitor.class) {
                    instance = new DevicePowerMonitor();
                }
            }
            return instance;
        }
    }

    public interface PowerListener {
        void onPowerChanged();
    }

    private PowerListener listener;
    private Thread pollThread = null;
    private volatile boolean running = false;
    private String deviceId = "";
    private String deviceToken = "";
    private boolean queryPending = false;
    private int powerLevel = 0;
    private int retryCount = 0;
    /**
     * Indices 9 and up return -1, which is also what an unfilled or reset slot holds, so callers
     * cannot tell the two apart. A negative channelId throws ArrayIndexOutOfBoundsException.
     */
    public int getChargeState(int channelId){
        if(channelId >= 9){
            return -1;
        }
        return chargeStates[channelId];
    }
    public int getPower(int channelId) {
        if(channelId >= 9){
            return -1;
        }
        return powers[channelId];
    }

    public int getSignal(int channelId) {
        if(channelId >= 9){
            return -1;
        }
        return signals[channelId];
    }

    DeviceCommands client = new DeviceCommands();
    /**
     * There is one slot per channel, 0 to 8, and -1 means no value has been received; stop
     * replaces each array with a fresh one of -1s.
     */
    int[] powers = {-1,-1,-1,-1,-1,-1,-1,-1,-1};
    int[] chargeStates = {-1,-1,-1,-1,-1,-1,-1,-1,-1};
    int[] signals = {-1,-1,-1,-1,-1,-1,-1,-1,-1};

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pollLoop = new Runnable() {
        @Override
        public void run() {
            Log.e("DevicePowerHelper","DevicePowerHelper start");
            retryCount = 0;
            while (running) {
                // queryPending stays true until the callback runs, so a slow or missing reply
                // holds off any further request while the loop keeps waiting.
                if(!queryPending) {
                    queryPending = true;
                    Log.e("DevicePowerHelper","get device:"+deviceId+" power:"+powerLevel);
                    client.getPowerValue(deviceId, deviceToken, powerLevel, new DeviceCommands.PowerValueCallback() {
                        @Override
                        public void onPowerValue(String deviceID, int code, int channelID,int power,int chargeState,int signal) {
                            queryPending = false;
                            // A power of -1 counts as no reading: the slots keep their old values
                            // and retryCount is not reset.
                            if (power != -1) {
                                retryCount = 0;
                                powers[channelID] = power;
                                chargeStates[channelID] = chargeState;
                                signals[channelID] = signal;
                                if(listener != null){
                                    listener.onPowerChanged();
                                }
                            }
                            Log.e("DevicePowerHelper","get device:"+deviceID+" power:"+power+" chargeState:"+chargeState+" signal:"+signal+" channelID:"+channelID);
                        }
                    });
                }

                // Sets the delay before the next round. Once the powerLevel slot has a value, the
                // wait is 60 s. While it is still -1, retryCount grows: rounds 1 to 4 wait 2000
                // ms, and later rounds wait (retryCount-5)*5000 ms, i.e. 0, 5000 and 10000 ms for
                // rounds 5, 6 and 7.
                int timeoutMs = 60000;
                // powerLevel indexes the arrays directly, so it must be 0 to 8 or this line
                // throws.
                if(powers[powerLevel] == -1) {
                    retryCount++;
                    if (retryCount < 5) {
                        timeoutMs = 2000;
                    } else {
                        timeoutMs = (retryCount-5) * 5000;
                    }
                    int slept = 0;
                    // Sleeping in 200 ms steps and checking running at each step lets a stop or
                    // restart join within about 200 ms instead of waiting out the whole delay.
                    while (slept < timeoutMs) {
                        if (!running) break;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        slept += 200;
                    }
                }
                else{
                    int slept = 0;
                    // 小步循环，随时响应 stop()
                    while (slept < timeoutMs) {
                        if (!running) break;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        slept += 200;
                    }
                }
                if (!running) break;
            }
            Log.e("DevicePowerHelper","DevicePowerHelper stop");

        }
    };


    public void setListener(PowerListener l) {
        this.listener = l;
    }


    /**
     * Stores the new target before stopping any previous thread, then starts a fresh one. Unlike
     * restart, it leaves queryPending, the client and the cached arrays as they were.
     */
    public void start(String deviceId,String deviceToken, int level) {
        this.powerLevel = level;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        if (pollThread != null) {
            running = false;
            try {
                pollThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pollThread = null;
        }
        running = true;
        pollThread = new Thread(pollLoop);
        pollThread.start();
    }

    /**
     * Joins the thread first, then refills the arrays with -1 and resets the client, so the
     * getters report no data until a new poll succeeds.
     */
    public void stop() {
        running = false;
        if (pollThread != null) {
            try {
                pollThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pollThread = null;
        }
        powers = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        chargeStates = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        signals = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        queryPending = false;
        client.reset();
    }

    /**
     * Keeps deviceId, token and cached values. Clearing queryPending lets the new thread send its
     * first request at once, even if a reply to the old thread never arrived.
     */
    public void restart(int userSetAccuracy) {
        powerLevel = userSetAccuracy;
        if (pollThread != null) {
            running = false;
            try {
                pollThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pollThread = null;
        }
        running = true;
        queryPending = false;
        client.reset();
        pollThread = new Thread(pollLoop);
        pollThread.start();
    }
}
