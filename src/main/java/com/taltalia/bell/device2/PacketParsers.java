/*
 * Decoders that turn device reply bytes into typed fields by reading fixed offsets through a
 * ByteBuffer. ConfigResponse, CredentialResponse and ShortPairResponse read little-endian
 * multi-byte values; the other classes read single bytes, a string or JSON, so byte order does not
 * affect them. Several constructors catch and log parse errors and leave the affected fields at
 * their defaults, so callers get a partly filled object. SimpleResponse, CredentialResponse and
 * ShortPairResponse do no checking, so short input throws straight to the caller.
 */
package com.taltalia.bell.device2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import com.taltalia.core.util.HexUtils;
import com.taltalia.core.util.Logger;

import org.json.JSONObject;

public class PacketParsers {

    /**
     * Reads the same 24-byte header that RequestPacket writes; in a split frame the version and
     * status fields carry the frame count and index.
     */
    public static class ConfigResponse {
        private byte type;
        private byte flag;
        private byte[] authKey;
        private int totalLength;
        private int sequence;
        private int version = 1;
        private int status = 0;
        private int payloadLength;
        private byte[] payload;

        /**
         * The header is 1 + 1 + 2 + 5 × 4 = 24 bytes. The payload is bytes 24 up to totalLength,
         * so a totalLength of 30 yields 6 payload bytes. A totalLength above data.length is
         * zero-padded by copyOfRange, and one below 24 throws; that exception is caught and
         * logged, leaving payload null.
         */
        public ConfigResponse(byte[] data) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                // 依次解析各个字段
                type = buffer.get();
                flag = buffer.get();
                // A local array that setAuthKey then stores into the field.
                byte[] authKey = new byte[2];
                authKey[0] = buffer.get();
                authKey[1] = buffer.get();
                setAuthKey(authKey);
                totalLength = buffer.getInt();
                sequence = buffer.getInt();
                version = buffer.getInt();
                status = buffer.getInt();
                payloadLength = buffer.getInt();

                // The payload end comes from totalLength, not from payloadLength.
                payload = Arrays.copyOfRange(data, 24, totalLength);

            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }

        public void setAuthKey(byte[] authKey) {
            this.authKey = authKey;
        }

        public int getTotalCount() {
            return version;
        }

        public int getIndex() {
            return status;
        }

        public int getPayloadLength() {
            return payloadLength;
        }

