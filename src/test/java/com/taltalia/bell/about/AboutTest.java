/*
 * Robolectric tests that drive the about screen, both as a tab of MainTabActivity and as a
 * standalone AboutActivity, and then the debug screen it leads to. The gesture helper clicks three
 * views in a fixed order and pops the next started intent, so each call consumes at most one
 * started activity. The second test sets static state first: the encryption flag, debug mode off
 * and a saved device. It then registers the Firebase init provider by hand and builds
 * DebugActivity. It checks that the checkbox persists debug mode and that sending logs shares a
 * zip from LogCollector's log directory.
 */
package com.taltalia.bell.about;

import com.taltalia.bell.AppStartTest;
import com.taltalia.bell.TestState;

import static com.taltalia.bell.TestState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.google.firebase.provider.FirebaseInitProvider;
import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.activity.DebugActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.activity.PolicyActivity;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.core.log.LogCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

/** J15: the about tab's version, the privacy page, and the hidden gesture to the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** Taps the hidden sequence: picture `pictures` times, version `versions` times, then the app name. */
    private static Intent gesture(Activity screen, int pictures, int versions) {
        for (int i = 0; i < pictures; i++) screen.findViewById(R.id.iv_picture).performClick();
        for (int i = 0; i < versions; i++) screen.findViewById(R.id.tv_version_about).performClick();
        screen.findViewById(R.id.tv_app_name).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue and returns null when
        // nothing was started. A later call therefore sees only what this tap sequence started.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aboutTabShowsVersionPolicyAndDebugScreen() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and click listeners are attached.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The settings icon switches to the about tab; idle() then lets the posted tab work run
        // before the version text is read.
        main.findViewById(R.id.iv_setting_main).performClick();
        idle();
        // The expected string is fixed, so this assertion breaks whenever the built version
        // changes.
        assertEquals("Version 5.3.59.17", ((TextView) main.findViewById(R.id.tv_version_about)).getText().toString());

        main.findViewById(R.id.btnWeb).performClick();
        // The privacy button starts PolicyActivity; the same intent is handed to the next
        // buildActivity so the page sees whatever extras the button set.
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        // ShadowWebView only records the last URL passed to loadUrl and renders nothing, so the
        // asset's content is checked separately.
        String url = shadowOf((WebView) page.findViewById(R.id.wv_main)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy/privacy_policy.htm", url);
        // Stripping the prefix leaves "privacy_policy/privacy_policy.htm", so opening it through
        // AssetManager proves the file is packaged, not just named.
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }

        assertNull(gesture(main, 1, 2)); // -1 * 9 = -9: no entry
        // The longer sequence is tapped on the same screen right after the short one that started
        // nothing.
        Intent debug = gesture(main, 2, 2); // -2 * 9 = -18
        // If the gesture started nothing, debug is null and this line fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());

        // The same version text and gesture are checked on the standalone activity, outside the
        // tab host.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 5.3.59.17", ((TextView) about.findViewById(R.id.tv_version_about)).getText().toString());
        assertEquals(DebugActivity.class.getName(), gesture(about, 2, 2).getComponent().getClassName());
    }

    @Test
    public void debugScreenTogglesFlagAndSharesCollectedLogs() throws Exception {
        // Static flags live for the whole JVM run, so the test sets them itself instead of relying
        // on another test's leftovers.
        AppFlags.isEncryptionEnabled = true;
        // Debug mode starts off so the single checkbox click below must turn it on.
        ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).setDebugMode(false);
        // The gid "GID4321" is the marker looked for in the log output, in info.txt and in
        // logcat.txt.
        TestState.saveDevice("Front door", "GID4321", null, null, d -> { });

        // the host starts the manifest's FirebaseInitProvider with the app (Robolectric starts no providers)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.extel.extelconnect.firebaseinitprovider");
        TestState.clearFileProviderCache();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals("Token", ((TextView) debug.findViewById(R.id.tv_token)).getText().toString()); // no FCM token here
        // ShadowLog collects android.util.Log calls made during the test, which is where the
        // device dump is looked for.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("gid='GID4321'"))); // device dump
        CheckBox flag = debug.findViewById(R.id.cb_debug_mode);
        // performClick toggles the checkbox, and the screen writes the new state through
        // ConfigPreferences.
        flag.performClick();
        assertTrue(ConfigPreferences.getInstance().isDebugMode());
        assertEquals("Restart the application to take effect", ShadowToast.getTextOfLatestToast());

        debug.findViewById(R.id.bt_send_log).performClick();
        // Waits for the share intent with AppStartTest's helper, unlike the immediate
        // getNextStartedActivity lookups elsewhere.
        Intent share = AppStartTest.awaitNextActivity(debug);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(debug.getString(R.string.app_name) + "-logs", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority plus "files/log/logs.zip" names the logs.zip in LogCollector's log
        // directory that is opened next.
        assertEquals("content://com.extel.extelconnect.file_provider/files/log/logs.zip", uri.toString());
        try (ZipFile zip = new ZipFile(new File(LogCollector.getInstance().getLogDirectory(), "logs.zip"))) {
            String info = new String(zip.getInputStream(zip.getEntry("info.txt")).readAllBytes(), StandardCharsets.UTF_8);
            // The message argument is the whole info text, so a failure shows what the file held.
            assertTrue(info, info.contains("APPLICATION_ID: com.extel.extelconnect") && info.contains("GID4321"));
            String log = new String(zip.getInputStream(zip.getEntry("logcat.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log.contains("gid='GID4321'")); // the app's log, with the device dump
        }
    }
}
