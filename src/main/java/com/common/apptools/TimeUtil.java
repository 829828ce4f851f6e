/*
 * Converts between epoch numbers and formatted date strings with SimpleDateFormat, and formats
 * play lengths. Text input passes through parse, which trims it and gives null for anything that
 * is not a whole number. Each method turns that null into an empty string before formatting.
 */
package com.common.apptools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats and parses times in the device's time zone. Text that is not a number (or not a date
 * in the expected pattern) gives "".
 */
public class TimeUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Now, in milliseconds since 1970.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Seconds since 1970 (as text) to "yyyy-MM-dd HH:mm:ss", e.g. "1700000000".
     */
    public static String timedate(String seconds) {
        Long value = parse(seconds);
        // Seconds are scaled to milliseconds before formatting: 1700000000 becomes 1700000000000.
        return value == null ? "" : format(value * 1000L, DATE_TIME);
    }

    /**
     * Milliseconds since 1970 (as text) to "yyyy-MM-dd HH:mm:ss".
     */
    public static String timeMillisecond(String millis) {
        Long value = parse(millis);
        return value == null ? "" : format(value, DATE_TIME);
    }

    /**
     * Milliseconds since 1970 (as text) to the day, "yyyy-MM-dd".
     */
    public static String getStringToDate(String millis) {
        return getStringToDate(millis, DATE);
    }

    /**
     * Milliseconds since 1970 (as text) in the given pattern.
     */
    public static String getStringToDate(String millis, String pattern) {
        Long value = parse(millis);
        return value == null ? "" : format(value, pattern);
    }

    /**
     * Milliseconds since 1970 in the given pattern, e.g. "HH:mm:ss".
     */
    public static String getDateToString(long millis, String pattern) {
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, here and in
        // the other methods that take a pattern.
        return format(millis, pattern);
    }

    /**
     * A day "yyyy-MM-dd" to the seconds since 1970 of its local midnight, as text.
     */
    public static String getTime(String day) {
        if (day == null) {
            return "";
        }
        try {
            // Locale.US keeps the pattern's digits read the same whatever the device language; a
            // midnight holds whole seconds, so the division loses nothing.
            Date date = new SimpleDateFormat(DATE, Locale.US).parse(day.trim());
            return date == null ? "" : String.valueOf(date.getTime() / 1000L);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * A time stamp from the IoT cloud (its gmtCreate / gmtModified fields) as milliseconds since
     * 1970. The cloud gives instants, so no zone is applied here; a value small enough to be
     * seconds (below 10^11) is turned into milliseconds.
     */
    public static long timeBeijingZoon(long time) {
        // Example: 1700000000 is below 10^11, so it becomes 1700000000000 ms; 1700000000000 is
        // above and comes back as it is, as do zero and negative values.
        return time > 0 && time < 100000000000L ? time * 1000L : time;
    }

    /**
     * Milliseconds since 1970 (as text) in the given pattern, in a zone zoneHours east of UTC,
     * or in the device's zone when zoneHours is -1. Text that is not a number gives "".
     */
    public static String TimeStamp2Date(String millis, String pattern, int zoneHours) {
        Long value = parse(millis);
        if (value == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (zoneHours != -1) {
            // The format builds a zone id with a sign and two digits: 8 gives GMT+08:00, and -5
            // gives GMT-05:00.
            format.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", zoneHours)));
        }
        return format.format(new Date(value));
    }

    /**
     * A length in seconds as "mm:ss", or "HH:mm:ss" from one hour on; below zero counts as 0.
     */
    public static String getTime(int seconds) {
        int total = Math.max(0, seconds);
        // Example: 3725 seconds is 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 seconds has
        // no hours and gives "02:05".
        int hours = total / 3600;
        int minutes = total % 3600 / 60;
        int rest = total % 60;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    private static String format(long millis, String pattern) {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and is
        // not safe to share between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static Long parse(String number) {
        if (number == null) {
            return null;
        }
        try {
            // Whitespace around the number is allowed; decimals, empty text and values outside the
            // long range all give null.
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
