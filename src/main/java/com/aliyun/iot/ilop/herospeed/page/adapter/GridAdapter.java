/*
 * Shows one day's captured images and videos in a grid, and opens, plays or toggles the selection
 * of a tapped item. getView rebuilds each cell's thumbnail, name, time, play icon and selection
 * overlay from the ImageInfo list given to setData. Selection state is held by the parent
 * LocalImageAdapter: this adapter reads it through isChoose and changes it through addChoose and
 * removeChoose. setCanChoose must be called before the grid draws for the checkbox and grey
 * overlay to appear. Images load from their own file path, and videos load from a matching jpg in
 * the external storage deviceImg folder.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.aliyun.iot.ilop.herospeed.page.gallary.PTZActivity;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

import java.io.File;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Null until setData runs, and getCount then reports 0; getItem and getView index it directly.
     */
    private List<ImageInfo> gridItems;
    private Context mContext;
    //是否可以选中
    private boolean canChoose = false;
    /**
     * Owner of the shared selection list; clickAction and getView both depend on it.
     */
    private LocalImageAdapter parentAdapter;

    public GridAdapter(Context context,LocalImageAdapter parentAdapter){
        this.mContext = context;
        this.parentAdapter = parentAdapter;
    }

    public void setData(List<ImageInfo> data){
        this.gridItems = data;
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

    /**
     * Cells are recycled: a new view is inflated only when convertView is null, and its ViewHolder
     * is kept in the view tag for later binds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
            holder.img = (ImageView)convertView.findViewById(R.id.image_view);
            holder.selectImg = (ImageView)convertView.findViewById(R.id.select_img);
            // Captured once at inflate time so that a recycled cell can get its unselected
            // background back after it showed the ic_choose background.
            holder.selectBg = holder.selectImg.getBackground();
            holder.imgName = (TextView)convertView.findViewById(R.id.img_name);
            holder.imgTime = (TextView)convertView.findViewById(R.id.img_time);
            holder.playIcon = (ImageView)convertView.findViewById(R.id.play_view);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.imgName.setText(gridItems.get(position).getDeviceName());
        String timeStr = TimeUtils.getDateToString(gridItems.get(position).getTime() , "HH:mm:ss");
        holder.imgTime.setText(timeStr);
        // tag 2 is a video, tag 1 an image
        if(gridItems.get(position).getTag() == 2){
            holder.playIcon.setVisibility(View.VISIBLE);
        }else {
            holder.playIcon.setVisibility(View.GONE);
        }
        File imgFile = new File(gridItems.get(position).getFilePath());

        // Tag 1 loads the file itself. Any other tag loads the saved thumbnail, or the rectangle
        // placeholder when getVideoImgPath finds no thumbnail.
        if(gridItems.get(position).getTag() == 1){
            Glide.with(mContext).load(imgFile).into(holder.img);
        }else{
            if(getVideoImgPath(gridItems.get(position).getFilePath()) == null){
                holder.img.setImageResource(R.drawable.rectangle_3x);
            }else{
                Glide.with(mContext).load(getVideoImgPath(gridItems.get(position).getFilePath())).into(holder.img);
            }
        }

        if(canChoose){
            holder.selectImg.setVisibility(View.VISIBLE);
        }else{
            holder.selectImg.setVisibility(View.GONE);
        }

        // Both checks are needed because isChoose already returns false outside selection mode.
        // The else branch resets the tint and background, which a reused cell may still carry.
        if(canChoose && parentAdapter.isChoose(gridItems.get(position))){
            holder.img.setColorFilter(Color.GRAY , PorterDuff.Mode.MULTIPLY);
            holder.selectImg.setBackgroundResource(R.drawable.ic_choose);
        }
        else{
            holder.img.clearColorFilter();
            holder.selectImg.setBackground(holder.selectBg);
        }

        return convertView;
    }

    public void setCanChoose(boolean isCanChoose){
        this.canChoose = isCanChoose;
    }

    /**
     * Toggles the item at this grid position in the parent's selection. The parent's dateChanged
     * then redraws the rows and reports the counts.
     */
    public void clickAction(int position){
        if(!canChoose)
            return;
        if(parentAdapter != null){
            if(parentAdapter.isChoose(gridItems.get(position))){
                parentAdapter.removeChoose(gridItems.get(position));
            }else{
                parentAdapter.addChoose(gridItems.get(position));
            }
        }
    }

    /**
     * Opens PTZActivity for the image, passing its path and device name as the "filePath" and
     * "deviceName" extras.
     */
    public void setAeeaylist(String filePath,String deviceName){

        Intent in = new Intent(mContext, PTZActivity.class);
        in.putExtra("filePath", filePath);
        in.putExtra("deviceName", deviceName);
        mContext.startActivity(in);
    }

    /**
     * Example: "/x/y/cam_12.mp4" becomes the file name "cam_12.mp4", then "cam_12", then
     * deviceImg/cam_12.jpg. The result is returned only if that jpg exists, and null is returned
     * for names without ".mp4".
     */
    public File getVideoImgPath(String pathName){
        String fileName = pathName.substring(pathName.lastIndexOf("/")).substring(1);
        if(fileName.contains(".mp4")){
            fileName = fileName.split(".mp4")[0];
            Log.d("Image", "image name is " + fileName);
            File imgFile = new File(Environment.getExternalStorageDirectory() +"/hsiot/deviceImg/", fileName + ".jpg");
            return imgFile.exists() ? imgFile : null;
        }
        return null;
    }

    public void playVideo(String path){
        verifyPermissions(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        // Only the file name is kept from path. The video is looked up again under hsiot/gallary,
        // and nothing happens if it is not there.
        String fileName = path.substring(path.lastIndexOf("/")).substring(1);
        File file = new File(Environment.getExternalStorageDirectory() +"/hsiot/" + "gallary/", fileName);
        if(!file.exists())
            return;
        Intent intent = new Intent();
        // From API 24 the file is shared through a FileProvider content URI whose authority is the
        // package name plus ".provider", with a read grant. Older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "video/*");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
        }
        mContext.startActivity(intent);
    }

    /**
     * Asks for the permission with request code 1 when it is not granted and does not wait for the
     * answer. Any exception, including a Context that is not an Activity, is printed and ignored.
     */
    private static void verifyPermissions(Context context, String permission) {
        try {
            int permissionRead = ActivityCompat.checkSelfPermission(context, permission);

            if (permissionRead != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class ViewHolder{
        ImageView img;
        ImageView selectImg;
        Drawable selectBg;
        ImageView playIcon;
        TextView imgName;
        TextView imgTime;
    }
}
