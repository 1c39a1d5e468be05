package com.taltalia.bell.common;

/**
 * Receives an operation result code. RequestHelper passes 0 on success.
 */
public interface ResultCallback {
    /**
     * 返回 操作结果
     *
     * @param code 操作结果
     */
    void onResult(int code);
}
