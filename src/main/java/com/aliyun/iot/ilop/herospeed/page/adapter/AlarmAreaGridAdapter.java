/*
 * Adapts a list of AreaBean cells to a grid whose cells are sized from the host SelectRecycleView,
 * 22 across and 18 down. A cell's colour comes from the bean's choosing state when that is set,
 * and otherwise from its area flag. The list is held by reference, so the constructor and setData
 * take the caller's list, and cancelData writes into it.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.AreaBean;
import com.aliyun.iot.ilop.herospeed.view.SelectRecycleView;
import com.common.apptools.SizeUtil;
import com.minovel.bitpark.R;

import java.util.List;

public class AlarmAreaGridAdapter extends RecyclerView.Adapter<AlarmAreaGridAdapter.ViewHolder>{

    private Context mContext;

    private List<AreaBean> gridItems;

    private com.aliyun.iot.ilop.herospeed.view.SelectRecycleView mSelectRecycleView;

    /**
     * Resets every area flag to "0" and redraws. A bean whose choosing state is not -1 keeps the
     * colour that state gives it.
     */
    public void cancelData(){
        for(AreaBean areaBean : gridItems){
            if(!areaBean.getArea().equals("0")){
                areaBean.setArea("0");
            }
        }

        notifyDataSetChanged();
    }

    public void setData(List<AreaBean> gridItems){
        this.gridItems = gridItems;
        notifyDataSetChanged();
    }


    public AlarmAreaGridAdapter(Context context,List<AreaBean> gridItems, SelectRecycleView recycleview){

        this.mContext = context;
        this.gridItems = gridItems;
        this.mSelectRecycleView=recycleview;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_area_aleam, null);

        ViewHolder holder = new ViewHolder(layoutView);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // A choosing state other than -1 takes priority over the area flag: 1 paints the
        // unselected colour and 0 the selected one. Any other state or area value leaves the
        // background untouched, so a recycled cell keeps its previous colour.
        if(gridItems.get(position).getIschooseing()!=-1){

            if(gridItems.get(position).getIschooseing()==1){
                holder.imgName.setBackgroundResource(R.color.area_nochose_color);
            }else if(gridItems.get(position).getIschooseing()==0){
                holder.imgName.setBackgroundResource(R.color.area_chose_color);
            }

        }else{
            if("0".equals(gridItems.get(position).getArea())){
                holder.imgName.setBackgroundResource(R.color.area_nochose_color);

            }else if("1".equals(gridItems.get(position).getArea())){
                holder.imgName.setBackgroundResource(R.color.area_chose_color);
            }
        }

        holder.linearLayout.setTag(position);


    }



    @Override
    public int getItemCount() {
        return gridItems == null? 0 : gridItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView imgName;//每个按钮的名字
        LinearLayout linearLayout;//整个按钮的布局


        public ViewHolder(View itemView) {
            super(itemView);

            imgName = (TextView) itemView.findViewById(R.id.alpha_image);
            linearLayout =(LinearLayout)itemView. findViewById(R.id.parent);

            ViewGroup.LayoutParams params=imgName.getLayoutParams();
            // Both sizes depend on the grid view already being laid out. For example, a 440x360 px
            // view, with dp2px(1) giving 2 px, yields a height of 360/18 - 2 = 18 px and a width
            // of 440/22 = 20 px.
            params.height=mSelectRecycleView.getHeight()/18-SizeUtil.dp2px(1,itemView.getContext());
            params.width=mSelectRecycleView.getWidth()/22;

            // The label's own LayoutParams object is set on the cell layout, so both views share
            // one set of sizes.
            linearLayout.setLayoutParams(params);
        }
    }

}
