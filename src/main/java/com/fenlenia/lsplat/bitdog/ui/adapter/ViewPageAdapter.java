/*
 * Pager adapter that shows one zoomable image per entry in a list of image sources, loading each
 * into a PhotoViewAttacher-wrapped ImageView through Glide. Each page view is built once per
 * position and kept in a SparseArray, so a page that scrolls back into range is re-added to the
 * container instead of being inflated again. A tap on a photo finishes the hosting Activity, and a
 * long press forwards the page position to an optional listener. Because getItemPosition returns
 * POSITION_NONE, calling setData makes the pager rebuild every page from a fresh cache.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.view.photoview.PhotoViewAttacher;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {
    public static Object tag = new Object();
    private Context context;
    private List<String> images;

    /**
     * Holds the most recently instantiated page; it is reassigned on every instantiateItem call.
     */
    private View view;

    private ViewGroup containerTemp;
    /**
     * Page views keyed by position, sized from the image count; this is the only place built pages
     * are kept between calls.
     */
    private SparseArray<View> cacheView;
    private ImageClickLongListener listener = null;

    public ViewPageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        // images must be non-null here, since its size is read to size the cache.
        this.cacheView = new SparseArray<>(images.size());
    }

    public void setData(List<String> images){
        this.images = images;
        // A new cache drops all pages built for the old list, so positions are inflated again with
        // the new sources.
        this.cacheView = new SparseArray<>(images.size());
        notifyDataSetChanged();
    }


    public interface ImageClickLongListener{
        void onImageLongClick(int position);
    }

    public void setImageClickLongListener(ImageClickLongListener listener){
        this.listener = listener;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        if (containerTemp == null) {
            containerTemp = container;
        }

        // destroyItem only detaches a page from the container, so a cached page can be added back
        // as it is.
        view = cacheView.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vp_item_image, container, false);
            view.setTag(position);
            final ImageView image = view.findViewById(R.id.image);

            // The attacher is created on the ImageView before loading starts, so the Glide
            // callback below can refresh its zoom state once the bitmap arrives.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image, true, context);
            // Loading as a bitmap into a SimpleTarget hands the decoded Bitmap to onResourceReady,
            // which then sets it on the image itself.
            Glide.with(context).load(images.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    photoViewAttacher.update();
                    image.setImageBitmap(resource);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.topMargin = 1;
                    params.gravity = Gravity.CENTER;
                    image.setLayoutParams(params);
                }
            });
            photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                // Tapping anywhere on the photo closes the screen; this cast requires the
                // adapter's context to be an Activity.
                @Override
                public void onPhotoTap(View tappedView, float x, float y) {
                  ((Activity)context).finish();
                }
            });
            photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != listener){
                        listener.onImageLongClick(position);
                    }

                    // Returning false leaves the long press unconsumed after the listener has been
                    // told.
                    return false;
                }
            });
            cacheView.put(position, view);
        }

        // The page, whether new or cached, is attached on each call, and the view itself is
        // returned as the page key.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every existing page is stale, so notifyDataSetChanged
        // destroys and re-instantiates all of them.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page to its key by identity, since instantiateItem returns the view as the
        // key.
        return view == object;
    }



}
