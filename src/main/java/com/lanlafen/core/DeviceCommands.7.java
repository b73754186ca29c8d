package com.lanlafen.core;

import android.util.Log;

/**
 * Builds device command requests and hands their responses to callbacks.
 *
 * <p>Each request payload starts with the command type written twice, followed by
 * the lengths and values of its fields.
 */
public class DeviceCommands {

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

    public interface StatusCallback24 {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface AutoScreenTimeCallback {
        void onResult(String deviceId, int subType, int autoSleepEnabled, int durationValue);
    }

    public interface SixValueCallback4 {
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

    /**
     * Receives the raw response of a command: the responding device, the command type,
     * the channel and the response data.
     */
    private interface ResponseHandler {
        void onResponse(String deviceId, int cmdType, int channelIdx, byte[] data, int dataSize);
    }
    
    /**
     * One channel serves every command. Each method cancels it, then replaces the device, tag,
     * data, expected type and callback. When two commands start back to back, only the last one's
     * fields stay set.
     */
    private CommandChannel channel = new CommandChannel();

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
                    // whatever the device put at offsets 5 and 6, never -1. The response must be
                    // at least 7 bytes either way. remainingCount fills the callback's showDevice
                    // slot.
                    byte deviceType = data[5];
                    byte remainingCount = data[6];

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
                                              final StatusCallback24 callback) {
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
                                             final SixValueCallback4 callback) {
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
                    byte status = data[5];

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

}
