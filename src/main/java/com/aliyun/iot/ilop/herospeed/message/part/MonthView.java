/*
 * Describes the range as firstMonth, a calendar on the 1st of the first month with its time fields
 * cleared, plus monthCount; each list position is a month offset from firstMonth. setRange
 * recomputes both and refreshes the list, indexOf maps a year and month to a position, and monthAt
 * maps a position back for binding and taps. selectedIndex changes only through setSelectedIndex
 * and when setRange drops it. A tap does not select anything by itself; the listener decides.
 */
package com.aliyun.iot.ilop.herospeed.message.part;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
 * A horizontal strip with one label per month of a date range, the selected month highlighted.
 * The label text comes from a DateLabelAdapter (by default "MMM yyyy"); a tap on a month is told
 * to the OnMonthClickListener.
 */
public class MonthView extends RecyclerView {

    /** Gives the label of a month: calendar is set to its first day, index counts from 0. */
    public interface DateLabelAdapter {
        CharSequence getLabel(Calendar calendar, int index);
    }

    public interface OnMonthClickListener {
        void onMonthClick(int year, int month, int index);
    }

    /**
     * Holds the current time until setRange runs; monthCount is 0 until then, so nothing is shown.
     */
    private final Calendar firstMonth = Calendar.getInstance();
    private int monthCount;
    /**
     * -1 means no month is highlighted.
     */
    private int selectedIndex = -1;
    private DateLabelAdapter labelAdapter;
    private OnMonthClickListener onMonthClickListener;

    public MonthView(@NonNull Context context) {
        this(context, null);
    }

    public MonthView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new MonthAdapter());
    }

    public void setDateLabelAdapter(DateLabelAdapter adapter) {
        labelAdapter = adapter;
        // Any label may change with the new adapter, so all items are rebound.
        getAdapter().notifyDataSetChanged();
    }

    public void setOnMonthClickListener(OnMonthClickListener listener) {
        onMonthClickListener = listener;
    }

    /**
     * Shows every month from first's month to last's month, both included.
     */
    public void setRange(Calendar first, Calendar last) {
        // clear resets the hour and the other fields, so firstMonth is exactly the start of its
        // month and the clones made by monthAt carry no time of day.
        firstMonth.clear();
        firstMonth.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        // Counts the months inclusively: November to the next February gives 1 * 12 + 1 - 10 + 1 =
        // 4, with 0-based months 10 and 1.
        int months = (last.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                + last.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
        // last before first gives zero or less, clamped to an empty list.
        monthCount = Math.max(0, months);
        // Only a selection past the new end is dropped; one inside keeps its position, which now
        // names a month counted from the new firstMonth.
        if (selectedIndex >= monthCount) {
            selectedIndex = -1;
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * The index of (year, month) in the range, or -1 outside it; month is 0-based.
     */
    public int indexOf(int year, int month) {
        // With firstMonth in March, the next January gives 1 * 12 + 0 - 2 = 10, valid when
        // monthCount is over 10.
        int index = (year - firstMonth.get(Calendar.YEAR)) * 12 + month - firstMonth.get(Calendar.MONTH);
        return index >= 0 && index < monthCount ? index : -1;
    }

    /**
     * Highlights the month at index and scrolls it into view.
     */
    public void setSelectedIndex(int index) {
        // Out-of-range indexes, such as -1 from indexOf, are ignored and leave the old highlight.
        if (index < 0 || index >= monthCount) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // Only the old and the new label are rebound; the old one is skipped when nothing was
        // highlighted.
        if (old >= 0) {
            getAdapter().notifyItemChanged(old);
        }
        getAdapter().notifyItemChanged(index);
        scrollToPosition(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private Calendar monthAt(int index) {
        Calendar calendar = (Calendar) firstMonth.clone();
        calendar.add(Calendar.MONTH, index);
        return calendar;
    }

    private class MonthAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final SimpleDateFormat defaultFormat = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            label.setPadding(padding, padding / 2, padding, padding / 2);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            TextView label = (TextView) holder.itemView;
            Calendar month = monthAt(position);
            // A custom adapter gets a fresh clone from monthAt, so changing it leaves firstMonth
            // alone.
            label.setText(labelAdapter != null ? labelAdapter.getLabel(month, position) : defaultFormat.format(month.getTime()));
            boolean selected = position == selectedIndex;
            label.setTextColor(ContextCompat.getColor(label.getContext(),
                    selected ? R.color.sbviews_timeline_selected : R.color.sbviews_timeline_text));
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time because the holder may be reused; NO_POSITION comes from an
                    // item that is being removed.
                    int index = holder.getBindingAdapterPosition();
                    if (index == NO_POSITION || onMonthClickListener == null) {
                        return;
                    }
                    Calendar clicked = monthAt(index);
                    onMonthClickListener.onMonthClick(clicked.get(Calendar.YEAR), clicked.get(Calendar.MONTH), index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return monthCount;
        }
    }
}
