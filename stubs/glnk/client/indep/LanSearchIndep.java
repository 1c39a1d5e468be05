// Stand-in for the P2P video SDK's LAN device search (glnk.client.indep.LanSearchIndep). It sends
// nothing: after one search window it reports the devices a run lists in FOUND (gid -> address)
// to its listener on the main looper, then onSearchFinish. stop()/release() end the reporting.
package glnk.client.indep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import glnk.client.OnLanSearchListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class LanSearchIndep {
    /** The devices that answer a search: gid -> address (a run fills it). */
    public static final Map<String, String> FOUND = new LinkedHashMap<>();
    /** How long one search waits for answers. */
    public static final long SEARCH_MILLIS = 2000;

    private final OnLanSearchListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean searching;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public int start() {
        searching = true;
        main.postDelayed(this::report, SEARCH_MILLIS);
        return 0;
    }

    private void report() {
        Map<String, String> found;
        synchronized (FOUND) {
            found = new LinkedHashMap<>(FOUND);
        }
        for (Map.Entry<String, String> device : found.entrySet()) {
            if (!searching) {
                return;
            }
            listener.onSearched(device.getKey(), device.getValue());
        }
        if (searching) {
            searching = false;
            listener.onSearchFinish();
        }
    }

    public void stop() {
        searching = false;
        main.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }
}
