package com.taltalia.core.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
    // AES/ECB: the same text always gives the same cipher text, so encrypted columns can be
    // matched in SQL (where _gid=?) and used as folder names (hex output).
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final SecretKeySpec KEY = new SecretKeySpec("tAlTaLiA-BeLl-16".getBytes(StandardCharsets.UTF_8), "AES");
    private static boolean encryptNames = false;

    public static void enableNameEncryption() {
        encryptNames = true;
    }

    public static String encrypt(String value) {
        if (value == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return HexUtils.bytesToHex(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.logThrowable(e);
            return value;
        }
    }

    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) return value;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(HexUtils.hexToBytes(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("decrypt fail: " + e);
            return value;
        }
    }

    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    // Name under which a device's files are kept: encrypted once enableNameEncryption() was called.
    public static String toFileName(String name) {
        return encryptNames ? encrypt(name) : name;
    }

    public static String toDirName(String name) {
        return toFileName(name);
    }
}
