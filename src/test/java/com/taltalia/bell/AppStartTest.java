package com.taltalia.bell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.app.BellApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/** J1: the manifest's launcher, started through BellApplication, ends on MainTabActivity's device tab. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs the main looper until the activity starts another one (work on io threads included). */
    public static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestState.await("no activity started by " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherStartsMainTabWithDeviceTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BellApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertNotNull(shown);
        assertTrue(shown.isVisible());
        assertEquals("DeviceListFragment", shown.getClass().getSimpleName());

        int[] tabs = {R.id.iv_callLog, R.id.iv_file, R.id.iv_setting_main, R.id.iv_device};
        String[] pages = {"DialInfoFragment", "FileFragment", "AboutFragment", "DeviceListFragment"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            assertEquals(pages[i], shown.getClass().getSimpleName());
            assertTrue(shown.isVisible() && shown.getView().isShown());
        }
    }

    /** Runs the main looper for six seconds (work on io threads included). */
    private static void runFor6s() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @Test
    public void splashBackInFrontOpensMainTabOnce() throws Exception {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        splash.pause().stop().start().resume();
        assertEquals(MainTabActivity.class.getName(), awaitNextActivity(splash.get()).getComponent().getClassName());
        runFor6s();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashLeftBeforeItsCheckOpensNothing() throws Exception {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        runFor6s();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
