package com.lanlafen.core;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class DeviceCommands {

    private interface ResponseHandler {
        void onResponse(String responseDeviceId, int length, int fromRoute,
                        byte[] payload, int index);
    }

    public interface StorageInfoCallback {
        void onResult(String deviceId, int subType, int arg1, int arg2);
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

    private CommandChannel channel = new CommandChannel();

    // region PairDeviceRemark
    public void setPairDeviceRemark(String deviceId, String tag, int code,
                                    int subCode, String remark,
                                    final PairDeviceRemarkCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] remarkBytes = remark.getBytes("utf-8");
            byte[] data = new byte[8 + tagBytes.length + remarkBytes.length];
            data[0] = 17;
            data[1] = 56;
            data[2] = 17;
            data[3] = 56;
            data[4] = (byte) code;
            data[5] = (byte) subCode;
            data[6] = (byte) tagBytes.length;
            data[7] = (byte) remarkBytes.length;
            System.arraycopy(tagBytes, 0, data, 8, tagBytes.length);
            System.arraycopy(remarkBytes, 0, data, 8 + tagBytes.length,
                    remarkBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePairDeviceRemark");
            channel.setData(data);
            channel.setExpectedType(4408);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

                    byte value1 = payload[4];
                    byte value2 = payload[5];
                    byte value3 = payload[6];
                    byte value4 = payload[7];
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
    public void getSmtpConfig(String deviceId,String tag, final DeviceInfoCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[5 + tagBytes.length];
            data[0] = 16;
            data[1] = -125;
            data[2] = 16;
            data[3] = -125;
            data[4] = (byte) tagBytes.length;
            System.arraycopy(tagBytes, 0, data, 5, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSMTPConfigEx");
            channel.setData(data);
            channel.setExpectedType(4227);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void setPairDeviceValue(String deviceId, String tag, int value1, int value2,
                                   int value3, int value4, final PairDeviceValueCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[9 + tagBytes.length];
            data[0] = 17;
            data[1] = 54;
            data[2] = 17;
            data[3] = 54;
            data[4] = (byte) value1;
            data[5] = (byte) value2;
            data[6] = (byte) value3;
            data[7] = (byte) value4;
            data[8] = (byte) tagBytes.length;
            System.arraycopy(tagBytes, 0, data, 9, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePairDeviceValue");
            channel.setData(data);
            channel.setExpectedType(4406);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void setPirInterval(String deviceId, String tag, int interval, int channelNo, final PirIntervalCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[10 + tagBytes.length];
            data[0] = 17;
            data[1] = -110;
            data[2] = 17;
            data[3] = -110;
            data[4] = (byte) tagBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte) (interval >> 24 & 0xFF);
            data[7] = (byte) (interval >> 16 & 0xFF);
            data[8] = (byte) (interval >> 8 & 0xFF);
            data[9] = (byte) (interval & 0xFF);
            System.arraycopy(tagBytes, 0, data, 10, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirInterval");
            channel.setData(data);
            channel.setExpectedType(4498);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void getSpeakerValue(String deviceId, String tag,int channelNo, final SpeakerValueCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[6 + tagBytes.length];
            data[0] = 17;
            data[1] = -122;
            data[2] = 17;
            data[3] = -122;
            data[4] = (byte) tagBytes.length;
            data[5] = (byte) channelNo;
            System.arraycopy(tagBytes, 0, data, 6, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSpeakValue");
            channel.setData(data);
            channel.setExpectedType(4486);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void setPirPlanTime(String deviceId, String tag, int startHour, int startMinute,
                               int endHour, int endMinute, int channelNo, final PirPlanTimeCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[10 + tagBytes.length];
            data[0] = 17;
            data[1] = -106;
            data[2] = 17;
            data[3] = -106;
            data[4] = (byte) tagBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte)startHour;
            data[7] = (byte)startMinute;
            data[8] = (byte)endHour;
            data[9] = (byte)endMinute;
            System.arraycopy(tagBytes, 0, data, 10, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirPlanTime");
            channel.setData(data);
            channel.setExpectedType(4502);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void getStorageInfo(String deviceId, String tag,final StorageInfoCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[5 + tagBytes.length];
            data[0] = 16;
            data[1] = 39;
            data[2] = 16;
            data[3] = 39;
            data[4] = (byte) tagBytes.length;
            System.arraycopy(tagBytes, 0, data, 5, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceStroageInfo");
            channel.setData(data);
            channel.setExpectedType(4135);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void setPirState(String deviceId, String tag,int channelNo, int state, final PirStateCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[7 + tagBytes.length];
            data[0] = 17;
            data[1] = 68;
            data[2] = 17;
            data[3] = 68;
            data[4] = (byte) tagBytes.length;
            data[5] = (byte) channelNo;
            data[6] = (byte) state;
            System.arraycopy(tagBytes, 0, data, 7, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setDevicePirState");
            channel.setData(data);
            channel.setExpectedType(4420);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
    public void getSystemDescribes(String deviceId, String tag,  final StringListCallback callback) {
        try {
            byte[] tagBytes = tag.getBytes("utf-8");
            byte[] data = new byte[6 + tagBytes.length];
            data[0] = 18;
            data[1] = 48;
            data[2] = 18;
            data[3] = 48;
            data[4] = (byte) tagBytes.length;
            System.arraycopy(tagBytes, 0, data, 6, tagBytes.length);
            channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceSystemDescribes");
            channel.setData(data);
            channel.setExpectedType(4656);
            channel.setCallback(new ResponseHandler() {
                @Override
                public void onResponse(String responseDeviceId, int fromRoute, int length, byte[] payload, int tag) {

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
}
