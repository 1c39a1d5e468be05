/*
 * Sends an empty message that carries only the code what, taken from the handler's message pool,
 * to be handled on the handler's looper thread.
 */
package com.taltalia.bell.utils;

import android.os.Handler;

/**
 * Posts a bare message code to a handler, so worker threads can report to the handler's thread.
 */
public class HandlerUtils {

    public static void sendMessage(Handler handler, int what) {
        handler.sendMessage(handler.obtainMessage(what));
    }
}
