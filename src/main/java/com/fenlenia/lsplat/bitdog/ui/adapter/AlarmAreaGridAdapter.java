/*
 * Draws a grid of alarm-area cells on top of a SelectRecycleView and colours each cell from its
 * AreaBean. A chooseing state other than -1 takes priority over the stored area flag. Each cell is
 * sized from the host view's current width and height so that 22 columns by 18 rows fill it.
 * cancelData clears every area flag to "0" in the same bean objects the caller holds.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.bitdog.R;
import com.aliyun.iot.ilop.herospeed.page.bean.AreaBean;
import com.aliyun.iot.ilop.herospeed.view.SelectRecycleView;

import java.util.List;

public class AlarmAreaGridAdapter extends RecyclerView.Adapter<AlarmAreaGridAdapter.ViewHolder>{

    private Context mContext;
    private List<AreaBean> gridItems;
    /**
     * Its measured size sets the cell size when each holder is created, so it must already be laid
     * out; before layout getWidth and getHeight return 0.
     */
    private SelectRecycleView mSelectRecycleView;

    public AlarmAreaGridAdapter(Context context, List<AreaBean> items, SelectRecycleView recycleView) {
        mContext = context;
        gridItems = items;
        mSelectRecycleView = recycleView;

    }


    /**
     * Changes the AreaBean objects in place and leaves chooseing values alone. Cells whose
     * chooseing is not -1 keep their colour after the refresh.
     */
    public void cancelData() {
        for (AreaBean areaBean : gridItems) {
            if (!areaBean.getArea().equals("0")) {
                areaBean.setArea("0");
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<AreaBean> items) {
        gridItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_area_aleam, null);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // chooseing 1 paints area_nochose_color and 0 paints area_chose_color. Any other non -1
        // value leaves the recycled background as it was.
        if (gridItems.get(position).getIschooseing() != -1) {
            if (gridItems.get(position).getIschooseing() == 1) {
                holder.imgName.setBackgroundResource(R.color.area_nochose_color);
            } else if (gridItems.get(position).getIschooseing() == 0) {
                holder.imgName.setBackgroundResource(R.color.area_chose_color);
            }

        } else {
            // Only area strings "0" and "1" set a colour; any other value keeps the recycled
            // background.
            if ("0".equals(gridItems.get(position).getArea())) {
                holder.imgName.setBackgroundResource(R.color.area_nochose_color);
            } else if ("1".equals(gridItems.get(position).getArea())) {
                holder.imgName.setBackgroundResource(R.color.area_chose_color);
            }
        }

        // The cell layout carries its position as a tag for code that reads the selection from
        // views.
        holder.linearLayout.setTag(position);

    }

    @Override
    public int getItemCount() {
        return gridItems == null ? 0 : gridItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView imgName;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imgName = (TextView) itemView.findViewById(R.id.alpha_image);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.parent);

            // cell size: the grid is 22 cells wide and 18 cells high
            ViewGroup.LayoutParams layoutParams = imgName.getLayoutParams();
            // A width of 660 px gives 30 px cells. A height of 540 px gives 30 px minus 1 dp,
            // which is 27 px at density 3, leaving a thin gap between rows.
            layoutParams.width = mSelectRecycleView.getWidth() / 22;
            layoutParams.height = mSelectRecycleView.getHeight() / 18 - SizeUtil.dp2px(1f,itemView.getContext());

            // The same params object, already resized for imgName, is also assigned to the row
            // layout, so both get the computed size.
            linearLayout.setLayoutParams(layoutParams);

        }
    }

}
