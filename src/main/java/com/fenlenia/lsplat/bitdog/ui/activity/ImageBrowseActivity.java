/*
 * Shows a list of picture files one per page in a ViewPager, opening at the requested one.
 * onCreate reads the extras, clamps the start position and wires up the pager. showPage updates
 * the "n/total" title and the detail line whenever a page is selected, and BrowseAdapter creates
 * and tears down one zoomable ImageView per page. When canSave was passed, a long press opens
 * ImageSavePopup, whose save action copies the file into shared storage under a folder taken from
 * the matching ImageInfo's play mode.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.common.apptools.TimeUtil;
import com.common.appview.pop.ImageSavePopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.ui.view.photoview.PhotoViewAttacher;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures its starter hands it (Action.startImageBrowseActivity): "images" the
 * picture files, "position" the one to open. Each picture zooms with PhotoViewAttacher. The album
 * overload adds "gridItems", the pictures' ImageInfo in the same order, whose device name and time
 * are shown under the current picture; the other overload adds "canSave", which lets a long press
 * copy the picture into the phone's shared pictures.
 */
public class ImageBrowseActivity extends BaseActivity {

    private TitleView mTitle;
    private TextView mInfo;
    /**
     * Paths in page order; gridItems lines up with them by index only when the starter passed both
     * in the same order.
     */
    private ArrayList<String> images;
    private List<ImageInfo> gridItems;
    private boolean canSave;
    /**
     * Only one popup at a time; it is kept so a second long press or onDestroy can dismiss it.
     */
    private ImageSavePopup savePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);

        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            // A null extra becomes an empty list, so the pager shows no pages rather than failing.
            images = new ArrayList<>();
        }
        canSave = getIntent().getBooleanExtra("canSave", false);
        gridItems = readGridItems();
        int position = getIntent().getIntExtra("position", 0);
        // The position is clamped into range: 7 with 5 pictures opens index 4, and -2 opens 0.
        // With no pictures, min gives -1 and max brings it back to 0.
        position = Math.max(0, Math.min(position, images.size() - 1));

        mTitle = findViewById(R.id.image_browse_title);
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mInfo = findViewById(R.id.image_browse_info);

        ViewPager pager = findViewById(R.id.image_browse_pager);
        pager.setAdapter(new BrowseAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Passing false jumps without scrolling. onPageSelected does not fire when the start page
        // is already the current one, as for position 0, so showPage is called directly.
        pager.setCurrentItem(position, false);
        showPage(position);
    }

    @SuppressWarnings("unchecked")
    private List<ImageInfo> readGridItems() {
        Serializable extra;
        try {
            extra = getIntent().getSerializableExtra("gridItems");
        } catch (RuntimeException e) {
            // The items could not be read back; the pictures still show without their details.
            return null;
        }
        return extra instanceof List ? (List<ImageInfo>) extra : null;
    }

    private void showPage(int position) {
        // With no pictures the title is blanked and no detail is shown.
        if (images.isEmpty()) {
            mTitle.setTitle("");
            mInfo.setVisibility(View.GONE);
            return;
        }
        // The third of five pictures shows "3/5".
        mTitle.setTitle((position + 1) + "/" + images.size());
        // A missing, too-short or null gridItems entry hides the detail line.
        ImageInfo item = gridItems != null && position < gridItems.size() ? gridItems.get(position) : null;
        if (item == null) {
            mInfo.setVisibility(View.GONE);
            return;
        }
        // The name and time are joined by two spaces. With no name only the time shows, a time of
        // 0 or less is left out, and a page with neither hides the line.
        String text = item.getdName() == null ? "" : item.getdName();
        if (item.getTime() > 0) {
            text = text + (text.isEmpty() ? "" : "  ")
                    + TimeUtil.getDateToString(item.getTime(), "yyyy-MM-dd HH:mm:ss");
        }
        mInfo.setText(text);
        mInfo.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showSavePopup(final String path) {
        // A popup still showing is closed before a new one replaces it in the field.
        if (savePopup != null && savePopup.isShowing()) {
            savePopup.dismiss();
        }
        savePopup = (ImageSavePopup) new ImageSavePopup(this).createPopup();
        savePopup.saveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePopup.dismiss();
                save(path);
            }
        }).cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePopup.dismiss();
            }
        });
        savePopup.showAtLocation(findViewById(R.id.image_browse_pager), Gravity.BOTTOM, 0, 0);
    }

    /** Copies the picture into Pictures/ of the shared storage, in its play mode's folder. */
    private void save(String path) {
        String dir = "";
        // indexOf finds the first matching path, so the folder comes from the first picture with
        // that path. With no matching ImageInfo, dir stays "".
        int index = images.indexOf(path);
        if (gridItems != null && index >= 0 && index < gridItems.size() && gridItems.get(index) != null) {
            dir = FileManager.getDir(gridItems.get(index).getPlayMode());
        }
        // An empty path is not written and reports failure, as does a null Uri from
        // writeImageMediaFile.
        Uri saved = TextUtils.isEmpty(path) ? null : FileManager.writeImageMediaFile(new File(path), dir);
        ToastUtils.ToastMessage(this, getString(saved != null
                ? R.string.image_browse_save_success : R.string.image_browse_save_failed));
    }

    @Override
    protected void onDestroy() {
        // A popup left open is dismissed before the activity's window goes away.
        if (savePopup != null && savePopup.isShowing()) {
            savePopup.dismiss();
        }
        super.onDestroy();
    }

    private class BrowseAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView, since instantiateItem returns the view
            // itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final String path = images.get(position);
            ImageView imageView = new ImageView(ImageBrowseActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Each page gets its own attacher; the long-press listener and the Glide target
            // capture it along with the page's path.
            final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView, true, ImageBrowseActivity.this);
            if (canSave) {
                attacher.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSavePopup(path);
                        return true;
                    }
                });
            }
            container.addView(imageView);
            // An empty path leaves a blank page that still zooms and, with canSave, still offers
            // saving, which then reports failure.
            if (!TextUtils.isEmpty(path)) {
                Glide.with(ImageBrowseActivity.this).load(new File(path)).into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The attacher is told to update once the drawable is in place, so it
                        // works with the loaded picture rather than the empty view.
                        attacher.update();
                    }
                });
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            // Clearing the view's Glide request before removal stops a load from finishing into a
            // page that is gone.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
