// Stand-in for the P2P video SDK's player (glnk.media.GlnkPlayer). It decodes nothing: start()
// starts its data source (connecting -> connected -> authorized), the play position runs on the
// clock, and the decoded pictures of the stream are what a run hands to showFrame.
package glnk.media;

import android.graphics.Bitmap;
import android.os.SystemClock;

public class GlnkPlayer {
    private GlnkDataSource dataSource;
    private VideoRenderer renderer;
    private int playerType;
    private volatile boolean playing;
    private int position;
    private long playingSince;

    public void prepare() {
        position = 0;
        playing = false;
    }

    public void setDataSource(GlnkDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public GlnkDataSource getDataSource() {
        return dataSource;
    }

    public void setDisplay(VideoRenderer renderer) {
        this.renderer = renderer;
    }

    /** 0 live view, 1 remote playback. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void start() {
        dataSource.start();
        resume();
    }

    public void stop() {
        pause();
        dataSource.stop();
    }

    public void release() {
        dataSource.release();
        renderer = null;
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void resume() {
        playingSince = SystemClock.uptimeMillis();
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - playingSince) : position;
    }

    public void seekTo(int msec) {
        position = msec;
        playingSince = SystemClock.uptimeMillis();
    }

    /** The length is not known to a player that decodes nothing: -1, as MediaPlayer reports it. */
    public int getDuration() {
        return -1;
    }

    /** One decoded picture of the stream (a run hands it here); it becomes the displayed frame. */
    public void showFrame(Bitmap picture) {
        renderer.render(picture);
    }

    public Bitmap getFrame() {
        VideoRenderer display = renderer;
        return display == null ? null : display.getFrame();
    }

    /** No sound is played or recorded here: muting changes nothing. */
    public void setSpeakerMute(boolean mute) {
    }

    public void setMicrophoneMute(boolean mute) {
    }
}
