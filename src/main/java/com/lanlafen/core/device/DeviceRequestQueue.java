/*
 * Runs stored device requests against the server one at a time on its own thread. enqueue writes a
 * request through RequestQueueDao and wakes the thread. run takes the lowest-id request for the
 * account and dispatches it by operate to processAdd, processDelete or processUpdate, each of
 * which starts an asynchronous JNat call with busy set. The JNat callback deletes the stored
 * request on success or on a settled error, or keeps it and asks for a 10-second backoff on codes
 * 122, -1 and 9999. It then clears busy and notifies the lock so the loop moves on.
 */
package com.lanlafen.core.device;

import android.content.Context;
import android.util.Log;

import com.lanlafen.core.JNat;

import java.util.List;

public class DeviceRequestQueue implements Runnable {

    /**
     * onPending follows code 122 with the request kept; onFinished follows removal after success
     * or a settled error; codes -1 and 9999 trigger neither.
     */
    public interface QueueListener {
        void onFinished();
        void onPending();
    }

    public interface QueueAccountProxy {
        String getAccount();
        Context getContext();
    }

    private static DeviceRequestQueue instance;
    /**
     * Static, so start3 creates at most one worker thread in the process.
     */
    private static boolean running;

    private QueueAccountProxy accountProxy;
    private QueueListener listener;

    private Object lock = new Object();
    private Thread thread = null;

    /**
     * True from dispatch until the JNat callback calls finishRequest; while it is set, run waits
     * on lock instead of dispatching, which keeps requests strictly one at a time.
     */
    private boolean busy = false;
    /**
     * Set by finishRequest(true); it makes the next loop pass sleep 10 seconds before acting, so a
     * kept request is not retried at once.
     */
    private boolean backoff = false;

    public static DeviceRequestQueue getInstance() {
        if (instance == null) {
            synchronized (DeviceRequestQueue.class) {

                if (instance == null) {
                    instance = new DeviceRequestQueue();

                }
            }
        }
        return instance;
    }

    /**
     * Loads all of the account's rows sorted by id and returns the first, or null without a proxy
     * or when the queue is empty.
     */
    private DeviceRequest fetchNextRequest() {
        if (accountProxy != null) {
            Context context = accountProxy.getContext();
            List<DeviceRequest> requests = new RequestQueueDao(context).queryRequests(context, accountProxy.getAccount());
            if (requests.size() > 0) {
                return requests.get(0);
            }
        }
        return null;
    }

