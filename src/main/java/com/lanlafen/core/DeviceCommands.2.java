package com.lanlafen.core;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class DeviceCommands {
    private CommandChannel channel = new CommandChannel();

    public interface NetSignalCallback {
        void onNetSignal(String p0, int p1, int p2, int p3);
    }

    public interface RedLightModeCallback {
        void onRedLightMode(String p0, int p1, int p2, int p3);
    }

    public interface PlanTimeCallback {
        void onPlanTime(String p0, int p1, int p2, int p3, int p4, int p5, int p6);
    }

    public interface NetworkConfigCallback {
        void onNetworkConfig(String p0, int p1);
    }

    public interface SmtpConfigCallback {
        void onSmtpConfig(String p0, int p1, String p2, int p3, boolean p4, int p5, String p6, String p7, String p8, String p9);
    }

    public interface MotionDetectExCallback {
        void onMotionDetectEx(String p0, int p1, int p2, int p3);
    }

    public interface RecordInfoExCallback {
        void onRecordInfoEx(String p0, int p1, int p2, int p3, int p4, int p5, int p6);
    }

    public interface MotionDetectCallback {
        void onMotionDetect(String p0, int p1, int p2);
    }

    public interface RecordFilesCallback {
        void onRecordFiles(String p0, int p1, List<String> p2, boolean p3);
    }

    private interface ResponseHandler {
        void onResponse(String deviceId, int tag, int command, byte[] data, int length);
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
            NetworkConfigCallback cb) {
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

    public void getDeviceSMTPConfig(String deviceId, String password, SmtpConfigCallback cb) {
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
}
