package com.aliyun.iot.ilop.herospeed.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns millisecond timestamps into the texts the lists show, in the phone's time zone.
 */
public final class TimeUtils {

    /** Pattern used when the caller passes none: date and time, separated by one space. */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Pattern of getStringToDate: the day only, used to group items by day. */
    public static final String DAY_PATTERN = "yyyy-MM-dd";

    private TimeUtils() {
    }

    /**
     * Formats a time in milliseconds with pattern, or with DEFAULT_PATTERN when pattern is null
     * or empty; for example 0 with "HH:mm:ss" gives the local time of the epoch.
     */
    public static String getDateToString(long milliseconds, String pattern) {
        String format = TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern;
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * The day (yyyy-MM-dd) of a time in milliseconds written as text. Text that is not a whole
     * number is handed back unchanged.
     */
    public static String getStringToDate(String milliseconds) {
        if (milliseconds == null) {
            return "";
        }
        try {
            return getDateToString(Long.parseLong(milliseconds.trim()), DAY_PATTERN);
        } catch (NumberFormatException e) {
            return milliseconds;
        }
    }
}
