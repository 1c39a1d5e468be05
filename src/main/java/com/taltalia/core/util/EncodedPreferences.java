package com.taltalia.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalia.common.app.BaseApplication;

public abstract class EncodedPreferences {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    protected SharedPreferences getPreferences() {
        if (preferences == null) {
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            preferences = context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    protected SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    public void putString2(String key, String value) {
        getEditor().putString(key, value);
        getEditor().commit();
    }

    public void remove2(String key) {
        getEditor().remove(key);
        getEditor().commit();
    }

    protected void putBoolean2(String key, boolean value) {
        getEditor().putBoolean(key, value);
        getEditor().commit();
    }

    protected boolean getBoolean2(String key) {
        return getBooleanOrDefault(key, false);
    }

    protected boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    protected void putInt2(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    protected int getInt2(String key) {
        return getIntOrDefault(key, -1);
    }

    protected int getIntOrDefault(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public String getString3(String key) {
        return getPreferences().getString(key, "");
    }

    protected void putEncodedString(String key, String value) {
        final String encoded = StringUtils.encode(value);
        putString2(key, encoded);
    }

    protected String getEncodedString(String key) {
        String value = getString3(key);
        return StringUtils.decode(value);
    }

    protected abstract String getPreferenceName();
}
