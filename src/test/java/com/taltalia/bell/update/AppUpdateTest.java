/*
 * Checks when the app prompts for an update, comparing the stored store version with the built-in
 * 5.3.59.17. The end-to-end test lets LoadingActivity fetch a page from a local StorePageServer.
 * ConfigPreferences holds the version read from that page, and MainTabActivity later shows the
 * dialog from it. The second test writes versions into ConfigPreferences directly and calls
 * AppUpdateChecker to list which formats prompt.
 */
package com.taltalia.bell.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.TestState;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.utils.AppUpdateChecker;
import com.taltalia.bell.utils.ConfigPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;



import storepage.StorePageServer;

/** J31: the store's version, read at start, is compared with the built-in 5.3.59.17 and prompts an update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Resets ShadowDialog first, so the result is null unless this check itself showed a dialog.
     */
    private static Dialog prompt(Activity activity, String storeVersion) {
        ShadowDialog.reset();
        ConfigPreferences.getInstance().setPlayVersion(storeVersion);
        AppUpdateChecker.getInstance().checkAppVersion(activity);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void storeVersionReadAtStartPromptsUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the stored version, so the wait below passes only after startup has written a
        // fetched value.
        ConfigPreferences.getInstance(app).setPlayVersion("");
        // The page puts the version in a span beside a "Current Version" div. The server uses the
        // JVM trust store named by javax.net.ssl.trustStore.
        StorePageServer store = new StorePageServer("<html><body><div><div>Updated</div><span>Dec 1, 2026</span></div>"
                + "<div><div>Current Version</div><span>5.4.0.18</span></div></body></html>",
                System.getProperty("javax.net.ssl.trustStore"), "changeit");
        try {
            Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // getNextStartedActivity consumes the intent, so the first one seen is kept in
            // next[0]. The lambda waits for both navigation and the stored version, which may
            // finish in either order.
            TestState.await(() -> (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null)
                    && !ConfigPreferences.getInstance().getPlayVersion().isEmpty());
            assertEquals("5.4.0.18", ConfigPreferences.getInstance().getPlayVersion());
            // The app is expected to request the store's details page for its own package, with
            // hl=en.
            assertEquals("/store/apps/details?id=com.extel.extelconnect&hl=en", store.requests.get(0));
            assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            store.stop();
        }

        ShadowDialog.reset();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.key_app_new_version_hint),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Yes opens the store page with ACTION_VIEW and closes the dialog.
        dialog.findViewById(R.id.yes).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.extel.extelconnect", open.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyFourSegmentVersionsNewerInFirstSecondOrFourthPrompt() {
        // A plain Activity is enough; the checker only needs something to show the dialog on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(prompt(activity, ""));
        assertNull(prompt(activity, "6.0.0"));        // fewer than four segments
        assertNull(prompt(activity, "5.3.99.17"));    // third segment not compared: not newer
        assertNull(prompt(activity, "5.x.59.18"));    // not a number
        // Only the fourth segment differs, 18 > 17, so this one prompts.
        assertNotNull(prompt(activity, "5.3.59.18"));
    }
}
