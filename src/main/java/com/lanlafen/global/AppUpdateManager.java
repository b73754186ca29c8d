/*
 * Checks a remote XML config for a newer app version and downloads that version's APK into the
 * app's cache directory. Each check and each download runs on its own background thread, and
 * results go to registered listeners on the main thread through a Handler. checkForUpdate compares
 * the packed remote version with the built-in one and fetches locale-specific update notes only
 * when the remote version is newer. downloadApk is then called with the reported version string
 * and streams the file while posting progress. The checking and downloading flags make a second
 * call return early while one is in progress, and cancelDownload clears downloading to stop the
 * copy loop.
 */
package com.lanlafen.global;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppUpdateManager
{
    /**
     * Set before the check thread starts and cleared at the end of that thread, just after the
     * result is posted.
     */
    private boolean checking = false;
    /**
     * Volatile because the download loop reads it on the worker thread while cancelDownload writes
     * it from another thread.
     */
    private volatile boolean downloading = false;
    private static AppUpdateManager instance;
    /**
     * Iterated inside runnables posted to the main thread, so listeners are called there.
     */
    private List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper so every listener callback runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface UpdateListener
    {
        /**
         * success is true only when the remote version is strictly newer and its notes were
         * fetched; otherwise version and content arrive as empty strings.
         */
        void onUpdateChecked(boolean success, String version, String content);
        /**
         * Runs once per chunk read, with 0 to 100, or 0 throughout when the server sends no
         * content length.
         */
        void onDownloadProgress(int percent);
        /**
         * apkPath is the cached file path on success and an empty string on failure.
         */
        void onDownloadFinished(boolean success, String apkPath);
    }

    /**
     * Lazy singleton with a second null check inside the lock so only one instance is built.
     */
    public static AppUpdateManager getInstance()
    {
        if (instance == null)
        {
            synchronized (AppUpdateManager.class)
            {
                if (instance == null)
                    instance = new AppUpdateManager();
            }
        }
        return instance;
    }

    private AppUpdateManager()
    {
    }

    public void addListener(UpdateListener l)
    {
        listeners.add(l);
    }

    public void removeListener(UpdateListener l)
    {
        if (listeners.contains(l))
            listeners.remove(l);
    }

    public void cancelDownload()
    {
        downloading = false;
    }

    /**
     * Returns false without doing anything when a check is already running; returns true when a
     * new background check starts, and the outcome arrives later through onUpdateChecked.
     */
    public boolean checkForUpdate()
    {
        if (checking)
            return false;

        checking = true;
        Thread thread = new Thread()
        {
            public void run()
            {
                String version = "";
                String content = "";
                boolean success = false;

                try {
                    version = fetchRemoteVersion();
                    Log.e("AppUpdateManager", "24.6.18" + ":" + version);
                    // Both strings are packed before comparing: remote "1.2.4" gives 66052 and
                    // "1.2.3" gives 66051, so the notes are fetched; a malformed remote string
                    // gives -1, fails ver > 0, and is reported as no update.
                    long cur = parseVersionCode("24.6.18");
                    long ver = parseVersionCode(version);
                    if (cur > 0 && ver > 0 && ver > cur) {
                        content = fetchUpdateContent();
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into finals so the anonymous Runnable can capture them.
                final String version1 = version;
                final String content1 = content;
                final boolean success1 = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success1)
                        {
                            for (UpdateListener l : listeners)
                                l.onUpdateChecked(true, version1, content1);
                        }else {
                            for (UpdateListener l : listeners)
                                l.onUpdateChecked(false, "", "");
                        }
                    }
                });

                checking = false;
            }
        };
        thread.start();

        return true;
    }

    /**
     * The synchronized flag test makes a call made while a download runs return at once. version
     * names both the remote file and the local file.
     */
    public synchronized void downloadApk(final String version)
    {
        if (downloading)
            return;

        downloading = true;
        Thread thread = new Thread() {
            public void run() {
                AppStorage.createDirs();

                final String cacheDir = AppStorage.getCacheDir();
                File path = new File(cacheDir);
                int total = 0;
                HttpURLConnection conn = null;
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                boolean success = false;

                try {
                    // Jumps to the failure path when the cache directory still does not exist
                    // after createDirs.
                    if (!path.exists())
                        throw new Exception();

                    // FileOutputStream truncates an existing file of the same name, so a repeat
                    // download overwrites it.
                    File file = new File(cacheDir + "/" + version + ".apk");
                    output = new BufferedOutputStream(new FileOutputStream(file));
                    conn = (HttpURLConnection)(new URL("http://updates.example:18086/app/HomeApp/" + version + ".apk")).openConnection();
                    input = new BufferedInputStream(conn.getInputStream());
                    int contentLength = conn.getContentLength();
                    byte buffer[] = new byte[1024];
                    int read = 0;

                    // Stops early when the download is cancelled
                    while ( (read = input.read(buffer, 0, buffer.length)) != -1 && downloading) {
                        output.write(buffer, 0, read);
                        total += read;
                        // Float division avoids integer truncation to 0. For example, 512000 of
                        // 1024000 bytes gives 50.
                        final int percent = contentLength > 0 ? (int)(((float) total / contentLength) * 100) : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (UpdateListener l : listeners)
                                    l.onDownloadProgress(percent);
                            }
                        });
                    }
                    // With a known length, success needs every byte; with unknown length (-1),
                    // success means not cancelled. A cancelled download therefore reports failure.
                    success = contentLength < 0 ? downloading : (total == contentLength);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    // Output is closed first so buffered bytes reach the file before completion is
                    // posted.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                        if (conn != null)
                            conn.disconnect();
                    } catch (IOException ee) {}
                }

                final boolean finished = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (UpdateListener l : listeners)
                            l.onDownloadFinished(finished, finished ? cacheDir + "/" + version + ".apk" : "");
                    }
                });

                // Cleared only after the finish callback is posted, so another download can start
                // from then on.
                downloading = false;
            }
        };
        thread.start();
    }

    /**
     * Downloads the version config, reads it all as text and returns the text of its app_version
     * element. Any failure, including an empty body, is rethrown as a bare Exception for
     * checkForUpdate to treat as no update.
     */
    private String fetchRemoteVersion() throws Exception
    {
        String versionUrl = "http://updates.example:18086/app/HomeApp/version_config.xml";

        String version = "";
        BufferedInputStream input = null;
        HttpURLConnection conn = null;

        try
        {
            conn = (HttpURLConnection)(new URL(versionUrl).openConnection());
            // Limits only the connect phase to five seconds.
            conn.setConnectTimeout(5000);
            input = new BufferedInputStream(conn.getInputStream());
            String str = readText(input);
            if (str.equals(""))
                throw new Exception();

            version = getXmlValue(str, "app_version");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException ee) {
            }
        }

        return version;
    }

    /**
     * Returns the raw HTML notes: the Chinese page when the locale language ends with "zh",
     * otherwise the English page. Failure and empty bodies are rethrown like in
     * fetchRemoteVersion.
     */
    private String fetchUpdateContent() throws Exception
    {
        String lang = App.instance.getResources().getConfiguration().locale.getLanguage();
        String contentUrl = lang.endsWith("zh") ? "http://updates.example:18086/app/HomeApp/update_content_zh.html" : "http://updates.example:18086/app/HomeApp/update_content_en.html";

        String str = "";

        BufferedInputStream input = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection)(new URL(contentUrl).openConnection());
            conn.setConnectTimeout(5000);
            input = new BufferedInputStream(conn.getInputStream());
            str = readText(input);
            if (str.equals(""))
                throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (conn != null)
                    conn.disconnect();
            } catch (IOException ee) {
            }
        }

        return str;
    }

    // Reads the whole response as UTF-8 text
    private static String readText(InputStream input) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte buffer[] = new byte[2048];
        int read;
        while ((read = input.read(buffer, 0, buffer.length)) != -1)
            bytes.write(buffer, 0, read);
        // Decoding only after every byte is collected keeps multibyte UTF-8 characters that span
        // two reads intact.
        return bytes.toString("utf-8");
    }

    // Packs "major.minor.revision" into one int, one byte per part; -1 if malformed
    private int parseVersionCode(String version)
    {
        int main = 0;
        int minor = 0;
        int revision = 0;

        try {
            // The dot is escaped because split takes a regex. Fewer than three parts throws an
            // index error and non-numeric parts throw NumberFormatException, and both return -1;
            // parts after the third are ignored.
            String parts[] = version.split("\\.");
            main = Integer.valueOf(parts[0]);
            minor = Integer.valueOf(parts[1]);
            revision = Integer.valueOf(parts[2]);
        } catch (Exception e) {
            return -1;
        }

        int versionCode = 0;

        // Each part keeps only its low 8 bits, so parts are expected in 0 to 255; "1.2.3" packs to
        // (1<<16)|(2<<8)|3 = 66051.
        versionCode |= 0xff & main;
        versionCode = versionCode << 8;
        versionCode |= 0xff & minor;
        versionCode = versionCode << 8;
        versionCode |= 0xff & revision;

        return versionCode;
    }

    /**
     * Looks only at direct child elements of the root and returns the first child node's text of
     * the first one named name. A missing element throws, and an empty element also ends in an
     * exception.
     */
    private String getXmlValue(String xml, String name) throws Exception
    {
        StringReader input = new StringReader(xml);
        InputSource source = new InputSource(input);

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(source);

        Element root = doc.getDocumentElement();
        NodeList nodes = root.getChildNodes();

        int count = nodes.getLength();

        for (int index = 0; index < count; ++index)
        {
            Node node = nodes.item(index);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element elem = (Element)node;
            if (!elem.getNodeName().equals(name))
                continue;

            return elem.getFirstChild().getNodeValue();
        }

        throw new Exception();
    }
}
