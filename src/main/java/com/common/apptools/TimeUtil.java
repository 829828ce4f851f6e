package com.common.apptools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
            Date date = new SimpleDateFormat(DATE, Locale.US).parse(day.trim());
            return date == null ? "" : String.valueOf(date.getTime() / 1000L);
        } catch (ParseException e) {
            return "";
        }
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static Long parse(String number) {
        if (number == null) {
            return null;
        }
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