    /**
     * Request data that no longer parses is deleted straight away with busy left false, so the
     * loop goes on to the next row.
     */
    private void processAdd(final DeviceRequest request) {

        final DeviceInfo dev = DeviceInfo.fromRequestData(request.requestData);
        if (dev == null) {
            new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
            return;
        }
        busy = true;
        Log.e("JDeviceRequestQueue", "request add:" + dev.getDeviceId());

        JNat.getInstance().registerDevice(dev.getDeviceId(), dev.getDeviceKey(),
                dev.getDevicePassword(), dev.getAppType(), new JNat.RegisterCallback(){

                    @Override
                    public void onError(int code) {
                        // Code 122 keeps the request and signals pending; -1 and 9999 keep it
                        // silently; any other error code removes it as settled and logs it with
                        // the success message.
                        if (code == 122) {
                            finishRequest(true);
                            if (listener != null) {
                                listener.onPending();
                            }
                        } else if (code == -1 || code == 9999) {
                            Log.e("JDeviceRequestQueue", "add device to server failed:" + dev.getDeviceId() + " code:" + code);
                            finishRequest(true);
                        } else {
                            new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                            Log.e("JDeviceRequestQueue", "add device to server success:" + dev.getDeviceId() + " code:" + code);

                            finishRequest(false);
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                    }

                    @Override
                    public void onSuccess() {
                        new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                        finishRequest(false);
                        // After the server accepts, the device goes to DeviceManager.addDevice; if
                        // DeviceManager already stored it when queuing the request, that call only
                        // logs a duplicate.
                        DeviceManager.getInstance().addDevice(dev);
                        Log.e("JDeviceRequestQueue", "add device to server success:" + dev.getDeviceId());
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
    }

    /**
     * Same flow as processAdd, with the server step done by JNat.verifyAccount on the device id;
     * when DeviceManager.deleteDevice queued the request, the local entry is already gone.
     */
    private void processDelete(final DeviceRequest request) {

        final DeviceInfo dev = DeviceInfo.fromRequestData(request.requestData);
        if (dev == null) {
            new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
            return;
        }
        busy = true;
        Log.e("JDeviceRequestQueue", "request delete:" + dev.getDeviceId());
        JNat.getInstance().verifyAccount(dev.getDeviceId(), new JNat.AccountCheckCallback() {
            @Override
            public void onError(int code) {

                if (code == 122) {
                    finishRequest(true);
                    if (listener != null) {
                        listener.onPending();
                    }
                } else if (code == -1 || code == 9999) {
                    Log.e("JDeviceRequestQueue", "delete device to server failed:" + dev.getDeviceId() + " code:" + code);
                    finishRequest(true);
                } else {
                    new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                    Log.e("JDeviceRequestQueue", "delete device to server success:" + dev.getDeviceId() + " code:" + code);
                    finishRequest(false);

                    if (listener != null) {
                        listener.onFinished();
                    }
                }

            }

            @Override
            public void onSuccess() {
                new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                finishRequest(false);
                Log.e("JDeviceRequestQueue", "delete device to server success:" + dev.getDeviceId());
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
    }

    /**
     * Same flow again, through JNat.modifyPassword with the device's key, password and app type;
     * nothing local changes on success.
     */
    private void processUpdate(final DeviceRequest request) {

        final DeviceInfo dev = DeviceInfo.fromRequestData(request.requestData);
        if (dev == null) {
            new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
            return;
        }
        busy = true;
        Log.e("JDeviceRequestQueue", "request update:" + dev.getDeviceId());
        JNat.getInstance().modifyPassword(dev.getDeviceId(), dev.getDeviceKey(),
                dev.getDevicePassword(), dev.getAppType(), new JNat.ModifyPasswordCallback(){

                    @Override
                    public void onError(int code) {
                        if (code == 122) {
                            finishRequest(true);
                            if (listener != null) {
                                listener.onPending();
                            }
                        } else if (code == -1 || code == 9999) {
                            Log.e("JDeviceRequestQueue", "update device to server failed:" + dev.getDeviceId() + " code:" + code);
                            finishRequest(true);
                        } else {
                            new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                            Log.e("JDeviceRequestQueue", "update device to server success:" + dev.getDeviceId() + " code:" + code);
                            finishRequest(false);
                            if (listener != null) {
                                listener.onFinished();
                            }
                        }

                    }

                    @Override
                    public void onSuccess() {
                        new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                        finishRequest(false);
                        Log.e("JDeviceRequestQueue", "update device to server success:" + dev.getDeviceId());
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });

    }

    /**
     * Records the backoff choice, clears busy and wakes run. The notify is needed because run may
     * be waiting on lock while busy; without it the loop would stay blocked until the next
     * enqueue.
     */
    private void finishRequest(boolean withBackoff) {
        backoff = withBackoff;
        busy = false;
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without a proxy the request is only logged and dropped. Otherwise it is persisted first, so
     * it stays until processed, and only then is the worker woken.
     */
    public void enqueue(DeviceRequest request) {

        if (accountProxy != null) {
            Context context = accountProxy.getContext();
            new RequestQueueDao(context).insertRequest(context, request, accountProxy.getAccount());
            synchronized (lock) {
                try {
                    lock.notifyAll();
                } catch (Exception e) {
                }
            }
        } else {
            Log.e("JDeviceRequestQueue", "error addRequestQueue null==mAccountProxy");
        }
    }

    public void setAccountProxy(QueueAccountProxy proxy) {
        accountProxy = proxy;
    }

    public void setListener(QueueListener queueListener) {
        listener = queueListener;
    }

    /**
     * Repeat calls do nothing, because only the first call finds running false.
     */
    public void start3() {
        synchronized (this) {
            if (!running) {
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }
    }


    public void run() {
        Log.e("JDeviceRequestQueue", "request queue manager run");

        while (running) {
            try {
                DeviceRequest request = fetchNextRequest();

                // Sleep after a kept request; the request fetched above is then dispatched on this
                // same pass.
                if (backoff) {
                    Thread.sleep(10000);
                    backoff = false;
                }

                // With an empty account the loop only sleeps 2 seconds and checks again, without
                // dispatching.
                if (accountProxy.getAccount().equals("")) {
                    Thread.sleep(2000);
                    continue;
                }
                if (request == null || busy) {
                    synchronized (lock) {
                        try {
                            // Checked again under the lock so that an enqueue or finishRequest
                            // between the fetch and the wait is not lost: its notify comes either
                            // before this check, which then sees the change, or after wait has
                            // started.
                            if (busy || fetchNextRequest() == null)
                                lock.wait();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // operate: 0 = add, 1 = delete, 2 = update
                    if (request.operate == 0) {
                        processAdd(request);
                        continue;
                    }
                    if (request.operate == 1) {
                        processDelete(request);
                        continue;
                    }
                    if (request.operate == 2) {
                        processUpdate(request);
                        continue;
                    }
                    // An unknown operate value is deleted; otherwise it would stay at the head of
                    // the queue and be fetched on every pass.
                    new RequestQueueDao(accountProxy.getContext()).deleteRequest(accountProxy.getContext(), request.requestId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("JDeviceRequestQueue", "request queue manager stop");
    }
}
