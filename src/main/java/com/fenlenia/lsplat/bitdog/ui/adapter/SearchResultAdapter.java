/*
 * Binds LocalDevice entries found on the network to rows and forwards taps as positions through
 * SearchItemClickListener. The list is held by reference, so whoever fills it must notify the
 * adapter after a change.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.LocalDevice;

import java.util.List;

/**
 * Rows of the devices found on the local network: each shows the device's serial id and its
 * address ("ip:port"). The list is the caller's own.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    /**
     * A tap on a row, with the row's view and its position in the caller's list.
     */
    public interface SearchItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<LocalDevice> mDevices;
    /**
     * Null until set; taps are dropped meanwhile.
     */
    private SearchItemClickListener listener;

    public SearchResultAdapter(Context context, List<LocalDevice> devices) {
        this.mContext = context;
        this.mDevices = devices;
    }

    public void setOnItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        LocalDevice device = mDevices.get(position);
        holder.deviceId.setText(device.getDeviceId());
        String ip = device.getDeviceIp();
        // With no IP the address line is hidden; otherwise it is made visible again, because a
        // reused holder may have hidden it for an earlier device.
        if (TextUtils.isEmpty(ip)) {
            holder.address.setVisibility(View.GONE);
        } else {
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(ip + ":" + device.getDevicePort());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the position stays current after the list changes;
                // NO_POSITION drops the tap.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDevices == null ? 0 : mDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView deviceId;
        final TextView address;

        ViewHolder(View itemView) {
            super(itemView);
            deviceId = itemView.findViewById(R.id.search_device_id);
            address = itemView.findViewById(R.id.search_device_address);
        }
    }
}
