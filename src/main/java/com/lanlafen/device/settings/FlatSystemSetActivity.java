/*
 * Shows and changes two system options of a flat device: whether monitoring is allowed and how
 * soon video calls are auto-accepted. initData reads the DeviceInfo, inflates the layout and asks
 * the device for both values. initViews marks both bars as loading and wires the monitor switch
 * and the auto-accept row. allowMonitorState and autoAcceptIndex keep the last device values,
 * which the next toggle or picker starts from. The dialog field holds first the picker and then a
 * loading dialog.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

public class FlatSystemSetActivity
  extends BaseActivity
{
  JBar allowMonitorBar;
  JBar autoAcceptBar;
  DeviceInfo device;
  MaterialDialog dialog;
  DeviceCommands systemInfoApi = new DeviceCommands();
  DeviceCommands monitorApi = new DeviceCommands();
  DeviceCommands autoAcceptApi = new DeviceCommands();
  /**
   * 1 means allowed, and the next tap requests the opposite.
   */
  int allowMonitorState;
  /**
   * Position in the four-item choice list: 0 to 2 for 10, 20 or 30 seconds, and 3 for no
   * auto-accept.
   */
  int autoAcceptIndex;

  @Override
  protected void initViews()
  {
    this.allowMonitorBar = ((JBar)findViewById(R.id.bar_allow_monitor));
    this.autoAcceptBar = ((JBar)findViewById(R.id.bar_auto_accept));
    this.autoAcceptBar.setOnClickListener(this);
    this.allowMonitorBar.setLoading(true);
    this.autoAcceptBar.setLoading(true);
    this.allowMonitorBar.getSwitch().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        allowMonitorBar.getSwitch().setClickable(false);
        allowMonitorBar.setLoading(true);
        // A state of 1 sends 0, and any other state sends 1.
        monitorApi.setFlatDeviceAllowMonitor(device.getUid(), device.getPassword(), allowMonitorState != 1 ? 1 : 0, new DeviceCommands.AllowMonitorListener()
        {
          @Override
          public void onAllowMonitorSet(String uid, int result, int allowMonitorValue)
          {
            allowMonitorBar.setLoading(false);
            allowMonitorBar.getSwitch().setClickable(true);
            // Takes the echoed value whatever the result is, then redraws the switch from it.
            allowMonitorState = allowMonitorValue;
            allowMonitorBar.setSwitch(allowMonitorValue == 1);
          }
        });
      }
    });
  }

  @Override
  protected void initData()
  {
    this.device = ((DeviceInfo)getIntent().getSerializableExtra("device"));
    setContentView(R.layout.activity_device_flat_system_set);
    this.systemInfoApi.getFlatDeviceSystemSettings(this.device.getUid(), this.device.getPassword(), new DeviceCommands.FlatSystemSettingsListener()
    {
      @Override
      public void onResult(String uid, int result, int allowMonitor, int autoAcceptVideoCall)
      {
        allowMonitorBar.setLoading(false);
        autoAcceptBar.setLoading(false);
        // On a nonzero result the bars stop loading but keep their defaults, and both stored
        // values stay 0.
        if (result != 0)
        {
          return;
        }
        allowMonitorState = allowMonitor;
        autoAcceptIndex = autoAcceptVideoCall;
        allowMonitorBar.setSwitch(allowMonitor == 1);
        String[] arr = { "10" + context.getString(R.string.seconds), "20" + context.getString(R.string.seconds), "30" + context.getString(R.string.seconds), context.getString(R.string.not_auto_accept) };

        // The device value indexes the list directly, so it must be 0 to 3; for example, 2 shows
        // "30" followed by the seconds label.
        autoAcceptBar.setDetailText(arr[autoAcceptVideoCall]);
      }
    });
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.bar_auto_accept)
    {
      final String[] arr = { "10" + context.getString(R.string.seconds), "20" + context.getString(R.string.seconds), "30" + context.getString(R.string.seconds), context.getString(R.string.not_auto_accept) };

      // The current autoAcceptIndex is preselected in the list.
      dialog = new MaterialDialog.Builder(this).title(R.string.flat_auto_accept_video_call).items(arr).itemsCallbackSingleChoice(autoAcceptIndex, new MaterialDialog.ListCallbackSingleChoice()
      {
        @Override
        public boolean onSelection(MaterialDialog selectDialog, View itemView, int which, CharSequence text)
        {
          Log.e("my", "onSelection:" + which);
          // The picker closes and the same field is reused for the loading dialog that the reply
          // dismisses.
          dialog.dismiss();
          dialog = DialogUtils.showLoadingDialog(context);
          // The chosen list position is sent as the mode, so the list order must match the
          // device's values.
          autoAcceptApi.setFlatDevicesAutoAcceptMode(device.getUid(), device.getPassword(), which, new DeviceCommands.AutoAcceptListener()
          {
            @Override
            public void onAutoAcceptSet(String uid, int result, int autoAcceptVideoCallValue)
            {
              if (dialog != null)
              {
                dialog.dismiss();
                dialog = null;
              }
              autoAcceptBar.setLoading(false);
              // On failure, the old index and detail text stay.
              if (result != 0)
              {
                return;
              }
              autoAcceptIndex = autoAcceptVideoCallValue;
              String[] arr = { "10" + context.getString(R.string.seconds), "20" + context.getString(R.string.seconds), "30" + context.getString(R.string.seconds), context.getString(R.string.not_auto_accept) };

              autoAcceptBar.setDetailText(arr[autoAcceptVideoCallValue]);
            }
          });
          return true;
        }
      }).negativeText(R.string.cancel).positiveText(R.string.sure).show();
    }
  }

  /**
   * Resets the three command instances after the base teardown.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.systemInfoApi.reset();
    this.monitorApi.reset();
    this.autoAcceptApi.reset();
  }
}
