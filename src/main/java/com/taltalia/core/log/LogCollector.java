/*
 * Singleton configured once through init. collectLogs returns a lazy Observable that, on an IO
 * thread, writes info.txt from the InfoProvider and logcat.txt from a logcat dump, then packs
 * every file of the log directory into the zip and emits its name.
 */
package com.taltalia.core.log;

import android.os.Process;

import com.taltalia.common.app.BaseApplication;
import com.taltalia.core.util.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gathers the app's log (its logcat lines, verbose in debug mode) and the app's info text into
 * one zip file in the log directory.
 */
public class LogCollector {

    private static final LogCollector instance = new LogCollector();
    private static final String ZIP_NAME = "logs.zip";
    private boolean debug;
    /**
     * Must be set by init before collectLogs is subscribed, because the callable calls it
     * directly.
     */
    private InfoProvider infoProvider;

    public static LogCollector getInstance() {
        return instance;
    }

    public void init(boolean debug, InfoProvider infoProvider) {
        this.debug = debug;
        this.infoProvider = infoProvider;
    }

    public String getLogDirectory() {
        return BaseApplication.getInstance().getFilesDir() + File.separator + "log";
    }

    // Emits the name of the zip file, which lies in getLogDirectory().
    public Observable<String> collectLogs() {
        return Observable.fromCallable(() -> {
            File dir = new File(getLogDirectory());
            dir.mkdirs();
            write(new File(dir, "info.txt"), infoProvider.getInfo().getBytes(StandardCharsets.UTF_8));
            try {
                java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time",
                        "--pid=" + Process.myPid(), debug ? "*:V" : "*:I"});
                try (InputStream in = logcat.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, "logcat.txt"))) {
                    copy(in, out);
                }
            } catch (IOException e) {
                // Only logcat errors are caught here, and the zip is still built from the files
                // present. Failures while writing info.txt or the zip end the Observable with an
                // error.
                Logger.error("logcat not available: " + e);
            }
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, ZIP_NAME)))) {
                for (File file : dir.listFiles()) {
                    // The zip itself is skipped, otherwise it would be read while it is being
                    // written. Every other file is added, including files left from earlier runs.
                    if (file.getName().equals(ZIP_NAME)) continue;
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, zip);
                    }
                    zip.closeEntry();
                }
            }
            return ZIP_NAME;
        }).subscribeOn(Schedulers.io());
    }

    private static void write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads in 8 KB chunks until read reports the end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public interface InfoProvider {
        String getInfo();
    }
}
