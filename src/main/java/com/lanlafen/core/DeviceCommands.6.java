package com.lanlafen.core;

import android.util.Log;

import com.lanlafen.QRSetWifi2Activity;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备信令命令
 *
 */
public class DeviceCommands
{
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

    private DeviceEventListener device = null;
    /**
     * There is one channel per instance. Each command cancels and reconfigures it, so an instance
     * has at most one request outstanding, and starting a new command drops the pending one.
     */
    private CommandChannel channel = new CommandChannel();

    public void cancel() {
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
    public void setDeviceVideoMode2(final String deviceid, String nonce, final int mode2,int channelId, final StatusCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");

            byte[] buf = new byte[7 + nonceData.length];
            buf[0] = buf[2] = (byte)0x12;
            buf[1] = buf[3] = (byte)0x24;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)mode2;
            System.arraycopy(nonceData, 0, buf, 7, nonceData.length);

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
    public void setDeviceVideoFormat(final String deviceid, String nonce, final int channelId, final int videoFormat, final VideoFormatCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");

            byte[] buf = new byte[7 + nonceData.length];
            buf[0] = buf[2] = (byte)0x11;
            buf[1] = buf[3] = (byte)0x40;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)videoFormat;
            System.arraycopy(nonceData, 0, buf, 7, nonceData.length);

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
    public interface VideoFormatCallback {
        void onVideoFormatResult(String deviceId, int type, int channelId, int videoFormat);
    }

    // MARK: - 翻转设备视频通道
    public void flipDeviceVideoFrame(final String deviceid, String nonce, final int channelId,  final FlipFrameCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");

            byte[] buf = new byte[6 + nonceData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x75;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;

            System.arraycopy(nonceData, 0, buf, 6, nonceData.length);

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
    public void addDeviceShareClient(final String deviceid, String nonce, final String name, final int channelId,  String addClientAccountId, final AddShareClientCallback callback) {
        try {
            // The name and account id travel as one UTF-8 string joined by "|". Its length goes in
            // byte 6 and its bytes follow the nonce.
            String tmpName = name + "|" + addClientAccountId;

            byte[] nonceData = nonce.getBytes("utf-8");
            byte[] nameData = tmpName.getBytes("utf-8");

            byte[] buf = new byte[7 + nonceData.length + nameData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x63;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)nameData.length;
            System.arraycopy(nonceData, 0, buf, 7, nonceData.length);
            System.arraycopy(nameData, 0, buf, 7 + nonceData.length, nameData.length);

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
    public void setDeviceVideoMaskArea(final String deviceid, String nonce, final int channelId, final String[] titles, final int[] x, final int[] y, final int[] w, final int[] h, final int type, final VideoMaskAreaCallback callback) {
        try {
            int calcLength = 0;
            for (int i = 0; i < type; i++) {
                byte[] tmpByte = titles[i].getBytes("utf-8");
                calcLength += tmpByte.length;
            }

            byte[] nonceData = nonce.getBytes("utf-8");
            byte[] buf = new byte[7 + nonceData.length + type * 8 + type + calcLength];

            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x96;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)type;
            System.arraycopy(nonceData, 0, buf, 7, nonceData.length);

            int offset = nonceData.length + 7;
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
            offset = nonceData.length + 7 + type * 8;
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
    public interface VideoMaskAreaCallback {
        void onVideoMaskAreaResult(String deviceId, int type);
    }

    // MARK: - 按时间移动摄像头
    public void moveCameraWithTime(final String deviceid, String nonce, int channelId, int direction, int duration, final MoveCameraCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");

            byte[] buf = new byte[10 + nonceData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x98;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)channelId;
            buf[6] = (byte)direction;
            buf[7] = 4;
            buf[8] = (byte)((duration >> 8) & 0x00FF);
            buf[9] = (byte)(duration & 0x00FF);
            System.arraycopy(nonceData, 0, buf, 10, nonceData.length);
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
    public void modifyDevicePassword(final String deviceid, String nonce, String originalPwd, final ModifyPasswordCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");
            byte[] originalPwdData = originalPwd.getBytes("utf-8");

            byte[] buf = new byte[6 + nonceData.length + originalPwdData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x11;
            buf[4] = (byte)nonceData.length;
            buf[5] = (byte)originalPwdData.length;
            System.arraycopy(nonceData, 0, buf, 6, nonceData.length);
            System.arraycopy(originalPwdData, 0, buf, nonceData.length + 6, originalPwdData.length);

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
    public void bindDevice(final String deviceid, final String nonce, final BindDeviceCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");

            byte[] buf = new byte[5 + nonceData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x61;
            buf[4] = (byte)nonceData.length;
            System.arraycopy(nonceData, 0, buf, 5, nonceData.length);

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
                                channel.setDeviceAlarmIds(deviceid, nonce, deviceids, null);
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
                                channel.setDeviceAlarmIds(deviceid, nonce, deviceids, null);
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
    public void rebootDevice(final String deviceid, String nonce, final RebootCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");
            byte[] buf = new byte[5 + nonceData.length];
            buf[0] = buf[2] = (byte)0x10;
            buf[1] = buf[3] = (byte)0x09;
            buf[4] = (byte)nonceData.length;
            System.arraycopy(nonceData, 0, buf, 5, nonceData.length);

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
    public interface RebootCallback {
        void onRebootResult(String deviceId, int statusCode);
    }

    // MARK: - 设置设备的唤醒通道
    public void setDeviceWakeupChannel(final String deviceid, String nonce, final int channelId,  final WakeupChannelCallback callback) {
        try {
            byte[] nonceData = nonce.getBytes("utf-8");
            byte[] buf = new byte[7 + nonceData.length];
            buf[0] = buf[2] = (byte)0x11;
            buf[1] = buf[3] = (byte)0x66;
            buf[4] = (byte)nonceData.length;
            buf[5] = buf[6] = (byte)channelId;

            System.arraycopy(nonceData, 0, buf, 7, nonceData.length);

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
     * `length` is the received byte count and can differ from data.length. Parsers of
     * variable-length fields bound their reads by both.
     */
    private interface ResponseHandler {
        void onResponse(String deviceId, int type, int size, byte[] data, int length);
    }

}
