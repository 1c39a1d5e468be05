/*
 * Supplies a device identifier and handles biometric check results. getDeviceToken returns the
 * value stored under "uik" and computes it only when that is empty. On Android Q or later it uses
 * ANDROID_ID. On earlier versions it uses the telephony device ID, if READ_PHONE_STATE is granted.
 * When that gives nothing, it falls back to ANDROID_ID and may reset the Firebase instance ID. The
 * biometric helpers turn authentication results into BiometricCallback calls or toasts.
 */
package com.taltalia.bell.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.extel.extelconnect.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.push.PushManager;
import com.taltalia.core.util.BiometricAuthHelper;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.TaskScheduler;
import com.taltalia.core.util.ToastUtil;

import java.util.List;
import java.util.UUID;

public class DeviceIdHelper {

    private static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getDeviceToken(Context context) {
        ConfigPreferences configPreferences = ConfigPreferences.getInstance(context.getApplicationContext());
        // A stored ID is returned as is, so the ID is computed at most once per stored preference.
        String systemId = configPreferences.getValue("uik");
        if (TextUtils.isEmpty(systemId)) {
            if (isAndroidQOrLater()) {
                systemId = getAndroidId(context);
            } else {
                try {
                    int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    if (permissionState == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Read only with READ_PHONE_STATE granted; any exception is logged and
                        // leaves systemId empty for the fallback below.
                        systemId = TelephonyMgr.getDeviceId();
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            }

            if (TextUtils.isEmpty(systemId)) {
                // getAndroidId never returns empty: it substitutes a random UUID.
                systemId = getAndroidId(context);
                List devices = DeviceManager.getInstance().loadDevices(BellApplication.getInstance());
                boolean noDevices = devices.isEmpty();
                // The Firebase token is reset only when one exists and saved devices are present,
                // after a delay of 3 via TaskScheduler.
                if (PushManager.getInstance().hasFcmToken() && !noDevices) {
                    Logger.error("reset token 1");
                    TaskScheduler.delay(3, () -> resetTokenAsync());
                }
            }
            ConfigPreferences.getInstance().setValue("uik", systemId);
        }
        return systemId;
    }

    private static void resetTokenAsync() {
        // Runs on its own thread because deleteInstanceId is a blocking call.
        new Thread(() -> deleteFirebaseInstanceId()).start();
    }

    private static void deleteFirebaseInstanceId() {
        Logger.error("reset token 2");
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId;
    }

    public static void verifyBiometric(BiometricAuthHelper biometricAuthHelper, BiometricAuthHelper.BiometricCallback biometricCallback) {
        biometricAuthHelper.authenticate(biometricAuthHelper.getActivity().getString(R.string.key_biological_verify_hint)
                , "", biometricAuthHelper.getActivity().getString(R.string.CL_Cancel), (success, errorCode) -> {
                    handleVerifyResult(biometricCallback, success, errorCode);
                });
    }

    private static void handleVerifyResult(BiometricAuthHelper.BiometricCallback biometricCallback, boolean success, int errorCode) {
        if (success) {
            // On success, errorCode is passed through unchanged.
            biometricCallback.onCheck(true, errorCode);
        } else {
            // biometric error codes: 5 canceled, 7 lockout, 10 user canceled, 11 none enrolled, 13 negative button
            switch (errorCode) {
                case 5:
                case 10:
                case 13:
                    // Cancellation codes end silently, with no callback.
                    break;
                case 11:
                    // No callback either: the user only sees the toast.
                    ToastUtil.show(R.string.key_biological_verify_none_enrolled);
                    break;
                case 7:
                    // On failure, the second argument is a string resource id, not the error code.
                    biometricCallback.onCheck(false, R.string.key_request_too_frequent);
                    break;
                default:
                    biometricCallback.onCheck(false, R.string.key_verify_fail);
                    break;
            }
        }
    }
}
