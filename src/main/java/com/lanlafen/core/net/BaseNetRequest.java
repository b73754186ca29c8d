/*
 * Shared plumbing for the app's HTTP calls. A subclass packs its arguments into a RequestParams
 * and starts a RequestTask, and on that worker thread its sendRequest calls postJson or
 * postJsonWithAuth. The task retries through a weighted host list and finally posts the last
 * parsed JSON to onResponse on the main looper. Each post wraps the body map in an envelope with a
 * nonce, a millisecond timestamp and a SHA-1 signature, encrypts it with the static Cipher,
 * resolves the current host through the static HostResolver and POSTs it over HTTP to port 8090.
 * failCount, hostIndex and host are per-object state shared by the retry loop and the post
 * methods.
 */
package com.lanlafen.core.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlafen.core.digest.DigestUtil;

public abstract class BaseNetRequest {
    /**
     * Set only by postJson: it holds the response text after a 200 and otherwise the HTTP status
     * as a string. It is one static value shared by every request and thread, and it is left
     * unchanged when an exception occurs.
     */
    public static String lastResponse = "";

    public interface HostResolver {
        public String resolve(String originHost, int timeout);
    }

    public interface Cipher {
        public String encrypt(String sSrc);
        public String decrypt(String sSrc);
    }

    /**
     * Order matters here: initHosts puts the first entry into the rotation three times and the
     * second entry once.
     */
    protected static final String[] apiHosts = { "api1.service.example", "api2.service.example" };
    private static HostResolver serverResolver;
    private static Cipher cipher;

    /**
     * Counts the attempts made by the current task; it is reset to 0 when the task's run starts,
     * and shouldRetry compares it with 4.
     */
    protected int failCount = 0;
    protected List<String> hostList = new ArrayList<>();
    protected int hostIndex = 0;
    protected String host;
    /**
     * Bound to the main looper, so onResponse runs on the UI thread whichever thread made the
     * request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseNetRequest() {
        initHosts();
    }

    public static void setServerResolver(HostResolver resolver) {
        serverResolver = resolver;
    }

    public static void setCipher(Cipher c) { cipher = c; };

    protected class RequestParams {

    }

    protected class RequestTask {

        public RequestParams params;
        private WeakReference<BaseNetRequest> owner;

        private Thread thread = null;

        public RequestTask(RequestParams req, WeakReference<BaseNetRequest> req2) {
            params = req;
            owner = req2;
            // The thread is built here but only runs on start(), which must be called once per
            // task, since starting a Thread twice throws.
            thread = new Thread(task);
        }

        public void start() {
            thread.start();
        }

        private Runnable task = new Runnable() {

            @Override
            public void run() {
                JSONObject json = null;
                failCount = 0;
                // Each pass is one attempt. The loop stops early once a reply has a body with a
                // code other than -1, including non-zero error codes. A code of -1, a missing body
                // or code, or unparsable text moves to the next host and tries again. Example:
                // replies with codes -1, -1, 0 make three attempts, on hostList entries 0, 1 and
                // 2.
                while (shouldRetry()) {
                    ++failCount;
                    String result = owner.get().sendRequest(params);
                    try {
                        // An empty or non-JSON reply throws here, and json keeps the last object
                        // that did parse, so after four failures the listener may still receive an
                        // earlier -1 reply.
                        json = new JSONObject(result);
                        if (json.has("body")) {
                            Log.i("BaseNetRequest", "request success:" + result);
                            JSONObject body = json.getJSONObject("body");
                            if (body.has("code")) {
                                int code = body.getInt("code");
                                if(code != 0) {
                                    Log.i("BaseNetRequest", "request warn:" + body.toString());
                                }
                                if (code != -1) {
                                    break;
                                }
                            }
                        } else {
                            Log.i("BaseNetRequest", "request failed:" + result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every attempt not ended by break, the fourth included, so
                    // hostIndex moves on even when no retry follows.
                    nextHost();
                }
                // json is null only when no attempt parsed. The {"errcode":999} object has no
                // "body" key, so every request subclass here reports it as error -1.
                if (json == null) {
                    try {
                        json = new JSONObject("{\"errcode\":999}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A final copy is needed so the anonymous Runnable below can capture it.
                final JSONObject result = json;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.get().onResponse(result);
                    }
                });
            }
        };
    }

    protected abstract void onResponse(JSONObject response);

    protected abstract String sendRequest(RequestParams req);

    /**
     * Builds the rotation [first, first, first, second] and selects index 0. This is called from
     * the constructor, so host is set before any request. With four attempts, a run tries the
     * first host three times and the second host last.
     */
    protected void initHosts() {
        hostList.clear();
        hostIndex = 0;

        hostList.add(apiHosts[0]);
        hostList.add(apiHosts[0]);
        hostList.add(apiHosts[0]);
        hostList.add(apiHosts[1]);

        setHost(hostList.get(hostIndex));
    }

    protected void setHost(String h) {
        host = h;
    }

    protected String encrypt(String sSrc) {
        return cipher.encrypt(sSrc);
    }

    protected String decrypt(String sSrc) {
        return cipher.decrypt(sSrc);
    }

    protected boolean shouldRetry() {
        return failCount < 4;
    }

    /**
     * Advances one entry and wraps to 0 past the end: with four entries the index runs 0, 1, 2, 3,
     * 0.
     */
    protected void nextHost() {
        ++hostIndex;
        String nextHost;
        if (hostIndex < hostList.size()) {
            nextHost = hostList.get(hostIndex);
        } else {
            hostIndex = 0;
            nextHost = hostList.get(0);
        }
        setHost(nextHost);
    }

