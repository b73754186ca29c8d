package com.lanlafen.core;

import android.util.Log;
import java.util.List;

/**
 * Class DeviceCommands: commands used to communicate with the device.
 */
public class DeviceCommands {
    private DeviceEventListener device = null;
    private CommandChannel channel = new CommandChannel();

    public interface DeviceEventListener {
        void onDisconnect();
    }

    public interface HumaniodDrawStateCallback {
        void onDrawState(String deviceId, int subType, int state, int type);
    }

    /**
     * Every command here builds the same kind of packet: the type twice, the byte length of the
     * UTF-8 service id at byte 4, the command's own fields, then the service id bytes. The result
     * arrives only through the callback.
     */
    public void getHumaniodDrawState(String deviceId, String psServiceId, int timeout, HumaniodDrawStateCallback callback) {
        // Any exception in this block, such as from a null psServiceId, ends the call silently.
        // Nothing is sent and the callback never runs.
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[6+data.length];
            // header: command type (high byte, low byte), written twice
            setTimeStampData[0] = (byte)0x12;
            setTimeStampData[1] = (byte)0x20;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            // The length is one byte, so the service id must encode to at most 255 UTF-8 bytes.
            // The id itself starts at offset 6.
            setTimeStampData[4] = (byte)data.length;
            // Only the low 8 bits of timeout are sent, so 300 goes out as 44.
            setTimeStampData[5] = (byte)timeout;
            System.arraycopy(data, 0, setTimeStampData, 6, data.length);
            // All commands share this one channel field, so cancel() runs before its device id,
            // tag, data, expected type and callback are overwritten with this request's.
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodDrawState");
            channel.setData(setTimeStampData);
            // This must equal bytes 0 and 1 read as one big-endian value (0x12, 0x20 gives
            // 0x1220), so change both together.
            channel.setExpectedType(0x1220);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    // Byte 4 of the reply is the result code, where 0 means success. Bytes 5 and 6
                    // are read only in that case.
                    byte subType = data[4];
                    if (subType == 0) {
                        byte state = data[5];
                        byte type = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetHumaniodDrawState success:" + state + " " + type);
                        if (callback != null) {
                            // The request's deviceId is passed on, not responseDeviceId. Reply
                            // bytes are signed, so 0xC8 reaches the callback as -56.
                            callback.onDrawState(deviceId, subType, state, type);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetHumaniodDrawState failed");
                        if (callback != null) {
                            // On failure both values are reported as 0, the same as a real 0
                            // reading, so callers must check subType to tell the two apart.
                            callback.onDrawState(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }



    public interface AlarmRecordStateCallback {
        void onAlarmRecordState(String deviceId, int subType, int state, int timeStamp);
    }

    /**
     * Packet layout is the type 0x1087 twice, the id length, the state at 5, the timeStamp at 6,
     * then the service id from 7.
     */
    public void setAlarmRecordState(String deviceId, String psServiceId, int state, int timeStamp, AlarmRecordStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[7+data.length];
            setTimeStampData[0] = (byte)0x10;
            setTimeStampData[1] = (byte)0x87;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)state;
            // timeStamp is cut to its low byte like state, so 1000 is sent as 232.
            setTimeStampData[6] = (byte)timeStamp;
            System.arraycopy(data, 0, setTimeStampData, 7, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceAlarmRecordState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1087);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte state = data[5];
                        byte timeStamp = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDeviceAlarmRecordStateRet success");
                        if (callback != null) {
                            callback.onAlarmRecordState(deviceId, subType, state, timeStamp);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDeviceAlarmRecordStateRet failed");
                        if (callback != null) {
                            // Setters report -1 for both values on failure, while the getters
                            // report 0.
                            callback.onAlarmRecordState(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }

    public interface AudioAlarmStateCallback {
        void onAudioAlarmState(String deviceId, int subType, int state, int timeStamp);
    }

    /**
     * This uses the same layout as setAlarmRecordState, with type 0x1200.
     */
    public void setAudioAlarmState(String deviceId, String psServiceId, int state, int timeStamp, AudioAlarmStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[7+data.length];
            setTimeStampData[0] = (byte)0x12;
            setTimeStampData[1] = (byte)0x00;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)state;
            setTimeStampData[6] = (byte)timeStamp;
            System.arraycopy(data, 0, setTimeStampData, 7, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceAudioAlarmState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1200);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte state = data[5];
                        byte timeStamp = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetAudioAlarmState success");
                        if (callback != null) {
                            callback.onAudioAlarmState(deviceId, subType, state, timeStamp);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetAudioAlarmState failed");
                        if (callback != null) {
                            // As with the other setters, -1 marks a failed reply.
                            callback.onAudioAlarmState(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }


    /**
     * The value becomes the channel's resend interval.
     */
    public void setSendTimeout(int timeout) {
        channel.setResendInterval(timeout);
    }
    /**
     * The value is handed to the channel's setTimeout.
     */
    public void setRetryCount(int count) {
        channel.setTimeout(count);
    }
    /**
     * This stores the listener and installs a channel timeout callback that calls onDisconnect on
     * it. The field is read when the timeout fires, so a later call replaces the listener, and a
     * null listener makes a timeout do nothing.
     */
    public void setReadyCallback(DeviceEventListener l) {
        device = l;

        channel.setTimeoutCallback(new RequestTask.TimeoutCallback() {
            @Override
            public void onTimeout() {
                if (device != null) {
                    device.onDisconnect();
                }
            }
        });
    }

    public interface HumaniodDetectStateCallback {
        void onDetectState(String deviceId, int subType, int humaniodState, int humaniodStateChanged);
    }

    /**
     * This uses the same layout as getHumaniodDrawState, with type 0x1104.
     */
    public void getHumaniodDetectState(String deviceId, String psServiceId, int timeout, HumaniodDetectStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[6+data.length];
            setTimeStampData[0] = (byte)0x11;
            setTimeStampData[1] = (byte)0x04;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)timeout;
            System.arraycopy(data, 0, setTimeStampData, 6, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodDetectState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1104);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte detectedState = data[5];
                        byte detectedStateChanged = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceHumaniodDetectStateRet success:" + detectedState + " " + detectedStateChanged);
                        if (callback != null) {
                            callback.onDetectState(deviceId, subType, detectedState, detectedStateChanged);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceHumaniodDetectStateRet failed");
                        if (callback != null) {
                            // On failure both values are 0, so subType is what separates this from
                            // a real reading.
                            callback.onDetectState(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }


    public interface HumaniodTrackStateCallback {
        void onTrackState(String deviceId, int subType, int trackState, int lightState);
    }

    /**
     * This uses the same layout as getHumaniodDrawState, with type 0x1106.
     */
    public void getHumaniodTrackState(String deviceId, String psServiceId, int timeout, HumaniodTrackStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[6+data.length];
            setTimeStampData[0] = (byte)0x11;
            setTimeStampData[1] = (byte)0x06;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)timeout;
            System.arraycopy(data, 0, setTimeStampData, 6, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodTrackState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1106);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte trackState = data[5];
                        byte lightState = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceHumaniodTrackStateRet success:" + trackState + " state:" + lightState);
                        if (callback != null) {
                            callback.onTrackState(deviceId, subType, trackState, lightState);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceHumaniodTrackStateRet failed");
                        if (callback != null) {
                            callback.onTrackState(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }


    public interface HumaniodLightStateCallback {
        void onLightState(String deviceId, int subType, int state, int lightState);
    }

    /**
     * This uses the same layout as getHumaniodDrawState, with type 0x1114.
     */
    public void getHumaniodLightState(String deviceId, String psServiceId, int timeout, HumaniodLightStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[6+data.length];
            setTimeStampData[0] = (byte)0x11;
            setTimeStampData[1] = (byte)0x14;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)timeout;
            System.arraycopy(data, 0, setTimeStampData, 6, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodLightState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1114);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte state = data[5];
                        byte lightState = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetHumaniodLightStateRet success:" + lightState);
                        if (callback != null) {
                            callback.onLightState(deviceId, subType, state, lightState);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetHumaniodLightStateRet failed");
                        if (callback != null) {
                            callback.onLightState(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }

    public interface AudioChannelStateCallback {
        void onAudioChannelState(String deviceId, int subType);
    }

    public void setAudioChannelState(String deviceId, String psServiceId, byte[] chs, AudioChannelStateCallback callback) {
        // A null chs throws inside this try, so nothing is sent and no callback runs.
        try {
            // one bit per enabled channel, first 16 channels only
            int channelMask = 0x00;
            for (int i = 0; i < chs.length; i++) {
                // Only the value 1 enables a channel. Any other value, and any index from 16 up,
                // leaves the bit clear. For example, {1,0,1,2} gives 0x0005.
                if (i == 0x00 && chs[i] == 0x01) {
                    channelMask |= 0x01;
                } else if (i == 0x01 && chs[i] == 0x01) {
                    channelMask |= 0x02;
                } else if (i == 0x02 && chs[i] == 0x01) {
                    channelMask |= 0x04;
                } else if (i == 0x03 && chs[i] == 0x01) {
                    channelMask |= 0x08;
                }  else if (i == 0x04 && chs[i] == 0x01) {
                    channelMask |= 0x10;
                } else if (i == 0x05 && chs[i] == 0x01) {
                    channelMask |= 0x20;
                } else if (i == 0x06 && chs[i] == 0x01) {
                    channelMask |= 0x40;
                } else if (i == 0x07 && chs[i] == 0x01) {
                    channelMask |= 0x80;
                } else if (i == 0x08 && chs[i] == 0x01) {
                    channelMask |= 0x100;
                } else if (i == 0x09 && chs[i] == 0x01) {
                    channelMask |= 0x200;
                } else if (i == 0x0A && chs[i] == 0x01) {
                    channelMask |= 0x400;
                } else if (i == 0x0B && chs[i] == 0x01) {
                    channelMask |= 0x800;
                } else if (i == 0x0C && chs[i] == 0x01) {
                    channelMask |= 0x1000;
                } else if (i == 0x0D && chs[i] == 0x01) {
                    channelMask |= 0x2000;
                } else if (i == 0x0E && chs[i] == 0x01) {
                    channelMask |= 0x4000;
                } else if (i == 0x0F && chs[i] == 0x01) {
                    channelMask |= 0x8000;
                }
            }

            byte data[] = psServiceId.getBytes("utf-8");
            byte setChannelData[] = new byte[7+data.length];
            setChannelData[0] = (byte)0x11;
            setChannelData[1] = (byte)0x12;
            setChannelData[2] = setChannelData[0];
            setChannelData[3] = setChannelData[1];
            setChannelData[4] = (byte)data.length;
            // The mask goes out low byte first, so 0x0105 is sent as 0x05 then 0x01.
            setChannelData[5] = (byte)(channelMask & 0xFF);
            setChannelData[6] = (byte)((channelMask >> 8) & 0xFF);

            System.arraycopy(data, 0, setChannelData, 7, data.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceAudioChannelState");
            this.channel.setData(setChannelData);
            this.channel.setExpectedType(0x1112);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetAudioChannelStateRet success");
                        if (callback != null) {
                            // Success and failure both call back with only subType to tell them
                            // apart.
                            callback.onAudioChannelState(deviceId, subType);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetAudioChannelStateRet failed");
                        if (callback != null) {
                            callback.onAudioChannelState(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }

    public interface ZoomCameraCallback {
        void onZoomCamera(String deviceId, int subType);
    }

    public void zoomCameraWithTime(String deviceId, String psServiceId, int xPos, int yPos, int time, ZoomCameraCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            // There are ten fixed bytes: the type twice, the id length, x, y, a constant 3, and a
            // two-byte time. The service id starts at offset 10.
            byte cameraCtrlData[] = new byte[10+data.length];
            cameraCtrlData[0] = (byte)0x11;
            cameraCtrlData[1] = (byte)0x00;
            cameraCtrlData[2] = cameraCtrlData[0];
            cameraCtrlData[3] = cameraCtrlData[1];
            cameraCtrlData[4] = (byte)data.length;
            // x and y keep only their low byte each.
            cameraCtrlData[5] = (byte)xPos;
            cameraCtrlData[6] = (byte)yPos;
            cameraCtrlData[7] = 3;
            // The time is sent big-endian in two bytes, so 1000 becomes 0x03 0xE8. Bits above 16
            // are dropped.
            cameraCtrlData[8] = (byte)(time >> 8);
            cameraCtrlData[9] = (byte)time;
            System.arraycopy(data, 0, cameraCtrlData, 10, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("zoomCameraWithTime");
            channel.setData(cameraCtrlData);
            channel.setExpectedType(0x1100);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte camType = data[5];
                        if (callback != null) {
                            callback.onZoomCamera(deviceId, subType);
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeZoomCameraWithTimeRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeZoomCameraWithTimeRet failed");
                        if (callback != null) {
                            callback.onZoomCamera(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception exp) {
            // Unlike the other commands, a failure while building this packet is printed.
            exp.printStackTrace();
        }
    }

    public interface AlarmIdsCallback {
        void onAlarmIdsSet(String deviceId, int subType);
    }
    public void setDeviceAlarmIds(String deviceId, String psServiceId, List<String> alarmIds, AlarmIdsCallback callback) {
        try {
            String alarmIdsString = "";
            // Ids are joined with "_" and no trailing separator, so ["a","b","c"] becomes "a_b_c"
            // and a single id stays as it is. A null or empty list gives "". An id that itself
            // contains "_" cannot be told apart from two ids in the joined string.
            if (alarmIds != null && alarmIds.size() > 0) {
                for (int i = 0; i < alarmIds.size(); i++) {
                    if (i != alarmIds.size() - 1) {
                        alarmIdsString += alarmIds.get(i) + "_";
                    } else {
                        alarmIdsString += alarmIds.get(i);
                    }
                }
            }
            byte data[] = psServiceId.getBytes("utf-8");
            byte alarmIdsData[] = alarmIdsString.getBytes("utf-8");

            // The four credential strings come from the JNat singleton. If a getter returns null,
            // this line throws and the command is not sent.
            byte accessKeyId[] = JNat.getInstance().getAccessKeyId().getBytes("utf-8");
            byte accessKeySecret[] = JNat.getInstance().getAccessKeySecret().getBytes("utf-8");
            byte cloudAppId[] = JNat.getInstance().getCloudAppId().getBytes("utf-8");
            byte cloudAppKey[] = JNat.getInstance().getCloudAppKey().getBytes("utf-8");

            // The packet has nine fixed bytes (the type twice plus five length bytes) and one more
            // for the app key length, which sits in the body. Then come all the fields. For
            // example, a 4-byte service id, 3 bytes of ids, and four 10-byte credentials give
            // 9+1+4+3+40 = 57.
            byte alarmIdsCmd[] = new byte[9+1+data.length+alarmIdsData.length+accessKeyId.length+accessKeySecret.length+cloudAppId.length+cloudAppKey.length];
            alarmIdsCmd[0] = (byte)0x10;
            alarmIdsCmd[1] = (byte)0x33;
            alarmIdsCmd[2] = alarmIdsCmd[0];
            alarmIdsCmd[3] = alarmIdsCmd[1];
            alarmIdsCmd[4] = (byte)data.length;
            // Each length is one byte, so every field must encode to at most 255 UTF-8 bytes.
            alarmIdsCmd[5] = (byte)alarmIdsData.length;
            alarmIdsCmd[6] = (byte)accessKeyId.length;
            alarmIdsCmd[7] = (byte)accessKeySecret.length;
            alarmIdsCmd[8] = (byte)cloudAppId.length;
            // Field order after byte 9 is service id, alarm ids, access key id, access key secret,
            // cloud app id, app key length, app key. Offsets depend on this order.
            System.arraycopy(data, 0, alarmIdsCmd, 9, data.length);
            int currentPos = 9 + data.length;
            // An empty list writes length 0 at byte 5 and no id bytes, so the access key id
            // follows the service id directly.
            if (alarmIdsData.length > 0) {
                System.arraycopy(alarmIdsData, 0, alarmIdsCmd, currentPos, alarmIdsData.length);
                currentPos += alarmIdsData.length;
            }

            System.arraycopy(accessKeyId, 0, alarmIdsCmd, currentPos, accessKeyId.length);
            currentPos += accessKeyId.length;
            System.arraycopy(accessKeySecret, 0, alarmIdsCmd, currentPos, accessKeySecret.length);
            currentPos += accessKeySecret.length;
            System.arraycopy(cloudAppId, 0, alarmIdsCmd, currentPos, cloudAppId.length);
            currentPos += cloudAppId.length;
            // the app key length is stored right before the app key
            alarmIdsCmd[currentPos] = (byte)cloudAppKey.length;
            currentPos += 1;
            System.arraycopy(cloudAppKey, 0, alarmIdsCmd, currentPos, cloudAppKey.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceAlarmIDs");
            channel.setData(alarmIdsCmd);
            channel.setExpectedType(0x1033);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDeviceAlarmIDsRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDeviceAlarmIDsRet failed");
                    }
                    // The callback fires on both outcomes, so callers must check subType (0 means
                    // success).
                    if (callback != null) {
                        callback.onAlarmIdsSet(deviceId, subType);
                    }
                }
            });
        } catch (Exception exp) {

        }
    }


    public interface CloudStorageStateCallback {
        void onCloudStorageState(String deviceId, int subType, int state, int timeStamp);
    }
    /**
     * This uses the same layout as setAlarmRecordState, with type 0x1208.
     */
    public void setCloudStorageState(String deviceId, String psServiceId, int state, int timeStamp, CloudStorageStateCallback callback) {
        try {
            byte data[] = psServiceId.getBytes("utf-8");
            byte setTimeStampData[] = new byte[7+data.length];
            setTimeStampData[0] = (byte)0x12;
            setTimeStampData[1] = (byte)0x08;
            setTimeStampData[2] = setTimeStampData[0];
            setTimeStampData[3] = setTimeStampData[1];
            setTimeStampData[4] = (byte)data.length;
            setTimeStampData[5] = (byte)state;
            setTimeStampData[6] = (byte)timeStamp;
            System.arraycopy(data, 0, setTimeStampData, 7, data.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceCloudStorageState");
            channel.setData(setTimeStampData);
            channel.setExpectedType(0x1208);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int controlId, int length, byte data[], int stamp) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte state = data[5];
                        byte timeStamp = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetCloudStorageState success");
                        if (callback != null) {
                            callback.onCloudStorageState(deviceId, subType, state, timeStamp);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetCloudStorageState failed");
                        if (callback != null) {
                            // As with the other setters, -1 marks a failed reply.
                            callback.onCloudStorageState(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception exp) {

        }
    }

    /**
     * Every handler here reads byte 4 of data as the result code. controlId, length and stamp are
     * not used by these handlers.
     */
    private interface ResponseHandler {
        void onResponse(String deviceId, int controlId, int length, byte data[], int stamp);
    }
}
