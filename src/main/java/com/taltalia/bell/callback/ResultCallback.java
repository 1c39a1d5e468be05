/*
 * Listener that reports an int code together with an untyped payload object.
 */
package com.taltalia.bell.callback;

public interface ResultCallback {
    void onResult(int what, Object data);
}
