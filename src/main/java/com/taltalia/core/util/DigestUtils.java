/*
 * Hashing and encoding helpers that produce lowercase hex digests, a short alphanumeric token
 * derived from a string, and an XOR transform with a fixed key. digestToken chains sha256Hex,
 * md5Hex and mapToAlphanumeric, and the hex helpers write two lowercase characters per digest
 * byte. Failures inside the digest helpers are printed and return an empty string instead of
 * throwing.
 */
package com.taltalia.core.util;

import java.security.MessageDigest;

public class DigestUtils {
    /**
     * The content goes through SHA-256 hex (64 characters), then MD5 hex of that text (32
     * characters), then folds into 8 characters drawn from 0-9, A-Z and a-z; if sha256Hex returns
     * "", the token is "".
     */
    public static String digestToken(String content) {
        return new String(toToken(sha256Hex(content)));
    }

    public static String sha256Hex(String content) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(content.getBytes("utf-8"));
            byte[] bytes = digest.digest();
            result = bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5Hex(String content) {
        String result = "";
        try {
            // Unlike sha256Hex, the bytes come from the platform default charset.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(content.getBytes());
            result = bytesToHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] toToken(String sessionId) {
        if (sessionId == null || sessionId.equals("")) {
            return new byte[]{};
        }
        String md5Hex = md5Hex(sessionId);
        return mapToAlphanumeric(md5Hex);
    }

    private static byte[] mapToAlphanumeric(String contentHex) {
        int[] hexInts = hexPairsToInts(contentHex);
        byte[] inStates = new byte[8];
        for (int i = 0; i <= 7; i++) {
            assert hexInts != null;
            // Each output character sums two adjacent digest bytes (0..510) modulo 62, giving
            // 0..61. Example: bytes 200 and 100 give 300 % 62 = 52, and 52 + 0x3D = 113, which is
            // 'q'.
            inStates[i] = (byte) ((hexInts[i * 2] + hexInts[i * 2 + 1]) % 62);
            // ASCII mapping: 0-9 plus 0x30 give the digits, 10-35 plus 0x37 give 'A'-'Z', and
            // 36-61 plus 0x3D give 'a'-'z'.
            if (inStates[i] >= 0 && inStates[i] <= 9) {
                inStates[i] += 0x30;
            } else if (inStates[i] >= 10 && inStates[i] <= 35) {
                inStates[i] += 0x37;
            } else {
                inStates[i] += 0x3D;
            }
        }
        return inStates;
    }

    private static int[] hexPairsToInts(String contentHex) {
        int length = contentHex.length();
        // Odd length returns null, since the last character would have no pair.
        if (length % 2 == 1) {
            return null;
        }
        char[] charHex = new char[length];
        int[] intHex = new int[length / 2];
        contentHex.getChars(0, length, charHex, 0);
        for (int i = 0; i < length / 2; i++) {
            intHex[i] = Integer.parseInt(String.valueOf(charHex[2 * i])
                    + String.valueOf(charHex[2 * i + 1]), 16);
        }
        return intHex;
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            int value = bytes[i];
            // Adds 256 to turn the signed byte into 0..255, and pads below 16 so every byte gives
            // two characters: -1 becomes "ff" and 5 becomes "05".
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String bytesToHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // The byte is sign-extended before >>>, so the mask keeps only the high nibble: 0xA5
            // gives 'a' then '5'.
            result[index++] = HEX_DIGITS[(b >>> 4) & 0x0F];
            result[index++] = HEX_DIGITS[b & 0x0F];
        }
        return new String(result);
    }

    /**
     * Copies the string's bytes into a 16-byte buffer and XORs the first string.length() of them
     * with the key; the result is 16 bytes, and positions past the input stay zero.
     */
    public static byte[] xorEncrypt(String string) {
        byte[] data = new byte[16];
        byte[] srcString = string.getBytes();
        int length = string.length();
        for (int i = 0; i < length; i++) {
            data[i] = srcString[i];
        }
        if (length < data.length) {
            data[length] = 0;
        }
        byte[] xorBuff = "XOR_KEY_PLACEHOLDER".getBytes(); //xor key
        int xorBuffSize = 16; //待加密字节缓存的长度
        data = xorWithKey(data, xorBuffSize, length, xorBuff);
        return data;
    }

    public static byte[] xorWithKey(byte[] data, int dataSize, int srcLen, byte[] xorKey) {
        int xlen = xorKey.length;
        if (xlen == 0) {
            return null;
        }

        byte[] dstData = new byte[dataSize];
        int xorIdx = -1;
        for (int i = 0; i < srcLen; i++) {
            byte v = data[i];
            // The key index runs 0..xlen-1 and then wraps, so a key shorter than the input is
            // reused from its start.
            if (xorIdx < xlen - 1) {
                xorIdx++;
            } else {
                xorIdx = 0;
            }
            // Each byte is XORed with the key byte plus 25: 0x41 with key byte 0x10 gives 0x41 ^
            // 0x29 = 0x68, and applying the same key again restores 0x41.
            dstData[i] = (byte) (v ^ (xorKey[xorIdx] + 25));
        }
        return dstData;
    }

}
