/*
 * Pairs a display name with a channel number; there are no setters, so both values stay as the
 * constructor left them.
 */
package com.taltalia.bell.entity;

public class NamedChannel {

    private String name;
    private int channel;

    public int getChannel() {
        return channel;
    }

    public NamedChannel() {
        super();
    }

    public NamedChannel(String name, int channel) {
        super();
        this.name = name;
        this.channel = channel;
    }

    public String getName() {
        return name;
    }
}
