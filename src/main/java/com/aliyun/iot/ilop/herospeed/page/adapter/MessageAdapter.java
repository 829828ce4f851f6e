/*
 * Renders alarm messages as list rows showing a thumbnail, the alarm title, a device label, an
 * unread marker and the modified time. Rows are recycled through a ViewHolder kept in the view
 * tag. The adapter keeps the list reference passed to its constructor, so getCount and getView
 * reflect changes the owner makes to that list.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.apptools.TimeUtil;
import com.aliyun.iot.ilop.herospeed.page.bean.MessageBean;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */

public class MessageAdapter extends BaseAdapter {
    public MessageAdapter(Context ctx, List<MessageBean> messageLists) {
        inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.messages = messageLists;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so the constructor must receive a non-null list.
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private LayoutInflater inflater;

    private Context ctx;

    /**
     * The constructor replaces this initial list with the caller's list.
     */
    private List<MessageBean> messages = new ArrayList<MessageBean>();

    /**
     * Replaces the item without notifying, so the caller must call notifyDataSetChanged to redraw.
     */
    public void updateChangedItemBean(int index, MessageBean messageBean){
        this.messages.set(index, messageBean);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.hs_message_items_layout, null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.messageImg);
            holder.createTime = view.findViewById(R.id.createTime);
            holder.deviceName = view.findViewById(R.id.deviceName);
            holder.alarmType = view.findViewById(R.id.alarmType);
            holder.noReadImg = view.findViewById(R.id.noreadImg);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        // With no detail picture, the empty model still goes through Glide, so the no-image
        // drawable shows and the recycled view loses its old image.
        if(messages.get(i).getMessageDetailPic()==null) {
            Glide.with(ctx).load("")
                    .placeholder(R.drawable.hs_message_item_noimage)
                    .error(R.drawable.hs_message_item_noimage)
                    .into(holder.imageView);
        }else {
            Log.d("MessageFragment", "imgUrl is " + messages.get(i).getMessageDetailPic().getThumbUrl());
            Glide.with(ctx).load(messages.get(i).getMessageDetailPic().getThumbUrl())
                    .placeholder(R.drawable.hs_message_item_noimage)
                    .error(R.drawable.hs_message_item_noimage)
                    .into(holder.imageView);
        }
        holder.alarmType.setText(messages.get(i).getTitle());
        // The nickname is preferred, and the product name is shown when there is none.
        if(messages.get(i).getExtData().getNickName()!=null)
            holder.deviceName.setText(messages.get(i).getExtData().getNickName());
        else
            holder.deviceName.setText(messages.get(i).getExtData().getProductName());

        // An isRead value of 0 shows the unread marker; any other value hides it.
        if(messages.get(i).isRead == 0)
            holder.noReadImg.setVisibility(View.VISIBLE);
        else
            holder.noReadImg.setVisibility(View.GONE);

        // The modified time is converted with timeBeijingZoon and then formatted as "yyyy.MM.dd
        // HH:mm:ss".
        holder.createTime.setText(TimeUtil.TimeStamp2Date(TimeUtil.timeBeijingZoon(messages.get(i).getGmtModified())+"","yyyy.MM.dd HH:mm:ss", -1));
        return view;
    }

    private class ViewHolder {
        AppCompatImageView imageView, noReadImg;
        TextView  createTime, deviceName, alarmType;
    }
}
