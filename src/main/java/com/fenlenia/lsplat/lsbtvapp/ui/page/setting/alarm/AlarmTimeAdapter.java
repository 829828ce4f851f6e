/*
 * Shows a list of alarm time ranges, one row per AlarmTimeInfo, each row reading as the formatted
 * begin time, "~", then the formatted end time. setData swaps in a new list and redraws every row.
 * A tap on a row reports its position to the listener registered through chooseTimeClickListener.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.setting.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.utils.DateToWeekUtil;
import com.minovel.bitpark.R;

import java.util.List;

public class AlarmTimeAdapter extends RecyclerView.Adapter<AlarmTimeAdapter.ViewHolder> {

    /**
     * Held by reference; stays null until setData is called, which getItemCount treats as zero
     * rows.
     */
    private List<AlarmTimeInfo> datas;
    private SelectTimeClickListener listener = null;
    private Context mContext;

    public AlarmTimeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<AlarmTimeInfo> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alarm_time_select_item_layout, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, so its row is not bound.
        if (datas.get(position) == null) return;
        AlarmTimeInfo data = datas.get(position);
        // Begin and end times are held as numeric strings and parsed to long before formatting; a
        // non-numeric or null string throws here.
        holder.time.setText(DateToWeekUtil.generateTime(Long.parseLong(data.getBeginTime())) + "~" + DateToWeekUtil.generateTime(Long.parseLong(data.getEndTime())));
        holder.alarmRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public interface SelectTimeClickListener {
        public void onItemClick(int position);
    }

    /**
     * Must be called before any row is tapped, since the click handler calls the listener
     * directly.
     */
    public void chooseTimeClickListener(SelectTimeClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        RelativeLayout alarmRel;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.alarm_time);
            alarmRel = (RelativeLayout) itemView.findViewById(R.id.alarm_time_select);
        }
    }
}
