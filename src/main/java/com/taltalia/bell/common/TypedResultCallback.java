package com.taltalia.bell.common;

/**
 * Typed variant of ResultCallback: the code and the value arrive together in a QvResult.
 */
public interface TypedResultCallback<T> {
    /**
     * 返回 操作结果
     *
     * @param result 操作结果
     */
    void onResult(QvResult<T> result);
}
