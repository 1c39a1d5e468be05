/*
 * Pairs an int code, defaulting to 0, with an optional typed payload, as passed to
 * TypedResultCallback.
 */
package com.taltalia.bell.common;

public class QvResult<T> {

    private int code = 0;

    private T result;

    public QvResult() {
    }

    public QvResult(int code) {
        this(code, null);
    }

    /**
     * The code stays 0 when only a payload is given.
     */
    public QvResult(T result) {
        this.result = result;
    }

    public QvResult(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "QvResult{" +
                "code=" + code +
                ", result=" + result +
                '}';
    }
}
