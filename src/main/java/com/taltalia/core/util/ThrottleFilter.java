/*
 * Rate-limits repeated actions: isRepeated reports whether a call falls within intervalMillis of
 * the last accepted call, and logs the calling frame when it does.
 */
package com.taltalia.core.util;

import java.util.Locale;

public class ThrottleFilter {
    private long intervalMillis = 500L;
    private long lastTime = 0;

    public ThrottleFilter() {
    }

    public ThrottleFilter(long interval) {
        intervalMillis = interval;
    }


    public synchronized boolean isRepeated() {
        long currentTime = System.currentTimeMillis();
        // Only accepted calls update lastTime, so rejected calls do not extend the window. Example
        // with 500 ms: a call at 1000 is accepted, calls at 1300 and 1500 are rejected (equal
        // counts as repeated), and 1501 is accepted; a clock that moved backwards is accepted.
        if (((currentTime - lastTime) > intervalMillis) || (currentTime - lastTime) < 0) {
            lastTime = currentTime;
            return false;
        } else {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            StackTraceElement caller = stacks[4];
            String callerClazzName = caller.getClassName();
            callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
            Logger.infoTagged("Filter: ", String.format(Locale.ENGLISH, "%s.%s(L:%d)",
                    callerClazzName, caller.getMethodName(), caller.getLineNumber()));
            return true;
        }

    }
}
