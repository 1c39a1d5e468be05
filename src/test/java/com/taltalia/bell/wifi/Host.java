/*
 * Plays the phone's side for the Wi-Fi tests. start grants the permissions and routes RxJava:
 * computation work goes to the TestScheduler in clock, and io and new-thread work runs at once on
 * the calling thread. stop undoes that routing. Between the two calls, tests shape scan results
 * and the current network through shadow WifiManager and ConnectivityManager. They move time with
 * seconds and wait for the app with await, next and joining.
 */
package com.taltalia.bell.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taltalia.bell.utils.CachedExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** The phone's side for the Wi-Fi tests: permissions, Wi-Fi radio and network, Rx clock, waiting. */
final class Host {
    /** Rx timers and intervals run on this clock; io and new-thread work runs at once. */
    static TestScheduler clock;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A new clock on every start keeps Rx time from carrying between tests; seconds would fail
        // on a null clock if start has not run.
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    static void stop() {
        // Clears every scheduler handler; otherwise later tests would keep running on this clock
        // and on trampoline.
        RxJavaPlugins.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the Rx clock on, a second at a time, running what each second posts to the main looper. */
    static void seconds(int n) {
        // Each pass fires Rx timers due in that second, then runs main-looper tasks due within the
        // same second. Work a timer posts is handled before the next tick; seconds(3) makes three
        // such passes.
        for (int i = 0; i < n; i++) {
            clock.advanceTimeBy(1, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included). */
    static <T> T await(Callable<T> value) throws Exception {
        // Up to 300 rounds with a 10 ms sleep, roughly three seconds before failing. Any non-null
        // result other than Boolean.FALSE ends the wait and is returned.
        for (int i = 0; i < 300; i++) {
            idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            // The sleep lets work on other threads, such as CachedExecutor, make progress between
            // polls.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the activity starts. */
    static Intent next(Activity activity) throws Exception {
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult network(String ssid, String capabilities, int frequency) {
        // The BSSID ends with the SSID's length, so names of different length get different
        // BSSIDs: "Home" gives aa:bb:cc:00:00:04.
        return ShadowScanResult.newInstance(ssid, "aa:bb:cc:00:00:0" + ssid.length(), capabilities, -50, frequency);
    }

    static void scanResults(ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /** The phone joins ssid (null: no Wi-Fi); internet says whether the network reaches it. */
    static void join(String ssid, boolean internet) {
        // With a null ssid the blank WifiInfo is kept, which stands for no connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID("aa:bb:cc:00:00:01");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connectivity at all; internet becomes the NetworkInfo's
        // available flag.
        NetworkInfo net = ssid == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, internet, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(net);
        // Both broadcasts go out and the looper is idled, so the app's receivers have run before
        // join returns.
        app().sendBroadcast(wifiState(ssid != null));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The system's Wi-Fi state broadcast (sticky on Android). */
    static Intent wifiState(boolean connected) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Waits until the app asked Wi-Fi to join a network and its worker thread is done. */
    static void joining() throws Exception {
        // A non-null last enabled network shows the app asked to join. Zero active threads on the
        // CachedExecutor pool shows its work has ended; the cast requires that executor to be a
        // ThreadPoolExecutor.
        await(() -> shadowOf(wifi()).getLastEnabledNetwork() != null
                && ((ThreadPoolExecutor) CachedExecutor.getInstance().getExecutor()).getActiveCount() == 0);
    }
}
