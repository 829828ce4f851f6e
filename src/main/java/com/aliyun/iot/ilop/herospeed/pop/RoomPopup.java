package com.aliyun.iot.ilop.herospeed.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.adapter.RoompopAdapter;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.pop.BaseCustomPopup;
import com.minovel.bitpark.R;

import java.util.List;

/**
 * A sheet from the bottom with the rooms of the shown home as tiles, three to a row, and an
 * add-room tile at the end; the close button or a tap outside closes it.
 */
public class RoomPopup extends BaseCustomPopup {
    private final List<HomeBean.RoomBean> mRoomBeans;
    private RoompopAdapter mAdapter;

    public RoomPopup(Context context, List<HomeBean.RoomBean> roomBeans) {
        super(context);
        mRoomBeans = roomBeans;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.sbviews_pop_room, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView roomRv = getView(R.id.sbviews_room_rv);
        mAdapter = new RoompopAdapter(mContext, mRoomBeans);
        roomRv.setLayoutManager(new GridLayoutManager(mContext, 3));
        roomRv.setAdapter(mAdapter);
        getView(R.id.sbviews_room_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets who hears of a tap on a room or on the add-room tile; a null listener is ignored.
     */
    public RoomPopup itemOnClickListener(RoompopAdapter.OnItemClickListener listener) {
        if (listener != null && mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
        return this;
    }
}
