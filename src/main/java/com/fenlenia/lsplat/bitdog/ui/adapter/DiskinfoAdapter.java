/*
 * Shows one row per disk, with the available and total capacity as "available/total" text and a
 * format button. A tap on the button passes the row's position and its Diskinfo to the registered
 * FormatClickListener. setData only swaps the list reference, so the caller triggers the redraw.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.aliyun.iot.ilop.herospeed.utils.DateToWeekUtil;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;

import java.util.List;

public class DiskinfoAdapter extends RecyclerView.Adapter<DiskinfoAdapter.ViewHolder> {
    private Context mContext;
    private List<Diskinfo> datas;
    private FormatClickListener listener=null;
    public DiskinfoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<Diskinfo> datas){
        this.datas=datas;


    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.disinfo_adapter_item_layout,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // A null entry returns early, leaving the row's text and button handler from any
            // previous bind.
            Diskinfo info=datas.get(position);
            if (info==null){
                return;
            }

            // Both capacities are formatted by DateToWeekUtil.getPrintSize, and the available size
            // is printed before the total.
            String dictTotal= DateToWeekUtil.getPrintSize(info.getDiskTotalCap());
            String aboutDict=DateToWeekUtil.getPrintSize(info.getDiskAvlCap());
          holder.disInfo.setText(aboutDict+"/"+dictTotal);
          // The handler captures the bind-time position, which the lint suppression on the
          // parameter permits, and reads the item from the current list at click time. A listener
          // must be set before the button is tapped.
          holder.cardFormat.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  listener.onItemClick(position,datas.get(position));
              }
          });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return datas==null?0:datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView disInfo;
        RelativeLayout cardFormat;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            disInfo=itemView.findViewById(R.id.storage_total);
            cardFormat=itemView.findViewById(R.id.card_format);
        }


    }

    /**
     * Receives the tapped row's index and its Diskinfo.
     */
    public interface FormatClickListener {
        void onItemClick(int position,Diskinfo info);
    }

    public void setCardFormatClickListener(DiskinfoAdapter.FormatClickListener listener) {
        this.listener = listener;
    }
}
