/*
 * Handles the device's answer to a wake tone write. It closes the loading dialog that
 * WakeupToneSelectListener opened, stores the returned tone on the activity and shows that tone's
 * name.
 */
package com.lanlafen.device.settings;

import com.lanlafen.core.DeviceCommands;

class WakeupToneResultCallback implements DeviceCommands.CloudStorageStateCallback
{
    final WakeupToneSelectListener selectListener;

    WakeupToneResultCallback(WakeupToneSelectListener wakeupToneSelectListener)
    {
        selectListener = wakeupToneSelectListener;
    }

    @Override
    public void onCloudStorageState(String s, int i, int i1, int which)
    {
        if (selectListener.owner.dialog != null)
        {
            selectListener.owner.dialog.dismiss();
            selectListener.owner.dialog = null;
        }
        selectListener.owner.tone = which;
        // The returned value must be 0 to 3 to index the four tone names.
        selectListener.owner.wakeMusicSwitchBar.setDetailText(selectListener.wakeupToneNames[selectListener.owner.tone]);
    }
}
