// Stand-in for the P2P video SDK's audio settings holder (glnk.io.GlnkService): whether talk runs
// with double (echo-cancelled) audio, and an audio source that overrides the recorder's choice.
package glnk.io;

public class GlnkService {
    public static boolean mbIsSpecAudiosource = false;
    public static int mnAudiosource;
    private static final GlnkService instance = new GlnkService();

    public static GlnkService getInstance() {
        return instance;
    }

    /** Nothing here switches double audio on. */
    public boolean getDoubleAudio() {
        return false;
    }
}
