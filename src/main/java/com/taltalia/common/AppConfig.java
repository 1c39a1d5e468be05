/*
 * Singleton on top of BasePreferences, whose file name is whatever setPreferenceName stored.
 */
package com.taltalia.common;

import com.taltalia.core.util.BasePreferences;

/**
 * Settings of the core library, kept in a preference file named after the application id that
 * the app sets at start (setPreferenceName).
 */
public class AppConfig extends BasePreferences {

    private static final AppConfig instance = new AppConfig();
    private String preferenceName;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Must run before the first read or write: BasePreferences opens the file once and keeps it,
     * so a name set later has no effect.
     */
    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public String getDeviceId() {
        // Returns an empty string when no device id was stored.
        return getString("device_id");
    }

    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    @Override
    protected String getPreferenceName() {
        return preferenceName;
    }
}
