/*
 * Hashes the push token into the form MqttAlarmClient uses.
 */
package com.sydefen.utils;

import java.security.MessageDigest;

/**
 * Digest of the push token "productKey/deviceName" in encrypt mode: 32 lower-case hex digits of
 * its MD5; MqttAlarmClient subscribes to it and logs in with its first 22 characters.
 */
public final class TokenDigest {

    public static String digest(String token) {
        try {
            StringBuilder hex = new StringBuilder();
            // The token is hashed as UTF-8, so the same text gives the same digest on every
            // device.
            for (byte b : MessageDigest.getInstance("MD5").digest(token.getBytes("UTF-8"))) {
                // b & 0xff makes the byte unsigned, so -1 prints "ff"; 16 bytes give 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable it returns null; callers must handle that.
            return null;
        }
    }
}
