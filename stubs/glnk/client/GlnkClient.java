// Stand-in for the P2P video SDK's client (glnk.client.GlnkClient): one instance that keeps the
// listener for the watched devices' states. It reaches no server and makes up no device state.
package glnk.client;

import android.content.Context;

public class GlnkClient {
    /** Told a watched device's state (the P2P server's report: a run hands it to this listener). */
    public interface OnDeviceStatusListener {
        void onDeviceStatus(String gid, int status);
    }

    /** Build date of this stand-in. */
    private static final String BUILD_DATE = "2026-12-16 (stand-in)";
    private static GlnkClient instance;

    private OnDeviceStatusListener statusListener;

    public static synchronized GlnkClient getInstance() {
        if (instance == null) {
            instance = new GlnkClient();
        }
        return instance;
    }

    public static String getGlnkBuildDate() {
        return BUILD_DATE;
    }

    /** Nothing to set up: there is no P2P server to reach. */
    public void init(Context context) {
    }

    /** Watching a device needs no server here: a run reports its state to the listener. */
    public synchronized int addGID(String gid) {
        return 0;
    }

    public void setOnDeviceStatusListener(OnDeviceStatusListener listener) {
        statusListener = listener;
    }

    public OnDeviceStatusListener getOnDeviceStatusListener() {
        return statusListener;
    }

    /**
     * The alarm text the push server relays: this stand-in has no cipher, so its push server sends
     * the alarm text in clear and it is handed on as it is.
     */
    public String parseAlarmInfo(String alarmInfo) {
        return alarmInfo;
    }
}
