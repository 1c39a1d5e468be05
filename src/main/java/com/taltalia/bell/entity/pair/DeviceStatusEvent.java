/*
 * Carries a device id and an int status that are fixed at construction, since there are no
 * setters.
 */
package com.taltalia.bell.entity.pair;

public class DeviceStatusEvent {
    private String deviceId;
    private int status;

    /**
     * Leaves deviceId null and status 0.
     */
    public DeviceStatusEvent() {

    }

    public DeviceStatusEvent(String deviceId, int status) {
        this.deviceId = deviceId;
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }
}
