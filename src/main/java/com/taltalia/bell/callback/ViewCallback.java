/*
 * Lets an operation drive a progress indicator and report success, failure, error, cancellation,
 * timeout or finish to a view.
 */
package com.taltalia.bell.callback;

public interface ViewCallback {
    void showProgress();
    void hideProgress();

    void onSuccess(Object data);
    void onFailure(Object data);
    void onError(Object data);
    void onFinish();
    void onCancelled(Object data);
    void onTimeout(Object data);
}
