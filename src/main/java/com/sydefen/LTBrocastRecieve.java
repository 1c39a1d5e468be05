/*
 * Starts the push service and the log service whenever this receiver gets any broadcast, without
 * checking the intent's action. The push service intent carries the GoLk_START action, while the
 * log service is started with no action.
 */
package com.sydefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydefen.service.LogService;
import com.sydefen.service.PushServices;

public class LTBrocastRecieve extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {    
        //启动PushServices的Service服务
        Intent startServiceIntent = new Intent(context, PushServices.class);
        startServiceIntent.setAction("GoLk_START");
        startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(startServiceIntent);

        Intent startLogServices = new Intent(context, LogService.class);
        startLogServices.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(startLogServices);
    }
}
