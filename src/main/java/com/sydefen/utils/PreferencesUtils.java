/*
 * Reads and writes values in the "push_share_file" SharedPreferences file in multi-process mode.
 * While the encrypted flag is set, String values other than "push_version" are stored through
 * Rc4Cipher. They are read back through the same cipher, so putString and getString must run with
 * the same flag. Sets and booleans are always stored in plain form. Each write uses commit, so it
 * is synchronous and returns whether it succeeded.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydefen.PushLog;

import java.util.HashSet;
import java.util.Set;

public final class PreferencesUtils {


    /**
     * Values written while this is true can only be read correctly while it is still true.
     */
    public static boolean encrypted = true;

    public static void init() {
    }

    public static boolean putString(Context context, String key, String value) {
        if (encrypted) {
            // "push_version" is always stored in plain form.
            if (!key.equals("push_version")) {
                value = Rc4Cipher.encrypt(value, Rc4Cipher.secretKey);
            }
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS);
        if (sharedPreferences == null) {
            PushLog.logError("PreferencesUtils", "putSetList failed ");
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, values);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = null;
        if (encrypted) {
            if (!key.equals("push_version")) {
                // Reads with a null default so that a missing key returns defaultValue as it is,
                // and it is never fed to decrypt.
                value = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS).getString(key, null);
                if (value == null) {
                    return defaultValue;
                }
                value = Rc4Cipher.decrypt(value, Rc4Cipher.secretKey);
            } else {
                value = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS).getString(key, defaultValue);
            }
        } else {
            value = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS).getString(key, defaultValue);
        }
        return value;
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS);
        if (sharedPreferences == null) {
            PushLog.logError("PreferencesUtils", "getSetList failed ");
            return defaultValue;
        }
        // a copy: the set that SharedPreferences returns must not be changed, and a changed one is not saved
        Set<String> values = sharedPreferences.getStringSet(key, defaultValue);
        return values == null ? null : new HashSet<String>(values);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("push_share_file", Context.MODE_MULTI_PROCESS);
        if (sharedPreferences == null) {
            PushLog.logError("PreferencesUtils", "putSetList failed ");
            // On this path it returns false instead of defaultValue.
            return false;
        }
        return sharedPreferences.getBoolean(key, defaultValue);
    }
}
