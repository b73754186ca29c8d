package com.lanlafen.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.FileOutputStream;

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
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
