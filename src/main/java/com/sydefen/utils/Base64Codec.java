/*
 * Wraps android.util.Base64 with fixed flags for encoding and decoding.
 */
package com.sydefen.utils;

import android.util.Base64;

/**
 * Base64 of the push protocol (with Rc4Cipher): encoded on one line, as it goes into URLs, POST
 * bodies and preferences.
 */
public final class Base64Codec {

    public static byte[] encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Text that is no Base64 (e.g. HttpClient's plain-JSON timeout answer) decodes to nothing, so
     * the response callbacks take their failure path.
     */
    public static byte[] decode(byte[] data) {
        try {
            // DEFAULT accepts line breaks in the input; bad padding or characters make it throw
            // IllegalArgumentException, caught below.
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
