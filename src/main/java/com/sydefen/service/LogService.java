/*
 * Owns one logcat process that writes into a file, plus two receivers and a non-wakeup repeating
 * check alarm set up in onCreate and removed in onDestroy. LogCollectorThread, started on the
 * first start and by each check that finds the file too large or logcat gone, drives the
 * package-visible steps (prepare, list, select, delete, start, finish). Errors go both to PushLog
 * and to log_error.txt in internal storage.
 */
package com.sydefen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.sydefen.PushLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Log collection: logcat written into dated files under the app's external files dir (internal
 * when the card is unmounted), the oldest deleted beyond MAX_LOG_FILES; a periodic check starts a
 * new file when the current one is too large or logcat has ended.
 */
public class LogService extends Service {
    private static final String TAG = "LogService";
    static final String ACTION_COLLECT = "com.sydefen.service.LOG_COLLECT";
    static final String ACTION_CHECK = "com.sydefen.service.LOG_CHECK";
    private static final int MAX_LOG_FILES = 7;
    /**
     * 10 MiB, i.e. 10485760 bytes; a check that finds the current file longer than this starts a
     * new one.
     */
    private static final long MAX_LOG_SIZE = 10 * 1024 * 1024L;
    /**
     * Ten minutes between checks.
     */
    private static final long CHECK_INTERVAL_MS = 10 * 60 * 1000L;

    /**
     * One permit, so at most one holder at a time.
     */
    final Semaphore lock = new Semaphore(1);
    /**
     * Gives both the log file names (pattern yyyy-MM-dd_HH-mm-ss.log) and the time stamp of each
     * log_error.txt line; Locale.US keeps the digits ASCII on every device locale.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    /**
     * Set by prepareLogCollection; while empty no log file is current.
     */
    String currentLogFileName = "";
    // 0 = mounted, 1 = unmounted
    int sdCardState;
    private File logDir;
    private Process logcat;
    private List<String> logcatErrors;
    private final LogActionReceiver actionReceiver = new LogActionReceiver(this);
    private final SdCardReceiver sdCardReceiver = new SdCardReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        sdCardState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 0 : 1;
        IntentFilter actions = new IntentFilter(ACTION_COLLECT);
        actions.addAction(ACTION_CHECK);
        // Both actions are delivered to LogActionReceiver, which hands them to this service.
        registerReceiver(actionReceiver, actions);
        IntentFilter media = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: URI, and without this scheme the filter would not match
        // them.
        media.addDataScheme("file");
        registerReceiver(sdCardReceiver, media);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, checkIntent());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // logcat is null only until the first collection has started it, so later starts do not
        // launch another collector.
        if (logcat == null) {
            new LogCollectorThread(this).start();
        }
        // Sticky: if the process is killed the system recreates the service and calls this again,
        // which restarts collection.
        return START_STICKY;
    }

    private PendingIntent checkIntent() {
        // setPackage keeps the broadcast inside this app, and identical arguments give the same
        // PendingIntent, so the cancel in onDestroy matches the alarm set in onCreate.
        return PendingIntent.getBroadcast(this, 0, new Intent(ACTION_CHECK).setPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    void onCheckAction() {
        // A file not yet created has length 0, so here only the exit of logcat can trigger a
        // restart.
        if (new File(logDir, currentLogFileName).length() > MAX_LOG_SIZE || exitCode() != null) {
            new LogCollectorThread(this).start();
        }
    }

    /** null while logcat runs */
    private Integer exitCode() {
        try {
            // exitValue throws while the process is still running; that case is reported as null.
            return logcat == null ? null : logcat.exitValue();
        } catch (IllegalThreadStateException running) {
            return null;
        }
    }

    void prepareLogCollection() {
        // Stops the previous logcat first, so two processes never write at once.
        if (logcat != null) logcat.destroy();
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used even if sdCardState says mounted.
        File base = sdCardState == 0 ? getExternalFilesDir(null) : null;
        logDir = new File(base != null ? base : getFilesDir(), "log");
        // The result is ignored; if the directory cannot be created, logcat fails to open its file
        // and finishLogCollection records the exit.
        logDir.mkdirs();
        currentLogFileName = dateFormat.format(new Date()) + ".log";
    }

    List<File> listLogFiles() {
        List<File> files = new ArrayList<>();
        // listFiles returns null if the directory is missing or unreadable, and then the list is
        // empty.
        File[] all = logDir.listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.getName().endsWith(".log")) files.add(file);
            }
        }
        return files;
    }

    String extractDateText(String fileName) {
        // Replaces every ".log" in the name, for example "a.log" becomes "a".
        return fileName.replace(".log", "");
    }

    /** the oldest files, so that the new file and MAX_LOG_FILES - 1 others remain */
    List<File> selectFilesToDelete(List<File> files) {
        // Sorts the given list in place, in LogFileComparator's order.
        Collections.sort(files, new LogFileComparator(this));
        List<File> deletes = new ArrayList<>();
        for (File file : files) {
            // With 9 files and a limit of 7, the first three in sorted order are chosen (9-0, 9-1
            // and 9-2 are all at least 7), and 9-3=6 stops the loop, leaving 6. The current file
            // is skipped, so it is never deleted.
            if (files.size() - deletes.size() < MAX_LOG_FILES) break;
            if (!file.getName().equals(currentLogFileName)) deletes.add(file);
        }
        return deletes;
    }

    void deleteFiles(List<File> files) {
        for (File file : files) {
            // Logs whether each delete succeeded; a failed delete is not retried.
            PushLog.logDebug(TAG, "delete " + file.getName() + ": " + file.delete());
        }
    }

    void startLogCollection() throws IOException {
        File file = new File(logDir, currentLogFileName);
        // logcat writes to the file itself with -f; "-v time" puts a time stamp on each line.
        logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", file.getAbsolutePath()});
        // Synchronized because StreamGobbler appends from its own thread while finishLogCollection
        // may read it.
        logcatErrors = Collections.synchronizedList(new ArrayList<String>());
        // Draining stderr keeps logcat from blocking once the pipe buffer is full, and keeps its
        // messages for the error report.
        new StreamGobbler(this, logcat.getErrorStream(), logcatErrors).start();
    }

    void finishLogCollection() {
        // Called straight after starting, it notices a logcat that failed at once.
        Integer code = exitCode();
        if (code != null) {
            recordError("logcat ended with " + code + ": " + logcatErrors);
        } else {
            PushLog.logDebug(TAG, "collecting logs into " + currentLogFileName);
        }
    }

    void recordError(String msg) {
        PushLog.logError(TAG, msg);
        // Opened in append mode, so errors accumulate in log_error.txt. It is always in internal
        // storage, so errors are recorded even without the card.
        try (FileWriter writer = new FileWriter(new File(getFilesDir(), "log_error.txt"), true)) {
            writer.write(dateFormat.format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering both receivers, cancelling the check alarm and ending logcat undoes
        // everything onCreate and the collection set up.
        unregisterReceiver(actionReceiver);
        unregisterReceiver(sdCardReceiver);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(checkIntent());
        if (logcat != null) logcat.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
