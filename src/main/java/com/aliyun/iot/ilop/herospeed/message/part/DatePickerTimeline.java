/*
 * Keeps the range as two calendars at 00:00, firstDate and lastDate, and works with day indexes
 * counted from firstDate: dayCount is the length of the range and selectedIndex is the chosen day
 * or -1, while dayAt and indexOf convert between an index and a date. Changing either end goes
 * through updateRange, which recounts the days, passes the range to the month strip and maps the
 * old selection again by its date. Selecting a day, by a tap or by setSelectedDate, goes through
 * select, which repaints the old and new cells, moves the month highlight and posts the listener
 * call. A month tap comes back from the MonthView and only scrolls the days and moves the month
 * highlight; the selected day stays the same.
 */
package com.aliyun.iot.ilop.herospeed.message.part;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovel.bitpark.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker made of two strips: the months of the range (a MonthView) above the days of the
 * range, each day shown with its weekday. A tap on a day selects it; a tap on a month scrolls the
 * days to that month. Each selection, also one made with setSelectedDate, is told to the
 * OnDateSelectedListener (posted to the main thread) with the 0-based month and the day's index in
 * the range.
 * <p>
 * Set the range with setFirstVisibleDate and setLastVisibleDate (default: today only), then the
 * selected day.
 */
