/*
 * Drives the side menu's jobs end to end against the stub cloud server: each test signs in to a
 * fresh home screen through Home, taps a menu bar and follows the screen, dialog or toast that
 * results. The class shares one CloudServer, started once for all tests. Three tests stop that
 * server part way and start it again in a finally block, so later tests still find it running. For
 * the update tests, the chunked one binds the update port while the stub server is stopped.
 */
package com.lanlafen.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.FeedbackActivity;
import com.lanlafen.LoginActivity;
import com.lanlafen.SecurityActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.AccountHelper;
import com.lanlafen.util.DecodeUtil;
import com.lanlafen.widget.JBar;
import com.sun.net.httpserver.HttpServer;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's account, feedback and update jobs, each from its bar. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuJobsTest {
    /**
     * One stub server for the whole class; each test clears it through Home.begin rather than
     * getting a new one.
     */
    private static final CloudServer server = new CloudServer();

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private String clientId;

    /**
     * Sets up a new process with the shared devices setting and a fresh account, then logs in.
     * Each test calls this first, so no login state carries over from an earlier test.
     */
    private DeviceActivity home() throws Exception {
        Home.begin(server, "*:pw:1:1:1");
        clientId = server.addUser(Home.EMAIL, Home.PASSWORD);
        return Home.logIn();
    }

    /**
     * Reads the detail text of a side-menu bar, found through the decor view because the menu
     * lives in the window rather than under the activity's content.
     */
    private static String detail(DeviceActivity home, int barId) {
        return ((JBar) home.getWindow().getDecorView().findViewById(barId)).getDetailText().toString();
    }

    @Test
    public void loggingOutEndsTheSessionAndOpensTheLogin() throws Exception {
        DeviceActivity home = home();

        // Logging out must finish the home screen, end the JNat session and start the login screen
        // as the next activity.
        Home.menu(home, R.id.bar_log_out);

        assertTrue(home.isFinishing());
        assertFalse(JNat.getInstance().isLoggedIn());
        Home.openNext(LoginActivity.class);
    }

    @Test
    public void theMenuShowsTheAccountIdEmailAndAppVersion() throws Exception {
        DeviceActivity home = home();

        assertEquals(AppPreferences.getInstance().getRecentLoginUserId(home), detail(home, R.id.bar_id));
        // Guards the equality above: it would also pass if both values were empty.
        assertFalse(detail(home, R.id.bar_id).isEmpty());
        assertEquals(Home.EMAIL, detail(home, R.id.bar_email));
        // The version the menu shows is the one the update test later publishes as current
        // (24.6.18), so the menu check there finds nothing newer.
        assertEquals("V24.6.18", detail(home, R.id.bar_update));
    }

    @Test
    public void deletingTheAccountNeedsTheCaptchaAndEndsAtTheLogin() throws Exception {
        DeviceActivity home = home();
        Home.menu(home, R.id.bar_security);
        Activity security = Home.openNext(SecurityActivity.class);

        security.findViewById(R.id.bar_account_destroy).performClick();
        // A first try with a code that cannot match is refused with a toast; the dialog is then
        // opened again, so the second attempt works on a new form.
        View form = Home.dialog().getCustomView();
        ((com.lanlafen.widget.JEdit) form.findViewById(R.id.editCode)).setText("####");
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Home.text(R.string.verify_code_not_match), Home.toast());

        security.findViewById(R.id.bar_account_destroy).performClick();
        form = Home.dialog().getCustomView();
        // The captcha picture must be drawn before the right code is typed; that code comes from
        // AccountHelper and is typed in lower case, which the dialog must accept.
        assertTrue(((ImageView) form.findViewById(R.id.imageView)).getDrawable() != null);
        ((com.lanlafen.widget.JEdit) form.findViewById(R.id.editCode))
                .setText(AccountHelper.getInstance().getVerifyCode().toLowerCase());
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();

        // Deletion finishes both the security screen and the home screen asynchronously, so the
        // test waits for both before checking the session.
        Home.await(() -> security.isFinishing() && home.isFinishing());
        assertFalse(JNat.getInstance().isLoggedIn());
        Home.openNext(LoginActivity.class);
        // the account is gone from the cloud: its e-mail is free again
        assertTrue(server.addUser(Home.EMAIL, "other123") != null);
    }

    @Test
    public void myQrCodeCarriesTheShareCodeAndUserId() throws Exception {
        DeviceActivity home = home();

        Home.menu(home, R.id.bar_qrcode);

        // The QR dialog appears only after a request returns, so the test waits for a showing
        // dialog titled my_qrcode.
        Home.await(() -> Home.dialog() != null && Home.dialog().isShowing()
                && Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.my_qrcode)));
        String text = Home.qrText(Home.dialog().getCustomView().findViewById(R.id.imageView));
        // The QR text is run through DecodeUtil and split on a literal plus sign (escaped because
        // + is a regex quantifier). A valid code has three parts: the word share, a non-empty
        // share code and the user id.
        String[] parts = DecodeUtil.decode(text.getBytes(StandardCharsets.UTF_8)).split("\\+");
        assertEquals(3, parts.length);
        assertEquals("share", parts[0]);
        assertFalse(parts[1].isEmpty());
        assertEquals(AppPreferences.getInstance().getRecentLoginUserId(home), parts[2]);
    }

    @Test
    public void feedbackNeedsATitleAndContentAndReachesTheServer() throws Exception {
        DeviceActivity home = home();
        Home.menu(home, R.id.bar_feedback);
        Activity feedback = Home.openNext(FeedbackActivity.class);
        View send = Home.topBarButton(feedback, 2);

        Home.type(feedback, R.id.edit_feedback_title, "No picture");
        // With only a title the send button stays disabled; the content is still needed.
        assertFalse(send.isEnabled());
        Home.type(feedback, R.id.edit_feedback_content, "The garden camera shows black.");
        Home.type(feedback, R.id.edit_feedback_email, "ann@example.org");
        send.performClick();

        Home.awaitToast(Home.text(R.string.operator_success));
        assertTrue(feedback.isFinishing());
        List<String[]> received = server.feedback();
        assertEquals(1, received.size());
        // The server stores each feedback as account e-mail, title, content and contact e-mail, in
        // that order.
        assertArrayEquals(new String[]{Home.EMAIL, "No picture", "The garden camera shows black.", "ann@example.org"},
                received.get(0));
    }

    @Test
    public void aNewerAppVersionIsOfferedDownloadedAndInstalledAndTheMenuCheckSaysWhenThereIsNone() throws Exception {
        // A last-check time of zero lets the automatic check on resume run and offer the update.
        AppPreferences.getInstance().setLastCheckAppUpdateTime(RuntimeEnvironment.getApplication(), 0);
        Home.begin(server, "*:pw:1:1:1");
        server.addUser(Home.EMAIL, Home.PASSWORD);
        server.publishAppVersion("24.7.2");
        DeviceActivity home = Home.logIn();

        // the automatic check on resume offers the update
        Home.await(() -> Home.dialog() != null && Home.dialog().isShowing()
                && Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.app_update)));
        TextView news = Home.dialog().getCustomView().findViewById(R.id.textView);
        assertEquals("Version 24.7.2", news.getText().toString().trim());
        Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // After the offer is accepted, the latest dialog is the download dialog, which counts
        // progress out of 100.
        assertTrue(Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.downloading)));
        assertEquals(100, Home.dialog().getMaxProgress());
        // The install intent is started only when the download ends, so the test polls for it
        // without consuming it.
        Home.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Home.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI through the app's FileProvider authority,
        // not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.x.ifhome.FileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("24.7.2.apk"));

        // a check from the menu when this is the latest version
        server.publishAppVersion("24.6.18");
        // The published version now equals the installed one, so the menu check ends with a toast
        // instead of a dialog.
        Home.menu(home, R.id.bar_update);
        Home.awaitToast(Home.text(R.string.current_is_latest_version));
    }

    @Test
    public void anUpdateServedWithoutItsLengthIsDownloadedAndInstalled() throws Exception {
        // The last check is set to now, whereas the previous test sets zero; here the update is
        // asked for from the menu.
        AppPreferences.getInstance().setLastCheckAppUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        DeviceActivity home = home();
        // an update server that sends its files chunked, without a Content-Length
        server.stop();
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), CloudServer.UPDATE_PORT), 0);
        chunked.createContext("/app/HomeApp/", ex -> {
            // Serves three files by name under /app/HomeApp/: the version config, the apk, and for
            // any other name the version notes.
            String name = ex.getRequestURI().getPath().substring("/app/HomeApp/".length());
            String body = name.equals("version_config.xml") ? "<config><app_version>24.7.2</app_version></config>"
                    : name.equals("24.7.2.apk") ? "placeholder apk 24.7.2\n" : "<p>Version 24.7.2</p>";
            // With the com.sun HttpServer, a response length of 0 selects chunked transfer, so the
            // download sees no Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        chunked.start();
        // FileProvider keeps the roots of the first test that used it, a folder of that test
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        roots.clear();
        try {
            Home.menu(home, R.id.bar_update);
            Home.await(() -> Home.dialog().isShowing()
                    && Home.shows(Home.dialog().getWindow().getDecorView(), Home.text(R.string.app_update)));
            Home.dialog().getActionButton(DialogAction.POSITIVE).performClick();
            MaterialDialog download = Home.dialog();
            // The download dialog closes when the file is complete; only then is the install
            // intent checked.
            Home.await(() -> !download.isShowing());
            assertTrue(Home.nextStarted().getData().getPath().endsWith("24.7.2.apk"));
        } finally {
            chunked.stop(0);
            // Cleared again so that later tests do not reuse roots resolved under this test's
            // folder.
            roots.clear();
            server.start();
        }
    }

    @Test
    public void menuRequestsTheCloudCannotAnswerShowTheirErrorAndKeepTheScreen() throws Exception {
        DeviceActivity home = home();
        Home.menu(home, R.id.bar_feedback);
        Activity feedback = Home.openNext(FeedbackActivity.class);
        // Both the QR request and the feedback screen are reached with the server up. Stopping it
        // afterwards makes every later request fail.
        server.stop();
        try {
            Home.menu(home, R.id.bar_qrcode);
            // A failed request shows operator_failed followed by the error code, here -1, and no
            // dialog stays open.
            Home.awaitToast(Home.text(R.string.operator_failed) + ":-1");
            assertFalse(Home.dialog().isShowing());

            Home.type(feedback, R.id.edit_feedback_title, "No picture");
            Home.type(feedback, R.id.edit_feedback_content, "Black screen");
            // Clears the QR toast, which has the same text, so the await below waits for the
            // feedback's own failure toast.
            ShadowToast.reset();
            Home.topBarButton(feedback, 2).performClick();
            Home.awaitToast(Home.text(R.string.operator_failed) + ":-1");
            assertFalse(Home.dialog().isShowing());
            // On failure the feedback screen stays open with the typed text.
            assertFalse(feedback.isFinishing());
        } finally {
            server.start();
        }
    }
}
