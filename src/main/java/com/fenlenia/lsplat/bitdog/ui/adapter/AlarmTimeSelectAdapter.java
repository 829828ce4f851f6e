/*
 * Lists alarm time ranges as "start~end" text. A row is either a motion AlarmTime or a SmartTime,
 * which is why the list is untyped. A tap reports the row position together with a type code: 1
 * for AlarmTime and 2 for SmartTime.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.btv.player.bean.Smartdata;

import java.util.List;

public class AlarmTimeSelectAdapter extends RecyclerView.Adapter<AlarmTimeSelectAdapter.ViewHolder> {
    private Context mContext;
    private List datas;
    private SelectTimeClickListener listener = null;
    /**
     * One field for the whole adapter, written on each bind and read on tap. A tap reports the
     * kind of the row bound most recently, not necessarily the tapped row's kind.
     */
    private int type;

    public AlarmTimeSelectAdapter(Context context) {
        mContext = context;
    }


    /**
     * Elements should be AlarmTime or SmartTime. Rows of any other kind get no text but still get
     * a click handler.
     */
    public void setData(List items) {
        datas = items;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.alarm_time_select_item_layout, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // A null element returns before any text or click handler is set, so the recycled row
        // keeps its old content.
        if (datas.get(position) == null) {
            return;
        }

        if (datas.get(position) instanceof Motdata.AlarmTime) {
            Motdata.AlarmTime motTime = (Motdata.AlarmTime) datas.get(position);
            if (motTime != null) {
                type = 1;
                // For example, a start of "08:00" and an end of "18:00" show as "08:00~18:00".
                holder.time.setText(motTime.getMotst() + "~" + motTime.getMotet());

            }
        }

        if (datas.get(position) instanceof Smartdata.SmartTime) {
            Smartdata.SmartTime smartTime = (Smartdata.SmartTime) datas.get(position);
            if (smartTime != null) {
                type = 2;
                holder.time.setText(smartTime.getSmartst() + "~" + smartTime.getSmartet());

            }
        }

        // The handler captures the position at bind time and needs a listener set through
        // chooseTimeClickListener.
        holder.alarmRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemClick(position, type);

            }
        });


    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    public void chooseTimeClickListener(SelectTimeClickListener listener1) {
        listener = listener1;
    }

    public interface SelectTimeClickListener {
        void onItemClick(int position, int type);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        RelativeLayout alarmRel;

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.alarm_time);
            alarmRel = itemView.findViewById(R.id.alarm_time_select);
        }
    }
}
