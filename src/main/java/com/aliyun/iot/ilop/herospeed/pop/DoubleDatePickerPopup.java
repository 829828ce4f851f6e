/*
 * Shows a centered, dimmed popup with two hour-and-minute wheels for picking a start and an end
 * time, seeded from HH:mm strings given to the constructor. initViews builds the formatter, places
 * both wheels on today's date at those times and registers this object as their listener;
 * onSelected then stores the latest wheel value as text and mirrors it in the start or end label.
 * The text getters return the picked value, or the constructor text if that wheel never reported a
 * change, and the millisecond getters turn that text back into a time on the current day.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.timepicker.PickTimeView;
import com.minovel.bitpark.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DoubleDatePickerPopup extends BaseCustomPopup implements PickTimeView.onSelectedChangeListener {
    private PickTimeView startTimeView;

    private PickTimeView endTimeView;

    private TextView start;

    private TextView end;

    private TextView cancel;

    private TextView sure;

    //选择的开始时间文本(HH:mm)
    private String timeStart;

    //选择的结束时间文本(HH:mm)
    private String timeEnd;

    /**
     * Initial HH:mm texts from the constructor, used as the fallback by every getter.
     */
    private String startTime;

    private String endTime;

    private Context mContext;

    /**
     * Created in initViews, so getLongTime and the getters depend on initViews having run first.
     */
    private SimpleDateFormat sdfTime;

    public DoubleDatePickerPopup(Context context, String strstrtTime, String endstrtTime) {
        super(context);
        mContext = context;
        startTime = strstrtTime;
        endTime = endstrtTime;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.double_datepicker_popup_layout350, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        startTimeView = (PickTimeView) getView(R.id.start_time);
        endTimeView = (PickTimeView) getView(R.id.end_time);
        start = (TextView) getView(R.id.start_tv);
        end = (TextView) getView(R.id.end_tv);
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);
        //设置选择器类型
        startTimeView.setViewType(2);
        endTimeView.setViewType(2);

        sdfTime = new SimpleDateFormat("HH:mm");

        startTimeView.setTimeMillis(getLongTime(startTime));
        endTimeView.setTimeMillis(getLongTime(endTime));

        start.setText(String.format(mContext.getString(R.string.start), startTime));
        end.setText(String.format(mContext.getString(R.string.end), endTime));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        startTimeView.setOnSelectedChangeListener(this);
        endTimeView.setOnSelectedChangeListener(this);
    }

    /**
     * Parses HH:mm and moves it onto today's date: for "08:30" the calendar keeps the current
     * year, month and day, sets hour 8 and minute 30, and keeps the current second and
     * millisecond. Unparseable text is caught and yields 0.
     */
    private long getLongTime(String s) {

        long time = 0;
            try {
                Date date = sdfTime.parse(s);
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), date.getHours(), date.getMinutes());
                time = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return time;
    }

    @Override
    public void onSelected(PickTimeView view, long time) {
        // Both wheels share this listener, so the source view decides which field and label are
        // updated.
        if (view == startTimeView) {
            timeStart = sdfTime.format(time);
            start.setText(String.format(mContext.getString(R.string.start), timeStart));
        } else if (view == endTimeView) {
            timeEnd = sdfTime.format(time);
            end.setText(String.format(mContext.getString(R.string.end), timeEnd));
        }
    }

    /**
     * A null listener is ignored and the previous one kept; returns this for chaining. The popup
     * does not dismiss itself on this button.
     */
    public DoubleDatePickerPopup sureTextOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            sure.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Returns the last wheel value, e.g. "09:15" after scrolling, or else the constructor's start
     * text unchanged.
     */
    public String getStartTimeText() {
        if (!TextUtils.isEmpty(timeStart)) {
            return timeStart;
        } else {
            return startTime;
        }
    }

    public String getEndTimeText() {
        if (!TextUtils.isEmpty(timeEnd)) {
            return timeEnd;
        } else {
            return endTime;
        }
    }

    /**
     * Recomputed from the text on each call, so the date part is the day of the call, not the day
     * the time was picked.
     */
    public long getStartTimeMill() {
        if (!TextUtils.isEmpty(timeStart)) {
            return getLongTime(timeStart);
        } else {
            return getLongTime(startTime);
        }
    }

    public long getEndTimeMill() {
        if (!TextUtils.isEmpty(timeEnd)) {
            return getLongTime(timeEnd);
        } else {
            return getLongTime(endTime);
        }
    }
}
