package com.taltalia.bell.utils;

import android.content.Context;

/**
 * Keeps a reference to the Context it was built with.
 */
public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
