/*
 * Registers, modifies, resumes and cancels a device's push subscription by building an alarm-set
 * bean from values held in LTFBAConfigure and posting it to the configured alarm-set URL.
 * initLTFBAPush copies manifest meta-data into LTFBAConfigure, optionally starts the FCM channel
 * and registers the heartbeat and network receivers, so it should run before the four public
 * request methods. Each request method starts one worker thread that builds and posts the bean,
 * and one timer thread that sets skip_wait_fcmToken after SUBSCRIBE_TIME_OUT_MS and wakes fcmLock.
 * The worker blocks on fcmLock until FcmPushService reports a token or the timer fires, and
 * reports a timeout to the callback as code -100.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.IntentFilter;

import com.jaldezo.ltfbapush.fcm.FcmPushService;
import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatFixerUtils;
import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltfbapush.heartbeatFixer.NetworkStateReceiver;
import com.jaldezo.ltfbapush.net.OkHttpRequest;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.jaldezo.ltfbapush.util.PackageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usually reached through getSingleton, but the public constructor also allows separate instances,
 * each with its own pair of receiver objects.
 */
public class LTFBAPushService {
    private static LTFBAPushService singleton;
    public static LTFBAPushService getSingleton() {
        // The instance is created on the first call and the same one is returned afterwards.
        if (null == singleton) {
            singleton = new LTFBAPushService();
        }
        return singleton;
    }

    public static final String TAG = "LTFBAPushService";
    private static final Object aliLock = new Object();
    /**
     * Monitor that the do* workers wait on while no FCM token is available; notifyFcmLock and the
     * timer threads wake it.
     */
    private static final Object fcmLock = new Object();
    /**
     * Set to true by a timer thread once the timeout elapses, which makes a waiting worker stop
     * and report a timeout. It is volatile so a worker sees the write even outside fcmLock.
     * Because it is static and reset at the start of each request, all instances and requests
     * share it.
     */
    private static volatile boolean skip_wait_fcmToken = false;

    private HeartbeatReceiver heartbeatReceiver;
    private NetworkStateReceiver netWorkStateReceiver;

    /**
     * These receivers are only created here; initLTFBAPush registers them with the application
     * context.
     */
    public LTFBAPushService() {
        netWorkStateReceiver = new NetworkStateReceiver();
        heartbeatReceiver = new HeartbeatReceiver();
    }
    /**
     * Sleep time of each timer thread in milliseconds, 10*1000 = 10 seconds by default.
     * initLTFBAPush resets it to 10 seconds, so setSubscribeTimeoutMS only has an effect when it
     * is called after init.
     */
    private long SUBSCRIBE_TIME_OUT_MS = 10*1000;
    /**
     * Returns whatever FcmPushService currently holds; the workers treat null as "token not yet
     * available".
     */
    public String getFcmToken(){
        return FcmPushService.getSingleton().getToken();
    }

