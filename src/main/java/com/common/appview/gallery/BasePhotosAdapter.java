/*
 * Shows a mixed media list as RecyclerView rows, where entries of type TITLE_MEDIA become header
 * rows and all others become image rows. getItemViewType maps each position to one of two internal
 * view types, onCreateViewHolder inflates the matching layout supplied by the subclass, and
 * onBindViewHolder passes binding and click handling to the subclass hooks. The list and context
 * are public and shared with subclasses.
 */
package com.common.appview.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 类描述：相册图片显示adapter
 */

public abstract class BasePhotosAdapter extends RecyclerView.Adapter {

    public List<Media> mMediaList;
    public Context mContext;

    /**
     * These are internal view-type codes. Any code other than the title code inflates the image
     * layout.
     */
    private final static int TITLE_TYPE = 455;
    private final static int IMG_TYPE = 318;

    public BasePhotosAdapter(Context context, List<Media> mediaList) {
        this.mContext = context;
        this.mMediaList = mediaList;
    }

    public abstract int getTitleLayoutId();

    public abstract int getImageLayoutId();

    public abstract RecyclerView.ViewHolder titleItemViewHolder(View rootView);

    public abstract RecyclerView.ViewHolder imageItemViewHolder(View rootView);

    public abstract void onTitleItemBindViewHolder(RecyclerView.ViewHolder itemHolder, Media media);

    public abstract void onImageItemLongClickListener(Media media);

    public abstract void onImageItemBindViewHolder(RecyclerView.ViewHolder itemHolder, Media media);

    public abstract void onImageItemClickListener(Media media);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        // Each row is inflated with no parent, so the width and height that the layout XML gives
        // its root are not applied at this step.
        return itemType == TITLE_TYPE ? titleItemViewHolder(View.inflate(mContext, getTitleLayoutId(), null)) :
                imageItemViewHolder(View.inflate(mContext, getImageLayoutId(), null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder itemHolder, int position) {
        final Media media = mMediaList.get(position);
        if (media.getMediaType() == Media.TITLE_MEDIA) {
            onTitleItemBindViewHolder(itemHolder, media);
        } else {
            onImageItemBindViewHolder(itemHolder, media);
            // The row view stores its current Media in its tag, and both listeners read the tag at
            // click time. A recycled holder therefore acts on the item it was last bound to.
            itemHolder.itemView.setTag(media);
            itemHolder.itemView.setOnClickListener(view -> {
                Media vMedia = (Media) view.getTag();
                if (vMedia.getMediaType() != Media.TITLE_MEDIA) {
                    onImageItemClickListener(vMedia);
                }
            });

            itemHolder.itemView.setOnLongClickListener(view -> {
                Media vMedia = (Media) view.getTag();
                if (vMedia.getMediaType() != Media.TITLE_MEDIA) {
                    onImageItemLongClickListener(vMedia);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the image type when the list is null, when the position is out of range,
        // or when the entry is null.
        int type = BasePhotosAdapter.IMG_TYPE;
        if (mMediaList != null) {
            try {
                Media media = mMediaList.get(position);
                if (media != null && media.getMediaType() == Media.TITLE_MEDIA) {
                    type = BasePhotosAdapter.TITLE_TYPE;
                }
            } catch (Exception e) {
                type = BasePhotosAdapter.IMG_TYPE;
            }
        }
        return type;
    }

}
