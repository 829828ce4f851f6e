/*
 * Binds FaceAttrInfo records to rows of item_adapter_compare, each with two images and four text
 * lines. The record's type string picks the content: null gives a placeholder with the stranger
 * icon and "--" values, "face_capture_attr" shows the captured picture with age, gender, glasses
 * and hat lines, and "face_compare_result" shows name and similarity with two pictures from disk.
 * Picture names are appended to FileManager.getMediaImgDir(5) and loaded by Glide with animation
 * turned off. setData swaps the list and rebinds every visible row.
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

public class CompareFaceAdapter extends RecyclerView.Adapter<CompareFaceAdapter.ViewHolder> {

    private Context ctx;
    /**
     * Shown list, held by reference; it may be null, and getItemCount then reports no rows.
     */
    private List<FaceAttrInfo> compares;

    public CompareFaceAdapter(Context ctx, List<FaceAttrInfo> compares) {
        this.ctx = ctx;
        this.compares = compares;
    }


    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row is rebound;
     * passing null empties the view.
     */
    public void setData(List<FaceAttrInfo> compares) {
        this.compares=compares;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CompareFaceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_adapter_compare,null));
    }

    @Override
    public void onBindViewHolder(@NonNull CompareFaceAdapter.ViewHolder holder, int position) {
        // A null type means no data yet, so every line shows its label followed by "--". All four
        // lines are made visible here because a reused holder may come from a compare-result bind,
        // which hides the last two.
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
            // Sex code 3 prints "--", 1 prints the male string and any other value the female
            // string; for example, 2 prints female.
            if (compares.get(position).getSex()==3){
                holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),"--"));
            }else{

                holder.secondLow.setText(String.format("%s%s",ctx.getString(R.string.gender),compares.get(position).getSex()==1?ctx.getString(R.string.male):ctx.getString(R.string.female)));
            }

            // Eye code 5 prints "--", 1 prints the no string and any other value the yes string.
            if (compares.get(position).getEyeocc()==5){
                holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),"--"));
            }else{
                holder.thirdLow.setText(String.format("%s%s",ctx.getString(R.string.glasses),compares.get(position).getEyeocc()==1?ctx.getString(R.string.no):ctx.getString(R.string.yes)));

            }

            // Headwear code 6 prints "--", 1 prints the yes string and any other value the no
            // string.
            if (compares.get(position).getHeadwear()==6){
                holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),"--"));
            }else{
                holder.forthLow.setText(String.format("%s%s",ctx.getString(R.string.hat),compares.get(position).getHeadwear()==1?ctx.getString(R.string.yes):ctx.getString(R.string.no)));

            }
            // Restores the two lines that a previous compare-result bind of this holder may have
            // hidden.
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);

        }else if (compares.get(position).getType().equals("face_compare_result")){
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.firstLow.setText(String.format("%s%s",ctx.getString(R.string.name),compares.get(position).getName()));
            holder.secondLow.setText(String.format("%s%d%%",ctx.getString(R.string.similar),compares.get(position).getSimilarity()));
            // INVISIBLE rather than GONE, so the hidden lines keep their space in the row.
            holder.thirdLow.setVisibility(View.INVISIBLE);
            holder.forthLow.setVisibility(View.INVISIBLE);

            // compareImage receives the library picture and libImage receives the captured one.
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

    @Override
    public int getItemCount() {
        // Guards against a null list; with zero rows, onBindViewHolder is never called.
        if (compares == null) {
            return 0;
        } else {
            return compares.size();
        }
    }

    /**
     * Caches the row's views; forthLow is looked up under the fourthLow id.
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
