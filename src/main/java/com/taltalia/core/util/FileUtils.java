package com.taltalia.core.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    // True when the path names no directory or one without entries.
    public static boolean isDirEmpty(String path) {
        String[] files = new File(path).list();
        return files == null || files.length == 0;
    }

    public static boolean isEmpty(String path) {
        return TextUtils.isEmpty(path);
    }

    // Deletes a file, or a directory with everything in it.
    public static boolean deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete();
    }
}
