// Stand-in for the toast helper (com.hjq.toast.ToastUtils): plain Toasts from the application
// context at the gravity set, shown on the main thread whichever thread asks.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short Toasts through the application given to init, at setGravity's position, posting to
 * the main looper when called off it.
 */
public class ToastUtils {
    private static Application application;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void show(int stringRes) {
        show(application.getText(stringRes));
    }

    public static void show(CharSequence text) {
        Runnable showing = () -> {
            Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showing.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showing);
        }
    }
}
