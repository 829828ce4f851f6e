/*
 * Groups local images and videos by capture date and shows each date as a row holding its own
 * GridAdapter grid, newest date first. setData sorts the list in place, buckets items by the date
 * string from TimeUtils, and orders the buckets by the time of each bucket's first item. The
 * adapter also owns the multi-selection shared by all grids, which GridAdapter reads and changes
 * through isChoose, addChoose and removeChoose. Each change redraws all rows and reports the
 * chosen and total counts to the listener. Outside selection mode, taps open images or play
 * videos, and long presses share the file.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.aliyun.iot.ilop.herospeed.page.gallary.LocalImageActivity;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.common.apptools.ShareUtil;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.ViewHolder> {

    private Context mContext;
    /**
     * One inner list per date, kept in display order. Each inner list has at least one item
     * because sortImageInfo creates every bucket with its first item.
     */
    private ArrayList<List<ImageInfo>> dataList = new ArrayList<>();
    private GridAdapter gridAdapter;
    private boolean canChoose = false;
    /**
     * Chosen items from any date; it is cleared when selection mode is turned off.
     */
    private List<ImageInfo> chooseList = new ArrayList<>();
    /**
     * The list last passed to setData. chooseAll selects from it, and dateChanged reports its size
     * as the total, so setData must run before selection changes while a listener is set.
     */
    private List<ImageInfo> files;

    private ChooseStatusListener listener;
    public interface ChooseStatusListener{
        void chooseStatus(int chooseNum,int totalNum);
    }

    public LocalImageAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Empties only the rows; files and chooseList are left unchanged.
     */
    public void clear(){
        if(dataList != null){
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    //设置状态监听器
    public void setChooseStatusListener(LocalImageActivity listener){
        // Only a LocalImageActivity can be registered here, and it is stored as the
        // ChooseStatusListener.
        this.listener = listener;
    }

    public void setData(List<ImageInfo> files){
        // A null list is ignored and the current rows stay.
        if(files == null)
            return;
        this.files = files;
        // Sorts the caller's list in place before grouping, so files ends up holding that sorted
        // list.
        HashMap<String,List<ImageInfo>> mapFiles = sortImageInfo(files);
        ArrayList<List<ImageInfo>> localDataList = new ArrayList<>();
        for(Map.Entry<String,List<ImageInfo>> entry : mapFiles.entrySet()){
            localDataList.add(entry.getValue());
        }
        //对各个list中的数据按时间排序，然后根据各组的时间先后顺序倒序进行排序给视图赋值
        Collections.sort(localDataList, new Comparator<List<ImageInfo>>() {
            @Override
            public int compare(List<ImageInfo> imageInfos, List<ImageInfo> t1) {
                if(imageInfos == null || t1 == null){
                    return 0;
                }
                if(imageInfos.size() == 0){
                    return -1;
                }
                if(t1.size() == 0){
                    return 1;
                }
                long time1 = imageInfos.get(0).getTime();
                long time2 = t1.get(0).getTime();

                if(time1 > time2){
                    return -1;
                }
                else if(time1 < time2){
                    return 1;
                }else {
                    return 0;
                }
            }
        });

        // The same dataList object is refilled, so the reference the adapter reads never changes.
        dataList.clear();
        dataList.addAll(localDataList);
        notifyDataSetChanged();
    }

    //将文件按创建日期分组
    private HashMap<String,List<ImageInfo>> sortImageInfo(List<ImageInfo> files){
        if(files == null)
            return null;
        List<ImageInfo> filelist = quickSort(files);

        HashMap<String,List<ImageInfo>> imageInfoHashMap = new HashMap<>();


        for (ImageInfo info : filelist){
            // Items whose times format to the same date string share a bucket and keep their
            // sorted order inside it.
            String timeStr = TimeUtils.getStringToDate(String.valueOf(info.getTime()));
            if(!imageInfoHashMap.containsKey(timeStr)){
                List<ImageInfo> infos = new ArrayList<>();
                infos.add(info);
                imageInfoHashMap.put(timeStr, infos);
            }
            else{
                imageInfoHashMap.get(timeStr).add(info);
            }
        }
        return imageInfoHashMap;
    }
    //对List中的data进行排序并返回
    private List<ImageInfo> quickSort(List<ImageInfo> list) {
        Collections.sort(list);
        return list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.local_image_date_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row title comes from the first item of the group, which always exists.
        String timeStamp =String.valueOf(dataList.get(position).get(0).getTime());
        String timeFormat = TimeUtils.getStringToDate(timeStamp);
        holder.time.setText(timeFormat);
        // The click listeners read this tag to find the date row, and i gives the cell within it.
        holder.gridView.setTag(position);
        // Each bind builds a new GridAdapter, so its canChoose flag and items always follow the
        // current state.
        holder.gridAdapter = new GridAdapter(mContext , this);
        holder.gridView.setAdapter(holder.gridAdapter);
        holder.gridAdapter.setData(dataList.get(position));
        //将可选状态设置到gridView
        holder.gridAdapter.setCanChoose(canChoose);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = (int)adapterView.getTag();
                // Points the field at the grid that was last touched.
                gridAdapter = (GridAdapter)adapterView.getAdapter();

                // In selection mode the tap only toggles the item. clickAction calls back into
                // addChoose or removeChoose, which redraws the rows.
                if(canChoose){
                    //查看能否选中
                    if(gridAdapter != null){
                        gridAdapter.setCanChoose(true);
                        gridAdapter.clickAction(i);
                    }
                }else{
                    // Tag 1 is opened as an image in PTZActivity. Any other tag is played as a
                    // video through playVideo.
                    if(dataList.get(position).get(i).getTag() == 1)
                        gridAdapter.setAeeaylist(dataList.get(position).get(i).getFilePath()
                                ,dataList.get(position).get(i).getDeviceName());

                    else
                        gridAdapter.playVideo(dataList.get(position).get(i).getFilePath());
                }
            }
        });
        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = (int)adapterView.getTag();
                gridAdapter = (GridAdapter)adapterView.getAdapter();
                // Long presses share the file only outside selection mode.
                if(!canChoose){
                    if(dataList.get(position).get(i).getTag() == 1){
                        ShareUtil.shareImage(mContext , new File(dataList.get(position).get(i).getFilePath()) , dataList.get(position).get(i).getDeviceName());
                    }
                    else{
                        ShareUtil.shareVideo(mContext, new File(dataList.get(position).get(i).getFilePath()) , dataList.get(position).get(i).getDeviceName());
                    }
                }
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView time;
        GridView gridView;
        GridAdapter gridAdapter;

        public ViewHolder(View view){
            super(view);
            time = view.findViewById(R.id.local_image_time);
            gridView = view.findViewById(R.id.grid_image);
        }
    }

    //设置是否可以总选中
    public void setCanChoose(boolean canChoose){
        this.canChoose = canChoose;
        if(!this.canChoose)
            removeAllChoose();
        else
            dateChanged();
    }

    public void addChoose(ImageInfo info){
        if(info == null)
            return;
        // Items already present by equals are not added twice.
        if(!chooseList.contains(info))
            chooseList.add(info);
        dateChanged();
    }

    //选择全部
    public void chooseAll(){
        if(chooseList == null || files == null)
            return;
        chooseList.clear();
        chooseList.addAll(files);
        dateChanged();
    }

    /**
     * Matches on time, device name and tag rather than equals. It returns false whenever selection
     * mode is off.
     */
    public boolean isChoose(ImageInfo info) {
        if(!canChoose)
            return false;
        if(info == null)
            return false;
        for(ImageInfo chosenInfo : chooseList){
            if(chosenInfo.getTime() == info.getTime() &&
            chosenInfo.getDeviceName().equals(info.getDeviceName()) &&
            chosenInfo.getTag() == info.getTag())
                return true;
        }
        return false;
    }

    public void removeChoose(ImageInfo info){
        if(info == null)
            return;
        // List.remove drops the first element equal to info; the other methods match by equals,
        // while isChoose matches by fields.
        chooseList.remove(info);
        dateChanged();
    }

    public void removeAllChoose(){
        chooseList.clear();
        dateChanged();
    }

    /**
     * Redraws every date row, which rebuilds each grid, then reports the chosen count against the
     * size of files.
     */
    private void dateChanged(){
        notifyDataSetChanged();
        if(listener != null){
            listener.chooseStatus(chooseList.size() , this.files.size());
        }
    }

    public List<ImageInfo> getChoose(){
        // Returns the live list, so changes made by the caller affect the selection directly.
        return chooseList;
    }
}
