package com.lanlafen.core;

import android.util.Log;

/**
 * Builds request packets for device settings and queries, and hands each one to a single
 * CommandChannel along with a handler that decodes the reply. Every request starts the same way:
 * two command bytes, those two bytes again, then the UTF-8 byte length of the remote ID. Zero to
 * two argument bytes follow, and the remote ID bytes come last.
 */
public class DeviceCommands {
    private static final String TAG = "JGetter";

    /**
     * Receives the decoded network configuration. On failure every number is -1, dhcpEnable is
     * false and every string is empty.
     */
    public interface DeviceInfoCallback2 {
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

    public interface HumanoidDrawListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    public interface HumanoidCutListener {
        void onResult(String deviceID, int subType, int ret1, int ret2);
    }

    // 响应处理接口
    private interface ResponseHandler {
        /**
         * The handlers read the result code from data[4] and values from data[5] onward. logName
         * only reaches log text; listeners get the device ID captured when the request was built.
         */
        void onResponse(String logName, int index, int status, byte[] data, int dataLength);
    }

    /**
     * Every method shares this one channel, so each call overwrites the device, tag, payload,
     * expected type and callback left by the previous call.
     */
    private CommandChannel channel = new CommandChannel();

    /**
     * Sends command 0x12 0x18 with index and cut as argument bytes. For remoteID "ab" the packet
     * is 9 bytes: 12 18 12 18 02 index cut 61 62.
     */
    public void t0(final String DeviceID, String RemoteID, int index, int cut, final HumanoidCutListener listener) {
        try {
            // A null remoteID throws here, and the empty catch then returns before the channel is
            // touched, so the listener is never called.
            byte[] remotedata = RemoteID.getBytes("utf-8");
            byte[] data = new byte[remotedata.length + 7];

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
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;
            data[6] = (byte) cut;

            System.arraycopy(remotedata, 0, data, 7, remotedata.length);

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
    public void v0(final String deviceID, String remoteID, int index, int enable, final HumanoidDrawListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[7 + remotedata.length];

            int indexh = 0x12;
            int indexl = 0x22;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(remotedata, 0, data, 7, remotedata.length);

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
    public void w0(final String deviceID, String remoteID, int index, int enable, final HumanoidLightListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[7 + remotedata.length];

            int indexh = 0x11;
            int indexl = 0x16;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(remotedata, 0, data, 7, remotedata.length);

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
    public void x0(final String deviceID, String remoteID, int index, int enable, final HumanoidTrackListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[7 + remotedata.length];

            int indexh = 0x11;
            int indexl = 0x10;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(remotedata, 0, data, 7, remotedata.length);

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
    public void u0(final String deviceID, String remoteID, int index, int enable, final HumanoidDetectListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[7 + remotedata.length];

            int indexh = 0x11;
            int indexl = 0x08;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;
            data[6] = (byte) enable;

            System.arraycopy(remotedata, 0, data, 7, remotedata.length);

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
     * Query with a single argument byte, index, so the header is 6 bytes. For remoteID "ab" the
     * packet is 8 bytes: 11 60 11 60 02 index 61 62, and the reply type is 0x1160.
     */
    public void w(final String deviceID, String remoteID, int index, final NetSignalListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];
            int indexh = 0x11;
            int indexl = 0x60;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;

            data[5] = (byte) index;

            // The remote ID starts at offset 6 here because there is only one argument byte.
            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void u(final String deviceID, String remoteID, int index, final MicValueListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];
            int indexh = 0x11;
            int indexl = 0x82;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;

            data[5] = (byte) index;

            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void v(final String deviceID, String remoteID, int index, final ByteArrayCallback listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];
            int indexh = 0x10;
            int indexl = 0x90;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;

            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void t(final String DeviceID, String remoteID, int index, final LowPowerAlarmListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];

            int indexh = 0x11;
            int indexl = 0x52;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;

            data[5] = (byte) index;

            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void s0(final String deviceID, String remoteID, int index, final EmailAlarmListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];
            int indexh = 0x10;
            int indexl = 0x35;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;
            data[5] = (byte) index;

            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void s(final String DeviceID, String remoteID, int index, final LightAlarmStateListener listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[6 + remotedata.length];

            int indexh = 0x12;
            int indexl = 0x02;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;

            data[5] = (byte) index;

            System.arraycopy(remotedata, 0, data, 6, remotedata.length);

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
    public void x(final String deviceID, String remoteID, final DeviceInfoCallback2 listener) {
        try {
            byte[] remotedata = remoteID.getBytes("utf-8");
            byte[] data = new byte[5 + remotedata.length];
            int indexh = 0x10;
            int indexl = 0x69;

            data[0] = (byte) indexh;
            data[1] = (byte) indexl;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) remotedata.length;

            System.arraycopy(remotedata, 0, data, 5, remotedata.length);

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
}
