/*
 * Holds process-wide static settings for the push library: the debug switch, the settings URL,
 * device and user identifiers, the FCM project number and access key, and the FCM and Ali channel
 * flags. Values live only in static fields and are not persisted here, so they last only as long
 * as the process. sendDebugInfo is the shared logging route. When debug mode is on it writes to
 * logcat and, if an application context was stored, also sends a local broadcast with action
 * DEBUG_ACTION carrying the text in extra DEBUG_MSG.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LTFBAConfigure {

    private static final String TAG = "LTFBAPushService";

    /*** 调试信息广播 Action */
    public static final String DEBUG_ACTION = "LTGA_PUSH_DEBUG_MSG";

    /*** 是否开启调试模式 */
    static boolean DEBUG;

    /**
     * Set only by setDebugMode; while it stays null, sendDebugInfo logs but skips the broadcast.
     */
    static Context applicationContext;

    /**
     * 推送设置请求的 Url
     */
    private static String ALARM_SET_URL = "http://alarm.example/pda_more_api.php";


    /*** 手机序列号 */
    private static String phone_imei = "";
    /*** 用户账号 */
    private static String user_account = "";
    /*** 用户手机语言类型 */
    private static String phone_lang = "1";
    /*** 系统 ID */
    private static String lt_system_id = "";
    /*** Push Activity */
    private static String thirdChannelActivity;
    /*** Google 消息推送ID -->注册FCM配置 */
    private static String fcm_project_num = "";
    /*** Google Access Key关键字 -->注册Fcm配置 */
    private static String fcm_access_key = "";
    /*** 是否开启Google消息推送通道  */
    public static volatile boolean OPEN_FCM_PUSH_CHANNEL = true;
    /*** 开启阿里消息推送通道  */
    public static volatile boolean OPEN_ALI_PUSH_CHANNEL;


    /**
     * 是否展示调试日志<br/>
     *
     * @param context
     * @param isDebug
     */
    public void setDebugMode(Context context, boolean isDebug) {
        // Only enables: passing false leaves DEBUG and the stored context unchanged, so debug mode
        // cannot be switched off through this method.
        if (isDebug) {
            DEBUG = true;
            if (context != null){
                // Keeping the application context means a passed Activity is not retained by this
                // static field.
                applicationContext = context.getApplicationContext();
            }
            sendDebugInfo("Open debug Mode");

        }
    }

    public static void sendDebugInfo(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
            if (applicationContext != null) {
                Intent intent = new Intent();
                intent.setAction(DEBUG_ACTION);
                intent.putExtra("DEBUG_MSG", msg);
                // LocalBroadcastManager delivers only within this app, to receivers registered for
                // DEBUG_ACTION.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
            }
        }
    }

    static String getAlarmSetUrl() {
        return ALARM_SET_URL;
    }

    /**
     * Package-private, so only classes in the main package can change the settings URL.
     */
    static void setAlarmSetUrl(String url) {
        ALARM_SET_URL = url;
    }

    public static void setLTPhoneImei(String imei){
        phone_imei = imei ;
    }

    public static String getLTPhoneImei(){
        return phone_imei ;
    }

    public static void setUserAccount(String userAccount){
        user_account = userAccount ;
    }

    public static String getUserAccount(){
        return user_account ;
    }

    public static void setPhoneLang(String lang){
        phone_lang = lang ;
    }

    public static String getPhoneLang(){
        return phone_lang ;
    }

    public static void setLtSystemID(String systemID){
        lt_system_id = systemID ;
    }

    public static String getLtSystemID(){
        return lt_system_id ;
    }

    public static void setThirdChannelActivity(String activity){
        thirdChannelActivity = activity ;
    }

    public static String getThirdChannelActivity(){
        return thirdChannelActivity ;
    }

    /**
     * LTFBMessageService compares this case-insensitively with each message's sender; while it is
     * empty, no sender with text can match, so those messages are dropped.
     */
    public static void setFcmProjectNum(String fcmProjectNum){
        fcm_project_num = fcmProjectNum ;
    }

    public static String getFcmProjectNum(){
        return fcm_project_num ;
    }

    public static void setFcmAccessKey(String fcmAccessKey){
        fcm_access_key = fcmAccessKey ;
    }

    public static String getFcmAccessKey(){
        return fcm_access_key ;
    }

}
