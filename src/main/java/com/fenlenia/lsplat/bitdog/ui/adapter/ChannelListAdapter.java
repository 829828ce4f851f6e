/*
 * Lists a device's channels by name, with a per-channel alarm switch. In edit mode every row shows
 * an edit icon that hands the channel entity to updateName, and the switch is hidden. Otherwise
 * the switch appears only after device info has been loaded. Toggling a switch reports the new
 * state and the entity's channel number. A partial rebind that carries any payload refreshes only
 * the switch's checked state.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.log.KLog;
import com.common.appview.switchbutton.SwitchButton;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.ChannelInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    private Context ctx;
    private ArrayList<ChannelInfoEntity> data;
    private ChannelUpdateListener mOnItemClickListener;
    /**
     * Set through setCanChoose; each change triggers a full rebind.
     */
    private boolean canEdit = false;
    private boolean mGetDeviceSuccess = false;

    public ChannelListAdapter(Context ctx, ArrayList<ChannelInfoEntity> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void setCanChoose(boolean ischoose){
        this.canEdit = ischoose;
        notifyDataSetChanged();
    }

    /**
     * Records whether device info has loaded. Outside edit mode, the switch is visible only while
     * this is true.
     */
    public void getDeviceInfoSuccess(boolean isSuccess){
        this.mGetDeviceSuccess = isSuccess;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.channel_list_item, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position){
        // A null entry returns early and keeps whatever the recycled row showed before.
        if (data.get(position) == null) {
            return;
        }

        holder.channelName.setText(data.get(position).getChannel_name());
        if(canEdit){
            holder.editImg.setVisibility(View.VISIBLE);
            holder.channelSwitch.setVisibility(View.GONE);
        }else{
            holder.editImg.setVisibility(View.GONE);
            if(mGetDeviceSuccess){
                holder.channelSwitch.setVisibility(View.VISIBLE);
            }else{
                holder.channelSwitch.setVisibility(View.GONE);
            }

        }

        holder.editImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The handler captures the bind-time position and passes the whole entity, not the
                // index.
                mOnItemClickListener.updateName(view, data.get(position));
            }
        });



        // Logs the alarm state on every full bind.
        KLog.getInstance().e("-----getAlarm_open------%s",data.get(position).getAlarm_open()).print();
        // The previous row's listener on a recycled holder is cleared before the checked state is
        // set, so it does not fire for this change.
        holder.channelSwitch.setOnCheckedChangeListener(null);
        if (data.get(position).getAlarm_open()) {
            holder.channelSwitch.setChecked(true);
        } else {
            holder.channelSwitch.setChecked(false);
        }
        holder.channelSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Reports the entity's channel number, which may differ from the row position.
                mOnItemClickListener.channelAlarm(isChecked, data.get(position).getChannel());
            }
        });

        holder.relativeLayout.requestLayout();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        KLog.getInstance().e("--------------------------has payloads").print();
        if (payloads.isEmpty()) {
            KLog.getInstance().e("--------------------------no payloads").print();

            onBindViewHolder(holder,position);
        } else {
            KLog.getInstance().e("--------------------------false payloads").print();

            // A null entry skips the update, just as in the full bind.
            if (data.get(position) == null) {
                return;
            }

            if (data.get(position).getAlarm_open()) {
                holder.channelSwitch.setChecked(true);
            } else {
                holder.channelSwitch.setChecked(false);
            }
        }


    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(ChannelUpdateListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface ChannelUpdateListener {
        void updateName(View view, ChannelInfoEntity info);

        void channelAlarm(boolean isOpen, int channel);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        SwitchButton channelSwitch;
        ImageView editImg;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_name);
            editImg = itemView.findViewById(R.id.edit_channel_img);
            channelSwitch = itemView.findViewById(R.id.channel_switch);
            relativeLayout = itemView.findViewById(R.id.channel_rel);

        }
    }

}
