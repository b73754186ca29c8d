/*
 * Shows and changes a flat device's alarm options: whether the logged-in user gets alarm pushes, a
 * push remark, and alarm audio and light. initData reads the access level and DeviceInfo, inflates
 * the layout and starts two reads whose callbacks fill the bars. initViews sets every bar to
 * loading and wires the toggles. Each control has its own DeviceCommands instance, and all are
 * reset in onDestroy. The push switch works on alarmIds, which is replaced on load, on a toggle,
 * and when another screen returns an edited list; audioState and lightState hold the last known
 * device values.
 */
package com.lanlafen.device.settings;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class FlatAlarmSetActivity
  extends BaseActivity
{
  JBar pushSwitchBar;
  JBar pushRemarkBar;
  JBar audioSwitchBar;
  JBar lightSwitchBar;
  int accessLevel;
  /**
   * User ids the device sends alarm pushes to; the push switch shows whether the recent login id
   * is among them.
   */
  List<String> alarmIds = new ArrayList<>();
  DeviceInfo device;
  MaterialDialog dialog;
  /**
   * 1 means on. Set by the initial device read and by each accepted toggle reply.
   */
  int audioState;
  int lightState;
  DeviceCommands deviceSettingsApi = new DeviceCommands();
  DeviceCommands alarmApi = new DeviceCommands();
  DeviceCommands remarkApi = new DeviceCommands();
  DeviceCommands systemInfoApi = new DeviceCommands();
  DeviceCommands audioApi = new DeviceCommands();
  DeviceCommands lightApi = new DeviceCommands();

  /**
   * Uses accessLevel and device, so it relies on initData having run first.
   */
  @Override
  protected void initViews()
  {
    this.pushSwitchBar = ((JBar)findViewById(R.id.bar_receive_alarm_push));
    this.pushRemarkBar = ((JBar)findViewById(R.id.bar_push_remark));
    this.audioSwitchBar = ((JBar)findViewById(R.id.bar_open_alarm_audio));
    this.lightSwitchBar = ((JBar)findViewById(R.id.bar_open_alarm_light));

    this.pushSwitchBar.setLoading(true);
    this.pushRemarkBar.setLoading(true);
    this.audioSwitchBar.setLoading(true);
    this.lightSwitchBar.setLoading(true);

    this.pushRemarkBar.setOnClickListener(this);
    // Only access level 1 sees and loads the remark; the intent default of 2 hides it.
    if (this.accessLevel == 1)
    {
      this.pushRemarkBar.setVisibility(View.VISIBLE);
      // The returned remark is shown whatever the result says.
      this.remarkApi.getPushRemark(this.device.getUid(), this.device.getPassword(), 0, new DeviceCommands.GetPushRemarkCallback()
      {
        @Override
        public void onPushRemark(String uid, int result, int currentRemark, String remark)
        {
          pushRemarkBar.setLoading(false);
          pushRemarkBar.setDetailText(remark);
        }
      });
    } else {
      this.pushRemarkBar.setVisibility(View.GONE);
    }
    this.pushSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Blocks further taps until the device answers, so only one change is in flight at a time.
        pushSwitchBar.getSwitch().setClickable(false);
        pushSwitchBar.setLoading(true);
        String recentLoginUserId = AppPreferences.getInstance().getRecentLoginUserId(FlatAlarmSetActivity.this.context);
        // Toggles the user's id locally before sending, and the whole list goes to the device, not
        // just the change.
        if (alarmIds.contains(recentLoginUserId)) {
          alarmIds.remove(recentLoginUserId);
        } else {
          alarmIds.add(recentLoginUserId);
        }
        alarmApi.setDeviceAlarmIds(device.getUid(), device.getPassword(), alarmIds, new DeviceCommands.AlarmIdsCallback()
        {
          @Override
          public void onAlarmIdsSet(String uid, int result)
          {
            // A nonzero result applies the same toggle again, restoring the list to what it was
            // before the tap.
            if (result != 0) {
              if (alarmIds.contains(recentLoginUserId)) {
                alarmIds.remove(recentLoginUserId);
              } else {
                alarmIds.add(recentLoginUserId);
              }
            }
            pushSwitchBar.getSwitch().setClickable(true);
            pushSwitchBar.setLoading(false);
            // A failed result undoes the local change, so the switch shows the list the device kept.
            pushSwitchBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
          }
        });
      }
    });
    this.audioSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        audioSwitchBar.getSwitch().setClickable(false);
        audioSwitchBar.setLoading(true);
        // Requests the opposite of audioState: 1 sends 0, while 0 or any other value sends 1.
        audioApi.setFlatDeviceAllowAlarmAudio(device.getUid(), device.getPassword(), audioState != 1 ? 1 : 0, new DeviceCommands.AllowAlarmAudioListener()
        {
          @Override
          public void onAllowAlarmAudioSet(String uid, int result, int allowAlarmAudioValue)
          {
            audioSwitchBar.getSwitch().setClickable(true);
            audioSwitchBar.setLoading(false);
            // The value echoed by the device, not the requested one, becomes the new state; a
            // refusal keeps the old one.
            if (result == 0)
              audioState = allowAlarmAudioValue;
            audioSwitchBar.setSwitch(audioState == 1);
          }
        });
      }
    });
    this.lightSwitchBar.getSwitch().setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        lightSwitchBar.getSwitch().setClickable(false);
        lightSwitchBar.setLoading(true);
        // Same scheme as audio: it sends the opposite of lightState and keeps the echoed value
        // only on result 0.
        lightApi.setFlatDevicesAllowAlarmLight(device.getUid(), device.getPassword(), lightState != 1 ? 1 : 0, new DeviceCommands.AllowAlarmLightListener()
        {
          @Override
          public void onAllowAlarmLightSet(String uid, int result, int allowAlarmLightValue)
          {
            lightSwitchBar.getSwitch().setClickable(true);
            lightSwitchBar.setLoading(false);
            if (result == 0)
              lightState = allowAlarmLightValue;
            lightSwitchBar.setSwitch(lightState == 1);
          }
        });
      }
    });
  }

  @Override
  protected void initData()
  {
    // Defaults to 2 when the extra is absent, which hides the remark row.
    this.accessLevel = getIntent().getIntExtra("accessLevel", 2);
    this.device = ((DeviceInfo)getIntent().getSerializableExtra("device"));
    setContentView(R.layout.activity_device_flat_alarm_set);

    // The reply is handed to onAlarmSettingsLoaded, which subclasses can override.
    this.deviceSettingsApi.getDeviceAlarmSettings(this.device.getUid(), this.device.getPassword(), new DeviceCommands.AlarmSettingsCallback()
    {
      @Override
      public void onResult(String uid, int result, int outdoorAlarm, int gpioAlarm, int infraredAlarm, int emgDetectAlarm, List<String> alarmIds) {
        onAlarmSettingsLoaded(uid, result, outdoorAlarm, gpioAlarm, infraredAlarm, emgDetectAlarm, alarmIds);
      }
    });

    // Stores both values and redraws the switches without checking result.
    this.systemInfoApi.getFlatDeviceAlarmSettings(this.device.getUid(), this.device.getPassword(), new DeviceCommands.FlatAlarmSettingsListener()
    {
      @Override
      public void onResult(String uid, int result, int allowAlarmAudioValue, int allowAlarmLightValue)
      {
        audioSwitchBar.setLoading(false);
        lightSwitchBar.setLoading(false);
        audioState = allowAlarmAudioValue;
        lightState = allowAlarmLightValue;
        audioSwitchBar.setSwitch(allowAlarmAudioValue == 1);
        lightSwitchBar.setSwitch(allowAlarmLightValue == 1);
      }
    });
  }

  /**
   * Replaces alarmIds with the list the device returned, whatever the result is, and ends the push
   * bar's loading state.
   */
  protected void onAlarmSettingsLoaded(String uid, int result, int outdoorAlarm, int gpioAlarm, int infraredAlarm, int emgDetectAlarm, List<String> ids)
  {
    alarmIds = ids;
    pushSwitchBar.setLoading(false);
    pushSwitchBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request 4097 with result code 1 carries an edited id list under "alarmIDs"; any other reply
    // is ignored.
    if (requestCode == 4097 && resultCode == 1)
    {
      alarmIds = data.getStringArrayListExtra("alarmIDs");
      pushSwitchBar.setSwitch(alarmIds.contains(AppPreferences.getInstance().getRecentLoginUserId(context)));
    }
  }

  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.bar_push_remark)
    {
      // On confirm, the remark is sent at index 0 and the bar shows the text the device echoes
      // back.
      dialog = DialogUtils.showInputDialog(context, context.getString(R.string.prompt_input_push_remark), "", "", new DialogUtils.InputConfirmListener()
      {
        @Override
        public void onInputConfirmed(String remark)
        {
          pushRemarkBar.setLoading(true);
          remarkApi.setPushRemark(device.getUid(), device.getPassword(), remark, 0, new DeviceCommands.PushRemarkCallback()
          {
            @Override
            public void onResult(String uid, int result, int currentRemark, String remark)
            {
              pushRemarkBar.setLoading(false);
              pushRemarkBar.setDetailText(remark);
            }
          });
        }
      });
      // Prefills the input with the remark now shown; this works only once the dialog exists.
      dialog.getInputEditText().setText(pushRemarkBar.getDetailText());
    }
  }

  /**
   * Resets all six command instances after the base teardown.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.deviceSettingsApi.reset();
    this.alarmApi.reset();
    this.remarkApi.reset();
    this.systemInfoApi.reset();
    this.audioApi.reset();
    this.lightApi.reset();
  }
}
