/*
 * Base for preference stores: subclasses name the file, and the helpers open it lazily from the
 * application context, cache one SharedPreferences and one Editor, and commit every write
 * synchronously.
 */
package com.taltalia.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltalia.common.app.BaseApplication;

public abstract class BasePreferences {

    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    protected SharedPreferences getPreferences() {
        // Opened on first use, so getPreferenceName is read only once per instance, and
        // BaseApplication must have been created by then.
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
            // One editor is reused for every write, and each write method commits right after its
            // put.
            editor = getPreferences().edit();
        }
        return editor;
    }

    public void putString(String key, String value) {
        getEditor().putString(key, value);
        // commit writes to disk synchronously on the calling thread.
        getEditor().commit();
    }

    public void remove(String key) {
        getEditor().remove(key);
        getEditor().commit();
    }

    protected void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value);
        getEditor().commit();
    }

    protected boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    protected boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    protected void putInt(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    protected int getInt(String key) {
        // Returns -1 when the key is missing, unlike getString, which gives an empty string.
        return getIntOrDefault(key, -1);
    }

    protected int getIntOrDefault(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public String getString(String key) {
        return getPreferences().getString(key, "");
    }

    protected void setValue(String key, String value) {
        // Stores what StringUtils.encode returns; read such keys back with getValue, which passes
        // them through StringUtils.decode.
        final String encoded = StringUtils.encode(value);
        putString(key, encoded);
    }

    protected String getValue(String key) {
        String value = getString(key);
        return StringUtils.decode(value);
    }

    protected abstract String getPreferenceName();
}
