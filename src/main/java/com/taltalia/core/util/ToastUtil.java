/*
 * Shows toasts through the ToastUtils library, which is set up once with the application and a
 * bottom position. Every overload ends in ToastUtils.show; the Context parameters are not used,
 * and show and showMessage behave the same.
 */
package com.taltalia.core.util;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.StringRes;

import com.hjq.toast.ToastUtils;
import com.taltalia.common.app.BaseApplication;

public class ToastUtil {

    static {
        // Runs on first use of the class, so BaseApplication.getInstance must already return the
        // application by then.
        init();
    }

    private static void init() {
        ToastUtils.init(BaseApplication.getInstance());
        // Toasts sit at the bottom with a 100 dp offset, converted to pixels for the current
        // screen.
        ToastUtils.setGravity(Gravity.BOTTOM, 0, ScreenUtils.dpToPx(100.0F));
    }

    public static void show(CharSequence message) {
        show(BaseApplication.getInstance(), message);
    }

    public static void show(@StringRes int message) {
        show(BaseApplication.getInstance(), message);
    }

    public static void show(Context context, CharSequence message) {
        ToastUtils.show(message);
    }

    public static void show(Context context, @StringRes int message) {
        ToastUtils.show(message);
    }

    public static void showMessage(CharSequence message) {
        showMessage(BaseApplication.getInstance(), message);
    }

    public static void showMessage(@StringRes int message) {
        showMessage(BaseApplication.getInstance(), message);
    }

    public static void showMessage(Context context, CharSequence message) {
        ToastUtils.show(message);
    }

    public static void showMessage(Context context, @StringRes int message) {
        ToastUtils.show(message);
    }
}
