/*
 * Generic callback carrying an int type and an untyped result.
 */
package com.taltalia.bell.utils;

public interface ResultListener {
    void onResult(int type, Object result);
}
