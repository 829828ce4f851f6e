/*
 * Dialog for choosing a start and an end clock time. The two "HH:mm" strings passed in are parsed
 * to millis to preset two PickTimeView pickers and shown in the labels. Each picker reports back
 * through onSelected, which tells the pickers apart by reference, formats the new value back to
 * "HH:mm", updates its label and stores the result. The getters return the picked value, or the
 * original string if that picker was never changed.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.R;
import com.common.appview.timepicker.PickTimeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DoubleDatePickerPopup extends BaseCustomPopup implements PickTimeView.onSelectedChangeListener{
    private Context mContext;

    private String startTime;
    private String endTime;

    /**
     * Both stay null until the matching picker fires onSelected; the getters treat null as
     * "unchanged".
     */
    private String timeStart,timeEnd;

    private PickTimeView startTimeView,endTimeView;
    private TextView start,end,sure,cancel;
    private SimpleDateFormat sdfTime;

    public DoubleDatePickerPopup(Context context,String startTime,String endTime) {
        super(context);
        this.mContext = context;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_double_datepicker_layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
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

        startTimeView.setViewType(2);
        endTimeView.setViewType(2);

        // Must be created before the getLongTime calls just below, because they parse with it.
        sdfTime = new SimpleDateFormat("HH:mm");

        // "HH:mm" parses to a time on the epoch day in the default time zone. For example, "08:30"
        // in UTC gives 30,600,000 ms.
        startTimeView.setTimeMillis(getLongTime(startTime));
        endTimeView.setTimeMillis(getLongTime(endTime));

        // The labels first show the strings exactly as passed in, not a reformatted parsed value.
        start.setText(String.format(mContext.getString(R.string.start),startTime));
        end.setText(String.format(mContext.getString(R.string.end),endTime));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        startTimeView.setOnSelectedChangeListener(this);
        endTimeView.setOnSelectedChangeListener(this);
    }

    /**
     * Only ParseException is caught; on a parse failure the result falls back to 0, the epoch
     * instant.
     */
    private long getLongTime(String timeStr){
        long time = 0L;
        try {
            time = sdfTime.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    @Override
    public void onSelected(PickTimeView view, long timeMillis) {
        // Identity comparison; events from any other view are ignored.
        if (view == startTimeView){
            timeStart = sdfTime.format(timeMillis);
            start.setText(String.format(mContext.getString(R.string.start),timeStart));
        }else if (view == endTimeView){
            timeEnd = sdfTime.format(timeMillis);
            end.setText(String.format(mContext.getString(R.string.end),timeEnd));
        }
    }

    @Override
    public DoubleDatePickerPopup setSureTextColor(int color) {
        if (sure != null) {
            sure.setTextColor(color);
        }
        return this;
    }

    @Override
    public DoubleDatePickerPopup setCancelTextColor(int color) {
        if (cancel != null) {
            cancel.setTextColor(color);
        }
        return this;
    }

    /**
     * A null listener is ignored; sure is used without a check, so this must run after initViews.
     */
    public DoubleDatePickerPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Falls back to the constructor value when the start picker was never moved.
     */
    public String getStartTimeText(){
        if (!TextUtils.isEmpty(timeStart)){
            return timeStart;
        }
        return startTime;
    }

    public String getEndTimeText(){
        if (!TextUtils.isEmpty(timeEnd)){
            return timeEnd;
        }
        return endTime;
    }
}
