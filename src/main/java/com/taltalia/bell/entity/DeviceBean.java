/*
 * Models one device as the app holds it: identity, network address, login, channel layout, status
 * counters and two switch bits, all as mutable fields with a Parcelable round trip. Two packed
 * fields have helpers: channelBits keeps a channel count and two flags in its decimal digits, and
 * switchStatus keeps on/off switches as bits through HexUtils. toDeviceModel and toSydefenDevice
 * copy chosen fields into the two other device shapes the program uses. The Parcel constructor and
 * writeToParcel must list fields in the same order.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltalia.core.util.HexUtils;

public class DeviceBean implements Parcelable {
    private String deviceId;
    private String deviceName;
    private String gid;
    private String ip;
    private int port;
    private String userName;
    private String password;
    // 低两位：通道数；百位、千位：标志位
    private int channelBits;
    /**
     * Starts at 1 rather than 0; the Parcel round trip keeps whatever value is set later.
     */
    private int currentChannel = 1;
    private int pushSetting;
    private int status;
    private String version;
    private int playMode;
    /**
     * Starts at -1, so a count that was never set stays distinguishable from a real count of zero
     * until setAlarmCount runs.
     */
    private int alarmCount = -1;
    /**
     * Kept as text rather than a boolean; setValidation writes "1" or "0".
     */
    private String validation;
    private int type;
    private String descrip;
    private String delayTime;
    private String seekbarPosition;
    private String unlockTime;
    private String lockNum;
    private String reserve4;
    /**
     * Each switch is one bit of this value; the bits are read and written through getSwitchBit and
     * setSwitchBit.
     */
    private long switchStatus = 0;
    private int reserve2;
    private String voiceSet;
    private int securityType;

    public DeviceBean() {
        super();
    }

    /**
     * The field order here mirrors writeToParcel exactly, with reserve2 before switchStatus on
     * both sides. Changing either side alone makes every later read land on the wrong value.
     */
    protected DeviceBean(Parcel parcel) {
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        gid = parcel.readString();
        ip = parcel.readString();
        port = parcel.readInt();
        userName = parcel.readString();
        password = parcel.readString();
        channelBits = parcel.readInt();
        currentChannel = parcel.readInt();
        pushSetting = parcel.readInt();
        status = parcel.readInt();
        version = parcel.readString();
        playMode = parcel.readInt();
        alarmCount = parcel.readInt();
        validation = parcel.readString();
        type = parcel.readInt();
        descrip = parcel.readString();
        delayTime = parcel.readString();
        seekbarPosition = parcel.readString();
        unlockTime = parcel.readString();
        lockNum = parcel.readString();
        reserve4 = parcel.readString();
        reserve2 = parcel.readInt();
        switchStatus = parcel.readLong();
    }

    /**
     * userName goes to setDevuser, and channelBits is passed whole, flag digits included, as a
     * decimal string. The comid constant is the same one toSydefenDevice uses.
     */
    public DeviceModel toDeviceModel() {
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setDid(deviceId);
        deviceModel.setComid("LT4a7a46c756098");
        deviceModel.setDevno(gid);
        deviceModel.setDevuser(userName);
        deviceModel.setDevpwd(password);
        deviceModel.setChanums(String.valueOf(channelBits));
        // The int type is sent as its decimal text, and descrip becomes the model's extra info.
        // deviceName is not copied here; toSydefenDevice is the converter that carries the name.
        deviceModel.setGidType(String.valueOf(type));
        deviceModel.setExtraInfo(descrip);
        return deviceModel;
    }

    /**
     * Fills only comid, devname and devno on the library bean; every other field of that bean
     * keeps its own default.
     */
    public com.sydefen.net.DeviceBean toSydefenDevice() {
        com.sydefen.net.DeviceBean deviceBean = new com.sydefen.net.DeviceBean();
        deviceBean.comid = "LT4a7a46c756098";
        deviceBean.devname = deviceName;
        deviceBean.devno = gid;
        return deviceBean;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelBits() {
        return channelBits;
    }

    public void setChannelBits(int channelBits) {
        this.channelBits = channelBits;
    }

    /**
     * Takes the two low decimal digits, so a channelBits of 1104 gives 4 channels.
     */
    public int getChannelCount() {
        return channelBits % 100;
    }

    /**
     * Keeps everything from the hundreds digit up and replaces only the low two digits, so 1104
     * with a count of 8 becomes 1100 + 8 = 1108. A count of 100 or more carries into the flag
     * digits, so callers must keep it within 0 to 99.
     */
    public void setChannelCount(int channelCount) {
        channelBits = ((channelBits / 100) * 100) + channelCount;
    }

    /**
     * Keeps the low three digits and sets the thousands part to exactly 1000 or 0. For example,
     * 1104 with false becomes 104, and 2104 with true becomes 1104.
     */
    public void setHighFlag(boolean highFlag){
        channelBits = channelBits % 1000 + (highFlag ? 1000 : 0);
    }

    /**
     * Any nonzero thousands part counts as set, so 2104 reads as true as well.
     */
    public boolean isHighFlag(){
        return (channelBits / 1000) != 0;
    }

    /**
     * Rebuilds the value from the low two digits, the new hundreds flag and the untouched
     * thousands part. For example, 1104 with false gives 4 + 0 + 1000 = 1004.
     */
    public void setMidFlag(boolean midFlag){
        channelBits = channelBits % 100 + (midFlag ? 100 : 0) + (channelBits / 1000) * 1000;
    }

    /**
     * Looks only at the hundreds digit: 1104 gives 104 / 100 = 1, so the result is true.
     */
    public boolean isMidFlag(){
        return ((channelBits % 1000) / 100) != 0;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(int currentChannel) {
        this.currentChannel = currentChannel;
    }

    public int getPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(int pushSetting) {
        this.pushSetting = pushSetting;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    /**
     * Compares against the text "1", so a validation that is null, "0" or anything else reads as
     * false.
     */
    public boolean isValidation() {
        return String.valueOf(1).equals(validation);
    }

    public void setValidation(boolean validation) {
        this.validation = validation ? "1" : "0";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public String getSeekbarPosition() {
        return seekbarPosition;
    }

    public void setSeekbarPosition(String seekbarPosition) {
        this.seekbarPosition = seekbarPosition;
    }

    public String getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(String unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getLockNum() {
        return lockNum;
    }

    public void setLockNum(String lockNum) {
        this.lockNum = lockNum;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public void setVoiceSet(String voiceSet) {
        this.voiceSet = voiceSet;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public long getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(long switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isSwitchOn() {
        return getSwitchBit(0);
    }

    public void setSwitchOn(boolean on) {
        setSwitchBit(0, on);
    }

    public boolean isSecondSwitchOn() {
        return getSwitchBit(1);
    }

    public void setSecondSwitchOn(boolean on) {
        setSwitchBit(1, on);
    }

    /**
     * Bit index 0 backs the first switch and index 1 the second; HexUtils does the bit arithmetic
     * itself.
     */
    private boolean getSwitchBit(int index) {
        return HexUtils.getBit(switchStatus, index);
    }

    /**
     * Replaces switchStatus with the value that HexUtils.setBit returns for the given index and
     * state.
     */
    private void setSwitchBit(int index, boolean on) {
        switchStatus = HexUtils.setBit(switchStatus, index, on);
    }

    @Override
    public String toString() {
        // Prints channelBits raw under the label channels, so a value of 1104 appears as
        // channels=1104 rather than as a channel count.
        return "DeviceBean{" +
                "id='" + deviceId + '\'' +
                ", name='" + deviceName + '\'' +
                ", gid='" + gid + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", channels=" + channelBits +
                ", currentChannel=" + currentChannel +
                ", pushSetting=" + pushSetting +
                ", status=" + status +
                ", version='" + version + '\'' +
                ", playMode=" + playMode +
                ", alarmCount=" + alarmCount +
                ", validation='" + validation + '\'' +
                ", type=" + type +
                ", descrip='" + descrip + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", seekbarPosition='" + seekbarPosition + '\'' +
                ", unlockTime='" + unlockTime + '\'' +
                ", lockNum='" + lockNum + '\'' +
                ", reserve4='" + reserve4 + '\'' +
                ", switchStatus=" + switchStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 24 values; the matching reads, in the same order, are in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(gid);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeInt(channelBits);
        dest.writeInt(currentChannel);
        dest.writeInt(pushSetting);
        dest.writeInt(status);
        dest.writeString(version);
        dest.writeInt(playMode);
        dest.writeInt(alarmCount);
        dest.writeString(validation);
        dest.writeInt(type);
        dest.writeString(descrip);
        dest.writeString(delayTime);
        dest.writeString(seekbarPosition);
        dest.writeString(unlockTime);
        dest.writeString(lockNum);
        dest.writeString(reserve4);
        dest.writeInt(reserve2);
        dest.writeLong(switchStatus);
    }

    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };
}
