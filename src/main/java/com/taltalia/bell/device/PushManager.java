/*
 * Manages per-device push alarm settings and the local call log. sendAlarmSettingWithDelay chains
 * three steps: an optional 5-second timer, then queryPushEnabled, which answers from the device's
 * cached push type or looks it up and caches it, then pushAlarmSetting, which opens or closes push
 * on the remote service and stores the chosen setting in BellDatabase. pushObserver passes the
 * result to a ViewCallback on the main thread. The call-log methods wrap BellDatabase reads in
 * Observables or pass writes straight through. One shared instance serves every caller, so its
 * disposables collection spans all requests.
 */
package com.taltalia.bell.device;

import android.content.Context;

import com.google.gson.Gson;
import com.sydefen.LTPushSevices;
import com.sydefen.net.INetResponse;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.gson.DevicePushType;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.RxEmitterUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PushManager {

    private PushManager() {
    }

    public static PushManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialisation guarantees it is built once.
     */
    private static class SingletonHolder {
        private static final PushManager instance = new PushManager();
    }


    /**
     * 保存设备推送类型到本地
     *
     * @param pushType 推送类型
     * @param context  上下文
     * @param device   设备信息
     */
    private void savePushType(int pushType, Context context, DeviceBean device) {
        // The push type is cached on the bean, so a later queryPushEnabled call on the same object
        // answers without a lookup, since any value other than -1 counts as known.
        device.setAlarmCount(pushType);
        // Opens and closes its own BellDatabase, unlike the call-log methods that work on a
        // database the caller passes in.
        BellDatabase database = new BellDatabase(context);
        // set push status
        database.updateAlarmCount(device.getGid(), pushType);
        database.close();
    }

    /**
     * Uses the caller's database and leaves closing it to the caller.
     */
    public void saveCallLog(BellDatabase database, AlarmBean callLog) {
        database.insertCallLog(callLog);
    }

    /**
     * The list is read when subscribed, on the subscribing thread since no subscribeOn is set; the
     * single list and the completion are then delivered on the main thread.
     */
    public Observable<ArrayList<AlarmBean>> loadCallLogs(BellDatabase database) {
        return Observable.create(new ObservableOnSubscribe<ArrayList<AlarmBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<AlarmBean>> emitter) {
                ArrayList<AlarmBean> callLogs = database.loadCallLogs();
                Logger.info("list size = " + callLogs.size());
                emitter.onNext(callLogs);
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads on the io scheduler and delivers on the main thread; exactly one AlarmBean is emitted
     * before completion.
     */
    public Observable<AlarmBean> findCallLog(BellDatabase database, String date) {
        return Observable.create(new ObservableOnSubscribe<AlarmBean>() {
            @Override
            public void subscribe(ObservableEmitter<AlarmBean> emitter) {
                emitCallLog(database, date, emitter);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void emitCallLog(BellDatabase db, String date, ObservableEmitter emitter) {
        // The first call log whose getDate() equals date wins. If none matches, a new
        // AlarmBean is emitted instead of an error, so subscribers always get exactly one item.
        ArrayList<AlarmBean> callLogs = db.loadCallLogs();
        Logger.info("list size = " + callLogs.size());
        AlarmBean callLog = null;
        for (AlarmBean item : callLogs) {
            if (item.getDate().equals(date)) {
                callLog = item;
                break;
            }
        }
        if (callLog == null) callLog = new AlarmBean();
        emitter.onNext(callLog);
        emitter.onComplete();
    }

    /**
     * deleteType is passed through unchanged; its meaning is decided by
     * BellDatabase.deleteCallLog.
     */
    public void deleteCallLog(BellDatabase database, String date, int deleteType) {
        database.deleteCallLog(date, deleteType);
    }

    /**
     * Opens its own database, so callers need none in hand; all call logs are removed.
     */
    public void clearCallLogs(Context context) {
        BellDatabase database = new BellDatabase(context);
        database.clearCallLogs();
        database.close();
    }


    /**
     * Same as sendAlarmSettingWithDelay with no wait before the query.
     */
    public void sendAlarmSetting(Context context, DeviceBean device, int settingIndex, final ViewCallback callback) {
        sendAlarmSettingWithDelay(context, device, settingIndex, false, callback);
    }

    public void sendAlarmSettingWithDelay(
            final Context context,
            final DeviceBean device,
            final int settingIndex,
            final boolean withDelay,
            final ViewCallback callback
    ) {
        // Progress is shown synchronously before anything is scheduled, so the dialog stays up
        // through the 5-second wait; pushObserver later closes it through onSuccess or
        // hideProgress.
        callback.showProgress();
        // withDelay true waits 5 seconds and false emits at once; the single timer tick only
        // starts the chain.
        Observable.timer(withDelay ? 5 : 0, TimeUnit.SECONDS)
                .flatMap(new Function<Long, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Long aLong) throws Exception {
                        // The push state is read before every change, so a device with alarm count
                        // -1 is looked up first.
                        return queryPushEnabled(context, device);
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Boolean enabled) throws Exception {
                        // The server depends on the current state. If enabled is false (alarm
                        // count 0), useLtcnServer is true and the LTCN URL type is used. If
                        // enabled is true (count 2), the TDFR URL type is used.
                        return pushAlarmSetting(context, device, settingIndex, !enabled);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushObserver(callback));
    }

    /**
     * Emits one "ok" and completes when the service answers 1, or errors with the result code
     * otherwise; the work starts on the io scheduler.
     */
    private Observable<Object> pushAlarmSetting(final Context context,
                                                final DeviceBean device,
                                                final int setting, final boolean useLtcnServer) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) {
                Logger.info("sendAlarmSettingData: " + device.toString());
                com.sydefen.net.DeviceBean sydefenDevice = device.toSydefenDevice();
                // The setting index selects the alarm type code sent to the service, so setting
                // must be a valid index into presetCodes.
                sydefenDevice.alarmtype = AppConstants.presetCodes[setting];
                // Indices 0 to 2 open push with the selected alarm type, and 3 closes push.
                switch (setting) {
                    case 0:
                    case 1:
                    case 2:
                        LTPushSevices.getSingleton().openDevicePushSever(sydefenDevice, new INetResponse() {
                            @Override
                            public void onResult(int result) {
                                Logger.info("open push ans : " + result);
                                if (result == 1) {
                                    // Only after the service confirms, the setting index itself,
                                    // not the alarm type code, is stored as the device's alarm
                                    // switch.
                                    saveStatusByDevno(context, device.getGid(), setting);
                                    emitter.onNext("ok");
                                    emitter.onComplete();
                                } else {
                                    // The error reaches pushObserver.onError, which hides progress
                                    // instead of reporting success.
                                    RxEmitterUtils.emitError(emitter, result);
                                }
                            }

                            @Override
                            public void onJsonObject(String json) {
                                // Only logged; success is decided by onResult alone.
                                Logger.info("onJsonObject: " + json);
                            }
                        }, useLtcnServer ? LTPushSevices.COUNTRY_URL_TYPE_LTCN : LTPushSevices.COUNTRY_URL_TYPE_TDFR);
                        break;
                    case 3:
                        // Closing push follows the same rule: result 1 stores index 3 and
                        // completes, and any other result errors.
                        LTPushSevices.getSingleton().closeDevicePushSever(sydefenDevice, new INetResponse() {
                            @Override
                            public void onResult(int result) {
                                Logger.info("close push ans : " + result);
                                if (result == 1) {
                                    saveStatusByDevno(context, device.getGid(), setting);
                                    emitter.onNext("ok");
                                    emitter.onComplete();
                                } else {
                                    RxEmitterUtils.emitError(emitter, result);
                                }
                            }

                            @Override
                            public void onJsonObject(String json) {
                                Logger.info("onJsonObject: " + json);
                            }
                        }, useLtcnServer ? LTPushSevices.COUNTRY_URL_TYPE_LTCN : LTPushSevices.COUNTRY_URL_TYPE_TDFR);
                        break;
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits whether push is on for the device. An alarm count other than -1 is answered straight
     * from the bean, with 0 meaning off, and needs no network call; only -1 leads to a lookup.
     */
    public Observable<Boolean> queryPushEnabled(final Context context, final DeviceBean device) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                Logger.info("device push type: " + device.getAlarmCount());
                // -1 marks a device whose push type has not yet been stored; savePushType replaces
                // it, so the lookup happens once per bean.
                if (device.getAlarmCount() == -1) {
                    // For an old device the status is fetched from the service by gid; otherwise a
                    // default type is stored.
                    if (isOldDevice(context, device.getGid())) {
                        List<String> devnoList = new ArrayList<>();
                        devnoList.add(device.getGid());
                        LTPushSevices.getSingleton().getTdOldDevList(devnoList, new INetResponse() {
                            @Override
                            public void onResult(int result) {
                                Logger.info("onResult = " + result);
                                // Only a negative result ends the stream here; for other results
                                // the value comes from onJsonObject.
                                if (result < 0) {
                                    RxEmitterUtils.emitError(emitter, "result : " + result);
                                }
                            }

                            @Override
                            public void onJsonObject(String json) {
                                Logger.info("onJsonObject = " + json);
                                DevicePushType pushType = new Gson().fromJson(json, DevicePushType.class);
                                boolean eventNotification;
                                // The reply must list at least one device and the first entry must
                                // carry this gid; otherwise the stream errors rather than using a
                                // default.
                                if (pushType != null
                                        && pushType.getDlist() != null
                                        && pushType.getDlist().size() >= 1
                                        && pushType.getDlist().get(0).getDevno().equals(device.getGid())
                                ) {
                                    int status = pushType.getDlist().get(0).getStatus();
                                    savePushType(status, context, device);
                                    // For example, status 0 is cached as 0 and emits false, while
                                    // status 1 is cached as 1 and emits true.
                                    eventNotification = status != 0;
                                    emitter.onNext(eventNotification);
                                    emitter.onComplete();
                                } else {
                                    RxEmitterUtils.emitError(emitter, "not found device type");
                                }
                            }
                        });
                    } else {
                        //其他型号设备
                        Logger.info("another");
                        // Type 2 is cached on the bean and in the database, so the next query for
                        // this bean emits true from the cached count without reaching this branch.
                        savePushType(2, context, device);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                } else {
                    // For example, count 0 emits false and count 2 emits true.
                    emitter.onNext(device.getAlarmCount() != 0);
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private boolean isOldDevice(Context context, String devno) {
        return false;
    }

    /**
     * Lives as long as the singleton and is shared by every sendAlarmSettingWithDelay call.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Turns the chain's outcome into ViewCallback calls: completion means success, and any error
     * from the lookup or the push, including a result code other than 1, ends in hideProgress.
     */
    private Observer<Object> pushObserver(final ViewCallback callback) {
        return new Observer<Object>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                // Subscriptions are collected here so they can be disposed together; each one
                // leaves the collection when it ends.
                disposable = d;
                disposables.add(d);
            }

            // The "ok" value is ignored; completion alone signals success.
            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("set push fail : " + e.getMessage());
                // delete removes the entry without disposing it, because the stream has already
                // ended.
                disposables.delete(disposable);
                callback.hideProgress();
            }

            @Override
            public void onComplete() {
                Logger.info("set push success");
                disposables.delete(disposable);
                // Success calls onSuccess only, with no payload; hideProgress is left for the
                // error path above.
                callback.onSuccess(null);
            }
        };
    }


    /**
     * Stores the setting index as the device's alarm switch; it is called only after the service
     * answers 1.
     */
    private void saveStatusByDevno(Context context, String devno, int status) {
        BellDatabase database = new BellDatabase(context);
        database.updateAlarmSwitch(devno, status);
        database.close();
    }
}
