/*
 * Carries the values for changing a device (user, device name, password, serial and channel) as a
 * record that is fixed at construction, since only getters are offered. The no-argument
 * constructor leaves the strings null and the channel at 0, and toString prints all five fields.
 */
package com.taltalia.bell.entity;

public class DeviceModifyInfo {
    private String userName;
    private String deviceName;
    private String devicePassword;
    private String deviceSerial;
    private int deviceChannel;

    public DeviceModifyInfo() {
        super();
    }

    /**
     * The arguments come in the order user, name, password, serial, channel; the four Strings are
     * positional, so swapping two of them still compiles.
     */
    public DeviceModifyInfo(String userName, String deviceName, String devicePassword, String deviceSerial, int deviceChannel) {
        this.userName = userName;
        this.deviceName = deviceName;
        this.devicePassword = devicePassword;
        this.deviceSerial = deviceSerial;
        this.deviceChannel = deviceChannel;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getDeviceChannel() {
        return deviceChannel;
    }

    @Override
    public String toString() {
        return "DeviceModifyInfo{" +
                "userName='" + userName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", devicePassword='" + devicePassword + '\'' +
                ", deviceSerial='" + deviceSerial + '\'' +
                ", deviceChannel=" + deviceChannel +
                '}';
    }
}
