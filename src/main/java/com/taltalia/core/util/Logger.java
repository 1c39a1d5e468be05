/*
 * Static logging front end that writes to Android logcat or, after setFileLogging(true), to
 * FileLog. debug, info, warn and error tag each message with the simple class name, method and
 * line of their caller, which currentCaller finds at a fixed stack depth. infoTagged takes the tag
 * from the caller instead. logThrowable dumps a throwable together with its stack frames.
 */
package com.taltalia.core.util;

import android.util.Log;

import com.logging.file.FileLog;

import java.util.Locale;

public class Logger {
    /**
     * When false, every logging method returns without output.
     */
    private static boolean enabled = true;
    private static boolean fileLogging = false;

    private static String formatCaller(StackTraceElement caller) {
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format(Locale.ENGLISH, "%s.%s(L:%d)",
                callerClazzName, caller.getMethodName(), caller.getLineNumber());
    }

    public static void debug(String info) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = currentCaller();
        String tag = formatCaller(caller);
        // In file mode the tag is folded into the message text, since FileLog is given a single
        // string.
        if (fileLogging) {
            FileLog.debug(tag + ": " + info);
        } else {
            Log.d(tag, info);
        }
    }

    public static void error(String info) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = currentCaller();
        String tag = formatCaller(caller);
        if (fileLogging) {
            FileLog.error(tag + ": " + info);
        } else {
            Log.e(tag, info);
        }
    }

    public static void info(String info) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = currentCaller();
        String tag = formatCaller(caller);
        if (fileLogging) {
            FileLog.info(tag + ": " + info);
        } else {
            Log.i(tag, info);
        }
    }

    public static void infoTagged(String tag, String info) {
        if (!enabled) {
            return;
        }
        if (fileLogging) {
            FileLog.info(tag + ": " + info);
        } else {
            Log.i(tag, info);
        }
    }

    public static void warn(String info) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = currentCaller();
        String tag = formatCaller(caller);
        if (fileLogging) {
            FileLog.warn(tag + ": " + info);
        } else {
            Log.w(tag, info);
        }
    }

    public static void logThrowable(Throwable e) {
        if (!enabled) {
            return;
        }

        if (fileLogging) {
            FileLog.error("Error: " + e.toString());
        } else {
            Log.e("Error", e.toString());
        }
        // Logs every frame of the throwable, then only the frames of its direct cause; the cause's
        // own message and any deeper causes are not printed.
        StackTraceElement[] elems = e.getStackTrace();
        for (StackTraceElement elem : elems) {
            if (fileLogging) {
                FileLog.error("Error: " + elem.toString());
            } else {
                Log.e("Error", elem.toString());
            }
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            elems = cause.getStackTrace();
            for (StackTraceElement elem : elems) {
                if (fileLogging) {
                    FileLog.error("Cause: " + elem.toString());
                } else {
                    Log.e("Cause", elem.toString());
                }
            }
        }
    }

    // Frame of the code that called the public logging method
    public static StackTraceElement currentCaller() {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // The fixed index assumes an exact number of frames between getStackTrace and the code
        // that called debug, info, warn or error, so currentCaller must be called directly from
        // one of them; any extra layer in between shifts the tag to the wrong frame.
        return stacks[4];
    }

    /**
     * The flag is static, so the switch applies to every later call on every thread.
     */
    public static void setFileLogging(boolean enabled) {
        Logger.fileLogging = enabled;
    }
}
