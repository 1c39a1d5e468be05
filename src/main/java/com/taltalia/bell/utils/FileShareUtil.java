/*
 * Turns a file path into a content URI and attaches it to an outgoing intent, so another app can
 * read the file without file access of its own.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Puts a local file into a share intent through the app's FileProvider, with read access granted
 * to the receiving app.
 */
public class FileShareUtil {
    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.extel.extelconnect.file_provider";

    public static void attachFile(Context context, Intent intent, String path) {
        attachFileUri(context, intent, path);
    }

    public static void attachFileUri(Context context, Intent intent, String path) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
