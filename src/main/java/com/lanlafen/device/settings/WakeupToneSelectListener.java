/*
 * Handles a pick in the wake tone dialog. It swaps the picker for a loading dialog and writes the
 * chosen index as the tone, leaving WakeupToneResultCallback to close the dialog and update the
 * bar.
 */
package com.lanlafen.device.settings;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.util.DialogUtils;

class WakeupToneSelectListener implements MaterialDialog.ListCallbackSingleChoice
{
    final String[] wakeupToneNames;
    final NvrAlarmSetActivity owner;

    WakeupToneSelectListener(NvrAlarmSetActivity owner, String[] wakeupToneNames)
    {
        this.owner = owner;
        this.wakeupToneNames = wakeupToneNames;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
    {
        Log.e("my", "onSelection:" + which);
        owner.dialog.dismiss();
        owner.dialog = DialogUtils.showLoadingDialog(owner.context);
        // Channel 0xff matches the value the activity uses when it reads the wake tone.
        owner.wakeMusicApi.setDeviceWakeupToneState(owner.device.getDeviceId(), owner.device.getDevicePassword(), which, 0xff, new WakeupToneResultCallback(this));
        return true;
    }
}
