/*
 * Shows video files in a grid where each cell carries a name and time parsed from the file name
 * and a thumbnail decoded on a background thread. The adapter has two modes. In play mode a tap
 * opens the video. In choose mode a tap toggles the file in a selection list, reports the selected
 * count and total to a listener and redraws. setCanChoose, chooseAll and removeAllChoose change
 * the mode and the selection, and getChoose hands the selection out.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.apptools.TimeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    /**
     * Choose mode; when true, cells show a check icon and taps select instead of play.
     */
    private boolean canChoose = false;
    private List<File> gridItems;
    private Context mContext;
    /**
     * Selected files, matched through File.equals, which compares pathnames rather than object
     * identity.
     */
    private List<File> mChooseList = new ArrayList<>();
    private ChooseStatusListener listener;

    public DownloadAdapter(Context context, List<File> gridItems) {
        this.mContext = context;
        this.gridItems = gridItems;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_video_grid_item, null);
            viewHolder.playview = (ImageView) convertView.findViewById(R.id.play_view);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.select_video);
            viewHolder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            viewHolder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
            viewHolder.fileImage = (ImageView) convertView.findViewById(R.id.video_bg);
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.video_rel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row's position is stored on the clickable layout, and the click handler reads it
        // from there, because recycled views are rebound to other rows.
        viewHolder.relativeLayout.setTag(position);
        viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        try {
            // Names are split on "&". Part 0 is shown as the name, and part 2, cut at its first
            // dot, goes to TimeUtil.timedate. For "a&b&c.mp4" the name is "a" and the time comes
            // from "c". A name with fewer than three parts throws, which is caught after the name
            // is already set, so the time text keeps whatever it showed before.
            viewHolder.videoName.setText(gridItems.get(position).getName().split("&")[0]);
            viewHolder.videoTime.setText(TimeUtil.timedate(gridItems.get(position).getName().split("&")[2].split("[.]")[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A thumbnail is decoded off the UI thread for every bind, including rebinds of recycled
        // views. A late result is dropped if the holder now shows another file.
        final File boundFile = gridItems.get(position);
        // Clearing the image stops a recycled cell from showing the previous file's thumbnail
        // while the new one decodes.
        viewHolder.fileImage.setImageDrawable(null);
        // The tag holds the bound file, and the UI-thread check compares it by reference to decide
        // whether the result still belongs to this cell.
        viewHolder.fileImage.setTag(boundFile);
        MyUtils.newCachedThreadPool(5).execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    // The list may have been replaced by setDatas before this task runs, so the
                    // index is checked again against the current list.
                    if (position >= 0 && position < gridItems.size()) {
                        media.setDataSource(gridItems.get(position).getPath());
                        // The nearest sync frame to time zero is used as the thumbnail. Files that
                        // yield no frame show no thumbnail.
                        final Bitmap bmp = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bmp == null) {
                            return;
                        }

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.fileImage.getTag() == boundFile) {
                                    viewHolder.fileImage.setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs in finally, so the retriever is released after the early return for
                        // a null frame and after errors too.
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (canChoose) {
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
        }

        // Selected cells are dimmed by multiplying the thumbnail with gray and get the checked
        // icon. All others have the filter cleared, since a recycled view may still carry it.
        if (canChoose && isChoosed(gridItems.get(position))) {
            viewHolder.fileImage.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            viewHolder.fileImage.clearColorFilter();
            viewHolder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap adds or removes the file, reports the new selected count and the list
                // size, then redraws every cell so the icons match the selection.
                int pos = (Integer) view.getTag();
                if (canChoose) {
                    if (isChoosed(gridItems.get(pos))) {
                        mChooseList.remove(gridItems.get(pos));
                    } else {
                        mChooseList.add(gridItems.get(pos));
                    }
                    listener.chooseStatus(mChooseList.size(), gridItems.size());
                    notifyDataSetChanged();
                } else {
                    playVideo(pos);
                }
            }
        });
        return convertView;
    }

    private boolean isChoosed(File file) {
        return mChooseList.contains(file);
    }

    /**
     * The path is the media video directory plus the file's name only, not the directory the
     * listed file sits in.
     */
    public void playVideo(int pos) {
        String name = gridItems.get(pos).getName();
        String videoPath = FileManager.getMediaVideoDir(4) + name;
        MediaUtils.playVideo(mContext, videoPath);
    }

    /**
     * Leaving choose mode clears the selection, which also redraws and notifies the listener.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        if (!this.canChoose) {
            removeAllChoose();
        }
    }

    /**
     * Clearing first keeps each file in the selection only once.
     */
    public void chooseAll() {
        mChooseList.clear();
        mChooseList.addAll(gridItems);
        dateChanged();
    }

    public void removeAllChoose() {
        mChooseList.clear();
        dateChanged();
    }

    /**
     * Redraws and then reports the selected count against the list size; with no listener set,
     * only the redraw happens.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(mChooseList.size(), gridItems.size());
        }
    }

    /**
     * The selection is left as it was, so it may still hold files that are not in the new list.
     */
    public void setDatas(List<File> gridItems) {
        this.gridItems = gridItems;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView videoName, videoTime;
        ImageView fileImage, selectImg, playview;
        RelativeLayout relativeLayout;
    }

    /**
     * Every call in this adapter passes the number of selected files as the first argument and the
     * number of files in the list as the second.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int pos, int total);
    }

    /**
     * Returns the adapter's own selection list, so changes made by the caller change what the
     * adapter treats as selected.
     */
    public List<File> getChoose() {
        return mChooseList;
    }
}
