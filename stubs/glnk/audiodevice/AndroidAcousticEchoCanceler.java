// Stand-in for the P2P video SDK's platform echo canceler (glnk.audiodevice.
// AndroidAcousticEchoCanceler): the platform AcousticEchoCanceler on a recorder's session.
package glnk.audiodevice;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;

class AndroidAcousticEchoCanceler extends DefaultEchoCanceler {
    private AndroidAcousticEchoCanceler(AcousticEchoCanceler effect) {
        super(effect);
    }

    /** null when the platform has no echo canceler for this session. */
    static AndroidAcousticEchoCanceler create(AudioRecord audioRecord) {
        AcousticEchoCanceler effect = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        return effect == null ? null : new AndroidAcousticEchoCanceler(effect);
    }
}
