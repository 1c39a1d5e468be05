/*
 * Converts between byte arrays and hex strings and reads or sets single bits; all methods are
 * static and keep no state.
 */
package com.taltalia.core.util;

public class HexUtils {
    private static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] data) {
        char[] table = HEX_LOWER;
        char[] buffer = new char[data.length * 2];
        int i = 0;
        for (byte by : data) {
            // 转换高4位，填入缓冲区
            buffer[i++] = table[(by >>> 4) & 0x0F];
            // 转换低4位，填入缓冲区
            buffer[i++] = table[by & 0x0F];
        }
        return new String(buffer);
    }

    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.trim().equals("")) {
            Logger.info("hex to byte error");
            return new byte[0];
        }
        byte[] bytes = new byte[hexString.length() / 2];

        // The length is halved with integer division, so an odd trailing character is dropped:
        // "0aF" gives the single byte 0x0a; a non-hex pair throws NumberFormatException.
        for (int i = 0; i < hexString.length() / 2; i++) {
            String subStr = hexString.substring(2 * i, 2 * i + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    public static byte[] byteToBits(byte data) {
        byte[] bites = new byte[8];
        byte value = (byte) 0x01;
        for (int i = 0; i < 8; i++) {
            // Bits come out least significant first, each entry 0 or 1: 0x05 gives
            // 1,0,1,0,0,0,0,0.
            bites[i] = (byte) (value & data);
            data = (byte) (data >> 1);
        }

        return bites;
    }

    /**
     * Java masks a long shift to its low 6 bits, so position works as 0..63 and 64 acts as 0.
     * Example: setBit(10, 0, true) returns 11.
     */
    public static long setBit(long n, int position, boolean flag) {
        if (flag) {
            return n | (1L << position);
        } else {
            return n & ~(1L << position);
        }
    }

    public static boolean getBit(long n, int position) {
        return ((n & (1L << position)) != 0);
    }


}
