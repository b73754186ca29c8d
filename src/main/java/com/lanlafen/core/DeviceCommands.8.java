package com.lanlafen.core;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class DeviceCommands {

    // ---------------- Callback Interfaces ----------------
    public interface HumaniodCutListener { void onResult(String deviceId, int subType, int isEnable, int sensitivity); }
    public interface AlarmSettingsListener { void onResult(String deviceId, int subType, int success, 
        int alarmInterval, int alarmPic, int motionDetectState, int playAudio, 
        List<String> zoneStatus); }
    public interface AutoAcceptListener { void onResult(String deviceId, int subType, int success); }
    public interface AudioAlarmStateListener { void onResult(String deviceId, int subType, int isPlaying, int audioLength); }
    public interface AllowMonitorListener { void onResult(String deviceId, int subType, int success); }
    public interface ArrayCallback { void onResult(String deviceId, int subType, int bSuc, int[] chType, int[] chOrder, int[] chState, String[] chGroupName); }
    public interface AllowAlarmLightListener { void onResult(String deviceId, int subType, int success); }
    public interface AllowAlarmAudioListener { void onResult(String deviceId, int subType, int success); }
    public interface ScreenTimeListener { void onResult(String deviceId, int subType, int success, int screenTime); }
    public interface ByteArrayCallback2 { void onResult(String deviceId, int subType, byte[] data); }

	// Reply from the device; data[4] holds the sub type, the payload follows from data[5]
	private interface ResponseHandler { void onResponse(String deviceId, int msgType, int status, byte[] data, int length); }
	
	private CommandChannel channel = new CommandChannel();
	// ---------------- Commands ----------------

	public void setFlatDeviceAllowAlarmAudio(String deviceId, String devicePwd, int bSuc, 
							AllowAlarmAudioListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 5;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			// header: command, 0x99 0x95 marker, password length, payload length; then password and payload
			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(5&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDeviceAllowAlarmAudio");
            channel.setData(sendBytes);
			channel.setExpectedType(5);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowAlarmAudio "+bSuc);
				if (listener != null)
					listener.onResult(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowAlarmAudio failed");
				if (listener != null)
					listener.onResult(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setFlatDevicesAllowAlarmLight(String deviceId, String devicePwd, int bSuc, 
							AllowAlarmLightListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 6;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(6&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDevicesAllowAlarmLight");
            channel.setData(sendBytes);
			channel.setExpectedType(6);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAllowAlarmLight "+bSuc);
				if (listener != null)
					listener.onResult(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAllowAlarmLight failed");
				if (listener != null)
					listener.onResult(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setDeviceAutoScreenTime(String deviceId, String devicePwd, int bSuc, 
				int nParam, ScreenTimeListener listener) {
		try{
			int nType = 0x1256;
			byte[] sendBytes = new byte[7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(bSuc&0xff);
			sendBytes[6] = (byte)(nParam&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("SetDeviceAutoScreenTime");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				int nParam = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetAutoScreenTimeRet success");
				if (listener != null)
					listener.onResult(deviceId, subType, bSuc, nParam);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeSetAutoScreenTimeRet failed");
				if (listener != null)
					listener.onResult(deviceId, subType, -1, -1);
				}
			}
			});
		} catch (Exception e) {
		}
	}

	public void setFlatDevicesAutoAcceptMode(String deviceId, String devicePwd, int bSuc, 
							AutoAcceptListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 9;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(9&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDevicesAutoAcceptMode");
            channel.setData(sendBytes);
			channel.setExpectedType(9);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int autoRecv = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAutoAcceptMode "+autoRecv);
				if (listener != null)
					listener.onResult(respDeviceId, subType, autoRecv);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDevicesAutoAcceptMode failed");
				if (listener != null)
					listener.onResult(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}

    public void getDeviceAlarmSettingsEx(String deviceId, String devicePwd, int nIndex, AlarmSettingsListener listener) {
        try {
			int nType = 0x1047;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceAlarmSettingsEx");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {		
				
				int success = data[4+1];
				int alarmInterval = data[4+2];
				int alarmPic = data[4+3];
				int motionDetectState = data[4+4];
				int playAudio = data[4+5];
				int nCompent = data[4+6];
				int end = Math.min(length, data.length);
				String zoneStatus = (nCompent>0 && 4+6+1+nCompent <= end)?new String(data, 4+6+1, nCompent):"";
				List<String> result = new ArrayList<>();
				if (!zoneStatus.isEmpty()) {
					String[] sArray = zoneStatus.split("_");
					for (String s : sArray) {
						result.add(s);
					}
				}
				if (listener != null)
					listener.onResult(deviceId, subType, success, alarmInterval, alarmPic, motionDetectState, playAudio, result);
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsExRet success:" + success + " motionDetectState:" + motionDetectState);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceAlarmSettingsExRet failed");
				if (listener != null)
					listener.onResult(deviceId, subType, 0, 0, 0, 0, 0, null);
				}
        	}
        	});
        } catch (Exception e) {

        }
    }

	public void sendDeviceCustomCommand(String deviceId, String devicePwd, byte[] data, ByteArrayCallback2 listener) {
		if (data == null)
		return;
		try {
			// the first two bytes of the command hold its message type
			int nSendType = (int)(((data[0]<<8)&0xff00)|(data[1]&0xff));
			int nDataLen = data.length;
			byte[] arrBuffer = new byte[7+nDataLen+devicePwd.getBytes("utf-8").length];
			arrBuffer[0] = (byte)((nSendType>>8)&0xff);
			arrBuffer[1] = (byte)(nSendType&0xff);
			arrBuffer[2] = (byte)(-103&0xff);
			arrBuffer[3] = (byte)(-107&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			arrBuffer[5] = (byte)((nDataLen>>8)&0xff);
			arrBuffer[6] = (byte)(nDataLen&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 7, devicePwd.getBytes("utf-8").length);
			if (nDataLen > 0)
				System.arraycopy(data, 0, arrBuffer, 7+devicePwd.getBytes("utf-8").length, nDataLen);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("sendDeviceCustomCommand");
            channel.setData(arrBuffer);
			channel.setExpectedType(nSendType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				Log.e("JGetter", "sendDeviceCustomCommand onCallback:"+length+" subType:"+subType);
				byte[] BRaray2 = null;
				int end = Math.min(length, data.length);
				if (end > 5){
				int nRetLen = end-5;
				BRaray2 = new byte[nRetLen];
				System.arraycopy(data, 4+1, BRaray2, 0, nRetLen);
	        	}
				if (listener != null)
					listener.onResult(deviceId, subType, BRaray2);
        	}
        	});
        } catch (Exception e) {
		}
	}

	public void sendDeviceCustomCommandNoReply(String deviceId, String devicePwd, byte[] data) {
		if (data == null)
		return;
		try {
			int nDataLen = data==null?0:data.length;
			int nMsgLen = 7+nDataLen+devicePwd.getBytes("utf-8").length;
			byte[] arrBuffer = new byte[nMsgLen];
			arrBuffer[0] = (byte)((0x99)&0xff);
			arrBuffer[1] = (byte)((0x95)&0xff);
			arrBuffer[2] = (byte)((0x99)&0xff);
			arrBuffer[3] = (byte)((0x95)&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			arrBuffer[5] = (byte)((nDataLen>>8)&0xff);
			arrBuffer[6] = (byte)(nDataLen&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 7, devicePwd.getBytes("utf-8").length);
			if (nDataLen > 0)
				System.arraycopy(data, 0, arrBuffer, 7+devicePwd.getBytes("utf-8").length, nDataLen);
			Log.e("JGetter", "sendDeviceCustomCommand");
			JNat.getInstance().sendTransparentMessage(deviceId, arrBuffer, nMsgLen);
				
        } catch (Exception e) {
		}
	}

	public void getDeviceChannelsInfo(String deviceId, String devicePwd, ArrayCallback listener) {
        try {
			int nSendType = 0x1168;
			byte[] arrBuffer = new byte[5+devicePwd.getBytes("utf-8").length];
			arrBuffer[0] = (byte)((nSendType>>8)&0xff);
			arrBuffer[1] = (byte)(nSendType&0xff);
			arrBuffer[2] = (byte)((nSendType>>8)&0xff);
			arrBuffer[3] = (byte)(nSendType&0xff);
			arrBuffer[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, arrBuffer, 5, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceChannelsInfo");
            channel.setData(arrBuffer);
			channel.setExpectedType(nSendType);
			channel.setCallback(new ResponseHandler() {
        	public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {		
				int end = Math.min(length, data.length);
				int bSuc = end > 5 ? data[4+1] : -1;
				boolean complete = bSuc >= 0;
				int count = Math.max(bSuc, 0);
				int iOffset = 6;
				int[] chType = new int[count];
				int[] chOrder = new int[count];
				int[] chState = new int[count];
				String[] chGroupName = new String[count];
				// each entry: type, state, channel, name length, name
				for (int i=0;i<count;i++){
					if (iOffset + 4 > end) {
						complete = false;
						break;
					}
					int typeItem = data[iOffset];
					iOffset++;

					int stateItem = data[iOffset];
					iOffset++;
					int channelItem = data[iOffset];
					iOffset++;
				
					int nCompent = data[iOffset];
					iOffset++;
				
					String sGroupName = "";
					if(nCompent>0){
					if (iOffset + nCompent > end) {
						complete = false;
						break;
					}
					sGroupName = new String(data, iOffset, nCompent);
					iOffset +=nCompent;
					}
					chType[i] = typeItem;
					chOrder[i] = channelItem;
					chState[i] = stateItem;
					chGroupName[i] = sGroupName;
				}
				if (complete) {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo success:" + bSuc);
				if (listener != null)
					listener.onResult(deviceId,  subType, bSuc, chType, chOrder, chState, chGroupName);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo failed");
				if (listener != null)
					listener.onResult(deviceId, subType, 0, null, null, null, null);
				}
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetDeviceChannelsInfo failed");
				if (listener != null)
					listener.onResult(deviceId, subType, 0, null, null, null, null);
				}
        	}
        	});
        } catch (Exception e) {
		}
	}

	public void getDeviceHumaniodCutState(String deviceId, String devicePwd, int nIndex, HumaniodCutListener listener) {
		try{
			int nType = 0x1216;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
			
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceHumaniodCutState");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				int sensitivity = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetHumaniodCutState success:" + bSuc + " " + sensitivity);
				if (listener != null)
					listener.onResult(deviceId, subType, bSuc, sensitivity);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetHumaniodCutState failed");
				if (listener != null)
					listener.onResult(deviceId, subType, 0, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}
	
	public void getDeviceAudioAlarmState(String deviceId, String devicePwd, int nIndex, 
				AudioAlarmStateListener listener) {
		try{
			int nType = 0x1198;
			byte[] sendBytes = new byte[6+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)((nType>>8)&0xff);
			sendBytes[1] = (byte)(nType&0xff);
			sendBytes[2] = (byte)((nType>>8)&0xff);
			sendBytes[3] = (byte)(nType&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)(nIndex&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 6, devicePwd.getBytes("utf-8").length);
					
			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("getDeviceAudioAlarmState");
            channel.setData(sendBytes);
			channel.setExpectedType(nType);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int isPlaying = data[4+1];
				int audioLength = data[4+2];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetAudioAlarmState success:" + isPlaying + " " + audioLength);
				if (listener != null)
					listener.onResult(deviceId, subType, isPlaying, audioLength);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " JTMTypeGetAudioAlarmState failed");
				if (listener != null)
					listener.onResult(deviceId, subType, 0, 0);
				}
			}
			});
        } catch (Exception e) {
		}
	}
	
	public void setDeviceAllowMonitor(String deviceId, String devicePwd, int bSuc, 
				AllowMonitorListener listener) {
		try{
			byte[] sendBytes = new byte[3];
			
			sendBytes[0] = 0;
			sendBytes[1] = 8;
			sendBytes[2] = (byte)(bSuc&0xff);
			
			byte[] tempBuffer = sendBytes;

			sendBytes = new byte[tempBuffer.length+7+devicePwd.getBytes("utf-8").length];
			sendBytes[0] = (byte)(0&0xff);
			sendBytes[1] = (byte)(8&0xff);
			sendBytes[2] = (byte)(-103&0xff);
			sendBytes[3] = (byte)(-107&0xff);
			sendBytes[4] = (byte)(devicePwd.getBytes("utf-8").length&0xff);
			sendBytes[5] = (byte)((tempBuffer.length>>8)&0xff);
			sendBytes[6] = (byte)((tempBuffer.length)&0xff);
			System.arraycopy(devicePwd.getBytes("utf-8"), 0, sendBytes, 7, devicePwd.getBytes("utf-8").length);
			System.arraycopy(tempBuffer, 0, sendBytes, 7+devicePwd.getBytes("utf-8").length, tempBuffer.length);

			channel.cancel();
            channel.setDeviceId(deviceId);
            channel.setTag("setFlatDeviceAllowMonitor");
            channel.setData(sendBytes);
			channel.setExpectedType(8);
			channel.setCallback(new ResponseHandler() {
			public void onResponse(String respDeviceId, int msgType, int status, byte[] data, int length) {
				int subType = data[4];
				if (subType == 0) {
				int bSuc = data[4+1];
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowMonitor "+bSuc);
				if (listener != null)
					listener.onResult(respDeviceId, subType, bSuc);
				} else {
				Log.e("JGetter", "DeviceID:" + respDeviceId + " subType:" + subType + " setFlatDeviceAllowMonitor failed");
				if (listener != null)
					listener.onResult(respDeviceId, subType, 0);
				}
			}
			});
		} catch (Exception e) {
		}
	}
	
}
