package com.taltalia.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.taltalia.common.app.BaseApplication;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi of the phone: scan, join a network (device hotspot or router), bind the app to Wi-Fi.
 */
public class SsidUtil {

    private static final SsidUtil instance = new SsidUtil();
    private static final int CONNECT_TIMEOUT_SECONDS = 20;
    private static final int BIND_TIMEOUT_MS = 10000;

    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    // Networks that failed to connect (false) or connected (true), by SSID
    private final Map<String, Boolean> connectStatus = new HashMap<>();

    public static SsidUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public Observable<List<ScanResult>> scan(boolean exclude5g) {
        return Observable.<List<ScanResult>>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(scanResults(exclude5g));
                    emitter.onComplete();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
            // A refused scan (throttled) leaves the last results
            if (!wifiManager.startScan()) {
                emitter.onNext(scanResults(exclude5g));
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private List<ScanResult> scanResults(boolean exclude5g) {
        List<ScanResult> results = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (!exclude5g || result.frequency < 4900) {
                results.add(result);
            }
        }
        return results;
    }

    public boolean isSaved(ScanResult result) {
        return findConfiguration(normalizeSsid(result.SSID)) != null;
    }

    public boolean isConnectable(ScanResult result) {
        return !Boolean.FALSE.equals(connectStatus.get(normalizeSsid(result.SSID)));
    }

    public void setConnectStatus(ScanResult result, boolean connected) {
        connectStatus.put(normalizeSsid(result.SSID), connected);
    }

    // Device hotspot: joined, then the app is bound to it (the hotspot has no internet)
    public void connect(Activity activity, String ssid, String password, boolean useSaved, ConnectListener listener) {
        connect(activity, ssid, "", password, useSaved, true, listener);
    }

    public void connect(Activity activity, ScanResult result, String password, boolean useSaved, ConnectListener listener) {
        connect(activity, result, password, useSaved, false, listener);
    }

    public void connect(Activity activity, ScanResult result, String password, boolean useSaved, boolean bind, ConnectListener listener) {
        connect(activity, result.SSID, result.capabilities, password, useSaved, bind, listener);
    }

    /**
     * Joins ssid with the saved configuration (useSaved) or a new one. Fails with -2 when the
     * network cannot be added or enabled (saved by another app), -1 when it is not joined in time.
     */
    private void connect(Activity activity, String ssid, String capabilities, String password, boolean useSaved,
                         boolean bind, ConnectListener listener) {
        final String name = normalizeSsid(ssid);
        WifiConfiguration saved = useSaved ? findConfiguration(name) : null;
        int networkId = saved != null ? saved.networkId : wifiManager.addNetwork(createConfiguration(name, capabilities, password));
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            listener.onFailure(-2);
            return;
        }
        wifiManager.reconnect();
        Observable.interval(1, TimeUnit.SECONDS)
                .take(CONNECT_TIMEOUT_SECONDS)
                .filter(tick -> isConnectedTo(name))
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (bind) {
                        waitForWifi(activity, code -> {
                            if (code == 0) listener.onSuccess();
                            else listener.onFailure(code);
                        });
                    } else {
                        listener.onSuccess();
                    }
                }, e -> listener.onFailure(-1), () -> listener.onFailure(-1));
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                && ssid.equals(normalizeSsid(info.getSSID()));
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (ssid.equals(normalizeSsid(configuration.SSID))) {
                    return configuration;
                }
            }
        }
        return null;
    }

    private static WifiConfiguration createConfiguration(String ssid, String capabilities, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (capabilities.contains("WEP")) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.wepTxKeyIndex = 0;
        } else {
            configuration.preSharedKey = "\"" + password + "\"";
        }
        return configuration;
    }

    /**
     * Binds the app's connections to the Wi-Fi network (which may have no internet), so that
     * devices on it can be reached. code 0: bound, -1: no Wi-Fi network in time.
     */
    public void waitForWifi(Activity activity, WifiCallback callback) {
        cancelRequest(activity);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectivityManager.bindProcessToNetwork(network);
                callback.onResult(0);
            }

            @Override
            public void onUnavailable() {
                callback.onResult(-1);
            }
        };
        connectivityManager.requestNetwork(request, networkCallback, new Handler(Looper.getMainLooper()), BIND_TIMEOUT_MS);
    }

    public void cancelRequest(Activity activity) {
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager.bindProcessToNetwork(null);
            networkCallback = null;
        }
    }

    public static String formatSsid(String ssid) {
        return NetworkUtils.trimQuotes(ssid);
    }

    public static String normalizeSsid(String ssid) {
        return formatSsid(ssid);
    }

    public static boolean isWifiEnabled() {
        WifiManager manager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    // Apps may not switch Wi-Fi on from Android 10: the Wi-Fi panel is opened instead
    public static void enableWifi(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        } else {
            ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        }
    }

    // Reading the SSID needs the location permission and location switched on
    public static boolean isLocationEnabled() {
        Context context = BaseApplication.getInstance();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && LocationManagerCompat.isLocationEnabled(manager);
    }

    public static void requestLocationPermission(Activity activity) {
        LogSender.requestLocation(activity, new LogSender.ActivityPermissionCallback(activity) {
            @Override
            public void onGranted() {
                if (!isLocationEnabled()) {
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });
    }

    public interface ConnectListener {
        void onSuccess();

        void onFailure(int errorCode);
    }

    public interface WifiCallback {
        void onResult(int code);
    }
}
