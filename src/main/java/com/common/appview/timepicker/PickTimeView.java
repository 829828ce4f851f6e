/*
 * mCalendar holds the one picked moment. refresh rebuilds the wheels' ranges and values from it,
 * and onValueChange writes the wheels back into it, calls refresh, and only then tells the
 * listener. In date mode the wheels are year, month (1 to 12) and day; in time mode they are hour
 * and minute, with the third wheel gone. The listener hears nothing from setTimeMillis or
 * setViewType, only from a turn of a wheel.
 */
package com.common.appview.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Wheels to pick a date (year, month, day) or a time of day (hour, minute). Each turn of a wheel
 * reports the picked moment to the listener in milliseconds since 1970, local time; the fields
 * the wheels do not show keep the value given to setTimeMillis.
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    public static final int TYPE_PICK_DATE = 1;
    public static final int TYPE_PICK_TIME = 2;

    public interface onSelectedChangeListener {
        void onSelected(PickTimeView view, long timeMillis);
    }

    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker mFirst;
    private final NumberPicker mSecond;
    private final NumberPicker mThird;
    private final NumberPicker.Formatter mTwoDigits = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // Locale.US keeps the padded digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d", value);
        }
    };
    private int mViewType = TYPE_PICK_DATE;
    private onSelectedChangeListener mListener;

    public PickTimeView(Context context) {
        this(context, null);
    }

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mFirst = addPicker(context);
        mSecond = addPicker(context);
        mThird = addPicker(context);
        mSecond.setFormatter(mTwoDigits);
        mThird.setFormatter(mTwoDigits);
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Stops the picker's text field from taking focus, so no keyboard opens.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        // Zero width with weight 1 makes the visible wheels share the width equally.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * TYPE_PICK_DATE (year, month, day) or TYPE_PICK_TIME (hour, minute).
     */
    public void setViewType(int viewType) {
        // Any value other than TYPE_PICK_TIME falls back to the date wheels.
        mViewType = viewType == TYPE_PICK_TIME ? TYPE_PICK_TIME : TYPE_PICK_DATE;
        refresh();
    }

    public void setTimeMillis(long timeMillis) {
        mCalendar.setTimeInMillis(timeMillis);
        refresh();
    }

    public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (mViewType == TYPE_PICK_TIME) {
            mCalendar.set(Calendar.HOUR_OF_DAY, mFirst.getValue());
            mCalendar.set(Calendar.MINUTE, mSecond.getValue());
        } else {
            // The day goes to 1 before the year and month change, so a day like 31 cannot spill
            // over: 31 January moved to February would otherwise become a date in March.
            mCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCalendar.set(Calendar.YEAR, mFirst.getValue());
            mCalendar.set(Calendar.MONTH, mSecond.getValue() - 1);
            int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The old day is kept where the month allows it: 31 in February 2023 becomes 28.
            mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(mThird.getValue(), maxDay));
        }
        // Rebuilds the day wheel for the new month's length before the listener is told.
        refresh();
        if (mListener != null) {
            mListener.onSelected(this, mCalendar.getTimeInMillis());
        }
    }

    private void refresh() {
        if (mViewType == TYPE_PICK_TIME) {
            setRange(mFirst, 0, 23, mCalendar.get(Calendar.HOUR_OF_DAY));
            setRange(mSecond, 0, 59, mCalendar.get(Calendar.MINUTE));
            mThird.setVisibility(GONE);
        } else {
            int year = mCalendar.get(Calendar.YEAR);
            // The range stretches to include the set year, so a year outside 1970 to 2100 still
            // shows.
            setRange(mFirst, Math.min(1970, year), Math.max(2100, year), year);
            setRange(mSecond, 1, 12, mCalendar.get(Calendar.MONTH) + 1);
            setRange(mThird, 1, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            mThird.setVisibility(VISIBLE);
        }
        // The year is shown plain; the hour is padded like the minute.
        mFirst.setFormatter(mViewType == TYPE_PICK_TIME ? mTwoDigits : null);
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Dropping the minimum to 0 first means the maximum is never set below the old minimum.
        // Switching the first wheel from years (1970 to 2100) to hours (0 to 23) would otherwise
        // pass through a maximum of 23 with a minimum of 1970.
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }
}
