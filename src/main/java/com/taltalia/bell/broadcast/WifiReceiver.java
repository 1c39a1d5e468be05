/*
 * Listens to Wi-Fi broadcasts and rebroadcasts the app action com.taltalia.bell.wificonnected when
 * the network state reports CONNECTED. A disconnect and Wi-Fi being switched on or off are only
 * logged, and signal strength changes are dropped.
 */
package com.taltalia.bell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.taltalia.core.util.Logger;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Built for every broadcast but sent only from the CONNECTED branch, carrying nothing but
        // its action.
        Intent connectedIntent = new Intent();

        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            // signal strength changes are ignored
        } else if (intent.getAction().equals(
                WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Logger.debug("网络状态改变");
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Other states, such as CONNECTING, match neither check and produce nothing.
            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                Logger.debug("wifi网络连接断开");
            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                connectedIntent.setAction("com.taltalia.bell.wificonnected");
                context.sendBroadcast(connectedIntent);
            }
        } else if (intent.getAction().equals(
                WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // An intent without EXTRA_WIFI_STATE reads as WIFI_STATE_DISABLED and is logged as
            // Wi-Fi being switched off; transitional states reach the default and are ignored.
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED)) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.debug("系统关闭wifi");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Logger.debug("系统开启wifi");
                    break;
                default:
                    break;
            }
        }

    }

}