public class DatePickerTimeline extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int index);
    }

    private final MonthView monthView;
    private final RecyclerView dayView;
    private final LinearLayoutManager dayLayoutManager;
    private final DayAdapter dayAdapter = new DayAdapter();
    /**
     * Both ends start at today 00:00, a one-day range, which matches the starting dayCount of 1.
     */
    private final Calendar firstDate = dayStart(Calendar.getInstance());
    private final Calendar lastDate = dayStart(Calendar.getInstance());
    private int dayCount = 1;
    /**
     * -1 means no day is selected; otherwise the value is an index in 0..dayCount-1.
     */
    private int selectedIndex = -1;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePickerTimeline(Context context) {
        this(context, null);
    }

    public DatePickerTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dayView = new RecyclerView(context);
        dayLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        dayView.setLayoutManager(dayLayoutManager);
        dayView.setAdapter(dayAdapter);
        addView(dayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Gives the month strip the default one-day range, so it shows the current month before
        // any range is set.
        monthView.setRange(firstDate, lastDate);
        monthView.setOnMonthClickListener(new MonthView.OnMonthClickListener() {
            @Override
            public void onMonthClick(int year, int month, int index) {
                // dayStart clears the time so that indexOf compares whole days; set then moves the
                // date to the 1st of the tapped month.
                Calendar monthStart = dayStart(Calendar.getInstance());
                monthStart.set(year, month, 1);
                // When the range starts after the 1st, for example firstDate on 15 March and a tap
                // on March, indexOf gives -1 and max turns it into 0, the first day of the range.
                int day = Math.max(0, indexOf(monthStart));
                // Offset 0 puts that day at the leading edge of the strip, where scrollToPosition
                // would only bring it into view.
                dayLayoutManager.scrollToPositionWithOffset(day, 0);
                // Only the month highlight moves; selectedIndex and the listener are untouched.
                monthView.setSelectedIndex(index);
            }
        });
    }

    public void setDateLabelAdapter(MonthView.DateLabelAdapter adapter) {
        monthView.setDateLabelAdapter(adapter);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public MonthView getMonthView() {
        return monthView;
    }

    /**
     * The first day of the range; month is 0-based.
     */
    public void setFirstVisibleDate(int year, int month, int day) {
        // The selected date is read before firstDate moves, because dayAt counts from firstDate
        // and would give another day afterwards.
        Calendar selected = selectedIndex >= 0 ? dayAt(selectedIndex) : null;
        // Only year, month and day are set, so the time stays 00:00; the lenient Calendar rolls
        // values over, so day 32 of January becomes 1 February.
        firstDate.set(year, month, day);
        updateRange(selected);
    }

    /**
     * The last day of the range; month is 0-based.
     */
    public void setLastVisibleDate(int year, int month, int day) {
        // As for the first day, the selection is captured before the end moves.
        Calendar selected = selectedIndex >= 0 ? dayAt(selectedIndex) : null;
        lastDate.set(year, month, day);
        updateRange(selected);
    }

    /**
     * Selects the day, scrolls to it and tells the listener; a day outside the range is ignored.
     */
    public void setSelectedDate(int year, int month, int day) {
        Calendar date = dayStart(Calendar.getInstance());
        date.set(year, month, day);
        int index = indexOf(date);
        // A date outside the range changes nothing and tells the listener nothing.
        if (index >= 0) {
            select(index, true);
        }
    }

    /**
     * The selected day (at 00:00), or null before any selection.
     */
    public Calendar getSelectedDate() {
        return selectedIndex >= 0 ? dayAt(selectedIndex) : null;
    }

    private void updateRange(Calendar selected) {
        // Both ends are included: the same day for first and last gives 1, and last before first
        // gives 0 or less, which max clamps to 0 so the strip is empty.
        int count = daysBetween(firstDate, lastDate) + 1;
        dayCount = Math.max(0, count);
        monthView.setRange(firstDate, lastDate);
        // The selection keeps its date when it is still in the range, and is dropped otherwise.
        selectedIndex = selected == null ? -1 : indexOf(selected);
        // All cells are rebound because every position may now stand for another date.
        dayAdapter.notifyDataSetChanged();
        // No listener call here: a selection that survives a range change is not reported again.
        if (selectedIndex >= 0) {
            // The month index is looked up again because the first month of the strip may have
            // moved with firstDate.
            monthView.setSelectedIndex(monthView.indexOf(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH)));
        }
    }

    private void select(int index, boolean scroll) {
        int old = selectedIndex;
        selectedIndex = index;
        // Only the old and the new cell are rebound, so only they change colour; the old one is
        // skipped when nothing was selected.
        if (old >= 0) {
            dayAdapter.notifyItemChanged(old);
        }
        dayAdapter.notifyItemChanged(index);
        Calendar date = dayAt(index);
        monthView.setSelectedIndex(monthView.indexOf(date.get(Calendar.YEAR), date.get(Calendar.MONTH)));
        if (scroll) {
            // Taps pass false because the tapped cell is already on screen; setSelectedDate passes
            // true.
            dayView.scrollToPosition(index);
        }
        // Told once the caller's current work on the main thread is done, as a tap would be.
        post(() -> {
            // The check drops the call when another select ran in the meantime, so only the latest
            // selection is reported; selecting the same day twice through setSelectedDate still
            // reports twice.
            if (onDateSelectedListener != null && selectedIndex == index) {
                onDateSelectedListener.onDateSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                        date.get(Calendar.DAY_OF_MONTH), index);
            }
        });
    }

    /**
     * The index of date's day in the range, or -1 outside it.
     */
    private int indexOf(Calendar date) {
        // daysBetween is negative before firstDate, and with a 10-day range the day after lastDate
        // gives index 10; both give -1.
        int index = daysBetween(firstDate, date);
        return index >= 0 && index < dayCount ? index : -1;
    }

    private Calendar dayAt(int index) {
        // Cloned so that firstDate itself never moves; add carries over into later months and
        // years.
        Calendar date = (Calendar) firstDate.clone();
        date.add(Calendar.DAY_OF_MONTH, index);
        return date;
    }

    /**
     * Whole days from one day to another (negative when to comes first), counted on the calendar so
     * that daylight-saving days count once.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        // Clones, so the callers' calendars keep their own time fields.
        Calendar a = dayStart((Calendar) from.clone());
        Calendar b = dayStart((Calendar) to.clone());
        // Noon avoids days that are 23 or 25 hours long.
        a.set(Calendar.HOUR_OF_DAY, 12);
        b.set(Calendar.HOUR_OF_DAY, 12);
        long diff = b.getTimeInMillis() - a.getTimeInMillis();
        // Rounding turns a span across a clock change into whole days, for example 23 h / 24 h =
        // 0.96 becomes 1.
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    /**
     * Clears the time fields in place and returns the same object, so it can wrap
     * Calendar.getInstance().
     */
    private static Calendar dayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private class DayAdapter extends RecyclerView.Adapter<DayHolder> {
        private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // 8 dp in pixels; the item gets twice this on the left and right.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView weekday = new TextView(context);
            weekday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weekday.setGravity(Gravity.CENTER);
            item.addView(weekday);
            TextView day = new TextView(context);
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            day.setGravity(Gravity.CENTER);
            item.addView(day);
            return new DayHolder(item, weekday, day);
        }

        @Override
        public void onBindViewHolder(@NonNull final DayHolder holder, int position) {
            Calendar date = dayAt(position);
            holder.weekday.setText(weekdayFormat.format(date.getTime()));
            holder.day.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            // Colour is the only sign of the selection, recomputed on every bind.
            boolean selected = position == selectedIndex;
            int color = ContextCompat.getColor(holder.itemView.getContext(),
                    selected ? R.color.sbviews_timeline_selected : R.color.sbviews_timeline_text);
            holder.weekday.setTextColor(color);
            holder.day.setTextColor(color);
            // Set anew on each bind; the position is read at tap time because the holder may be
            // reused for another day.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getBindingAdapterPosition();
                    // A tap on the selected day does nothing, so it is not repainted or reported
                    // again.
                    if (index != RecyclerView.NO_POSITION && index != selectedIndex) {
                        select(index, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dayCount;
        }
    }

    private static class DayHolder extends RecyclerView.ViewHolder {
        final TextView weekday;
        final TextView day;

        DayHolder(View itemView, TextView weekday, TextView day) {
            super(itemView);
            this.weekday = weekday;
            this.day = day;
        }
    }
}
