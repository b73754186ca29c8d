/*
 * Lets the user delete their account after typing a verification code shown as an image. Tapping
 * the destroy bar builds a dialog whose image shows AccountHelper's bitmap and reloads it on each
 * tap. The positive button compares the typed text with AccountHelper's code. On a match it calls
 * JNat to delete the account while a loading dialog is shown, then closes the screen on success.
 */
package com.lanlafen;

import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.util.AccountHelper;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

public class SecurityActivity extends BaseActivity {
	JBar destroyBar;
	MaterialDialog progressDialog;

    @Override
    protected void initViews() {
    	this.destroyBar = findViewById(R.id.bar_account_destroy);
    	this.destroyBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    	setContentView(R.layout.activity_security);
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.bar_account_destroy) {
    		MaterialDialog dlg = null;
    		MaterialDialog.Builder builder = new MaterialDialog.Builder(context).limitIconToDefaultSize().title(context.getString(R.string.prompt_account_destroy));
    		builder.customView(R.layout.dialog_destroy_account, true).positiveText(R.string.sure).negativeText(R.string.cancel);
    		
    		dlg = builder.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onNegative(MaterialDialog dialog) {
				}

				@Override
				public void onNeutral(MaterialDialog dialog) {
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					JEdit codeEdit = dialog.getCustomView().findViewById(R.id.editCode);
					// Both sides are upper-cased, so a typed "ab3k" matches the code "AB3K".
					if (codeEdit.getText().toString().toUpperCase().equals(AccountHelper.getInstance().getVerifyCode().toUpperCase())) {
						// The loading dialog is shown before the request and is dismissed and
						// nulled in whichever callback runs.
						progressDialog = DialogUtils.showLoadingDialog(context);
						
						JNat.getInstance().deleteAccount(new JNat.DeleteAccountCallback() {
							@Override
							public void onError(int code) {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								// The failure code is appended after a colon, e.g. ":5".
								ToastUtil.showShort(context, context.getString(R.string.operator_failed) + ":" + code);
							}

							@Override
							public void onSuccess() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								
								ToastUtil.showShort(context, context.getString(R.string.operator_success));
								
								// The screen closes only on success; on error it stays open.
								finish();
							}
						});
					}
					else {
						ToastUtil.showShort(context, R.string.verify_code_not_match);
					}
				}
			}).build();
    		
    		// The bitmap is set before show, so the code is visible when the dialog opens; each
    		// tap sets again whatever getVerifyBitmap returns.
    		final ImageView imageView = dlg.getCustomView().findViewById(R.id.imageView);
    		imageView.setImageBitmap(AccountHelper.getInstance().getVerifyBitmap());
    		
    		dlg.show();
    		
    		imageView.setOnClickListener(new View.OnClickListener() { 
    			@Override
    			public void onClick(View v) { 
    				imageView.setImageBitmap(AccountHelper.getInstance().getVerifyBitmap());
    			    } 
    			});
    	}
    }
}
