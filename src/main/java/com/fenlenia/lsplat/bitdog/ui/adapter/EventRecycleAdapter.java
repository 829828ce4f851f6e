/*
 * Lists devices that have alarm events, one row per AlarmDeviceInfo with its picture, name and
 * last event time. Tapping a row opens that device's event list. IoT devices start an activity by
 * an action string built from the package name. Other devices go through
 * Action.startEventGroupActivity with the device id, last time and limit days.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.work.mode.AlarmDeviceInfo;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;

import java.util.List;

public class EventRecycleAdapter extends RecyclerView.Adapter<EventRecycleAdapter.ViewHolder> {

    private List<AlarmDeviceInfo> datas;
    private Context mContext;

    public EventRecycleAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the list as given and requests no redraw.
     */
    public void setData(List<AlarmDeviceInfo> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.event_recycle_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A null entry leaves the row's views as they were from an earlier bind.
        final AlarmDeviceInfo deviceList = datas.get(i);
        if (deviceList == null) {
            return;
        }
        KLog.getInstance().d("debug AlarmDeviceInfo pic = %s", deviceList.getPic()).print();
        Glide.with(mContext)
                .load(deviceList.getPic())
                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 3))
                .placeholder(R.drawable.icon_jietu_zhan_3x)
                .dontAnimate()
                .into(viewHolder.img);
        viewHolder.name.setText(deviceList.getDevice_name());
        // Appending "000" multiplies the stored value by 1000 as text, so "12" becomes "12000",
        // before TimeUtil formats it.
        viewHolder.time.setText(TimeUtil.getStringToDate(deviceList.getLast_time() + "000"));

        String currentTime = String.valueOf(TimeUtil.getCurrentTime());

        // Captured as finals for the click handler, which passes them on to the next screen.
        final String lastTime = deviceList.getLast_time();
        final String deadLine = deviceList.getLimit_days();

        viewHolder.device_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast below needs IoT rows to be IotEventMsgInfo objects.
                if (deviceList.isIotDevice()) {
                    Intent intent = new Intent(mContext.getPackageName() + ".IotEventListActivity");
                    intent.putExtra("deviceId", ((IotEventMsgInfo) deviceList).getNvrIotIds());
                    intent.putExtra("timeStamp", lastTime);
                    // The limit_days and am_id extras are fixed strings, not taken from the row.
                    intent.putExtra("limit_days", "7");
                    intent.putExtra("am_id", "123");
                    mContext.startActivity(intent);
                } else {
                    // Non-IoT rows pass the device's own limit days and a trailing "0".
                    Action.startEventGroupActivity(mContext, deviceList.getDevice_id(), lastTime, deadLine, "0");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, as before setData, shows no rows.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the row layout's views by id once, when the holder is created, so binding does no
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView time, msg;
        ImageView img, vip;
        LinearLayout device_relative;
        TextView name;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.event_device_icon);
            vip = (ImageView) view.findViewById(R.id.vip_img);
            name = (TextView) view.findViewById(R.id.device_name);
            msg = (TextView) view.findViewById(R.id.device_msg);
            time = (TextView) view.findViewById(R.id.msg_time);
            device_relative = (LinearLayout) view.findViewById(R.id.device_relative);
        }
    }
}
