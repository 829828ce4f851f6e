/*
 * Binds ScanResult entries to rows. Each result's capabilities text decides whether the lock label
 * shows, and its RSSI picks one of four alpha levels for the signal icon. Taps go back as
 * positions through wifiChooseListener. isSecured is static, so the same security test can also
 * run without an adapter.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

/**
 * Rows of scanned Wi-Fi networks: the name, a "Secured" label on secured networks and the signal
 * strength in four steps (the signal mark from faint to solid). The list is the caller's own and
 * is refilled on each scan.
 */
public class WifiChooseAdapter extends RecyclerView.Adapter<WifiChooseAdapter.ViewHolder> {

    /**
     * A tap on a row, with its position in the caller's list.
     */
    public interface wifiChooseListener {
        void wifiChooose(int position);
    }

    /**
     * Number of buckets that calculateSignalLevel maps the RSSI into, giving levels 0 to 3.
     */
    private static final int SIGNAL_LEVELS = 4;

    private final Context mContext;
    private final List<ScanResult> mDatas;
    private wifiChooseListener listener;

    public WifiChooseAdapter(Context context, List<ScanResult> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(wifiChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Whether the capabilities text of a scan result names any security (WEP, WPA, WPA2, WPA3/SAE
     * or EAP); an open network has none of them.
     */
    public static boolean isSecured(String capabilities) {
        if (capabilities == null) {
            return false;
        }
        // Substring tests: PSK matches WPA and WPA2 personal, SAE matches WPA3 personal and EAP
        // matches enterprise, so "[WPA2-PSK-CCMP][ESS]" counts as secured while "[ESS]" does not.
        return capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("SAE") || capabilities.contains("EAP");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ScanResult result = mDatas.get(position);
        holder.name.setText(result.SSID);
        holder.lock.setVisibility(isSecured(result.capabilities) ? View.VISIBLE : View.GONE);
        // For example, a -50 dBm result reaches the top bucket, level 3, giving alpha 90 + 55 * 3
        // = 255; the clamp on the next line keeps any level inside 0 to 3.
        int level = WifiManager.calculateSignalLevel(result.level, SIGNAL_LEVELS);
        // Weak to strong shows the signal mark from faint to solid (alpha 90, 145, 200, 255).
        holder.signal.setImageAlpha(90 + 55 * Math.max(0, Math.min(SIGNAL_LEVELS - 1, level)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; NO_POSITION drops the tap.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.wifiChooose(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView lock;
        final ImageView signal;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.wifi_item_name);
            lock = itemView.findViewById(R.id.wifi_item_lock);
            signal = itemView.findViewById(R.id.wifi_item_signal);
        }
    }
}
