/*
 * Builds serialized packets by filling a Packet with fixed one-byte version, command and
 * subCommand values plus a fixed payload, then calling serialize.
 */
package com.taltalia.bell.packet;

import java.io.IOException;

public class PacketFactory {
    public static byte[] buildDevicePacket(int type) throws IOException {
        byte[] version = new byte[] {0x01};
        byte[] command = new byte[] {0x05};
        byte[] subCommand = new byte[] {0x04};
        byte[] payload = null;
        // Only types 0, 1 and 2 pick a payload, and each gives five bytes; for example, type 1
        // gives 01 05 04 02 00. Any other type leaves payload null.
        switch (type) {
            case 0:
                payload = new byte[] {0x00, 0x00};
                break;
            case 1:
                payload = new byte[] {0x02, 0x00};
                break;
            case 2:
                payload = new byte[] {0x01, 0x00};
                break;
        }

        return new Packet(version, command, subCommand, payload).serialize();
    }

    /**
     * Always returns the four bytes 01 04 03 00.
     */
    public static byte[] buildDefaultPacket() throws IOException {
        byte[] version = new byte[] {0x01};
        byte[] command = new byte[] {0x04};
        byte[] subCommand = new byte[] {0x03};
        byte[] payload = new byte[] {0x00};

        return new Packet(version, command, subCommand, payload).serialize();
    }
}
