// Stand-in for the file logger (com.logging.file.FileLog): appends one dated line per call to a
// log file, by default app.log in java.io.tmpdir (the app's cache folder on Android).
package com.logging.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {
    private static File logFile = new File(System.getProperty("java.io.tmpdir"), "app.log");

    public static void debug(String message) {
        write("D", message);
    }

    public static void info(String message) {
        write("I", message);
    }

    public static void warn(String message) {
        write("W", message);
    }

    public static void error(String message) {
        write("E", message);
    }

    private static synchronized void write(String level, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (Writer out = new FileWriter(logFile, true)) {
            out.write(time + " " + level + " " + message + "\n");
        } catch (IOException e) {
            System.err.println("FileLog: " + e);
        }
    }
}
