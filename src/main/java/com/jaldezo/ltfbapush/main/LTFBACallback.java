/*
 * Callback that OkHttpRequest and the FCM registration call with either a result or an error pair.
 */
package com.jaldezo.ltfbapush.main;

/**
 * Result of an FCM registration or an alarm-server request.
 */
public interface LTFBACallback {
    /**
     * err_code is a string: OkHttpRequest passes "-1" for a network failure, or the HTTP status of
     * a non-2xx answer.
     */
    void onLTFBACallbackFailed(String err_code, String err_msg);

    void onLTFBACallbackSuccess(String result);
}
