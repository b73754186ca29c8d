/*
 * Drives login, registration, password reset, start-up with a stored session and QR login through
 * the app's real activities, against a CloudServer shared by the class. setUp clears the server,
 * registers the Application with JNat and logs out, so each case starts signed out and adds the
 * users and devices it needs. Screens are opened through Ui, and results between screens are
 * handed back by hand with receiveResult. Requests answer on other threads, so checks wait with
 * Ui.await, Ui.awaitToast or Ui.settle rather than asserting at once.
 */
package com.lanlafen.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.DeviceActivity;
import com.lanlafen.ForgetPasswordActivity;
import com.lanlafen.JNatTestSupport;
import com.lanlafen.LoginActivity;
import com.lanlafen.PrivacyActivity;
import com.lanlafen.QRScanActivity;
import com.lanlafen.RegisterActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.App;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each driven through its screens against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One server for every case, started before the first and stopped after the last. Each case
     * relies on setUp calling clear.
     */
    private static final CloudServer server = new CloudServer();

    /**
     * Set in setUp for the current case; text() reads string resources through it.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server.clear();
        app = RuntimeEnvironment.getApplication();
        // a phone has shared storage (DeviceActivity asks Environment about it)
        ShadowEnvironment.addExternalDir("storage");
        // each test has a new Application, as a new process would
        App.instance = (App) app;
        JNatTestSupport.register(app);
        // Logging out right after register drops any session an earlier case left in the JNat
        // singleton, so isLoggedIn starts false.
        JNat.getInstance().logout();
    }

    /**
     * Casts to JEdit, so the id must name a JEdit on this screen or the cast throws.
     */
    private static void type(Activity screen, int id, String text) {
        ((JEdit) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Returns the most recently created dialog, which is not always the one showing. Callers read
     * it right after the action that opens a dialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return app.getString(id);
    }

    /**
     * The privacy row opens a dialog, and its positive button agrees. The first case shows that
     * agreeing also ticks the checkbox.
     */
    private static void agreePrivacy(Activity login) {
        click(login, R.id.layout_privacy);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Logs in on the login screen and opens the screen that follows. */
    private Activity logIn(Activity login, String account, String password) throws Exception {
        // The screen must already have agreed to the privacy policy. Otherwise the click only
        // shows a toast and isFinishing never turns true.
        type(login, R.id.edit_username, account);
        type(login, R.id.edit_password, password);
        click(login, R.id.bar_login);
        // The login screen finishes only after the request succeeds, and by then it has started
        // the next activity that openNext opens.
        Ui.await(login::isFinishing);
        return Ui.openNext();
    }

    /** A session made earlier, as a started app finds it stored. */
    private void storedSession(String email, String password) throws Exception {
        // Logs in straight through JNat, without the login screen. It settles so the answer is
        // stored before the connection is dropped.
        JNatTestSupport.login(app, email, password);
        Ui.settle();
        // the process that made it has ended
        dropP2PServer();
    }

    /** The connection to the P2P server is gone, as when the app is stopped or the network drops. */
    private static void dropP2PServer() throws Exception {
        // deinitP2PConnection is private, so it is called by reflection; renaming it breaks these
        // cases only at run time.
        Method deinit = JNat.class.getDeclaredMethod("deinitP2PConnection");
        deinit.setAccessible(true);
        deinit.invoke(JNat.getInstance());
    }

    @Test
    public void loginIsRefusedUntilThePrivacyPolicyIsAgreedAndItsLinksOpenThePages() throws Exception {
        server.addUser("ann@example.com", "secret12");
        Activity login = Ui.launch(LoginActivity.class);
        type(login, R.id.edit_username, "ann@example.com");
        type(login, R.id.edit_password, "secret12");

        // Before agreeing, the click only shows a toast. The settle gives any request time to land
        // before isLoggedIn is checked.
        click(login, R.id.bar_login);
        assertEquals(text(R.string.read_agree_privacy), Ui.toast());
        Ui.settle();
        assertFalse(JNat.getInstance().isLoggedIn());

        click(login, R.id.layout_privacy);
        TextView note = dialog().getCustomView().findViewById(R.id.text_privacy);
        // The note's ClickableSpans are used in order: the first opens the page that shows
        // privacy_1, the second the page that shows privacy_2.
        ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        links[0].onClick(note);
        Activity page = Ui.openNext();
        assertEquals(PrivacyActivity.class, page.getClass());
        assertTrue(Ui.shows(page, text(R.string.privacy_1)));
        links[1].onClick(note);
        page = Ui.openNext();
        assertTrue(Ui.shows(page, text(R.string.privacy_2)));

        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
        // With the policy agreed and the checkbox ticked, the same login now succeeds and opens
        // the device list.
        assertEquals(DeviceActivity.class, logIn(login, "ann@example.com", "secret12").getClass());
        assertTrue(JNat.getInstance().isLoggedIn());
    }

    @Test
    public void loggingInWithTheClientIdListsTheAccountsDevices() throws Exception {
        // addUser returns the client id, which is typed here in place of the email as the user
        // name.
        String clientId = server.addUser("ann@example.com", "secret12");
        server.addDevice("ann@example.com", "CAM100", "Garden", "pw100");
        server.addDevice("ann@example.com", "CAM200", "Door", "pw200");
        // Without a session, the launcher activity finishes in onCreate and starts the login
        // screen, which openNext then opens.
        Activity login = Ui.launchApp();
        assertTrue(login.isFinishing());
        login = Ui.openNext();
        agreePrivacy(login);

        Activity devices = logIn(login, clientId, "secret12");

        assertEquals(DeviceActivity.class, devices.getClass());
        // The device names come from the server after login, so the check polls until both names
        // are shown.
        Ui.await(() -> Ui.shows(devices, "Garden") && Ui.shows(devices, "Door"));
    }

    @Test
    public void loginErrorsShowTheirMessages() throws Exception {
        server.addUser("ann@example.com", "secret12");
        Activity login = Ui.launch(LoginActivity.class);
        agreePrivacy(login);

        type(login, R.id.edit_username, "ann@example.com");
        type(login, R.id.edit_password, "wrong123");
        click(login, R.id.bar_login);
        // A wrong password, an unknown email and an unreachable server each give their own toast,
        // checked in that order.
        Ui.awaitToast(text(R.string.error_login_verify));

        type(login, R.id.edit_username, "bob@example.com");
        click(login, R.id.bar_login);
        Ui.awaitToast(text(R.string.error_email_unexist));

        // With the server stopped, the request fails at the network. The finally block restarts
        // the server so later cases still have one.
        server.stop();
        try {
            click(login, R.id.bar_login);
            // The expected text joins the app name, the network error text and ":-1" with no
            // spaces.
            Ui.awaitToast(text(R.string.app_name) + text(R.string.error_network) + ":-1");
        } finally {
            server.start();
        }
        assertFalse(login.isFinishing());
        assertFalse(JNat.getInstance().isLoggedIn());
    }

    @Test
    public void aRegisteredAccountComesBackToTheLoginFieldAndLogsIn() throws Exception {
        Activity login = Ui.launch(LoginActivity.class);
        click(login, R.id.text_register);
        // Register is started for a result. The request is kept so the register screen's result
        // can be handed back to the login screen below.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        Activity register = Ui.launch(request.intent);
        assertEquals(RegisterActivity.class, register.getClass());

        type(register, R.id.edit_username, "new@example.com");
        type(register, R.id.edit_password, "abc12345");
        type(register, R.id.edit_confirm, "abc12345");
        click(register, R.id.bar_next);
        Ui.await(register::isFinishing);
        assertEquals(text(R.string.register_success) + ":new@example.com", Ui.toast());

        // Handing back the register screen's result code and data fills the login user name with
        // the new email.
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertEquals("new@example.com", ((JEdit) login.findViewById(R.id.edit_username)).getText().toString());
        // The device is added on the server before login, so the list fetched after login holds
        // it.
        server.addDevice("new@example.com", "CAM300", "Porch", "pw300");
        agreePrivacy(login);
        type(login, R.id.edit_password, "abc12345");
        click(login, R.id.bar_login);
        Ui.await(login::isFinishing);
        Activity devices = Ui.openNext();
        Ui.await(() -> Ui.shows(devices, "Porch"));
    }

    @Test
    public void registrationChecksItsFieldsAndRefusesATakenEmail() throws Exception {
        server.addUser("ann@example.com", "secret12");
        Activity register = Ui.launch(RegisterActivity.class);
        JBar next = register.findViewById(R.id.bar_next);
        // The next button stays disabled until all three fields have text. A malformed email is
        // then refused only on click, with a toast.
        type(register, R.id.edit_username, "ann@example");
        type(register, R.id.edit_password, "abc12345");
        assertFalse(next.isEnabled());
        type(register, R.id.edit_confirm, "abc12345");
        assertTrue(next.isEnabled());

        click(register, R.id.bar_next);
        assertEquals(text(R.string.error_email_format), Ui.toast());
        type(register, R.id.edit_username, "ann@example.com");
        // An all-digit password fails the format check. Then a confirm that differs by one
        // character fails the consistency check.
        type(register, R.id.edit_password, "12345678");
        click(register, R.id.bar_next);
        assertEquals(text(R.string.error_password_format), Ui.toast());
        type(register, R.id.edit_password, "abc12345");
        type(register, R.id.edit_confirm, "abc12346");
        click(register, R.id.bar_next);
        assertEquals(text(R.string.error_password_inconsistent), Ui.toast());

        type(register, R.id.edit_confirm, "abc12345");
        click(register, R.id.bar_next);
        // With every field valid, the request reaches the server, which refuses the taken email,
        // and the screen stays open.
        Ui.awaitToast(text(R.string.error_email_already_registed));
        assertFalse(register.isFinishing());
    }

    @Test
    public void thePasswordIsResetWithTheCodeMailedToTheAccount() throws Exception {
        server.addUser("ann@example.com", "secret12");
        Activity login = Ui.launch(LoginActivity.class);
        click(login, R.id.text_forget);
        Activity forget = Ui.openNext();
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        JBar getCode = forget.findViewById(R.id.bar_get_code);

        type(forget, R.id.edit_username, "bob@example.com");
        click(forget, R.id.bar_get_code);
        Ui.awaitToast(text(R.string.error_email_unexist));

        type(forget, R.id.edit_username, "ann@example.com");
        click(forget, R.id.bar_get_code);
        Ui.awaitToast(text(R.string.verify_code_sended) + ":ann@example.com");
        // After two seconds of main-looper time, the get-code button shows 59 and stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(Ui.shows(getCode, "59"));
        assertFalse(getCode.isEnabled());

        // The server keeps the last code it mailed to the account. Appending a digit makes a wrong
        // code for the first try.
        String code = server.lastEmailCode("ann@example.com");
        type(forget, R.id.edit_verify_code, code + "1");
        type(forget, R.id.edit_new_password, "newpass12");
        click(forget, R.id.bar_next);
        Ui.awaitToast(text(R.string.error_email_verify_code));

        type(forget, R.id.edit_verify_code, code);
        click(forget, R.id.bar_next);
        Ui.awaitToast(text(R.string.operator_success));
        // The reset screen finishes on success, and the login screen still open under it logs in
        // with the new password.
        assertTrue(forget.isFinishing());

        agreePrivacy(login);
        assertEquals(DeviceActivity.class, logIn(login, "ann@example.com", "newpass12").getClass());
    }

    @Test
    public void aStartedAppWithAValidSessionOpensTheDeviceListAndKeepsIt() throws Exception {
        server.addUser("ann@example.com", "secret12");
        server.addDevice("ann@example.com", "CAM100", "Garden", "pw100");
        // The session exists before launch, as if from an earlier run, and the P2P connection is
        // already gone.
        storedSession("ann@example.com", "secret12");

        Activity devices = Ui.launchApp();

        assertEquals(DeviceActivity.class, devices.getClass());
        Ui.await(() -> Ui.shows(devices, "Garden"));
        // the P2P server connects and the session is checked
        Ui.settle();
        // After the session check, the device list must still be open and the user still logged
        // in.
        assertFalse(devices.isFinishing());
        assertTrue(JNat.getInstance().isLoggedIn());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsClosesEveryScreenAndOpensTheLogin() throws Exception {
        server.addUser("ann@example.com", "secret12");
        storedSession("ann@example.com", "secret12");
        Activity devices = Ui.launchApp();
        Activity privacy = Ui.launch(PrivacyActivity.class);
        Ui.settle();
        assertFalse(devices.isFinishing());

        // the server forgets the session; the app meets the P2P server again when a screen returns
        server.clear();
        // The user is added back after clear, so only the session is unknown to the server, not
        // the account.
        server.addUser("ann@example.com", "secret12");
        dropP2PServer();
        // Bringing the privacy screen back to the foreground is what makes the app meet the P2P
        // server again and check the session.
        Ui.leaveAndReturn(privacy);

        Ui.await(() -> devices.isFinishing() && privacy.isFinishing());
        // Both open screens finish, the login screen is started, and the token-expired toast is
        // shown.
        assertEquals(LoginActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        assertEquals(text(R.string.prompt_token_expired), Ui.toast());
        assertFalse(JNat.getInstance().isLoggedIn());
    }

    @Test
    public void scanningTheQrCodeOfATvApprovesItsLoginOnce() throws Exception {
        server.addUser("ann@example.com", "secret12");
        storedSession("ann@example.com", "secret12");
        Activity devices = Ui.launchApp();
        JTopBar topBar = devices.findViewById(R.id.topBar);

        // the top bar's second left button opens the scanner
        topBar.getChildAt(1).performClick();
        // The scanner is started for a result, and the case answers with a scanID itself in place
        // of a camera scan.
        ShadowActivity.IntentForResult scan = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        String code = server.issueQrLoginCode();
        // A tvlogin_ prefix with a fresh server code is approved with a login_success toast, and
        // the server then holds a session for that code.
        shadowOf(devices).receiveResult(scan.intent, 1, new Intent().putExtra("scanID", "tvlogin_" + code));
        Ui.awaitToast(text(R.string.login_success));
        assertNotNull(server.qrLoginSession(code));

        // The same code again, this time with the pcwinlogin_ prefix, is refused. A dialog shows
        // error_qrcode_expired followed by ":124".
        shadowOf(devices).receiveResult(scan.intent, 1, new Intent().putExtra("scanID", "pcwinlogin_" + code));
        Ui.await(() -> dialog() != null && dialog().isShowing()
                && Ui.shows(dialog().getWindow().getDecorView(), text(R.string.error_qrcode_expired) + ":124"));
    }
}
