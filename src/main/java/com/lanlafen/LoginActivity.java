/*
 * Signs a user in with a username and password, and links to registration, password reset and the
 * privacy policy. Login is refused until the privacy checkbox is checked; the checkbox changes
 * only through the privacy dialog, and the choice is stored in AppPreferences. A successful JNat
 * login saves the account details, opens DeviceActivity and closes this screen. A username
 * returned by RegisterActivity is filled in through onActivityResult.
 */
package com.lanlafen;

import com.tbruyelle.rxpermissions2.RxPermissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.global.App;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

public class LoginActivity extends BaseActivity implements JEdit.OnTextChangeListener{
    /**
     * Set to the current instance in initData. onDestroy clears it only if it still points at that
     * instance, so a newer login screen's reference survives when an older one is destroyed.
     */
    public static Context appContext;
    /**
     * Created with this activity at construction, so requestInternetPermission can use it from any
     * click handler.
     */
    RxPermissions permissionHelper = new RxPermissions(this);
    TextView registerText,forgetText,privacyText;
    JBar loginBar;
    JEdit usernameEdit,passwordEdit;
    MaterialDialog loadingDialog;
    CheckBox agreeCheckBox;
    LinearLayout privacyLayout;

    @Override
    protected IntentFilter createIntentFilter() {
        // An IntentFilter with no actions matches no broadcasts, which fits the empty
        // onReceiveBroadcast.
        return new IntentFilter();
    }

    @Override
    protected void initViews() {
        registerText = findViewById(R.id.text_register);
        registerText.setOnClickListener(this);

        privacyText = (TextView)findViewById(R.id.text_privacy);
        // The policy label is wrapped in a u tag so that Html.fromHtml renders it underlined.
        privacyText.setText(Html.fromHtml("<u>"+context.getString(R.string.privacy_policy)+"</u>"));

        forgetText = (TextView)findViewById(R.id.text_forget);
        forgetText.setOnClickListener(this);

        loginBar = findViewById(R.id.bar_login);
        loginBar.setEnabled(false);
        loginBar.setOnClickListener(this);

        usernameEdit = findViewById(R.id.edit_username);
        passwordEdit = (JEdit) findViewById(R.id.edit_password);
        usernameEdit.setOnTextChangeListener(this);
        passwordEdit.setOnTextChangeListener(this);

        agreeCheckBox = findViewById(R.id.checkbox);
        // The checkbox cannot be toggled by tapping. Its state comes from the stored privacy
        // choice and changes only through the dialog opened from privacyLayout.
        agreeCheckBox.setClickable(false);
        if(AppPreferences.getInstance().isPrivacyApply(context)){
            agreeCheckBox.setChecked(true);
        }else{
            agreeCheckBox.setChecked(false);
        }

        // Prefills the username saved by the last successful login, when one is stored.
        if(!AppPreferences.getInstance().getRecentLoginUsername(context).equals("")){
            usernameEdit.setText(AppPreferences.getInstance().getRecentLoginUsername(context));
        }

        privacyLayout = findViewById(R.id.layout_privacy);
        privacyLayout.setVisibility(View.VISIBLE);
        privacyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_login);
        // Opening the login screen unbinds any account held by App.
        App.instance.unbindAccount();
        appContext = this;
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {

    }

    @Override
    protected void onDestroy() {
        if (appContext == this) {
            appContext = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTextChange(JEdit editText) {
        if(usernameEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals("")){
            loginBar.setEnabled(false);
        }else{
            loginBar.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4097 is the request code passed when RegisterActivity is started. A result code of 1
        // carries a username extra, which goes into the username field.
        if(requestCode == 4097){
            if(resultCode==1){
                String email = data.getStringExtra("username");
                usernameEdit.setText(email);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.layout_privacy: {
                requestInternetPermission();
                // Agreeing or refusing both store the choice and mirror it on the checkbox. The
                // two links open PrivacyActivity with mode 0 or mode 1.
                DialogUtils.showPrivacyDialog(context, context.getString(R.string.agree), context.getString(R.string.disagree), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppPreferences.getInstance().setPrivacyApply(context, true);
                        agreeCheckBox.setChecked(true);
                    }
                }, new DialogUtils.CancelListener() {
                    @Override
                    public void onCancel() {
                        AppPreferences.getInstance().setPrivacyApply(context, false);
                        agreeCheckBox.setChecked(false);
                    }
                }, new DialogUtils.LinkAClickListener() {
                    @Override
                    public void onLinkAClick() {
                        Intent intent = new Intent(context, PrivacyActivity.class);
                        intent.putExtra("mode", 0);
                        startActivity(intent);
                    }
                }, new DialogUtils.LinkBClickListener() {
                    @Override
                    public void onLinkBClick() {
                        Intent intent = new Intent(context, PrivacyActivity.class);
                        intent.putExtra("mode", 1);
                        startActivity(intent);
                    }
                });
            }
            break;
            case R.id.text_register:
                requestInternetPermission();
                startActivityForResult(new Intent(context, RegisterActivity.class),4097);
            break;
            case R.id.bar_login:
                // Without a checked privacy agreement, no login request is sent.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtil.showShort(context, R.string.read_agree_privacy);
                    return;
                }

                requestInternetPermission();
                final String username = usernameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // The password is trimmed and then stripped of every inner space as well, so "ab
                // cd 12" is sent as "abcd12".
                password = password.replaceAll(" ","");
                loadingDialog = DialogUtils.showLoadingDialog(context);
                JNat.getInstance().login(context, username, password, new JNat.LoginCallback() {
                    @Override
                    public void onLoginSuccess(String userId,String token) {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        // The returned token is stored through setRecentLoginEmail and the
                        // nickname is reset to empty. The username saved here is the one initViews
                        // prefills next time.
                        AppPreferences.getInstance().setRecentLoginUserId(context, userId);
                        AppPreferences.getInstance().setRecentLoginUsername(context, username);
                        AppPreferences.getInstance().setRecentLoginEmail(context, token);
                        AppPreferences.getInstance().setRecentLoginNickname(context, "");
                        startActivityOf(DeviceActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Codes 103 and 104 have their own messages. Any other code shows the app
                        // name, the network error text and the code.
                        if (errorCode == 103) {
                            ToastUtil.showShort(context, R.string.error_login_verify);
                        }else if(errorCode==104){
                            ToastUtil.showShort(context, R.string.error_email_unexist);
                        }else {
                            ToastUtil.showShort(context, context.getString(R.string.app_name) + context.getString(R.string.error_network) + ":" + errorCode);
                        }
                    }
                });
            break;
            case R.id.text_forget:
                requestInternetPermission();
                startActivityOf(ForgetPasswordActivity.class);
                break;
        }
    }

    /***
     * for request internet permission
     */
    public void requestInternetPermission(){
        // Requests INTERNET through RxPermissions. Callers continue at once, without waiting for
        // the result or acting on it.
        permissionHelper.request(Manifest.permission.INTERNET)
                .subscribe(granted -> granted.booleanValue());
    }
}
