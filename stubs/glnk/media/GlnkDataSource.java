// Stand-in for the P2P video SDK's stream source (glnk.media.GlnkDataSource). Its requests go
// through its GlnkChannel into GlnkChannel.SENT; started, it tells its listener connecting ->
// connected -> authorized on the main looper. A run hands the device's answers (frames, talk and
// file responses) to the app's listener itself.
package glnk.media;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

public class GlnkDataSource {
    private final GlnkChannel channel;
    private GlnkDataSourceListener listener;
    private boolean sysnEnable;
    private boolean talking;
    private boolean tracking;

    public GlnkDataSource(GlnkClient client) {
        channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onConnecting() {
                listener.onConnecting();
            }

            @Override
            public void onConnected(int sid, String sessionIp, int mode) {
                listener.onConnected(mode, sessionIp, sid);
            }

            @Override
            public void onAuthorized(int check) {
                listener.onAuthorized(check);
            }
        });
    }

    public void setMetaData(String gid, String user, String passwd, int channelNo, int streamType, int dataType) {
        channel.setMetaData(gid.getBytes(), user.getBytes(), passwd.getBytes(), channelNo, streamType, dataType);
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    public void setSysnEnable(boolean enable) {
        sysnEnable = enable;
    }

    public boolean isSysnEnable() {
        return sysnEnable;
    }

    /** 1 asks for the raw stream in onVideoData/onAudioData (for recording), 0 stops it: a run hands it in either way. */
    public void setLiveStreamSwith(int on) {
    }

    void start() {
        channel.start();
    }

    void stop() {
        channel.stop();
    }

    void release() {
        channel.release();
    }

    public int remoteFileRequest(String fileName) {
        return channel.record("remoteFileRequest", fileName);
    }

    public int startTalking() {
        talking = true;
        return channel.record("startTalking");
    }

    public void stopTalking() {
        talking = false;
        channel.record("stopTalking");
    }

    public boolean isTalking() {
        return talking;
    }

    public void startTracking() {
        tracking = true;
        channel.record("startTracking");
    }

    public void stopTracking() {
        tracking = false;
        channel.record("stopTracking");
    }

    public boolean isTracking() {
        return tracking;
    }
}
