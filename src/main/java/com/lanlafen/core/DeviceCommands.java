package com.lanlafen.core;

import android.util.Log;
import com.lanlafen.QRSetWifi2Activity;
import com.lanlafen.global.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备命令封装类
 */
public class DeviceCommands {

    // ==================== 回调接口 ====================

    public interface SetMotionDetectSensitivityCallback {
        /**
         * subType is the device's status byte, 0 on success. value is 0 on failure.
         */
        void onMotionSensitivitySet(String deviceID, int subType, int value);
    }

    /**
     * subType is the status byte. Both values are 0 on failure.
     */
    public interface SetMotionDetectSensitivityExCallback {
        void onMotionSensitivityExSet(String deviceID, int subType, int value1, int value2);
    }

    /**
     * On failure value is 0 and remark is empty.
     */
    public interface GetPushRemarkCallback {
        void onPushRemark(String deviceID, int subType, int value, String remark);
    }

    /**
     * On failure state is 0 and all four time fields are -1.
     */
    public interface GetPirPlanTimeCallback {
        void onPirPlanTime(String deviceID, int subType, int state, int startHour, int startMinute,
                           int endHour, int endMinute);
    }

    /**
     * On failure both values are -1.
     */
    public interface SetManualRecordStateExCallback {
        void onManualRecordStateExSet(String deviceID, int subType, int value1, int value2);
    }

    /**
     * On failure state and sensitivity are 0.
     */
    public interface GetPirStateCallback {
        void onPirState(String deviceID, int subType, int state, int sensitivity);
    }

    /**
     * On failure both values are -1.
     */
    public interface SetMicValueCallback {
        void onMicValueSet(String deviceID, int subType, int value1, int value2);
    }

    /**
     * On failure mode and param are 0.
     */
    public interface GetPowerModeCallback {
        void onPowerMode(String deviceID, int subType, int mode, int param);
    }

    /**
     * This carries only the status byte, with 0 meaning success.
     */
    public interface MotionDetectAreaCallback {
        void onMotionAreaSet(String deviceID, int subType);
    }

    /**
     * On success channel holds the first reply value. On failure it holds the requested channel
     * and the values are 0.
     */
    public interface PowerValueCallback {
        void onPowerValue(String deviceID, int subType, int channel, int value1, int value2, int value3);
    }

    // ==================== 命令通道 ====================

    private Listener listener = null;
    /**
     * One channel object serves every instance method. Each new request cancels the previous one
     * and replaces its callback, so only the most recent request on this instance can deliver a
     * result.
     */
    private CommandChannel channel = new CommandChannel();

    private class CommandChannel extends com.lanlafen.core.RequestTask
    {

        @Override
        protected void onReply(String deviceId, byte[] bytes)
        {
            ResponseHandler handler = responseHandler;
            // Requires at least five bytes because every handler reads the status byte at index 4
            // without its own check. Shorter replies are dropped and the callback is never called.
            if (handler != null && bytes != null && bytes.length > 4)
            {
                // Shift binds tighter than &, so this is (bytes[0] << 8) & 0xff00, which masks off
                // the sign extension of a negative byte. Example: bytes 0x11, 0x90 give 0x1100 |
                // 0x90 = 0x1190, not a negative number.
                int cmd = 0xff00 & bytes[0] << 8 | 0xff & bytes[1];
                int datalen = 0xff00 & bytes[2] << 8 | 0xff & bytes[3];
                // len is always bytes.length here. datalen is the header's second word and is not
                // checked against the actual length.
                handler.onResponse(deviceId, cmd, datalen, bytes, bytes.length);
            }
        }

        @Override
        protected boolean matchesReply(String deviceId, byte[] bytes)
        {
            if (bytes != null && bytes.length >= 4)
            {
                int cmd = 0xff00 & bytes[0] << 8 | 0xff & bytes[1];
                int datalen = 0xff00 & bytes[2] << 8 | 0xff & bytes[3];
                // A reply is accepted only when both the device id and the big-endian command word
                // match. deviceId must be non-null, or equals throws.
                if (deviceId.equals(getDeviceId()) && cmd == expectedType)
                    return true;
            }
            return false;
        }

        public void setCallback(ResponseHandler handler)
        {
            // The handler is stored before start() so that a reply arriving as soon as the
            // request starts already finds it.
            responseHandler = handler;
            start();
        }

        public void setExpectedType(int type)
        {
            expectedType = type;
        }

        private int expectedType;
        private ResponseHandler responseHandler;

    }

    /**
     * type and subType are the decoded header words. The status byte that follows them is read
     * separately by each handler.
     */
    private interface ResponseHandler {
        void onResponse(String deviceID, int type, int subType, byte[] data, int length);
    }

    public interface Listener {
        void onEvent();
    }

    // ==================== 静态发送方法 ====================

