package com.lanlafen.core;

import android.util.Log;

public class DeviceCommands {
    private DeviceRequest request = new DeviceRequest();

    public interface IntArrayCallback {
        void onResult(String deviceId, int resultType, int[] values);
    }

    public interface AddPairDeviceListener {
        void onResult(String deviceId, int resultType, int devNums, int encCaps, int audioType, String remoteId);
    }

    public interface DeviceInfoCallback4 {
        void onResult(String deviceId, int resultType, boolean dhcpEnable, String ip, String mask, String gateway, String dns1, String dns2);
    }

    public interface IntCallback14 {
        void onResult(String deviceId, int resultType);
    }

    public interface IntCallback15 {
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

    private interface ResponseHandler {
        void onResponse(String deviceId, int recvType, int recvTag, byte[] data, int length);
    }

    public void getWiredNetworkConfig(String deviceId, String password, DeviceInfoCallback4 callback) {
        try {
            byte[] b = password.getBytes("utf-8");
            byte[] data = new byte[b.length + 5];
            data[0] = 16;
            data[1] = 87;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) b.length;
            System.arraycopy(b, 0, data, 5, b.length);
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("getDeviceWiredNetworkConfig");
            this.request.setData(data);
            this.request.setResponseType(4183);
            this.request.send(new ResponseHandler() {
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
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("setDeviceTime");
            this.request.setData(data);
            this.request.setResponseType(4103);
            this.request.send(new ResponseHandler() {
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
            request.reset();
            request.setDeviceId(deviceId);
            request.setName("getFlatDeviceAlarmSettings");
            request.setData(data);
            request.setResponseType(4);
            request.send(new ResponseHandler() {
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

    public void setDeviceVideoChannelState(String deviceId, String password, byte[] switches, IntCallback15 callback) {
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
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("setDeviceVideoChannelState");
            this.request.setData(data);
            this.request.setResponseType(4133);
            this.request.send(new ResponseHandler() {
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
            request.reset();
            request.setDeviceId(deviceId);
            request.setName("getFlatDeviceSystemSettings");
            request.setData(data);
            request.setResponseType(7);
            request.send(new ResponseHandler() {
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

    public void setDeviceVideoChannelState36(String deviceId, String password, byte[] switches, IntCallback14 callback) {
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
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("setDeviceVideoChannelState36");
            this.request.setData(data);
            this.request.setResponseType(4624);
            this.request.send(new ResponseHandler() {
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
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("addDevicePairDevice");
            this.request.setData(data);
            this.request.setResponseType(4402);
            this.request.send(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int recvType, int recvTag, byte[] response, int length) {
                    byte result = response[4];
                    byte pairDevNums = response[5];
                    byte pairEncCaps = response[6];
                    byte pairAudioType = response[7];
                    byte remoteIdLength = response[8];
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
            this.request.reset();
            this.request.setDeviceId(deviceId);
            this.request.setName("getNvsAllPairStatus");
            this.request.setData(data);
            this.request.setResponseType(4672);
            this.request.send(new ResponseHandler() {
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
}
