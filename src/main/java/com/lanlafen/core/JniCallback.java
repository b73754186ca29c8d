/*
 * Declares the callbacks an implementing class receives for server and device connection state,
 * cloud video listing and download, device replies, audio data, MP4 playback and LAN download
 * progress. Each byte array comes with its own length argument.
 */
package com.lanlafen.core;

public interface JniCallback {

    public void jni_onServerConnected();
    public void jni_onServerDisconnect();
    public void jni_onDeviceStatus(String deviceId, boolean online);
    public void jni_onConnected(String deviceId,int errCode,int connectType,byte[]info,int info_len);
    public void jni_onFirstRenderVideo(String deviceId,int channel);
    public void jni_onConnectFailed(String deviceId,int errType);
    public void jni_onDisconnect(String deviceId);
    public void jni_onListCloudVideos(int errorCode,String deviceId,String fileName,String list);
    public void jni_onDownloadCloudVideo(int errorCode,String deviceId,String fileName,int all,int current);

    /**
     * Its parameters have the same shape as RequestTask.dispatchReply, so an implementer can pass
     * them straight through to the pending requests.
     */
    public void jni_onReceivedDeviceReply(String deviceId,byte []buffer,int length);

    public void jni_onRenderAudio(int channel,byte[] buffer, int length,int sampleRate);

    public void jni_onMp4PlayerLoaded(int width,int height,int channels,long sampleRate);
    public void jni_onMp4PlayerPlaying(long videoTs,long audioTs);
    public void jni_onMp4PlayerRenderAudio(byte[] buffer, int length,int sampleRate);
    public void jni_onMp4PlayerPause(long seektime,long currentTs);
    public void jni_onLANDownloadProgress(int errorCode, int progress);
    public void jni_onLANDownloadResult(int errorCode, int resultcode);
}
