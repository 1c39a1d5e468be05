/*
 * Registers itself for activity lifecycle callbacks at creation and keeps static state shared by
 * the whole process. That state is its own instance, a list of open activities maintained from
 * outside, and a counter of started activities; subclasses hear about each start and stop through
 * onStarted and onStopped.
 */
package com.taltalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (added and removed by the base activity) and counts the started ones,
 * so the app knows whether it is in the background.
 */
public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static BaseApplication instance;
    private static final List<Activity> activities = new ArrayList<>();
    private static int startedCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate has set instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Start and stop pairs overlap during a switch: A started (1), B started (2), A stopped (1),
     * so the app stays in the foreground. The count reaches 0 only after the last stop.
     */
    public static boolean isBackground() {
        return startedCount == 0;
    }

    public int getActivityCount() {
        return activities.size();
    }

    public void finishAllActivities() {
        // Loops over a copy so that removeActivity calls made while finishing cannot disturb the
        // iteration; clear then empties the list whatever those calls did.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    protected abstract void onStarted(Activity activity);

    protected abstract void onStopped(Activity activity);

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        onStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        onStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
