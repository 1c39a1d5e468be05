/*
 * Wraps the system WifiManager, taken from the application context, and provides static helpers
 * that strip the quotes around an SSID and classify a scan result's security.
 */
package com.taltalia.bell.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.taltalia.core.util.Logger;

public class WifiHelper {

    private WifiManager wifiManager;

    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static String normalizeSsid(String ssid) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Quotes are removed only when both ends have one, e.g. "\"Home\"" becomes Home.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        Logger.debug("ssid = " + ssid);
        return ssid;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public enum WifiCipher {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID;
    }

    public static WifiCipher getCipherType(ScanResult curScanResult) {
        // A missing scan result is reported as INVALID.
        if (curScanResult == null) return WifiCipher.WIFICIPHER_INVALID;

        // WEP is checked first, then any PSK entry maps to WPA. Anything else, e.g. "[ESS]",
        // counts as NOPASS.
        if (curScanResult.capabilities.contains("WEP")) {
            return WifiCipher.WIFICIPHER_WEP;
        } else if (curScanResult.capabilities.contains("PSK")) {
            return WifiCipher.WIFICIPHER_WPA;
        } else {
            return WifiCipher.WIFICIPHER_NOPASS;
        }
    }

}
