/*
 * Migrates stored app data on an I/O thread and reports through a ViewCallback: migrate shows
 * progress, runs createMigrationObservable, and on the main thread either calls onSuccess(null) or
 * logs the error and hides progress. The migration switches on the stored app version and falls
 * through from -1 to 1 to 2, so an older install runs every later step. Those steps move settings
 * from the "config" preferences into the database, rename thumbnail folders, then store version 2.
 * When AppFlags.isEncryptionEnabled is true, encryptRecords then encrypts device and call-log rows
 * once, tracked by a separate encryption version, before the stream completes.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device.PushManager;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.FileUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataMigrator {

    /**
     * The holder class creates the single instance on the first call.
     */
    public static DataMigrator getInstance() {
        return InstanceHolder.instance;
    }

    private DataMigrator() {

    }

    private static class InstanceHolder{
        private static final DataMigrator instance = new DataMigrator();
    }

    public void migrate(final Context context, final ViewCallback callback) {
        // Progress is shown before subscribing; only onError hides it, while completion reports
        // through onSuccess(null).
        callback.showProgress();
        createMigrationObservable(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object t) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logThrowable(e);
                        Logger.error("change fail : " + e.getMessage());
                        callback.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        callback.onSuccess(null);
                        Logger.error("change success ");
                    }
                });
    }

    private Observable<Object> createMigrationObservable(final Context context) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // One database instance is shared by every step and by encryptRecords, and it is
                // closed only at the end, either directly or from the encryption callback.
                final BellDatabase db = new BellDatabase(context);
                Logger.info("App version : " + ConfigPreferences.getInstance(context).getVersion());
                // The cases have no break until case 2, so -1 runs all three blocks, 1 runs the
                // last two, and 2 only stores the version again; any other value skips the switch
                // entirely.
                switch (ConfigPreferences.getInstance(context).getVersion()) {
                    case -1:
                        // 先暂停推送,然后获取SharedPreference所有的key值，然后顺序进行迁移
                        boolean tempIsEncrypt = AppFlags.isEncryptionEnabled;
                        // The encryption flag is off for the device loop and
                        // clearCallLogCredentials below, and is restored from tempIsEncrypt before
                        // the preference cleanup.
                        if (AppFlags.isEncryptionEnabled) {
                            AppFlags.isEncryptionEnabled = false;
                        }
                        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                        Map<String, Object> spData = (Map<String, Object>) sp.getAll();
                        List<DeviceBean> deviceList = DeviceManager.getInstance().loadDevices(db);
                        for (DeviceBean deviceBean : deviceList) {
                            // Both the ring and move keys must exist as booleans for every device;
                            // a missing one fails unboxing and sends the whole migration to
                            // onError.
                            boolean isRingOn = (boolean) spData.get("ring" + deviceBean.getGid());
                            boolean isMoveOn = (boolean) spData.get("move" + deviceBean.getGid());
                            // Combines the two switches into one value: ring and move on give 3,
                            // ring only gives 1, move only gives 0, neither gives 2.
                            int optionFlag;
                            if (isRingOn) {
                                optionFlag = isMoveOn ? 3 : 1;
                            } else {
                                optionFlag = isMoveOn ? 0 : 2;
                            }
                            db.updateAlarmSwitch(deviceBean.getGid(), optionFlag);
                            // A missing lock number, like a missing sss entry below, defaults to
                            // 1.
                            int lockNumber = spData.get("lock_number" + deviceBean.getGid()) != null ? (int) spData.get("lock_number" + deviceBean.getGid()) : 1;
                            db.updateReserve3(deviceBean.getGid(), lockNumber);
                            String deviceVersionInfo = spData.get(deviceBean.getGid() + "_version") != null ? "" + spData.get(deviceBean.getGid() + "_version") : "";
                            // A stored value with exactly one comma, such as "1.0,2.0", is saved
                            // as two parts; any other shape, including an empty string, leaves the
                            // version unchanged.
                            String[] versionInfo = deviceVersionInfo.split(",");
                            if (versionInfo.length == 2) {
                                db.updateVersion(deviceBean.getGid(), versionInfo[0], versionInfo[1]);
                            }
                            int sssDefence = spData.get(deviceBean.getGid() + "_sss") != null ? (int) spData.get(deviceBean.getGid() + "_sss") : 1;
                            db.updateReserve1(deviceBean.getGid(), sssDefence);
                            // Each device's alarm count is reset to -1.
                            db.updateAlarmCount(deviceBean.getGid(), -1);
                        }
                        db.clearCallLogCredentials();
                        AppFlags.isEncryptionEnabled = tempIsEncrypt;
                        SharedPreferences.Editor editor = sp.edit();
                        // Every key except LAK and LAKN is removed when either the key or the
                        // string form of its value contains "cg"; all removals take effect
                        // together in the single commit.
                        for (Object keyObj : spData.keySet()) {
                            String key = String.valueOf(keyObj);
                            if (keyObj.equals("LAK") || keyObj.equals("LAKN")) {
                                Logger.info("skip");
                            } else {
                                if (key.contains("cg")) {
                                    editor.remove(key);
                                } else {
                                    boolean isContain = String.valueOf(spData.get(keyObj)).contains("cg");
                                    if (isContain) {
                                        editor.remove(key);
                                    }
                                }
                            }
                        }
                        editor.commit();
                    // Reached directly for version 1 or by falling through from -1.
                    case 1:
                        Logger.info("encrypt thumbnail start");
                        String storeDir = ((BellApplication) BellApplication.getInstance()).getThumbnailDir();
                        if (!FileUtils.isEmpty(storeDir)) {
                            File fileDir = new File(storeDir);
                            // Each entry in the thumbnail folder is treated as a device folder:
                            // its first listed file is renamed to "0", then the folder is renamed
                            // to the StringUtils.encrypt form of its name. Paths are built by
                            // appending names to storeDir, so storeDir must end with a separator.
                            String[] files = fileDir.list();
                            for (String fileName : files) {
                                File deviceFile = new File(storeDir + fileName);
                                Logger.info("temp file = " + deviceFile);
                                String tempFileName = deviceFile.getName();
                                String[] thumbnailList = deviceFile.list();
                                boolean initResult = false;
                                // An empty device folder keeps initResult false but is still
                                // renamed.
                                if (thumbnailList.length > 0) {
                                    File firstThumbnail = new File(storeDir + tempFileName + "/" + thumbnailList[0]);
                                    Logger.info("inner file " + thumbnailList[0]);
                                    initResult = firstThumbnail.renameTo(new File(storeDir + tempFileName + "/" + "0"));
                                }
                                boolean encryptResult = deviceFile.renameTo(new File(storeDir + StringUtils.encrypt(tempFileName)));
                                Logger.info("rename result = " + initResult + " " + encryptResult);
                            }
                        }
                        Logger.info("encrypt thumbnail end");

                    case 2:
                        // Once 2 is stored, later runs take only this case.
                        ConfigPreferences.getInstance(context).setVersion(2);
                        break;
                }
                // When encryption is on, completion comes only through the callback's onError, which
                // also closes the database.
                if (AppFlags.isEncryptionEnabled) {
                    encryptRecords(context, db, new ProgressDialogCallback() {
                        @Override
                        public void onError(Object error) {
                            // super.onError still runs before the database is closed and the
                            // stream completes.
                            super.onError(error);
                            db.close();
                            emitter.onComplete();
                        }
                    });
                } else {
                    db.close();
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Encryption version -1 encrypts device and call-log rows, sets it to 1 and recurses. The recursion
     * lands in case 1, whose onError(null) is the completion signal. For any other value the
     * callback is not invoked, so the caller does not complete.
     */
    private void encryptRecords(final Context context, final BellDatabase db, ViewCallback callback) {
        switch (ConfigPreferences.getInstance(context).getEncryptionVersion()) {
            case -1:
                // The flag stays false while device and call-log rows are rewritten and becomes
                // true again only inside the call-log consumer, just before the recursive call.
                AppFlags.isEncryptionEnabled = false;
                Logger.info("is encrypt : " + AppFlags.isEncryptionEnabled);
                Logger.info("encrypt device start");
                List<DeviceBean> devices = DeviceManager.getInstance().loadDevices(db);
                // Name, gid, user name and password of each device are encrypted and written back
                // by row id, one statement per device.
                for (DeviceBean bean : devices) {
                    String mName = StringUtils.encrypt(bean.getDeviceName());
                    String mGid = StringUtils.encrypt(bean.getGid());
                    String mUsername = StringUtils.encrypt(bean.getUserName());
                    String mPassword = StringUtils.encrypt(bean.getPassword());
                    Object[] args = new Object[]{mName, mGid, mUsername, mPassword, bean.getDeviceId()};
                    db.execSqlWithArgs("update tb_device set _name=?,_gid=?,_username=?,_passwd=? where _id=?", args);
                }
                Logger.info("encrypt device end");
                Logger.info("encrypt call start");
                // The recursion, and with it the completion signal, happens inside this consumer,
                // so both occur only if loadCallLogs emits a list.
                PushManager.getInstance().loadCallLogs(db)
                        .subscribe(new Consumer<ArrayList<AlarmBean>>() {
                            @Override
                            public void accept(ArrayList<AlarmBean> alarmBeanList) {
                                for (AlarmBean bean : alarmBeanList) {
                                    String mGid = bean.getGid();
                                    String mName = bean.getDeviceName();
                                    mGid = StringUtils.encrypt(mGid);
                                    mName = StringUtils.encrypt(mName);
                                    // Call-log rows are matched by alarm id, and only gid and name
                                    // are encrypted.
                                    Object[] args = new Object[]{mGid, mName, Integer.valueOf(bean.getAlarmId())};
                                    db.execSqlWithArgs("update tb_call_log set _gid=?,_name=? where _id=?", args);
                                }
                                Logger.info("encrypt call end");
                                // The flag is restored and the version is stored before recursing, so the
                                // second pass takes case 1 instead of encrypting again.
                                AppFlags.isEncryptionEnabled = true;
                                ConfigPreferences.getInstance(context).setEncryptionVersion(1);
                                encryptRecords(context, db, callback);
                            }
                        });


                break;
            case 1:
                callback.onError(null);
        }
    }
}
