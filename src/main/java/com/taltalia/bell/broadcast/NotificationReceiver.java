/*
 * Handles a tap on a device notification. It reads gid, device name and channels from the intent
 * and looks the gid up through DeviceManager. It opens PreviewActivity for a known device and
 * MainTabActivity otherwise.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.Logger;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("-----receive gid:"+intent.getStringExtra("gid")+"device_name："+intent.getStringExtra("device_name")+"device_channels: "+intent.getStringExtra("device_channels"));
        DeviceBean bean = null;
        String gid = intent.getStringExtra("gid");
        String name = intent.getStringExtra("device_name");
        String channels = intent.getStringExtra("device_channels");
        // A missing gid skips the lookup and leaves bean null, so the tap falls back to the main
        // tab screen.
        if(gid !=null){
            bean = DeviceManager.getInstance().findDevice(context, gid, 2);
        }
        Intent jumpIntent;
        if (bean != null) {
            jumpIntent = new Intent(context, PreviewActivity.class);
            jumpIntent.putExtra("gid", gid);
            jumpIntent.putExtra("device_name", name);
            jumpIntent.putExtra("device_channels", channels);
            jumpIntent.putExtra("_id", bean.getDeviceId());
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK; both branches set it.
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            jumpIntent = new Intent(context, MainTabActivity.class);
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(jumpIntent);
    }
}
