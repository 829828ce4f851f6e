/*
 * Lists homes below a fixed header row, which shows the family management entry in red and reports
 * its taps through headClick. Adapter position 0 is always the header, and position p for p ≥ 1
 * maps to list index p − 1. Because of this, getItemCount adds one to the list size and reports
 * just the header when the list is null. Body rows mark the home whose currentShowHome flag is set
 * and pass the tapped HomeBean to itemClick. Both row types inflate the same layout, and only the
 * binding differs.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.minovel.bitpark.R;

import java.util.List;

public class HomeRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEAD_TYPE = 1;
    private static final int BODY_TYPE = 2;

    private Context mContext;
    private List<HomeBean> mHomeBeans;

    /**
     * Swaps in a new list reference and redraws every row, including the header.
     */
    public void changeData(List<HomeBean> homeBeans){
        this.mHomeBeans = homeBeans;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        listener = onItemClickListener;
    }

    /**
     * The click handlers call it without a null check, so it must be set before rows can be
     * tapped.
     */
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void headClick();

        void itemClick(HomeBean homeBean);
    }


    public HomeRecycleAdapter(Context mContext, List<HomeBean> mHomeBeans) {
        this.mContext = mContext;
        this.mHomeBeans = mHomeBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == HEAD_TYPE){
            return new HeadViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_layout,parent,false));
        }else {
            return new BodyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_layout,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            headViewHolder.mHomeNameTx.setText(R.string.family_manage);
            headViewHolder.mHomeNameTx.setTextColor(mContext.getResources().getColor(R.color.color_red));
            // Resource 0 clears the image, so the header never shows the current-home mark.
            headViewHolder.mHomeIng.setImageResource(0);
            headViewHolder.mHomeParentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.headClick();
                }
            });
        } else if (holder instanceof BodyViewHolder) {
            // Example: with 3 homes the count is 4, and position 2 binds mHomeBeans.get(1).
            HomeBean homeBean = mHomeBeans.get(position - 1);

            BodyViewHolder bodyViewHolder = (BodyViewHolder)holder;
            bodyViewHolder.mHomeNameTx.setText(homeBean.name);
            bodyViewHolder.mHomeNameTx.setTextColor(mContext.getResources().getColor(R.color.white));
            // The click handler reads the bound position back from the tag and subtracts 1 again
            // to find the HomeBean.
            bodyViewHolder.mHomeParentLl.setTag(position);
            // Only the current home gets the check icon. Setting 0 clears an icon that a recycled
            // row may still show.
            bodyViewHolder.mHomeIng.setImageResource(homeBean.currentShowHome?R.drawable.choose_home3x:0);
            bodyViewHolder.mHomeParentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    listener.itemClick(mHomeBeans.get(index-1));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so a null list still shows the header alone.
        return mHomeBeans!=null? mHomeBeans.size()+1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0) return HEAD_TYPE;
        else return BODY_TYPE;
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView mHomeIng;
        TextView mHomeNameTx;
        LinearLayout mHomeParentLl;

        public HeadViewHolder(View view){
            super(view);
            mHomeIng = view.findViewById(R.id.home_img);
            mHomeNameTx = view.findViewById(R.id.home_name_tx);
            mHomeParentLl = view.findViewById(R.id.home_parent_ll);
        }
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder {
        ImageView mHomeIng;
        TextView mHomeNameTx;
        LinearLayout mHomeParentLl;

        public BodyViewHolder(View view){
            super(view);
            mHomeIng = view.findViewById(R.id.home_img);
            mHomeNameTx = view.findViewById(R.id.home_name_tx);
            mHomeParentLl = view.findViewById(R.id.home_parent_ll);
        }
    }

}
