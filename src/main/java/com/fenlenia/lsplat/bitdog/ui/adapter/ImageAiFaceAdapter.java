/*
 * Shows face-recognition records as list rows and lets the user select several of them when
 * selection mode is on. Each row is bound by its record type: a "face_capture_attr" record shows
 * the captured picture with age, gender, glasses, hat and time, and a "face_compare_result" record
 * shows the captured and library pictures with name, similarity and time. The selected records
 * live in one shared list that row clicks, allChoose, clearAllChoose and getChoose all work on.
 * setData and setCanChoose both empty that list before refreshing. Each click toggle reports the
 * selected count and the total to ChooseStatusListener.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.TimeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AI人脸——图片比对结果
 */
public class ImageAiFaceAdapter extends RecyclerView.Adapter<ImageAiFaceAdapter.ViewHolder> {

    private Context ctx;
    /**
     * chooseFaceAttrInfos holds the selected records, matched by contains and remove through
     * FaceAttrInfo equality; getChoose hands out this same list object, so callers see later
     * changes to it.
     */
    private List<FaceAttrInfo> faceAttrInfos, chooseFaceAttrInfos = new ArrayList<>();
    /**
     * When false, rows hide the check icon, clicks do nothing and no selected tint is drawn, even
     * if the selection list is not empty.
     */
    private boolean canChoose = false;

    public ImageAiFaceAdapter(Context ctx, List<FaceAttrInfo> faceAttrInfos) {
        this.ctx = ctx;
        this.faceAttrInfos = faceAttrInfos;
    }

    /**
     * Called only from row click toggles; allChoose and clearAllChoose do not notify it.
     */
    private ChooseStatusListener listener;

    public void setChooseStatusListener(ChooseStatusListener listener){
        this.listener = listener;
    }

    /**
     * Clears the selection because the old selected records may not be in the new list.
     */
    public void setData(List<FaceAttrInfo> faceAttrInfos) {
        this.faceAttrInfos = faceAttrInfos;
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving selection mode always starts with nothing selected.
     */
    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds only records not already selected, so repeated calls never duplicate: with 3 of 10
     * selected, one call leaves exactly 10 selected.
     */
    public void allChoose() {
        for (FaceAttrInfo faceAttrInfo : faceAttrInfos) {
            if (!chooseFaceAttrInfos.contains(faceAttrInfo)) {
                chooseFaceAttrInfos.add(faceAttrInfo);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAllChoose() {
        chooseFaceAttrInfos.clear();
        notifyDataSetChanged();
    }

    public List<FaceAttrInfo> getChoose() {
        return chooseFaceAttrInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with a null parent, so the layout params on the item root in XML are not
        // applied against the RecyclerView.
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.item_ai_face_image_adapter, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The row index is stored on the clickable layout so the shared click handler can read
        // which row was tapped.
        holder.imageLl.setTag(position);
        // 处理图片
        if (faceAttrInfos.get(position).getType().equals("face_capture_attr")) {
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCapturePicName()))
                    .dontAnimate()
                    .into(holder.libImage);
            holder.compareImage.setImageResource(R.drawable.stranger);
            holder.firstLow.setText(String.format("%s%d", ctx.getString(R.string.age), faceAttrInfos.get(position).getAge()));
            // A sex value of 3 shows "--", 1 shows male and any other value shows female.
            if (faceAttrInfos.get(position).getSex() == 3) {
                holder.secondLow.setText(String.format("%s%s", ctx.getString(R.string.gender), "--"));
            } else {
                holder.secondLow.setText(String.format("%s%s", ctx.getString(R.string.gender),
                        faceAttrInfos.get(position).getSex() == 1 ? ctx.getString(R.string.male) : ctx.getString(R.string.female)));
            }

            // An eyeocc value of 5 shows "--", 1 shows no and any other value shows yes.
            if (faceAttrInfos.get(position).getEyeocc() == 5) {
                holder.thirdLow.setText(String.format("%s%s", ctx.getString(R.string.glasses), "--"));
            } else {
                holder.thirdLow.setText(String.format("%s%s", ctx.getString(R.string.glasses),
                        faceAttrInfos.get(position).getEyeocc() == 1 ? ctx.getString(R.string.no) : ctx.getString(R.string.yes)));
            }
            // A headwear value of 6 shows "--", 1 shows yes and any other value shows no.
            if (faceAttrInfos.get(position).getHeadwear() == 6) {
                holder.forthLow.setText(String.format("%s%s", ctx.getString(R.string.hat), "--"));
            } else {
                holder.forthLow.setText(String.format("%s%s", ctx.getString(R.string.hat),
                        faceAttrInfos.get(position).getHeadwear() == 1 ? ctx.getString(R.string.yes) : ctx.getString(R.string.no)));
            }
            // 时间
            holder.fifthLow.setText(String.format("%s：%s", ctx.getString(R.string.date), TimeUtil.timeMillisecond(String.valueOf(faceAttrInfos.get(position).getTime()))));
            // These rows must be made visible again because a recycled holder last bound to a
            // compare record has the fourth and fifth rows GONE.
            holder.fifthLow.setVisibility(View.VISIBLE);
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.forthLow.setVisibility(View.VISIBLE);
        } else if (faceAttrInfos.get(position).getType().equals("face_compare_result")) {
            holder.libImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.compareImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.firstLow.setText(String.format("%s%s", ctx.getString(R.string.name), faceAttrInfos.get(position).getName()));
            holder.secondLow.setText(String.format("%s%d%%", ctx.getString(R.string.similar), faceAttrInfos.get(position).getSimilarity()));
            holder.thirdLow.setVisibility(View.VISIBLE);
            holder.thirdLow.setText(String.format("%s：%s", ctx.getString(R.string.date), TimeUtil.timeMillisecond(String.valueOf(faceAttrInfos.get(position).getTime()))));
            holder.forthLow.setVisibility(View.GONE);
            holder.fifthLow.setVisibility(View.GONE);
            // The library picture goes into compareImage and the captured picture into libImage;
            // both are stretched with FIT_XY.
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCompareLibPicName()))
                    .dontAnimate()
                    .into(holder.compareImage);
            Glide.with(ctx)
                    .load(new File(FileManager.getMediaImgDir(5) + faceAttrInfos.get(position).getCompareCapPicName()))
                    .dontAnimate()
                    .into(holder.libImage);
        }

        holder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);

