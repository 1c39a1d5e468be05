// Stand-in for the P2P video SDK's device channel (glnk.client.GlnkChannel). There is no network:
// start() tells the listener connecting -> connected -> authorized on the main looper, and every
// request the app sends is kept in SENT (the call returns 0) for a run to read. No answer is made
// up: a run hands the device's answer to the app's listener itself (each Sent names it).
// stop()/release() tell nothing.
package glnk.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GlnkChannel {
    /** One request sent to a device: its gid, the SDK call's name, its arguments and who hears the answer. */
    public static final class Sent {
        public final String gid;
        public final String kind;
        public final Object[] args;
        public final DataSourceListener2 listener;

        Sent(String gid, String kind, Object[] args, DataSourceListener2 listener) {
            this.gid = gid;
            this.kind = kind;
            this.args = args;
            this.listener = listener;
        }
    }

    /** Every request of every channel, oldest first ("start" carries user, password and mode). */
    public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());
    /** What start() reports through onAuthorized: 1 authorized, 2 refused (a run may set it). */
    public static volatile int authResult = 1;
    private static final AtomicInteger sessions = new AtomicInteger();

    private final DataSourceListener2 listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String gid;
    private String user;
    private String passwd;
    private int mode;
    private volatile boolean started;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public void setMetaData(byte[] gid, byte[] user, byte[] passwd, int mode, int channelType, int reserve) {
        this.gid = new String(gid);
        this.user = new String(user);
        this.passwd = new String(passwd);
        this.mode = mode;
    }

    /** The stream mode is whatever the run hands in: nothing to lock here. */
    public void setModeChangeable(boolean modeChangeable) {
    }

    public int start() {
        started = true;
        int sid = sessions.incrementAndGet();
        record("start", user, passwd, mode);
        tell(listener::onConnecting);
        tell(() -> listener.onConnected(sid, "127.0.0.1", mode));
        tell(() -> listener.onAuthorized(authResult));
        return 0;
    }

    private void tell(Runnable callback) {
        main.post(() -> {
            if (started) {
                callback.run();
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
    }

    /** Keeps one request in SENT; returns 0 as a sent request does. */
    public int record(String kind, Object... args) {
        SENT.add(new Sent(gid, kind, args, listener));
        return 0;
    }

    public int sendData(int cmd, byte[] data) {
        return record("sendData", cmd, data);
    }

    public int sendManuData(byte[] data) {
        return record("sendManuData", data);
    }

    public int changeLoginPasswd(String user, String oldPasswd, String newPasswd, byte[] extra) {
        return record("changeLoginPasswd", user, oldPasswd, newPasswd, extra);
    }

    public int optLockReq(int sequence, String passwd, int channel, int mode, byte[] extra) {
        return record("optLockReq", sequence, passwd, channel, mode, extra);
    }
}
