/*
 * Wraps runtime permission requests for the app and the dialogs shown when they are refused.
 * Requests go through AndPermission (requestPermissions and its wrappers) or RxPermissions
 * (requestWithRxPermissions), and both report to a PermissionCallback as granted, denied or
 * permanently denied. The dialog string ids are shared static state set by configureDialog; until
 * all five are non-zero, rationale dialogs are skipped and settings dialogs are not shown. From a
 * settings dialog, openPermissionSettings opens the system settings page and, if a SettingAction
 * is given, a ComebackWatcher runs it when the user returns to any activity of the app.
 */
package com.taltalia.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.taltalia.common.app.BaseApplication;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission.Group;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogSender {

    /**
     * The settings prompt last shown by showSettingsDialog, kept so that a second call while it is
     * still on screen does nothing.
     */
    private static AlertDialog dialog;

    /**
     * String resource ids used by every dialog here; 0 means unset, and isConfigured needs all
     * five to be non-zero.
     */
    private static int titleResId = 0;
    private static int messageResId = 0;
    private static int positiveResId = 0;
    private static int negativeResId = 0;
    private static int secondaryPositiveResId = 0;

    /**
     * Request code handed to AndPermission when it opens the settings page.
     */
    private static final int REQUEST_CODE_SETTING = 1001;

    /**
     * Lower-cased device manufacturer, read once when the class loads and used to pick how the
     * settings page is opened.
     */
    private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    /**
     * Must be called before any dialog can appear. positiveResId labels the rationale's proceed
     * button, while secondaryPositiveResId labels the button that opens settings in both settings
     * dialogs.
     */
    public static void configureDialog(int titleResId, int messageResId, int positiveResId, int negativeResId, int secondaryPositiveResId) {
        LogSender.titleResId = titleResId;
        LogSender.messageResId = messageResId;
        LogSender.positiveResId = positiveResId;
        LogSender.negativeResId = negativeResId;
        LogSender.secondaryPositiveResId = secondaryPositiveResId;
    }

    /**
     * Asks for the camera permission group through requestPermissions.
     */
    public static void requestPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, callback, Group.CAMERA);
    }

    /**
     * On Android Q and later nothing is requested and onGranted is called at once; on earlier
     * versions the storage group goes through requestPermissions.
     */
    public static void requestPermissionIfNeeded(Context context, PermissionCallback callback) {
        if (NetworkUtils.isAndroidQOrLater()) {
            callback.onGranted();
            return;
        }
        requestPermissions(context, callback, Group.STORAGE);
    }

    /**
     * onSend runs only once storage access is settled by requestPermissionIfNeeded; on either kind
     * of denial ActivityPermissionCallback shows the settings prompt instead and onSend is not
     * called.
     */
    public static void send(Context context, SendCallback sendCallback) {
        requestPermissionIfNeeded(context, new ActivityPermissionCallback(context) {
            @Override
            public void onGranted() {
                sendCallback.onSend();
            }
        });
    }

    /**
     * Same permission as requestAudio, but through RxPermissions, which skips the system request
     * when the permission is already granted.
     */
    public static void requestAudioWithRx(Activity activity, PermissionCallback callback) {
        requestWithRxPermissions(callback, new RxPermissions(activity), android.Manifest.permission.RECORD_AUDIO);
    }

    public static void requestAudio(Activity activity, PermissionCallback callback) {
        requestPermissions(activity, callback, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Coarse and fine location are requested together in one call.
     */
    public static void requestLocation(Context context, PermissionCallback callback) {
        requestPermissions(context, callback, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns without calling the callback at all when the context is null or no permission is
     * given, so callers cannot count on a callback always arriving. Otherwise AndPermission runs
     * the request, showing RationaleDialogHandler's dialog when the library asks for a rationale,
     * and the result goes to one of the three callback methods.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        if (context == null || permissions == null || permissions.length == 0) return;

        Logger.info("start requestPermission");
        AndPermission.with(context).runtime().permission(permissions).rationale(RationaleDialogHandler.getInstance()).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    Logger.info("onRequestPermissionSuccess");
                    callback.onGranted();
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Permissions the library reports as always denied, where the user chose not
                    // to be asked again, go to onPermanentlyDenied; any other denial can still be
                    // asked again and goes to onDenied.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        Logger.info("onRequestPermissionFailureWithNeverAskAgain");
                        callback.onPermanentlyDenied(permissions);
                    } else {
                        Logger.info("onRequestPermissionFailure");
                        callback.onDenied(permissions);
                    }
                }
            }).start();
    }

    /**
     * Shows a cancelable prompt whose positive button opens the permission settings and whose
     * negative button only closes it. Nothing is shown when the dialog ids are unset or the prompt
     * from an earlier call is still showing, so repeated denials don't stack dialogs.
     */
    public static void showSettingsDialog(final Context context, final SettingAction callback) {
        if (!isConfigured() || (dialog != null && dialog.isShowing())) {
            return;
        }

        dialog = new AlertDialog.Builder(context)
            .setTitle(titleResId)
            .setMessage(messageResId)
            .setPositiveButton(secondaryPositiveResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPermissionSettings(context, callback);
                }
            })
            .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
        dialog.show();
    }

    /**
     * Unlike showSettingsDialog, this dialog can't be dismissed with back or an outside touch and
     * has no negative button. It is shown at once and returned, and it isn't stored in the dialog
     * field, so each call makes a new one. Returns null when the ids are unset.
     */
    public static AlertDialog createSettingsDialog(final Context context, final SettingAction callback) {
        if (!isConfigured()) return null;
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(secondaryPositiveResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermissionSettings(context, callback);
                    }
                }).show();
    }

    /**
     * The watcher is registered before the settings page opens, so the next resume of an app
     * activity, when the user comes back, triggers the action.
     */
    private static void openPermissionSettings(Context context, SettingAction callback) {
        if (callback != null) {
            BaseApplication.getInstance().registerActivityLifecycleCallbacks(new ComebackWatcher(callback));
        }
        // When the manufacturer string contains the literal checked here, the app details page is
        // opened directly; on all other devices AndPermission picks the settings page and uses
        // REQUEST_CODE_SETTING.
        if (manufacturer.contains("xiaomi")) {
            openAppSettings(context);
        } else {
            AndPermission.with(context).runtime().setting().start(REQUEST_CODE_SETTING);
        }
    }

    private static void openAppSettings(Context context) {
        if (context == null) return;
        Intent intent = new Intent();
        // NEW_TASK is needed because context may not be an Activity, and starting an activity from
        // a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI naming this app makes the settings screen open on this app's own details.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * One shared rationale handler, so a single rationale dialog is tracked across all requests.
     */
    public static final class RationaleDialogHandler implements Rationale<List<String>> {

        private AlertDialog dialog;

        /**
         * Holder idiom: INSTANCE is created once, lazily, when getInstance first loads the holder
         * class.
         */
        private static class InstanceHolder {
            private static final RationaleDialogHandler INSTANCE = new RationaleDialogHandler();
        }

        private RationaleDialogHandler() { }

        public static RationaleDialogHandler getInstance() {
            return InstanceHolder.INSTANCE;
        }

        @Override
        public void showRationale(final Context context, final List<String> permissions, final RequestExecutor executor) {
            if (!isConfigured()) {
                executor.execute();
                return;
            }
            // A rationale already on screen is not shown twice; the new request is continued at
            // once instead.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.execute();
                        }
                    })
                    .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.cancel();
                        }
                    }).show();
            } else {
                // the same rationale is on screen already
                executor.execute();
            }
        }
    }

    /**
     * Drops permissions that are already granted; if none remain, onGranted is called
     * synchronously and no request is made. Otherwise the first refused permission decides the
     * outcome and only its name is reported. If a rationale should be shown it is an ordinary
     * denial; otherwise the user chose never ask again. Example: with A and B asked and B already
     * granted, only A is requested, and A refused with a rationale pending gives onDenied([A]).
     */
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
            // requestEach emits one Permission per requested name, and buffer gathers them into
            // one list so onNext judges them together. The buffer size is the full input count,
            // which can exceed the number requested; in that case the list is emitted when the
            // stream completes rather than when the buffer fills.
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
                        // Errors are only logged, and the callback gets no result.
                        Logger.logThrowable(throwable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        }
    }

    /**
     * True only when configureDialog has set all five dialog ids to non-zero values.
     */
    private static boolean isConfigured() {
        return !(titleResId == 0
                || messageResId == 0
                || positiveResId == 0
                || negativeResId == 0
                || secondaryPositiveResId == 0);
    }

    /**
     * Base callback for callers that only handle success: both kinds of denial show the settings
     * prompt with no return action, and subclasses supply onGranted.
     */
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

    /**
     * At most one of these is called per request.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied(List<String> permissions);
        void onPermanentlyDenied(List<String> permissions);
    }

    public interface SendCallback {
        void onSend();
    }

    /**
     * Run after the user returns from the settings page opened from a settings dialog.
     */
    public interface SettingAction {
        void onAction();
    }

    // Runs the action once, when an activity of the app is resumed after the settings page
    private static class ComebackWatcher implements Application.ActivityLifecycleCallbacks {
        private final SettingAction action;

        ComebackWatcher(SettingAction action) {
            this.action = action;
        }

        /**
         * Unregistering before running the action means a resume caused inside the action won't
         * run it again.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            BaseApplication.getInstance().unregisterActivityLifecycleCallbacks(this);
            action.onAction();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
