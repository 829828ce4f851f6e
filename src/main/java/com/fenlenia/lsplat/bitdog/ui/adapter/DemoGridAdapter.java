/*
 * Feeds a BaseAdapter grid with DemoInfo entries, reuses cell views through a ViewHolder kept in
 * each view's tag, and starts demo playback through Action when a cell is tapped. setData replaces
 * the whole list by reference, and positions double as item ids.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.work.mode.DemoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the demo device grid: a mark for the kind of camera (fisheye VR or other), the demo's
 * name, its type and how often it was played. A tap opens the demo player for that demo (by its
 * device name, in VR mode for a VR demo).
 */
public class DemoGridAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Never null: it starts empty and setData swaps null for an empty list, so getCount and
     * getItem need no check.
     */
    private List<DemoInfo> mDatas = new ArrayList<>();

    public DemoGridAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the given demos; the caller calls notifyDataSetChanged after.
     */
    public void setData(List<DemoInfo> datas) {
        this.mDatas = datas == null ? new ArrayList<DemoInfo>() : datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public DemoInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different demo after setData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled cell is offered; a recycled cell already carries the
        // holder stored in its tag here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_demo_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listener below captures this position's demo; the listener is replaced on
        // every bind, so a recycled cell never opens the demo it showed before.
        final DemoInfo demo = getItem(position);
        holder.name.setText(demo.getDeviceName());
        holder.image.setImageResource(demo.isVR() ? R.drawable.demo_vr_img : R.drawable.demo_ipc_img);
        // A VR demo shows a fixed label instead of its own device type.
        holder.type.setText(demo.isVR() ? mContext.getString(R.string.demo_type_vr) : demo.getDeviceType());
        // The play count is passed as the format argument of the string resource.
        holder.playCount.setText(mContext.getString(R.string.demo_play_count, demo.getPlayCount()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A demo with no device name cannot be opened, so the tap is ignored.
                if (!TextUtils.isEmpty(demo.getDeviceName())) {
                    Action.startDemoPlayActivity(mContext, demo.getDeviceName(), demo.isVR());
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView type;
        final TextView playCount;

        ViewHolder(View view) {
            image = view.findViewById(R.id.demo_item_img);
            name = view.findViewById(R.id.demo_item_name);
            type = view.findViewById(R.id.demo_item_type);
            playCount = view.findViewById(R.id.demo_item_play_count);
        }
    }
}
