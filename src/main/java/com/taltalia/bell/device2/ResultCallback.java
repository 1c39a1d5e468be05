/*
 * Receives a command's reply with its command value, or an error code.
 */
package com.taltalia.bell.device2;

public interface ResultCallback {
    void onSuccess(int cmdType,Object result);
    void onFail(int errorCode);
}
