/*
 * Dialog base with a protected constructor for subclasses, plus a callback for returning an int
 * code.
 */
package com.taltalia.bell.common;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {


    protected BaseDialog(Context context) {
        super(context);
    }

    public interface CodeCallback {
        void onCode(int code);
    }


}