        public byte[] getPayload() {
            return payload;
        }
    }

    public static class SimpleResponse {
        private byte group;
        public byte length;
        private byte command;
        private byte result;

        /**
         * Reads the first four bytes without a length check; input shorter than 4 bytes throws
         * ArrayIndexOutOfBoundsException.
         */
        public SimpleResponse(byte[] data) {
            group = data[0];
            length = data[1];
            command = data[2];
            result = data[3];
        }

        public boolean isOk() {
            // Only a result byte of 1 counts as OK.
            return result == 1;
        }
    }

    public static class StringResponse {
        /**
         * Overwritten by the second input byte, so 0x09 remains only if reading fails before that
         * point.
         */
        public byte kind = 0x09;
        private byte group;
        private byte command;
        private byte subCommand;
        private String text;

        public StringResponse(byte[] data) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                group = buffer.get();
                kind = buffer.get();
                command = buffer.get();
                subCommand = buffer.get();
                // Text is filled only for command 6 with sub-command 0, taken from bytes 4 to 8 in
                // the default charset; in every other case getText returns null.
                if (command == 6 && subCommand == 0) {
                    text = new String(Arrays.copyOfRange(data, 4, 9));
                }
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }

        public String getText() {
            return text;
        }
    }

    public static class StatusResponse {
        private byte mask;
        public byte length;
        private byte command;
        private byte subCommand;
        public byte result;

        public StatusResponse(byte[] data) {
            // Anything other than exactly 5 bytes leaves every field at 0, so isSuccess returns
            // false.
            if (data == null || data.length != 5) {
                Logger.info("format error");
                return;
            }
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                mask = buffer.get();
                length = buffer.get();
                command = buffer.get();
                subCommand = buffer.get();
                result = buffer.get();
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }

        public boolean isSuccess() {
            return (result == 1);
        }

        @Override
        public String toString() {
            return "_QV_CCTV_RES_DATA{" +
                    "maskBit=" + mask +
                    ", length=" + length +
                    ", command=" + command +
                    ", subCommand=" + subCommand +
                    ", result=" + result +
                    '}';
        }
    }

    public static class UpgradeResponse {
        private byte mask;
        public byte length;
        private byte command;
        private byte subCommand;
        public byte result;
        /**
         * Keeps these 31 zero bytes when the input is shorter than 5 bytes, because reading throws
         * before data is reassigned.
         */
        public byte[] data = new byte[31];

        public UpgradeResponse(byte[] bytes) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                mask = buffer.get();
                length = buffer.get();
                command = buffer.get();
                subCommand = buffer.get();
                result = buffer.get();
                // Takes the 9 bytes at offsets 5 to 13; a reply between 5 and 13 bytes long is
                // zero-padded to 9.
                data = Arrays.copyOfRange(bytes, 5, 14);
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }

        @Override
        public String toString() {
            return "_QV_UPGRADE_RES_DATA{" +
                    "maskBit=" + mask +
                    ", length=" + length +
                    ", command=" + command +
                    ", subCommand=" + subCommand +
                    ", result=" + result +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }

    public static class VersionInfo {
        public String appCom;
        public String solCom;
        public String releaseTime;
        public String hdVersion;
        private String raw;

        public VersionInfo(byte[] data) {
            try {
                raw = new String(data);
                // Keeps the text up to and including the first '}', dropping any bytes after the
                // JSON object. With no '}', indexOf returns -1, the string becomes empty,
                // JSONObject throws, and all four fields stay null.
                raw = raw.substring(0, raw.indexOf("}") + 1);

                JSONObject json = new JSONObject(raw);
                // getString throws on a missing key, so fields after the first missing one stay
                // null.
                appCom = json.getString("AppCom");
                solCom = json.getString("SolCom");
                releaseTime = json.getString("ReleaseTime");
                hdVersion = json.getString("HDVersion");
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
        }

        @Override
        public String toString() {
            return "_TLV_V_VERSIONSTR{" +
                    "appCom='" + appCom + '\'' +
                    ", solCom='" + solCom + '\'' +
                    ", releaseTime='" + releaseTime + '\'' +
                    ", hdVersion='" + hdVersion + '\'' +
                    '}';
        }
    }

    public static class CapabilityResponse {
        private byte mask;
        public byte length;
        private byte command;
        public byte[] capabilities;

        public CapabilityResponse(byte[] data) {
            // Exactly 11 bytes are required: 3 header bytes followed by 8 capability bytes.
            if (data == null || data.length != 11) {
                Logger.info("format error");
                return;
            }

            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                mask = buffer.get();
                length = buffer.get();
                command = buffer.get();
                capabilities = Arrays.copyOfRange(data, 3, 11);
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
            // Logs the bit arrays of the first two capability bytes; a failed length check returns
            // before reaching this line.
            Logger.info("能力集: 0: "+ Arrays.toString(HexUtils.byteToBits(capabilities[0])) +
                      "1:" + Arrays.toString(HexUtils.byteToBits(capabilities[1])));
        }

        public boolean supportsCctv() {
            // Checks element 6 of the bit array that HexUtils.byteToBits returns for capability
            // byte 0.
            return capabilities != null
                    && (HexUtils.byteToBits(capabilities[0])[6] == 1);
        }

        public boolean supportsValidation() {
            // Checks element 0 of the bit array for capability byte 1.
            return capabilities != null
                    && (HexUtils.byteToBits(capabilities[1])[0] == 1);
        }
    }

    public static class CredentialResponse {
        public short result;
        public short value;

        /**
         * Two little-endian shorts from the start of the data: bytes 01 00 05 00 give a result of
         * 1 and a value of 5. Input shorter than 4 bytes throws BufferUnderflowException to the
         * caller.
         */
        public CredentialResponse(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            result = buffer.getShort();
            value = buffer.getShort();
        }
    }

    public static class ShortPairResponse {
        public short first;
        public short second;

        /**
         * Same layout as CredentialResponse: two little-endian shorts, with no length check.
         */
        public ShortPairResponse(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            first = buffer.getShort();
            second = buffer.getShort();
        }
    }
}
