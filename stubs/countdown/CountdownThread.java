// Stand-in for the countdown thread (countdown.CountdownThread): counts once a second from one
// value to another and tells its listener when it gets there, unless setRunning(false) came first.
package countdown;

public class CountdownThread extends Thread {
    public interface Listener {
        void onFinished();
    }

    private final int from;
    private final int to;
    private final Listener listener;
    private volatile boolean running = true;

    public CountdownThread(int from, int to, Listener listener) {
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        int step = from < to ? 1 : -1;
        for (int count = from; count != to && running; count += step) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
        if (running) {
            listener.onFinished();
        }
    }
}
