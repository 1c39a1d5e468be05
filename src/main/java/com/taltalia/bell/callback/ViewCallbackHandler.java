/*
 * Takes messages sent from another thread and runs the callback on this handler's thread.
 */
package com.taltalia.bell.callback;

import android.os.Handler;
import android.os.Message;

/**
 * Hands messages posted from a worker thread to a ViewCallback on the thread that built the
 * handler: 0 shows progress, 1 reports success and -1 failure, each with msg.obj.
 */
public class ViewCallbackHandler extends Handler {
    private final ViewCallback callback;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one, such as the main thread.
     */
    public ViewCallbackHandler(ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                callback.showProgress();
                break;
            case 1:
                callback.onSuccess(msg.obj);
                break;
            case -1:
                callback.onFailure(msg.obj);
                break;
        }
    }
}