    /**
     * Only turns debug on: passing false leaves LTFBAConfigure.DEBUG as it was. The application
     * context is stored rather than the given one, so an Activity passed here is not kept.
     */
    public void setDebugMode(Context context, boolean is_debug) {
        if (is_debug) {
            LTFBAConfigure.DEBUG = true;
            if (null != context) LTFBAConfigure.applicationContext = context.getApplicationContext();
            LTFBAConfigure.sendDebugInfo("Open debug Mode");
        }
    }
    /**
     * These setters only store values in LTFBAConfigure; the do* methods read them when they build
     * a bean, so they must be set before a request is started.
     */
    public void setAlarmUrl(String alarm_set_url){ LTFBAConfigure.setAlarmSetUrl(alarm_set_url);}
    public void setLTImeiToken(String imeiToken){
        LTFBAConfigure.setLTPhoneImei(imeiToken);
    }
    public void setUserAccount(String account){
        LTFBAConfigure.setUserAccount(account);
    }
    public void setPhoneLang(String lang){
        LTFBAConfigure.setPhoneLang(lang);
    }
    public void setLtSystemID(String systemId){
        LTFBAConfigure.setLtSystemID(systemId);
    }
    /**
     * Each meta-data lookup falls back to "invalid", and only a different value (compared ignoring
     * case) is written. A manifest entry therefore replaces an earlier setLtSystemID call, while a
     * missing entry keeps it.
     */
    public void initLTFBAPush(Context context, LTFBACallback callback) {
        String tmp_ltSystemID = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),"com.jaldezo.app.systemid","invalid");
        if (!tmp_ltSystemID.equalsIgnoreCase("invalid")) LTFBAConfigure.setLtSystemID(tmp_ltSystemID);
        String tmp_fcm_project_number = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),"com.jaldezo.fcm.projectnumber","invalid");
        if (!tmp_fcm_project_number.equalsIgnoreCase("invalid")) LTFBAConfigure.setFcmProjectNum(tmp_fcm_project_number);
        String tmp_fcm_accesskey = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(),"com.jaldezo.fcm.accesskey","invalid");
        if (!tmp_fcm_accesskey.equalsIgnoreCase("invalid")) LTFBAConfigure.setFcmAccessKey(tmp_fcm_accesskey);

        // When the FCM channel is off, the workers skip the token wait and post an empty token
        // map.
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) FcmPushService.getSingleton().initFcmPush(context,callback);

        // Overwrites any earlier setSubscribeTimeoutMS value with 10 seconds.
        SUBSCRIBE_TIME_OUT_MS = 10*1000;
        // Both receivers share one filter for the connectivity-change action at the highest
        // priority. Any exception is printed and swallowed with no callback. If the first
        // registration throws, the second receiver is not registered and the heartbeat fixer is
        // not enabled.
        try {
            IntentFilter connectionFilter = new IntentFilter();
            connectionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            connectionFilter.setPriority(Integer.MAX_VALUE);
            context.getApplicationContext().registerReceiver(heartbeatReceiver, connectionFilter);
            context.getApplicationContext().registerReceiver(netWorkStateReceiver, connectionFilter);
            HeartbeatFixerUtils.setHeartbeatFixerEnabled(context,true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The value is read when a timer thread starts sleeping, so it applies to requests started
     * after this call.
     */
    public void setSubscribeTimeoutMS(long time_out_ms){
        SUBSCRIBE_TIME_OUT_MS = time_out_ms;
    }

    public static void notifyAliLock(){
        synchronized (aliLock){
            aliLock.notifyAll();
        }
    }
    /**
     * Wakes workers blocked in the token wait so they read the token from FcmPushService again.
     * This only ends the wait if the token is stored there first: a worker that wakes, still finds
     * null and sees no timeout goes back to waiting.
     */
    public static void notifyFcmLock(){
        synchronized (fcmLock){
            fcmLock.notifyAll();
        }
    }

    /**
     * Returns at once; the outcome reaches callback from other threads, and the -100 timeout
     * failure is reported on the worker thread. The flag is cleared before the threads start so
     * that a true value left by an earlier request's timer does not end this wait at once.
     */
    public void registerDevicesPushService(final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback) {
        skip_wait_fcmToken = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRegisterDevicesPushService(deviceBeans,callback);
            }
        }).start();
        // The timer always sleeps the full timeout, even when the token arrives sooner. It writes
        // the flag before notifyAll under fcmLock, so a woken worker sees it as true.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    skip_wait_fcmToken = true;
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * A null list is logged and returns without calling the callback, so the caller gets no reply
     * at all.
     */
    private void doRegisterDevicesPushService(final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback){
        if (null == deviceBeans) {
            LTFBAConfigure.sendDebugInfo("registerDevicesPushService deviceBeans is null !!!");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doRegisterDevicesPushService ...");

        // The four builders differ only in act_type (5 here, 3 modify, 1 resume, 2 cancel),
        // dev_list, and popupActivity, which is null only for cancel. The other fields are read
        // from LTFBAConfigure at this moment.
        final BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "5";
        alarmSetBean.push_mode = 1;
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getThirdChannelActivity();

        // Keyed "fcm"; the map stays empty and the request is still posted when the FCM channel is
        // off.
        Map<String, BeanCollection.TokenBean> tokenBeanMap = new HashMap<>();
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            String gcm_token = FcmPushService.getSingleton().getToken();
            // The loop ends when a non-null token is read or when the timeout flag is seen. The
            // token is checked again under the lock before wait(), so a notify that happens
            // between the first read and entering the block is not lost. An InterruptedException
            // is printed and the loop checks again. Example: a token stored and notified at 3 s
            // ends the loop with that token; with no token by 10 s the timer's notify leads to the
            // marker.
            while (null == gcm_token) {
                synchronized (fcmLock) {
                    try {
                        if (!skip_wait_fcmToken && null == FcmPushService.getSingleton().getToken()) fcmLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gcm_token = FcmPushService.getSingleton().getToken();
                }
                // Once the flag is set, even a token read in the same pass is replaced by the
                // timeout marker.
                if (skip_wait_fcmToken) {
                    gcm_token = "obtain_fcmToken_timeout";
                }
            }
            // A timeout posts no request and reports code -100 to the caller.
            if (gcm_token.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100","FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                return;
            }

            BeanCollection.TokenBean fcmTokenBean = new BeanCollection.TokenBean();
            // The access key comes from the com.jaldezo.fcm.accesskey meta-data if initLTFBAPush
            // found one.
            fcmTokenBean.app_key = LTFBAConfigure.getFcmAccessKey();
            fcmTokenBean.app_token = gcm_token;
            fcmTokenBean.push_platform = "4";
            tokenBeanMap.put("fcm", fcmTokenBean);

            // Logs the raw token; the other three builders log the bean's toString instead.
            LTFBAConfigure.sendDebugInfo("fcmToken : "+gcm_token);
        }
        alarmSetBean.app_token_list = tokenBeanMap;

        // Both outcomes are passed to the caller's callback unchanged.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String err_code, String err_msg) {
                callback.onLTFBACallbackFailed(err_code, err_msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }
        });
    }

    /**
     * Same thread pair and flag reset as registerDevicesPushService, but it runs the modify
     * builder.
     */
    public void modifyDevicesPushService(final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback) {
        skip_wait_fcmToken = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doModifyDevicesPushService(deviceBeans,callback);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    skip_wait_fcmToken = true;
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * A null list is logged and returns without a callback, as in the register path.
     */
    private void doModifyDevicesPushService(final List<BeanCollection.DeviceBean> deviceBeans, final LTFBACallback callback){
        if (null == deviceBeans) {
            LTFBAConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans is null !!!");
            return;
        }
        LTFBAConfigure.sendDebugInfo("doModifyDevicesPushService ...");

        final BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        // Same bean as in register except for act_type 3.
        alarmSetBean.act_type = "3";
        alarmSetBean.push_mode = 1;
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = deviceBeans;
        alarmSetBean.popupActivity = LTFBAConfigure.getThirdChannelActivity();

        Map<String, BeanCollection.TokenBean> tokenBeanMap = new HashMap<>();
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            String gcm_token = FcmPushService.getSingleton().getToken();
            // Same wait loop as in register: it ends on a real token or on the marker after the
            // timer sets the flag.
            while (null == gcm_token) {
                synchronized (fcmLock) {
                    try {
                        if (!skip_wait_fcmToken && null == FcmPushService.getSingleton().getToken()) fcmLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gcm_token = FcmPushService.getSingleton().getToken();
                }
                if (skip_wait_fcmToken) {
                    gcm_token = "obtain_fcmToken_timeout";
                }
            }
            if (gcm_token.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100","FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                return;
            }

            BeanCollection.TokenBean fcmTokenBean = new BeanCollection.TokenBean();
            fcmTokenBean.app_key = LTFBAConfigure.getFcmAccessKey();
            fcmTokenBean.app_token = gcm_token;
            fcmTokenBean.push_platform = "4";
            tokenBeanMap.put("fcm", fcmTokenBean);

            LTFBAConfigure.sendDebugInfo("fcmToken : "+ fcmTokenBean.toString());
        }
        alarmSetBean.app_token_list = tokenBeanMap;

        // Result and error are forwarded unchanged to the caller's callback.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String err_code, String err_msg) {
                callback.onLTFBACallbackFailed(err_code, err_msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }
        });
    }

    /**
     * Same thread pair and flag reset as registerDevicesPushService, with no device list argument.
     */
    public void resumeDevicesPushService(final LTFBACallback callback) {
        skip_wait_fcmToken = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doResumeDevicesPushService(callback);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    skip_wait_fcmToken = true;
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * No null check is needed because no device list is used; dev_list is sent as null.
     */
    private void doResumeDevicesPushService(final LTFBACallback callback){
        LTFBAConfigure.sendDebugInfo("doResumeDevicesPushService ...");
        final BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "1";
        alarmSetBean.push_mode = 1;
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = null;
        alarmSetBean.popupActivity = LTFBAConfigure.getThirdChannelActivity();

        Map<String, BeanCollection.TokenBean> tokenBeanMap = new HashMap<>();
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            String gcm_token = FcmPushService.getSingleton().getToken();
            // Same wait loop as in register.
            while (null == gcm_token) {
                synchronized (fcmLock) {
                    try {
                        if (!skip_wait_fcmToken && null == FcmPushService.getSingleton().getToken()) fcmLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gcm_token = FcmPushService.getSingleton().getToken();
                }
                if (skip_wait_fcmToken) {
                    gcm_token = "obtain_fcmToken_timeout";
                }
            }
            if (gcm_token.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100","FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                return;
            }

            BeanCollection.TokenBean fcmTokenBean = new BeanCollection.TokenBean();
            fcmTokenBean.app_key = LTFBAConfigure.getFcmAccessKey();
            fcmTokenBean.app_token = gcm_token;
            fcmTokenBean.push_platform = "4";
            tokenBeanMap.put("fcm", fcmTokenBean);

            LTFBAConfigure.sendDebugInfo("fcmToken : "+ fcmTokenBean.toString());
        }
        alarmSetBean.app_token_list = tokenBeanMap;

        // Result and error are forwarded unchanged to the caller's callback.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String err_code, String err_msg) {
                callback.onLTFBACallbackFailed(err_code, err_msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }
        });
    }

    /**
     * Same thread pair and flag reset as registerDevicesPushService, but it runs the cancel
     * builder.
     */
    public void cancelDevicesPushService(final LTFBACallback callback) {
        skip_wait_fcmToken = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCancelDevicesPushService(callback);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    skip_wait_fcmToken = true;
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void doCancelDevicesPushService(final LTFBACallback callback){
        LTFBAConfigure.sendDebugInfo("doCancelDevicesPushService ...");
        final BeanCollection.AlarmSetBean alarmSetBean = new BeanCollection.AlarmSetBean();
        alarmSetBean.act_type = "2";
        alarmSetBean.push_mode = 1;
        alarmSetBean.phone_type = "2";
        alarmSetBean.phone_lang = LTFBAConfigure.getPhoneLang();
        alarmSetBean.account = LTFBAConfigure.getUserAccount();
        alarmSetBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        alarmSetBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        alarmSetBean.dev_list = null;
        // Unlike the other three builders, cancel sends no popup activity.
        alarmSetBean.popupActivity = null;

        Map<String, BeanCollection.TokenBean> tokenBeanMap = new HashMap<>();
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            String gcm_token = FcmPushService.getSingleton().getToken();
            // Here the timeout flag is checked inside the synchronized block, which gives the same
            // result: once the flag is set, the marker replaces any token read.
            while (null == gcm_token) {
                synchronized (fcmLock) {
                    try {
                        if (!skip_wait_fcmToken && null == FcmPushService.getSingleton().getToken()) fcmLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    gcm_token = FcmPushService.getSingleton().getToken();
                    if (skip_wait_fcmToken) {
                        gcm_token = "obtain_fcmToken_timeout";
                    }
                }
            }

            if (gcm_token.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100","FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                return;
            }
            BeanCollection.TokenBean fcmTokenBean = new BeanCollection.TokenBean();
            fcmTokenBean.app_key = LTFBAConfigure.getFcmAccessKey();
            fcmTokenBean.app_token = gcm_token;
            fcmTokenBean.push_platform = "4";
            tokenBeanMap.put("fcm", fcmTokenBean);
            LTFBAConfigure.sendDebugInfo("fcmToken : "+ fcmTokenBean.toString());
        }

        alarmSetBean.app_token_list = tokenBeanMap;

        // Result and error are forwarded unchanged to the caller's callback.
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), alarmSetBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String err_code, String err_msg) {
                callback.onLTFBACallbackFailed(err_code, err_msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                callback.onLTFBACallbackSuccess(result);
            }
        });
    }
}
