/*
 * Singleton, created when getInstance is first called. Database methods open their own
 * BellDatabase and close it before returning, and report through the ViewCallback straight away on
 * the caller's thread. Device requests (sync time, change password, unlock) go through request:
 * progress first, then the DeviceController answer converted by a StatusCallback into an
 * Observable that is observed on the main thread. Those subscriptions are collected so cancelAll
 * can drop them.
 */
package com.taltalia.bell.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device2.DeviceController;
import com.taltalia.bell.device2.StatusCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceModifyInfo;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.RxEmitterUtils;

import glnk.media.GlnkDataSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Saved devices (over BellDatabase) and the requests sent to them. A request's failure reaches its
 * ViewCallback's onFailure as a message to show.
 */
public class DeviceManager {
    /**
     * Requests still waiting for the device; cancelAll drops them all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Private so the only instance is the one in SingletonHolder.
     */
    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance, and class
     * loading makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final DeviceManager instance = new DeviceManager();
    }

    /**
     * Outcome of comparing a device's installed firmware with the available one.
     */
    public interface ActionCallback {
        /** A newer build is available. */
        void onUpgradeAvailable();

        /** No newer firmware is known. */
        void onNoUpgrade();

        /** A newer release is available: the installed one is too old, an upgrade is asked for. */
        void onUpgradeRequired();
    }

    public List<DeviceBean> loadDevices(BellDatabase database) {
        // The caller owns the database and closes it.
        return database.loadDevices(null);
    }

    public List<DeviceBean> loadDevices(Context context) {
        BellDatabase database = new BellDatabase(context);
        // This overload opens and closes its own database around the load.
        List<DeviceBean> devices = loadDevices(database);
        database.close();
        return devices;
    }

    /**
     * Refills the device list and has the SDK watch each device, so their states get reported.
     */
    public void queryDevices(BellDatabase database, ArrayList<DeviceBean> devices) {
        database.loadDevices(devices);
        for (DeviceBean device : devices) {
            // Every loaded device's GID is passed to SdkManager.
            SdkManager.getInstance().addGid(device.getGid());
        }
    }

    /**
     * @param type 1: by ID, 2: by GID, 3: by name
     */
    public DeviceBean findDevice(Context context, String key, int type) {
        BellDatabase database = new BellDatabase(context);
        DeviceBean device = database.findDevice(database, key, type);
        database.close();
        return device;
    }

    /**
     * Checks run in order name, password, empty GID, then an existing device with the same GID
     * (lookup type 2); the first failure is reported and nothing is saved.
     */
    public void addDevice(Context context, DeviceBean device, ViewCallback callback) {
        String error = checkFields(context, device.getDeviceName(), device.getPassword());
        if (error == null && TextUtils.isEmpty(device.getGid())) {
            error = context.getString(R.string.DM_add_uid_error);
        } else if (error == null && findDevice(context, device.getGid(), 2) != null) {
            error = context.getString(R.string.key_device_exist);
        }
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        BellDatabase database = new BellDatabase(context);
        // The device is saved before SdkManager learns its GID, and onSuccess gets the same
        // object.
        database.insertDevice(device);
        database.close();
        SdkManager.getInstance().addGid(device.getGid());
        callback.onSuccess(device);
    }

    public void updateDevice(Context context, DeviceBean device, DeviceModifyInfo info, ViewCallback callback) {
        String error = checkFields(context, info.getDeviceName(), info.getDevicePassword());
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        // The object is changed in memory before the database write, so the caller's bean shows
        // the new values once onSuccess runs.
        device.setDeviceName(info.getDeviceName());
        device.setUserName(info.getUserName());
        device.setPassword(info.getDevicePassword());
        device.setGid(info.getDeviceSerial());
        device.setChannelCount(info.getDeviceChannel());
        BellDatabase database = new BellDatabase(context);
        database.updateDevice(device);
        database.close();
        callback.onSuccess(device);
    }

    private String checkFields(Context context, String name, String password) {
        if (TextUtils.isEmpty(name)) {
            return context.getString(R.string.key_no_name_hint);
        }
        // A name is checked before a password, so with both empty only the name message is
        // returned.
        return TextUtils.isEmpty(password) ? context.getString(R.string.DM_Input_Pwd) : null;
    }

    public void deleteDevice(Context context, DeviceBean device) {
        BellDatabase database = new BellDatabase(context);
        database.deleteDevice(device.getDeviceId());
        database.close();
    }

    /**
     * Stores the installed and the available firmware version ("installed,available").
     */
    public void updateVersion(Context context, DeviceBean device, String version, String newVersion) {
        BellDatabase database = new BellDatabase(context);
        database.updateVersion(device.getGid(), version, newVersion);
        database.close();
    }

    /**
     * Compares the stored "installed,available" versions as DeviceUpgradeActivity does (as numbers):
     * no newer one, or none readable, fails the check. Which upgrades are required the code does not
     * say: a newer V or R part of two 9-digit versions (VvvvRrrrBbbb) asks for the upgrade, any other
     * newer version only offers it.
     */
    public void checkDeviceState(Context context, DeviceBean device, ActionCallback callback) {
        // String.valueOf turns a null version into "null", one field, so it counts as no upgrade;
        // "100020003,100030001" splits into two numbers and 100030001 is newer.
        String[] versions = String.valueOf(device.getVersion()).split(",");
        boolean newer;
        try {
            // A missing comma, an empty field or a number beyond int range all end as false.
            newer = versions.length == 2 && Integer.valueOf(versions[1]) > Integer.valueOf(versions[0]);
        } catch (NumberFormatException e) {
            newer = false;
        }
        if (!newer) {
            callback.onNoUpgrade();
        } else if (versions[0].length() == 9 && versions[1].length() == 9
                && versions[1].substring(0, 6).compareTo(versions[0].substring(0, 6)) > 0) {
            callback.onUpgradeRequired();
        } else {
            callback.onUpgradeAvailable();
        }
    }

    public void syncTime(Context context, DeviceBean device, ViewCallback callback) {
        // Errors from the device arrive as a status; on success the same device object is emitted
        // and onSuccess receives it.
        request(callback, emitter -> DeviceController.getInstance(context).syncTime(device.toDeviceModel(), deviceResult(emitter, device)));
    }

    /**
     * Changes the device's password on the device, then in the database and in device.
     */
    public void changePassword(Context context, DeviceBean device, String oldPwd, String newPwd, String confirmPwd, ViewCallback callback) {
        // Both checks run before any request, so an empty or unconfirmed password never reaches
        // the device.
        if (TextUtils.isEmpty(newPwd)) {
            callback.onFailure(context.getString(R.string.DM_Input_Pwd));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            callback.onFailure(context.getString(R.string.DM_Device_OldPwd_Error));
            return;
        }
        request(callback, emitter -> DeviceController.getInstance(context).sendCredentials(device.toDeviceModel(), oldPwd, newPwd, new StatusCallback() {
            @Override
            public void notifyStatus(int status) {
                Logger.info("change password failed: " + status);
                // Any status counts as failure here, and the message shown is the fixed
                // password-change failure text.
                RxEmitterUtils.emitError(emitter, context.getString(R.string.DM_EditPwd_Fail));
            }

            @Override
            public void notifyData(Object data) {
                // The database is updated before the bean and before onNext, so onSuccess sees a
                // device already holding the new password.
                BellDatabase database = new BellDatabase(context);
                database.updateDevicePassword(device, newPwd);
                database.close();
                device.setPassword(newPwd);
                emitter.onNext(device);
                emitter.onComplete();
            }
        }));
    }

    /**
     * Opens lock lockNo over the live view's channel. The device's answer reaches the live view's
     * own listener; this callback hears only a timeout (status 4), as a failure.
     *
     * @param isGlnk the device is in high-security password mode: the SDK's lock request is used
     */
    public void unlockDevice(Context context, DeviceBean device, GlnkDataSource dataSource, String pwd, int lockNo, boolean isGlnk, ViewCallback callback) {
        Logger.info("unlock " + device.getGid() + " lock " + lockNo);
        // Errors from the unlock request reach the callback through deviceResult.
        request(callback, emitter -> DeviceController.getInstance(context).unlock(dataSource, pwd, lockNo, isGlnk, deviceResult(emitter, device)));
    }

    /**
     * Scans once a second for the given seconds; each scan gives the device hotspots ("UID" and
     * the GID, any GID when gid is empty) found.
     */
    public Observable<List<ScanResult>> scanWifi(int seconds, String gid) {
        WifiManager wifiManager = (WifiManager) BellApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null gid gives the prefix "UID", which matches every device hotspot.
        String prefix = "UID" + (gid == null ? "" : gid);
        // interval emits at 0, 1, 2 … seconds and take stops after the given count, so seconds = 5
        // gives five scans over about four seconds. Nothing runs until the caller subscribes.
        return Observable.interval(0, 1, TimeUnit.SECONDS).take(seconds).map(tick -> {
            // startScan does not wait for the scan, so getScanResults may still return an earlier
            // scan's results.
            wifiManager.startScan();
            List<ScanResult> hotspots = new ArrayList<>();
            for (ScanResult result : wifiManager.getScanResults()) {
                if (result.SSID != null && result.SSID.startsWith(prefix)) {
                    hotspots.add(result);
                }
            }
            return hotspots;
        });
    }

    public void cancelAll() {
        // clear disposes every pending request so its callback is no longer called, and the
        // container stays usable for later requests.
        disposables.clear();
    }

    /** Hands the device's answer on: an error status, or the device once it has done the request. */
    private static StatusCallback deviceResult(ObservableEmitter<Object> emitter, DeviceBean device) {
        return new StatusCallback() {
            @Override
            public void notifyStatus(int status) {
                RxEmitterUtils.emitError(emitter, status);
            }

            @Override
            public void notifyData(Object data) {
                // The data the device returns is not passed on; the callback gets the device bean.
                emitter.onNext(device);
                emitter.onComplete();
            }
        };
    }

    /**
     * Runs one device request under the callback's progress; results come on the main thread.
     */
    private void request(ViewCallback callback, ObservableOnSubscribe<Object> task) {
        // Progress is shown on the caller's thread before the task starts.
        callback.showProgress();
        // Observable.create runs the task on subscribe, so the device call starts here on the
        // current thread; only its results move to the main thread.
        Observable.create(task).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each request is added as it subscribes, so cancelAll can dispose of it.
                disposables.add(d);
            }

            @Override
            public void onNext(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable e) {
                // The message comes from the error that RxEmitterUtils.emitError raised, and it is
                // passed on to be shown.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
