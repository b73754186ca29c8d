/*
 * Registers a new account with an email and a password. The three edits report each change to
 * onTextChange, which only turns the next bar on or off. A click then checks the email, the
 * password format and the confirmation in that order, and shows only the first failure. A valid
 * form shows a loading dialog and calls JNat's registerUser. Its callback dismisses the dialog,
 * then either shows the error or returns the username to the caller and closes the screen.
 */
package com.lanlafen;

import android.content.Intent;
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

public class RegisterActivity extends BaseActivity implements JEdit.OnTextChangeListener {
    JBar nextBar;
    /**
     * Set only while a registerUser call is pending. Both callbacks dismiss it and clear it, and
     * their null check keeps a second dismissal from running.
     */
    MaterialDialog progressDialog;
    JEdit usernameEdit;
    JEdit passwordEdit;
    JEdit confirmEdit;

    @Override
    protected void initViews() {
        this.nextBar = findViewById(R.id.bar_next);
        // Stays disabled until all three fields are non-empty; see onTextChange.
        this.nextBar.setEnabled(false);
        this.nextBar.setOnClickListener(this);

        this.usernameEdit = findViewById(R.id.edit_username);
        this.passwordEdit = findViewById(R.id.edit_password);
        this.confirmEdit = findViewById(R.id.edit_confirm);
        this.usernameEdit.setOnTextChangeListener(this);
        this.passwordEdit.setOnTextChangeListener(this);
        this.confirmEdit.setOnTextChangeListener(this);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_next) {
            // Inputs are trimmed here, but onTextChange checks the untrimmed text, so
            // whitespace-only fields enable the button and then fail validation.
            final String username = this.usernameEdit.getText().toString().trim();
            String password = this.passwordEdit.getText().toString().trim();
            String confirm = this.confirmEdit.getText().toString().trim();
            
            if (!DensityUtil.isValidEmail(username)) {
            	ToastUtil.showLong(this.context, R.string.error_email_format);
            } else if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$")) {
            	ToastUtil.showLong(this.context, R.string.error_password_format);
            } else if (password.equals(confirm)) {
                this.progressDialog = DialogUtils.showLoadingDialog(this.context);
                JNat.getInstance().registerUser(this.context, username, password, new JNat.RegisterUserCallback() {
					@Override
					public void onError(int errCode) {
						if (RegisterActivity.this.progressDialog != null) {
							RegisterActivity.this.progressDialog.dismiss();
							RegisterActivity.this.progressDialog = null;
						}

						// Codes 101 and 102 get specific messages. Any other code is shown after
						// the app name and network error text.
						if (errCode == 101) {
							ToastUtil.showLong(RegisterActivity.this.context, R.string.error_email_already_registed);
							return;
						}
						if (errCode == 102) {
							ToastUtil.showLong(RegisterActivity.this.context, R.string.error_email_format);
							return;
						}
						// For example, code 500 gives the app name, then the network error text,
						// then ":500".
						String errStr = RegisterActivity.this.context.getString(R.string.app_name) + RegisterActivity.this.context.getString(R.string.error_network) + ":" + errCode;
						ToastUtil.showLong(RegisterActivity.this.context, errStr);
					}

					@Override
					public void onSuccess() {
						if (RegisterActivity.this.progressDialog != null) {
							RegisterActivity.this.progressDialog.dismiss();
							RegisterActivity.this.progressDialog = null;
						}

						// Uses the trimmed username captured at click time, not whatever the field
						// holds now.
						String okStr = RegisterActivity.this.context.getString(R.string.register_success) + ":" + username;
						ToastUtil.showLong(RegisterActivity.this.context, okStr);
						
						Intent intent = new Intent();
                        intent.putExtra("username", username);
                        // Result code 1 and the username extra are what the calling screen
                        // receives on success.
                        setResult(1, intent);
                        finish();
					}
                });
            } else {
            	ToastUtil.showLong(this.context, R.string.error_password_inconsistent);
            }
        }
    }

    @Override
    public void onTextChange(JEdit edit) {
        // Only enables the button. Format and match checks wait until the click.
        if (!this.usernameEdit.getText().toString().equals("") && !this.passwordEdit.getText().toString().equals("") && !this.confirmEdit.getText().toString().equals("")) {
            // This runs on every change to any of the three fields, so clearing one disables the
            // bar again.
            this.nextBar.setEnabled(true);
        } else {
            this.nextBar.setEnabled(false);
        }
    }
}
