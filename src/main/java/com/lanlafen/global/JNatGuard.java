/*
 * Wraps JNat's MP4 recording for one device channel, writing files into AppStorage's local record
 * directory. startRecording will not start a second recording on a channel that is already
 * recording, and it turns a refusal or any exception into false. isRecording and stopRecording
 * pass straight through without catching anything.
 */
package com.lanlafen.global;

import com.lanlafen.core.JNat;

public class JNatGuard {
    private static JNatGuard instance = null;
    public static JNatGuard getInstance() {
        if (instance == null) {
            synchronized (JNatGuard.class) {
                if (instance == null) {
                    instance = new JNatGuard();
                }
            }
        }
        return instance;
    }
    public boolean isRecording(String deviceId, int channelID){
        return JNat.getInstance().isRecordingMp4(deviceId,channelID);
    }
    public boolean startRecording(String deviceId, int channelID, String tag){
        try {
            boolean recording = JNat.getInstance().isRecordingMp4(deviceId,channelID);
            if (recording){
                return false;
            }
            if (!JNat.getInstance().startRecordMp4(deviceId,channelID,AppStorage.getLocalRecordDir(), tag)){
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }
    public void stopRecording(String deviceId, int channelID){
        JNat.getInstance().stopRecordMp4(deviceId,channelID);
    }



}
