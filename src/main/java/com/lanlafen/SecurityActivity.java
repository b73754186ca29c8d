package com.lanlafen;

import android.view.View;
import android.widget.ImageView;

import c.a.a.f_2;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.util.AccountHelper;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.x.ifhome.R;

/**
 * Account deletion behind a confirmation dialog that asks for the code shown in an image.
 */
public class SecurityActivity extends BaseActivity {
	JBar destroyBar;
	f_2 progressDialog;

    @Override
    protected void initViews() {
    	this.destroyBar = (JBar) findViewById(R.id.bar_account_destroy);
    	this.destroyBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    	setContentView(R.layout.activity_security);
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.bar_account_destroy) {
    		f_2 dlg = null;
    		f_2.e_2 builder = new f_2.e_2(context).r().A(context.getString(R.string.prompt_account_destroy));
    		builder.j(R.layout.dialog_destroy_account, true).u(R.string.sure).s(R.string.cancel);
    		
    		dlg = builder.e(new f_2.f_3() {
				@Override
				public void b(f_2 dialog) {
				}

				@Override
				public void c(f_2 dialog) {
				}

				@Override
				public void d(f_2 dialog) {
					JEdit codeEdit = (JEdit)dialog.i().findViewById(R.id.editCode);
					// The typed code must equal AccountHelper's verify code, ignoring case. Only
					// then is deleteAccount called. A mismatch just shows a toast.
					if (codeEdit.getText().toString().toUpperCase().equals(AccountHelper.getInstance().getVerifyCode().toUpperCase())) {
						progressDialog = DialogUtils.showLoadingDialog(context);
						
						JNat.getInstance().deleteAccount(new JNat.DeleteAccountCallback() {
							@Override
							public void onError(int code) {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								ToastUtil.showShort(context, context.getString(R.string.operator_failed) + ":" + code);
							}

							@Override
							public void onSuccess() {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								
								ToastUtil.showShort(context, context.getString(R.string.operator_success));
								
								finish();
							}
						});
					}
					else {
						ToastUtil.showShort(context, R.string.verify_code_not_match);
					}
				}
			}).d();
    		
    		// The image is filled before the dialog is shown, so the first code is visible at
    		// once.
    		final ImageView imageView = (ImageView) dlg.i().findViewById(R.id.imageView);
    		imageView.setImageBitmap(AccountHelper.getInstance().getVerifyBitmap());
    		
    		dlg.show();
    		
    		// Tapping the image loads a new bitmap from AccountHelper, so the code compared above
    		// is whatever getVerifyCode returns at that moment.
    		imageView.setOnClickListener(new View.OnClickListener() { 
    			@Override
    			public void onClick(View v) { 
    				imageView.setImageBitmap(AccountHelper.getInstance().getVerifyBitmap());
    			    } 
    			});
    	}
    }
}
