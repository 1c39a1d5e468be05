// Stand-in for the P2P video SDK's audio helpers (glnk.audiodevice.AudioUtils), used by
// GlnkAudioRecord.
package glnk.audiodevice;

import android.os.Build;

final class AudioUtils {
    static boolean runningOnJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
