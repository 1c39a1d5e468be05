// Stand-in for the sound-wave Wi-Fi encoder's string codec (voice.StringEncoder): how the encoder
// turns text into bytes and back; the app supplies it.
package voice;

public interface StringEncoder {
    String bytes2String(byte[] data, int offset, int length);

    byte[] string2Bytes(String str);
}
