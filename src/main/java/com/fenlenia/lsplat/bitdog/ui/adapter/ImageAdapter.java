/*
 * Shows media entries grouped by day, newest day first, with each row a date header above a grid
 * driven by its own GridAdapter. setData splits the flat list into per-day lists and sorts them,
 * and clear resets the rows, the selection and the flat list. The selection list lives here and is
 * shared by every row's GridAdapter. Each change goes through dateChanged, which rebinds all rows
 * and reports selected and total counts to the listener. Taps toggle selection in choose mode and
 * otherwise open the image browser or play the video, while long presses share the file outside
 * choose mode.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.view.MyGridView;
import com.fenlenia.lsplat.bitdog.utils.MediaUtils;
import com.common.apptools.ShareUtil;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    /**
     * One list per day, ordered newest day first by setData; a row's position indexes this list.
     */
    private ArrayList<List<ImageInfo>> datas = new ArrayList<>();
    private Context mContext;
    /**
     * The grid adapter of the row last clicked, set by the click listeners.
     */
    private GridAdapter ad;

    private boolean canChoose = false;

    /**
     * Selection shared by every row's GridAdapter; it can hold entries from any day.
     */
    private List<ImageInfo> chooseList = new ArrayList<>();
    /**
     * The flat list last given to setData, held by reference; its size is the total reported to
     * the listener, and clear() empties this same list object.
     */
    private List<ImageInfo> files;

    public void clear() {
        if (datas != null) {
            chooseList.clear();
            if (files != null)
                files.clear();
            datas.clear();
        }
        notifyDataSetChanged();
    }


    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    private ChooseStatusListener listener;

    public ImageAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.image_adapter_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header date comes from the row's first entry, since every entry in a row shares the
        // same date string.
        String time = String.valueOf(datas.get(position).get(0).getTime());
        // The row index is stored on the grid so the listeners can find their day; their own
        // position argument is the cell within that day.
        holder.gridView.setTag(position);
        holder.time.setText(TimeUtil.getStringToDate(time));
        // A fresh GridAdapter is made on every bind, so lasting state lives only in this adapter's
        // fields.
        holder.adapter = new GridAdapter(mContext, ImageAdapter.this);
        holder.gridView.setAdapter(holder.adapter);

        holder.adapter.setData(datas.get(position));
        holder.adapter.setCanChoose(canChoose);

        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = (int) parent.getTag();
                ad = (GridAdapter) parent.getAdapter();
                // Long press shares only outside choose mode: tag 1 shares the image file and any
                // other tag the mp4 file. Returning true consumes the long press so the item click
                // does not also fire.
                if (!canChoose) {
                    if (datas.get(index).get(position).getTag() == 1) {
                        ShareUtil.shareImage(mContext, new File(datas.get(index).get(position).getImgPath()), datas.get(index).get(position).getFileName());
                    } else {
                        ShareUtil.shareVideo(mContext, new File(datas.get(index).get(position).getMp4Path()), datas.get(index).get(position).getFileName());
                    }
                }
                return true;
            }
        });
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = (int) parent.getTag();
                ad = (GridAdapter) parent.getAdapter();
                // In choose mode the tap toggles selection; otherwise tag 1 opens the image
                // browser and other tags play the video.
                if (canChoose) {
                    if (ad != null) {
                        ad.setCanChoose(true);
                        ad.clickAction(position);
                    }
                } else {
                    if (datas.get(index).get(
                            position).getTag() == 1) {
                        ad.setAeeaylist(position);
                    } else {
                        MediaUtils.playVideo(mContext, datas.get(index).get(position).getMp4Path());
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return this.datas == null ? 0 : datas.size();
    }

    /**
     * Leaving choose mode empties the selection, and entering it just refreshes so the checkboxes
     * show; both paths notify the listener through dateChanged.
     */
    public void setCanChoose(boolean choose) {
        this.canChoose = choose;
        if (!canChoose) {
            removeAllChoose();
        } else {
            dateChanged();
        }
    }

    public void addChoose(ImageInfo info) {
        if (info == null)
            return;
        if (!chooseList.contains(info)) {
            chooseList.add(info);
        }
        dateChanged();
    }

    /**
     * Selects every entry from the flat list, across all days, replacing any earlier picks.
     */
    public void chooseAll() {
        if (chooseList == null || files == null)
            return;
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * Matches on time, dName and tag rather than identity, so an equal entry from a later setData
     * still shows as chosen. Always false outside choose mode, whatever chooseList holds.
     */
    public boolean isChoose(ImageInfo info) {
        if (canChoose) {
            if (info == null)
                return false;
            for (ImageInfo imageInfo : chooseList) {
                if (imageInfo.getTime() == info.getTime() &&
                        imageInfo.getdName().equals(info.getdName()) &&
                        imageInfo.getTag() == info.getTag()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeChoose(ImageInfo info) {
        if (info == null) return;
        chooseList.remove(info);
        dateChanged();

    }

    public void removeAllChoose() {
        chooseList.clear();
        dateChanged();
    }

    /**
     * Rebinds every row, which rebuilds each grid, then reports the selected and total counts, for
     * example 3 of 12.
     */
    private void dateChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(chooseList.size(), files == null ? 0 : files.size());
        }
    }


    public interface ChooseStatusListener {
        public void chooseStatus(int selected, int total);
    }


    public void setData(List<ImageInfo> data) {
        // A null or empty list resets everything, including the selection.
        if (data == null || data.isEmpty()) {
            clear();
            return;
        }
        files = data;
        // The map's iteration order is unspecified, so the day lists are sorted afterwards.
        HashMap<String, List<ImageInfo>> info = sortImageInfo(data);

        List<List<ImageInfo>> lists = new ArrayList<>();
        Iterator<Map.Entry<String, List<ImageInfo>>> iterator = info.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ImageInfo>> entry = iterator.next();
            lists.add(entry.getValue());
        }

        // newest day first
        Collections.sort(lists, new Comparator<List<ImageInfo>>() {
            @Override
            public int compare(List<ImageInfo> o1, List<ImageInfo> o2) {

                // Compares the first entry's time in each day, larger first, so days starting at
                // 2000 and 1000 sort as 2000 then 1000. Empty lists would go first, though
                // sortImageInfo never makes one.
                if (o1 == null || o2 == null) {
                    return 0;
                }
                if (o1.size() == 0) {
                    return -1;
                }
                if (o2.size() == 0) {
                    return 1;
                }

                long time1 = o1.get(0).getTime();
                long time2 = o2.get(0).getTime();

                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                }
                return 0;
            }
        });


        datas.clear();
        datas.addAll(lists);
        notifyDataSetChanged();
    }


    /**
     * Groups entries by the date string TimeUtil gives for their time, keeping input order within
     * each day.
     */
    private HashMap<String, List<ImageInfo>> sortImageInfo(List<ImageInfo> data) {
        if (data == null)
            return null;
        HashMap<String, List<ImageInfo>> sortInfo = new HashMap<>();
        for (ImageInfo imageInfo : data) {
            String time = TimeUtil.getStringToDate(String.valueOf(imageInfo.getTime()));
            if (!sortInfo.containsKey(time)) {
                List<ImageInfo> info = new ArrayList<>();
                info.add(imageInfo);
                sortInfo.put(time, info);
            } else {
                List<ImageInfo> info = sortInfo.get(time);
                info.add(imageInfo);
            }
        }
        return sortInfo;
    }


    /**
     * 快速排序
     *
     * @param arr 待排序集合
     * @return 已排序的集合
     */
    private List<ImageInfo> quickSort(List<ImageInfo> arr) {
        if (arr == null) {
            return null;
        }
        if (arr.size() == 0) {
            return arr;
        }

        List<ImageInfo> left = new ArrayList<>();
        List<ImageInfo> right = new ArrayList<>();
        List<ImageInfo> middle = new ArrayList<>();

        ImageInfo temp = arr.get(0);

        for (ImageInfo i : arr) {
            if (i.getTime() < temp.getTime()) {
                right.add(i);
            }
            if (i.getTime() > temp.getTime()) {
                left.add(i);
            }
            if ((i != temp) && (i.getTime() == temp.getTime())) {
                middle.add(i);
            }
        }

        List<ImageInfo> result = quickSort(left);//先递归左边
        List<ImageInfo> result1 = quickSort(right);//后递归右边
        arr.clear();
        arr.addAll(result);
        arr.add(temp);
        arr.addAll(middle);
        arr.addAll(result1);
        KLog.getInstance().d("after imageAdapter setData data = %s", arr).print();
        return arr;
    }

    /**
     * Returns the live selection list, so changes made through it bypass dateChanged and the
     * listener.
     */
    public List<ImageInfo> getChoose() {
        return chooseList;
    }

    /**
     * Holds the date header and the nested grid; adapter is filled in by onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        MyGridView gridView;
        GridAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.date);
            gridView = (MyGridView) itemView.findViewById(R.id.grid_image);
        }
    }
}
