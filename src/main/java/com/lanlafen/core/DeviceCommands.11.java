package com.lanlafen.core;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends binary commands to a device over one shared CommandChannel and decodes each reply into a
 * typed callback. In the handlers shown, the int after the device id is the reply's status byte,
 * where 0 means success.
 */
public class DeviceCommands {

    public interface ShareClientsCallback {
        void onResult(String did, int i, List<String> list);
    }

    public interface FlatAlarmSettingsListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface FlatSystemSettingsListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface HumaniodDrawStateCallback
    {
        void onDrawState(String did, int i, int j, int k);
    }

    public interface HumaniodDetectStateCallback
    {
        void onDetectState(String did, int i, int j, int k);
    }

    public interface HumaniodTrackStateCallback
    {
        void onTrackState(String did, int i, int j, int k);
    }

    public interface SdCardInfoCallback {
        void onSdCardInfo(String did, int i, int j, int k, int l);
    }

    public interface LightAlarmStateCallback
    {
        void onLightAlarmState(String did, int i, int j, int k);
    }

    public interface HumaniodCutListener
    {
        void onHumaniodCutState(String did, int i, int j, int k);
    }

    public interface HumaniodLightStateCallback
    {
        void onLightState(String did, int i, int j, int k);
    }

    public interface HumanoidCutListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface HumanoidDetectListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface HumanoidDrawListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface HumanoidLightListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface HumanoidServiceListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface ChannelBindCallback
    {
        void onResult(String did, int i, int j);
    }

    public interface ArrayCallback
    {
        public void onChannelsInfo(String did, int i, int j, int ai[], int ai1[], int ai2[], String as[]);
    }

    public interface AllowMonitorListener
    {
        void onAllowMonitorSet(String did, int i, int j);
    }

    public interface GetPushRemarkCallback {
        void onPushRemark(String did, int i, int j, String s);
    }

    public interface NvsPairQrCallback {
        void onNvsPairQrResult(String did, int i, int j, String pairedString);
    }

