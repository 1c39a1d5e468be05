package com.taltalia.bell.common;

import android.app.Dialog;

public class BaseDialog extends Dialog {


    protected BaseDialog() {
        super(null);
    }

    /**
     * Receives an integer code from a dialog.
     */
    public interface CodeCallback {
        void onCode(int code);
    }


}
