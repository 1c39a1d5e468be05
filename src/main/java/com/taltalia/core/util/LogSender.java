package com.taltalia.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.d_2;
import com.yanzhenjie.permission.g.a_2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogSender {

    private static AlertDialog dialog;

    private static int titleResId = 0;
    private static int messageResId = 0;
    private static int positiveResId = 0;
    private static int negativeResId = 0;
    private static int secondaryPositiveResId = 0;

    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    public static void configureDialog(int titleResId, int messageResId, int positiveResId, int negativeResId, int secondaryPositiveResId) {
        LogSender.titleResId = titleResId;
        LogSender.messageResId = messageResId;
        LogSender.positiveResId = positiveResId;
        LogSender.negativeResId = negativeResId;
        LogSender.secondaryPositiveResId = secondaryPositiveResId;
    }

    public static void requestPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, callback, d_2.a_2.b);
    }

    public static void requestPermissionIfNeeded(Context context, PermissionCallback callback) {
        if (NetworkUtils.isAndroidQOrLater()) {
            callback.onGranted();
            return;
        }
        requestPermissions(context, callback, d_2.a_2.i);
    }

    public static void requestPermissionIfNeeded(Context context, SuccessCallback successCallback) {
        requestPermissionIfNeeded(context, new ActivityPermissionCallback(context) {
            @Override
            public void onGranted() {
                successCallback.onRequestSuccess();
            }
        });
    }

    public static void requestAudioWithRx(Activity activity, PermissionCallback callback) {
        requestWithRxPermissions(callback, new RxPermissions(activity), android.Manifest.permission.RECORD_AUDIO);
    }

    public static void requestAudio(Activity activity, PermissionCallback callback) {
        requestPermissions(activity, callback, android.Manifest.permission.RECORD_AUDIO);
    }

    public static void requestLocation(Context context, PermissionCallback callback) {
        requestPermissions(context, callback, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        if (context == null || permissions == null || permissions.length == 0) return;

        Logger.info("start requestPermission");
        AndPermission.a(context).a().a(permissions).a(RationaleDialogHandler.getInstance()).a(new Action<List<String>>() {
                @Override
                public void a(List<String> permissions) {
                    Logger.info("onRequestPermissionSuccess");
                    callback.onGranted();
                }
            }).b(new Action<List<String>>() {
                @Override
                public void a(List<String> permissions) {
                    if (AndPermission.a(context, permissions)) {
                        Logger.info("onRequestPermissionFailureWithNeverAskAgain");
                        callback.onPermanentlyDenied(permissions);
                    } else {
                        Logger.info("onRequestPermissionFailure");
                        callback.onDenied(permissions);
                    }
                }
            }).f_();
    }

    public static void showSettingsDialog(final Context context, final a_2 callback) {
        if (!isConfigured() || (dialog != null && dialog.isShowing())) {
            return;
        }

        dialog = new AlertDialog.Builder(context)
            .a(titleResId)
            .b(messageResId)
            .a(secondaryPositiveResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPermissionSettings(context, callback);
                }
            })
            .b(negativeResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .b();
        dialog.show();
    }

    public static AlertDialog createSettingsDialog(final Context context, final a_2 callback) {
        if (!isConfigured()) return null;
        return new AlertDialog.Builder(context)
                .a(false)
                .a(titleResId)
                .b(messageResId)
                .a(secondaryPositiveResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings(context, callback);
                    }
                }).c();
    }

    private static void openPermissionSettings(Context context, a_2 callback) {
        if (manufacturer.contains("xiaomi")) {
            openAppSettings(context);
        } else {
            AndPermission.a(context).a().a().a(callback).b();
        }
    }

    private static void openAppSettings(Context context) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static final class RationaleDialogHandler implements Rationale<List<String>> {

        private AlertDialog dialog;

        private static class InstanceHolder {
            private static final RationaleDialogHandler INSTANCE = new RationaleDialogHandler();
        }

        private RationaleDialogHandler() { }

        public static RationaleDialogHandler getInstance() {
            return InstanceHolder.INSTANCE;
        }

        @Override
        public void a(final Context context, final List<String> permissions, final RequestExecutor executor) {
            if (!isConfigured()) return;
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(context)
                    .a(false)
                    .a(titleResId)
                    .b(messageResId)
                    .a(positiveResId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.b();
                        }
                    })
                    .b(negativeResId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.c();
                        }
                    }).c();
            }
        }
    }

    public static void requestWithRxPermissions(PermissionCallback callback, RxPermissions rxPermissions, String... permissions) {
        if (permissions == null || permissions.length == 0) return;
        List<String> noPermissions = new ArrayList<>();
        for (String permission: permissions) {
            if (rxPermissions.isGranted(permission)) continue; // already granted
            noPermissions.add(permission); // permissions need to request
        }
        if (noPermissions.isEmpty()) {
           callback.onGranted();
        } else {
            rxPermissions
                .requestEach(noPermissions.toArray(new String[noPermissions.size()]))
                .buffer(permissions.length)
                .subscribe(new Observer<List<Permission>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<Permission> permissions) {
                        for (Permission permission: permissions) {
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    Logger.info("Request permissions failure");
                                    callback.onDenied(Arrays.asList(permission.name));
                                } else {
                                    Logger.info("Request permissions failure with ask never again");
                                    callback.onPermanentlyDenied(Arrays.asList(permission.name));
                                }
                                return;
                            }
                        }
                        Logger.info("Request permissions success");
                        callback.onGranted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.logThrowable(throwable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        }
    }

    private static boolean isConfigured() {
        return !(titleResId == 0
                || messageResId == 0
                || positiveResId == 0
                || negativeResId == 0
                || secondaryPositiveResId == 0);
    }

    public static abstract class ActivityPermissionCallback implements PermissionCallback {

        private Context context;

        public ActivityPermissionCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onDenied(List<String> permissions) {
            showSettingsDialog(context, null);
        }

        @Override
        public void onPermanentlyDenied(List<String> permissions) {
            showSettingsDialog(context, null);
        }
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied(List<String> permissions);
        void onPermanentlyDenied(List<String> permissions);
    }

    public interface SuccessCallback {
        void onRequestSuccess();
    }
}
