/*
 * Binds one day's ImageInfo entries to grid cells: a thumbnail loaded from the file path, the
 * name, the time of day, a play overlay for entries tagged 2, and a checkbox while choose mode is
 * on. Selection is not stored here. getView asks the parent ImageAdapter through isChoose, and
 * clickAction passes toggles to addChoose or removeChoose, after which the parent rebuilds every
 * row. Call setData before getItem, clickAction or setAeeaylist, since only getCount tolerates a
 * null list. Outside choose mode, setAeeaylist hands the non-video entries to the image browser.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.common.apptools.TimeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The day's entries as given by setData, held by reference; null until then, which getCount
     * reports as zero items.
     */
    private List<ImageInfo> gridItems;
    /**
     * Owner of the shared selection list; isChoose and clickAction defer to it, so this adapter
     * keeps no selection state of its own.
     */
    private ImageAdapter parentAdapter;
    private boolean canChoose = false;


    public GridAdapter(Context mContext, ImageAdapter adapter) {
        this.mContext = mContext;
        this.parentAdapter = adapter;
    }

    public void setData(List<ImageInfo> data) {
        gridItems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridItems == null ? 0 : gridItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gridItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_adapter_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.image_view);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.imgName = (TextView) convertView.findViewById(R.id.img_name);
            holder.imgTime = (TextView) convertView.findViewById(R.id.img_time);
            holder.playIcon = convertView.findViewById(R.id.play_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgName.setText(gridItems.get(position).getdName());
        holder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        String times = TimeUtil.getDateToString(Long.valueOf(gridItems.get(position).getTime()), "HH:mm:ss");
        holder.imgTime.setText(times);
        String imgPath = gridItems.get(position).getImgPath();

        // Thumbnails load from the local file path, center-cropped first and then given rounded
        // corners by GlideRoundTransform with a value of 3.
        Glide.with(mContext)
                .load(new File(imgPath))
                .transform(new BitmapTransformation[]{new CenterCrop(mContext), new GlideRoundTransform(mContext, 3)})
                .into(holder.img);

        // Entries tagged 2 are treated as videos here and in setAeeaylist, so only they get the
        // play overlay.
        if (gridItems.get(position).getTag() == 2) {
            holder.playIcon.setVisibility(View.VISIBLE);

        } else {
            holder.playIcon.setVisibility(View.GONE);
        }

        if (canChoose) {
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }

        // Both branches set the tint and the checkbox because cells are recycled; without
        // clearColorFilter a reused cell would keep an earlier item's grey tint.
        if (canChoose && parentAdapter.isChoose(gridItems.get(position))) {
            holder.img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            holder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            holder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
            holder.img.clearColorFilter();
        }
        return convertView;
    }

    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }

    /**
     * Toggles the entry in the parent's selection; the parent then refreshes every row, so no
     * notify is needed here. Does nothing outside choose mode.
     */
    public void clickAction(int position) {
        if (!canChoose) return;
        if (parentAdapter != null) {
            if (parentAdapter.isChoose(gridItems.get(position))) {
                parentAdapter.removeChoose(gridItems.get(position));
            } else {
                parentAdapter.addChoose(gridItems.get(position));
            }
        }
    }

    /**
     * Reused across calls and cleared at the start of each setAeeaylist.
     */
    ArrayList<String> images = new ArrayList<>();


    /**
     * Opens the image browser with only the non-video entries, so the grid position is shifted to
     * match. Example: tags [1,2,1,2,1] with position 4 keep indexes 0, 2 and 4, count two videos
     * before index 4, and give a browser index of 2. mContext must be an Activity or the cast
     * fails.
     */
    public void setAeeaylist(int position) {
        images.clear();
        List<ImageInfo> imageInfos = new ArrayList<>();
        int number = 0;
        for (int i = 0; i < gridItems.size(); i++) {
            if (gridItems.get(i).getTag() != 2) {
                images.add(gridItems.get(i).getImgPath());
                imageInfos.add(gridItems.get(i));
            } else {
                if (i < position) {
                    number++;
                }
            }

        }

        // videos are skipped, so shift the position by the videos before it
        position = position - number;

        Action.startImageBrowseActivity((Activity) mContext, images, position, imageInfos);
    }

    private class ViewHolder {
        ImageView img;
        ImageView selectImg;
        TextView imgName;
        TextView imgTime;
        ImageView playIcon;
    }


}
