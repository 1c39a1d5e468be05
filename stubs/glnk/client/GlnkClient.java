// Stand-in for the P2P video SDK's client (glnk.client.GlnkClient): one instance that keeps what it
// is given (context, the gids of the devices to watch, the listener for their states). It reaches
// no server and makes up no device state.
package glnk.client;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlnkClient {
    /** Told a watched device's state (the P2P server's report: a run hands it to this listener). */
    public interface OnDeviceStatusListener {
        void onDeviceStatus(String gid, int status);
    }

    /** Build date of this stand-in. */
    private static final String BUILD_DATE = "2026-12-16 (stand-in)";
    private static GlnkClient instance;

    private final Set<String> gids = new LinkedHashSet<>();
    private Context context;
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

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized int addGID(String gid) {
        gids.add(gid);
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
