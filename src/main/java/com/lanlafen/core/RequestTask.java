/*
 * Sends a request to one device repeatedly until a matching reply arrives or a timeout passes,
 * then reports the outcome on the main thread. start registers the task in the static activeTasks
 * list and runs the send loop on a new thread. dispatchReply offers each incoming message to every
 * active task through handleReply and the subclass's matchesReply; matched tasks store the reply
 * and leave the list. The worker sees the volatile flags, stops, and posts onReply or the
 * TimeoutCallback to the main looper.
 */
package com.lanlafen.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlafen.QRSetWifi2Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestTask implements Runnable{
    private static Object lock = new java.lang.Object();
    private static List<RequestTask> activeTasks = new ArrayList<RequestTask>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Thread thread = null;
    private volatile boolean running = false;
    /**
     * In milliseconds, and -1 never times out. Only waiting time counts: with timeout 10000 and
     * interval 4000, the data is sent at 0, 4000 and 8000 ms of waiting, and the check at 12000
     * ends the task.
     */
    private int timeout = -1;
    /**
     * Waiting runs in 100 ms steps, so a value of 250 behaves as 300 ms.
     */
    private int resendInterval = 4000;
    private byte[] data;
    private byte[] reply;
    private volatile boolean replied = false;
    private String deviceId;
    private TimeoutCallback callback;
    private String tag = "";

    public interface TimeoutCallback{
        public void onTimeout();
    }

    /**
     * data needs at least four bytes; bytes 2 and 3 form a big-endian id that is only logged.
     */
    public static void dispatchReply(String deviceId,byte[] data,int length){
        byte type = data[0];
        byte flag = data[1];
        int subId = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        Log.e("JControl", "jni_onTransparentMessage:"+subId);
        synchronized (lock){
            // Matches are collected first and removed afterwards, because removing from
            // activeTasks inside its own for-each would throw ConcurrentModificationException.
            // Several tasks may take the same reply.
            List<RequestTask> taskList = new ArrayList<RequestTask>();
            for(RequestTask task:activeTasks){
                if(task.handleReply(deviceId,data)){
                    taskList.add(task);
                }
            }

            for(RequestTask task:taskList){
                if(activeTasks.contains(task)){
                    activeTasks.remove(task);
                }
            }
        }
    }

    /**
     * Clearing running makes the worker leave its loop after its current send or 100 ms sleep.
     * With replied and timedOut both false, its posted runnable then calls neither onReply nor the
     * timeout callback. Joining while holding lock blocks dispatchReply until the worker ends.
     */
    public void cancel(){
        synchronized (lock){
            running = false;
            replied = false;

            if(thread!=null){
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thread = null;
            }
            if(activeTasks.contains(this)){
                activeTasks.remove(this);
            }
        }
    }

    /**
     * Does nothing unless deviceId is non-empty and data is set. A restart waits for the previous
     * send thread to finish before it creates a new one.
     */
    protected void start(){
        if(deviceId!=null&&!"".equals(deviceId)&&data!=null){
            cancel();

            synchronized (lock){
                running = false;
                replied = false;

                if(thread!=null){
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    thread = null;
                }
                if(!activeTasks.contains(this))
                    activeTasks.add(this);
                replied = false;
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }
    }

    public String getDeviceId(){
        return deviceId;
    }

    protected abstract void onReply(String deviceId,byte[]reply);
    public boolean handleReply(String deviceId,byte[]reply){
        if(running&&matchesReply(deviceId,reply)){
            if(deviceId.equals(this.deviceId)){
                running = false;
                // reply is written before the volatile replied flag, so code that sees replied as
                // true also sees the reply.
                this.reply = reply;
                replied = true;

                return true;
            }
        }

        return false;
    }

    public void setData(byte[] data){
        this.data = data;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public void setCallback(TimeoutCallback callback){
        this.callback = callback;
    }

    public void setResendInterval(int resendInterval){
        this.resendInterval = resendInterval;
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    public void setTimeout(int timeout){
        this.timeout = timeout;
    }

    protected abstract boolean matchesReply(String deviceId,byte[] reply);

    private boolean timedOut = false;
    @Override
    public void run(){
        int time = 0;
        timedOut = false;
        while(running&&!replied){
            if(timeout!=-1&&time>=timeout){
                timedOut = true;
                running = false;
                break;
            }

            // data needs at least two bytes, read as a big-endian type.
            int subType = ((data[0]&0xff)<<8)|(data[1]&0xff);
            Log.e("JControl", "JControl tag:"+tag+" deviceID:"+deviceId+" "+subType);

            if(subType==0x1061){
                JNat.getInstance().refreshLanDevices();
            }

            QRSetWifi2Activity.pendingMessage +="send:"+deviceId+" subType:"+subType+"\n";

            if(subType==0x1061){
                JNat.getInstance().getDeviceStatus(null);
            }
            JNat.getInstance().sendTransparentMessage(deviceId, data, data.length);

            int sub = 0;
            // Exits early once handleReply or cancel clears running, so a reply is acted on within
            // about 100 ms.
            while(running&&sub<resendInterval&&!replied){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sub = sub + 100;
            }

            time = time+sub;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                if(replied){
                    onReply(deviceId,reply);
                }else if(timedOut && callback!=null){
                    callback.onTimeout();
                }
                if(timedOut){
                    synchronized (lock){
                        // A task restarted by start before this runnable ran has running true
                        // again and stays registered. Replied tasks were already removed by
                        // dispatchReply.
                        if(!running){
                            activeTasks.remove(RequestTask.this);
                        }
                    }
                }
            }
        });
    }
}
