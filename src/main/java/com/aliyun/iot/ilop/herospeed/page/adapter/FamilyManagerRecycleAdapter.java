/*
 * Lists HomeBean entries by name in swipeable rows. Tapping a row reports its home through
 * itemClick, and tapping the revealed delete text reports it through itemDeleteClick.
 * mSwipeEnable, chosen by the three-argument constructor, is applied when each BodyViewHolder is
 * created, so it only affects holders created afterwards. changeData swaps the list reference and
 * redraws all rows.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.swipemenu.SwipeMenuLayout;
import com.minovel.bitpark.R;

import java.util.List;

public class FamilyManagerRecycleAdapter extends RecyclerView.Adapter<FamilyManagerRecycleAdapter.BodyViewHolder> {
    private Context mContext;
    private List<HomeBean> mHomeBeans;
    private OnItemClickListener listener;
    /**
     * Defaults to true, so the two-argument constructor always allows swiping.
     */
    private boolean mSwipeEnable = true;

    public FamilyManagerRecycleAdapter(Context context, List<HomeBean> homeBeans){
        mContext = context;
        mHomeBeans = homeBeans;
    }

    public FamilyManagerRecycleAdapter(Context context, List<HomeBean> homeBeans, boolean onlyOwner){
        mContext = context;
        mHomeBeans = homeBeans;
        // Passing onlyOwner false disables the swipe menu on every row.
        mSwipeEnable = onlyOwner;
    }

    /**
     * Replaces the list reference rather than copying, then rebinds everything.
     */
    public void changeData(List<HomeBean> homeBeans){
        mHomeBeans = homeBeans;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public BodyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BodyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_family_manager_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BodyViewHolder holder, int position) {
        HomeBean homeBean = mHomeBeans.get(position);
        holder.mFamilyNameTx.setText(homeBean.name);
        // Position is kept in the tag and read back on click to pick the bean.
        holder.mFamilyParentLl.setTag(position);
        holder.mFamilyParentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // setOnItemClickListener must be called before rows are tapped, since listener is
                // used without a null check.
                listener.itemClick(mHomeBeans.get(position));
            }
        });
        holder.mDelete.setTag(position);
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                listener.itemDeleteClick(mHomeBeans.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return mHomeBeans == null ? 0 : mHomeBeans.size();
    }

    public class BodyViewHolder extends RecyclerView.ViewHolder{
        TextView mDelete;
        TextView mFamilyNameTx;
        LinearLayout mFamilyParentLl;
        SwipeMenuLayout mSwipeMenuLayout;

        public BodyViewHolder(@NonNull View itemView) {
            super(itemView);
            mDelete = itemView.findViewById(R.id.del_text);
            mFamilyNameTx = itemView.findViewById(R.id.family_name_tx);
            mFamilyParentLl = itemView.findViewById(R.id.family_parent_ll);
            mSwipeMenuLayout = itemView.findViewById(R.id.swipemenulayout);
            // Reads the adapter's mSwipeEnable at creation time; holders created earlier keep
            // their setting.
            mSwipeMenuLayout.setSwipeEnable(mSwipeEnable);
        }
    }

    /**
     * Callbacks for a row tap and a delete tap, each receiving the bound HomeBean.
     */
    public interface OnItemClickListener {
        //点击子视图
        void itemClick(HomeBean homeBean);

        void itemDeleteClick(HomeBean homeBean);
    }
}
