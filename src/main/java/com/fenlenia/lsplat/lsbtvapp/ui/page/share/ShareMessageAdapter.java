/*
 * A RecyclerView adapter that turns ShareMessageBean records into rows showing a description, the
 * modification time and a status label. The row text depends on whether the user sent or received
 * the share, and on a status code from -1 to 6. Tapping a row opens ShareDetailActivity with the
 * bean and the share tag. The activity supplies the list, and changeData swaps the reference and
 * redraws every row.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.ShareMessageBean;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.minovel.bitpark.R;

import java.util.List;

public class ShareMessageAdapter extends RecyclerView.Adapter<ShareMessageAdapter.ViewHolder> {

    private Context mContext;
    private List<ShareMessageBean> mShareMessageBeans;
    /**
     * Not used for drawing; it is only forwarded to the detail screen.
     */
    private int mShareTag;

    /**
     * Stores the given reference without copying, so when the activity passes its own list, its
     * later edits appear at the next notify.
     */
    public void changeData(List<ShareMessageBean> list) {
        mShareMessageBeans = list;
        notifyDataSetChanged();
    }

    public ShareMessageAdapter(Context context, List<ShareMessageBean> shareMessageBeans, int shareTag) {
        mContext = context;
        mShareMessageBeans = shareMessageBeans;
        mShareTag = shareTag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, and attachToRoot is false because
        // RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share_message_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ShareMessageBean shareMessageBean = mShareMessageBeans.get(position);

        String date, name, status;
        int counts;
        date = TimeUtils.getDateToString(shareMessageBean.gmtModified, null);
        // A bean without batchInfo counts as one record; otherwise recordCount is used, so a batch
        // of 3 reads as 3.
        counts = shareMessageBean.batchInfo == null ? 1 : shareMessageBean.batchInfo.recordCount;
        // For a sent share (isReceiver 0) the name is receiverAlias, or the share_all string when
        // that is empty; for a received share it is initiatorAlias.
        name = shareMessageBean.isReceiver == 0 ? (TextUtils.isEmpty(shareMessageBean.receiverAlias) ? mContext.getString(R.string.share_all) : shareMessageBean.receiverAlias) : shareMessageBean.initiatorAlias;
        // Only -1 gets a red label and sets the label enabled and focusable; codes 0 to 6 get the
        // grey color; any other code reuses the unbound text and sets no color.
        switch (shareMessageBean.status) {
            case -1:
                status = mContext.getString(R.string.share_status_initialization);
                holder.mShareMessageStateTx.setEnabled(true);
                holder.mShareMessageStateTx.setFocusable(true);
                holder.mShareMessageStateTx.setTextColor(mContext.getResources().getColor(R.color.color_red));
                break;
            case 0:
                status = mContext.getString(R.string.share_status_agree);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 1:
                status = mContext.getString(R.string.share_status_refuse);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 2:
                status = mContext.getString(R.string.share_status_cancel);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 3:
                status = mContext.getString(R.string.share_status_expired);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 4:
                status = mContext.getString(R.string.share_status_occupied);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 5:
                status = mContext.getString(R.string.share_status_delete);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            case 6:
                status = mContext.getString(R.string.share_status_unbound);
                holder.mShareMessageStateTx.setTextColor(Color.parseColor("#ff838b99"));
                break;
            default:
                status = mContext.getString(R.string.share_status_unbound);
                break;
        }

        // The chosen format string gets the name and the count, e.g. a receiver alias with a count
        // of 3 for a sent batch.
        holder.mShareMessageTx.setText(mContext.getString(shareMessageBean.isReceiver == 0 ? R.string.share_message_description : R.string.from_message_description, name, counts));
        holder.mShareMessageTimeTx.setText(date);
        holder.mShareMessageStateTx.setText(status);
        holder.mShareMessageStateTx.setTag(position);

        // The bean is read from the current list by the bound position when the click happens, not
        // when the row is bound.
        holder.mSharerParentLl.setOnClickListener(view -> startShareDetailActivity(mContext, mShareMessageBeans.get(position), mShareTag));
    }

    private static void startShareDetailActivity(Context context, ShareMessageBean shareDeviceBean, int tag) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        intent.putExtra("intent_share_device_bean", shareDeviceBean);
        intent.putExtra("intent_share_tag", tag);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mShareMessageBeans == null ? 0 : mShareMessageBeans.size();
    }

    /**
     * Looks up the row's four views once, when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mShareMessageTx, mShareMessageTimeTx, mShareMessageStateTx;
        LinearLayout mSharerParentLl;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mShareMessageTx = itemView.findViewById(R.id.share_message_tx);
            mShareMessageTimeTx = itemView.findViewById(R.id.share_message_time_tx);
            mShareMessageStateTx = itemView.findViewById(R.id.share_message_state_tx);
            mSharerParentLl = itemView.findViewById(R.id.sharer_parent_ll);
        }
    }
}
