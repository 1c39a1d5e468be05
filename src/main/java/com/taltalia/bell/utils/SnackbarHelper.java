/*
 * Shows Material snackbars with colors resolved from resource ids through the application's
 * resources.
 */
package com.taltalia.bell.utils;

import android.view.View;

import com.extel.extelconnect.R;
import com.google.android.material.snackbar.Snackbar;
import com.taltalia.bell.app.BellApplication;

public class SnackbarHelper {
    public static void showSnackbar(View view, String message) {
        // Uses the app's default snackbar colors and the short duration.
        showSnackbarWithColors(view, message, R.color.snackBarBackground, R.color.snackBarText, Snackbar.LENGTH_SHORT);
    }

    public static void showSnackbarWithColors(View view, String message, int backgroundColor, int textColor, int duration) {
        Snackbar snackbar = Snackbar.make(view, message, duration);
        snackbar.getView().setBackgroundColor(BellApplication.getInstance().getResources().getColor(backgroundColor));
        // textColor is applied to the action text, not to the message text.
        snackbar.setActionTextColor(BellApplication.getInstance().getResources().getColor(textColor));
        snackbar.show();
    }
}
