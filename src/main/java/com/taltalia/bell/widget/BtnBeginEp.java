/*
 * Adds nothing to Button: both constructors pass straight through, so building it in code and
 * inflating it from XML both give a plain Button.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The guide's start button that leads to the main screen.
 */
public class BtnBeginEp extends Button {

    public BtnBeginEp(Context context) {
        super(context);
    }

    public BtnBeginEp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
