package com.lanlafen.core;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds one request packet per device setting and hands it, with a response handler, to a single
 * shared channel. Every request starts the same way: bytes 0-1 hold the command, bytes 2-3 repeat
 * them, byte 4 holds the UTF-8 password length, then come the command's fixed fields, the password
 * and any variable strings. In every response, byte 4 is the status and 0 means success.
 */
public class DeviceCommands {
    private static final String TAG = "JGetter";
    /**
     * One channel per instance. Each method cancels it and then overwrites its device id, tag,
     * data, expected type and callback, so the latest command's settings replace the previous
     * one's.
     */
    private CommandChannel channel = new CommandChannel();

    public interface WakeupToneStateCallback {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface WhiteLightBrightnessCallback {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface SmtpConfigExCallback {
        void onResult(String deviceId, int subType);
    }

    public interface SmtpConfigCallback {
        void onResult(String deviceId, int subType);
    }

    public interface RedLightModeListener {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface RecordStreamTypeListener {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface SpeakValueListener {
        void onResult(String deviceId, int subType, int value1, int value2);
    }

    public interface WhiteLightPlanTimeCallback {
        /**
         * On success the values are response bytes 5-9 in the order brightness, on hour, on
         * minute, off hour, off minute. On failure they are 0 followed by four -1s.
         */
        void onResult(String deviceId, int subType, int value1, int value2, int value3, int value4, int value5);
    }

    public interface WifiListCallback {
        /**
         * The list is null when the status is nonzero. On success it is a list, possibly empty, of
         * entries with exactly three '/'-separated parts.
         */
        void onResult(String deviceId, int subType, List<String> list);
    }

    public interface WifiNetworkConfigCallback {
        /**
         * On any failure every string is empty and dhcpEnable is false.
         */
        void onResult(String deviceId, int subType, String ssid, boolean dhcpEnable, String ip, String mask, String gateway, String dns1, String dns2);
    }

    /**
     * The handlers here read only the device id and the data array. Fields are taken from fixed
     * indexes in data, and the length argument is not consulted.
     */
    private interface ResponseHandler {
        void onResponse(String deviceId, int subType, int value1, byte[] data, int length);
    }

