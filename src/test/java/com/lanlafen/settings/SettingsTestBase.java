package com.lanlafen.settings;

import android.app.Activity;

import com.lanlafen.JNatTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.CloudServer;

/** What every settings test class shares: the cloud server stand-in, closing the screens a test opened, screenshots. */
public abstract class SettingsTestBase {
    static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @After
    public void closeScreens() {
        SettingsHub.closeAll();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("jnat.stub.devices");
        server.stop();
    }

    static void png(Activity screen, String name) throws Exception {
        JNatTestSupport.png(screen, "target/" + name);
    }
}
