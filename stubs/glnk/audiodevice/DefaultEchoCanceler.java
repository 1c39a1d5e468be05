// Stand-in for the P2P video SDK's echo canceler (glnk.audiodevice.DefaultEchoCanceler): wraps a
// platform audio effect.
package glnk.audiodevice;

import android.media.audiofx.AudioEffect;

class DefaultEchoCanceler {
    private final AudioEffect effect;

    DefaultEchoCanceler(AudioEffect effect) {
        this.effect = effect;
    }

    int setEnabled(boolean enabled) {
        return effect.setEnabled(enabled);
    }

    boolean getEnabled() {
        return effect.getEnabled();
    }

    void release() {
        effect.release();
    }
}
