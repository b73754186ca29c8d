/*
 * Edits a device's SMTP alarm-mail settings and writes them back to the device. initData reads the
 * DeviceInfo and the current values from the launching intent and inflates the layout. initViews
 * then binds the fields, fills them from those values and wires the save button; the fields are
 * the state the two methods share. Saving parses both ports, shows a loading dialog and sends the
 * settings through one of two DeviceCommands instances chosen by device type, and only the
 * extended call carries CC. A result of 0 closes the screen, and onDestroy resets both command
 * objects.
 */
package com.lanlafen.device.settings;

import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class EmailAlarmSetActivity
  extends BaseActivity
{
  JBar sslSwitchBar;
  JEdit smtpServerEdit;
  JEdit smtpPortEdit;
  JEdit sslPortEdit;
  JEdit usernameEdit;
  JEdit passwordEdit;
  JEdit receiverEdit;
  JEdit ccEdit;
  LinearLayout ccLayout;
  /**
   * Local copy of the SSL switch. It is flipped on each tap, and on save it is overwritten from
   * the switch itself.
   */
  boolean sslEnabled;
  RelativeLayout smtpServerLayout;
  JTopBar topBar;
  DeviceInfo device;
  MaterialDialog progressDialog;
  String smtpServer = "";
  int smtpPort = 0;
  int sslPort = 0;
  String username = "";
  String password = "";
  String sender = "";
  String receiver = "";
  String cc = "";

  /**
   * Used only for device types 4 and 6, whose call has no CC; api serves every other type.
   */
  DeviceCommands legacyApi = new DeviceCommands();
  DeviceCommands api = new DeviceCommands();


  /**
   * Reads device and the values set in initData, and finds views in the layout inflated there, so
   * initData must run first.
   */
  @Override
  protected void initViews()
  {
    this.sslSwitchBar = findViewById(R.id.bar_ssl_enable);
    this.smtpServerEdit = ((JEdit)findViewById(R.id.edit_smtp_server));
    this.smtpPortEdit = ((JEdit)findViewById(R.id.edit_smtp_port));
    this.smtpPortEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    this.sslPortEdit = ((JEdit)findViewById(R.id.edit_ssl_port));
    this.sslPortEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    this.usernameEdit = ((JEdit)findViewById(R.id.edit_username));
    this.passwordEdit = ((JEdit)findViewById(R.id.edit_password));
    this.receiverEdit = ((JEdit)findViewById(R.id.edit_receiver));
    this.ccEdit = ((JEdit)findViewById(R.id.edit_cc));
    this.ccLayout = ((LinearLayout)findViewById(R.id.layout_cc));
    this.sslSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // XOR with true flips the flag, and the switch is then redrawn from it.
        EmailAlarmSetActivity.this.sslEnabled ^= true;
        EmailAlarmSetActivity.this.sslSwitchBar.setSwitch(EmailAlarmSetActivity.this.sslEnabled);
      }
    });
    this.smtpServerLayout = ((RelativeLayout)findViewById(R.id.layout_drop_smtp_server));
    this.topBar = ((JTopBar)findViewById(R.id.topBar));
    this.topBar.setRightButtonEnable(true);
    this.topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener()
    {
      @Override
      public void onClick(View view)
      {
        EmailAlarmSetActivity.this.smtpServer = EmailAlarmSetActivity.this.smtpServerEdit.getText().toString();
        String smtpPortText = EmailAlarmSetActivity.this.smtpPortEdit.getText().toString();
        // The switch's own state, not the earlier toggled flag, is what gets sent.
        EmailAlarmSetActivity.this.sslEnabled = EmailAlarmSetActivity.this.sslSwitchBar.getSwitch().getSwitch();
        String sslPortText = EmailAlarmSetActivity.this.sslPortEdit.getText().toString();
        EmailAlarmSetActivity.this.username = EmailAlarmSetActivity.this.usernameEdit.getText().toString();
        EmailAlarmSetActivity.this.password = EmailAlarmSetActivity.this.passwordEdit.getText().toString();
        // The sender is always the login name, because the form has no separate sender field.
        EmailAlarmSetActivity.this.sender = EmailAlarmSetActivity.this.username;
        EmailAlarmSetActivity.this.receiver = EmailAlarmSetActivity.this.receiverEdit.getText().toString();
        EmailAlarmSetActivity.this.cc = EmailAlarmSetActivity.this.ccEdit.getText().toString();
        // The non-short-circuit | runs both checks. If either port text fails, a toast is shown
        // and no dialog or request starts, though the fields read above keep their new values.
        if ((!DensityUtil.isNumeric(smtpPortText)) | (!DensityUtil.isNumeric(sslPortText)))
        {
          ToastUtil.showShort(EmailAlarmSetActivity.this.context, R.string.error_port_value_not_number);
          return;
        }
        EmailAlarmSetActivity.this.smtpPort = Integer.parseInt(smtpPortText);
        EmailAlarmSetActivity.this.sslPort = Integer.parseInt(sslPortText);

        // Whichever callback answers dismisses this dialog and clears the field.
        EmailAlarmSetActivity.this.progressDialog = DialogUtils.showLoadingDialog(EmailAlarmSetActivity.this.context);

        // Device types 4 and 6 take the SMTP settings without CC
        if (device.getType() != 4 && device.getType() != 6)
        {
          api.setSmtpConfigEx(device.getUid(), device.getPassword(), smtpServer, smtpPort, sslEnabled, sslPort, username, password, sender, receiver, cc, true, new DeviceCommands.SetSmtpConfigExCallback() {
            @Override
            public void onSmtpConfigExResult(String uid, int result) {
              if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
              // 0 saves and closes the screen, and 2 means the stored device password was refused.
              // Any other code only drops the loading dialog and leaves the form open for another
              // try.
              if(result == 0)
              {
                ToastUtil.showShort(context, R.string.operator_success);
                finish();
              }
              else if(result == 2) {
                ToastUtil.showShort(context, R.string.error_device_password);
              }
            }
          });
        } else {
          // Same values minus CC, and the reply is handled the same way as the extended call.
          legacyApi.setSmtpConfig(device.getUid(), device.getPassword(), smtpServer, smtpPort, sslEnabled, sslPort, username, password, sender, receiver, new DeviceCommands.SetSmtpConfigCallback() {
            @Override
            public void onSmtpConfigResult(String uid, int result) {
              if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
              }
              if(result == 0)
              {
                ToastUtil.showShort(context, R.string.operator_success);
                finish();
              }
              else if(result == 2) {
                ToastUtil.showShort(context, R.string.error_device_password);
              }
            }
          });
        }
      }
    });
    this.sslSwitchBar.setSwitch(this.sslEnabled);
    this.smtpServerEdit.setText(this.smtpServer);
    // Concatenation turns the int into text, so a missing port extra shows as 0.
    this.smtpPortEdit.setText("" + this.smtpPort);
    this.sslPortEdit.setText("" + this.sslPort);
    this.usernameEdit.setText(this.username);
    this.passwordEdit.setText(this.password);
    this.receiverEdit.setText(this.receiver);
    // Keeps the CC row in step with the save branch: it is hidden for types 4 and 6, whose call
    // carries no CC.
    if ((this.device.getType() != 4) && (this.device.getType() != 6))
    {
      this.ccEdit.setText(this.cc);
      this.ccLayout.setVisibility(View.VISIBLE);
    } else {
      this.ccLayout.setVisibility(View.GONE);
    }
    // A tap on the server row opens the preset host picker in onClick.
    this.smtpServerLayout.setOnClickListener(this);
  }

  @Override
  protected void initData()
  {
    // Missing string extras come back as null, and missing numbers and the flag fall back to the
    // given defaults of 0 or false.
    this.device = ((DeviceInfo)getIntent().getSerializableExtra("device"));
    this.smtpServer = getIntent().getStringExtra("smtpServer");
    this.smtpPort = getIntent().getIntExtra("smtpPort", 0);
    this.sslEnabled = getIntent().getBooleanExtra("sslEnable", false);
    this.sslPort = getIntent().getIntExtra("sslPort", 0);
    this.username = getIntent().getStringExtra("username");
    this.password = getIntent().getStringExtra("password");
    this.sender = getIntent().getStringExtra("sender");
    this.receiver = getIntent().getStringExtra("receiver");
    this.cc = getIntent().getStringExtra("cc");
    // Fills a blank login or sender from the other. For example, username "" with sender
    // "name@host" gives username "name@host"; if both are filled, nothing changes.
    if ("".equals(this.username)) {
      this.username = this.sender;
    } else if ("".equals(this.sender)) {
      this.sender = this.username;
    }
    // The layout is inflated after the values are in place and before initViews looks up the
    // views.
    setContentView(R.layout.activity_device_email_alarm_set);
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.layout_drop_smtp_server)
    {
      // Picking a host overwrites only the server field; ports and SSL stay as the user set them.
      final String[] arr = { "smtp.163.com", "smtp.qq.com", "smtp.sina.com.cn", "smtp.mail.yahoo.com", "smtp.gmail.com", "smtp.189.cn", "smtp.live.com" };

      // The picker is kept in progressDialog, the same field the save callbacks dismiss and clear.
      this.progressDialog = new MaterialDialog.Builder(this).title(R.string.choose_smtp_server).items(arr).itemsCallback(new MaterialDialog.ListCallback()
      {
        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
        {
          EmailAlarmSetActivity.this.smtpServer = arr[which];
          EmailAlarmSetActivity.this.smtpServerEdit.setText(EmailAlarmSetActivity.this.smtpServer);
        }
      }).show();
    }
  }


  /**
   * Resets each DeviceCommands instance this screen created, after the base teardown.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    legacyApi.reset();
    api.reset();
  }
}
