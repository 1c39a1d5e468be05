/*
 * Turns a raw push broadcast into an AlarmMessage: GlnkClient decodes the Ori_Data extra,
 * PushServices parses the result, and the message goes to PushManager.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydefen.service.AlarmMessage;
import com.sydefen.service.PushServices;
import com.taltalia.bell.push.PushManager;
import com.taltalia.core.util.Logger;

import glnk.client.GlnkClient;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmMessage pushInfo = null;
        Logger.debug("onReceive");
        try {
            Bundle pushData = intent.getExtras();
            String alarmStr = (String) pushData.get("Ori_Data");
            Logger.info("len = " + alarmStr.length());

            String decoded = GlnkClient.getInstance().parseAlarmInfo(alarmStr);
            Logger.info("sDecData = " + decoded);
            pushInfo = PushServices.parseOriData(decoded);
        } catch (Exception e) {
            Logger.error("error: " + e.getMessage());
        }
        // Any failure above, such as absent extras, a missing Ori_Data entry or a parse error, is
        // only logged, so this call still runs with pushInfo null.
        PushManager.getInstance().onAlarmMessage(context, 0, pushInfo);
    }

}
