/*
 * Encrypts and decrypts with the RC4 stream cipher. The same crypt call does both, because it XORs
 * the input with a keystream taken from the key. encrypt turns the text into bytes with the
 * platform charset and crypts them, then Base64Codec makes the result storable text. decrypt
 * undoes these steps in reverse order.
 */
package com.sydefen.utils;

public final class Rc4Cipher {
    public static String secretKey = "secret-key-placeholder";

    private static int toUnsigned(byte value) {
        // Maps a signed byte to 0..255; for example -1 becomes 255 and 5 stays 5.
        return (value + 256) % 256;
    }

    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        // Null text gives null, not an encrypted value.
        return new String(Base64Codec.encode(crypt(text.getBytes(), key)));
    }

    /** RC4 stream cipher; the same call encrypts and decrypts. */
    public static byte[] crypt(byte[] input, String key) {
        if ((input == null) || (key == null)) {
            return null;
        }

        // The output has the same length as the input.
        byte[] output = new byte[input.length];

        byte[] keyBytes = key.getBytes();
        int j = 0;

        byte[] state = new byte[256];

        // The state table is built again on every call, so calls are independent and no keystream
        // is reused between them.
        for (int i = 0; i < 256; i++) {
            state[i] = ((byte) i);
        }
        int k = 0;
        while (k < 256) {
            // The key bytes repeat cyclically: with a 3-byte key, position k=4 uses keyBytes[1].
            j = (j + ((state[k] + 256) % 256) + keyBytes[(k % keyBytes.length)]) % 256;
            byte b = state[k];
            state[k] = state[j];
            state[j] = b;

            k++;
        }
        int m = 0;
        int i = 0;
        int n = 0;
        while (m < input.length) {
            // i is incremented before use, so the first keystream byte uses state[1], not
            // state[0].
            i += 1;
            i %= state.length;
            n = (n + ((state[i] + 256) % 256)) % state.length;
            byte tmp = state[i];
            state[i] = state[n];
            state[n] = tmp;
            int index = (toUnsigned(state[i]) + toUnsigned(state[n])) % state.length;
            // Each output byte is the input byte XOR the keystream byte, so running crypt again on
            // the output gives back the input.
            output[m] = ((byte) (input[m] ^ toUnsigned(state[index])));

            m++;
        }
        return output;
    }

    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        // Decodes from Base64 first, then decrypts, then builds a String with the platform
        // charset.
        return new String(crypt(Base64Codec.decode(text.getBytes()), key));
    }
}
