/*
 * Adds newest-first sorting and day labels to the base gallery adapter. sortList reorders the
 * shared media list in place. getDateStr turns a timestamp into one of two string resources for
 * the current or previous day, or otherwise a locale date, using the calendar helpers below.
 */
package com.common.appview.gallery;

import android.content.Context;
import android.os.Build;

import com.common.appview.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 类描述：相册图片显示adapter
 */

public abstract class PhotosAdapter extends BasePhotosAdapter {

    public PhotosAdapter(Context mContext, List<Media> mediaList) {
        super(mContext, mediaList);
    }

    /**
     * Orders by timeForSort descending, so larger times come first; a null on either side counts
     * as equal.
     */
    private Comparator<? super Media> comparator = (media, t1) -> {
        if (media == null || t1 == null) {
            return 0;
        }
        if (media.timeForSort() == t1.timeForSort()) {
            return 0;
        } else if (media.timeForSort() > t1.timeForSort()) {
            return -1;
        } else {
            return 1;
        }
    };

    public void sortList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaList.sort(comparator);
        } else {
            Collections.sort(mMediaList, comparator);
        }
    }

    public String getDateStr(long time) {
        if (isSameDayTime(time, System.currentTimeMillis())) {
            return mContext.getString(R.string.gallery_texte);
        } else if (isSameDayTime(time, getDayTimeForEarly(System.currentTimeMillis()) - 1 * 60 * 60 * 1000)) {
            return mContext.getString(R.string.gallery_textf);
        } else {
            return DateFormat.getDateInstance().format(new Date(time));
        }
    }


    private boolean isSameDayTime(long timeOne, long timeTwo) {
        final Calendar calendarOne = Calendar.getInstance();
        final Calendar calendarTwo = Calendar.getInstance();
        calendarOne.setTimeInMillis(timeOne);
        calendarTwo.setTimeInMillis(timeTwo);
        // Compares the year and the day of year in the default time zone, ignoring the time of
        // day.
        return calendarOne.get(Calendar.DAY_OF_YEAR) == calendarTwo.get(Calendar.DAY_OF_YEAR)
                && calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR);
    }

    private long getDayTimeForEarly(long curt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curt);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }
}
