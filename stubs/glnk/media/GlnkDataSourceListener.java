// Stand-in for the P2P video SDK's stream listener (glnk.media.GlnkDataSourceListener): the app's
// live view and playback screens implement it; a started GlnkDataSource calls it.
package glnk.media;

/**
 * Callbacks for connection, data rate, IO control, talk, media data and file playback events; only
 * onReConnecting and onGetFwdAddr have defaults.
 */
public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onAuthorized(int result);

    void onPermision(int permission);

    void onDisconnected(int errCode);

    void onModeChanged(int mode, String ip, int port);

    default void onReConnecting() {
    }

    default void onGetFwdAddr(int res, String ip, int port) {
    }

    void onDataRate(int kbps);

    void onVideoFrameRate(int frameRate);

    void onAppVideoFrameRate(int frameRate);

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);

    void onJsonDataRsp(byte[] data);

    void onTalkingResp(int result);

    void onVideoData(byte[] data, int type, int width, boolean keyFrame);

    void onAudioData(byte[] data, int length);

    void onOpenVideoProcess(int process);

    void onRemoteFileResp(int fileAttr, int now, int total);

    void onRemoteFileCtrlResp2(int ctrlCmd, int value);

    void onRemoteFileEOF();

    void onEndOfFileCtrl(int ctrlType);

    void onLocalFileOpenResp(int err, int totalTime);

    void onLocalFilePlayingStamp(int currentTime);

    void onLocalFileEOF();
}
