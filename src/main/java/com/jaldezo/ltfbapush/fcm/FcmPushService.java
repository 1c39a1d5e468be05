/*
 * Starts Firebase Cloud Messaging registration once Google Play services are confirmed on the
 * device, and exposes the current registration token. initFcmPush calls checkPlayServices first.
 * On success it starts LTFBInstanceIDService. On failure it clears the shared
 * LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL flag and reports through the optional callback. Progress
 * text goes through LTFBAConfigure.sendDebugInfo, which emits nothing unless debug mode is on.
 */
package com.jaldezo.ltfbapush.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;

import static com.jaldezo.ltfbapush.main.LTFBAConfigure.sendDebugInfo;

/**
 * Google FCM 消息推送
 */

public class FcmPushService {

    /**
     * Created lazily by getSingleton and shared by every caller after that.
     */
    private  static FcmPushService singleton;

    private FcmPushService(){
        //预防实例化
    }

    public static FcmPushService getSingleton() {
        if (singleton == null) {
            singleton = new FcmPushService();
        }
        return singleton;
    }

    /**
     * Fcm 获取Token
     *
     * @return FCM Token
     */
    public String getToken() {
        // Returns whatever token the Firebase instance-ID API currently holds for this app.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * <p>
     *  注册FCM ID
     * 先检查Google Play 服务是否可用，可用时启动注册服务
     * </p>
     * @param context
     * @param callback FCM 注册结果回调
     */
    public void initFcmPush(Context context, LTFBACallback callback) {

        if (checkPlayServices(context)) {

            sendDebugInfo("开始注册FCM");

            try {
                // An exception here is printed and swallowed, and the callback is used only on the
                // failure branch below, so the caller hears nothing on this path.
                context.startService(new Intent(context, LTFBInstanceIDService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Clearing this shared flag also makes LTFBMessageService drop every later FCM
            // message, not just this registration attempt.
            LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;
            if (callback != null){
                // The callback is optional, so a null callback is allowed; code "-1" marks the
                // unavailable-services case.
                callback.onLTFBACallbackFailed("-1","GCM : checkPlayServices false");
            }

        }


    }

    /**
     * 检测手机上的 Google Play 服务是否可用
     *
     * @param context
     * @return 可用时返回 true
     */
    private boolean checkPlayServices(Context context) {

        // A null context counts as unavailable, so initFcmPush turns the channel off and reports
        // failure.
        if (context == null) {
            sendDebugInfo("FCM : checkPlayServices fail, context is null");

            return false;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS is treated as unavailable, whether services are missing,
        // outdated or disabled.
        if (resultCode != ConnectionResult.SUCCESS) {

            sendDebugInfo("FCM : GoogleApiAvailability 缺少Google服务");

            googleApiAvailability.isUserResolvableError(resultCode);

            return false;
        }

        sendDebugInfo("FCM : GoogleApi 套件检查成功");

        return true;
    }



}
