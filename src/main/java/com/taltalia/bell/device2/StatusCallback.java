/*
 * Declares callbacks for a status code and for a data object.
 */
package com.taltalia.bell.device2;

public interface StatusCallback {
    void notifyStatus(int status);
    void notifyData(Object data);
}
