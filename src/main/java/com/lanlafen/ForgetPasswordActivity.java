/*
 * Runs a password reset for an email account in two steps: first request a code by email, then
 * send that code with a new password. onTextChange enables the get-code bar and the next bar based
 * on the three fields and the countdown. onClick checks the input and passes it to JNat, whose
 * callbacks dismiss the shared loading dialog. A successful send starts countdownTask, which posts
 * itself again each second and blocks new requests until it ends. A successful reset shows a toast
 * and closes the screen.
 */
package com.lanlafen;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

public class ForgetPasswordActivity extends BaseActivity implements JEdit.OnTextChangeListener {
    JBar nextBar,getCodeBar;
    JEdit usernameEdit, newPasswordEdit,verifyCodeEdit;
    /**
     * Loading dialog shared by both requests. Each callback dismisses it and sets it to null, and
     * the error callbacks show their message only while it is still set.
     */
    MaterialDialog loadingDialog;
    /**
     * Seconds left before another code may be requested. It is set to 60 on a successful send and
     * starts and ends at -1, so anything below 0 means no countdown is running.
     */
    int countdown = -1;

    @Override
    protected void initViews() {
        nextBar = findViewById(R.id.bar_next);
        nextBar.setEnabled(false);
        nextBar.setOnClickListener(this);

        getCodeBar = (JBar)findViewById(R.id.bar_get_code);
        getCodeBar.setEnabled(false);
        getCodeBar.setOnClickListener(this);

        usernameEdit = findViewById(R.id.edit_username);
        newPasswordEdit = (JEdit) findViewById(R.id.edit_new_password);
        verifyCodeEdit = (JEdit) findViewById(R.id.edit_verify_code);
        usernameEdit.setOnTextChangeListener(this);
        newPasswordEdit.setOnTextChangeListener(this);
        verifyCodeEdit.setOnTextChangeListener(this);
    }

    @Override
    protected void initData() {
        // Sets the layout that initViews searches with findViewById, so it must be in place before
        // those lookups.
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void onTextChange(JEdit editText) {
        if(usernameEdit.getText().toString().equals("") || countdown>=0){
            getCodeBar.setEnabled(false);
        }else{
            getCodeBar.setEnabled(true);
        }

        if(usernameEdit.getText().toString().equals("") || newPasswordEdit.getText().toString().equals("")
                || verifyCodeEdit.getText().toString().equals("")){
            nextBar.setEnabled(false);
        }else{
            nextBar.setEnabled(true);
        }
    }

    /**
     * Ticks the countdown once a second on the UI thread and shows the seconds left on the
     * get-code bar. Starting from 60, the first run shows 59, and the run that takes the value
     * from 0 to -1 restores the get label and enables the bar again, so the numbers 59 down to 0
     * appear.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if(--countdown>=0){
                getCodeBar.setText(countdown+"");
                getCodeBar.setEnabled(false);
                postDelayedOnUi(this,1000);
            }else{
                getCodeBar.setText(R.string.get);
                getCodeBar.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.bar_get_code: {
                // 获取邮箱验证码
                final String username = usernameEdit.getText().toString().trim();
                if(username.equals("")){
                    ToastUtil.showLong(context,R.string.input_email);
                    return;
                }
                if(!DensityUtil.isEmail(username)){
                    ToastUtil.showLong(context,R.string.error_email_format);
                    return;
                }

                loadingDialog = DialogUtils.showLoadingDialog(context);
                JNat.getInstance().sendEmailCode(context, username, new JNat.EmailCodeCallback() {
                    @Override
                    public void onSuccess() {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showLong(context, context.getString(R.string.verify_code_sended) + ":" + username);
                        // The countdown is set before the first tick is posted, so onTextChange
                        // keeps the bar disabled from this point. The nested post delays the first
                        // countdownTask run by about two seconds in total, and the bar keeps its
                        // old text until then.
                        countdown = 60;
                        getCodeBar.setEnabled(false);
                        postDelayedOnUi(new Runnable() {
                            @Override
                            public void run() {
                                postDelayedOnUi(countdownTask,1000);
                            }
                        },1000);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            // Code 104 gets the unexisting-email message. Any other code is
                            // appended to the get-code failure text after a colon.
                            if(errorCode==104){
                                ToastUtil.showLong(context, context.getString(R.string.error_email_unexist));
                            }else {
                                ToastUtil.showLong(context,context.getString(R.string.get_email_code_failed)+":"+errorCode);
                            }
                        }
                    }
                });
            }
            break;
            case R.id.bar_next: {
                // 邮箱重置密码
                final String email = usernameEdit.getText().toString().trim();
                final String verifyCode = verifyCodeEdit.getText().toString().trim();
                final String newPassword = newPasswordEdit.getText().toString().trim();

                if(email.equals("")){
                    ToastUtil.showLong(context,R.string.input_email);
                    return;
                }
                if(!DensityUtil.isEmail(email)){
                    ToastUtil.showLong(context,R.string.error_email_format);
                    return;
                }
                // Accepts 8 to 20 ASCII letters and digits with at least one of each. The two
                // lookaheads reject strings made only of digits or only of letters, so abc12345
                // passes while 12345678 and abcdefgh fail.
                if(!newPassword.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")){
                    ToastUtil.showLong(context,R.string.error_password_format);
                    return;
                }

                // 邮箱重置密码
                loadingDialog = DialogUtils.showLoadingDialog(context);
                JNat.getInstance().resetPassword(context, email, newPassword, verifyCode, new JNat.ResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        ToastUtil.showLong(context, R.string.operator_success);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            // Codes 105 and 106 both get the wrong-code message and 104 gets the
                            // unexisting-email message. Any other code shows the wrong-code text
                            // followed by a colon and the code.
                            if (errorCode == 105 || errorCode == 106) {
                                ToastUtil.showLong(context, R.string.error_email_verify_code);
                            } else if(errorCode == 104){
                                ToastUtil.showLong(context, context.getString(R.string.error_email_unexist));
                            }else{
                                ToastUtil.showLong(context, context.getString(R.string.error_email_verify_code) + ":" + errorCode);
                            }
                        }
                    }
                });
            }
            break;
        }
    }
}
