package com.lanlafen.core;

import android.util.Log;
import com.lanlafen.global.App;

public class JGetter {
    private CommandChannel channel = new CommandChannel();

    public interface FiveValueCallback
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag1, int validityFlag2);
    }

    public interface PushRemarkCallback
    {
        public void onResult(String deviceId, int subType, int isvalid, String remark);
    }

    public interface StatusCallback22
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag1);
    }

    public interface PowerModeCallback
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag2);
    }

    public interface StringArrayCallback
    {
        public void onResult(String deviceId, int subType, String[] names, int[] xs, int[] ys, int[] ws, int[] hs, int len);
    }

    public interface RecordPlanTimeCallback
    {
        public void onResult(String deviceId, int subType, int mon, int tue, int wed, int thu, int fri);
    }

    public interface RecordModeCallback
    {
        public void onResult(String deviceId, int subType, int validityFlag, int validityFlag2);
    }

    public interface DeviceTimeCallback
    {
        public void onResult(String deviceId, int subType, long lTimeStamp, int nTimeZone);
    }

    public interface LongCallback2
    {
        public void onResult(String deviceId, int subType, int id, String version, int type, boolean is_binding, long cloud_expired_time);
    }

    private interface ResponseHandler
    {
        // len is the length of the response data in buffer
        public void onResponse(String deviceId, int messageId, int arg, byte[] buffer, int len);
    }

    //设置电源模式
    public void setPowerMode(String deviceId, String password, int type, int mode, final PowerModeCallback callback)
    {
        try {
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+5+btmd5.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x52;

            cmd[2] = cmd[0];
            cmd[3] = cmd[1];

            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)type;
            cmd[6] = (byte)mode;
            System.arraycopy(btmd5, 0, cmd, 2+5, btmd5.length);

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
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+3+btmd5.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x05;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            System.arraycopy(btmd5, 0, cmd, 2+3, btmd5.length);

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
    public void setDevicePreset(String deviceId, String password, int nStartChannel, int nChannelNum, int nPresetNum, final FiveValueCallback callback)
    {
        try {
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+6+btmd5.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x14;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)nStartChannel;
            cmd[6] = (byte)nChannelNum;
            cmd[7] = (byte)nPresetNum;
            System.arraycopy(btmd5, 0, cmd, 2+6, btmd5.length);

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
    public void getDeviceVersion(final String deviceId, String password, final LongCallback2 callback)
    {
        try {
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+3+btmd5.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x03;
            cmd[2] = (byte)0x10;
            cmd[3] = (byte)0x03;

            cmd[4] = (byte)btmd5.length;
            System.arraycopy(btmd5, 0, cmd, 2+3, btmd5.length);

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
                                    + (((buffer[7] & 0x000000ff) << 8) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int nCPUInfo = buffer[10];
                            boolean b = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,nCPUInfo,b,0);
                            }
                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }else if (len==15){
                            String sVersion = (buffer[5] *1) + "." + (buffer[6] *1) + "."
                                    + (((buffer[7] & 0x000000ff) << 16) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int nCPUInfo = buffer[10];
                            boolean b = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[14] << 16) & 0xff0000) | (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,nCPUInfo,b,0);
                            }
                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }else if(len==23){
                            String sVersion = (buffer[5] *1) + "." + (buffer[6] *1) + "."
                                    + (((buffer[7] & 0x000000ff) << 16) | ((buffer[8] & 0x000000ff) << 8) | (buffer[9] & 0x000000ff));
                            int nCPUInfo = buffer[10];
                            boolean b = (buffer[11] == (byte)0x1);
                            int type = (((int)buffer[14] << 16) & 0xff0000) | (((int)buffer[13] << 8) & 0xff00) |
                                    ((int)buffer[12] & 0x000000ff);
                            long time = (((long)buffer[15] << 56) & 0xff00000000000000L) | (((long)buffer[16] << 48) & 0xff000000000000L) | (((long)buffer[17] << 40) & 0xff0000000000L) | (((long)buffer[18] << 32) & 0xff00000000L) | (((long)buffer[19] << 24) & 0xff000000L) | (((long)buffer[20] << 16) & 0xff0000) |
                                    (((long)buffer[21] << 8) & 0xff00) | ((long) buffer[22] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,type,sVersion,nCPUInfo,b,time);
                            }

                            Log.e("JGetter", "DeviceID:" + deviceId + " subType:"+ subType + " JTMTypeGetDeviceVersionRet:" + sVersion + " deviceType:"+type+" num:"+JNat.getInstance().parseVersion(sVersion));
                        }
                    } else if (subType==(byte)0x8){
                        if (len == 9){
                            byte nCPUInfo = buffer[5];
                            boolean b = (buffer[6] == (byte)0x1);
                            int numberLabeling = (((int)buffer[8] << 8) & 0xff00) | ((int)buffer[7] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,numberLabeling,"",nCPUInfo,b,0);
                            }
                        }else if (len == 10){
                            byte nCPUInfo = buffer[5];
                            boolean b = (buffer[6] == (byte)0x1);
                            int numberLabeling = (((int)buffer[9] << 16) & 0xff0000) | (((int)buffer[8] << 8) & 0xff00) |
                                    ((int)buffer[7] & 0x000000ff);
                            if (callback!=null){
                                callback.onResult(deviceId,subType,numberLabeling,"",nCPUInfo,b,0);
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

            byte[] btmd5 = password.getBytes("utf-8");
            byte[] bRemark = remark.getBytes("utf-8");
            byte[] bLanguage = "en".getBytes("utf-8");
            byte[] cmd = new byte[2+6+btmd5.length + bRemark.length + bLanguage.length];
            cmd[0] = (byte)0x11;
            cmd[1] = (byte)0x62;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)bRemark.length;
            cmd[6] = (byte)bLanguage.length;
            cmd[7] = (byte)enable;
            System.arraycopy(btmd5, 0, cmd, 2+6, btmd5.length);
            System.arraycopy(bRemark, 0, cmd, 2+6+btmd5.length, bRemark.length);
            System.arraycopy(bLanguage, 0, cmd, 2+6+btmd5.length+bRemark.length, bLanguage.length);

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
                        byte successFlage = buffer[5];
                        byte remarkLen = buffer[6];
                        if (remarkLen < 0 || 7 + remarkLen > Math.min(len, buffer.length)) {
                            Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetPushRemark failed");
                            if (callback != null)
                                callback.onResult(deviceId, subType, 0, "");
                            return;
                        }
                        String msg = new String(buffer, 7, remarkLen);
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetPushRemark success:" + successFlage + " " + msg);
                        if (callback != null)
                            callback.onResult(deviceId, subType, successFlage, msg);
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
    public void getDeviceVideoFormat(String deviceId, String password, int type, final StatusCallback22 callback)
    {
        try {
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+4+btmd5.length];
            cmd[0] = (byte)0x11;
            cmd[1] = (byte)0x42;

            cmd[2] = cmd[0];
            cmd[3] = cmd[1];

            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)type;
            System.arraycopy(btmd5, 0, cmd, 2+4, btmd5.length);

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
                        byte Independent = buffer[6];
                        if(callback != null)
                            callback.onResult(deviceId, subType, videoFormat,Independent);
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
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+5+btmd5.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x77;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)type;
            cmd[6] = (byte)mode;
            System.arraycopy(btmd5, 0, cmd, 2+5, btmd5.length);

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
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+4+btmd5.length];
            cmd[0] = (byte)0x10;
            cmd[1] = (byte)0x94;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)type;
            System.arraycopy(btmd5, 0, cmd, 2+4, btmd5.length);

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
    public void setRecordPlanTime(String deviceId, String password, int mon, int tue, int wed, int thu, int sun, final RecordPlanTimeCallback callback)
    {
        try {
            byte[] btmd5 = password.getBytes("utf-8");
            byte[] cmd = new byte[2+8+btmd5.length];
            cmd[0] = (byte)0x12;
            cmd[1] = (byte)0x34;
            cmd[2] = cmd[0];
            cmd[3] = cmd[1];
            cmd[4] = (byte)btmd5.length;
            cmd[5] = (byte)sun;
            cmd[6] = (byte)mon;
            cmd[7] = (byte)tue;
            cmd[8] = (byte)wed;
            cmd[9] = (byte)thu;
            System.arraycopy(btmd5, 0, cmd, 2+8, btmd5.length);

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
                        byte nSunday = buffer[5];
                        byte nMonday = buffer[6];
                        byte nTuesday = buffer[7];
                        byte nWednesday = buffer[8];
                        byte nThursday = buffer[9];
                        Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:"+ subType + " JTMTypeSetRecordPlanTime success");
                        if(callback != null)
                            callback.onResult(deviceId,subType,nSunday,nMonday,nTuesday,nWednesday,nThursday);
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
