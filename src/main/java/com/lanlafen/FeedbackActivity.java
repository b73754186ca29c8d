/*
 * Collects a feedback title, body and email address and submits them through JNat.bindPhone,
 * showing a loading dialog until a callback arrives. The top bar's send button is enabled only
 * while title and body are both non-empty. onError reports the code in a toast and leaves the
 * screen open; onSuccess toasts and finishes.
 */
package com.lanlafen;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class FeedbackActivity extends BaseActivity implements JEdit.OnTextChangeListener {
    JTopBar topBar;
    JEdit titleEdit;
    JEdit contentEdit;
    JEdit emailEdit;
    /**
     * Kept in a field so either callback can dismiss it; it is nulled after dismissal, so a second
     * callback finds nothing to dismiss.
     */
    MaterialDialog loadingDialog;

    @Override
    protected void initViews() {
        topBar = findViewById(R.id.topBar);
        titleEdit = findViewById(R.id.edit_feedback_title);
        contentEdit = findViewById(R.id.edit_feedback_content);
        emailEdit = findViewById(R.id.edit_feedback_email);
        // The email field gets no listener, so it never affects whether the send button is
        // enabled.
        titleEdit.setOnTextChangeListener(this);
        contentEdit.setOnTextChangeListener(this);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                String content = contentEdit.getText().toString();
                String feedusername = emailEdit.getText().toString();
                loadingDialog = DialogUtils.showLoadingDialog(context);
                JNat. getInstance().bindPhone(title, content, feedusername, new JNat.BindPhoneCallback() {
                    @Override
                    public void onError(int code) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // The failure toast appends the numeric code after a colon, so code 3
                        // shows the failure text followed by ":3".
                        ToastUtil.showShort(context, context.getString(R.string.operator_failed) + ":" + code);
                    }

                    @Override
                    public void onSuccess() {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showShort(context, context.getString(R.string.operator_success));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onTextChange(JEdit edit) {
        // Re-evaluated on every edit to title or body; a title of "Bug" with an empty body keeps
        // the button disabled.
        if(titleEdit.getText().toString().equals("") || contentEdit.getText().toString().equals("")) {
            topBar.setRightButtonEnable(false);
        } else {
            topBar.setRightButtonEnable(true);
        }
    }

    @Override
    protected void initData() {
        // Inflates the layout holding the title, content and email fields that initViews looks up.
        setContentView(R.layout.activity_feedback);
    }
}
