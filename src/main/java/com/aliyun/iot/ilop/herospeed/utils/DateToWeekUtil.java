package com.aliyun.iot.ilop.herospeed.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateToWeekUtil {

    // 将以周日为0的星期序号转换为以周一为0的序号
    public static int[] newWeeks = new int[]{ 6, 0, 1, 2, 3, 4, 5 };

    public static int DataToWeek(){
        int weekDay;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(dateFormat.getTimeZone());
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives the Sunday-based index 0..6
        // used by newWeeks.
        weekDay = calendar.get(Calendar.DAY_OF_WEEK)-1;
        return  newWeeks[weekDay];
    }

    /**
     * time is in seconds and formatted in UTC, so it suits a time of day offset: 3660 gives
     * "01:01".
     */
    public static String generateTime(long time) {
        final SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
        formatBuilder.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatBuilder.format(time*1000);
    }

    /**
     * A byte count in the largest unit (B, KB, MB, GB, TB; steps of 1024) that keeps it at least 1,
     * with two decimals from KB up: 512 gives "512B", 1536 gives "1.50KB", 500107862016 gives
     * "465.76GB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return Math.max(size, 0) + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
