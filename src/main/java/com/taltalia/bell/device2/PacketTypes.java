/*
 * Encoders that lay out request fields at fixed sizes in little-endian order with a ByteBuffer and
 * return the backing array. RequestPacket wraps any payload in a 24-byte header, and several small
 * packets are fixed 4-byte group/command/sub-command tuples. CredentialPacket both writes and
 * reads the 66-byte name-and-password layout, using nullTerminatedLength to recover strings from
 * zero-padded fields. The array fields must keep their declared sizes: a longer array overflows
 * the buffer, and a shorter one leaves zero bytes behind.
 */
package com.taltalia.bell.device2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PacketTypes {

    /**
     * The header is type, flag, 2 reserved bytes and five ints, 24 bytes in all, so a 10-byte
     * payload produces a 34-byte frame with totalLength 34 and payloadLength 10.
     */
    public static class RequestPacket {
        private byte type = 2;
        private final byte[] reserved = new byte[]{0, 0};
        private byte flag;
        private int totalLength;
        private int sequence;
        private int version = 1;
        private int status = 0;
        private int payloadLength;
        private byte[] payload;

        public RequestPacket(byte[] payload, boolean lookForResponse, int sequence) {
            this.payload = payload;
            // A null payload throws NullPointerException here.
            this.payloadLength = payload.length;
            // The flag is 1 when a reply is expected and 0 otherwise.
            this.flag = (byte)(lookForResponse ? 1 : 0);
            this.sequence = sequence;
            this.totalLength = payloadLength + 24;
        }

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(totalLength);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // 序列化各个字段
            buffer.put(type)
                    .put(flag)
                    .put(reserved)
                    .putInt(totalLength)
                    .putInt(sequence)
                    .putInt(version)
                    .putInt(status)
                    .putInt(payloadLength)
                    .put(payload);
            return buffer.array();
        }
    }

    public static class HeaderPacket {
        private byte group = 1;
        /**
         * Public, so callers can change the command byte; group 1 and sub-command 6 stay fixed.
         */
        public byte command= 4;
        private byte subCommand = 6;
        private byte reserved = 0;

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(group);
            buffer.put(command);
            buffer.put(subCommand);
            buffer.put(reserved);
            return buffer.array();
        }
    }

    public static class ResetPacket {
        private byte group = 1;
        private byte command = 4;
        private byte subCommand = 2;
        private byte reserved = 0;

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(group);
            buffer.put(command);
            buffer.put(subCommand);
            buffer.put(reserved);
            return buffer.array();
        }
    }

    public static class QueryPacket {

        private byte group = 1;
        private byte command = 4;
        private byte subCommand = 7;
        private byte reserved = 0;

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(group);
            buffer.put(command);
            buffer.put(subCommand);
            buffer.put(reserved);
            return buffer.array();
        }
    }

    public static class AuthPacket {
        private byte type = 1;
        private byte code = 99;
        private byte flag = 1;
        private byte[] deviceName = new byte[32];
        private byte[] password = new byte[64];

        /**
         * The name is cut or zero-padded to 32 bytes and the password to 64, giving 3 + 32 + 64 =
         * 99 bytes in toBytes.
         */
        public AuthPacket(String deviceName, String password) {
            byte[] nameData = deviceName.getBytes();
            System.arraycopy(nameData, 0, this.deviceName, 0, nameData.length >= this.deviceName.length ? this.deviceName.length : nameData.length);

            byte[] pwdData = password.getBytes();
            System.arraycopy(pwdData, 0, this.password, 0, pwdData.length < this.password.length ? pwdData.length : 64);
        }

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(99);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(type)
                    .put(code)
                    .put(flag)
                    .put(deviceName)
                    .put(password);
            return buffer.array();
        }
    }

    public static class CredentialPacket {
        public byte[] deviceName = new byte[32];
        public byte[] password = new byte[32];
        public byte[] reserved = new byte[2];

        public CredentialPacket() {
        }

        /**
         * Reverses toBytes: name at offsets 0 to 31, password at 32 to 63, reserved at 64 to 65.
         * Short input is zero-padded as long as it reaches each field's start offset; otherwise
         * copyOfRange throws.
         */
        public CredentialPacket(byte[] data) {
            deviceName = Arrays.copyOfRange(data, 0, 32);
            password = Arrays.copyOfRange(data, 32, 64);
            reserved = Arrays.copyOfRange(data, 64, 66);
        }

        public String getDeviceName() {
            // Stops at the first zero byte, so "cam1" followed by 28 zeros yields "cam1"; the
            // default charset is used.
            return new String(Arrays.copyOfRange(deviceName, 0, nullTerminatedLength(deviceName)));
        }

        public String getPassword() {
            return new String(Arrays.copyOfRange(password, 0, nullTerminatedLength(password)));
        }

        /**
         * 转换为固定40字节的格式：偏移0、16处各放15字节，偏移32处放2字节
         */
        public byte[] toFixedLayout() {
            // Keeps only the first 15 bytes of each field, so a 20-byte name loses its last 5.
            // Bytes 15 and 31 stay zero and end each string.
            byte[] dataFix = new byte[40];
            System.arraycopy(deviceName, 0, dataFix, 0, 15);
            System.arraycopy(password, 0, dataFix, 16, 15);
            System.arraycopy(reserved, 0, dataFix, 32, 2);
            return dataFix;
        }
        
        public byte[] toBytes() {
            // 32 + 32 + 2 = 66 bytes; a field longer than its declared size throws
            // BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(66);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(deviceName);
            buffer.put(password);
            buffer.put(reserved);
            return buffer.array();
        }
    }

    public static class UnlockPacket {
        public int sequence;
        public byte[] password = new byte[32];
        public int reserved;
        public byte channel;
        public byte mode;
        public byte[] extra = new byte[2];

        public byte[] toBytes() {
            // 4 + 32 + 4 + 1 + 1 + 2 = 44 bytes. The password array must hold at least 32 bytes
            // for the put below.
            ByteBuffer buffer = ByteBuffer.allocate(44);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(sequence);
            buffer.put(password, 0, 32);
            buffer.putInt(reserved);
            buffer.put(channel);
            buffer.put(mode);
            buffer.put(extra);
            return buffer.array();
        }
    }

    public static class UpgradePacket {
        private byte group = 1;
        private byte command = 4;
        private byte subCommand = 11;
        private byte reserved = 0;

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(group);
            buffer.put(command);
            buffer.put(subCommand);
            buffer.put(reserved);
            return buffer.array();
        }
    }

    public static class VersionRequestPacket {

        private byte group = 1;
        public byte command = 4;
        private byte reserved = 5;
        public byte kind;

        /**
         * The fixed value 5 goes in the third byte and kind in the last byte; DeviceController
         * sends kind 1 to start an upgrade and kind 2 to query state.
         */
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(group);
            buffer.put(command);
            buffer.put(reserved);
            buffer.put(kind);
            return buffer.array();
        }
    }

    public static class TimePacket {
        public byte hourFormat;
        public byte[] reserved = new byte[3];
        /**
         * Package-private, so DeviceController in the same package sets these four ints directly.
         */
        int locale;
        int dstOffset;
        int unixSeconds;
        int milliseconds;

        public byte[] toBytes() {
            // The fields fill 1 + 3 + 4 × 4 = 20 bytes, so the last 20 bytes of the 40-byte frame
            // stay zero.
            ByteBuffer buffer = ByteBuffer.allocate(40);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(hourFormat);
            buffer.put(reserved);
            buffer.putInt(locale);
            buffer.putInt(dstOffset);
            buffer.putInt(unixSeconds);
            buffer.putInt(milliseconds);
            return buffer.array();
        }
    }

    /**
     * Counts the bytes before the first zero: returns the full length when there is no zero byte
     * and 0 for an empty array.
     */
    public static int nullTerminatedLength(byte[] bytes) {
        int length = 0;
        for (byte b : bytes) {
            if (b == 0) {
                break;
            }
            length++;
        }
        return length;
    }
}
