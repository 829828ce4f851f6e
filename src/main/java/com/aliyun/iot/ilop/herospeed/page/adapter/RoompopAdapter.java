/*
 * Shows the rooms as rounded tiles followed by one extra tile for adding a room. getItemViewType
 * marks the position just past the last room, or position 0 when there are no rooms, as FOOT_TYPE,
 * and getItemCount adds that extra slot. onCreateViewHolder picks the holder class from the type,
 * and onBindViewHolder branches on the holder class. A room tap reports its RoomBean, and the
 * extra tile calls bottomClick.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.utils.CornerUtil;
import com.minovel.bitpark.R;

import java.util.List;

public class RoompopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type for a room tile; FOOT_TYPE is the trailing add tile. Both inflate the same layout
     * and differ only in what they show.
     */
    private static final int BODY_TYPE = 1;
    private static final int FOOT_TYPE = 2;
    private List<HomeBean.RoomBean> mRoomBeans;
    private Context mContext;

    public void changeData(List<HomeBean.RoomBean> roomBeans){
        mRoomBeans = roomBeans;
        notifyDataSetChanged();
    }

    /**
     * Has the same views as FootViewHolder; the separate class lets onBindViewHolder tell the two
     * kinds apart with instanceof.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout roomBgRl;
        ImageView addImg;
        TextView roomNameTx;

        public BodyViewHolder(@NonNull View itemView) {
            super(itemView);
            roomBgRl = itemView.findViewById(R.id.room_bg_rl);
            addImg = itemView.findViewById(R.id.add_img);
            roomNameTx = itemView.findViewById(R.id.room_name_tx);
        }
    }


    public class FootViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout roomBgRl;
        ImageView addImg;
        TextView roomNameTx;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            roomBgRl = itemView.findViewById(R.id.room_bg_rl);
            addImg = itemView.findViewById(R.id.add_img);
            roomNameTx = itemView.findViewById(R.id.room_name_tx);
        }
    }

    public interface OnItemClickListener {
        void itemClick(HomeBean.RoomBean roomBean);
        void bottomClick();//添加房间
    }
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.listener = mListener;
    }
    public RoompopAdapter(Context context, List<HomeBean.RoomBean> roomBeans) {
        this.mContext = context;
        this.mRoomBeans = roomBeans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two known types arrive here because getItemViewType returns no other value; any
        // other type would fall through to null.
        switch (viewType) {
            case BODY_TYPE:
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_pop_layout, parent, false);
                return new BodyViewHolder(v);
            case FOOT_TYPE:
                View v2 = LayoutInflater.from(mContext).inflate(R.layout.item_room_pop_layout, parent, false);
                return new FootViewHolder(v2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BodyViewHolder){
            // Body positions run from 0 to size-1, so get(position) stays inside the list.
            HomeBean.RoomBean roomBean = mRoomBeans.get(position);
            BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
            bodyViewHolder.roomNameTx.setText(roomBean.name);
            // Room tiles hide the add icon and use the room background with corners clipped to 15
            // dp.
            bodyViewHolder.addImg.setVisibility(View.GONE);
            bodyViewHolder.roomBgRl.setBackgroundResource(R.drawable.group_1_13x);
            CornerUtil.clipViewCornerByDp(bodyViewHolder.roomBgRl, 15);
            bodyViewHolder.roomBgRl.setTag(position);
            bodyViewHolder.roomBgRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the tag set at bind time and is looked up in the list
                    // that is current at tap time.
                    int index = (int) v.getTag();
                    HomeBean.RoomBean bean;
                    bean = mRoomBeans.get(index);
                    listener.itemClick(bean);

                }
            });
        }else if (holder instanceof FootViewHolder){
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // The footer shows only the add icon and needs no position, because bottomClick takes
            // no argument.
            footViewHolder.roomNameTx.setVisibility(View.GONE);
            footViewHolder.addImg.setVisibility(View.VISIBLE);
            footViewHolder.roomBgRl.setTag(position);
            footViewHolder.roomBgRl.setBackgroundResource(R.drawable.group_add_new3x);
            footViewHolder.roomBgRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.bottomClick();
                }
            });
        }

    }

    /**
     * Returns one slot more than the room count, and a null list still gives 1, so the add tile is
     * always present. For example, three rooms give 4 items: positions 0 to 2 are rooms and
     * position 3 is the footer.
     */
    @Override
    public int getItemCount() {
        //房间确定了只有一个底部布局
        return mRoomBeans != null ? mRoomBeans.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list means the single item is the footer; this check comes first so size
        // is never called on null.
        if(mRoomBeans == null||mRoomBeans.size()==0) {
            return FOOT_TYPE;
        } else if(position == mRoomBeans.size()){
            //最后一个item设置为FootView
            return FOOT_TYPE;
        } else {
            return BODY_TYPE;
        }
    }
}