    public interface GetPirPlanTimeCallback {
        void onPirPlanTime(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface PlanTimeCallback {
        public void onPlanTime(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface AudioAlarmStateCallback
    {
        void onAudioAlarmState(String did, int i, int j, int k);
    }

    public interface PirAlarmIntervalCallback
    {
        public void onPirAlarmInterval(String did, int i, int j, int k);
    }

    public interface AutoScreenTimeCallback {
        void onResult(String did, int i, int j, int k);
    }

    public interface BindDeviceCallback
    {
        void onBindDeviceResult(String did, int i, int j, int k);
    }

    public interface AlarmRecordStateCallback {
        void onAlarmRecordState(String did, int i, int j, int k);
    }

    public interface PairDeviceCallback
    {
        public void onResult(String did, int i, int j, int k);
    }

    public interface PowerValueCallback {
        void onPowerValue(String did, int i, int j, int k, int l, int i1);
    }

    public interface LowPowerAlarmStateCallback
    {
        void onLowPowerAlarmState(String did, int i, int j, int k);
    }

    public interface AudioAlarmStateListener
    {
        void onAudioAlarmState(String did, int i, int j, int k);
    }

    public interface GetPowerModeCallback
    {
        void onPowerMode(String did, int i, int j, int k);
    }

    public interface HumaniodLightStateListener
    {
        void onLightState(String did, int i, int j, int k);
    }

    public interface HumaniodTrackStateListener
    {
        void onTrackState(String did, int i, int j, int k);
    }

    public interface NetSignalListener {
        void onResult(String did, int i, int j, int k);
    }

    public interface AutoAcceptListener
    {
        void onAutoAcceptSet(String did, int i, int j);
    }

    public interface PushRemarkCallback
    {
        void onResult(String did, int i, int j, String s);
    }

    public interface IntArrayCallback {
        void onResult(String did, int i, int ai[]);
    }

    public interface PairDeviceRemarkCallback
    {
        void onResult(String did, int i, int j, int k, String s);
    }

    public interface PairDeviceValueCallback {
        public void onResult(String did, int i, int j, int k, int l, int i1);
    }

    public interface SpeakValueListener
    {
        void onSpeakValueResult(String did, int i, int j, int k);
    }

    public interface AddPairDeviceListener
    {
        void onResult(String did, int i, int j, int k, int l, String s);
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
        public static int firstEntry(int type)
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
        public int major;
        public int valueA;
        public String text;
        public int valueB;
        public int valueC;
        public int majorIndex;
        public int minorIndex;

        /**
         * All four lists are created during class initialization, so addEntry, clearAll and
         * firstEntry never see a null list.
         */
        static 
        {
            entries0 = new ArrayList<>();
            entries1 = new ArrayList<>();
            entries2 = new ArrayList<>();
        }
    }

    public interface PairDevicesInfosCallback {
        public void onPairDevicesInfos(String did, int i, List<PairDeviceInfo> list);
    }

    public interface LowPowerAlarmListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface SetManualRecordStateExCallback {
        void onManualRecordStateExSet(String did, int i, int j, int k);
    }

    public interface SetMicValueCallback {
        void onMicValueSet(String did, int i, int j, int k);
    }

    public interface SetMotionDetectSensitivityExCallback
    {
        void onMotionSensitivityExSet(String did, int i, int j, int k);
    }

    public interface NetSignalCallback {
        void onNetSignal(String did, int i, int j, int k);
    }

    public interface AutoScreenTimeListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface CloudStorageStateCallback
    {
        void onCloudStorageState(String did, int i, int j, int k);
    }

    public interface LightAlarmStateListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface PirStateCallback
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface RecordModeCallback {
        public void onResult(String did, int i, int j, int k);
    }

    public interface RecordStreamTypeListener {
        public void onRecordStreamTypeResult(String did, int i, int j, int k);
    }

    public interface AlarmRecordStateListener
    {
        public void onAlarmRecordState(String did, int i, int j, int k);
    }

    public interface GetPirStateCallback {
        void onPirState(String did, int i, int j, int k);
    }

    public interface RedLightModeCallback
    {
        void onRedLightMode(String did, int i, int j, int k);
    }

    public interface DeviceTimeListener
    {
        void onResult(String did, int i);
    }

    public interface ZoomCameraCallback {
        void onZoomCamera(String did, int i);
    }

    public interface MoveCameraCallback {
        void onMoveCameraResult(String did, int i);
    }

    public interface FocusCameraCallback {
        void onResult(String did, int i);
    }

    public interface StringArrayCallback {
        void onResult(String did, int i, String as[], int ai[], int ai1[], int ai2[], int ai3[], int j);
    }

    public interface VideoMaskAreaCallback {
        void onVideoMaskAreaResult(String did, int i);
    }

    public interface ByteArrayCallback {
        void onResult(String did, int i, int j, int k, byte[] abyte0);
    }

    public interface MotionAreaCallback {
        void onMotionAreaSet(String did, int i);
    }

    public interface RebootCallback {
        void onRebootResult(String did, int i);
    }

    public interface DeviceInfoCallback
    {
        void onResult(String did, int i, String s, int j, boolean flag, int k, String s1, String s2, String s3, String s4, String s5, boolean flag1);
    }

    public interface PirIntervalCallback
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface AllowAlarmAudioListener
    {
        void onAllowAlarmAudioSet(String did, int i, int j);
    }

    public interface RecordPlanTimeCallback {
        public void onResult(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface GetPirPlanTimeListener
    {
        void onPirPlanTime(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface RecordInfoExCallback {
        void onRecordInfoEx(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface WhiteLightPlanTimeCallback {
        void onWhiteLightPlanTimeResult(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface MicValueListener
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface MotionDetectExCallback
    {
        void onMotionDetectEx(String did, int i, int j, int k);
    }

    public interface AudioChannelStateCallback {
        void onAudioChannelState(String did, int i);
    }

    public interface WifiListCallback {
        void onWifiListResult(String did, int i, List<String> list);
    }

    public interface AlarmIdsCallback
    {
        void onAlarmIdsSet(String did, int i);
    }

    public interface DeviceInfoCallback2 {
        void onResult(String did, int i, int j, boolean flag, String s, String s2, String s3, String s4, String s5, String s6, int k);
    }

    public interface ShareClientCallback {
        void onResult(String did, int i, String s);
    }

    public interface AddShareClientCallback {
        void onAddShareClientResult(String did, int i, String s, int j);
    }

    public interface StringListCallback {
        void onResult(String did, int i, List<String> list);
    }

    public interface PowerModeCallback
    {
        void onResult(String did, int i, int j, int k);
    }

    public interface WifiNetworkConfigCallback {
        void onWifiNetworkConfigResult(String did, int i, String s, boolean flag, String s2, String s3, String s4, String s5, String s6);
    }

    public interface DeviceInfoCallback3 {
        void onResult(String did, int i, boolean flag, String ss, String str0, String str1, String str2, String str3);
    }

    public interface SmtpConfigExCallback
    {
        void onSmtpConfigExResult(String did, int i);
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

    public interface AlarmSettingsCallback
    {
        void onResult(String did, int i, int j, int k, int l, int i1, int j1, List<String> list);
    }

    public interface StatusCallback {
        void onVideoMode2Result(String did, int i, int j, int k);
    }

    public interface WhiteLightPlanTimeListener
    {
        void onWhiteLightPlanTimeResult(String did, int i, int j, int k, int l, int i1, int j1);
    }

    public interface AllowAlarmLightListener
    {
        void onAllowAlarmLightSet(String did, int i, int j);
    }

    public interface EmailAlarmListener {
        void onResult(String did, int i, int j);
    }

    public interface FormatSdCardCallback {
        void onResult(String did, int i, int j);
    }

    public interface NetworkConfigCallback {
        void onNetworkConfig(String did, int i);
    }

    public interface AlarmSettingsListener
    {
        void onAlarmSettings(String did, int i, int j, int k, int l, int i1, List<String> list);
    }

    public interface SpeakerValueCallback {
        void onResult(String did, int i, int j, int k);
    }

    public interface SmtpConfigCallback {
        void onSmtpConfigResult(String did, int i);
    }

    public interface ModifyPasswordCallback
    {
        void onModifyPasswordResult(String did, int i);
    }

    public interface FlipFrameCallback
    {
        void onFlipFrameResult(String did, int i);
    }

    public interface RecordFilesCallback {
        public void onRecordFiles(String did, int i, List<String> list, boolean flag);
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
        void onResult(String did, int i, long l, int j);
    }

    public interface TimestampCallback {
        void onResult(String did, int i, int j, String s, int k, boolean flag, long timestamp);
    }

    public interface PairStatusCallback {
        void onPairStatus(String did, int i, int j);
    }

    public interface SetMotionDetectSensitivityCallback {
        void onMotionSensitivitySet(String did, int i, int j);
    }

    public interface RedLightModeListener
    {
        void onRedLightModeResult(String did, int i, int j, int k);
    }

    public interface MotionDetectCallback {
        void onMotionDetect(String did, int i, int j);
    }

    public interface NvsPairStatusCallback {
        void onResult(String did, int i, int j);
    }

    public interface WhiteLightBrightnessListener
    {
        void onWhiteLightBrightnessResult(String did, int i, int j, int k);
    }

    public interface CustomCommandCallback {
        void onCustomCommand(String did, int i, byte[] abyte0);
    }

    private class CommandChannel extends com.lanlafen.core.RequestTask
    {

        @Override
        protected void onReply(String deviceId, byte[] bytes)
        {
            ResponseHandler handler = callback2;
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

        public void setCallback(ResponseHandler callback1)
        {
            // The handler is stored before start2() so that a reply arriving as soon as the
            // request starts already finds it.
            callback2 = callback1;
            start2();
        }

        public void setExpectedType(int type)
        {
            expectedType = type;
        }

        private int expectedType;
        private ResponseHandler callback2;

    }

    private static interface ResponseHandler {
        void onResponse(String deviceId, int cmd, int datalen, byte[] bytes, int len);
    }

    public interface DisconnectListener {
        public void onDisconnect();
    }

    private DisconnectListener disconnectListener = null;
    private CommandChannel channel = new CommandChannel();

	public void getDevicePairDevicesInfos(String deviceId, String code,
			PairDevicesInfosCallback callback) {
		// A null code or a failed encoding throws before the channel is touched. The exception is
		// swallowed, no request is sent and the callback is never called.
		try {

			byte[] codeBytes = code.getBytes("utf-8");
            // Request frame: command word in bytes 0–1, repeated in 2–3, code length at 4, then
            // the code bytes. The length byte keeps only the low 8 bits, so the code must encode
            // to at most 255 UTF-8 bytes.
            byte[] data = new byte[5 + codeBytes.length];
            data[0] = 0x11;
            data[1] = 0x30;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (codeBytes.length);
            System.arraycopy(codeBytes, 0, data, 5, codeBytes.length);
			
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
	                    		info.major = major;
	                    		info.valueA = valueA;
	                    		info.valueB = valueB;
	                    		info.valueC = valueC;
	                    		info.text = "";
	                    		// Holds the position j within the group, not the minorIndex byte,
	                    		// which is always 1 on this path.
	                    		info.minorIndex = j;
	                			if(datalen1 > 0){
	                				if(index + datalen1 > bytes.length)
	                					break parse;
	                				// If decoding throws, text stays "". index has already been
	                				// advanced, so later records still line up.
	                				try{
		                				byte[] b = new byte[datalen1];
		                				System.arraycopy(bytes, index, b, 0, datalen1);
		                        		index += datalen1;
		                        		info.text = new String(b, "utf-8");
	                				}catch(Exception e){
	                					
	                				}
	                			}
	                    		Log.e("JGetter", minorIndex + " " + info.text + " " + info.valueA + " " + info.valueB);
	                    		info.majorIndex = i;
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

	public void setDeviceLightAlarmState(String deviceId, String code, int state1, int state2, final LightAlarmStateCallback callback) {
		try {
			byte[] codeBytes = code.getBytes("utf-8");
            // state1 and state2 go at 5 and 6 and the code follows from 7. Each int is cast to a
            // byte, so only its low 8 bits are sent.
            byte[] data = new byte[5 + codeBytes.length + 2];
            data[0] = 0x12;
            data[1] = 0x04;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (codeBytes.length);
            data[5] = (byte) state1;
            data[6] = (byte) state2;
            System.arraycopy(codeBytes, 0, data, 7, codeBytes.length);
			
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
	
	public void getPirAlarmInterval(String deviceId, String code, int ch, final PirAlarmIntervalCallback callback) {
		try {
			byte[] codeBytes = code.getBytes("utf-8");
			// One extra byte carries the channel at index 5, and the code starts at 6.
			byte[] data = new byte[5 + 1 + codeBytes.length];
			data[0] = 0x11;
			data[1] = (byte) 0x90;
			data[2] = data[0];
			data[3] = data[1];
			data[4] = (byte) (codeBytes.length);
			data[5] = (byte) ch;
			System.arraycopy(codeBytes, 0, data, 6, codeBytes.length);
			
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

	public void setDeviceLowPowerAlarmState(String deviceId, String code, int state, int level,
			final LowPowerAlarmStateCallback callback) {
		try {
			byte[] codeBytes = code.getBytes("utf-8");
            // state goes at 5 and level at 6, each truncated to 8 bits, and the code follows from
            // 7.
            byte[] data = new byte[5 + codeBytes.length + 2];
            data[0] = 0x11;
            data[1] = 0x50;
            data[2] = data[0];
            data[3] = data[1];
            data[4] = (byte) (codeBytes.length);
            data[5] = (byte) state;
            data[6] = (byte) level;
            System.arraycopy(codeBytes, 0, data, 7, codeBytes.length);
			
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
                		byte in1 = bytes[5];
                		byte in2 = bytes[6];
                		Log.e("JGetter", "DeviceID:" + did + " subType:" + subType + " JTMTypeSetDeviceLowPowerAlarmStateRet success");
                		if(callback != null)
                			callback.onLowPowerAlarmState(deviceId, subType, in1, in2);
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
}
