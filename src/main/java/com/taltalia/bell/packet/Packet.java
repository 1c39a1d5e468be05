/*
 * Holds the four byte arrays of an outgoing packet and joins them into one array in field order,
 * with no length prefixes or separators between them.
 */
package com.taltalia.bell.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Packet {
    public byte[] version;
    public byte[] command;
    public byte[] subCommand;
    public byte[] payload;

    public Packet(byte[] version, byte[] command, byte[] subCommand, byte[] payload) {
        this.version = version;
        this.command = command;
        this.subCommand = subCommand;
        this.payload = payload;
    }

    /**
     * All four arrays must be non-null, because each one's length is read. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still returns the written bytes.
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(baos);

        ds.write(version, 0, version.length);
        ds.write(command, 0, command.length);
        ds.write(subCommand, 0, subCommand.length);
        ds.write(payload, 0, payload.length);

        baos.close();
        ds.close();

        return baos.toByteArray();
    }
}
