package com.taltalia.core.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltalia.common.app.BaseApplication;
import com.taltalia.common.AppConfig;

import java.util.UUID;

public class NetworkUtils {
    public static String trimQuotes(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            if (Build.VERSION.SDK_INT >= 17 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
    }

    public static boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isEnabled() {
        return BaseApplication.isBackground();
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) BaseApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode());
    }

    public static String getDeviceId(Context context) {
        String output = AppConfig.getInstance().getDeviceId();
        if (TextUtils.isEmpty(output) || output.equals("0")) {
            output = readAndroidId(context);
            AppConfig.getInstance().setDeviceId(output);
        }
        return output;
    }

    private static String readAndroidId(Context context) {
        String output = null;
        try {
            output = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        if (TextUtils.isEmpty(output)) {
            output = UUID.randomUUID().toString();
        }
        return output;
    }
}
