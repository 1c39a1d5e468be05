/*
 * Eager singleton that reports the primary external storage path only while that storage is
 * mounted read-write.
 */
package com.taltalia.bell.utils;

import android.os.Environment;

public class ExternalStorageHelper {
    private static ExternalStorageHelper instance = new ExternalStorageHelper();

    private ExternalStorageHelper() {
    }

    public static ExternalStorageHelper getInstance() {
        return instance;
    }

    public String getExternalPath() {
        if (isExternalMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Null whenever the state is anything other than MEDIA_MOUNTED, including read-only.
        return null;
    }

    public boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
