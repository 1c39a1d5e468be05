/*
 * Application that, on creation, sets up name encryption, preferences, logging and permission
 * dialogs, and loads the debug flag. It also subscribes itself to EventBus, picks and creates
 * media directories for the running Android version, and registers push and Wi-Fi receivers. Alarm
 * messages posted on EventBus become an activity launch: CallinActivity when an activity is
 * already tracked, otherwise LoadingActivity. The log collector is handed buildInfo, which
 * assembles build data and the stored device list into one diagnostic text.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.CallinActivity;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.broadcast.PushReceiver;
import com.taltalia.bell.broadcast.WifiReceiver;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.AlarmMessageInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.push.PushManager;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.utils.ExternalStorageHelper;
import com.taltalia.common.AppConfig;
import com.taltalia.common.app.BaseApplication;
import com.taltalia.core.log.LogCollector;
import com.taltalia.core.util.FileUtil;
import com.taltalia.core.util.FileUtils;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.SsidUtil;
import com.taltalia.core.util.StringUtils;

import glnk.client.GlnkClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BellApplication extends BaseApplication {

    private String videoDir;
    private String imageDir;
    private String thumbnailDir;
    private String qrcodeDir;

    @Override
    public void onTerminate(){
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on real devices this cleanup
        // does not run.
        finishAllActivities();
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Runs first, so name encryption, the preference name and the log collector are configured
        // before the rest of onCreate.
        initSdkAndPermissions();

        DeviceState.isDebugMode = ConfigPreferences.getInstance().isDebugMode();
        // Registration lets onMessageReceive receive the AlarmMessageInfo events posted on the
        // default bus.
        EventBus.getDefault().register(this);

        Logger.info("enter onCreate()");
        initStorageDirs();
        SsidUtil.getInstance().init(this);
        registerPushReceiver();
        Logger.error("版本号: " + GlnkClient.getGlnkBuildDate());
    }

    private void registerPushReceiver(){
        PushReceiver pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sydefen.service.GPushServices");
        registerReceiver(pushReceiver, filter);
        // The push SDK is started only after its broadcast receiver is registered.
        PushManager.getInstance().initPushSdk(this);
        // the system's Wi-Fi broadcasts reach only receivers registered at run time
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(new WifiReceiver(), wifiFilter);
    }

    private void initStorageDirs() {
        // Below Android 10, files go to a folder named after the app on external storage. On
        // Android 10, they go to app-specific external directories, with thumbnails in the cache.
        // On 11 and later, they go to internal files, e.g. videoDir becomes filesDir + "/video/".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String sdCardPath = ExternalStorageHelper.getInstance().getExternalPath();
            String appDirPath = sdCardPath + File.separator + getString(R.string.app_name);
            Logger.debug("sdCardPath=" + sdCardPath);
            videoDir = appDirPath + File.separator + "video" + File.separator;
            imageDir = appDirPath + File.separator + "image" + File.separator;
            thumbnailDir = appDirPath + File.separator + "devThumbnail" + File.separator;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            FileUtil.createAppDir(getString(R.string.app_name));
            videoDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator;
            imageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
            thumbnailDir = getCacheDir() + File.separator + "devThumbnail" + File.separator;
        } else {
            videoDir = getFilesDir() + File.separator + "video" + File.separator;
            imageDir = getFilesDir() + File.separator + "image" + File.separator;
            thumbnailDir = getFilesDir() + File.separator + "devThumbnail" + File.separator;
        }
        // The QR code directory is in the cache on every version.
        qrcodeDir = getCacheDir() + File.separator + "qrcode" + File.separator;
        // Each path ends with a separator, and all four are created before any getter is used.
        FileUtils.createDir(imageDir);
        FileUtils.createDir(videoDir);
        FileUtils.createDir(thumbnailDir);
        FileUtils.createDir(qrcodeDir);
    }

    public String getVideoDir() {
        return videoDir;
    }

    public String getImageDir() {
        return imageDir;
    }

    public String getThumbnailDir() {
        return thumbnailDir;
    }

    public String getQrcodeDir() {
        return qrcodeDir;
    }

    @Override
    protected void onStarted(Activity activity) {

    }

    @Override
    protected void onStopped(Activity activity) {

    }

    /**
     * MAIN thread mode makes startActivity run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(AlarmMessageInfo alarmMessageInfo) {
        Logger.error("onMessageReceive = " + alarmMessageInfo.getAlarmTime());
        Intent intent = new Intent();
        intent.putExtra("intent_alarm_message_info", alarmMessageInfo);
        // If any activity is tracked, the call screen opens directly; otherwise the app starts
        // through LoadingActivity with the same extra.
        if (getActivityCount() > 0) {
            intent.setClass(this, CallinActivity.class);
        } else {
            intent.setClass(this, LoadingActivity.class);
        }
        // Starting an activity from the Application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void initSdkAndPermissions() {
        if (AppFlags.isEncryptionEnabled) {
            StringUtils.enableNameEncryption();
        }
        AppConfig.getInstance().setPreferenceName("com.extel.extelconnect");

        // The stored debug setting configures the collector, and buildInfo is passed as a method
        // reference to produce its header text.
        LogCollector.getInstance().init(ConfigPreferences.getInstance().isDebugMode(), this::buildInfo);

        // Resource ids for the title, message and three buttons of the dialog shown when a
        // permission is missing.
        LogSender.configureDialog(R.string.permission_title_permission_failed,
                R.string.permission_message_permission_failed,
                R.string.permission_resume, R.string.CL_Cancel,
                R.string.TB_Setting);
    }

    private String buildInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("编译时间 ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        // Formats a fixed epoch-millisecond constant, not the current time.
        sb.append(sdf.format(new Date(1620439651892L)));
        sb.append("\n");
        sb.append("SDK版本号 ").append(GlnkClient.getGlnkBuildDate());
        sb.append("\n");
        sb.append("App Version Code: ").append(17);
        sb.append("\n");
        sb.append("App APPLICATION_ID: ").append("com.extel.extelconnect");
        sb.append("\n");
        sb.append("\n设备信息:");
        sb.append(getDeviceListInfo());
        return sb.toString();
    }

    private String getDeviceListInfo() {
        StringBuilder sb = new StringBuilder();
        // Adds one line per stored device with name, cloud id and version, or a single "no device"
        // line when the list is empty.
        List<DeviceBean> list = DeviceManager.getInstance().loadDevices(getInstance());
        if (list.isEmpty()) {
            sb.append("\n").append("无设备");
        } else {
            for (DeviceBean dev : list) {
                sb.append("\n");
                sb.append("设备名: ").append(dev.getDeviceName()).append(" ");
                sb.append("云ID: ").append(dev.getGid()).append("  ");
                sb.append("设备版本: ").append(dev.getVersion());
            }
        }
        return sb.toString();
    }

}
