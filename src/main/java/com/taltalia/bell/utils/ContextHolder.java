package com.taltalia.bell.utils;

import android.content.Context;

import com.taltalia.bell.app.BellApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a reference to the Context it was built with and names the files of the live view.
 */
public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /** A new recording of the device in the video folder: name_yyyyMMddHHmmssSSS.mp4. */
    public File getVideoFile(String name) {
        String dir = ((BellApplication) context.getApplicationContext()).getVideoDir();
        return new File(dir, name + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".mp4");
    }

    /** The device's snapshot file in the cache folder, removed so that only a new shot exists there. */
    public File getSnapshotFile(String name) {
        File file = new File(context.getCacheDir(), name + ".jpeg");
        file.delete();
        return file;
    }
}
