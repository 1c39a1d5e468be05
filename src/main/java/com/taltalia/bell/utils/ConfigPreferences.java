/*
 * Singleton wrapper over BasePreferences that stores app settings in the preference file named
 * "config". It offers typed getters and setters under fixed keys, plus "secure" strings whose key
 * and value are both passed through StringUtils.encode. The no-argument getInstance uses the
 * application instance, and the first context given is the one kept.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.text.TextUtils;

import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.common.AppFlags;
import com.taltalia.core.util.BasePreferences;
import com.taltalia.core.util.StringUtils;

/**
 * Preferences kept in the "config" file.
 */
public class ConfigPreferences extends BasePreferences {
    private static ConfigPreferences instance;
    private String preferenceName = "config";
    private Context context;

    private ConfigPreferences() {
    }

    private ConfigPreferences(Context context) {
        this.context = context;
    }

    @Override
    protected String getPreferenceName() {
        return preferenceName;
    }

    public static ConfigPreferences getInstance() {
        return getInstance(BellApplication.getInstance());
    }

    public static ConfigPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigPreferences.class) {
                if (instance == null) {
                    instance = new ConfigPreferences(context);
                }
            }
        }
        return instance;
    }

    /**
     * Remove one preference
     *
     * @param key the item to be removed
     */
    @Override
    public void remove(String key){
        // Commits synchronously, so the removal is written before this returns.
        getEditor().remove(key);
        getEditor().commit();

    }


    @Override
    public void setValue(String key, String value) {
        super.setValue(key,   value);
    }

    @Override
    public String getValue(String key) {
        return super.getValue(key);
    }

    /**
     * Set the flag if is first use
     *
     * @param flag true:it is first use.    false:it is not first use.
     */
    public void setFirstUse(boolean flag) {
        putBoolean("is_first_use", flag);
    }

    public boolean isFirstUse() {
        return getBoolean("is_first_use");
    }

    public void setVersion(int version) {
        putInt("v_",version);
    }

    public int getVersion() {
        return getInt("v_");
    }

    public void setEncryptionVersion(int version) {
        putInt("LIE", version);
    }
    public int getEncryptionVersion() {
        return getInt("LIE");
    }

    public void setPlayVersion(String playVersion) {
        putString("agpv",  playVersion);
    }
    public String getPlayVersion() {
        return getString("agpv");
    }

    public void setPushResumePending(boolean pending) {
        putBoolean("anrp", pending);
    }
    public boolean isPushResumePending() {
        return getBoolean("anrp");
    }

    public void setDebugMode(boolean debugMode) {
        putBoolean("adm", debugMode);
    }
    public boolean isDebugMode() {
        // Unlike most getters here, this one falls back to AppFlags.isDebug when the key was never
        // set.
        return getPreferences().getBoolean("adm", AppFlags.isDebug);
    }

    public void setSavePassword(boolean savePassword) {
        putBoolean("aisp", savePassword);
    }
    public boolean isSavePassword() {
        // Defaults to true when the key was never set.
        return getPreferences().getBoolean("aisp", true);
    }

    /**
     * Key and value are both stored in encoded form.
     */
    public void putSecureString(String key, String value) {
        key = StringUtils.encode("si_" + key);
        value = StringUtils.encode(value);
        putString(key, value);
    }
    public String getSecureString(String key) {
        // The key is built the same way as in putSecureString, so the same plain key finds the
        // stored entry.
        key = StringUtils.encode("si_" + key);
        String result = getString(key);
        result = StringUtils.decode(result);
        return result;
    }
    public void removeSecureString(String key) {
        // Removes only when the decoded value is non-empty; otherwise nothing is changed.
        if (!TextUtils.isEmpty(getSecureString(key))) {
            key = StringUtils.encode("si_" + key);
            remove(key);
        }
    }

    /**
     * Constant result, unaffected by any stored preference.
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean isDisabled() {
        return false;
    }
}
