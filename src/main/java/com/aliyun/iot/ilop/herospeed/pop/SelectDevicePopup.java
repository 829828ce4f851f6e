package com.aliyun.iot.ilop.herospeed.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.pop.BaseCustomPopup;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A sheet from the bottom listing, room by room, the cameras that can be played: every device that
 * is not a gateway (a recorder's channels are such devices), each iotId once. Online cameras can be
 * ticked; offline ones are greyed. Sure closes the sheet and hands the ticked cameras, in list
 * order, to the listener; the list may be empty.
 */
public class SelectDevicePopup extends BaseCustomPopup {

    public interface OnSureClickListener {
        void onSure(List<HomeBean.DeviceBean> selectDevices);
    }

    private static final int TYPE_ROOM = 1;
    private static final int TYPE_DEVICE = 2;

    /** One row: a room heading (device null) or a camera. */
    private static class Row {
        final String roomName;
        final HomeBean.DeviceBean device;
        boolean checked;

        Row(String roomName, HomeBean.DeviceBean device) {
            this.roomName = roomName;
            this.device = device;
        }
    }

    private final List<Row> rows = new ArrayList<>();
    private OnSureClickListener onSureClickListener;

    public SelectDevicePopup(Context context, List<HomeBean.RoomBean> roomBeans) {
        super(context);
        Set<String> seen = new HashSet<>();
        if (roomBeans != null) {
            for (HomeBean.RoomBean room : roomBeans) {
                if (room == null || room.deviceBeanList == null) {
                    continue;
                }
                List<Row> roomRows = new ArrayList<>();
                for (HomeBean.DeviceBean device : room.deviceBeanList) {
                    if (device == null || device.iotId == null || isGateway(device) || !seen.add(device.iotId)) {
                        continue;
                    }
                    roomRows.add(new Row(null, device));
                }
                if (!roomRows.isEmpty()) {
                    rows.add(new Row(room.name, null));
                    rows.addAll(roomRows);
                }
            }
        }
    }

    private static boolean isGateway(HomeBean.DeviceBean device) {
        return device.nodeType != null && device.nodeType.contains("GATEWAY");
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.sbviews_pop_select_device, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView deviceRv = getView(R.id.sbviews_select_device_rv);
        deviceRv.setLayoutManager(new LinearLayoutManager(mContext));
        deviceRv.setAdapter(new RowAdapter());
        getView(R.id.sbviews_select_device_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        getView(R.id.sbviews_select_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getView(R.id.sbviews_select_device_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureClickListener != null) {
                    onSureClickListener.onSure(getSelectDevices());
                }
            }
        });
    }

    public SelectDevicePopup setOnSureClickListener(OnSureClickListener listener) {
        onSureClickListener = listener;
        return this;
    }

    /**
     * The ticked cameras, in the order the list shows them.
     */
    public List<HomeBean.DeviceBean> getSelectDevices() {
        List<HomeBean.DeviceBean> selected = new ArrayList<>();
        for (Row row : rows) {
            if (row.device != null && row.checked) {
                selected.add(row.device);
            }
        }
        return selected;
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).device == null ? TYPE_ROOM : TYPE_DEVICE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_ROOM) {
                TextView heading = new TextView(mContext);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        mContext.getResources().getDisplayMetrics());
                heading.setPadding(padding, padding, padding, padding / 3);
                heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                heading.setTextColor(Color.GRAY);
                heading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(heading) {
                };
            }
            return new DeviceHolder(LayoutInflater.from(mContext).inflate(R.layout.sbviews_item_select_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Row row = rows.get(position);
            if (row.device == null) {
                ((TextView) holder.itemView).setText(row.roomName);
                return;
            }
            final DeviceHolder deviceHolder = (DeviceHolder) holder;
            HomeBean.DeviceBean device = row.device;
            deviceHolder.name.setText(TextUtils.isEmpty(device.nickName) ? device.deviceName : device.nickName);
            final boolean online = device.status == 1;
            deviceHolder.name.setEnabled(online);
            deviceHolder.offline.setVisibility(online ? View.GONE : View.VISIBLE);
            deviceHolder.check.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
            deviceHolder.check.setSelected(row.checked);
            deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!online) {
                        return;
                    }
                    row.checked = !row.checked;
                    deviceHolder.check.setSelected(row.checked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView offline;
        final ImageView check;

        DeviceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.sbviews_select_device_name);
            offline = itemView.findViewById(R.id.sbviews_select_device_offline);
            check = itemView.findViewById(R.id.sbviews_select_device_check);
        }
    }
}