    /**
     * Returns the raw reply text after a 200; the reply does not go through decrypt. It returns ""
     * on any other status or on an exception, and the retry loop treats "" as unparsable and moves
     * on.
     */
    public String postJson(HashMap<String, String> params, String op) {
        String response = "";

        HttpURLConnection con = null;
        BufferedInputStream buffer = null;
        ByteArrayOutputStream bos = null;

        try {
            JSONObject body = new JSONObject();
            // A null value in the map removes that key from the JSON body rather than sending
            // null.
            for (String k : params.keySet()) {
                body.put(k, params.get(k));
            }

            JSONObject header = new JSONObject();
            String random = DigestUtil.generateUuid();
            long timestamp = System.currentTimeMillis();
            header.put("nonceStr", random);
            header.put("expires", String.valueOf(timestamp));
            // The signature is the SHA-1 of the decimal timestamp immediately followed by the
            // nonce, with no separator; the same timestamp string goes in "expires".
            String signature = DigestUtil.sha1(new StringBuffer().append(timestamp).append(random).toString());
            header.put("signature", signature);

            JSONObject data = new JSONObject();
            // Header and body are stored as JSON strings, not as nested objects, so the envelope
            // carries two escaped strings.
            data.put("header", header.toString());
            data.put("body", body.toString());

            // fall back to the plain host name when it can't be resolved
            String ip = serverResolver.resolve(host, 2000);
            if (ip == null || "".equals(ip)) {
                ip = host;
            }

            String url = "http://" + ip + ":8090/" + op;
            Log.i("BaseNetRequest", "dopost:" + op + " server:" + host + "->" + ip);

            // The whole envelope, header included, passes through the static cipher. If no cipher
            // or resolver was set, the call throws, is caught below, and the attempt returns "".
            String content = encrypt(data.toString());

            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            // Content-Length counts the UTF-8 bytes of the ciphertext, the same bytes written
            // below, so characters beyond ASCII are counted by their encoded size.
            con.setRequestProperty("Content-Length", String.valueOf(content.toString().getBytes("utf-8").length));
            con.setRequestMethod("POST");

            // 开始发送数据
            OutputStream os = con.getOutputStream();
            os.write(content.getBytes("utf-8"));
            os.flush();
            os.close();

            // Only status 200 yields a body; any other status leaves response as "", so the task
            // retries.
            if (con.getResponseCode() == 200) {
                buffer = new BufferedInputStream(con.getInputStream());
                bos = new ByteArrayOutputStream();
                // 建立缓冲区
                byte[] buf = new byte[512];
                int size;
                // 写数据
                while ((size = buffer.read(buf)) != -1) {
                    bos.write(buf, 0, size);
                }

                response = new String(bos.toByteArray(), "utf-8");
                lastResponse = response;
            } else {
                Log.i("BaseNetRequest", "HttpPost request failed1:" + con.getResponseCode());
                lastResponse = String.valueOf(con.getResponseCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("BaseNetRequest", "HttpPost request failed2:" + e.getMessage());
        } finally {
            // bos is created right after buffer, so whenever buffer is non-null both streams exist
            // to close.
            if (buffer != null) {
                try {
                    buffer.close();
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        return response;
    }

    /**
     * Builds the same envelope as postJson, with the same encryption and host handling, and adds
     * an "authorization" header carrying auth unchanged. Unlike postJson, it does not update
     * lastResponse, and it disconnects the connection in every outcome.
     */
    public String postJsonWithAuth(HashMap<String, String> params, String op, String auth) {
        String response = "";

        HttpURLConnection con = null;
        BufferedInputStream buffer = null;
        ByteArrayOutputStream bos = null;

        try {
            JSONObject body = new JSONObject();
            for (String k : params.keySet()) {
                body.put(k, params.get(k));
            }

            JSONObject header = new JSONObject();
            String random = DigestUtil.generateUuid();
            long timestamp = System.currentTimeMillis();
            header.put("nonceStr", random);
            header.put("expires", String.valueOf(timestamp));
            String signature = DigestUtil.sha1(new StringBuffer().append(timestamp).append(random).toString());
            header.put("signature", signature);

            JSONObject data = new JSONObject();
            data.put("header", header.toString());
            data.put("body", body.toString());

            // fall back to the plain host name when it can't be resolved
            String ip = serverResolver.resolve(host, 2000);
            if (ip == null || "".equals(ip)) {
                ip = host;
            }

            String url = "http://" + ip + ":8090/" + op;
            Log.i("BaseNetRequest", "dopost:" + op + " server:" + host + "->" + ip);
            Log.i("BaseNetRequest", url);
            String content = encrypt(data.toString());
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("authorization", auth);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Length", String.valueOf(content.toString().getBytes("utf-8").length));
            con.setRequestMethod("POST");

            // 开始发送数据
            OutputStream os = con.getOutputStream();
            os.write(content.getBytes("utf-8"));
            os.flush();
            os.close();

            if (con.getResponseCode() == 200) {
                buffer = new BufferedInputStream(con.getInputStream());
                bos = new ByteArrayOutputStream();
                // 建立缓冲区
                byte[] buf = new byte[512];
                int size;
                // 写数据
                while ((size = buffer.read(buf)) != -1) {
                    bos.write(buf, 0, size);
                }

                response = new String(bos.toByteArray(), "utf-8");
            } else {
                Log.i("BaseNetRequest", "HttpPost request failed1:" + con.getResponseCode());
            }

        } catch (Exception e) {
            Log.i("BaseNetRequest", "HttpPost request failed2:" + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
            if (buffer != null) {
                try {
                    buffer.close();
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        return response;
    }

}
