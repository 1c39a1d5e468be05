/*
 * Holds one alarm or call record as plain mutable fields. The record is filled either all at once
 * through the fourteen-argument constructor or one field at a time through the setters, and
 * toString prints it. No value is checked or converted on the way in or out, so every field,
 * including the int flags isCallIn and isRefuse, keeps whatever meaning its caller gives it.
 */
package com.taltalia.bell.entity;

public class AlarmBean {
    private int alarmId;
    private String deviceName;
    private String gid;
    private String date;
    /**
     * Stored as an int rather than a boolean, and nothing here limits it to 0 and 1, so every
     * caller must agree on which values it uses.
     */
    private int isCallIn;
    private int isRefuse;
    private String fileName;
    private int channel;
    // 接听拒绝时间戳
    private long acceptOrRefuseTime;
    private String userName;
    private String password;
    private String alarmType;
    private String reserve2;
    private String reserve3;

    /**
     * Leaves every reference field null and every number zero until the setters run.
     */
    public AlarmBean() {
        super();
    }

    /**
     * The arguments are positional and follow the field declaration order, and several share the
     * String type, so passing deviceName and gid in swapped order still compiles and silently
     * stores them in the wrong fields.
     */
    public AlarmBean(int alarmId, String deviceName, String gid, String date, int isCallIn, int isRefuse, String fileName, int channel, long acceptOrRefuseTime, String userName, String password, String alarmType, String reserve2, String reserve3) {
        this.alarmId = alarmId;
        this.deviceName = deviceName;
        this.gid = gid;
        this.date = date;
        this.isCallIn = isCallIn;
        this.isRefuse = isRefuse;
        this.fileName = fileName;
        this.channel = channel;
        this.acceptOrRefuseTime = acceptOrRefuseTime;
        this.userName = userName;
        this.password = password;
        this.alarmType = alarmType;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsCallIn() {
        return isCallIn;
    }

    public void setIsCallIn(int isCallIn) {
        this.isCallIn = isCallIn;
    }

    public int getIsRefuse() {
        return isRefuse;
    }

    public void setIsRefuse(int isRefuse) {
        this.isRefuse = isRefuse;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Returns the value exactly as it was set; this class attaches no unit or epoch to it and
     * never fills it on its own.
     */
    public long getAcceptOrRefuseTime() {
        return acceptOrRefuseTime;
    }

    public void setAcceptOrRefuseTime(long acceptOrRefuseTime) {
        this.acceptOrRefuseTime = acceptOrRefuseTime;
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

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    @Override
    public String toString() {
        // Labels alarmId as "id" rather than by its field name, and prints null references as the
        // text null, so an unfilled bean with alarmId 3 reads id=3, deviceName='null', and so on.
        return "AlarmBean{" +
                "id=" + alarmId +
                ", deviceName='" + deviceName + '\'' +
                ", gid='" + gid + '\'' +
                ", date='" + date + '\'' +
                ", isCallIn=" + isCallIn +
                ", isRefuse=" + isRefuse +
                ", fileName='" + fileName + '\'' +
                ", channel=" + channel +
                ", acceptOrRefuseTime=" + acceptOrRefuseTime +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", alarmType='" + alarmType + '\'' +
                ", reserve2='" + reserve2 + '\'' +
                ", reserve3='" + reserve3 + '\'' +
                '}';
    }
}
