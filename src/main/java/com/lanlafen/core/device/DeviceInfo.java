package com.lanlafen.core.device;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One camera of the current account. It travels between screens as the Intent extra "device",
 * is stored by DeviceStore, and is queued for the server as the JSON text of toRequestData.
 * Natural order is the store's row id, i.e. the order in which devices were added.
 */
public class DeviceInfo implements Serializable, Comparable<DeviceInfo> {

    private int rowId;
    private String deviceId = "";
    private String deviceName = "";
    private String password = "";
    /** Device type: picks the video screen (4/6/14 NVR, 13 R4, 15 call, 16 Nvr32, 17 Cut2 ...). */
    private int deviceType;
    /** Status level from the server; 1 = online, 0 = offline. */
    private int level;
    /** Access level on the device; -1 until the version reply has told it. 1 = administrator. */
    private int state = -1;
    /** Firmware version packed as JNat.parseVersion gives it. */
    private long value;
    /** Product code ("sn"), e.g. 21031600005; DeviceFeatures groups devices by it. */
    private long expiry;
    private boolean flag;
    /** Channel-info bytes handed over when the video connection comes up. */
    private byte[] channelData;

    public DeviceInfo() {
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getRowId() {
        return rowId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceID() { return deviceId; }

    public String getDevId() { return deviceId; }

    public String getUid() { return deviceId; }

    public String getId() { return deviceId; }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getName() { return deviceName; }

    public String getDevName() { return deviceName; }

    public String getDeviceKey() { return deviceName; }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPassword() {
        return password;
    }

    public String getDevicePassword() { return password; }

    public String getDeviceIp() { return password; }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDevicePassword(String password) { this.password = password; }

    public int getDeviceType() {
        return deviceType;
    }

    public int getType() { return deviceType; }

    public int getDevType() { return deviceType; }

    public int getProductType() { return deviceType; }

    public int getAppType() { return deviceType; }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppType(int appType) { this.deviceType = appType; }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isOnline() {
        return level == 1;
    }

    public void setDeviceOnline(boolean online) {
        this.level = online ? 1 : 0;
    }

    /** A sleeping battery camera shows as offline until it is woken. */
    public boolean isWakeupNeeded() {
        return !isOnline();
    }

    public int getState() {
        return state;
    }

    public int getAccessLevel() { return state; }

    public int getDeviceState() { return state; }

    public int getPtzState() { return state; }

    public void setState(int state) {
        this.state = state;
    }

    public long getValue() {
        return value;
    }

    public long getVersion() { return value; }

    public long getVersionCode() { return value; }

    public void setValue(long value) {
        this.value = value;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getModel() { return expiry; }

    public long getProductId() { return expiry; }

    public long getProductID() { return expiry; }

    public long getModelCode() { return expiry; }

    public long getModelId() { return expiry; }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /** The flag the server returns when the device is added; screens read it as cloud enabled. */
    public boolean isCloudEnabled() {
        return flag;
    }

    public boolean hasCloudService() { return flag; }

    /** Keeps the first len bytes of the channel info. */
    public void setChannelData(byte[] data, int len) {
        if (data == null || len <= 0) {
            channelData = null;
            return;
        }
        len = Math.min(len, data.length);
        channelData = new byte[len];
        System.arraycopy(data, 0, channelData, 0, len);
    }

    public void setAbilityInfo(byte[] data, int len) { setChannelData(data, len); }

    public void setDeviceData(byte[] data, int len) { setChannelData(data, len); }

    public void setDeviceInfo(byte[] data, int len) { setChannelData(data, len); }

    public void setExtraData(byte[] data, int len) { setChannelData(data, len); }

    public void setFrameData(byte[] data, int len) { setChannelData(data, len); }

    public void setStreamInfo(byte[] data, int len) { setChannelData(data, len); }

    public void updateInfo(byte[] data, int len) { setChannelData(data, len); }

    public void updateStatus(byte[] data, int len) { setChannelData(data, len); }

    /**
     * One capability byte per channel: bit 0 audio, bit 1 pan/tilt, bit 2 zoom, bit 3 focus. A
     * channel the bytes do not reach has none.
     */
    private boolean hasAbility(int channel, int bit) {
        return channelData != null && channel >= 0 && channel < channelData.length
                && (channelData[channel] & bit) != 0;
    }

    public boolean hasAudio(int channel) {
        return hasAbility(channel, 1);
    }

    public boolean supportsAudio(int channel) { return hasAudio(channel); }

    public boolean supportsVoice(int channel) { return hasAudio(channel); }

    public boolean isAudioSupported(int channel) { return hasAudio(channel); }

    public boolean hasPan(int channel) {
        return hasAbility(channel, 2);
    }

    public boolean hasPtz(int channel) { return hasPan(channel); }

    public boolean supportsPan(int channel) { return hasPan(channel); }

    public boolean supportsPtz(int channel) { return hasPan(channel); }

    public boolean hasZoom(int channel) {
        return hasAbility(channel, 4);
    }

    public boolean supportsZoom(int channel) { return hasZoom(channel); }

    public boolean hasFocus(int channel) {
        return hasAbility(channel, 8);
    }

    /** The fields DeviceRequestQueue sends to the server, as JSON text. */
    public String toRequestData() {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", deviceId);
            json.put("deviceName", deviceName);
            json.put("password", password);
            json.put("deviceType", deviceType);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Returns null when data is not what toRequestData wrote. */
    public static DeviceInfo fromRequestData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            DeviceInfo info = new DeviceInfo();
            info.setDeviceId(json.getString("deviceId"));
            info.setDeviceName(json.getString("deviceName"));
            info.setPassword(json.getString("password"));
            info.setDeviceType(json.getInt("deviceType"));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int compareTo(DeviceInfo another) {
        return Integer.compare(rowId, another.rowId);
    }
}