    /**
     * Sends a 6-byte header plus the password, with wakeup in byte 5. For example, pwd "1234"
     * gives a 10-byte packet with the password at bytes 6-9.
     */
    public void getDeviceWakeupToneState(final String deviceId, String pwd, int wakeup, final WakeupToneStateCallback callback) {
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
                            callback.onResult(deviceId, subType, deviceVolume, wakeupVolume);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetDeviceWakeupToneState failed");
                        if (callback != null) {
                            // Failure reports 0, 0, which a real reading could also produce, so
                            // callers must check subType.
                            callback.onResult(deviceId, subType, 0, 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setDeviceRecordStreamType(final String deviceId, String pwd, int recordStreamType, int recordMaxTime, RecordStreamTypeListener callback) {
        try {
            final RecordStreamTypeListener recordStreamTypeListener = callback;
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
                        if (recordStreamTypeListener != null) {
                            recordStreamTypeListener.onResult(deviceId, subType, type, maxTime);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRecordStreamTypeRet failed");
                        if (recordStreamTypeListener != null) {
                            // Set commands report -1, -1 on failure, whereas the get commands
                            // report 0, 0.
                            recordStreamTypeListener.onResult(deviceId, subType, -1, -1);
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
    public void getDeviceWhiteLightBrightness(final String deviceId, String pwd, int wakeup, final WhiteLightBrightnessCallback callback) {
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
                            callback.onResult(deviceId, subType, brightnessLevel, autoSwitchLight);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWhiteLightBrightnessRet failed");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, 0, 0);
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
    public void setDeviceRedLightMode(final String deviceId, String pwd, int index, int value, RedLightModeListener callback) {
        try {
            final RedLightModeListener redLightModeListener = callback;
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
                        if (redLightModeListener != null) {
                            redLightModeListener.onResult(deviceId, subType, onHour, offHour);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetRedLightModeRet failed");
                        if (redLightModeListener != null) {
                            redLightModeListener.onResult(deviceId, subType, -1, -1);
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
    public void getDeviceWhiteLightPlanTime(final String deviceId, String pwd, int wakeup, final WhiteLightPlanTimeCallback callback) {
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
                            planTimeCallback.onResult(deviceId, subType, manualBrightness, manualOnHour, manualOnMinute, manualOffHour, manualOffMinute);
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
                            planTimeCallback.onResult(deviceId, subType, manualBrightness, manualOnHour, manualOnMinute, manualOffHour, manualOffMinute);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void setDeviceSMTPConfig(final String deviceId, String pwd, String smtpServer, int emailPort, boolean isSSL, int smtpPort, String smtpUser, String smtpFrom, String smtpTo, String smtpMail, SmtpConfigCallback callback) {
        try {
            final SmtpConfigCallback smtpConfigCallback = callback;
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] smtpServerBytes = smtpServer.getBytes("utf-8");
            byte[] smtpUserBytes = smtpUser.getBytes("utf-8");
            byte[] smtpFromBytes = smtpFrom.getBytes("utf-8");
            byte[] smtpToBytes = smtpTo.getBytes("utf-8");
            byte[] smtpMailBytes = smtpMail.getBytes("utf-8");
            // The header is 15 bytes followed by every string. For example, a 5-byte password plus
            // strings of 14, 10, 10, 10 and 8 bytes gives 72 bytes.
            byte[] packet = new byte[((((((pwdBytes.length + 15) + smtpServerBytes.length) + smtpUserBytes.length) + smtpFromBytes.length) + smtpToBytes.length) + smtpMailBytes.length)];
            packet[0] = (byte) 16;
            packet[1] = (byte) 85;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            // Ports go out big-endian in two bytes each. For example, 465 becomes 0x01, 0xD1, and
            // values above 65535 keep only their low 16 bits.
            packet[5] = (byte) ((emailPort >> 8) & 255);
            packet[6] = (byte) (emailPort & 255);
            packet[7] = (byte) ((smtpPort >> 8) & 255);
            packet[8] = (byte) (smtpPort & 255);
            packet[9] = (byte) (isSSL ? 1 : 0);

            // One length byte per string, in the same order the strings are copied below. Changing
            // one order without the other shifts every later field, and each string must stay
            // within 255 bytes.
            packet[10] = (byte) smtpServerBytes.length;
            packet[11] = (byte) smtpUserBytes.length;
            packet[12] = (byte) smtpFromBytes.length;
            packet[13] = (byte) smtpToBytes.length;
            packet[14] = (byte) smtpMailBytes.length;
            System.arraycopy(pwdBytes, 0, packet, 15, pwdBytes.length);
            // The strings follow the password back to back, in the order server, user, from, to,
            // mail.
            int offset = 15 + pwdBytes.length;
            System.arraycopy(smtpServerBytes, 0, packet, offset, smtpServerBytes.length);
            offset += smtpServerBytes.length;
            System.arraycopy(smtpUserBytes, 0, packet, offset, smtpUserBytes.length);
            offset += smtpUserBytes.length;
            System.arraycopy(smtpFromBytes, 0, packet, offset, smtpFromBytes.length);
            offset += smtpFromBytes.length;
            System.arraycopy(smtpToBytes, 0, packet, offset, smtpToBytes.length);
            offset += smtpToBytes.length;
            System.arraycopy(smtpMailBytes, 0, packet, offset, smtpMailBytes.length);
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
                        if (smtpConfigCallback != null) {
                            // Both outcomes call the callback with only the status, so subType is
                            // the only thing that tells them apart.
                            smtpConfigCallback.onResult(deviceId, subType);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigRet failed");
                        if (smtpConfigCallback != null) {
                            smtpConfigCallback.onResult(deviceId, subType);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void getDeviceWifiLists(final String deviceId, String pwd, WifiListCallback callback) {
        try {
            final WifiListCallback wifiListCallback = callback;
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
                                    String[] ss = wifiRes.split("/");
                                    String name = ss[0];
                                    // The parsed values are discarded. These calls only reject
                                    // entries whose second or third part is missing or not an
                                    // integer.
                                    Integer.parseInt(ss[1]);
                                    Integer.parseInt(ss[2]);
                                    // Entries with more than three parts pass the parses above and
                                    // are dropped here, as are entries with an empty name.
                                    if (ss.length == 3 && !name.equals("")) {
                                        wifiList.add(wifiRes);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        if (wifiListCallback != null) {
                            wifiListCallback.onResult(deviceId, subType, wifiList);
                        }
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWifiListRet success count:" + wifiList.size());
                        return;
                    }
                    Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeGetWifiListRet failed");
                    if (wifiListCallback != null) {
                        // Failure sends null rather than an empty list, so callers must handle
                        // both.
                        wifiListCallback.onResult(deviceId, subType, null);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The header is 17 bytes: days at 5-6, captureInterval at 7-8, the PIR flag at 9, the string
     * lengths at 10-15 and the SSL flag at 16. The strings follow in the order recipient1,
     * len1-len4, authCode.
     */
    public void setDeviceSMTPConfigEx(final String deviceId, String pwd, String recipient1, int days, boolean isPIRTrigger, int captureInterval, String len1, String len2, String len3, String len4, String authCode, boolean isSsl, SmtpConfigExCallback callback) {
        try {
            final SmtpConfigExCallback smtpConfigExCallback = callback;
            byte[] pwdBytes = pwd.getBytes("utf-8");
            byte[] recipient1Bytes = recipient1.getBytes("utf-8");
            byte[] len1Bytes = len1.getBytes("utf-8");
            byte[] len2Bytes = len2.getBytes("utf-8");
            byte[] len3Bytes = len3.getBytes("utf-8");
            byte[] len4Bytes = len4.getBytes("utf-8");
            byte[] authCodeBytes = authCode.getBytes("utf-8");
            byte[] packet = new byte[(((((((pwdBytes.length + 17) + recipient1Bytes.length) + len1Bytes.length) + len2Bytes.length) + len3Bytes.length) + len4Bytes.length) + authCodeBytes.length)];
            packet[0] = (byte) 16;
            // (byte) -123 is 0x85, so the expected type is 16 << 8 | 0x85 = 4229.
            packet[1] = (byte) -123;
            packet[2] = packet[0];
            packet[3] = packet[1];
            packet[4] = (byte) pwdBytes.length;
            // days and captureInterval are big-endian 16-bit values. For example, 30 becomes 0x00,
            // 0x1E.
            packet[5] = (byte) ((days >> 8) & 255);
            packet[6] = (byte) (days & 255);
            packet[7] = (byte) ((captureInterval >> 8) & 255);
            packet[8] = (byte) (captureInterval & 255);
            packet[9] = (byte) (isPIRTrigger ? 1 : 0);

            // These length bytes must follow the same order as the copies below.
            packet[10] = (byte) recipient1Bytes.length;
            packet[11] = (byte) len1Bytes.length;
            packet[12] = (byte) len2Bytes.length;
            packet[13] = (byte) len3Bytes.length;

            packet[14] = (byte) len4Bytes.length;
            packet[14] = (byte) len4Bytes.length;
            packet[15] = (byte) authCodeBytes.length;
            // In this packet the SSL flag sits at byte 16 because byte 9 holds the PIR flag,
            // unlike setDeviceSMTPConfig where SSL is byte 9.
            packet[16] = (byte) (isSsl ? 1 : 0);
            System.arraycopy(pwdBytes, 0, packet, 17, pwdBytes.length);
            int offset = 17 + pwdBytes.length;
            System.arraycopy(recipient1Bytes, 0, packet, offset, recipient1Bytes.length);
            offset += recipient1Bytes.length;
            System.arraycopy(len1Bytes, 0, packet, offset, len1Bytes.length);
            offset += len1Bytes.length;
            System.arraycopy(len2Bytes, 0, packet, offset, len2Bytes.length);
            offset += len2Bytes.length;
            System.arraycopy(len3Bytes, 0, packet, offset, len3Bytes.length);
            offset += len3Bytes.length;
            System.arraycopy(len4Bytes, 0, packet, offset, len4Bytes.length);
            offset += len4Bytes.length;
            System.arraycopy(authCodeBytes, 0, packet, offset, authCodeBytes.length);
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
                        if (smtpConfigExCallback != null) {
                            smtpConfigExCallback.onResult(deviceId, subType);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetDeviceEmailSMTPConfigExRet failed");
                        if (smtpConfigExCallback != null) {
                            smtpConfigExCallback.onResult(deviceId, subType);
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
    public void getDeviceWifiNetworkConfig(final String deviceId, String pwd, final WifiNetworkConfigCallback callback) {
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
                                callback.onResult(deviceId, subType, "", false, "", "", "", "", "");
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
                            callback.onResult(deviceId, subType, ssid, isDhcpEnable, ip, mask, gateway, dns1, dns2);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(deviceId, subType, "", false, "", "", "", "", "");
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
    public void setDeviceSpeakValue(final String deviceId, String pwd, int index, int value, final SpeakValueListener callback) {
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
                            callback.onResult(deviceId, subType, type, value);
                        }
                    } else {
                        Log.e(DeviceCommands.TAG, "DeviceID:" + messageDeviceId + " subType:" + subType + " JTMTypeSetSpeakerValue failed");
                        if (callback != null) {
                            callback.onResult(deviceId, subType, -1, -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