        if (canChoose) {
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }

        // Selected rows get a grey MULTIPLY tint and the checked icon; every other case clears the
        // tint and shows the unchecked icon, so a recycled holder does not keep an old row's look.
        if (canChoose && chooseFaceAttrInfos.contains(faceAttrInfos.get(position))) {
            holder.imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            holder.selectImg.setBackgroundResource(R.drawable.icon_checked_3x);
        } else {
            holder.imageView.clearColorFilter();
            holder.selectImg.setBackgroundResource(R.drawable.icon_uncheck_3x);
        }

        holder.imageLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the index from the tag instead of the bound position.
                int pos = (Integer) v.getTag();
                if (canChoose) {

                    // Toggles the record: a selected record is removed and an unselected one is
                    // added.
                    if(chooseFaceAttrInfos.contains(faceAttrInfos.get(pos))) {
                        chooseFaceAttrInfos.remove(faceAttrInfos.get(pos));
                    } else {
                        chooseFaceAttrInfos.add(faceAttrInfos.get(pos));
                    }
                    // Redraws only this row, then reports for example 2 selected of 5 total.
                    notifyItemChanged((Integer) v.getTag());
                    listener.chooseStatus(chooseFaceAttrInfos.size(), faceAttrInfos.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return null == faceAttrInfos ? 0 : faceAttrInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView libImage;
        ImageView compareImage;
        TextView firstLow;
        TextView secondLow;
        TextView thirdLow;
        TextView forthLow;
        TextView fifthLow;
        ImageView imageView;
        ImageView selectImg;
        LinearLayout imageLl;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            libImage = itemView.findViewById(R.id.libImage);
            compareImage = itemView.findViewById(R.id.compareImage);
            imageView = itemView.findViewById(R.id.image_view);
            selectImg = itemView.findViewById(R.id.select_img);
            firstLow = itemView.findViewById(R.id.firstLow);
            secondLow = itemView.findViewById(R.id.secondLow);
            thirdLow = itemView.findViewById(R.id.thirdLow);
            forthLow = itemView.findViewById(R.id.fourthLow);
            fifthLow = itemView.findViewById(R.id.fifthLow);
            imageLl = itemView.findViewById(R.id.image_ll);
        }
    }

    /**
     * num is the current selection size and total is the size of the shown list.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int num, int total);
    }
}
