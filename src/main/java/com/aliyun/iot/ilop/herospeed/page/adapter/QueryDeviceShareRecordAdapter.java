/*
 * Shows device share records in a RecyclerView, one row per ShareMessageBean with the device name
 * and a status label. onBindViewHolder maps the numeric status to a string resource and a text
 * color, and a tap on the status label passes the bean at that position to the registered
 * ItemOnClickListener. changeData swaps the list and redraws every row, and getItemCount treats a
 * null list as empty.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.ShareMessageBean;
import com.minovel.bitpark.R;

import java.util.List;

public class QueryDeviceShareRecordAdapter extends RecyclerView.Adapter<QueryDeviceShareRecordAdapter.ViewHolder> {
    private Context mContext;
    private List<ShareMessageBean> mShareMessageBeans;

    /**
     * Replaces the list reference and redraws all rows; a null list is accepted and shows zero
     * rows.
     */
    public void changeData(List<ShareMessageBean> shareMessageBeans) {
        mShareMessageBeans = shareMessageBeans;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceShareNameTx;
        TextView mDeviceShareStateTx;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeviceShareNameTx = itemView.findViewById(R.id.device_share_name_tx);
            mDeviceShareStateTx = itemView.findViewById(R.id.device_share_state_tx);
        }
    }
    /**
     * Callback for taps on a row's status label; it receives the bean at the tapped position.
     */
    public interface ItemOnClickListener {
        void onClickItem(ShareMessageBean shareMessageBean);
    }
    private ItemOnClickListener mItemOnClickListener;

    public QueryDeviceShareRecordAdapter(Context context, List<ShareMessageBean> shareMessageBeans) {
        this.mContext = context;
        this.mShareMessageBeans = shareMessageBeans;
    }

    public void setOnItemClick(ItemOnClickListener onItemClick) {
        mItemOnClickListener = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_query_device_share_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position lies inside the current list because RecyclerView only binds positions
        // below getItemCount.
        ShareMessageBean shareMessageBean = mShareMessageBeans.get(position);
        holder.mDeviceShareNameTx.setText(shareMessageBean.deviceName);
        String stateStr = "";
        // Status -1 (pending) gets the red color, statuses 0 to 6 each get their own label in one
        // fixed grey text color, and any other value falls back to the unbound label without
        // setting a color, so that row keeps whatever text color its reused view last had. For
        // example, status 3 shows the expired string in grey.
        switch (shareMessageBean.status){
            /*待处理 (已邀请) */
            case -1:
                // Only the pending case sets enabled and focusable; the other cases leave these
                // flags as the reused view had them.
                holder.mDeviceShareStateTx.setEnabled(true);
                holder.mDeviceShareStateTx.setFocusable(true);
                stateStr = mContext.getString(R.string.share_status_initialization);
                holder.mDeviceShareStateTx.setTextColor(mContext.getResources().getColor(R.color.color_red));
                break;
            /*已经处理（同意）*/
            case 0:
                stateStr = mContext.getString(R.string.share_status_agree);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已经处理（拒绝）*/
            case 1:
                stateStr = mContext.getString(R.string.share_status_refuse);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已取消*/
            case 2:
                stateStr = mContext.getString(R.string.share_status_cancel);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已过期*/
            case 3:
                stateStr = mContext.getString(R.string.share_status_expired);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已被占用*/
            case 4:
                stateStr = mContext.getString(R.string.share_status_occupied);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已删除*/
            case 5:
                stateStr = mContext.getString(R.string.share_status_delete);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            /*已被解绑*/
            case 6:
                stateStr = mContext.getString(R.string.share_status_unbound);
                holder.mDeviceShareStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            default:
                /*已被解绑*/
                stateStr = mContext.getString(R.string.share_status_unbound);
                break;
        }
        holder.mDeviceShareStateTx.setText(stateStr);

        // The position is stored on the view so the click handler can read it back and look the
        // bean up in the list that is current at tap time.
        holder.mDeviceShareStateTx.setTag(position);
        holder.mDeviceShareStateTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                // setOnItemClick must have been called before the first tap, because the listener
                // is invoked directly.
                mItemOnClickListener.onClickItem(mShareMessageBeans.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShareMessageBeans == null ? 0 : mShareMessageBeans.size();
    }
}
