/*
 * Gathers device and network helpers: SSID lookup, a stable device id, keyguard and background
 * state, and two ways to learn whether the network is usable. startMonitoring registers one static
 * BroadcastReceiver whose connectivity events pass through notifyNetworkState, which keeps the
 * last known state in a static flag and tells the single listener only on change; stopMonitoring
 * undoes this. checkConnectivity instead probes a URL once with a ConnectionChecker on its own
 * thread and reports on the main thread, counting any HTTP response as available. HTTPS probes use
 * TLS checked against the platform's default trust store and default hostname verifier.
 */
package com.taltalia.core.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.taltalia.common.app.BaseApplication;
import com.taltalia.common.AppConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkUtils {
    /**
     * Strips one pair of surrounding double quotes, which WifiManager puts around UTF-8 SSIDs from
     * API 17 on, so a quoted Home becomes Home. Null or empty input gives an empty string.
     */
    public static String trimQuotes(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            if (Build.VERSION.SDK_INT >= 17 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
    }

    /**
     * Case-sensitive suffix check, so a name ending in .JPG gives false; a null name throws.
     */
    public static boolean isImageFile(String fileName) {
        return fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png");
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAppInBackground() {
        return BaseApplication.isBackground();
    }

    /**
     * Uses the application context, so no activity is needed; a missing service counts as
     * unlocked.
     */
    public static boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) BaseApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        return (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode());
    }

    /**
     * The id is cached in AppConfig, where an empty value or "0" counts as unset. In that case
     * ANDROID_ID, or a random UUID, is read and saved, so later calls return the same value even
     * when the UUID path was taken.
     */
    public static String getDeviceId(Context context) {
        String output = AppConfig.getInstance().getDeviceId();
        if (TextUtils.isEmpty(output) || output.equals("0")) {
            output = readAndroidId(context);
            AppConfig.getInstance().setDeviceId(output);
        }
        return output;
    }

    /**
     * A failure reading ANDROID_ID is logged and, like an empty result, replaced by a random UUID.
     */
    private static String readAndroidId(Context context) {
        String output = null;
        try {
            output = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        if (TextUtils.isEmpty(output)) {
            output = UUID.randomUUID().toString();
        }
        return output;
    }

    /**
     * Last state passed to the listener; starts false and is reset by stopMonitoring.
     */
    private static boolean connected = false;
    /**
     * Only one listener is kept; startMonitoring replaces any earlier one.
     */
    private static AvailabilityCallback listener;

    public interface AvailabilityCallback {
        void isAvailable(boolean connected);
    }

    private static boolean receiverRegistered = false;
    private static boolean initialized = false;

    /**
     * Synchronized and deduplicated: the listener hears only real transitions, and repeated
     * broadcasts that carry the same state are dropped.
     */
    static private synchronized void notifyNetworkState(boolean state) {
        if (NetworkUtils.connected == state) return;

        Logger.info("network state change: " + state);
        NetworkUtils.connected = state;
        if (listener != null) {
            listener.isAvailable(state);
        }
    }

    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        // Network type seen on the previous broadcast; -1 until the first one arrives.
        int lastType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            Logger.info("network info： " + (info == null ? "null" : info.toString()));

            // No active network is reported as disconnected.
            if (info == null) {
                notifyNetworkState(false);
                return;
            }

            final int type = info.getType();
            Logger.info("current type = " + type);
            // A switch from one connected type to another, for example Wi-Fi to mobile data,
            // leaves connected true, so false and then true are sent to make the listener see a
            // reconnect. Example: lastType is Wi-Fi, the new type is mobile and CONNECTED, and
            // connected is true; the first call flips it to false and notifies, and the second
            // flips it back to true and notifies. The first broadcast never takes this path
            // because lastType is still -1.
            if (lastType >= 0 && type != lastType && info.getState() == NetworkInfo.State.CONNECTED) {
                lastType = type;

                notifyNetworkState(false);
                notifyNetworkState(true);
            } else {
                lastType = type;
                notifyNetworkState(info.getState() == NetworkInfo.State.CONNECTED);
            }
        }
    };

    /**
     * The listener is set before registering, so a broadcast delivered right after registration
     * already reaches it.
     */
    public static void startMonitoring(Context context, AvailabilityCallback callback) {
        receiverRegistered = true;
        listener = callback;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        context.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * The receiver must have been registered on this same activity; otherwise unregisterReceiver
     * throws and the exception is only logged. Clearing connected means the next monitoring
     * session reports a connected state on its first broadcast.
     */
    public static void stopMonitoring(Activity activity) {
        receiverRegistered = false;
        listener = null;
        connected = false;

        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception ex) {
            Logger.logThrowable(ex);
        }
    }

    /**
     * With no activity the location fallback is skipped, so this returns an empty string, never
     * null, when no SSID is found.
     */
    public static String getCurrentSsid() {
        return getSsid(null);
    }

    /**
     * Reads the SSID from WifiManager. When that is empty or the platform's unknown-ssid
     * placeholder, it falls back to the Wi-Fi NetworkInfo extra info, and then strips quotes from
     * the result. It returns null only when nothing was found, an activity was passed and location
     * is off; a location permission request has then been started, so null means not yet known.
     */
    public static String getSsid(Activity activity) {
        WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String currentSsid = null;
        if (wifiManager != null) {
            currentSsid = wifiManager.getConnectionInfo().getSSID();
        }

        if (TextUtils.isEmpty(currentSsid) || currentSsid.contains("unknown ssid")) {
            ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            //getNetworkInfo(int networkType)根据网络类型判断当前链接方式
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            currentSsid = networkInfo == null ? null : networkInfo.getExtraInfo();
        }

        if (TextUtils.isEmpty(currentSsid)) {
            currentSsid = "";
            if (activity != null) {
                if (!SsidUtil.isLocationEnabled()) {
                    SsidUtil.requestLocationPermission(activity);
                    currentSsid = null;
                }
            }
        }

        if (currentSsid != null) currentSsid = NetworkUtils.trimQuotes(currentSsid);
        return currentSsid;
    }

    /**
     * The probe runs on an io thread, which starts a separate thread and waits at most
     * secondsTimeout seconds for it. The result read after that is 0 when no response came in time
     * or the request failed. Any non-zero HTTP code, even an error status, counts as available,
     * and the callback runs on the main thread. Example: secondsTimeout 5 waits up to 5000 ms; a
     * 404 after 2 s gives true, and no answer by 5 s gives false.
     */
    public static void checkConnectivity(String url, int secondsTimeout, AvailabilityCallback callback) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws InterruptedException {
                ConnectionChecker connectionChecker = new ConnectionChecker(url);
                Thread thread = new Thread(connectionChecker);
                thread.start();
                // A timeout of 0 makes join wait until the thread ends. On timeout the checker
                // thread is not stopped; it keeps running and its later result is ignored.
                thread.join(secondsTimeout * 1000);

                emitter.onNext(connectionChecker.getResult());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer responseCode) {
                        Logger.info("check connect ret = " + responseCode);

                        if (responseCode != 0) {
                            callback.isAvailable(true);
                        } else {
                            callback.isAvailable(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logThrowable(e);
                        // An exception thrown in subscribe, such as an interrupted join, arrives
                        // here and is reported as unavailable.
                        callback.isAvailable(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Makes one GET to url and records the response code; result is written by the checker thread
     * and read by the thread waiting in checkConnectivity.
     */
    private static class ConnectionChecker implements Runnable {
        private String url;
        private int result; // 0: no response yet, otherwise the HTTP response code

        public ConnectionChecker(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(this.url).openConnection();

                if (this.url.startsWith("https")) {
                    // For HTTPS, the connection gets a socket factory and a hostname verifier that
                    // both defer to the platform defaults.
                    applySystemTrustTls((HttpsURLConnection) conn);
                    ((HttpsURLConnection) conn).getHostnameVerifier();
                    ((HttpsURLConnection) conn).setHostnameVerifier(defaultHostnameVerifier);
                }

                conn.setRequestMethod("GET");
                conn.connect();

                // Any exception before this point leaves result at 0, which the caller treats as
                // unreachable.
                setResult(conn.getResponseCode());
            } catch (Exception e) {
                Logger.error("net check fail: " + e.toString());
            } finally {
                // Closing the input stream releases the response body. For error status codes
                // getInputStream throws an IOException, which is only logged before disconnect.
                if (conn != null) {
                    try {
                        conn.getInputStream().close();
                    } catch (IOException e) {
                        Logger.error("close net fail: " + e.toString());
                    }
                    conn.disconnect();
                }
            }
        }

        /**
         * Synchronized because run writes on the checker thread while checkConnectivity may read
         * after join has timed out.
         */
        synchronized public void setResult(int result) {
            this.result = result;
        }

        synchronized public int getResult() {
            return this.result;
        }
    }

    /**
     * The server check builds a default TrustManagerFactory initialized with a null KeyStore, so
     * it uses the system trust store, and delegates to that factory's first trust manager. A
     * failure to build the factory becomes a CertificateException, which fails the handshake.
     */
    private static final TrustManager[] systemTrustManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }
    }};

    /**
     * Hands each check to the default hostname verifier at call time.
     */
    private static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };

    /**
     * Installs a TLS socket factory built on systemTrustManagers. If building it fails, the error
     * is logged and the connection keeps its previous factory; that previous factory is returned
     * either way.
     */
    private static SSLSocketFactory applySystemTrustTls(HttpsURLConnection conn) {
        SSLSocketFactory current = conn.getSSLSocketFactory();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, systemTrustManagers, new java.security.SecureRandom());
            conn.setSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return current;
    }
}
