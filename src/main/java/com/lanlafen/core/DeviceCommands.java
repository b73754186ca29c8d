package com.lanlafen.core;

import android.util.Log;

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
    public interface SetMotionDetectAreaCallback {
        void onMotionAreaSet(String deviceID, int subType);
    }

    /**
     * On success channel holds the first reply value. On failure it holds the requested channel
     * and the values are 0.
     */
    public interface GetPowerValueCallback {
        void onPowerValue(String deviceID, int subType, int channel, int value1, int value2, int value3);
    }

    // ==================== 命令通道 ====================

    private Listener listener = null;
    /**
     * One channel object serves every instance method. Each new request cancels the previous one
     * and replaces its callback, so only the most recent request on this instance can deliver a
     * result.
     */
    private CommandChannel commandChannel = new CommandChannel();

    /**
     * 内部命令请求任务
     */
    private class CommandChannel extends RequestTask {
        /**
         * This must equal the type word of the command just sent, or its reply never matches.
         */
        private int expectedType;
        private ResponseHandler callback;

        /**
         * A handler is called only when one is set and the reply carries the full four-byte
         * header. Shorter replies are dropped without notice.
         */
        @Override
        protected void onReply(String deviceId, byte[] data) {
            if (callback != null && data != null && data.length >= 4) {
                // Type and subType are big-endian 16-bit words. For example, bytes 0x11 0x94 give
                // type 0x1194 = 4500.
                int type = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                int subType = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                callback.onResponse(deviceId, type, subType, data, data.length);
            }
        }

        @Override
        protected boolean matchesReply(String deviceId, byte[] data) {
            if (data == null || data.length < 4) return false;
            int type = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            int subType = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            // A reply is accepted on device ID and type alone. The reply's subType word plays no
            // part in matching.
            return deviceId.equals(this.getDeviceId()) && type == expectedType;
        }

        /**
         * Installing the handler also starts the request.
         */
        public void setCallback(ResponseHandler cb) {
            this.callback = cb;
            start();
        }

        public void setExpectedType(int type) {
            this.expectedType = type;
        }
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
    public static void sendUserValuesCommand(String deviceID, String userID, int value1, int value2) {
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

            JNat.getInstance().sendCommand(deviceID, data, length);
        } catch (Exception e) {}
    }

    /**
     * 发送 0x1001 命令，附带 "a.b.c" 形式的版本号（第三段按 24 位大端写入）
     */
    public static void sendUserVersionCommand(String deviceID, String userID, String version) {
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

            JNat.getInstance().sendCommand(deviceID, data, length);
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
            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("setDeviceMotionDetectSensitivity");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1039);
            // setCallback calls start(), so it must stay the last step. Device ID, tag, data and
            // expected type all have to be set before the request goes out.
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("setDeviceMotionDetectSensitivityEx");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1051);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("getDevicePushRemark");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1164);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("getDevicePirPlanTime");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1194);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("setDeviceManualRecordStateEx");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1045);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("getDevicePirState");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1146);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("setDeviceMicValue");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1184);
            commandChannel.setCallback(new ResponseHandler() {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("getDevicePowerMode");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1250);
            commandChannel.setCallback(new ResponseHandler() {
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
                                     byte[] areaData, SetMotionDetectAreaCallback callback) {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("setDeviceMotionDetectArea");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1092);
            commandChannel.setCallback(new ResponseHandler() {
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
                               GetPowerValueCallback callback) {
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

            commandChannel.cancel();
            commandChannel.setDeviceId(deviceID);
            commandChannel.setTag("getDevicePowerValue");
            commandChannel.setData(data);
            commandChannel.setExpectedType(0x1148);
            commandChannel.setCallback(new ResponseHandler() {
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
}
