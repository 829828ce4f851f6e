/*
 * Shows captured face pictures as thumbnails with single selection. Each image is read from a file
 * in the media image directory, center-cropped and given rounded corners. Tapping a thumbnail
 * moves or clears the check mark. The stored selection -1 is shown and reported as item 0, so one
 * item always appears checked.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.GlideRoundTransform;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.List;

public class AiFaceGalleryAdapter extends RecyclerView.Adapter<AiFaceGalleryAdapter.ViewHolder> {

    private Context mContext;
    private List<FaceAttrInfo> mFaceAttrInfos;
    /**
     * -1 means no explicit tap choice; both binding and getCheckPos treat it as item 0.
     */
    private int ITEM_CHECK_POS = -1;
    private static final String TAG="liuzehao";


    public AiFaceGalleryAdapter(Context context){
        mContext=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(mContext).inflate(R.layout.aiface_gallery_item_layout,null);
        ViewHolder holder=new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int pos) {
        // The directory string is joined directly to the capture picture name with no separator
        // added. Crop runs before the rounding with radius 8.
        Glide.with(mContext)
                .load(new File(FileManager.getMediaImgDir(5) +mFaceAttrInfos.get(pos).getCapturePicName()  ))
                .transform(new BitmapTransformation[]{new CenterCrop(mContext),new GlideRoundTransform(mContext,8)})
                .dontAnimate()
                .into(holder.mItemImg);
        // A row is checked when it equals ITEM_CHECK_POS, or when it is row 0 and ITEM_CHECK_POS
        // is -1. With -1, only row 0 is checked; with 3, only row 3.
        if(ITEM_CHECK_POS!=pos&&!(0==pos&&ITEM_CHECK_POS==-1)){
            holder.mItemCheck.setImageResource(R.drawable.icon_uncheck_3x);
        }else {
            holder.mItemCheck.setImageResource(R.drawable.icon_checked_3x);
        }
        holder.mItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyCheck(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFaceAttrInfos == null ? 0 : mFaceAttrInfos.size();
    }

    public void setData(List<FaceAttrInfo> data) {
        mFaceAttrInfos=data;
        notifyDataSetChanged();
    }

    /**
     * Writes the 0 default back into the field. A later tap on item 0 then sets -1, which still
     * displays item 0 as checked.
     */
    public int getCheckPos(){
        if(ITEM_CHECK_POS==-1){
            ITEM_CHECK_POS=0;
        }
        return ITEM_CHECK_POS;
    }

    /**
     * Tapping the checked item sets -1, and tapping any other item moves the check there. The full
     * refresh redraws every row's mark.
     */
    private void notifyCheck(int pos){
        if (ITEM_CHECK_POS==pos){
            ITEM_CHECK_POS=-1;
        }else{
            ITEM_CHECK_POS=pos;
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mItemImg,mItemCheck;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemImg=itemView.findViewById(R.id.aiface_item_img);
            mItemCheck=itemView.findViewById(R.id.aiface_item_check);
        }
    }
}
