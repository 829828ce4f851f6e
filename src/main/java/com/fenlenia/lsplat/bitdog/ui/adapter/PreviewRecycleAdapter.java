/*
 * Shows image and video entries as thumbnails loaded through Glide, with center crop and rounded
 * corners. Screenshot entries load their own file, and video entries load a jpeg derived from the
 * video file name. As the touch callback, the adapter reorders its list on drag. A swipe hands the
 * list and the position to OnItemListener, which decides what to remove and can call delete to
 * drop a row with animation.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.helper.SimpleItemTouchCallback;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewRecycleAdapter extends RecyclerView.Adapter<PreviewRecycleAdapter.ViewHolder>
        implements SimpleItemTouchCallback.OnItemTouchCallbackListener {

    private Context mContext;
    /**
     * Starts as an empty list; setData swaps in the caller's list without notifying, so the caller
     * must refresh the view afterwards.
     */
    private List<ImageInfo> datas = new ArrayList<>();
    private OnItemListener listener;

    public PreviewRecycleAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public void setOnItemListener (OnItemListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<ImageInfo> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.preview_recycle_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // A null entry returns early and leaves whatever the recycled holder last showed.
        if (datas.get(position) == null) return;
        String tag = null;
        // Entries with tag 1 load the file at path plus file name.
        if (datas.get(position).getTag() == 1) {
            viewHolder.selectImg.setImageResource(R.drawable.icon_jietu_3x);
            tag = datas.get(position).getPath() + datas.get(position).getFileName();
        } else {
            viewHolder.selectImg.setImageResource(R.drawable.icon_video_3x);
            // Builds the thumbnail path from the last path segment cut at ".h264", so
            // "x/cam_01.h264" becomes the video image directory plus "cam_01.jpeg".
            String jpg = datas.get(position).getFileName();
            tag = FileManager.getMediaVideoImg() + jpg.substring(jpg.lastIndexOf("/") + 1).split(".h264")[0] + ".jpeg";
        }
        if (tag == null) {
            return;
        }

        // thumbnail(0.1f) first shows a copy at one tenth of the size, then the full image; the
        // crop runs before GlideRoundTransform with 3.
        Glide.with(mContext)
                .load(new File(tag))
                .thumbnail(0.1f)
                .transform(new CenterCrop(mContext), new GlideRoundTransform(mContext, 3))
                .into(new GlideDrawableImageViewTarget(viewHolder.gridImage) {
                    // Left empty so the view keeps its current drawable while loading instead of
                    // being set to a placeholder.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load rebinds the same position, which starts another load.
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        viewHolder.gridImage.setImageDrawable(resource);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0:datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView gridImage;
        ImageView playImg;
        ImageView selectImg;
        LinearLayout pictureLl;
        RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gridImage = itemView.findViewById(R.id.grid_image);
            playImg = itemView.findViewById(R.id.play_img);
            selectImg = itemView.findViewById(R.id.select_img);
            pictureLl = itemView.findViewById(R.id.picture_ll);
            relativeLayout = itemView.findViewById(R.id.preview_recycle_layout);
        }
    }

    @Override
    public void onSwiped(int position) {
        if (datas == null ) return;
        listener.swipeDelete(datas, position);
    }

    @Override
    public void onMove(int srcPosition, int targetPosition) {
        if (null != datas) {
            //更换数据源中的数据Item的位置
            if (srcPosition < targetPosition) {
                for (int i = srcPosition; i < targetPosition; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            } else {
                for (int i = srcPosition; i > targetPosition; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            }
            //更新UI中的Item的位置，主要是给用户看到交互效果
            notifyItemMoved(srcPosition, targetPosition);
        }
    }

    @Override
    public void complete(int srcPosition, int targetPosition) {
    }

    /**
     * Removes from the held list and animates the removal; later items each move up one position.
     */
    public void delete(int pos) {
        datas.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnItemListener {

        /**
         * datas is the adapter's own list, so any removal the listener makes on it changes what
         * the adapter shows.
         */
        void swipeDelete(List<ImageInfo> datas, int pos);
    }
}
