// Stand-in for the sound-wave Wi-Fi player (voice.encoder.VoicePlayer): a plain tone generator
// that plays each tone index as a sine of the given frequency through AudioTrack, repeating the
// whole sequence with a pause in between until the play count runs out or stop() is called.
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MILLIS = 50;

    private int[] freqs;
    private volatile Thread thread;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public void play(int[] tones, int playCount, int muteInterval) {
        stop();
        Thread player = new Thread(() -> run(tones, playCount, muteInterval), "VoicePlayer");
        thread = player;
        player.start();
    }

    private void run(int[] tones, int playCount, int muteInterval) {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Thread self = Thread.currentThread();
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE * TONE_MILLIS / 1000 * 2), AudioTrack.MODE_STREAM);
        track.play();
        short[] samples = new short[SAMPLE_RATE * TONE_MILLIS / 1000];
        for (int round = 0; round < playCount && thread == self; round++) {
            for (int i = 0; i < tones.length && thread == self; i++) {
                double step = 2 * Math.PI * freqs[tones[i]] / SAMPLE_RATE;
                for (int n = 0; n < samples.length; n++) {
                    samples[n] = (short) (Math.sin(step * n) * Short.MAX_VALUE * 0.8);
                }
                track.write(samples, 0, samples.length);
            }
            try {
                Thread.sleep(muteInterval);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.stop();
        track.release();
        if (thread == self) {
            thread = null;
        }
    }

    public boolean isStopped() {
        return thread == null;
    }

    public void stop() {
        Thread player = thread;
        thread = null;
        if (player != null) {
            player.interrupt();
        }
    }
}
