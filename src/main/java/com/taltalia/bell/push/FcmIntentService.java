/*
 * Receives push data messages, turns a pipe-separated alarm string into an AlarmMessage and passes
 * it to PushManager. When a new push token arrives, it sets the pending push resume flag in
 * ConfigPreferences and asks PushManager to reset push state.
 */
package com.taltalia.bell.push;

import android.content.Context;
import android.text.TextUtils;

import com.sydefen.service.AlarmMessage;
import com.jaldezo.ltfbapush.fcm.LTFBMessageService;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.core.util.Logger;

import java.util.Map;

public class FcmIntentService extends LTFBMessageService {
    @Override
    protected void onLTFcmMessageReceived(Context context, Map<String, String> data) {
        Logger.info("onReceived: " + data.toString());
        String alarmInfo = data.get("message_content");
        if (TextUtils.isEmpty(alarmInfo)) return;
        // At least five fields are required. Field 0 is not read, and fields 1 to 4 are the gid,
        // channel id, type code and alarm time, so "a|g|c|t|x" gives gid g. String.split drops
        // trailing empty fields, so "a|g|c|t|" yields only four fields and is rejected.
        String[] alarms = alarmInfo.split("\\|");
        if (alarms.length<5) return;

        AlarmMessage alarmMessage = null;
        try {
            alarmMessage = new AlarmMessage();
            alarmMessage.setGid(alarms[1]);
            alarmMessage.setChannelId(alarms[2]);
            alarmMessage.setTypeCode(alarms[3]);
            alarmMessage.setAlarmTime(alarms[4]);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        PushManager.getInstance().onAlarmMessage(context, 1, alarmMessage);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.info("onNewToken: " + token);
        ConfigPreferences.getInstance().setPushResumePending(true);
        PushManager.getInstance().resetPushState(BellApplication.getContext());
    }
}
