// Stand-in for the sound-wave Wi-Fi encoder (voice.encoder.DataEncoder): turns SSID and password
// into tone indexes for VoicePlayer. Each byte is sent as two 4-bit symbols (0..15); 16 marks the
// start and the end, 17 separates SSID from password, and 18 stands for "the same tone again", so
// that two equal tones in a row can be told apart.
package voice.encoder;

import voice.StringEncoder;

import java.io.ByteArrayOutputStream;

public class DataEncoder {
    private static final int MARK = 16;
    private static final int SEPARATOR = 17;
    private static final int REPEAT = 18;
    private static StringEncoder stringEncoder;

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static int[] encodeSSIDWiFi(String ssid, String password) {
        ByteArrayOutputStream symbols = new ByteArrayOutputStream();
        symbols.write(MARK);
        nibbles(stringEncoder.string2Bytes(ssid), symbols);
        symbols.write(SEPARATOR);
        nibbles(stringEncoder.string2Bytes(password), symbols);
        symbols.write(MARK);
        byte[] raw = symbols.toByteArray();
        int[] tones = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            tones[i] = i > 0 && raw[i] == raw[i - 1] && tones[i - 1] != REPEAT ? REPEAT : raw[i];
        }
        return tones;
    }

    private static void nibbles(byte[] data, ByteArrayOutputStream out) {
        for (byte b : data) {
            out.write((b >> 4) & 0x0F);
            out.write(b & 0x0F);
        }
    }
}
