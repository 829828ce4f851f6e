/*
 * Lists the users a device is shared with, showing each user's alias and bind time. Each row has a
 * delete text whose tap hands that row's ShareDeviceUserBean to the registered
 * ItemOnClickListener. The list can be set in the constructor or replaced later through
 * changeData, which redraws every row.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.fenlenia.lsplat.work.mode.ShareDeviceUserBean;
import com.minovel.bitpark.R;

import java.util.List;

public class DeviceUserAdapter extends RecyclerView.Adapter<DeviceUserAdapter.ViewHolder> {
    /**
     * Held by reference; a null list shows zero rows.
     */
    private List<ShareDeviceUserBean> mShareDeviceUserBeans;
    private Context mContext;
    private ItemOnClickListener mItemOnClickListener;

    /**
     * Replaces the whole list; notifyDataSetChanged rebinds every visible row, so positions stored
     * in earlier tags are refreshed as well.
     */
    public void changeData(List<ShareDeviceUserBean> shareDeviceUserBeans) {
        this.mShareDeviceUserBeans = shareDeviceUserBeans;
        notifyDataSetChanged();
    }

    public DeviceUserAdapter(Context context, List<ShareDeviceUserBean> shareDeviceUserBeans) {
        this.mContext = context;
        this.mShareDeviceUserBeans = shareDeviceUserBeans;
    }

    public void setOnItemClick(ItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    /**
     * Receives the bean of the row whose delete text was tapped; the adapter does not remove the
     * row itself.
     */
    public interface ItemOnClickListener {
        void onDelClickItem(ShareDeviceUserBean shareDeviceUserBean);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false gives the row the parent's layout params
        // and leaves attaching to the RecyclerView.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_device_user_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareDeviceUserBean bean = mShareDeviceUserBeans.get(position);
        holder.mDeviceUserNameTx.setText(bean.identityAlias);
        // bindTime is formatted by TimeUtils.getDateToString with null as its second argument.
        holder.mDeviceUserBindTimeTx.setText(TimeUtils.getDateToString(bean.bindTime,null));

        // The bound position is stored on the view so the click handler reads the current index
        // when it fires.
        holder.mDelUserText.setTag(position);
        holder.mDelUserText.setOnClickListener(v -> {
            int pos = (int) v.getTag();
            // Looks the bean up in the list held at click time, so it follows any list swapped in
            // by changeData.
            mItemOnClickListener.onDelClickItem(mShareDeviceUserBeans.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return mShareDeviceUserBeans == null ? 0 : mShareDeviceUserBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mDeviceUserNameTx;
        TextView mDeviceUserBindTimeTx;
        TextView mDelUserText;

        public ViewHolder(View itemView) {
            super(itemView);
            mDelUserText = (TextView) itemView.findViewById(R.id.del_user_text);
            mDeviceUserNameTx = (TextView) itemView.findViewById(R.id.device_user_name_tx);
            mDeviceUserBindTimeTx = (TextView) itemView.findViewById(R.id.device_user_bind_time_tx);
        }
    }
}
