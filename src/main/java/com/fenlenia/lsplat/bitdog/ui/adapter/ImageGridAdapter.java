/*
 * Shows GridItem entries as a grid of cells, each holding an image loaded by Glide from the item's
 * path and its name underneath. Each cell is sized in onCreateViewHolder to one third of the
 * screen width after a 40dp margin, with height following its content.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.bean.GridItem;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder>{

    private Context mContext;
    private List<GridItem> gridItems;
    private ImageAdapter imageAdapter;

    public ImageGridAdapter(Context context, List<GridItem> datas, ImageAdapter adapter) {
        this.mContext = context;
        this.gridItems = datas;
        this.imageAdapter = adapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_grid_adapter_item, null);
        // Width is (screen width - 40dp in px) / 3; for example a 1080 px screen where 40dp is 120
        // px gives (1080 - 120) / 3 = 320 px per cell.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((SizeUtil.getScreenWidth(mContext) - SizeUtil.dip2px(40, mContext)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Glide loads the path and puts the image into the cell, replacing whatever a recycled
        // holder showed.
        Glide.with(mContext).load(gridItems.get(i).getPath()).into(viewHolder.img);
        viewHolder.imgName.setText(gridItems.get(i).getdName());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        return gridItems == null ? 0:gridItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView imgName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.image_view);
            imgName = itemView.findViewById(R.id.img_name);
        }
    }
}
