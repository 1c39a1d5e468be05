/*
 * Answers time zone queries and formats or parses "yyyy-MM-dd HH:mm:ss" text, either in the
 * default zone or in UTC. Each call builds a new SimpleDateFormat, so no formatter is shared
 * between threads. Parsing returns 0 for empty or unparseable input, so 0 also signals failure.
 */
package com.taltalia.core.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    //获取当前时区
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Passing daylight as false gives the standard-time short name even while daylight saving
        // is in effect.
        String strTz = tz.getDisplayName(false, TimeZone.SHORT);
        Logger.info("getCurrentTimeZone: " + strTz);
        return strTz;
    }

    //获取当前时区相差格林尼治的秒数(比如东8区，返回+8*3600)
    public static int getTimeZoneOffsetSeconds() {
        Calendar cal = Calendar.getInstance();
        int nowHourLocal = cal.get(Calendar.HOUR_OF_DAY);//24小时制
        int nowMinuteLocal = cal.get(Calendar.MINUTE);
        // Both readings come from the same Calendar instant, so their difference is only the zone
        // offset.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        int nowHourGMT = cal.get(Calendar.HOUR_OF_DAY);
        int nowMinuteGMT = cal.get(Calendar.MINUTE);
        int hourDif = nowHourLocal - nowHourGMT;// 相差的小时数
        // An offset of +13 and one of -11 give the same hour difference, so the sign of the zone's
        // current offset decides between them.
        if (hourDif == 13 || hourDif == -11) {
            if (TimeZone.getDefault().getOffset(System.currentTimeMillis()) > 0) {
                // 当前时区减去0时区是+13、而不是-11
                hourDif = 13;
            } else {
                // 当前时区减去0时区是-11、而不是+13
                hourDif = -11;
            }
        } else {
            // Wraps the difference into -12..12. Example in UTC+8 at local 01:30: GMT is 17:30, 1
            // - 17 = -16, and adding 24 gives 8.
            if (hourDif > 12) {
                hourDif -= 24;
            } else if (hourDif < -12) {
                hourDif += 24;
            }
        }
        Logger.info("当前时区与0时区相差的小时数 = " + hourDif);
        int minDif = nowMinuteLocal - nowMinuteGMT;
        Logger.info("当前时区与0时区相差的分钟数 = " + minDif);

        // A negative minute difference still comes out right: in UTC+5:30 at local 06:10, GMT is
        // 00:40, and 6 hours minus 30 minutes gives 19800 seconds.
        return hourDif * 60 * 60 + minDif * 60;
    }

    public static String getCurrentTime() {
        Date date = new Date();
        return utcDateFormat().format(date);
    }

    public static String formatTimestamp(Long timestamp) {
        // Null and 0 both give "", so the epoch itself is never formatted.
        if (timestamp == null || timestamp == 0) {
            return "";
        }
        Date date = new Date(timestamp);
        return localDateFormat().format(date);
    }

    public static long parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }

        Date date = null;
        try {
            // parse reads from the start of the text and ignores trailing text; a failure is
            // printed and leads to a return of 0.
            date = localDateFormat().parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date != null ? date.getTime() : 0;
    }

    public static long parseUtcDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }

        Date date = null;
        try {
            date = utcDateFormat().parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date != null ? date.getTime() : 0;
    }

    private static SimpleDateFormat localDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * Uses the same pattern as localDateFormat but in UTC, so getCurrentTime and parseUtcDateTime
     * do not depend on the device zone.
     */
    private static SimpleDateFormat utcDateFormat() {
        SimpleDateFormat format = localDateFormat();
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
