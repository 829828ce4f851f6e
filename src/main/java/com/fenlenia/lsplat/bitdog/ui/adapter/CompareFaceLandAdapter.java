/*
 * Binds FaceAttrInfo records to rows of the landscape layout item_adapter_compare_land, with the
 * same three cases as the portrait adapter. A null type shows a stranger icon and "--" values.
 * "face_capture_attr" loads the captured picture and decodes age, sex, eye and headwear codes into
 * text. "face_compare_result" shows name and similarity and loads both the library and captured
 * pictures. Every picture path is FileManager.getMediaImgDir(5) plus the record's file name,
 * loaded by Glide without animation, and setData replaces the list and rebinds all rows.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.List;

public class CompareFaceLandAdapter extends RecyclerView.Adapter<CompareFaceLandAdapter.ViewHolder> {

    private Context ctx;
    /**
     * May be null; getItemCount then returns zero and no row is bound.
     */
    private List<FaceAttrInfo> compares;

    public CompareFaceLandAdapter(Context ctx, List<FaceAttrInfo> compares) {
        this.ctx = ctx;
        this.compares = compares;
    }

    /**
     * Swaps the list and calls notifyDataSetChanged so every visible row is rebound with the new
     * records.
     */
    public void setData(List<FaceAttrInfo> compares) {
        this.compares=compares;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_adapter_compare_land,null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Placeholder case: all four lines are set visible again because recycled holders may have
        // had lines three and four hidden by the compare-result case.
        if (compares.get(position).getType()==null){
            holder.libImage.setImageResource(R.color.compare_bg);
            holder.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.compareImage.setImageResource(R.drawable.stranger);
            holder.firstLow.setVisibility(View.VISIBLE);
            holder.secondLow.setVisibility(View.VISIBLE);
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);
            holder.firstLow.setText(String.format("%s%s",ctx.getString(R.string.age),"--"));
            holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),"--"));
            holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),"--"));
            holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),"--"));
        }else if (compares.get(position).getType().equals("face_capture_attr")){
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCapturePicName()))
                    .dontAnimate()
                    .into(holder.libImage);
            holder.compareImage.setImageResource(R.drawable.stranger);
            holder.firstLow.setText(String.format("%s%d",ctx.getString(R.string.age),compares.get(position).getAge()));
            // Sex 3 prints "--", 1 prints male and any other value female.
            if (compares.get(position).getSex()==3){
                holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),"--"));
            }else{

                holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),compares.get(position).getSex()==1?ctx.getString(R.string.male):ctx.getString(R.string.female)));
            }

            // Eye code 5 prints "--", 1 prints the no string and anything else the yes string.
            if (compares.get(position).getEyeocc()==5){
                holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),"--"));
            }else{
                holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),compares.get(position).getEyeocc()==1?ctx.getString(R.string.no):ctx.getString(R.string.yes)));

            }

            // Headwear 6 prints "--", 1 prints yes and anything else no.
            if (compares.get(position).getHeadwear()==6){
                holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),"--"));
            }else{
                holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),compares.get(position).getHeadwear()==1?ctx.getString(R.string.yes):ctx.getString(R.string.no)));

            }
            // Undoes the INVISIBLE state a previous compare-result bind may have left on this
            // holder.
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);

        }else if (compares.get(position).getType().equals("face_compare_result")){
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.firstLow.setText(String.format("%s%s",ctx.getString(R.string.name),compares.get(position).getName()));
            holder.secondLow.setText(String.format("%s%d%%",ctx.getString(R.string.similar),compares.get(position).getSimilarity()));
            holder.thirdLow.setVisibility(View.INVISIBLE);
            holder.forthLow.setVisibility(View.INVISIBLE);

            // The library picture goes into compareImage, while the captured picture goes into
            // libImage below.
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCompareLibPicName()))
                    .dontAnimate()
                    .into(holder.compareImage);

            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + compares.get(position).getCompareCapPicName()))
                    .dontAnimate()
                    .into(holder.libImage);
        }
    }

    /**
     * Defers to the base implementation, which returns 0, so every row shares one view type and
     * one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (compares == null) {
            return 0;
        } else {
            return compares.size();
        }
    }

    /**
     * forthLow is found under the fourthLow id in the landscape layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView libImage;
        ImageView compareImage;
        TextView firstLow,secondLow,thirdLow,forthLow;
        public ViewHolder(View view){
            super(view);
            libImage=view.findViewById(R.id.libImage);
            compareImage=view.findViewById(R.id.compareImage);
            firstLow=view.findViewById(R.id.firstLow);
            secondLow=view.findViewById(R.id.secondLow);
            thirdLow=view.findViewById(R.id.thirdLow);
            forthLow=view.findViewById(R.id.fourthLow);

        }
    }

}
