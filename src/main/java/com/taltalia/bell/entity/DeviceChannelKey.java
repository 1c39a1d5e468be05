/*
 * Identifies a device channel by uid, name and channel number, and compares two such keys field by
 * field through isSameAs.
 */
package com.taltalia.bell.entity;

import java.util.Objects;

public class DeviceChannelKey {

    private String uid = null;
    private String name = null;
    private int channel = -1;

    public DeviceChannelKey() {
        this.uid = null;
        this.name = null;
        this.channel = -1;
    }

    public DeviceChannelKey(String uid, String name, int channel) {
        this.uid = uid;
        this.name = name;
        this.channel = channel;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Uses the null-safe Objects.equals on uid and name, so two default keys (null, null, -1)
     * match. equals is not overridden, so hash collections still compare keys by identity.
     */
    public boolean isSameAs(DeviceChannelKey key) {
        if (null == key)
            return false;
        return Objects.equals(key.getUid(), getUid())
                && Objects.equals(key.getName(), getName())
                && key.getChannel() == getChannel();
    }
}
