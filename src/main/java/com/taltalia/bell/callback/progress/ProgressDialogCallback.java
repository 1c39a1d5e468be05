/*
 * Implements ViewCallback with a spinner ProgressDialog built lazily from the given Context.
 * showProgress displays the dialog, and every outcome except onFinish closes it. onSuccess closes
 * it directly, while the other outcomes go through hideProgress so subclasses can attach failure
 * handling there. Cancelling with back calls onLoadCancel, a hook subclasses may override.
 */
package com.taltalia.bell.callback.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.extel.extelconnect.R;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.core.util.Logger;

public class ProgressDialogCallback implements ViewCallback {
    private Context context;
    protected ProgressDialog progressDialog;

    /**
     * With no Context, initDialog never creates a dialog, so every show and hide call does
     * nothing.
     */
    public ProgressDialogCallback() {
    }

    /**
     * When a Context is given, the dialog is built at once; otherwise showLoadingDialog would
     * build it on first use.
     */
    public ProgressDialogCallback(Context context) {
        this.context = context;
        if (context != null) {
            initDialog();
        }
    }

    @Override
    public void onSuccess(Object data) {
        // Not hideProgress: callers override that as their failure path.
        dismissDialog();
    }

    @Override
    public void onFailure(Object data) {
        hideProgress();
    }

    @Override
    public void onError(Object data) {
        hideProgress();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        dismissDialog();
    }

    @Override
    public void onCancelled(Object data) {
        hideProgress();
    }


    @Override
    public void onTimeout(Object data) {
        hideProgress();
    }

    /**
     * initDialog builds the dialog only on the first call, and the isShowing check keeps repeated
     * calls from showing it twice.
     */
    public void showLoadingDialog() {
        initDialog();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            // The custom layout is set after show() because the dialog installs its own layout
            // when first shown, which would replace a view set earlier.
            progressDialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    public void dismissDialog() {
        // Dismissing after the owning window is gone can throw; the exception is logged instead of
        // reaching the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    private void initDialog() {
        if (context != null && progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.CustomDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back press cancels the dialog but a touch outside does not; a cancel closes the
            // dialog and calls onLoadCancel.
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadCancel();
                }
            });
        }
    }

    /**
     * Hook for subclasses to react when the user cancels the dialog; the base version only logs.
     */
    public void onLoadCancel() {
        Logger.debug("load cancel");
    }
}