    /**
     * 发送 0x1041 命令，附带两个单字节参数
     */
    public static void sendDeviceOption(String deviceID, String userID, int value1, int value2) {
        // This is a fire-and-forget send. It bypasses the command channel, so no reply is matched
        // or reported, and any exception is swallowed silently.
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            int length = userIdBytes.length + 7;
            byte[] data = new byte[length];

            // Here the type word is 0 and the command code sits in the subType word at bytes 2 and
            // 3. The instance methods instead repeat the code in both words.
            data[0] = 0;
            data[1] = 0;
            data[2] = 0x10;  // 0x1041
            data[3] = 0x41;
            // The ID's UTF-8 length is stored in one byte, so it must stay below 256. The ID
            // always starts right after the fixed header, at offset 7 here.
            data[4] = (byte) userIdBytes.length;
            // Each value is truncated to its low byte. For example, 300 is sent as 44.
            data[5] = (byte) value1;
            data[6] = (byte) value2;

            System.arraycopy(userIdBytes, 0, data, 7, userIdBytes.length);

            JNat.getInstance().sendTransparentMessage(deviceID, data, length);
        } catch (Exception e) {}
    }

    /**
     * 发送 0x1001 命令，附带 "a.b.c" 形式的版本号（第三段按 24 位大端写入）
     */
    public static void sendDeviceVersion(String deviceID, String userID, String version) {
        // The version must have at least three dot-separated numeric parts. Fewer parts, or a
        // non-number, throws before anything is sent, and the exception is only printed.
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            int length = userIdBytes.length + 10;
            byte[] data = new byte[length];
            String[] parts = version.split("\\.");
            int major = Integer.valueOf(parts[0]);
            int minor = Integer.valueOf(parts[1]);
            int build = Integer.valueOf(parts[2]);

            data[0] = 0;
            data[1] = 0;
            data[2] = 0x10;  // 0x1001
            data[3] = 0x01;
            data[4] = (byte) userIdBytes.length;
            // Major and minor keep only their low byte. For example, 257 is sent as 1.
            data[5] = (byte) major;
            data[6] = (byte) minor;
            // The build number is written as 24 bits, big-endian. For example, 70000 = 0x011170
            // becomes 0x01 0x11 0x70. Bits above 24 are dropped.
            data[7] = (byte) (build >> 16 & 0xFF);
            data[8] = (byte) (build >> 8 & 0xFF);
            data[9] = (byte) (build & 0xFF);

            // The ID follows the 10-byte header.
            System.arraycopy(userIdBytes, 0, data, 10, userIdBytes.length);

            JNat.getInstance().sendTransparentMessage(deviceID, data, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 公开 API 方法 ====================

    /**
     * 设置设备运动检测灵敏度
     */
    public void setMotionDetectSensitivity(String deviceID, String userID,
                                           int channel, SetMotionDetectSensitivityCallback callback) {
        // Any exception while building the command, such as a null userID, is swallowed. Nothing
        // is sent and the callback is never called.
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            // The fixed header is 6 bytes: the type word, the subType word, the ID length and the
            // channel. The ID follows at offset 6.
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x10;  // type high byte (0x1039 = 4153)
            data[1] = 0x39;  // type low byte
            data[2] = 0x10;  // subType high
            data[3] = 0x39;  // subType low
            data[4] = (byte) userIdBytes.length;  // userID length
            // The channel is truncated to one byte.
            data[5] = (byte) channel;  // channel number

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            // The previous request is cancelled before its fields are overwritten, so an earlier
            // request is never started with half-updated data.
            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("setDeviceMotionDetectSensitivity");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1039);
            // setCallback calls start(), so it must stay the last step. Device ID, tag, data and
            // expected type all have to be set before the request goes out.
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    // A reply too short to hold its status, or a success reply missing its
                    // payload, returns without calling the callback.
                    if (length < 5) return;
                    // Reply bytes are read as signed Java bytes, so a byte 0xFF arrives as -1.
                    // Byte 4 is the status: 0 means success, and any other value is passed on as
                    // subType.
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 6) return;
                        int value = response[5];
                        if (callback != null) {
                            // The requested deviceID is reported rather than replyDeviceID.
                            // matchesReply has already required the two to be equal.
                            callback.onMotionSensitivitySet(deviceID, subType, value);
                        }
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceMotionDetectSensitivityRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceMotionDetectSensitivityRet failed");
                        if (callback != null) {
                            // On failure the callback still fires, with 0 in place of the value.
                            callback.onMotionSensitivitySet(deviceID, subType, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 设置设备运动检测灵敏度（扩展版）
     */
    public void setMotionDetectSensitivityEx(String deviceID, String userID, int channel,
                                             int sensitivity, SetMotionDetectSensitivityExCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            // There is one extra header byte for the sensitivity, so the ID starts at offset 7.
            byte[] data = new byte[7 + userIdBytes.length];

            data[0] = 0x10;  // type high byte (0x1051 = 4177)
            data[1] = 0x51;  // type low byte
            data[2] = 0x10;  // subType high
            data[3] = 0x51;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;
            data[6] = (byte) sensitivity;

            System.arraycopy(userIdBytes, 0, data, 7, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("setDeviceMotionDetectSensitivityEx");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1051);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        // A success reply must carry both values, at bytes 5 and 6.
                        if (length < 7) return;
                        int value1 = response[5];
                        int value2 = response[6];
                        if (callback != null) {
                            callback.onMotionSensitivityExSet(deviceID, subType, value1, value2);
                        }
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceMotionDetectSensitivityExRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceMotionDetectSensitivityExRet failed");
                        if (callback != null) {
                            callback.onMotionSensitivityExSet(deviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 获取设备推送备注
     */
    public void getPushRemark(String deviceID, String userID, int channel,
                               GetPushRemarkCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x11;  // type high byte (0x1164 = 4452)
            data[1] = 0x64;  // type low byte
            data[2] = 0x11;  // subType high
            data[3] = 0x64;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("getDevicePushRemark");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1164);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 7) return;
                        int value = response[5];
                        // The declared remark length at byte 6 is clamped to the bytes actually
                        // received. For example, with length 10 and a declared 5, only min(5, 10 -
                        // 7) = 3 bytes are read, so the read never runs past the array.
                        int remarkLen = Math.min(response[6] & 0xFF, length - 7);
                        // This decodes with the platform default charset, which is UTF-8 on
                        // Android.
                        String remark = new String(response, 7, remarkLen);
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetPushRemark success:" + value + " " + remark);
                        if (callback != null) {
                            callback.onPushRemark(deviceID, subType, value, remark);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetPushRemark failed");
                        if (callback != null) {
                            callback.onPushRemark(deviceID, subType, 0, "");
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 获取 PIR 设置时间
     */
    public void getPirPlanTime(String deviceID, String userID, int channel,
                                GetPirPlanTimeCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x11;  // type high byte (0x1194 = 4500)
            data[1] = (byte) 0x94;  // type low byte
            data[2] = 0x11;  // subType high
            data[3] = (byte) 0x94;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("getDevicePirPlanTime");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1194);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        // A success reply must carry state plus start and end hour and minute, at
                        // bytes 5 to 9.
                        if (length < 10) return;
                        int state = response[5];
                        int startHour = response[6];
                        int startMinute = response[7];
                        int endHour = response[8];
                        int endMinute = response[9];
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType +
                                " JTMTypeGetPirPlanTime success:" + state + " " + startHour + "-" + endHour);
                        if (callback != null) {
                            callback.onPirPlanTime(deviceID, subType, state, startHour, startMinute, endHour, endMinute);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetPirPlanTime failed");
                        if (callback != null) {
                            // On failure the hour and minute fields are -1. That value lies
                            // outside every real hour or minute, so it cannot be mistaken for a
                            // stored plan.
                            callback.onPirPlanTime(deviceID, subType, 0, -1, -1, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 设置手动录制状态（扩展版）
     */
    public void setManualRecordStateEx(String deviceID, String userID, int channel, int state,
                                        SetManualRecordStateExCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            // There is one extra header byte for the state, so the ID starts at offset 7.
            byte[] data = new byte[7 + userIdBytes.length];

            data[0] = 0x10;  // type high byte (0x1045 = 4165)
            data[1] = 0x45;  // type low byte
            data[2] = 0x10;  // subType high
            data[3] = 0x45;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;
            data[6] = (byte) state;

            System.arraycopy(userIdBytes, 0, data, 7, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("setDeviceManualRecordStateEx");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1045);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 7) return;
                        int value1 = response[5];
                        int value2 = response[6];
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceManualRecordStateExRet success");
                        if (callback != null) {
                            callback.onManualRecordStateExSet(deviceID, subType, value1, value2);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetDeviceManualRecordStateExRet failed");
                        if (callback != null) {
                            // On failure both values are -1.
                            callback.onManualRecordStateExSet(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 获取 PIR 状态
     */
    public void getPirState(String deviceID, String userID, int channel,
                            GetPirStateCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x11;  // type high byte (0x1146 = 4422)
            data[1] = 0x46;  // type low byte
            data[2] = 0x11;  // subType high
            data[3] = 0x46;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("getDevicePirState");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1146);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 7) return;
                        int state = response[5];
                        int sensitivity = response[6];
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType +
                                " JTMTypeGetDevicePirStateRet success:" + state + " " + sensitivity);
                        if (callback != null) {
                            callback.onPirState(deviceID, subType, state, sensitivity);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetDevicePirStateRet failed");
                        if (callback != null) {
                            callback.onPirState(deviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 设置麦克风值
     */
    public void setMicValue(String deviceID, String userID, int channel, int micValue,
                             SetMicValueCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            // There is one extra header byte for the mic value, so the ID starts at offset 7.
            byte[] data = new byte[7 + userIdBytes.length];

            data[0] = 0x11;  // type high byte (0x1184 = 4484)
            data[1] = (byte) 0x84;  // type low byte
            data[2] = 0x11;  // subType high
            data[3] = (byte) 0x84;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;
            data[6] = (byte) micValue;

            System.arraycopy(userIdBytes, 0, data, 7, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("setDeviceMicValue");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1184);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 7) return;
                        int value1 = response[5];
                        int value2 = response[6];
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetMicValue success");
                        if (callback != null) {
                            callback.onMicValueSet(deviceID, subType, value1, value2);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetMicValue failed");
                        if (callback != null) {
                            // On failure both values are -1.
                            callback.onMicValueSet(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 获取电源模式
     */
    public void getPowerMode(String deviceID, String userID, int channel,
                              GetPowerModeCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x12;  // type high byte (0x1250 = 4688)
            data[1] = 0x50;  // type low byte
            data[2] = 0x12;  // subType high
            data[3] = 0x50;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("getDevicePowerMode");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1250);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 7) return;
                        int mode = response[5];
                        int param = response[6];
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType +
                                " JTMTypeGetPowerModeRet success:" + mode + " state:" + param);
                        if (callback != null) {
                            callback.onPowerMode(deviceID, subType, mode, param);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetPowerModeRet failed");
                        if (callback != null) {
                            callback.onPowerMode(deviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 设置运动检测区域
     */
    public void setMotionDetectArea(String deviceID, String userID, int channel,
                                     byte[] areaData, MotionDetectAreaCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            // The layout is a 10-byte header, then the userID, then the area bytes. For example,
            // an 8-byte ID with 396 area bytes gives 418 bytes. A null areaData throws here and is
            // swallowed.
            byte[] data = new byte[10 + userIdBytes.length + areaData.length];
            int offset = 0;

            data[offset++] = 0x10;  // type high byte (0x1092 = 4242)
            data[offset++] = (byte) 0x92;  // type low byte
            data[offset++] = 0x10;  // subType high
            data[offset++] = (byte) 0x92;  // subType low
            data[offset++] = (byte) userIdBytes.length;
            data[offset++] = (byte) channel;
            // These two fixed words sit between the channel and the ID, so the ID starts at offset
            // 10 here rather than 6.
            data[offset++] = 0;  // first 16-bit value (22), high byte
            data[offset++] = 0x16;  // low byte
            data[offset++] = 0x00;  // second 16-bit value (18), high byte
            data[offset++] = 0x12;  // low byte

            System.arraycopy(userIdBytes, 0, data, offset, userIdBytes.length);
            offset += userIdBytes.length;

            // The area bytes follow the ID directly with no length field of their own. The device
            // can only find their size from the total length.
            System.arraycopy(areaData, 0, data, offset, areaData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("setDeviceMotionDetectArea");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1092);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    if (length < 5) return;
                    int subType = response[4];
                    if (subType == 0) {
                        if (length < 6) return;
                        // This byte is required for success but not passed on. The callback
                        // reports only the status.
                        int value = response[5];
                        if (callback != null) {
                            callback.onMotionAreaSet(deviceID, subType);
                        }
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetMotionDetectAreaRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeSetMotionDetectAreaRet failed");
                        if (callback != null) {
                            // Success and failure reach the same callback, and only subType tells
                            // them apart.
                            callback.onMotionAreaSet(deviceID, subType);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 获取设备功率值
     */
    public void getPowerValue(String deviceID, String userID, int channel,
                               PowerValueCallback callback) {
        try {
            byte[] userIdBytes = userID.getBytes("utf-8");
            byte[] data = new byte[6 + userIdBytes.length];

            data[0] = 0x11;  // type high byte (0x1148 = 4424)
            data[1] = 0x48;  // type low byte
            data[2] = 0x11;  // subType high
            data[3] = 0x48;  // subType low
            data[4] = (byte) userIdBytes.length;
            data[5] = (byte) channel;

            System.arraycopy(userIdBytes, 0, data, 6, userIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceID);
            this.channel.setTag("getDevicePowerValue");
            this.channel.setData(data);
            this.channel.setExpectedType(0x1148);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceID, int type, int subType_, byte[] response, int length) {
                    // The reply layout is chosen by exact length. 7 bytes carry two values, 8
                    // carry three and 9 carry four, each counted after the status byte.
                    if (length == 7) {
                        int subType = response[4];
                        if (subType == 0) {
                            Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetDevicePowerValueRet success");
                            int value1 = response[5];
                            int value2 = response[6];
                            if (callback != null) {
                                // On success the callback's channel slot carries response[5].
                                // Slots the reply does not fill are 0.
                                callback.onPowerValue(deviceID, subType, value1, value2, 0, 0);
                            }
                        } else {
                            Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetDevicePowerValueRet failed");
                            if (callback != null) {
                                // On failure the channel slot carries the requested channel and
                                // every value is 0.
                                callback.onPowerValue(deviceID, subType, channel, 0, 0, 0);
                            }
                        }
                    } else {
                        if (length == 8) {
                            int subType = response[4];
                            if (subType == 0) {
                                int value1 = response[5];
                                int value2 = response[6];
                                int value3 = response[7];
                                Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType +
                                        " JTMTypeGetDevicePowerValueRet success:" + value2 + " " + value3);
                                if (callback != null) {
                                    callback.onPowerValue(deviceID, subType, value1, value2, value3, 0);
                                }
                            } else {
                                Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetDevicePowerValueRet failed");
                                if (callback != null) {
                                    callback.onPowerValue(deviceID, subType, channel, 0, 0, 0);
                                }
                            }
                        } else {
                            // A reply of any length other than 7, 8 or 9 gets no callback at all.
                            if (length == 9) {
                                int subType = response[4];
                                if (subType == 0) {
                                    int value1 = response[5];
                                    int value2 = response[6];
                                    int value3 = response[7];
                                    int value4 = response[8];
                                    Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType +
                                            " JTMTypeGetDevicePowerValueRet success:" + value2 + " " + value3 + " " + value4);
                                    if (callback != null) {
                                        callback.onPowerValue(deviceID, subType, value1, value2, value3, value4);
                                    }
                                } else {
                                    Log.e("JGetter", "DeviceID:" + replyDeviceID + " subType:" + subType + " JTMTypeGetDevicePowerValueRet failed");
                                    if (callback != null) {
                                        callback.onPowerValue(deviceID, subType, channel, 0, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    public interface NetSignalCallback {
        void onNetSignal(String deviceId, int result, int signal, int level);
    }

    public interface RedLightModeCallback {
        void onRedLightMode(String deviceId, int result, int mode, int value);
    }

    public interface PlanTimeCallback {
        void onPlanTime(String deviceId, int result, int planEnabled, int startHour, int startMinute, int endHour, int endMinute);
    }

    public interface SetNetworkConfigCallback {
        void onNetworkConfig(String deviceId, int result);
    }

    public interface SmtpConfigCallback {
        void onSmtpConfig(String deviceId, int result, String smtpServer, int smtpPort, boolean sslEnable, int sslPort, String username, String smtpPassword, String sender, String receiver);
    }

    public interface MotionDetectExCallback {
        void onMotionDetectEx(String deviceId, int result, int state, int sensitivity);
    }

    public interface RecordInfoExCallback {
        void onRecordInfoEx(String deviceId, int result, int mode, int value1, int value2, int value3, int value4);
    }

    public interface MotionDetectCallback {
        void onMotionDetect(String deviceId, int result, int state);
    }

    public interface RecordFilesCallback {
        void onRecordFiles(String deviceId, int result, List<String> files, boolean hasMore);
    }

    public void getDeviceRecordFiles(String deviceId, String password, long time, int ch, RecordFilesCallback cb) {
        try {
            Log.e("JGetter", "getDeviceRecordFiles:" + time + " " + ch);
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 10];
            req[0] = 16; req[1] = 33;
            req[2] = 16; req[3] = 33;
            req[4] = (byte) pwd.length;
            req[5] = (byte) (int) (time >> 24 & 0xffL);
            req[6] = (byte) (int) (time >> 16 & 0xffL);
            req[7] = (byte) (int) (time >> 8 & 0xffL);
            req[8] = (byte) (int) (time & 0xffL);
            req[9] = (byte) (ch & 0xff);
            System.arraycopy(pwd, 0, req, 10, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceRecordFiles");
            channel.setData(req);
            channel.setExpectedType(4129);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    int textLen = (resp[5] & 0xff) << 8 | resp[6] & 0xff;
                    List<String> list;
                    if (textLen + 7 == len) {
                        list = new ArrayList<>();
                        if (textLen > 0) {
                            String text = new String(resp, 7, textLen);
                            Log.e("JGetter", "getDeviceRecordFiles:" + text);
                            String[] names = text.split("\\|");
                            for (String name : names) {
                                list.add(name);
                            }
                        }
                        if (cb != null) {
                            cb.onRecordFiles(deviceId, result, list, false);
                        }
                    } else {
                        if (textLen + 8 != len) {
                            return;
                        }
                        boolean hasMore = resp[7] == 1;
                        list = new ArrayList<>();
                        if (textLen > 0) {
                            String text = new String(resp, 8, textLen);
                            Log.e("JGetter", "getDeviceRecordFiles:" + text);
                            String[] names = text.split("\\|");
                            for (String name : names) {
                                list.add(name);
                            }
                        }
                        if (cb != null) {
                            cb.onRecordFiles(deviceId, result, list, hasMore);
                        }
                    }
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeGetDeviceRecordFilesRet success count:" + list.size());
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetDeviceRecordFilesRet failed");
                    if (cb != null) {
                        cb.onRecordFiles(deviceId, result, null, false);
                    }
                }
            });
        } catch (Exception ex) {}
    }

    public void setDeviceMotionDetectState(String deviceId, String password, int state, MotionDetectCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 6];
            req[0] = 16; req[1] = 55;
            req[2] = 16; req[3] = 55;
            req[4] = (byte) pwd.length;
            req[5] = (byte) state;
            System.arraycopy(pwd, 0, req, 6, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceMotionDetectState");
            channel.setData(req);
            channel.setExpectedType(4151);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    byte newState = resp[5];
                    if (cb != null) {
                        cb.onMotionDetect(deviceId, result, newState);
                    }
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeSetDeviceMotionDetectStateRet success");
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeSetDeviceMotionDetectStateRet failed");
                    if (cb != null) {
                        cb.onMotionDetect(deviceId, result, 0);
                    }
                }
            });
        } catch (Exception ex) {}
    }

    public void getDeviceRecordInfoEx(String deviceId, String password, int ch, RecordInfoExCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 6];
            req[0] = 16; req[1] = 67;
            req[2] = 16; req[3] = 67;
            req[4] = (byte) pwd.length;
            req[5] = (byte) ch;
            System.arraycopy(pwd, 0, req, 6, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceRecordInfoEx");
            channel.setData(req);
            channel.setExpectedType(4163);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                byte value1;
                byte value2;
                byte value3;
                byte value4;
                byte mode;
                if (result == 0) {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetDeviceRecordInfoExRet success");
                    if (len == 13) {
                        value1 = resp[8];
                        value2 = resp[9];
                        value3 = resp[10];
                        value4 = resp[11];
                        mode = resp[12];
                    } else {
                        int appType = (resp[6] & 0xff) << 8 | resp[5] & 0xff;
                        if (appType == 4 || appType == 6) {
                            mode = resp[7];
                            value1 = resp[8];
                            value2 = 0;
                            value3 = 0;
                            value4 = 0;
                        } else {
                            value1 = resp[7];
                            value2 = resp[8];
                            value3 = resp[9];
                            value4 = resp[10];
                            mode = resp[11];
                        }
                    }
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetDeviceRecordInfoExRet failed");
                    mode = 0;
                    value1 = 0;
                    value2 = 0;
                    value3 = 0;
                    value4 = 0;
                }
                if (cb != null) {
                    cb.onRecordInfoEx(deviceId, result, mode, value1, value2, value3, value4);
                }
            });
        } catch (Exception ex) {}
    }

    public void setDeviceMotionDetectStateEx(String deviceId, String password, int state, int sensitivity, MotionDetectExCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 7];
            req[0] = 16; req[1] = 73;
            req[2] = 16; req[3] = 73;
            req[4] = (byte) pwd.length;
            req[5] = (byte) state;
            req[6] = (byte) sensitivity;
            System.arraycopy(pwd, 0, req, 7, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceMotionDetectStateEx");
            channel.setData(req);
            channel.setExpectedType(4169);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    byte newState = resp[5];
                    byte newSensitivity = resp[6];
                    if (cb != null) {
                        cb.onMotionDetectEx(deviceId, result, newState, newSensitivity);
                    }
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeSetDeviceMotionDetectStateExRet success");
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeSetDeviceMotionDetectStateExRet failed");
                    if (cb != null) {
                        cb.onMotionDetectEx(deviceId, result, 0, 0);
                    }
                }
            });
        } catch (Exception ex) {}
    }

    public void getDeviceRecordPlanTime(String deviceId, String password, int ch, PlanTimeCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 6];
            req[0] = 18; req[1] = 50;
            req[2] = 18; req[3] = 50;
            req[4] = (byte) pwd.length;
            req[5] = (byte) ch;
            System.arraycopy(pwd, 0, req, 6, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceRecordPlanTime");
            channel.setData(req);
            channel.setExpectedType(4658);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                byte planEnabled;
                byte startHour;
                byte startMinute;
                byte endHour;
                byte endMinute;
                if (result == 0) {
                    planEnabled = resp[5];
                    startHour = resp[6];
                    startMinute = resp[7];
                    endHour = resp[8];
                    endMinute = resp[9];
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetRecordPlanTime success:"
                            + (int) planEnabled + " " + (int) startHour + "-" + (int) endHour);
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetRecordPlanTime failed");
                    planEnabled = 0;
                    startHour = -1;
                    startMinute = -1;
                    endHour = -1;
                    endMinute = -1;
                }
                if (cb != null) {
                    cb.onPlanTime(deviceId, result, planEnabled, startHour, startMinute, endHour, endMinute);
                }
            });
        } catch (Exception ex) {}
    }

    public void setDeviceNetSignal(String deviceId, String password, int signal, int level, NetSignalCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 7];
            req[0] = 17; req[1] = 88;
            req[2] = 17; req[3] = 88;
            req[4] = (byte) pwd.length;
            req[5] = (byte) signal;
            req[6] = (byte) level;
            System.arraycopy(pwd, 0, req, 7, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceNetSignal");
            channel.setData(req);
            channel.setExpectedType(4440);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    byte newSignal = resp[5];
                    byte newLevel = resp[6];
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeSetDeviceNetSignal success");
                    if (cb != null) {
                        cb.onNetSignal(deviceId, result, newSignal, newLevel);
                    }
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeSetDeviceNetSignal failed");
                    if (cb != null) {
                        cb.onNetSignal(deviceId, result, -1, -1);
                    }
                }
            });
        } catch (Exception ex) {}
    }

    public void getDeviceRedLightMode(String deviceId, String password, int ch, RedLightModeCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 6];
            req[0] = 17; req[1] = 34;
            req[2] = 17; req[3] = 34;
            req[4] = (byte) pwd.length;
            req[5] = (byte) ch;
            System.arraycopy(pwd, 0, req, 6, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceRedLightMode");
            channel.setData(req);
            channel.setExpectedType(4386);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetRedLightModeRet success");
                    byte mode = resp[5];
                    byte value = resp[6];
                    if (cb != null) {
                        cb.onRedLightMode(deviceId, result, mode, value);
                    }
                } else {
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result + " JTMTypeGetRedLightModeRet failed");
                    if (cb != null) {
                        cb.onRedLightMode(deviceId, result, 0, 0);
                    }
                }
            });
        } catch (Exception ex) {}
    }

    public void setDeviceNetworkConfig(String deviceId, String password, int networkType, boolean dhcpEnabled, String ipAddress,
            String netmask, String gateway, String dns1, String dns2, String ssid, String wifiPassword,
            SetNetworkConfigCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] ipBytes = ipAddress.getBytes("utf-8");
            byte[] maskBytes = netmask.getBytes("utf-8");
            byte[] gatewayBytes = gateway.getBytes("utf-8");
            byte[] dns1Bytes = dns1.getBytes("utf-8");
            byte[] dns2Bytes = dns2.getBytes("utf-8");
            byte[] ssidBytes = ssid.getBytes("utf-8");
            byte[] wifiPwdBytes = wifiPassword.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 14 + ipBytes.length + maskBytes.length + gatewayBytes.length
                    + dns1Bytes.length + dns2Bytes.length + ssidBytes.length + wifiPwdBytes.length];
            req[0] = 16; req[1] = 113;
            req[2] = 16; req[3] = 113;
            req[4] = (byte) pwd.length;
            req[5] = (byte) networkType;
            req[6] = (byte) (dhcpEnabled ? 1 : 0);
            req[7] = (byte) ipBytes.length;
            req[8] = (byte) maskBytes.length;
            req[9] = (byte) gatewayBytes.length;
            req[10] = (byte) dns1Bytes.length;
            req[11] = (byte) dns2Bytes.length;
            req[12] = (byte) ssidBytes.length;
            req[13] = (byte) wifiPwdBytes.length;
            System.arraycopy(pwd, 0, req, 14, pwd.length);
            int pos = pwd.length + 14;
            System.arraycopy(ipBytes, 0, req, pos, ipBytes.length);
            pos += ipBytes.length;
            System.arraycopy(maskBytes, 0, req, pos, maskBytes.length);
            pos += maskBytes.length;
            System.arraycopy(gatewayBytes, 0, req, pos, gatewayBytes.length);
            pos += gatewayBytes.length;
            System.arraycopy(dns1Bytes, 0, req, pos, dns1Bytes.length);
            pos += dns1Bytes.length;
            System.arraycopy(dns2Bytes, 0, req, pos, dns2Bytes.length);
            pos += dns2Bytes.length;
            System.arraycopy(ssidBytes, 0, req, pos, ssidBytes.length);
            System.arraycopy(wifiPwdBytes, 0, req, pos + ssidBytes.length, wifiPwdBytes.length);

            channel.setTimeout(10000);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceNetworkConfig");
            channel.setData(req);
            channel.setExpectedType(4209);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                String status;
                if (result == 0) {
                    status = " JTMTypeSetNetworkConfigRet success";
                } else {
                    status = " JTMTypeSetNetworkConfigRet failed";
                }
                Log.e("JGetter", "DeviceID:" + devId + " subType:" + result + status);
                if (cb != null) {
                    cb.onNetworkConfig(deviceId, result);
                }
            });
        } catch (Exception ex) {}
    }

    public void getEmailAlarmConfig(String deviceId, String password, SmtpConfigCallback cb) {
        try {
            byte[] pwd = password.getBytes("utf-8");
            byte[] req = new byte[pwd.length + 5];
            req[0] = 16; req[1] = 83;
            req[2] = 16; req[3] = 83;
            req[4] = (byte) pwd.length;
            System.arraycopy(pwd, 0, req, 5, pwd.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSMTPConfig");
            channel.setData(req);
            channel.setExpectedType(4179);
            channel.setCallback((devId, tag, type, resp, len) -> {
                byte result = resp[4];
                if (result == 0) {
                    if (len < 15 || resp.length < 15) {
                        return;
                    }
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeGetDeviceEmailSMTPConfigRet success");
                    int smtpPort = (resp[5] & 0xff) << 8 | resp[6] & 0xff;
                    int sslPort = (resp[7] & 0xff) << 8 | resp[8] & 0xff;
                    boolean sslEnable = resp[9] == 1;
                    byte serverLen = resp[10];
                    byte userLen = resp[11];
                    byte smtpPwdLen = resp[12];
                    byte senderLen = resp[13];
                    byte receiverLen = resp[14];
                    if (serverLen < 0 || userLen < 0 || smtpPwdLen < 0 || senderLen < 0 || receiverLen < 0) {
                        return;
                    }
                    int end = 15 + serverLen + userLen + smtpPwdLen + senderLen + receiverLen;
                    if (end > len || end > resp.length) {
                        return;
                    }
                    // Strings follow one another after the 15-byte header
                    String smtpServer = new String(resp, 15, serverLen);
                    int pos = serverLen + 15;
                    String username = new String(resp, pos, userLen);
                    pos += userLen;
                    String smtpPassword = new String(resp, pos, smtpPwdLen);
                    pos += smtpPwdLen;
                    String sender = new String(resp, pos, senderLen);
                    String receiver = new String(resp, pos + senderLen, receiverLen);
                    Log.e("my", "smtpServer:" + smtpServer + " smtpPort:" + smtpPort + " sslEnable:" + sslEnable + " sslPort:" + sslPort
                            + " username:" + username + " sender:" + sender + " receiver:" + receiver);
                    if (cb != null) {
                        cb.onSmtpConfig(deviceId, result, smtpServer, smtpPort, sslEnable, sslPort, username, smtpPassword, sender, receiver);
                    }
                } else {
                    if (cb != null) {
                        cb.onSmtpConfig(deviceId, result, "", 0, false, 0, "", "", "", "");
                    }
                    Log.e("JGetter", "DeviceID:" + devId + " subType:" + (int) result
                            + " JTMTypeGetDeviceEmailSMTPConfigRet failed");
                }
            });
        } catch (Exception ex) {}
    }

    public interface StorageInfoCallback {
        void onResult(String deviceId, int subType, int total, int used);
    }

    public interface PirStateCallback {
        void onResult(String deviceId, int subType, int firstValue,
                      int secondValue);
    }

    public interface StringListCallback {
        void onResult(String deviceId, int subType, List<String> values);
    }

    public interface PirPlanTimeCallback {
        void onResult(String deviceId, int subType, int value1, int value2,
                      int value3, int value4, int value5);
    }

    public interface PirIntervalCallback {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface SpeakerValueCallback {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface ShareClientsCallback {
        void onResult(String deviceId, int subType, List<String> values);
    }

    public interface PairDeviceValueCallback {
        void onResult(String deviceId, int subType, int value1, int value2,
                      int value3, int value4);
    }

    public interface DeviceInfoCallback {
        void onResult(String deviceId, int subType, String smtpServer,
                      int smtpPort, boolean sslEnable, int sslPort,
                      String username, String password, String sender,
                      String receiver, String cc, boolean verifyEnable);
    }

    public interface PairDeviceRemarkCallback {
        void onResult(String deviceId, int subType, int value1, int value2,
                      String remark);
    }

    // region PairDeviceRemark
    public void setPairDeviceRemark(String deviceId, String password, int code,
                                    int subCode, String remark,
                                    final PairDeviceRemarkCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] remarkBytes = remark.getBytes("utf-8");
            byte[] data = new byte[8 + passwordBytes.length + remarkBytes.length];
            data[0] = 17;
            data[1] = 56;
            data[2] = 17;
            data[3] = 56;
            data[4] = (byte) code;
            data[5] = (byte) subCode;
            data[6] = (byte) passwordBytes.length;
            data[7] = (byte) remarkBytes.length;
            System.arraycopy(passwordBytes, 0, data, 8, passwordBytes.length);
            System.arraycopy(remarkBytes, 0, data, 8 + passwordBytes.length,
                    remarkBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePairDeviceRemark");
            channel.setData(data);
            channel.setExpectedType(4408);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte value1 = payload[4];
                    byte value2 = payload.length > 5 ? payload[5] : 0;
                    byte value3 = payload.length > 6 ? payload[6] : 0;
                    byte value4 = payload.length > 7 ? payload[7] : 0;
                    String remark = "";
                    if (value4>0){
                        try {
                            byte[] remarkBytes = new byte[value4];
                            System.arraycopy(payload,8,remarkBytes,0,value4);
                            remark = new String(remarkBytes,"utf-8");
                        }catch (Exception e){}
                    }
                    if (value1 == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                value1 + " JTMTypeSetPairDeviceRemarkRet success:" + value2 + " " + value3 +
                                " " + remark);
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                value1 + " JTMTypeSetPairDeviceRemarkRet failed");
                    }

                    if (callback!=null){
                        callback.onResult(deviceId,value1,value2,value3,remark);
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    // endregion

    // region GetEmailSMTPConfigEx
    public void getSmtpConfig(String deviceId,String password, final DeviceInfoCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[5 + passwordBytes.length];
            data[0] = 16;
            data[1] = -125;
            data[2] = 16;
            data[3] = -125;
            data[4] = (byte) passwordBytes.length;
            System.arraycopy(passwordBytes, 0, data, 5, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSMTPConfigEx");
            channel.setData(data);
            channel.setExpectedType(4227);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];

                    if (type == 0 && payload.length >= 17){
                        int offset = 5;
                        int smtpPort = (payload[offset] & 0xFF) << 8 | payload[offset+1] & 0xFF;
                        offset++;
                        offset++;
                        int sslPort = (payload[offset] & 0xFF) << 8 | payload[offset+1] & 0xFF;
                        offset++;
                        offset++;
                        boolean sslEnable = payload[offset] == 1;
                        offset++;
                        boolean verifyEnable = payload[offset] == 1;
                        offset++;
                        int smtpServerLen = payload[offset] & 0xFF;
                        offset++;
                        int usernameLen = payload[offset] & 0xFF;
                        offset++;
                        int passwordLen = payload[offset] & 0xFF;
                        offset++;
                        int senderLen = payload[offset] & 0xFF;
                        offset++;
                        int receiverLen = payload[offset] & 0xFF;
                        offset++;
                        int ccLen = payload[offset] & 0xFF;
                        offset++;
                        if (offset + smtpServerLen + usernameLen + passwordLen + senderLen
                                + receiverLen + ccLen > payload.length) {
                            if (callback!=null){
                                callback.onResult(deviceId, type, "", 0, false,
                                        0, "", "", "", "", "", false);
                            }
                            Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                    type + " JTMTypeGetDeviceEmailSMTPConfigExRet failed");
                            return;
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetDeviceEmailSMTPConfigExRet success");
                        String smtpServer = new String(payload,offset,smtpServerLen);
                        offset += smtpServerLen;
                        String username = new String(payload,offset,usernameLen);
                        offset += usernameLen;
                        String password = new String(payload,offset,passwordLen);
                        offset += passwordLen;
                        String sender = new String(payload,offset,senderLen);
                        offset += senderLen;
                        String receiver = new String(payload,offset,receiverLen);
                        offset += receiverLen;
                        String cc = new String(payload,offset,ccLen);

                        Log.e("my","smtpServer:"+smtpServer + " smtpPort:" + smtpPort + " sslEnable:" + sslEnable +
                                " sslPort:" + sslPort + " username:" + username + " password:" + "***" + " sender:"+sender +
                                " receiver:" + receiver + " cc:" + cc + " verifyEnable:" + verifyEnable);
                        if (callback!=null){
                            callback.onResult(deviceId, type, smtpServer, smtpPort, sslEnable,
                                    sslPort, username, password, sender, receiver, cc, verifyEnable);
                        }

                    }else{
                        if (callback!=null){
                            callback.onResult(deviceId, type, "", 0, false,
                                    0, "", "", "", "", "", false);
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetDeviceEmailSMTPConfigExRet failed");
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region PairDeviceValue
    public void setPairDeviceValue(String deviceId, String password, int value1, int value2,
                                   int value3, int value4, final PairDeviceValueCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[9 + passwordBytes.length];
            data[0] = 17;
            data[1] = 54;
            data[2] = 17;
            data[3] = 54;
            data[4] = (byte) value1;
            data[5] = (byte) value2;
            data[6] = (byte) value3;
            data[7] = (byte) value4;
            data[8] = (byte) passwordBytes.length;
            System.arraycopy(passwordBytes, 0, data, 9, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePairDeviceValue");
            channel.setData(data);
            channel.setExpectedType(4406);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];
                    byte value1 = payload[5];
                    byte value2 = payload[6];
                    byte value3 = payload[7];
                    // the last value is the one that was sent, not read back
                    if (type == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPairDeviceValueRet success:" + value1 + " " + value2 +
                                " " + value3 + " " + value4);
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPairDeviceValueRet failed");
                    }

                    if (callback!=null){
                        callback.onResult(deviceId, type, value1, value2,value3, value4);
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region ShareClients
    public void getShareClients(String deviceId, String sNo,  final ShareClientsCallback callback) {
        try {
            byte[] sNoBytes = sNo.getBytes("utf-8");
            byte[] data = new byte[5 + sNoBytes.length];
            data[0] = 16;
            data[1] = 103;
            data[2] = 16;
            data[3] = 103;
            data[4] = (byte) sNoBytes.length;
            System.arraycopy(sNoBytes, 0, data, 5, sNoBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceShareClients");
            channel.setData(data);
            channel.setExpectedType(4199);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];

                    if (type == 0){
                        int offset = 5;
                        int valueLen = (payload[offset] & 0xFF) << 8 | payload[offset+1] & 0xFF;
                        offset++;
                        offset++;
                        List<String> curList = new ArrayList<>();
                        if (valueLen>0 && valueLen <= payload.length - offset){
                            String value = new String(payload, offset, valueLen);
                            String[] valueSegs = value.split("_");

                            for (String seg : valueSegs) {
                                if (seg.contains("|")&& seg.contains(":")){
                                    curList.add(seg);
                                }
                            }
                            Log.e("my","JTMTypeGetShareClientsRet:"+value);
                        }

                        if (callback!=null){
                            callback.onResult(deviceId, type, curList);
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetShareClientsRet success");
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetShareClientsRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, null);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region PirInterval
    public void setPirInterval(String deviceId, String password, int interval, int channelNo, final PirIntervalCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[10 + passwordBytes.length];
            data[0] = 17;
            data[1] = -110;
            data[2] = 17;
            data[3] = -110;
            data[4] = (byte) passwordBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte) (interval >> 24 & 0xFF);
            data[7] = (byte) (interval >> 16 & 0xFF);
            data[8] = (byte) (interval >> 8 & 0xFF);
            data[9] = (byte) (interval & 0xFF);
            System.arraycopy(passwordBytes, 0, data, 10, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirInterval");
            channel.setData(data);
            channel.setExpectedType(4498);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];
                    if (type == 0){
                        int offset = 5;
                        int curChannelNo = payload[offset];
                        offset++;

                        int curInterval = (payload[offset] & 0xFF) << 24 | (payload[offset+1] & 0xFF) << 16 | (payload[offset+2] & 0xFF) << 8 | payload[offset+3] & 0xFF;

                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPirAlarmInterval success");

                        if (callback!=null){
                            callback.onResult(deviceId, type, curChannelNo, curInterval);
                        }
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPirAlarmInterval failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, -1, -1);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region SpeakerValue
    public void getSpeakerValue(String deviceId, String password,int channelNo, final SpeakerValueCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordBytes.length];
            data[0] = 17;
            data[1] = -122;
            data[2] = 17;
            data[3] = -122;
            data[4] = (byte) passwordBytes.length;
            data[5] = (byte) channelNo;
            System.arraycopy(passwordBytes, 0, data, 6, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSpeakValue");
            channel.setData(data);
            channel.setExpectedType(4486);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];
                    if (type == 0){
                        byte value1 = payload[5];
                        byte value2 = payload[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetSpeakerValue success:" + value1 + " " + value2);
                        if (callback!=null){
                            callback.onResult(deviceId, type, value1, value2);
                        }
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetSpeakerValue failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, 0, 0);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region PirPlanTime
    public void setPirPlanTime(String deviceId, String password, int startHour, int startMinute,
                               int endHour, int endMinute, int channelNo, final PirPlanTimeCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[10 + passwordBytes.length];
            data[0] = 17;
            data[1] = -106;
            data[2] = 17;
            data[3] = -106;
            data[4] = (byte) passwordBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte)startHour;
            data[7] = (byte)startMinute;
            data[8] = (byte)endHour;
            data[9] = (byte)endMinute;
            System.arraycopy(passwordBytes, 0, data, 10, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirPlanTime");
            channel.setData(data);
            channel.setExpectedType(4502);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];
                    if (type == 0) {
                        byte value1 = payload[5];
                        byte value2 = payload[6];
                        byte value3 = payload[7];
                        byte value4 = payload[8];
                        byte value5 = payload[9];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPirPlanTime success");
                        if (callback!=null){
                            callback.onResult(deviceId, type, value1, value2, value3, value4, value5);
                        }
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetPirPlanTime failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, -1, -1, -1, -1, -1);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region GetStroageInfo
    public void getStorageInfo(String deviceId, String password,final StorageInfoCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[5 + passwordBytes.length];
            data[0] = 16;
            data[1] = 39;
            data[2] = 16;
            data[3] = 39;
            data[4] = (byte) passwordBytes.length;
            System.arraycopy(passwordBytes, 0, data, 5, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceStroageInfo");
            channel.setData(data);
            channel.setExpectedType(4135);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];

                    if (type == 0){
                        int value1 = (payload[6] & 0xFF) << 16 | (payload[5] & 0xFF) << 24 | (payload[7] & 0xFF) << 8 | payload[8] & 0xFF;
                        int value2 = (payload[10] & 0xFF) << 16 | (payload[9] & 0xFF) << 24 | (payload[11] & 0xFF) << 8 | payload[12] & 0xFF;
                        if (callback!=null){
                            callback.onResult(deviceId, type, value1, value2);
                        }

                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetDeviceStorageInfoRet success");
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetDeviceStorageInfoRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, 0, 0);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region PirState
    public void setPirState(String deviceId, String password,int channelNo, int state, final PirStateCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[7 + passwordBytes.length];
            data[0] = 17;
            data[1] = 68;
            data[2] = 17;
            data[3] = 68;
            data[4] = (byte) passwordBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte) state;
            System.arraycopy(passwordBytes, 0, data, 7, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirState");
            channel.setData(data);
            channel.setExpectedType(4420);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];
                    if (type == 0) {
                        byte value = payload[5];
                        byte value2 = payload[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetDevicePirStateRet success");
                        if (callback!=null){
                            callback.onResult(deviceId, type, value, value2);
                        }
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeSetDevicePirStateRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, -1, -1);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    // region SystemDescribes
    public void getSystemDescribes(String deviceId, String password,  final StringListCallback callback) {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordBytes.length];
            data[0] = 18;
            data[1] = 48;
            data[2] = 18;
            data[3] = 48;
            data[4] = (byte) passwordBytes.length;
            System.arraycopy(passwordBytes, 0, data, 6, passwordBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSystemDescribes");
            channel.setData(data);
            channel.setExpectedType(4656);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int datalen, byte[] payload, int length) {

                    byte type = payload[4];

                    if (type == 0){
                        int offset = 5;
                        int valueLen = (payload[offset] & 0xFF) << 8 | payload[offset+1] & 0xFF;
                        offset++;
                        offset++;
                        List<String> curList = new ArrayList<>();
                        if (valueLen>0 && valueLen <= payload.length - offset){
                            String value = new String(payload, offset, valueLen);
                            Log.e("JGetter", "getDeviceSystemDescribes:" + value);
                            String[] valueSegs = value.split("\\|");

                            for (String seg : valueSegs) {
                                curList.add(seg);
                            }
                        }

                        if (callback!=null){
                            callback.onResult(deviceId, type, curList);
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetSystemDescribesRet success count:" + curList.size());
                    }else{
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" +
                                type + " JTMTypeGetSystemDescribesRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId, type, null);
                        }
                    }
                }});
        } catch (Exception e) {
        }
    }
    // endregion

    /**
     * Builds one request packet per device setting and hands it, with a response handler, to a single
     * shared channel. Every request starts the same way: bytes 0-1 hold the command, bytes 2-3 repeat
     * them, byte 4 holds the UTF-8 password length, then come the command's fixed fields, the password
     * and any variable strings. In every response, byte 4 is the status and 0 means success.
     */
    private static final String TAG = "JGetter";

    /** Splits a Wi-Fi list entry such as "name/72/1" at its last two slashes only, so a name may hold a slash. */
    public static final String WIFI_ENTRY_SEPARATOR = "/(?=[^/]*(/[^/]*)?$)";

    public interface WakeupToneStateCallback {
        void onWakeupToneResult(String deviceId, int subType, int value1, int value2);
    }

    public interface WhiteLightBrightnessCallback {
        void onWhiteLightBrightnessResult(String deviceId, int subType, int value1, int value2);
    }
    public interface BrightnessCallback extends WhiteLightBrightnessCallback {}

    public interface SetSmtpConfigExCallback
    {
        void onSmtpConfigExResult(String deviceId, int result);
    }

    public interface SetSmtpConfigCallback {
        void onSmtpConfigResult(String deviceId, int subType);
    }

    public interface RedLightModeListener
    {
        void onRedLightModeResult(String deviceId, int result, int onHour, int offHour);
    }

    public interface RecordStreamTypeListener {
        public void onRecordStreamTypeResult(String deviceId, int result, int type, int maxTime);
    }

    public interface SpeakValueListener
    {
        void onSpeakValueResult(String deviceId, int result, int type, int value);
    }

    public interface WhiteLightPlanTimeCallback {
        /**
         * On success the values are response bytes 5-9 in the order brightness, on hour, on
         * minute, off hour, off minute. On failure they are 0 followed by four -1s.
         */
        void onWhiteLightPlanTimeResult(String deviceId, int subType, int value1, int value2, int value3, int value4, int value5);
    }

    public interface WifiListCallback {
        /**
         * The list is null when the status is nonzero. On success it is a list, possibly empty, of
         * entries with exactly three '/'-separated parts.
         */
        void onWifiListResult(String deviceId, int subType, List<String> list);
    }

    public interface WifiNetworkConfigCallback {
        /**
         * On any failure every string is empty and dhcpEnable is false.
         */
        void onWifiNetworkConfigResult(String deviceId, int subType, String ssid, boolean dhcpEnable, String ip, String mask, String gateway, String dns1, String dns2);
    }

    /**
     * Sends a 6-byte header plus the password, with wakeup in byte 5. For example, pwd "1234"
     * gives a 10-byte packet with the password at bytes 6-9.
     */
    public void getWakeupToneState(final String deviceId, String pwd, int wakeup, final WakeupToneStateCallback callback) {
        try {
            // A null pwd throws here, before the channel is touched. The catch below drops the
            // exception, so the callback is never called.
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 6)];
            packet[0] = (byte) 17;
            packet[1] = (byte) 86;
            // Bytes 2-3 copy bytes 0-1, so these two lines must stay after the assignments above.
            packet[2] = packet[0];
            packet[3] = packet[1];
            // The length goes out as one byte, so the password must encode to at most 255 bytes
            // for this count to match the bytes copied below.
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) wakeup;
            System.arraycopy(pwdBytes, 0, packet, 6, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWakeupToneState");
            this.channel.setData(packet);
            // The expected type equals the two command bytes read as a big-endian 16-bit value: 17
            // << 8 | 86 = 4438. Each method keeps this pairing.
            this.channel.setExpectedType(4438);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    // The status is a signed byte. Only 0 takes the success path, and values
                    // 128-255 arrive as negatives.
                    int subType = data[4];
                    if (subType == 0) {
                        // Response bytes are signed, so a device value of 200 arrives as -56.
                        int deviceVolume = data[5];
                        int wakeupVolume = data[6];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWakeupToneState success:" + deviceVolume + " " + wakeupVolume);
                        if (callback != null) {
                            // Reports the deviceId passed to this method, not the id carried in
                            // the response.
                            callback.onWakeupToneResult(deviceId, subType, deviceVolume, wakeupVolume);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWakeupToneState failed");
                        if (callback != null) {
                            // Failure reports 0, 0, which a real reading could also produce, so
                            // callers must check subType.
                            callback.onWakeupToneResult(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setRecordStreamType(final String deviceId, String pwd, int recordStreamType, int recordMaxTime, RecordStreamTypeListener callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 7)];
            packet[0] = (byte) 16;
            packet[1] = (byte) 121;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) recordStreamType;
            // Only the low 8 bits are sent. A recordMaxTime of 300 goes out as 44.
            packet[6] = (byte) recordMaxTime;
            System.arraycopy(pwdBytes, 0, packet, 7, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceRecordStreamType");
            this.channel.setData(packet);
            // 16 << 8 | 121 = 4217.
            this.channel.setExpectedType(4217);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        int type = data[5];
                        int maxTime = data[6];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRecordStreamTypeRet success");
                        if (callback != null) {
                            callback.onRecordStreamTypeResult(deviceId, subType, type, maxTime);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRecordStreamTypeRet failed");
                        if (callback != null) {
                            // Set commands report -1, -1 on failure, whereas the get commands
                            // report 0, 0.
                            callback.onRecordStreamTypeResult(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same packet layout as getDeviceWakeupToneState, with a different command. Response bytes 5
     * and 6 are passed on as brightness level and auto switch.
     */
    public void getWhiteLightBrightness(final String deviceId, String pwd, int wakeup, final WhiteLightBrightnessCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 6)];
            packet[0] = (byte) 17;
            packet[1] = (byte) 38;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) wakeup;
            System.arraycopy(pwdBytes, 0, packet, 6, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWhiteLightBrightness");
            this.channel.setData(packet);
            this.channel.setExpectedType(4390);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        int brightnessLevel = data[5];
                        int autoSwitchLight = data[6];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWhiteLightBrightnessRet success");
                        if (callback != null) {
                            callback.onWhiteLightBrightnessResult(deviceId, subType, brightnessLevel, autoSwitchLight);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWhiteLightBrightnessRet failed");
                        if (callback != null) {
                            callback.onWhiteLightBrightnessResult(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends index and value in bytes 5-6 and the password from byte 7. Response bytes 5 and 6 are
     * passed on as onHour and offHour.
     */
    public void setRedLightMode(final String deviceId, String pwd, int index, int value, RedLightModeListener callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 7)];
            packet[0] = (byte) 17;
            packet[1] = (byte) 36;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) index;
            packet[6] = (byte) value;
            System.arraycopy(pwdBytes, 0, packet, 7, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceRedLightMode");
            this.channel.setData(packet);
            this.channel.setExpectedType(4388);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        int onHour = data[5];
                        int offHour = data[6];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRedLightModeRet success");
                        if (callback != null) {
                            callback.onRedLightModeResult(deviceId, subType, onHour, offHour);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRedLightModeRet failed");
                        if (callback != null) {
                            callback.onRedLightModeResult(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The response carries five values in bytes 5-9, so a success reply must be at least 10 bytes
     * long.
     */
    public void getWhiteLightPlanTime(final String deviceId, String pwd, int wakeup, final WhiteLightPlanTimeCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 6)];
            packet[0] = (byte) 18;
            packet[1] = (byte) 70;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) wakeup;
            System.arraycopy(pwdBytes, 0, packet, 6, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWhiteLightPlanTime");
            this.channel.setData(packet);
            this.channel.setExpectedType(4678);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    WhiteLightPlanTimeCallback planTimeCallback;
                    int subType = data[4];
                    int manualBrightness;
                    int manualOnHour;
                    int manualOnMinute;
                    int manualOffHour;
                    int manualOffMinute;
                    if (subType == 0) {
                        manualBrightness = data[5];
                        manualOnHour = data[6];
                        manualOnMinute = data[7];
                        manualOffHour = data[8];
                        manualOffMinute = data[9];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWhiteLightPlanTime success:" + manualBrightness + " " + manualOnHour + "-" + manualOffHour);
                        if (callback != null) {
                            planTimeCallback = callback;
                            planTimeCallback.onWhiteLightPlanTimeResult(deviceId, subType, manualBrightness, manualOnHour, manualOnMinute, manualOffHour, manualOffMinute);
                        }
                    } else {
                        manualBrightness = 0;
                        manualOnHour = -1;
                        manualOnMinute = -1;
                        manualOffHour = -1;
                        manualOffMinute = -1;
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWhiteLightPlanTime failed");
                        if (callback != null) {
                            planTimeCallback = callback;
                            planTimeCallback.onWhiteLightPlanTimeResult(deviceId, subType, manualBrightness, manualOnHour, manualOnMinute, manualOffHour, manualOffMinute);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setSmtpConfig(final String deviceId, String pwd, String smtpServer, int smtpPort, boolean isSSL, int sslPort, String smtpUser, String smtpPassword, String sender, String receiver, SetSmtpConfigCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] smtpServerBytes = smtpServer.getBytes("utf-8");
            byte[] smtpUserBytes = smtpUser.getBytes("utf-8");
            byte[] smtpPasswordBytes = smtpPassword.getBytes("utf-8");
            byte[] senderBytes = sender.getBytes("utf-8");
            byte[] receiverBytes = receiver.getBytes("utf-8");
            // The header is 15 bytes followed by every string. For example, a 5-byte password plus
            // strings of 14, 10, 10, 10 and 8 bytes gives 72 bytes.
            byte[] packet = new byte[((((((pwdBytes.length + 15) + smtpServerBytes.length) + smtpUserBytes.length) + smtpPasswordBytes.length) + senderBytes.length) + receiverBytes.length)];
            packet[0] = (byte) 16;
            packet[1] = (byte) 85;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            // Ports go out big-endian in two bytes each. For example, 465 becomes 0x01, 0xD1, and
            // values above 65535 keep only their low 16 bits.
            packet[5] = (byte) ((smtpPort >> 8) & 255);
            packet[6] = (byte) (smtpPort & 255);
            packet[7] = (byte) ((sslPort >> 8) & 255);
            packet[8] = (byte) (sslPort & 255);
            packet[9] = (byte) (isSSL ? 1 : 0);

            // One length byte per string, in the same order the strings are copied below. Changing
            // one order without the other shifts every later field, and each string must stay
            // within 255 bytes.
            packet[10] = (byte) smtpServerBytes.length;
            packet[11] = (byte) smtpUserBytes.length;
            packet[12] = (byte) smtpPasswordBytes.length;
            packet[13] = (byte) senderBytes.length;
            packet[14] = (byte) receiverBytes.length;
            System.arraycopy(pwdBytes, 0, packet, 15, pwdBytes.length);
            // The strings follow the password back to back, in the order server, user, SMTP password,
            // sender, receiver.
            int offset = 15 + pwdBytes.length;
            System.arraycopy(smtpServerBytes, 0, packet, offset, smtpServerBytes.length);
            offset += smtpServerBytes.length;
            System.arraycopy(smtpUserBytes, 0, packet, offset, smtpUserBytes.length);
            offset += smtpUserBytes.length;
            System.arraycopy(smtpPasswordBytes, 0, packet, offset, smtpPasswordBytes.length);
            offset += smtpPasswordBytes.length;
            System.arraycopy(senderBytes, 0, packet, offset, senderBytes.length);
            offset += senderBytes.length;
            System.arraycopy(receiverBytes, 0, packet, offset, receiverBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceSMTPConfig");
            this.channel.setData(packet);
            this.channel.setExpectedType(4181);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigRet success");
                        if (callback != null) {
                            // Both outcomes call the callback with only the status, so subType is
                            // the only thing that tells them apart.
                            callback.onSmtpConfigResult(deviceId, subType);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigRet failed");
                        if (callback != null) {
                            callback.onSmtpConfigResult(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void getWifiList(final String deviceId, String pwd, WifiListCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 5)];
            packet[0] = (byte) 16;
            packet[1] = (byte) 115;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            System.arraycopy(pwdBytes, 0, packet, 5, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWifiLists");
            this.channel.setData(packet);
            this.channel.setExpectedType(4211);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        // The length is big-endian, and the masks stop sign extension. For
                        // example, bytes 0x01, 0x90 give 400, whereas without the masks 0x90 would
                        // count as -112.
                        int dataLen = ((data[5] & 255) << 8) | (data[6] & 255);
                        // A declared length longer than the bytes after the 7-byte header is cut
                        // down to what is actually there.
                        if (dataLen > data.length - 7) {
                            dataLen = Math.max(0, data.length - 7);
                        }
                        List<String> wifiList = new ArrayList<>();
                        if (dataLen > 0) {
                            // No charset is given, so the platform default is used (UTF-8 on
                            // Android).
                            String wifi = new String(data, 7, dataLen);
                            Log.e(DeviceCommands.TAG, "get wifi list:" + wifi);
                            for (String wifiRes : wifi.split("\\|")) {
                                try {
                                    // Entries look like "name/security/rssi"; malformed ones are skipped
                                    String[] ss = wifiRes.split(WIFI_ENTRY_SEPARATOR);
                                    String name = ss[0];
                                    // The parsed values are discarded. These calls only reject
                                    // entries whose second or third part is missing or not an
                                    // integer.
                                    Integer.parseInt(ss[1]);
                                    Integer.parseInt(ss[2]);
                                    // The split gives at most three parts; entries with an empty
                                    // name are dropped here.
                                    if (!name.equals("")) {
                                        wifiList.add(wifiRes);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onWifiListResult(deviceId, subType, wifiList);
                        }
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWifiListRet success count:" + wifiList.size());
                        return;
                    }
                    Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWifiListRet failed");
                    if (callback != null) {
                        // Failure sends null rather than an empty list, so callers must handle
                        // both.
                        callback.onWifiListResult(deviceId, subType, null);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The header is 17 bytes: smtpPort at 5-6, sslPort at 7-8, the SSL flag at 9, the string
     * lengths at 10-15 and the isSsl flag at 16. The strings follow in the order smtpServer,
     * username, smtpPassword, sender, receiver, cc.
     */
    public void setSmtpConfigEx(final String deviceId, String pwd, String smtpServer, int smtpPort, boolean sslEnabled, int sslPort, String username, String smtpPassword, String sender, String receiver, String cc, boolean isSsl, SetSmtpConfigExCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] smtpServerBytes = smtpServer.getBytes("utf-8");
            byte[] usernameBytes = username.getBytes("utf-8");
            byte[] smtpPasswordBytes = smtpPassword.getBytes("utf-8");
            byte[] senderBytes = sender.getBytes("utf-8");
            byte[] receiverBytes = receiver.getBytes("utf-8");
            byte[] ccBytes = cc.getBytes("utf-8");
            byte[] packet = new byte[(((((((pwdBytes.length + 17) + smtpServerBytes.length) + usernameBytes.length) + smtpPasswordBytes.length) + senderBytes.length) + receiverBytes.length) + ccBytes.length)];
            packet[0] = (byte) 16;
            // (byte) -123 is 0x85, so the expected type is 16 << 8 | 0x85 = 4229.
            packet[1] = (byte) -123;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            // smtpPort and sslPort are big-endian 16-bit values. For example, 30 becomes 0x00,
            // 0x1E.
            packet[5] = (byte) ((smtpPort >> 8) & 255);
            packet[6] = (byte) (smtpPort & 255);
            packet[7] = (byte) ((sslPort >> 8) & 255);
            packet[8] = (byte) (sslPort & 255);
            packet[9] = (byte) (sslEnabled ? 1 : 0);

            // These length bytes must follow the same order as the copies below.
            packet[10] = (byte) smtpServerBytes.length;
            packet[11] = (byte) usernameBytes.length;
            packet[12] = (byte) smtpPasswordBytes.length;
            packet[13] = (byte) senderBytes.length;

            packet[14] = (byte) receiverBytes.length;
            packet[15] = (byte) ccBytes.length;
            // Byte 9 holds the SSL flag as in setDeviceSMTPConfig; this packet adds the isSsl flag
            // at byte 16.
            packet[16] = (byte) (isSsl ? 1 : 0);
            System.arraycopy(pwdBytes, 0, packet, 17, pwdBytes.length);
            int offset = 17 + pwdBytes.length;
            System.arraycopy(smtpServerBytes, 0, packet, offset, smtpServerBytes.length);
            offset += smtpServerBytes.length;
            System.arraycopy(usernameBytes, 0, packet, offset, usernameBytes.length);
            offset += usernameBytes.length;
            System.arraycopy(smtpPasswordBytes, 0, packet, offset, smtpPasswordBytes.length);
            offset += smtpPasswordBytes.length;
            System.arraycopy(senderBytes, 0, packet, offset, senderBytes.length);
            offset += senderBytes.length;
            System.arraycopy(receiverBytes, 0, packet, offset, receiverBytes.length);
            offset += receiverBytes.length;
            System.arraycopy(ccBytes, 0, packet, offset, ccBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceSMTPConfigEx");
            this.channel.setData(packet);
            this.channel.setExpectedType(4229);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigExRet success");
                        if (callback != null) {
                            callback.onSmtpConfigExResult(deviceId, subType);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigExRet failed");
                        if (callback != null) {
                            callback.onSmtpConfigExResult(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The request carries only the password. In the response, byte 5 is the DHCP flag, bytes 6-11
     * are six string lengths and the strings start at byte 12.
     */
    public void getWifiNetworkConfig(final String deviceId, String pwd, final WifiNetworkConfigCallback callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 5)];
            packet[0] = (byte) 16;
            packet[1] = (byte) 89;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            System.arraycopy(pwdBytes, 0, packet, 5, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWifiNetworkConfig");
            this.channel.setData(packet);
            this.channel.setExpectedType(4185);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] content, int length) {
                    int subType = content[4];
                    if (subType == 0) {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWifiNetworkConfigRet success");
                        // Only exactly 1 counts as enabled.
                        boolean isDhcpEnable = content[5] == 1;
                        int lenIP = content[6];
                        int lenMark = content[7];
                        int lenGateWay = content[8];
                        int lenDns1 = content[9];
                        int lenDns2 = content[10];
                        int lenSSID = content[11];
                        // Length bytes are signed, so any length of 128 or more reads as negative
                        // and is rejected. For example, lengths 11, 13, 11, 7, 7 and 8 need 12 +
                        // 57 = 69 bytes in content.
                        if (lenIP < 0 || lenMark < 0 || lenGateWay < 0 || lenDns1 < 0 || lenDns2 < 0 || lenSSID < 0
                                || 12 + lenIP + lenMark + lenGateWay + lenDns1 + lenDns2 + lenSSID > content.length) {
                            if (callback != null) {
                                // This rejection keeps subType at 0, so the empty values arrive
                                // with a success status.
                                callback.onWifiNetworkConfigResult(deviceId, subType, "", false, "", "", "", "", "");
                            }
                            Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWifiNetworkConfigRet failed");
                            return;
                        }
                        // The strings follow the 12-byte header in this order: ip, mask, gateway, dns1, dns2, ssid
                        int index = 12;
                        // Decoded with the platform default charset.
                        String ip = new String(content, index, lenIP);
                        index += lenIP;
                        String mask = new String(content, index, lenMark);
                        index += lenMark;
                        String gateway = new String(content, index, lenGateWay);
                        index += lenGateWay;
                        String dns1 = new String(content, index, lenDns1);
                        index += lenDns1;
                        String dns2 = new String(content, index, lenDns2);
                        // index was not advanced past dns2, so the SSID offset adds lenDns2 here.
                        String ssid = new String(content, index + lenDns2, lenSSID);
                        Log.e("my", "ssid:" + ssid + " dhcpEnable:" + isDhcpEnable + " ip:" + ip + " mask:" + mask + " gateway:" + gateway + " dns1:" + dns1 + " dns2:" + dns2);
                        if (callback != null) {
                            callback.onWifiNetworkConfigResult(deviceId, subType, ssid, isDhcpEnable, ip, mask, gateway, dns1, dns2);
                        }
                    } else {
                        if (callback != null) {
                            callback.onWifiNetworkConfigResult(deviceId, subType, "", false, "", "", "", "", "");
                        }
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWifiNetworkConfigRet failed");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same layout as setDeviceRedLightMode: index and value are single bytes at 5-6 and the
     * password starts at byte 7.
     */
    public void setSpeakValue(final String deviceId, String pwd, int index, int value, final SpeakValueListener callback) {
        try {
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] packet = new byte[(pwdBytes.length + 7)];
            packet[0] = (byte) 17;
            // (byte) -120 is 0x88, so the expected type is 17 << 8 | 0x88 = 4488.
            packet[1] = (byte) -120;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            packet[5] = (byte) index;
            packet[6] = (byte) value;
            System.arraycopy(pwdBytes, 0, packet, 7, pwdBytes.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceSpeakValue");
            this.channel.setData(packet);
            this.channel.setExpectedType(4488);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String messageDeviceId, int isFlag, int messageType, byte[] data, int length) {
                    int subType = data[4];
                    if (subType == 0) {
                        int type = data[5];
                        int value = data[6];
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetSpeakerValue success");
                        if (callback != null) {
                            callback.onSpeakValueResult(deviceId, subType, type, value);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetSpeakerValue failed");
                        if (callback != null) {
                            callback.onSpeakValueResult(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public interface IntArrayCallback {
        void onResult(String deviceId, int resultType, int[] values);
    }

    public interface AddPairDeviceListener {
        void onResult(String deviceId, int resultType, int devNums, int encCaps, int audioType, String remoteId);
    }

    public interface WiredNetworkConfigCallback {
        void onResult(String deviceId, int resultType, boolean dhcpEnable, String ip, String mask, String gateway, String dns1, String dns2);
    }

    public interface VideoChannelState36Callback {
        void onResult(String deviceId, int resultType);
    }

    public interface VideoChannelStateCallback {
        void onResult(String deviceId, int resultType);
    }

    public interface DeviceTimeListener {
        void onResult(String deviceId, int resultType);
    }

    public interface FlatSystemSettingsListener {
        void onResult(String deviceId, int resultType, int first, int second);
    }

    public interface FlatAlarmSettingsListener {
        void onResult(String deviceId, int resultType, int first, int second);
    }

    public void getWiredNetworkConfig(String deviceId, String password, WiredNetworkConfigCallback callback) {
        try {
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 5];
            data[0] = 16;
            data[1] = 87;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            System.arraycopy(b, 0, data, 5, b.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceWiredNetworkConfig");
            this.channel.setData(data);
            this.channel.setExpectedType(4183);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    if (result == 0 && addressFieldsFit(response)) {
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result
                                + " JTMTypeGetDeviceWiredNetworkConfigRet success");
                        boolean dhcpEnable = response[5] == 1;
                        // lengths of the five address strings that follow at offset 11
                        byte ipLength = response[6];
                        byte maskLength = response[7];
                        byte gatewayLength = response[8];
                        byte dns1Length = response[9];
                        byte dns2Length = response[10];
                        String ip = new String(response, 11, ipLength);
                        int offset = ipLength + 11;
                        String mask = new String(response, offset, maskLength);
                        offset += maskLength;
                        String gateway = new String(response, offset, gatewayLength);
                        offset += gatewayLength;
                        String dns1 = new String(response, offset, dns1Length);
                        String dns2 = new String(response, offset + dns1Length, dns2Length);
                        Log.e("my",
                                "dhcpEnable:" + dhcpEnable + " ip:" + ip + " mask:" + mask + " gateway:" + gateway
                                + " dns1:" + dns1 + " dns2:" + dns2);
                        if (callback != null) {
                            callback.onResult(deviceId, result, dhcpEnable, ip, mask, gateway, dns1, dns2);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(deviceId, result, false, "", "", "", "", "");
                        }
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result
                                + " JTMTypeGetDeviceWiredNetworkConfigRet failed");
                    }
                }
            });
        } catch (Exception e) {}
    }

    private static boolean addressFieldsFit(byte[] response) {
        if (response.length < 11) {
            return false;
        }
        int end = 11;
        for (int i = 6; i <= 10; i++) {
            if (response[i] < 0) {
                return false;
            }
            end += response[i];
        }
        return end <= response.length;
    }

    public void setDeviceTime(String deviceId, String password, long timestamp, int dstFlag, DeviceTimeListener callback) {
        try {
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 14];
            data[0] = 16;
            data[1] = 7;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            data[5] = (byte) dstFlag;
            data[6] = (byte) ((timestamp >> 56) & 0xFF);
            data[7] = (byte) ((timestamp >> 48) & 0xFF);
            data[8] = (byte) ((timestamp >> 40) & 0xFF);
            data[9] = (byte) ((timestamp >> 32) & 0xFF);
            data[10] = (byte) ((timestamp >> 24) & 0xFF);
            data[11] = (byte) ((timestamp >> 16) & 0xFF);
            data[12] = (byte) ((timestamp >> 8) & 0xFF);
            data[13] = (byte) (timestamp & 0xFF);
            System.arraycopy(b, 0, data, 14, b.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceTime");
            this.channel.setData(data);
            this.channel.setExpectedType(4103);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    StringBuilder builder;
                    String suffix;
                    if (result == 0) {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetDeviceTimeRet success";
                    } else {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetDeviceTimeRet failed";
                    }
                    Log.e("JGetter", builder.append(suffix).toString());
                    if (callback != null) {
                        callback.onResult(deviceId, result);
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void getFlatDeviceAlarmSettings(String deviceId, String password, FlatAlarmSettingsListener callback) {
        try {
            byte[] b1 = new byte[]{0, 4};
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 7 + 2];
            data[0] = b1[0];
            data[1] = b1[1];
            data[2] = (byte) -103;
            data[3] = (byte) -107;
            data[4] = (byte) b.length;
            data[5] = (byte) ((2 >> 8) & 0xFF);
            data[6] = (byte) (2 & 0xFF);
            System.arraycopy(b, 0, data, 7, b.length);
            System.arraycopy(b1, 0, data, b.length + 7, 2);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getFlatDeviceAlarmSettings");
            channel.setData(data);
            channel.setExpectedType(4);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    if (result == 0) {
                        byte first = response[5];
                        byte second = response[6];
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result + " getFlatDeviceAlarmSettings "
                                + (int) first + " " + (int) second);
                        if (callback != null) {
                            callback.onResult(responseDeviceId, result, first, second);
                        }
                    } else {
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result + " getFlatDeviceAlarmSettings failed");
                        if (callback != null) {
                            callback.onResult(responseDeviceId, result, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void setDeviceVideoChannelState(String deviceId, String password, byte[] switches, VideoChannelStateCallback callback) {
        int flag = 0;
        try {
            for (int i = 0; i < switches.length; i++) {
                if (i == 0 && switches[i] == 1) {
                    flag |= 0x01;
                }
                else if (i == 1 && switches[i] == 1) {
                    flag |= 0x02;
                }
                else if (i == 2 && switches[i] == 1) {
                    flag |= 0x04;
                }
                else if (i == 3 && switches[i] == 1) {
                    flag |= 0x08;
                }
                else if (i == 4 && switches[i] == 1) {
                    flag |= 0x10;
                }
                else if (i == 5 && switches[i] == 1) {
                    flag |= 0x20;
                }
                else if (i == 6 && switches[i] == 1) {
                    flag |= 0x40;
                }
                else if (i == 7 && switches[i] == 1) {
                    flag |= 0x80;
                }
                else if (i == 8 && switches[i] == 1) {
                    flag |= 0x100;
                }
                else if (i == 9 && switches[i] == 1) {
                    flag |= 0x200;
                }
                else if (i == 10 && switches[i] == 1) {
                    flag |= 0x400;
                }
                else if (i == 11 && switches[i] == 1) {
                    flag |= 0x800;
                }
                else if (i == 12 && switches[i] == 1) {
                    flag |= 0x1000;
                }
                else if (i == 13 && switches[i] == 1) {
                    flag |= 0x2000;
                }
                else if (i == 14 && switches[i] == 1) {
                    flag |= 0x4000;
                }
                else if (i == 15 && switches[i] == 1) {
                    flag |= 0x8000;
                }
            }
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 7];
            data[0] = 16;
            data[1] = 37;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            data[5] = (byte) (flag & 0xFF);
            data[6] = (byte) ((flag >> 8) & 0xFF);
            System.arraycopy(b, 0, data, 7, b.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceVideoChannelState");
            this.channel.setData(data);
            this.channel.setExpectedType(4133);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    StringBuilder builder;
                    String suffix;
                    if (result == 0) {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetVideoChannelStateRet success";
                    } else {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetVideoChannelStateRet failed";
                    }
                    Log.e("JGetter", builder.append(suffix).toString());
                    if (callback != null) {
                        callback.onResult(deviceId, result);
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void getFlatDeviceSystemSettings(String deviceId, String password, FlatSystemSettingsListener callback) {
        try {
            byte[] b1 = new byte[]{0, 7};
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 7 + 2];
            data[0] = b1[0];
            data[1] = b1[1];
            data[2] = (byte) -103;
            data[3] = (byte) -107;
            data[4] = (byte) b.length;
            data[5] = (byte) ((2 >> 8) & 0xFF);
            data[6] = (byte) (2 & 0xFF);
            System.arraycopy(b, 0, data, 7, b.length);
            System.arraycopy(b1, 0, data, b.length + 7, 2);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getFlatDeviceSystemSettings");
            channel.setData(data);
            channel.setExpectedType(7);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    if (result == 0) {
                        byte first = response[5];
                        byte second = response[6];
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result + " getFlatDeviceSystemSettings "
                                + (int) first + " " + (int) second);
                        if (callback != null) {
                            callback.onResult(responseDeviceId, result, first, second);
                        }
                    } else {
                        Log.e("JGetter",
                                "DeviceID:" + responseDeviceId + " subType:" + (int) result + " getFlatDeviceSystemSettings failed");
                        if (callback != null) {
                            callback.onResult(responseDeviceId, result, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void setDeviceVideoChannelState36(String deviceId, String password, byte[] switches, VideoChannelState36Callback callback) {
        try {

            int[] flags = new int[4];

            // four groups of nine channel switches, one bit mask per group
            for (int j = 0; j < 4; j++) {
                int flag = 0;
                for (int i = 0; i < 9; i++) {
                    if (i == 0 && switches[j*9+i] == 1) {
                        flag |= 0x01;
                    } else if (i == 1 && switches[j*9+i] == 1) {
                        flag |= 0x02;
                    } else if (i == 2 && switches[j*9+i] == 1) {
                        flag |= 0x04;
                    } else if (i == 3 && switches[j*9+i] == 1) {
                        flag |= 0x08;
                    } else if (i == 4 && switches[j*9+i] == 1) {
                        flag |= 0x10;
                    } else if (i == 5 && switches[j*9+i] == 1) {
                        flag |= 0x20;
                    } else if (i == 6 && switches[j*9+i] == 1) {
                        flag |= 0x40;
                    } else if (i == 7 && switches[j*9+i] == 1) {
                        flag |= 0x80;
                    } else if (i == 8 && switches[j*9+i] == 1) {
                        flag |= 0x100;
                    }
                }
                flags[j] = flag;
            }

            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 13];
            data[0] = 18;
            data[1] = 16;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            data[5] = (byte) (flags[0] & 0xFF);
            data[6] = (byte) ((flags[0] >> 8) & 0xFF);
            data[7] = (byte) (flags[1] & 0xFF);
            data[8] = (byte) ((flags[1] >> 8) & 0xFF);
            data[9] = (byte) (flags[2] & 0xFF);
            data[10] = (byte) ((flags[2] >> 8) & 0xFF);
            data[11] = (byte) (flags[3] & 0xFF);
            data[12] = (byte) ((flags[3] >> 8) & 0xFF);

            System.arraycopy(b, 0, data, 13, b.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceVideoChannelState36");
            this.channel.setData(data);
            this.channel.setExpectedType(4624);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    StringBuilder builder;
                    String suffix;
                    if (result == 0) {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetVideoChannelState36 success";
                    } else {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        suffix = " JTMTypeSetVideoChannelState36 failed";
                    }
                    Log.e("JGetter", builder.append(suffix).toString());
                    if (callback != null) {
                        callback.onResult(deviceId, result);
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void addDevicePairDevice(String deviceId, String password, int devNums, int encCaps, int audioType, String remoteId, int videoQuality, AddPairDeviceListener callback) {
        try {
            byte[] b = password.getBytes("utf-8");
            byte[] b1 = remoteId.getBytes("utf-8");
            byte[] data = new byte[b.length + 10 + b1.length];
            data[0] = 17;
            data[1] = 50;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) devNums;
            data[5] = (byte) encCaps;
            data[6] = (byte) audioType;
            data[7] = (byte) videoQuality;
            data[8] = (byte) b.length;
            data[9] = (byte) b1.length;
            System.arraycopy(b, 0, data, 10, b.length);
            System.arraycopy(b1, 0, data, b.length + 10, b1.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("addDevicePairDevice");
            this.channel.setData(data);
            this.channel.setExpectedType(4402);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    byte pairDevNums = response.length > 5 ? response[5] : 0;
                    byte pairEncCaps = response.length > 6 ? response[6] : 0;
                    byte pairAudioType = response.length > 7 ? response[7] : 0;
                    byte remoteIdLength = response.length > 8 ? response[8] : 0;
                    String pairRemoteId = "";
                    if (remoteIdLength > 0) {
                        try {
                            byte[] remoteIdBytes = new byte[remoteIdLength];
                            System.arraycopy(response, 9, remoteIdBytes, 0, remoteIdLength);
                            pairRemoteId = new String(remoteIdBytes, "utf-8");
                        } catch (Exception e) {}
                    }
                    StringBuilder builder;
                    if (result == 0) {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        builder.append(" JTMTypeAddPairDeviceRet success:");
                        builder.append(pairDevNums);
                        builder.append(" ");
                        builder.append(pairEncCaps);
                        builder.append(" ");
                        builder.append(pairAudioType);
                        builder.append(" ");
                        builder.append(pairRemoteId);
                    } else {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        builder.append(" JTMTypeAddPairDeviceRet failed");
                    }
                    Log.e("JGetter", builder.toString());
                    if (callback != null) {
                        callback.onResult(deviceId, result, pairDevNums, pairEncCaps, pairAudioType, pairRemoteId);
                    }
                }
            });
        } catch (Exception e) {}
    }

    public void getNvsAllPairStatus(String deviceId, String password, IntArrayCallback callback) {
        try {
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 5];
            data[0] = 18;
            data[1] = 64;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            System.arraycopy(b, 0, data, 5, b.length);
            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getNvsAllPairStatus");
            this.channel.setData(data);
            this.channel.setExpectedType(4672);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    int channelCount = 4;
                    byte result = response[4];
                    int deviceType = (response[7] & 0xff) << 16 | (response[6] & 0xff) << 8 | response[5] & 0xff;
                    byte statusLength = response[8];
                    String statusText = "";
                    int[] values = null;
                    if (statusLength > 0) {
                        try {
                            byte[] statusBytes = new byte[statusLength];
                            System.arraycopy(response, 9, statusBytes, 0, statusLength);
                            statusText = new String(statusBytes, "utf-8");
                            // the status text is an underscore-separated list, one entry per channel
                            try {
                                String[] parts = statusText.split("_");
                                if (deviceType != 4 && deviceType != 13) {
                                    if (deviceType == 6) {
                                        channelCount = 9;
                                    } else if (deviceType == 14) {
                                        channelCount = 16;
                                    } else if (deviceType == 16) {
                                        channelCount = 32;
                                    } else {
                                        channelCount = 0;
                                    }
                                }
                                values = new int[channelCount];
                                for (int i = 0; i < channelCount; i++) {
                                    values[i] = Integer.parseInt(parts[i]);
                                }
                            } catch (Exception e) {}
                        } catch (Exception e) {}
                    }
                    StringBuilder builder;
                    if (result == 0) {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        builder.append(" getNvsAllPairStatusRet success:");
                        builder.append(statusText);
                    } else {
                        builder = new StringBuilder();
                        builder.append("DeviceID:");
                        builder.append(responseDeviceId);
                        builder.append(" subType:");
                        builder.append(result);
                        builder.append(" getNvsAllPairStatusRet failed");
                    }
                    Log.e("JGetter", builder.toString());
                    if (callback != null) {
                        callback.onResult(deviceId, result, values);
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * 设备信令命令
     *
     */
    /**
     * Every request starts with its type code written twice as big-endian byte pairs, so 0x1242
     * goes out as 0x12 0x42 0x12 0x42. Each expected reply type below uses the same code as the
     * request it answers.
     */
    private static final int JTMTypeModifyDevicePasswordRet = 0x1011;
    private static final int JTMTypeRebootDeviceRet = 0x1009;
    private static final int JTMTypeFlipVideoFrameRet = 0x1075;
    private static final int JTMTypeAddShareClientRet = 0x1063;
    private static final int JTMTypeSetDeviceWakeupChannel = 0x1166;
    private static final int JTMTypeSetVideoMaskAreaRet = 0x1096;
    public static final int JTMTypeSetDeviceVideoFormat = 0x1140;
    public static final int JTMTypeMoveCameraWithTimeRet = 0x1098;
    public static final int JTMTypeSetDeviceVideoMode2 = 0x1224;
    public static final int JTMTypeGetDeviceNVSPairStringRet = 0x1242;
    public static final int JTMTypeAddDeviceRet = 0x1061;

    private DisconnectListener device = null;

    public void reset() {
        channel.cancel();
    }


    // MARK: - 获取NVS配对二维码字符串
    public void getNvsPairQrString(final String deviceid, String nvsServerHost, int nvsServerPort, final NvsPairQrCallback callback) {
        // getBytes with a charset name throws a checked exception, hence the try. Any exception
        // while building the frame returns without sending and without calling back.
        try {
            byte[] nvsHost = nvsServerHost.getBytes("utf-8");

            byte[] buf = new byte[6 + nvsHost.length];
            buf[0] = buf[2] = (byte)0x12;
            buf[1] = buf[3] = (byte)0x42;
            // Only the low 8 bits of the port fit here, so port 8080 (0x1F90) is sent as 0x90.
            buf[5] = (byte)nvsServerPort;
            // The length is a single byte, so a host longer than 255 UTF-8 bytes has its length
            // sent modulo 256.
            buf[4] = (byte)nvsHost.length;
            System.arraycopy(nvsHost, 0, buf, 6, nvsHost.length);

            // Cancels whatever request is still pending on this channel before it is reused.
            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("getNvsPairQrString");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeGetDeviceNVSPairStringRet);
            this.channel.setCallback(new ResponseHandler(){
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {
                    // Reply layout: status at byte 4 (0 means success), channel at byte 5, QR
                    // length at byte 6, and QR bytes from byte 7. Bytes are signed, so a status of
                    // 0xFF reads as -1.
                    int StatusCode = buf[4];
                    int channelID = buf[5];
                    int qrLength = buf[6];

                    // Stays empty when the length is out of range or decoding fails. The callback
                    // still runs with the status.
                    String qrString = "";
                    // The length byte is signed, so values of 128 or more read as negative and are
                    // rejected. The upper bound keeps the copy inside both the received length and
                    // the array; a 20-byte reply allows at most 13 QR bytes.
                    if (qrLength > 0 && qrLength <= Math.min(length, buf.length) - 7)
                    {
                        try
                        {
                            byte[] nvsQrString = new byte[qrLength];
                            System.arraycopy(buf, 7, nvsQrString, 0, qrLength);
                            qrString = new String(nvsQrString, "utf-8");
                        }
                        catch (Exception e)
                        {

                        }

                    }
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + (" subType:" + StatusCode) + " getNvsPairQrStringRet success:"+qrString)));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + (" subType:" + StatusCode) + " getNvsPairQrStringRet failed")));
                    }

                    if (callback != null) {
                        // Reports the device id that was requested, not the one carried in the
                        // reply.
                        callback.onNvsPairQrResult(deviceid, StatusCode, channelID, qrString);
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface NvsPairQrCallback {
        void onNvsPairQrResult(String deviceId, int type, int channelId, String qrString);
    }


    // MARK: - 设置视频模式
    public void setDeviceVideoMode2(final String deviceid, String password, final int mode2,int channelId, final StatusCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");

            byte[] buf = new byte[7 + passwordData.length];
            buf[0] = buf[2] = (byte)0x12;
            buf[1] = buf[3] = (byte)0x24;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)mode2;
            System.arraycopy(passwordData, 0, buf, 7, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("setDeviceVideoMode2");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeSetDeviceVideoMode2);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    int channelID  = buf[5];
                    int mode2  = buf[6];
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceVideoMode2 success"));
                        if (callback != null) {
                            callback.onVideoMode2Result(deviceid, StatusCode, channelID, mode2);
                        }
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceVideoMode2 failed"));
                        if (callback != null) {
                            // On failure, the channel and mode are reported as -1 instead of being
                            // read from the reply.
                            callback.onVideoMode2Result(deviceid, StatusCode, -1, -1);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    public interface StatusCallback {
        void onVideoMode2Result(String deviceId, int type, int channel, int mode2);
    }

    // MARK: - 设置视频传输格式
    public void setDeviceVideoFormat(final String deviceid, String password, final int channelId, final int videoFormat, final VideoFormatSetCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");

            byte[] buf = new byte[7 + passwordData.length];
            buf[0] = buf[2] = (byte)0x11;
            buf[1] = buf[3] = (byte)0x40;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)videoFormat;
            System.arraycopy(passwordData, 0, buf, 7, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("setDeviceVideoFormat");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeSetDeviceVideoFormat);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    int channelId = buf[5];
                    int videoFormat = buf[6];
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceVideoFormatRet success"));
                        if (callback != null) {
                            callback.onVideoFormatResult(deviceid, StatusCode, channelId, videoFormat);
                        }
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceVideoFormatRet failed"));
                        if (callback != null) {
                            callback.onVideoFormatResult(deviceid, StatusCode, -1, -1);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface VideoFormatSetCallback {
        void onVideoFormatResult(String deviceId, int type, int channelId, int videoFormat);
    }

    // MARK: - 翻转设备视频通道
    public void flipDeviceVideoFrame(final String deviceid, String password, final int channelId,  final FlipFrameCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");

            byte[] buf = new byte[6 + passwordData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x75;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;

            System.arraycopy(passwordData, 0, buf, 6, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("flipDeviceVideoFrame");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeFlipVideoFrameRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    int channelID = buf[5];
                    // The direction is only logged; the callback receives just the status.
                    int flipValue = buf[6];
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + (" subType:" + StatusCode) + (" JTMTypeFlipVideoFrameRet success" + (" channelID:" + channelID) + (" direction:" + flipValue)))));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + (" subType:" + StatusCode) + " JTMTypeFlipVideoFrameRet failed")));
                    }

                    if (callback != null) {
                        callback.onFlipFrameResult(deviceid, StatusCode);
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface FlipFrameCallback {
        void onFlipFrameResult(String deviceId, int type);
    }

    // MARK: - 添加共享设备
    public void addDeviceShareClient(final String deviceid, String password, final String name, final int channelId,  String addClientAccountId, final AddShareClientCallback callback) {
        try {
            // The name and account id travel as one UTF-8 string joined by "|". Its length goes in
            // byte 6 and its bytes follow the password.
            String tmpName = name + "|" + addClientAccountId;

            byte[] passwordData = password.getBytes("utf-8");
            byte[] nameData = tmpName.getBytes("utf-8");

            byte[] buf = new byte[7 + passwordData.length + nameData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x63;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)nameData.length;
            System.arraycopy(passwordData, 0, buf, 7, passwordData.length);
            System.arraycopy(nameData, 0, buf, 7 + passwordData.length, nameData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("addDeviceShareClient");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeAddShareClientRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    if (StatusCode == 0)
                    {
                        // Success reply: access level at byte 5, a 16-bit big-endian name length
                        // at bytes 6-7, and the name from byte 8. The length is clamped to the
                        // bytes actually received. A 20-byte reply leaves 12 bytes, so a header
                        // value of 16 yields a 12-byte name.
                        int available = Math.min(length, buf.length) - 8;
                        int nameLength = available >= 0 ? ((buf[6] & 0xFF) << 8 | (buf[7] & 0xFF)) : 0;
                        if (nameLength > available) {
                            nameLength = Math.max(available, 0);
                        }
                        int accessLevel = buf[5];
                        // Decoded with the platform default charset, not an explicit UTF-8.
                        String name = new String(buf, 8, nameLength);

                        Log.e("my", "JTMTypeAddShareClientRet:" + replyDeviceId +" accessLevel:" + accessLevel);
                        if (callback != null) {
                            callback.onAddShareClientResult(deviceid, StatusCode, name, accessLevel);
                        }

                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeAddShareClientRet success"));
                    }
                    else{
                        if (callback != null) {
                            // On failure, the name is empty and the access level is 0.
                            callback.onAddShareClientResult(deviceid, StatusCode, "", 0);
                        }
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeAddShareClientRet failed"));
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface AddShareClientCallback {
        void onAddShareClientResult(String deviceId, int type, String name, int accessLevel);
    }

    // MARK: - 设置视频遮罩区域
    public void setDeviceVideoMaskArea(final String deviceid, String password, final int channelId, final String[] titles, final int[] x, final int[] y, final int[] w, final int[] h, final int type, final VideoMaskSetCallback callback) {
        try {
            int calcLength = 0;
            for (int i = 0; i < type; i++) {
                byte[] tmpByte = titles[i].getBytes("utf-8");
                calcLength += tmpByte.length;
            }

            byte[] passwordData = password.getBytes("utf-8");
            byte[] buf = new byte[7 + passwordData.length + type * 8 + type + calcLength];

            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x96;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)type;
            System.arraycopy(passwordData, 0, buf, 7, passwordData.length);

            int offset = passwordData.length + 7;
            for (int i=0; i<type; i++) {
                // Each of x, y, w and h is sent as a big-endian 16-bit value, and only the low 16
                // bits survive, so 70000 goes out as 4464.
                buf[offset++] = (byte)((x[i] >> 8) & 0x00FF);
                buf[offset++] = (byte)(x[i] & 0x00FF);

                buf[offset++] = (byte)((y[i] >> 8) & 0x00FF);
                buf[offset++] = (byte)(y[i] & 0x00FF);

                buf[offset++] = (byte)((w[i] >> 8) & 0x00FF);
                buf[offset++] = (byte)(w[i] & 0x00FF);

                buf[offset++] = (byte)((h[i] >> 8) & 0x00FF);
                buf[offset++] = (byte)(h[i] & 0x00FF);
            }

            // one length byte per title, followed by the title bytes
            offset = passwordData.length + 7 + type * 8;
            int bodyLength = 0;
            for (int i=0; i<type; i++) {
                // Titles must be at most 127 UTF-8 bytes. The length byte is signed, and a
                // negative value skips the copy even though space for the title was reserved
                // above.
                byte number = (byte)(titles[i].getBytes("utf-8").length & 0xFF);
                buf[offset + i] = number;

                if (number > 0) {
                    System.arraycopy(titles[i].getBytes("utf-8"), 0, buf, offset + type + bodyLength, number);
                    bodyLength += number;
                }
            }

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("setDeviceVideoMaskArea");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeSetVideoMaskAreaRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    if (StatusCode == 0)
                    {
                        int channelId = buf[5];
                        if (callback != null) {
                            callback.onVideoMaskAreaResult(deviceid, StatusCode);
                        }
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetVideoMaskAreaRet success"));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetVideoMaskAreaRet failed"));

                        if (callback != null) {
                            callback.onVideoMaskAreaResult(deviceid, StatusCode);
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public interface VideoMaskSetCallback {
        void onVideoMaskAreaResult(String deviceId, int type);
    }

    // MARK: - 按时间移动摄像头
    public void moveCameraWithTime(final String deviceid, String password, int channelId, int direction, int duration, final MoveCameraCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");

            byte[] buf = new byte[10 + passwordData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x98;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)direction;
            buf[7] = 4;
            buf[8] = (byte)((duration >> 8) & 0x00FF);
            buf[9] = (byte)(duration & 0x00FF);
            System.arraycopy(passwordData, 0, buf, 10, passwordData.length);
            Log.e("qq", "moveCameraWithTime:" + direction + " " + duration);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("moveCameraWithTime");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeMoveCameraWithTimeRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    if (StatusCode == 0)
                    {
                        int channelId = buf[5];
                        if (callback != null) {
                            callback.onMoveCameraResult(deviceid, StatusCode);
                        }
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeMoveCameraWithTimeRet success"));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeMoveCameraWithTimeRet failed"));

                        if (callback != null) {
                            callback.onMoveCameraResult(deviceid, StatusCode);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public interface MoveCameraCallback {
        void onMoveCameraResult(String deviceId, int type);
    }

    // MARK: - 设置设备密码
    public void modifyDevicePassword(final String deviceid, String password, String newPassword, final ModifyPasswordCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] newPasswordData = newPassword.getBytes("utf-8");

            byte[] buf = new byte[6 + passwordData.length + newPasswordData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x11;
            buf[4] = (byte)passwordData.length;
            buf[5] = (byte)newPasswordData.length;
            System.arraycopy(passwordData, 0, buf, 6, passwordData.length);
            System.arraycopy(newPasswordData, 0, buf, passwordData.length + 6, newPasswordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("modifyDevicePassword");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeModifyDevicePasswordRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeModifyDevicePasswordRet success"));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeModifyDevicePasswordRet failed"));
                    }
                    if (callback != null) {
                        callback.onModifyPasswordResult(deviceid, StatusCode);
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface ModifyPasswordCallback {
        void onModifyPasswordResult(String deviceId, int type);
    }


    // MARK: - 绑定摄像头
    public void bindDevice(final String deviceid, final String password, final BindDeviceCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");

            byte[] buf = new byte[5 + passwordData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x61;
            buf[4] = (byte)passwordData.length;
            System.arraycopy(passwordData, 0, buf, 5, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("bindDevice");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeAddDeviceRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {
                    int StatusCode = buf[4];

                    if (StatusCode == 0) {

                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeAddDeviceRet success"));
                        // Appended for every successful reply, before the length is checked.
                        QRSetWifi2Activity.pendingMessage += ("onCallback:" + replyDeviceId + " subType:" + StatusCode) + "\n";

                        // The reply length decides the id width. An 8-byte reply gives a 16-bit
                        // little-endian id from bytes 6-7, so 0x34 0x12 is 4660. A successful
                        // reply of any other length than 8 or 9 invokes no callback.
                        if (length == 8) {

                            int pwdType = buf[5];
                            int deviceID = (buf[7] & 0xFF) << 8 | (buf[6] & 0xFF);

                            if (pwdType == 1) {
                                List<String> deviceids = new ArrayList<>();
                                deviceids.add(JNat.getInstance().getAppToken());

                                // A separate instance has its own channel, so this follow-up does
                                // not cancel the request whose reply is being handled. The app
                                // token is the only entry passed, and no callback is attached.
                                DeviceCommands channel = new DeviceCommands();
                                channel.setDeviceAlarmIds(deviceid, password, deviceids, null);
                            }
                            if (callback != null) {
                                callback.onBindDeviceResult(deviceid, StatusCode, pwdType, deviceID);
                            }

                        }
                        else if (length == 9) {

                            // A 9-byte reply gives a 24-bit little-endian id from bytes 6-8, so
                            // 0x34 0x12 0x01 is 70196.
                            int pwdType = buf[5];
                            int deviceID = (buf[8] & 0xFF) << 16 | (buf[7] & 0xFF) << 8 | (buf[6] & 0xFF);

                            if (pwdType == 1) {
                                List<String> deviceids = new ArrayList<>();
                                deviceids.add(JNat.getInstance().getAppToken());

                                DeviceCommands channel = new DeviceCommands();
                                channel.setDeviceAlarmIds(deviceid, password, deviceids, null);
                            }
                            if (callback != null) {
                                callback.onBindDeviceResult(deviceid, StatusCode, pwdType, deviceID);
                            }

                        }
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeAddDeviceRet failed"));

                        if (callback != null) {
                            // On failure, the password type and id are both reported as 0.
                            callback.onBindDeviceResult(deviceid, StatusCode, 0, 0);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface BindDeviceCallback {
        void onBindDeviceResult(String deviceId, int type, int pwdType, int deviceId2);
    }


    // MARK: - 重启设备
    public void rebootDevice(final String deviceid, String password, final RebootCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] buf = new byte[5 + passwordData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x09;
            buf[4] = (byte)passwordData.length;
            System.arraycopy(passwordData, 0, buf, 5, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("rebootDevice");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeRebootDeviceRet);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    if (StatusCode == 0)
                    {
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeRebootDeviceRet success"));
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeRebootDeviceRet failed"));
                    }
                    if (callback != null) {
                        callback.onRebootResult(deviceid, StatusCode);
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    // MARK: - 设置设备的唤醒通道
    public void setDeviceWakeupChannel(final String deviceid, String password, final int channelId,  final WakeupChannelCallback callback) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] buf = new byte[7 + passwordData.length];
            buf[0] = buf[2] = (byte)0x11;
            buf[1] = buf[3] = (byte)0x66;
            buf[4] = (byte)passwordData.length;
            buf[5] = buf[6] = (byte)channelId;

            System.arraycopy(passwordData, 0, buf, 7, passwordData.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceid);
            this.channel.setTag("setDeviceWakeupChannel");
            this.channel.setData(buf);
            this.channel.setExpectedType(JTMTypeSetDeviceWakeupChannel);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String replyDeviceId, int type, int size, byte[] buf, int length) {

                    int StatusCode = buf[4];
                    // Stays 0 on failure, so the failure callback receives 0 as the channel id.
                    int channelId = 0;
                    if (StatusCode == 0)
                    {
                        channelId = buf[5];
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceWakeupChannel success:" + channelId));
                        if (callback != null) {
                            callback.onWakeupChannelResult(deviceid, StatusCode, channelId);
                        }
                    }
                    else{
                        Log.e("JGetter", ("DeviceID:" + (replyDeviceId + " subType:" + StatusCode) + " JTMTypeSetDeviceWakeupChannel failed"));
                        if (callback != null) {
                            callback.onWakeupChannelResult(deviceid, StatusCode, channelId);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }
    public interface WakeupChannelCallback {
        void onWakeupChannelResult(String deviceId, int type, int channelId);
    }

    /**
     * Builds device command requests and hands their responses to callbacks.
     *
     * <p>Each request payload starts with the command type written twice, followed by
     * the lengths and values of its fields.
     */

    public interface ChannelBindCallback {
        void onResult(String deviceId, int subType, int result);
    }

    public interface PairDeviceCallback {
        void onResult(String deviceId, int subType, int deviceType, int showDevice);
    }

    public interface ShareClientCallback {
        void onResult(String deviceId, int subType, String deviceName);
    }

    public interface FormatSdCardCallback {
        void onResult(String deviceId, int subType, int status);
    }

    public interface CloudStorageStateCallback {
        void onCloudStorageState(String deviceId, int subType, int storageType, int expireDays);
    }

    public interface FocusCameraCallback {
        void onResult(String deviceId, int subType);
    }

    public interface SetWhiteLightBrightnessCallback {
        void onResult(String deviceId, int subType, int value1, int value2);
    }
    public interface SetBrightnessCallback extends SetWhiteLightBrightnessCallback {}
    public interface WhiteLightBrightnessSetCallback extends SetWhiteLightBrightnessCallback {}

    public interface AutoScreenTimeCallback {
        void onResult(String deviceId, int subType, int autoSleepEnabled, int durationValue);
    }

    public interface SetWhiteLightPlanTimeCallback {
        void onResult(String deviceId, int subType,
                      int value1, int value2, int value3, int value4, int value5);
    }

    public interface AlarmSettingsCallback {
        void onResult(String deviceId, int subType,
                      int morning, int evening, int workday, int holiday,
                      java.util.List<String> calendarDays);
    }

    public interface NvsPairStatusCallback {
        void onResult(String deviceId, int subType, int status);
    }

    public void focusCameraWithTime(final String deviceId, String model, int lensIndex, int focusValue,
                                    int focusTime, final FocusCameraCallback callback) {
        try {
            // A null model throws here, before the channel is touched. The catch only prints it,
            // so no request is set up and the callback never runs. Each length byte holds at most
            // 255: longer input keeps only its low 8 bits, so 300 bytes is written as 44 while all
            // 300 are still copied.
            byte[] modelBytes = model.getBytes("utf-8");

            // There are ten fixed bytes: the command type twice, the model length, the lens index,
            // the focus value, the constant 3 and two bytes of focus time. The model starts at
            // offset 10.
            byte[] requestData = new byte[10 + modelBytes.length];

            requestData[0] = 0x11;
            requestData[1] = 0x02;
            requestData[2] = 0x11;
            requestData[3] = 0x02;
            requestData[4] = (byte) modelBytes.length;
            requestData[5] = (byte) lensIndex;
            requestData[6] = (byte) focusValue;
            requestData[7] = 3;
            // focus time as big-endian 16-bit value
            requestData[8] = (byte) (focusTime >> 8 & 0xff);
            // Only the low 16 bits of focusTime are sent, so 1000 becomes 0x03, 0xE8.
            requestData[9] = (byte) (focusTime & 0xff);

            System.arraycopy(modelBytes, 0, requestData, 10, modelBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("focusCameraWithTime");
            this.channel.setData(requestData);
            // The expected type is the two command bytes read as one big-endian number: 0x11 and
            // 0x02 give 0x1102 = 4354. Every method follows this rule (0x1081 = 4225, 0x1254 =
            // 4692), so keep the two in step when either changes.
            this.channel.setExpectedType(4354);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    // Offset 4 of the response holds the status. 0 means success, and any other
                    // value reaches the callback unchanged. As a byte, values above 127 arrive
                    // negative.
                    byte subType = data[4];
                    if (subType == 0) {
                        byte focusResult = data[5];
                        if (callback != null) {
                            // The callback always receives the deviceId the request was made for,
                            // while the log shows the id the response came from.
                            callback.onResult(deviceId, subType);
                        }
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeFocusCameraWithTimeRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeFocusCameraWithTimeRet failed");
                        if (callback != null) {
                            callback.onResult(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only this method prints the exception; the others drop it without output.
            e.printStackTrace();
        }
    }

    public void removeDeviceChannelBindInfo(
            final String deviceId,
            final String model,
            final String oldDeviceId,
            final int lens1,
            final ChannelBindCallback callback) {

        try {
            // A null model or oldDeviceId throws before the channel is touched, so nothing is set
            // up and the callback never runs.
            byte[] modelBytes = model.getBytes("utf-8");
            byte[] oldIdBytes = oldDeviceId.getBytes("utf-8");

            // There are seven fixed bytes: the command type twice, the two lengths and lens1. The
            // model and old id follow back to back, and the first length marks where the model
            // ends.
            int payloadSize = 7 + modelBytes.length + oldIdBytes.length;
            byte[] requestData = new byte[payloadSize];

            requestData[0] = 0x11;
            requestData[1] = 0x70;
            requestData[2] = 0x11;
            requestData[3] = 0x70;
            requestData[4] = (byte) modelBytes.length;
            requestData[5] = (byte) oldIdBytes.length;
            requestData[6] = (byte) lens1;

            int offset = 7;
            System.arraycopy(modelBytes, 0, requestData, offset, modelBytes.length);
            offset += modelBytes.length;
            System.arraycopy(oldIdBytes, 0, requestData, offset, oldIdBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("removeDeviceChannelBindInfo");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4464);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    // On failure lensId stays 0, so the callback gets 0 rather than a response
                    // byte.
                    byte lensId = 0;
                    if (subType == 0) {
                        lensId = data[5];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeRemoveChannelBindInfo success:" + lensId);
                        if (callback != null) {
                            callback.onResult(deviceId, subType, lensId);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeRemoveChannelBindInfo failed");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, lensId);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void setDeviceWakeupToneState(final String deviceId, String jsonData,
                                         int soundType, int toneType,
                                         final CloudStorageStateCallback callback) {
        try {
            // The length written below is the UTF-8 byte count, not the character count, so
            // non-ASCII characters count more than once.
            byte[] payload = jsonData.getBytes("utf-8");

            // There are seven fixed bytes: the command type twice, the payload length, the sound
            // type and the tone type. The payload starts at offset 7.
            byte[] requestData = new byte[7 + payload.length];

            requestData[0] = 0x11;
            requestData[1] = 0x54;
            requestData[2] = 0x11;
            requestData[3] = 0x54;
            requestData[4] = (byte) payload.length;
            requestData[5] = (byte) soundType;
            requestData[6] = (byte) toneType;

            System.arraycopy(payload, 0, requestData, 7, payload.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceWakeupToneState");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4436);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte responseSoundType = data[5];
                        byte responseToneType = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDevicePirState success");
                        if (callback != null) {
                            // The echoed sound and tone types fill the callback's storageType and
                            // expireDays slots.
                            callback.onCloudStorageState(deviceId, subType, responseSoundType, responseToneType);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetDevicePirState failed");
                        if (callback != null) {
                            // Failure passes -1 for both values.
                            callback.onCloudStorageState(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void formatDeviceSDCard(final String deviceId, String model, final int sdCardIndex,
                                   final FormatSdCardCallback callback) {
        try {
            byte[] modelBytes = model.getBytes("utf-8");

            // There are six fixed bytes: the command type twice, the model length and the card
            // index. The model starts at offset 6.
            byte[] requestData = new byte[6 + modelBytes.length];

            requestData[0] = 0x10;
            // 0x81 is 129, above the signed byte range, so the cast is required and the byte is
            // stored as -127. The same applies at offset 3.
            requestData[1] = (byte) 0x81;
            requestData[2] = 0x10;
            requestData[3] = (byte) 0x81;
            requestData[4] = (byte) modelBytes.length;
            requestData[5] = (byte) sdCardIndex;

            System.arraycopy(modelBytes, 0, requestData, 6, modelBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("formatDeviceSDCard");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4225);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte statusFlag = data[5];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeFormatSDCardRet success");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, statusFlag);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeFormatSDCardRet failed");
                        if (callback != null) {
                            // Failure passes -1 as the status.
                            callback.onResult(deviceId, subType, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void removeDevicePairDevice(final String deviceId, String model,
                                       int idField, int showDevice,
                                       final PairDeviceCallback callback) {
        try {
            byte[] modelBytes = model.getBytes("utf-8");

            byte[] requestData = new byte[7 + modelBytes.length];

            requestData[0] = 0x11;
            requestData[1] = 0x34;
            requestData[2] = 0x11;
            requestData[3] = 0x34;
            // Unlike the other commands, the model length comes last, at offset 6, after the id
            // and show-device bytes.
            requestData[4] = (byte) idField;
            requestData[5] = (byte) showDevice;
            requestData[6] = (byte) modelBytes.length;

            System.arraycopy(modelBytes, 0, requestData, 7, modelBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("removeDevicePairDevice");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4404);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    // Both fields are read before the status is checked, so a failure still passes
                    // whatever the device put at offsets 5 and 6, never -1. A field the response
                    // does not reach is reported as 0. remainingCount fills the callback's
                    // showDevice slot.
                    byte deviceType = data.length > 5 ? data[5] : 0;
                    byte remainingCount = data.length > 6 ? data[6] : 0;

                    if (subType == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType +
                                " JTMTypeRemovePairDeviceRet success:" + deviceType + " " + remainingCount);
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeRemovePairDeviceRet failed");
                    }

                    if (callback != null) {
                        callback.onResult(deviceId, subType, deviceType, remainingCount);
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void setDeviceWhiteLightBrightness(final String deviceId, String jsonPayload,
                                              int lightMode, int extraFlag,
                                              final SetWhiteLightBrightnessCallback callback) {
        try {
            byte[] payload = jsonPayload.getBytes("utf-8");

            // There are seven fixed bytes: the command type twice, the payload length, the light
            // mode and the extra flag. The payload starts at offset 7.
            byte[] requestData = new byte[7 + payload.length];

            requestData[0] = 0x11;
            requestData[1] = 0x28;
            requestData[2] = 0x11;
            requestData[3] = 0x28;
            requestData[4] = (byte) payload.length;
            requestData[5] = (byte) lightMode;
            requestData[6] = (byte) extraFlag;

            System.arraycopy(payload, 0, requestData, 7, payload.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceWhiteLightBrightness");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4392);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte mode = data[5];
                        byte modelId = data[6];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetWhiteLightBrightnessRet success");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, mode, modelId);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetWhiteLightBrightnessRet failed");
                        if (callback != null) {
                            // Failure passes -1 for both values.
                            callback.onResult(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void getAutoScreenTime(final String deviceId, String model, int flag,
                                  final AutoScreenTimeCallback callback) {
        try {
            byte[] modelBytes = model.getBytes("utf-8");

            // There are six fixed bytes: the command type twice, the model length and the flag.
            // The model starts at offset 6.
            byte[] requestData = new byte[6 + modelBytes.length];

            requestData[0] = 0x12;
            requestData[1] = 0x54;
            requestData[2] = 0x12;
            requestData[3] = 0x54;
            requestData[4] = (byte) modelBytes.length;
            requestData[5] = (byte) flag;

            System.arraycopy(modelBytes, 0, requestData, 6, modelBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getAutoScreenTime");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4692);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetAutoScreenTimeRet success");
                        byte asleep = data[5];
                        byte duration = data[6];
                        if (callback != null) {
                            callback.onResult(deviceId, subType, asleep, duration);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetAutoScreenTimeRet failed");
                        if (callback != null) {
                            // Failure reports 0 and 0, which a successful response can also carry,
                            // so only subType tells the two apart.
                            callback.onResult(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void removeDeviceShareClient(final String deviceId, String shareToken, String shareUserId,
                                        final ShareClientCallback callback) {
        try {
            // A null token or user id throws before the channel is touched, so the callback never
            // runs.
            byte[] tokenBytes = shareToken.getBytes("utf-8");
            byte[] userBytes = shareUserId.getBytes("utf-8");

            // There are six fixed bytes: the command type twice and the two lengths. The token and
            // user id follow back to back.
            int payloadSize = 6 + tokenBytes.length + userBytes.length;
            byte[] requestData = new byte[payloadSize];

            requestData[0] = 0x10;
            requestData[1] = 0x65;
            requestData[2] = 0x10;
            requestData[3] = 0x65;
            requestData[4] = (byte) tokenBytes.length;
            requestData[5] = (byte) userBytes.length;

            int offset = 6;
            System.arraycopy(tokenBytes, 0, requestData, offset, tokenBytes.length);
            offset += tokenBytes.length;
            System.arraycopy(userBytes, 0, requestData, offset, userBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("removeDeviceShareClient");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4197);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        // big-endian 16-bit length of the returned string
                        int highByte = (data[5] & 0xFF) << 8;
                        int lowByte = data[6] & 0xFF;
                        int shareLen = highByte | lowByte;
                        // The declared length is clamped to the bytes after offset 7: a declared
                        // 0x0105 = 261 with 100 bytes left reads 100. The clamp uses the array
                        // length, not dataSize, and gives an empty name when nothing follows
                        // offset 6.
                        shareLen = Math.min(shareLen, Math.max(0, data.length - 7));

                        // This constructor decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String deviceName = new String(data, 7, shareLen);
                        Log.e("my", "JTMTypeRemoveShareClientRet:" + responseDeviceId);
                        if (callback != null) {
                            callback.onResult(deviceId, subType, deviceName);
                        }

                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeRemoveShareClientRet success");
                    } else {
                        if (callback != null) {
                            // Failure passes an empty name, never null.
                            callback.onResult(deviceId, subType, "");
                        }

                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeRemoveShareClientRet failed");
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void setDeviceWhiteLightPlanTime(final String deviceId, String jsonPayload,
                                             int field1, int field2, int field3, int field4, int field5,
                                             final SetWhiteLightPlanTimeCallback callback) {
        try {
            byte[] payload = jsonPayload.getBytes("utf-8");

            // There are ten fixed bytes: the command type twice, the payload length and the five
            // fields. The payload starts at offset 10.
            byte[] requestData = new byte[10 + payload.length];

            requestData[0] = 0x12;
            requestData[1] = 0x48;
            requestData[2] = 0x12;
            requestData[3] = 0x48;
            requestData[4] = (byte) payload.length;
            // field5 goes first, at offset 5, ahead of field1 to field4 at offsets 6 to 9.
            requestData[5] = (byte) field5;
            requestData[6] = (byte) field1;
            requestData[7] = (byte) field2;
            requestData[8] = (byte) field3;
            requestData[9] = (byte) field4;

            System.arraycopy(payload, 0, requestData, 10, payload.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("setDeviceWhiteLightPlanTime");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4680);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        // Values are read in wire order, so val1 comes from offset 5, the slot
                        // field5 was sent in.
                        byte val1 = data[5];
                        byte val2 = data[6];
                        byte val3 = data[7];
                        byte val4 = data[8];
                        byte val5 = data[9];
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetWhiteLightPlanTime success");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, val1, val2, val3, val4, val5);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeSetWhiteLightPlanTime failed");
                        if (callback != null) {
                            // Failure passes -1 for all five values.
                            callback.onResult(deviceId, subType, -1, -1, -1, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void getDeviceAlarmSettings(final String deviceId, String model,
                                       final AlarmSettingsCallback callback) {
        try {
            byte[] modelBytes = model.getBytes("utf-8");

            // There are five fixed bytes: the command type twice and the model length. No other
            // field is sent, and the model starts at offset 5.
            byte[] requestData = new byte[5 + modelBytes.length];

            requestData[0] = 0x10;
            requestData[1] = 0x29;
            requestData[2] = 0x10;
            requestData[3] = 0x29;
            requestData[4] = (byte) modelBytes.length;

            System.arraycopy(modelBytes, 0, requestData, 5, modelBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("getDeviceAlarmSettings");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4137);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte morning = data[5];
                        byte evening = data[6];
                        byte workday = data[7];
                        byte holiday = data[8];
                        // The calendar string starts at offset 10, right after this length byte.
                        byte calendarLen = data[9];

                        // The length byte is signed, so a value of 128 or more reads as negative
                        // and yields no calendar entries: for example, 0x90 reads as -112. The
                        // size is also clamped to the bytes that follow offset 10.
                        int calendarSize = Math.min((int) calendarLen, Math.max(0, data.length - 10));
                        String calendarString = calendarSize > 0 ? new String(data, 10, calendarSize) : "";

                        // entries are separated by '_'
                        java.util.List<String> calendarDates = new java.util.ArrayList<>();
                        if (calendarSize > 0) {
                            // split drops trailing empty strings, so "a_b_" gives [a, b], while a
                            // leading '_' yields an empty first entry.
                            String[] parts = calendarString.split("_");
                            for (String part : parts) {
                                calendarDates.add(part);
                            }
                        }

                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsRet success");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, morning, evening, workday, holiday, calendarDates);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsRet failed");
                        if (callback != null) {
                            // Failure passes null for the list, while success always passes a
                            // list, possibly empty, so callers must handle both.
                            callback.onResult(deviceId, subType, 0, 0, 0, 0, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public void removeNvsPairStatus(final String deviceId, String nvsPairInfo, int flag,
                                    final NvsPairStatusCallback callback) {
        try {
            byte[] infoBytes = nvsPairInfo.getBytes("utf-8");

            // There are six fixed bytes: the command type twice, the info length and the flag. The
            // info starts at offset 6.
            byte[] requestData = new byte[6 + infoBytes.length];

            requestData[0] = 0x12;
            requestData[1] = 0x44;
            requestData[2] = 0x12;
            requestData[3] = 0x44;
            requestData[4] = (byte) infoBytes.length;
            requestData[5] = (byte) flag;

            System.arraycopy(infoBytes, 0, requestData, 6, infoBytes.length);

            this.channel.cancel();
            this.channel.setDeviceId(deviceId);
            this.channel.setTag("removeNvsPairStatus");
            this.channel.setData(requestData);
            this.channel.setExpectedType(4676);
            this.channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int cmdType, int channelIdx, byte[] data, int dataSize) {
                    byte subType = data[4];
                    // The status byte is read and passed on whether or not subType is 0.
                    byte status = data.length > 5 ? data[5] : 0;

                    if (subType == 0) {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " removeNvsPairStatusRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + responseDeviceId + " subType:" + subType + " removeNvsPairStatusRet failed");
                    }

                    if (callback != null) {
                        callback.onResult(deviceId, subType, status);
                    }
                }
            });
        } catch (Exception e) {
            // no-op
        }
    }

    public interface HumaniodCutListener
    {
        void onHumaniodCutState(String deviceId, int result, int enabled, int sensitivity);
    }
    public interface AlarmSettingsListener { void onAlarmSettings(String deviceId, int subType, int success, 
        int alarmInterval, int alarmPic, int motionDetectState, int playAudio, 
        List<String> zoneStatus); }

    public interface AutoAcceptListener
    {
        void onAutoAcceptSet(String deviceId, int result, int autoAccept);
    }

    public interface AudioAlarmStateListener
    {
        void onAudioAlarmState(String deviceId, int result, int playing, int audioLength);
    }

    public interface AllowMonitorListener
    {
        void onAllowMonitorSet(String deviceId, int result, int allowed);
    }

    public interface ArrayCallback
    {
        public void onChannelsInfo(String deviceId, int result, int success, int chState[], int chOrder[], int chType[], String chGroupName[]);
    }

    public interface AllowAlarmLightListener
    {
        void onAllowAlarmLightSet(String deviceId, int result, int allowed);
    }

    public interface AllowAlarmAudioListener
    {
        void onAllowAlarmAudioSet(String deviceId, int result, int allowed);
    }
    public interface ScreenTimeListener { void onScreenTime(String deviceId, int subType, int success, int screenTime); }
	// ---------------- Commands ----------------

	public void setFlatDeviceAllowAlarmAudio(String deviceId, String devicePwd, int bSuc, 
							AllowAlarmAudioListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 5;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			// header: command, 0x99 0x95 marker, password length, payload length; then password and payload
			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(5&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDeviceAllowAlarmAudio");
            channel.setData(sendBytes);
			channel.setExpectedType(5);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowAlarmAudio "+bSuc);
				if (listener != null)
					listener.onAllowAlarmAudioSet(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowAlarmAudio failed");
				if (listener != null)
					listener.onAllowAlarmAudioSet(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setFlatDevicesAllowAlarmLight(String deviceId, String devicePwd, int bSuc, 
							AllowAlarmLightListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 6;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(6&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDevicesAllowAlarmLight");
            channel.setData(sendBytes);
			channel.setExpectedType(6);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAllowAlarmLight "+bSuc);
				if (listener != null)
					listener.onAllowAlarmLightSet(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAllowAlarmLight failed");
				if (listener != null)
					listener.onAllowAlarmLightSet(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setDeviceAutoScreenTime(String deviceId, String devicePwd, int bSuc, 
				int nParam, ScreenTimeListener listener) {
		try{
			int nType = 0x1256;
			byte[] sendBytes = new byte[7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(bSuc&0xff);
			sendBytes[6] = (byte)(nParam&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("SetDeviceAutoScreenTime");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				int nParam = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetAutoScreenTimeRet success");
				if (listener != null)
					listener.onScreenTime(deviceId, subType, bSuc, nParam);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetAutoScreenTimeRet failed");
				if (listener != null)
					listener.onScreenTime(deviceId, subType, -1, -1);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setFlatDevicesAutoAcceptMode(String deviceId, String devicePwd, int bSuc, 
							AutoAcceptListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 9;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(9&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDevicesAutoAcceptMode");
            channel.setData(sendBytes);
			channel.setExpectedType(9);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int autoRecv = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAutoAcceptMode "+autoRecv);
				if (listener != null)
					listener.onAutoAcceptSet(respDeviceId, subType, autoRecv);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAutoAcceptMode failed");
				if (listener != null)
					listener.onAutoAcceptSet(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

    public void getDeviceAlarmSettingsEx(String deviceId, String devicePwd, int nIndex, AlarmSettingsListener listener) {
        try {
			int nType = 0x1047;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceAlarmSettingsEx");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {		
				
				int success = data[4+1];
				int alarmInterval = data[4+2];
				int alarmPic = data[4+3];
				int motionDetectState = data[4+4];
				int playAudio = data[4+5];
				int nCompent = data[4+6];
				int end = Math.min(length, data.length);
				String zoneStatus = (nCompent>0 && 4+6+1+nCompent <= end)?new String(data, 4+6+1, nCompent):"";
				List<String> result = new ArrayList<>();
				if (!zoneStatus.isEmpty()) {
					String[] sArray = zoneStatus.split("_");
					for (String s : sArray) {
						result.add(s);
					}
				}
				if (listener != null)
					listener.onAlarmSettings(deviceId, subType, success, alarmInterval, alarmPic, motionDetectState, playAudio, result);
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsExRet success:" + success + " motionDetectState:" + motionDetectState);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsExRet failed");
				if (listener != null)
					listener.onAlarmSettings(deviceId, subType, 0, 0, 0, 0, 0, null);
				}
        	}
        	});
        } catch (Exception e) {

        }
    }

	public void sendDeviceCustomCommand(String deviceId, String devicePwd, byte[] data, CustomCommandCallback listener) {
		if (data == null)
		return;
		try {
			// the first two bytes of the command hold its message type
			int nSendType = ((data[0]<<8)&0xff00)|(data[1]&0xff);
			int nDataLen = data.length;
			byte[] arrBuffer = new byte[7+nDataLen+devicePwd.getBytes("utf-8").length];
			arrBuffer[0] = (byte)((nSendType>>8)&0xff);
			arrBuffer[1] = (byte)(nSendType&0xff);
			arrBuffer[2] = (byte)(-103&0xff);
			arrBuffer[3] = (byte)(-107&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			arrBuffer[5] = (byte)((nDataLen>>8)&0xff);
			arrBuffer[6] = (byte)(nDataLen&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 7, devicePwd.getBytes("utf-8").length);
			if (nDataLen > 0)
				System.arraycopy(data, 0, arrBuffer, 7+devicePwd.getBytes("utf-8").length, nDataLen);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("sendDeviceCustomCommand");
            channel.setData(arrBuffer);
			channel.setExpectedType(nSendType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				Log.e("JGetter", "sendDeviceCustomCommand onCallback:"+length+" subType:"+subType);
				byte[] BRaray2 = null;
				int end = Math.min(length, data.length);
				if (end > 5){
				int nRetLen = end-5;
				BRaray2 = new byte[nRetLen];
				System.arraycopy(data, 4+1, BRaray2, 0, nRetLen);
	        	}
				if (listener != null)
					listener.onCustomCommand(deviceId, subType, BRaray2);
        	}
        	});
        } catch (Exception e) {
		}
	}

	public void sendDeviceCustomCommandNoReply(String deviceId, String devicePwd, byte[] data) {
		if (data == null)
		return;
		try {
			int nDataLen = data==null?0:data.length;
			int nMsgLen = 7+nDataLen+devicePwd.getBytes("utf-8").length;
			byte[] arrBuffer = new byte[nMsgLen];
			arrBuffer[0] = (byte)((0x99)&0xff);
			arrBuffer[1] = (byte)((0x95)&0xff);
			arrBuffer[2] = (byte)((0x99)&0xff);
			arrBuffer[3] = (byte)((0x95)&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			arrBuffer[5] = (byte)((nDataLen>>8)&0xff);
			arrBuffer[6] = (byte)(nDataLen&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 7, devicePwd.getBytes("utf-8").length);
			if (nDataLen > 0)
				System.arraycopy(data, 0, arrBuffer, 7+devicePwd.getBytes("utf-8").length, nDataLen);
			Log.e("JGetter", "sendDeviceCustomCommand");
			JNat.getInstance().sendTransparentMessage(deviceId, arrBuffer, nMsgLen);
				
        } catch (Exception e) {
		}
	}

	public void getDeviceChannelsInfo(String deviceId, String devicePwd, ArrayCallback listener) {
        try {
			int nSendType = 0x1168;
			byte[] arrBuffer = new byte[5+devicePwd.getBytes("utf-8").length];
			arrBuffer[0] = (byte)((nSendType>>8)&0xff);
			arrBuffer[1] = (byte)(nSendType&0xff);
			arrBuffer[2] = (byte)((nSendType>>8)&0xff);
			arrBuffer[3] = (byte)(nSendType&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 5, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceChannelsInfo");
            channel.setData(arrBuffer);
			channel.setExpectedType(nSendType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {		
				int end = Math.min(length, data.length);
				int bSuc = end > 5 ? data[4+1] : -1;
				boolean complete = bSuc >= 0;
				int count = Math.max(bSuc, 0);
				int iOffset = 6;
				int[] chType = new int[count];
				int[] chOrder = new int[count];
				int[] chState = new int[count];
				String[] chGroupName = new String[count];
				// each entry: type, state, channel, name length, name
				for (int i=0;i<count;i++){
					if (iOffset + 4 > end) {
						complete = false;
						break;
					}
					int typeItem = data[iOffset];
					iOffset++;

					int stateItem = data[iOffset];
					iOffset++;
					int channelItem = data[iOffset];
					iOffset++;
				
					int nCompent = data[iOffset];
					iOffset++;
				
					String sGroupName = "";
					if(nCompent>0){
					if (iOffset + nCompent > end) {
						complete = false;
						break;
					}
					sGroupName = new String(data, iOffset, nCompent);
					iOffset +=nCompent;
					}
					chType[i] = typeItem;
					chOrder[i] = channelItem;
					chState[i] = stateItem;
					chGroupName[i] = sGroupName;
				}
				if (complete) {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo success:" + bSuc);
				if (listener != null)
					listener.onChannelsInfo(deviceId,  subType, bSuc, chState, chOrder, chType, chGroupName);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo failed");
				if (listener != null)
					listener.onChannelsInfo(deviceId, subType, 0, null, null, null, null);
				}
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo failed");
				if (listener != null)
					listener.onChannelsInfo(deviceId, subType, 0, null, null, null, null);
				}
        	}
        	});
        } catch (Exception e) {
		}
	}

	public void getDeviceHumaniodCutState(String deviceId, String devicePwd, int nIndex, HumaniodCutListener listener) {
		try{
			int nType = 0x1216;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
			
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodCutState");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				int sensitivity = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetHumaniodCutState success:" + bSuc + " " + sensitivity);
				if (listener != null)
					listener.onHumaniodCutState(deviceId, subType, bSuc, sensitivity);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetHumaniodCutState failed");
				if (listener != null)
					listener.onHumaniodCutState(deviceId, subType, 0, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}
	
	public void getDeviceAudioAlarmState(String deviceId, String devicePwd, int nIndex, 
				AudioAlarmStateListener listener) {
		try{
			int nType = 0x1198;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceAudioAlarmState");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int isPlaying = data[4+1];
				int audioLength = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetAudioAlarmState success:" + isPlaying + " " + audioLength);
				if (listener != null)
					listener.onAudioAlarmState(deviceId, subType, isPlaying, audioLength);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetAudioAlarmState failed");
				if (listener != null)
					listener.onAudioAlarmState(deviceId, subType, 0, 0);
				}
			}
			});
        } catch (Exception e) {
		}
	}
	
	public void setFlatDeviceAllowMonitor(String deviceId, String devicePwd, int bSuc, 
				AllowMonitorListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 8;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(8&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDeviceAllowMonitor");
            channel.setData(sendBytes);
			channel.setExpectedType(8);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowMonitor "+bSuc);
				if (listener != null)
					listener.onAllowMonitorSet(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowMonitor failed");
				if (listener != null)
					listener.onAllowMonitorSet(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

    /**
     * Class DeviceCommands: commands used to communicate with the device.
     */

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
    public void setReadyCallback(DisconnectListener l) {
        device = l;

        channel.setCallback(new RequestTask.TimeoutCallback() {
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
    public interface HumanoidLightStateCallback extends HumaniodLightStateCallback {}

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
     * Builds request packets for device settings and queries, and hands each one to a single
     * CommandChannel along with a handler that decodes the reply. Every request starts the same way:
     * two command bytes, those two bytes again, then the UTF-8 byte length of the remote ID. Zero to
     * two argument bytes follow, and the remote ID bytes come last.
     */

    /**
     * Receives the decoded network configuration. On failure every number is -1, dhcpEnable is
     * false and every string is empty.
     */
    public interface NetworkConfigCallback {
        // JTMTypeGetNetworkConfig
        void onResult(String deviceID, int subType, int netType, boolean dhcpEnable,
                              String ip, String mask, String gateway, String dns1, String dns2,
                      String wifiSSID, int wifiType);
    }

    /**
     * Receives the motion detection grid. On failure width and height are 0 and data is null.
     */
    public interface ByteArrayCallback {
        // JTMTypeGetMotionDetectAreaRet
        void onResult(String deviceID, int subType, int width, int height, byte[] data);
    }

    public interface NetSignalListener {
        void onResult(String deviceID, int subType, int signalEntry, int signalTotalCount);
    }

    public interface LightAlarmStateListener {
        void onResult(String deviceID, int subType, int enable, int brightnessCount);
    }

    public interface LowPowerAlarmListener {
        void onResult(String deviceID, int subType, int enable, int powerCount);
    }

    public interface MicValueListener {
        void onResult(String deviceID, int subType, int micValue, int totalCount);
    }

    public interface EmailAlarmListener {
        void onResult(String deviceID, int subType, int ret);
    }

    public interface HumanoidDetectListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    public interface HumanoidTrackListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    public interface HumanoidLightListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }
    public interface SetHumanoidLightCallback extends HumanoidLightListener {}

    public interface HumanoidDrawListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    public interface HumanoidCutListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    /**
     * Sends command 0x12 0x18 with index and cut as argument bytes. For password "ab" the packet
     * is 9 bytes: 12 18 12 18 02 index cut 61 62.
     */
    public void setDeviceHumaniodCutState(final String DeviceID, String password, int index, int cut, final HumanoidCutListener listener) {
        try {
            // A null password throws here, and the empty catch then returns before the channel is
            // touched, so the listener is never called.
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[passwordData.length + 7];

            int indexh = 0x12;
            int indexl = 0x18;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            // the command code is repeated in bytes 2 and 3
            data[2] = data[0];
            data[3] = data[1];
            // This is the byte count of the UTF-8 form, not the character count, and only its low
            // 8 bits are kept. The remote ID therefore has to stay within 255 bytes for the field
            // to match the appended data.
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;
            data[6] = (byte) cut;

            System.arraycopy(passwordData, 0, data, 7, passwordData.length);

            channel.cancel();
            channel.setDeviceId(DeviceID);
            channel.setTag("setDeviceHumaniodCutState");
            channel.setData(data);
            // The reply type is the two command bytes joined big-endian, 0x12 << 8 | 0x18 =
            // 0x1218.
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    // A result code of 0 means success; any other value is passed to the listener
                    // unchanged as subType.
                    byte subType = data[4];
                    if (subType == 0) {
                        // These are signed bytes, so a reply byte of 0xFF reaches the listener as
                        // -1, the same value used for failure. Callers have to check subType to
                        // tell the two apart.
                        byte ret1 = data[5];
                        byte ret2 = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodCutState success");
                        if (listener != null) {
                            listener.onResult(DeviceID, subType, ret1, ret2);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodCutState failed");
                        if (listener != null) {
                            // On failure both values are reported as -1.
                            listener.onResult(DeviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout and reply handling as t0, with command 0x12 0x22 (reply type 0x1222) and enable
     * as the second argument byte.
     */
    public void setDeviceHumaniodDrawState(final String deviceID, String password, int index, int enable, final HumanoidDrawListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[7 + passwordData.length];

            int indexh = 0x12;
            int indexl = 0x22;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(passwordData, 0, data, 7, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("setDeviceHumaniodDrawState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte ret1 = data[5];
                        byte ret2 = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodDrawState success");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, ret1, ret2);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodDrawState failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout and reply handling as t0, with command 0x11 0x16 (reply type 0x1116) and enable
     * as the second argument byte.
     */
    public void setDeviceHumaniodLightState(final String deviceID, String password, int index, int enable, final HumanoidLightListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[7 + passwordData.length];

            int indexh = 0x11;
            int indexl = 0x16;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(passwordData, 0, data, 7, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("setDeviceHumaniodLightState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte ret1 = data[5];
                        byte ret2 = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodLightStateRet success");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, ret1, ret2);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetHumaniodLightStateRet failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout and reply handling as t0, with command 0x11 0x10 (reply type 0x1110) and enable
     * as the second argument byte.
     */
    public void setDeviceHumaniodTrackState(final String deviceID, String password, int index, int enable, final HumanoidTrackListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[7 + passwordData.length];

            int indexh = 0x11;
            int indexl = 0x10;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(passwordData, 0, data, 7, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("setDeviceHumaniodTrackState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte ret1 = data[5];
                        byte ret2 = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceHumaniodTrackStateRet success");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, ret1, ret2);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceHumaniodTrackStateRet failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout and reply handling as t0, with command 0x11 0x08 (reply type 0x1108) and enable
     * as the second argument byte.
     */
    public void setDeviceHumaniodDetectState(final String deviceID, String password, int index, int enable, final HumanoidDetectListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[7 + passwordData.length];

            int indexh = 0x11;
            int indexl = 0x08;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(passwordData, 0, data, 7, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("setDeviceHumaniodDetectState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte ret1 = data[5];
                        byte ret2 = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceHumaniodDetectStateRet success");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, ret1, ret2);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceHumaniodDetectStateRet failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Query with a single argument byte, index, so the header is 6 bytes. For password "ab" the
     * packet is 8 bytes: 11 60 11 60 02 index 61 62, and the reply type is 0x1160.
     */
    public void getDeviceNetSignal(final String deviceID, String password, int index, final NetSignalListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];
            int indexh = 0x11;
            int indexl = 0x60;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;

            data[5] = (byte) index;

            // The remote ID starts at offset 6 here because there is only one argument byte.
            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("getDeviceNetSignal");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        // Both values are signed bytes, so the range is -128 to 127.
                        byte signalEntry = data[5];
                        byte signalTotalCount = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetDeviceNetSignal success:" + signalEntry + " " + signalTotalCount);
                        if (listener != null) {
                            listener.onResult(deviceID, subType, signalEntry, signalTotalCount);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetDeviceNetSignal failed");
                        if (listener != null) {
                            // Failure reports 0 and 0, which a real reply can also produce; only
                            // subType separates the cases.
                            listener.onResult(deviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout as w, with command 0x11 0x82 and reply type 0x1182. On failure it reports 0 and
     * 0.
     */
    public void getDeviceMicValue(final String deviceID, String password, int index, final MicValueListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];
            int indexh = 0x11;
            int indexl = 0x82;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;

            data[5] = (byte) index;

            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("getDeviceMicValue");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte micValue = data[5];
                        byte totalCount = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetMicValue success:" + micValue + " " + totalCount);
                        if (listener != null) {
                            listener.onResult(deviceID, subType, micValue, totalCount);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetMicValue failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Requests the motion detection area for one index, command 0x10 0x90 and reply type 0x1090.
     * The reply carries a width by height grid of one byte per cell.
     */
    public void getDeviceMotionDetectArea(final String deviceID, String password, int index, final ByteArrayCallback listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];
            int indexh = 0x10;
            int indexl = 0x90;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;

            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("getDeviceMotionDetectArea");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    int width, height;
                    byte[] area;

                    // Byte 5 of the reply is not read. The grid header begins at byte 6.
                    byte subType = data[4];
                    if (subType == 0) {
                        // big-endian width and height, followed by width * height area cells
                        width = (data[6] & 0xff) << 8 | data[7] & 0xff;
                        height = (data[8] & 0xff) << 8 | data[9] & 0xff;

                        // The product is computed in long because two 16-bit sizes can overflow
                        // int: 65535 * 65535 = 4294836225. The grid must fit in the bytes after
                        // the 10-byte header. For example, 22 x 18 = 396 cells needs data.length
                        // of at least 406.
                        if ((long) width * height > data.length - 10) {
                            Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetMotionDetectAreaRet failed");
                            if (listener != null) {
                                listener.onResult(deviceID, subType, 0, 0, null);
                            }
                            return;
                        }

                        // A width or height of 0 gives an empty array, and that is still reported
                        // as success.
                        area = new byte[width * height];
                        Log.e(TAG, "get motion area:" + width + " " + height);

                        System.arraycopy(data, 10, area, 0, width * height);

                        if (listener != null) {
                            listener.onResult(deviceID, subType, width, height, area);
                        }
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetMotionDetectAreaRet success");
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetMotionDetectAreaRet failed");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, 0, 0, null);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout as w, with command 0x11 0x52 and reply type 0x1152. On failure it reports enable
     * 0 and powerCount 0.
     */
    public void getDeviceLowPowerAlarmState(final String DeviceID, String password, int index, final LowPowerAlarmListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];

            int indexh = 0x11;
            int indexl = 0x52;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;

            data[5] = (byte) index;

            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(DeviceID);
            channel.setTag("getDeviceLowPowerAlarmState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        // Enable and powerCount are signed reply bytes, passed on without range
                        // checks.
                        byte enable = data[5];
                        byte powerCount = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetDeviceLowPowerAlarmStateRet success:" + powerCount);
                        if (listener != null) {
                            listener.onResult(DeviceID, subType, enable, powerCount);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetDeviceLowPowerAlarmStateRet failed");
                        if (listener != null) {
                            listener.onResult(DeviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout as w, with command 0x10 0x35 and reply type 0x1035. The reply carries a single
     * value byte.
     */
    public void setDeviceEmailAlarmState(final String deviceID, String password, int index, final EmailAlarmListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];
            int indexh = 0x10;
            int indexl = 0x35;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;
            data[5] = (byte) index;

            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("setDeviceEmailAlarmState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte ret = data[5];

                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceEmailAlarmStateRet success");
                        if (listener != null) {
                            listener.onResult(deviceID, subType, ret);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeSetDeviceEmailAlarmStateRet failed");
                        if (listener != null) {
                            // Failure reports ret as 0.
                            listener.onResult(deviceID, subType, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Same layout as w, with command 0x12 0x02 and reply type 0x1202. On failure it reports 0 and
     * 0.
     */
    public void getDeviceLightAlarmState(final String DeviceID, String password, int index, final LightAlarmStateListener listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[6 + passwordData.length];

            int indexh = 0x12;
            int indexl = 0x02;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;

            data[5] = (byte) index;

            System.arraycopy(passwordData, 0, data, 6, passwordData.length);

            channel.cancel();
            channel.setDeviceId(DeviceID);
            channel.setTag("getDeviceLightAlarmState");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        byte enable = data[5];
                        byte brightnessCount = data[6];
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetLightAlarmState success:" + enable + " " + brightnessCount);
                        if (listener != null) {
                            listener.onResult(DeviceID, subType, enable, brightnessCount);
                        }
                    } else {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetLightAlarmState failed");
                        if (listener != null) {
                            listener.onResult(DeviceID, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Takes no argument bytes, so the header is only 5 bytes and the remote ID starts at offset 5.
     * The reply type is 0x1069.
     */
    public void getDeviceNetworkConfig(final String deviceID, String password, final NetworkConfigCallback listener) {
        try {
            byte[] passwordData = password.getBytes("utf-8");
            byte[] data = new byte[5 + passwordData.length];
            int indexh = 0x10;
            int indexl = 0x69;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) passwordData.length;

            System.arraycopy(passwordData, 0, data, 5, passwordData.length);

            channel.cancel();
            channel.setDeviceId(deviceID);
            channel.setTag("getDeviceNetworkConfig");
            channel.setData(data);
            channel.setExpectedType((indexh << 8) | indexl);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String logName, int index, int status, byte[] data, int length) {
                    byte subType = data[4];
                    if (subType == 0) {
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetNetworkConfigRet success");
                        // Bytes 5 to 7 hold the flags and bytes 8 to 13 hold six string lengths.
                        // The strings start at byte 14 in the same order as the lengths.
                        byte netType = data[5];
                        byte dhcpEnable = data[6];
                        byte wifiType = data[7];
                        byte ipLen = data[8];
                        byte maskLen = data[9];
                        byte gatewayLen = data[10];
                        byte dns1Len = data[11];
                        byte dns2Len = data[12];
                        byte ssidLen = data[13];
                        // A length byte of 0x80 or more reads as negative and is rejected. Each
                        // length is at most 127, so the sum cannot overflow. The total must not
                        // run past the end of data, otherwise every String construction below
                        // could read out of range.
                        if (ipLen < 0 || maskLen < 0 || gatewayLen < 0 || dns1Len < 0 || dns2Len < 0 || ssidLen < 0
                                || 14 + ipLen + maskLen + gatewayLen + dns1Len + dns2Len + ssidLen > data.length) {
                            if (listener != null) {
                                listener.onResult(deviceID, subType, -1, false, "", "", "", "", "", "", -1);
                            }
                            Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetNetworkConfigRet failed");
                            return;
                        }
                        // the strings follow the length fields back to back
                        String ip = new String(data, 14, ipLen);
                        int offset = ipLen + 14;
                        String mask = new String(data, offset, maskLen);
                        offset += maskLen;
                        String gateway = new String(data, offset, gatewayLen);
                        offset += gatewayLen;
                        String dns1 = new String(data, offset, dns1Len);
                        offset += dns1Len;
                        String dns2 = new String(data, offset, dns2Len);
                        // The SSID starts right after dns2. The offset is not advanced again
                        // because nothing follows it.
                        String wifiSSID = new String(data, offset + dns2Len, ssidLen);
                        Log.e("my", "network config netType:" + netType + " dhcpEnable:" + dhcpEnable + " wifiType:"
                                + wifiType + " ip:" + ip + " mask:" + mask + " gateway:" + gateway + " dns1:" + dns1
                                + " dns2:" + dns2 + " wifiSSID:" + wifiSSID);
                        if (listener != null) {
                            // dhcpEnable is true only when the byte is exactly 1. netType and
                            // wifiType are passed as signed bytes.
                            listener.onResult(deviceID, subType, netType, dhcpEnable == 1, ip, mask, gateway, dns1, dns2, wifiSSID, wifiType);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(deviceID, subType, -1, false, "", "", "", "", "", "", -1);
                        }
                        Log.e(TAG, "DeviceID:" + logName + " subType:" + subType + " JTMTypeGetNetworkConfigRet failed");
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Sends binary commands to a device over one shared CommandChannel and decodes each reply into a
     * typed callback. In the handlers shown, the int after the device id is the reply's status byte,
     * where 0 means success.
     */

    public interface SdCardInfoCallback {
        void onSdCardInfo(String did, int i, int j, int k, int l);
    }

    public interface LightAlarmStateCallback
    {
        void onLightAlarmState(String deviceId, int result, int brightness, int channel);
    }

    public interface HumanoidServiceListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface PirAlarmIntervalCallback
    {
        public void onPirAlarmInterval(String deviceId, int result, int interval, int intervalTime);
    }

    public interface LowPowerAlarmStateCallback
    {
        void onLowPowerAlarmState(String deviceId, int result, int channel, int state);
    }

    public interface HumaniodLightStateListener
    {
        void onLightState(String did, int i, int j, int k);
    }

    public interface HumaniodTrackStateListener
    {
        void onTrackState(String did, int i, int j, int k);
    }

    public interface PushRemarkCallback
    {
        void onResult(String deviceId, int result, int success, String remark);
    }

    public static class PairDeviceInfo implements Serializable, Comparable
    {

        /**
         * Types outside 0 to 3 are ignored. Values are appended, so duplicates are kept in arrival
         * order.
         */
        public static void addEntry(int type, int value)
        {
            List<Integer> list = null;
            if (type == 0)
                list = entries0;
            else
            if (type == 1)
                list = entries1;
            else
            if (type == 2)
                list = entries2;
            else
            if (type == 3)
                list = entries3;
            if (list != null)
                list.add(Integer.valueOf(value));
        }

        public static void clearAll()
        {
            entries0.clear();
            entries1.clear();
            entries2.clear();
            entries3.clear();
        }

        /**
         * Returns -1 when type is outside 0 to 3 or its list is empty. A stored value of -1 cannot
         * be told apart from that.
         */
        public static int findFreeSlot(int type)
        {
            List<Integer> list = null;
            if (type == 0 && entries0.size() > 0)
                list = entries0;
            else
            if (type == 1 && entries1.size() > 0)
                list = entries1;
            else
            if (type == 2 && entries2.size() > 0)
                list = entries2;
            else
            if (type == 3 && entries3.size() > 0)
                list = entries3;
            if (list != null)
                return list.get(0).intValue();
            else
                return -1;
        }

        @Override
        public int compareTo(Object object)
        {
            // Every pair compares equal, so a stable sort such as Collections.sort leaves a list
            // of these in its original order.
            return 0;
        }

        private static List<Integer> entries0;
        private static List<Integer> entries1;
        private static List<Integer> entries2;
        private static List<Integer> entries3 = new ArrayList<>();
        /**
         * Filled from the signed reply bytes, so wire values of 0x80 and above appear negative.
         */
        public int state;
        public int type;
        public String name;
        public int value;
        public int decimal;
        public int channel;
        public int pairIndex;
        public int pairType;
        public int alarmState;

        /**
         * All four lists are created during class initialization, so addEntry, clearAll and
         * findFreeSlot never see a null list.
         */
        static 
        {
            entries0 = new ArrayList<>();
            entries1 = new ArrayList<>();
            entries2 = new ArrayList<>();
        }
    }

    public interface PairDevicesInfosCallback {
        public void onPairDevicesInfos(String deviceId, int result, List<PairDeviceInfo> list);
    }

    public interface AutoScreenTimeListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface RecordModeCallback {
        public void onResult(String deviceId, int result, int value1, int value2);
    }

    public interface AlarmRecordStateListener
    {
        public void onAlarmRecordState(String did, int i, int j, int k);
    }

    public interface StringArrayCallback {
        void onResult(String deviceId, int result, String names[], int x[], int y[], int width[], int height[], int maskCount);
    }

    public interface VideoMaskAreaCallback {
        void onVideoMaskAreaResult(String did, int i);
    }

    public interface MotionAreaCallback {
        void onMotionAreaSet(String did, int i);
    }

    public interface RebootCallback {
        void onRebootResult(String did, int i);
    }

    public interface RecordPlanTimeCallback {
        public void onResult(String deviceId, int result, int channel, int startHour, int startMinute, int endHour, int endMinute);
    }

    public interface GetPirPlanTimeListener
    {
        void onPirPlanTime(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface DeviceInfoCallback2 {
        void onResult(String did, int i, int j, boolean flag, String s, String s2, String s3, String s4, String s5, String s6, int k);
    }

    public interface PowerModeCallback
    {
        void onResult(String deviceId, int result, int value1, int value2);
    }

    public interface SmtpConfigInfoCallback {
        void onSmtpConfig(String did, int retcode, String server, int port, boolean tls, int intervalMin, String sender, String password, String receiver, String title);
    }

    public interface RecordInfoCallback
    {
        void onRecordInfo(String did, int i, int j, int k);
    }

    public interface ScreenTimeCallback
    {
        void onScreenTime(String did, int i, int j, int k);
    }

    public interface WhiteLightPlanTimeListener
    {
        void onWhiteLightPlanTimeResult(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface WifiConfigCallback {
        void onWifiConfigResult(String did, int i);
    }

    public interface AlarmSettingsIdsCallback
    {
        void onAlarmSettingsIdsSet(String did, int i);
    }

    public interface DeviceTimeCallback
    {
        void onResult(String did, int i, long seconds, int timezone);
    }

    public interface TimestampCallback {
        void onResult(String did, int i, int j, String s, int k, boolean flag, long timestamp);
    }

    public interface PairStatusCallback {
        void onPairStatus(String did, int i, int j);
    }

    public interface WhiteLightBrightnessListener
    {
        void onWhiteLightBrightnessResult(String did, int i, int j, int k);
    }

    public interface CustomCommandCallback {
        void onCustomCommand(String did, int i, byte[] abyte0);
    }

    public interface DisconnectListener {
        public void onDisconnect();
    }

    private DisconnectListener disconnectListener = null;

	public void getPairDevicesInfos(String deviceId, String password,
			PairDevicesInfosCallback callback) {
		// A null password or a failed encoding throws before the channel is touched. The exception is
		// swallowed, no request is sent and the callback is never called.
		try {

			byte[] passwordBytes = password.getBytes("utf-8");
            // Request frame: command word in bytes 0–1, repeated in 2–3, password length at 4, then
            // the password bytes. The length byte keeps only the low 8 bits, so the password must encode
            // to at most 255 UTF-8 bytes.
            byte[] data = new byte[5 + passwordBytes.length];
            data[0] = 0x11;
            data[1] = 0x30;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (passwordBytes.length);
            System.arraycopy(passwordBytes, 0, data, 5, passwordBytes.length);
			
			// Every command reuses the same channel, so it is cancelled and fully reconfigured
			// first. The expected type must be set before setCallback, because setCallback starts
			// the request.
			channel.cancel();
			channel.setDeviceId(deviceId);
			channel.setTag("getDevicePairDevicesInfos");
			channel.setData(data);
			channel.setExpectedType(0x1130);
			channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String did, int cmd, int datalen, byte[] bytes, int len)
                {
                	
                	byte subType = bytes[4];
                	// count, minor and datalen1 are signed bytes, so a wire value of 0x80 or more
                	// reads as negative. The loops then run zero times and no text is read. A
                	// reply of exactly five bytes gives count 0.
                	byte count = bytes.length > 5 ? bytes[5] : 0;
                	// These lists are static, so they are shared by every instance and every call.
                	// Clearing them here leaves only the entries of the latest reply.
                	PairDeviceInfo.clearAll();
                	int index = 6;
                	List<PairDeviceInfo> list = new ArrayList<PairDeviceInfo>();
                	// Reply layout after the 4-byte header: status at 4, group count at 5, then
                	// for each group a major byte, a record count, and that many 5-byte records
                	// [minorIndex, valueA, textLen, valueB, valueC]. Text of textLen bytes follows
                	// only the records whose minorIndex is 1.
                	parse:
                	for(int i = 0; i < count; i++){
                		// Each bounds check stops the whole parse with break parse, but the
                		// records collected so far are still delivered to the callback.
                		if(index + 2 > bytes.length)
                			break;
                		byte major = bytes[index++];
                		byte minor = bytes[index++];
                		Log.e("JGetter", "****************");
                		Log.e("JGetter", major + " " + minor + " ");
                		for(int j = 0; j < minor; j++){
	                		if(index + 5 > bytes.length)
	                			break parse;
	                		byte minorIndex = bytes[index++];
	                		byte valueA = bytes[index++];
	                		byte datalen1 = bytes[index++];
	                		byte valueB = bytes[index++];
	                		byte valueC = bytes[index++];
	                		if(minorIndex == 1){
	                			PairDeviceInfo info = new PairDeviceInfo();
	                    		info.state = major;
	                    		info.type = info.pairType = valueA;
	                    		info.value = info.alarmState = valueB;
	                    		info.decimal = valueC;
	                    		info.name = "";
	                    		// Holds the position j within the group, not the minorIndex byte,
	                    		// which is always 1 on this path.
	                    		info.pairIndex = j;
	                			if(datalen1 > 0){
	                				if(index + datalen1 > bytes.length)
	                					break parse;
	                				// If decoding throws, text stays "". index has already been
	                				// advanced, so later records still line up.
	                				try{
		                				byte[] b = new byte[datalen1];
		                				System.arraycopy(bytes, index, b, 0, datalen1);
		                        		index += datalen1;
		                        		info.name = new String(b, "utf-8");
	                				}catch(Exception e){
	                					
	                				}
	                			}
	                    		Log.e("JGetter", minorIndex + " " + info.name + " " + info.type + " " + info.value);
	                    		info.channel = i;
	                    		list.add(info);
	                		}else{
	                			// Records with minorIndex other than 1 are kept only as (group i,
	                			// position j). addEntry stores groups 0 to 3 only, so entries from
	                			// later groups are dropped.
	                			PairDeviceInfo.addEntry(i, j);
	                		}
                		}
                		
                	}
                	
                	// The list is built whatever the status is, so a failure status still delivers
                	// whatever was parsed, often an empty list.
                	if(subType == 0) {
                		
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeGetPairDevicesInfosRet success:" + count);
                	} else {
                		
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeGetPairDevicesInfosRet failed");
                	}
                	if(callback != null){
                		callback.onPairDevicesInfos(deviceId, subType, list);
                	}
                }
            });
		} catch (Exception e) {
		}
		
	}

	public void setDeviceLightAlarmState(String deviceId, String password, int state1, int state2, final LightAlarmStateCallback callback) {
		try {
			byte[] passwordBytes = password.getBytes("utf-8");
            // state1 and state2 go at 5 and 6 and the password follows from 7. Each int is cast to a
            // byte, so only its low 8 bits are sent.
            byte[] data = new byte[5 + passwordBytes.length + 2];
            data[0] = 0x12;
            data[1] = 0x04;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (passwordBytes.length);
            data[5] = (byte) state1;
            data[6] = (byte) state2;
            System.arraycopy(passwordBytes, 0, data, 7, passwordBytes.length);
			
			channel.cancel();
			channel.setDeviceId(deviceId);
			channel.setTag("setDeviceLightAlarmState");
			channel.setData(data);
			channel.setExpectedType(0x1204);
			channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String did, int cmd, int datalen, byte[] bytes, int len)
                {
                	byte subType = bytes[4];
                	// bytes.length > 6 guarantees that indexes 5 and 6 exist. A success status
                	// with a shorter reply is reported like a failure.
                	if(subType == 0 && bytes.length > 6){
                		// Reply bytes are signed, so 0xFF arrives as -1, the same value the
                		// failure branch reports.
                		byte brightness = bytes[5];
                		byte ch = bytes[6];
                		
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeSetLightAlarmState success");
                		if(callback != null){
                			callback.onLightAlarmState(deviceId, subType, brightness, ch);
                		}
                	}else{
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeSetLightAlarmState failed");
                		if(callback != null)
                			callback.onLightAlarmState(deviceId, subType, -1, -1);
                	}
                }
            });
		} catch (Exception e) {
		}
		
	}
	
	public void getPirAlarmInterval(String deviceId, String password, int ch, final PirAlarmIntervalCallback callback) {
		try {
			byte[] passwordBytes = password.getBytes("utf-8");
			// One extra byte carries the channel at index 5, and the password starts at 6.
			byte[] data = new byte[5 + 1 + passwordBytes.length];
			data[0] = 0x11;
			data[1] = (byte) 0x90;
			data[2] = data[0];
			data[3] = data[1];
			data[4] = (byte) (passwordBytes.length);
			data[5] = (byte) ch;
			System.arraycopy(passwordBytes, 0, data, 6, passwordBytes.length);
			
			channel.cancel();
			channel.setDeviceId(deviceId);
			channel.setTag("getDevicePirAlarmInterval");
			channel.setData(data);
			channel.setExpectedType(0x1190);
			channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String did, int cmd, int datalen, byte[] bytes, int len)
                {
                	byte subType = bytes[4];
                	// bytes.length > 9 guarantees that all four bytes of the interval at 6–9
                	// exist.
                	if(subType == 0 && bytes.length > 9){
                		byte pirInterval = bytes[5];
                		// Big-endian 32-bit value. Example: bytes 00 00 01 2C give 300. A first
                		// byte of 0x80 or more yields a negative int.
                		int pirIntervalTime = (0xff & bytes[6]) << 24 | (0xff & bytes[7]) << 16 | (0xff & bytes[8]) << 8 | 0xff & bytes[9];
                		
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeGetPirAlarmInterval success:" + pirInterval + " " + pirIntervalTime);
                		if(callback != null)
                			callback.onPirAlarmInterval(deviceId, subType, pirInterval, pirIntervalTime);
                	}else{
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeGetPirAlarmInterval failed");
                		if(callback != null)
                			callback.onPirAlarmInterval(deviceId, subType, 0, -1);
                	}
                }
            });
		} catch (Exception e) {
		}
		
	}

	public void setDeviceLowPowerAlarmState(String deviceId, String password, int state, int level,
			final LowPowerAlarmStateCallback callback) {
		try {
			byte[] passwordBytes = password.getBytes("utf-8");
            // state goes at 5 and level at 6, each truncated to 8 bits, and the password follows from
            // 7.
            byte[] data = new byte[5 + passwordBytes.length + 2];
            data[0] = 0x11;
            data[1] = 0x50;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (passwordBytes.length);
            data[5] = (byte) state;
            data[6] = (byte) level;
            System.arraycopy(passwordBytes, 0, data, 7, passwordBytes.length);
			
			channel.cancel();
			channel.setDeviceId(deviceId);
			channel.setTag("setDeviceLowPowerAlarmState");
			channel.setData(data);
			channel.setExpectedType(0x1150);
			channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String did, int cmd, int datalen, byte[] bytes, int len)
                {
                	byte subType = bytes[4];
                	// Needs indexes 5 and 6. A short success reply falls through to the -1, -1
                	// failure report.
                	if(subType == 0 && bytes.length > 6){
                		byte channelNo = bytes[5];
                		byte alarmState = bytes[6];
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeSetDeviceLowPowerAlarmStateRet success");
                		if(callback != null)
                			callback.onLowPowerAlarmState(deviceId, subType, channelNo, alarmState);
                	}else{
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeSetDeviceLowPowerAlarmStateRet failed");
                		if(callback != null)
                			callback.onLowPowerAlarmState(deviceId, subType, -1, -1);
                	}
                }
            });
		} catch (Exception e) {
		}
		
	}

    public interface FiveValueCallback
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag1, int validityFlag2);
    }

    public interface VideoFormatCallback
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag1);
    }

    public interface DeviceVersionCallback
    {
        public void onResult(String deviceId, int subType, int deviceType, String version, int accessLevel, boolean bound, long cloud_expired_time);
    }

    //设置电源模式
    public void setPowerMode(String deviceId, String password, int type, int mode, final PowerModeCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+5+passwordBytes.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x52;

            cmd[2] = cmd[0];
            cmd[3] = cmd[1];

            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)type;
            cmd[6] = (byte)mode;
            System.arraycopy(passwordBytes, 0, cmd, 2+5, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePowerMode");
            channel.setData(cmd);
            channel.setExpectedType(4690);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte msg = buffer[5];
                        byte number = buffer[6];
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetPowerModeRet success");
                        if (callback!=null){
                            callback.onResult(deviceId,subType,msg,number);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetPowerModeRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId,subType,-1,-1);
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //获取设备时间 orginTime单位s 原始时间 Timezone 时区
    public void getDeviceTime(final String deviceId, String password, final DeviceTimeCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+3+passwordBytes.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x05;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            System.arraycopy(passwordBytes, 0, cmd, 2+3, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceTime");
            channel.setData(cmd);
            channel.setExpectedType(4101);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte tzone = buffer[5];
                        long last_time = (((long)buffer[6] << 56) & 0xff00000000000000L) | (((long)buffer[7] << 48) & 0xff000000000000L) | (((long)buffer[8] << 40) & 0xff0000000000L) | (((long)buffer[9] << 32) & 0xff00000000L) | (((long)buffer[10] << 24) & 0xff000000L) | (((long)buffer[11] << 16) & 0xff0000) |
                                (((long)buffer[12] << 8) & 0xff00) | ((long) buffer[13] & 0x000000ff);
                        if(callback != null)
                            callback.onResult(deviceId, subType, last_time, tzone);
                    }
                    else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetDeviceTimeRet failed");
                        if(callback != null)
                            callback.onResult(deviceId, subType, 0, 0);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //设备预置位
    public void setDevicePreset(String deviceId, String password, int presetIndex, int action, int channelNo, final FiveValueCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+6+passwordBytes.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x14;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)presetIndex;
            cmd[6] = (byte)action;
            cmd[7] = (byte)channelNo;
            System.arraycopy(passwordBytes, 0, cmd, 2+6, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePreset");
            channel.setData(cmd);
            channel.setExpectedType(4628);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte msg = buffer[5];
                        byte number = buffer[6];
                        byte info = buffer[7];
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetDevicePresetRet success");
                        if(callback != null)
                            callback.onResult(deviceId,subType,msg,number,info);
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetDevicePresetRet failed");
                        if(callback != null)
                            callback.onResult(deviceId,subType,-1,-1,-1);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //获取设备版本
    public void getDeviceVersion(final String deviceId, String password, final DeviceVersionCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+3+passwordBytes.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x03;
            cmd[2] = (byte)0x10;
            cmd[3] = (byte)0x03;

            cmd[4] = (byte)passwordBytes.length;
            System.arraycopy(passwordBytes, 0, cmd, 2+3, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceVersion");
            channel.setData(cmd);
            channel.setExpectedType(4099);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    Log.e("qq",messageId+" "+arg);
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        if (len==14){
                            String sVersion = (buffer[5] *1) + "." + (buffer[6] *1) + "."
                                    + (((buffer[7] & 0x000000ff) << 16) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int accessLevel = buffer[10];
                            boolean bound = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,accessLevel,bound,0);
                            }
                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }else if (len==15){
                            String sVersion = (buffer[5] *1) + "." + (buffer[6] *1) + "."
                                    + (((buffer[7] & 0x000000ff) << 16) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int accessLevel = buffer[10];
                            boolean bound = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[14] << 16) & 0xff0000) | (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,accessLevel,bound,0);
                            }
                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }else if(len==23){
                            String sVersion = (buffer[5] *1) + "." + (buffer[6] *1) + "."
                                    + (((buffer[7] & 0x000000ff) << 16) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int accessLevel = buffer[10];
                            boolean bound = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[14] << 16) & 0xff0000) | (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            long time = (((long)buffer[15] << 56) & 0xff00000000000000L) | (((long)buffer[16] << 48) & 0xff000000000000L) | (((long)buffer[17] << 40) & 0xff0000000000L) | (((long)buffer[18] << 32) & 0xff00000000L) | (((long)buffer[19] << 24) & 0xff000000L) | (((long)buffer[20] << 16) & 0xff0000) |
                                    (((long)buffer[21] << 8) & 0xff00) | ((long) buffer[22] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,accessLevel,bound,time);
                            }

                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }
                    } else if (subType==(byte)0x8){
                        if (len == 9){
                            byte accessLevel = buffer[5];
                            boolean bound = (buffer[6] == (byte)0x1);
                            int numberLabeling = (((int)buffer[8] << 8) & 0xff00) | ((int)buffer[7] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,numberLabeling,"",accessLevel,bound,0);
                            }
                        }else if (len == 10){
                            byte accessLevel = buffer[5];
                            boolean bound = (buffer[6] == (byte)0x1);
                            int numberLabeling = (((int)buffer[9] << 16) & 0xff0000) | (((int)buffer[8] << 8) & 0xff00) |
                                    ((int)buffer[7] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,numberLabeling,"",accessLevel,bound,0);
                            }
                        }
                        Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet failed");
                    }else {
                        if (callback!=null){
                            callback.onResult(deviceId,subType,0,"",0,false,0);
                        }
                        Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet failed");
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //设置设备推送信息
    public void setPushRemark(String deviceId, String password, String remark, int enable, final PushRemarkCallback callback)
    {
        try {
            App.instance.getResources().getConfiguration().locale.getLanguage().endsWith("zh");

            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] bRemark = remark.getBytes("utf-8");
            byte[] bLanguage = "en".getBytes("utf-8");
            byte[] cmd = new byte[2+6+passwordBytes.length + bRemark.length + bLanguage.length];
            cmd[0] = (byte)0x11;
            cmd[1] = (byte)0x62;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)bRemark.length;
            cmd[6] = (byte)bLanguage.length;
            cmd[7] = (byte)enable;
            System.arraycopy(passwordBytes, 0, cmd, 2+6, passwordBytes.length);
            System.arraycopy(bRemark, 0, cmd, 2+6+passwordBytes.length, bRemark.length);
            System.arraycopy(bLanguage, 0, cmd, 2+6+passwordBytes.length+bRemark.length, bLanguage.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePushRemark");
            channel.setData(cmd);
            channel.setExpectedType(4450);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte success = buffer[5];
                        byte remarkLen = buffer[6];
                        if (remarkLen < 0 || 7 + remarkLen > Math.min(len, buffer.length)) {
                            Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetPushRemark failed");
                            if (callback != null)
                                callback.onResult(deviceId, subType, 0, "");
                            return;
                        }
                        String msg = new String(buffer, 7, remarkLen);
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetPushRemark success:" + success + " " + msg);
                        if (callback != null)
                            callback.onResult(deviceId, subType, success, msg);
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetPushRemark failed");
                        if (callback != null)
                            callback.onResult(deviceId, subType, 0, "");
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //获取我设备视频模式
    public void getVideoFormat(String deviceId, String password, int type, final VideoFormatCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+4+passwordBytes.length];
            cmd[0] = (byte)0x11;
            cmd[1] = (byte)0x42;

            cmd[2] = cmd[0];
            cmd[3] = cmd[1];

            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)type;
            System.arraycopy(passwordBytes, 0, cmd, 2+4, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceVideoFormat");
            channel.setData(cmd);
            channel.setExpectedType(4418);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetDeviceVideoFormatRet success");
                        byte videoFormat = buffer[5];
                        byte independent = buffer[6];
                        if(callback != null)
                            callback.onResult(deviceId, subType, videoFormat,independent);
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetDeviceVideoFormatRet failed");
                        if(callback != null)
                            callback.onResult(deviceId, subType, 0,0);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //设置录制模式
    public void setRecordMode(String deviceId, String password, int type, int mode, final RecordModeCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+5+passwordBytes.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x77;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)type;
            cmd[6] = (byte)mode;
            System.arraycopy(passwordBytes, 0, cmd, 2+5, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceRecordMode");
            channel.setData(cmd);
            channel.setExpectedType(4215);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte msg = buffer[5];
                        byte number = buffer[6];
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetRecordModeRet success");
                        if (callback!=null){
                            callback.onResult(deviceId,subType,msg,number);
                        }
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetRecordModeRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId,subType,-1,-1);
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //获取视频屏蔽区域
    public void getVideoMaskArea(String deviceId, String password, int type, final StringArrayCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+4+passwordBytes.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x94;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)type;
            System.arraycopy(passwordBytes, 0, cmd, 2+4, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceVideoMaskArea");
            channel.setData(cmd);
            channel.setExpectedType(4244);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        int camera = buffer[5];
                        int screenMaskNumber = buffer[6];
                        int end = Math.min(len, buffer.length);
                        if (screenMaskNumber < 0 || 7 + screenMaskNumber * 9 > end) {
                            Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetVideoMaskAreaRet failed");
                            if (callback!=null){
                                callback.onResult(deviceId,subType,null,null,null,null,null,0);
                            }
                            return;
                        }
                        byte[] btCamear = new byte[screenMaskNumber];
                        int[] btX = new int[screenMaskNumber];
                        int[] btY = new int[screenMaskNumber];
                        int[] btWidth = new int[screenMaskNumber];
                        int[] btHeight = new int[screenMaskNumber];
                        int pos2 = 7;
                        for (int i=0;i<screenMaskNumber;i++){
                            btX[i] = ((buffer[pos2] << 8) & 0xff00) | (buffer[pos2+1] & 0x000000ff);       //  x 屏蔽区域的起点x坐标
                            pos2+=2;
                            btY[i] = ((buffer[pos2] << 8) & 0xff00) | (buffer[pos2+1] & 0x000000ff);       //  y 屏蔽区域的起点y坐标.
                            pos2+=2;
                            btWidth[i] = ((buffer[pos2] << 8) & 0xff00) | (buffer[pos2+1] & 0x000000ff);     //  Width 屏蔽区域的宽度
                            pos2+=2;
                            btHeight[i] = ((buffer[pos2] << 8) & 0xff00) | (buffer[pos2+1] & 0x000000ff);    //  Height 屏蔽区域的高度
                            pos2+=2;
                        }

                        String[]name=new String[screenMaskNumber];
                        int k=screenMaskNumber*8;
                        for (int i=0;i<screenMaskNumber;i++){
                            btCamear[i] = buffer[7+k+i];
                            int nameLen = btCamear[i];
                            if (nameLen < 0 || 4 + pos2 + nameLen > end) {
                                Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetVideoMaskAreaRet failed");
                                if (callback!=null){
                                    callback.onResult(deviceId,subType,null,null,null,null,null,0);
                                }
                                return;
                            }
                            name[i]=new String(buffer,4+pos2,nameLen);
                            pos2 += nameLen;
                            Log.e("JGetter", btX[i]+":"+btY[i]+":"+btWidth[i]+":"+btHeight[i]+" "+name[i]);
                        }
                        if (callback!=null){
                            callback.onResult(deviceId,subType,name,btX,btY,btWidth,btHeight,screenMaskNumber);
                        }
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetVideoMaskAreaRet success");
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeGetVideoMaskAreaRet failed");
                        if (callback!=null){
                            callback.onResult(deviceId,subType,null,null,null,null,null,0);
                        }
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    //设置录像计划时间
    public void setRecordPlanTime(String deviceId, String password, int startHour, int startMinute, int endHour, int endMinute, int channelNo, final RecordPlanTimeCallback callback)
    {
        try {
            byte[] passwordBytes = password.getBytes("utf-8");
            byte[] cmd = new byte[2+8+passwordBytes.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x34;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)passwordBytes.length;
            cmd[5] = (byte)channelNo;
            cmd[6] = (byte)startHour;
            cmd[7] = (byte)startMinute;
            cmd[8] = (byte)endHour;
            cmd[9] = (byte)endMinute;
            System.arraycopy(passwordBytes, 0, cmd, 2+8, passwordBytes.length);

            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDeviceRecordPlanTime");
            channel.setData(cmd);
            channel.setExpectedType(4660);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String respDeviceId, int messageId, int arg, byte[] buffer, int len) {
                    byte subType = buffer[4];
                    if(subType == (byte)0x0) {
                        byte channelNo = buffer[5];
                        byte startHour = buffer[6];
                        byte startMinute = buffer[7];
                        byte endHour = buffer[8];
                        byte endMinute = buffer[9];
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetRecordPlanTime success");
                        if(callback != null)
                            callback.onResult(deviceId,subType,channelNo,startHour,startMinute,endHour,endMinute);
                    } else {
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetRecordPlanTime failed");
                        if(callback != null)
                            callback.onResult(deviceId,subType,-1,-1,-1,-1,-1);
                    }

                }
            });
        } catch (Exception e) {
        }
    }
}
