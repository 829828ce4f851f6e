/*
 * Full-screen popup that slides in from the bottom and shows HomeBean.DeviceBean entries in a
 * two-column grid. ChannelpopAdapter draws the cells and receives the caller's list and this
 * popup. The caller sets the title and item click listener after the views are bound. The back
 * image dismisses the popup.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.aliyun.iot.ilop.herospeed.page.adapter.ChannelpopAdapter;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.minovel.bitpark.R;

import java.util.List;

public class ChannelPopup extends BaseCustomPopup {
    private RecyclerViewForEmpty channelRv;
    private List<HomeBean.DeviceBean> mChannelBeans;
    private ChannelpopAdapter mChannelpopAdapter;
    private Context mContext;
    private RelativeLayout backRl;
    private TextView mTitle;
    private AppCompatImageView mAppCompatImageView;

    public ChannelPopup(Context context, List<HomeBean.DeviceBean> mChannelBeans) {
        super(context);
        this.mContext = context;
        this.mChannelBeans = mChannelBeans;

    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.channel_pop_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popo_show_from_bottom)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mTitle = (TextView) getView(R.id.title);
        backRl = (RelativeLayout) getView(R.id.back_rl);
        channelRv = (RecyclerViewForEmpty) getView(R.id.channel_rv);
        mAppCompatImageView = (AppCompatImageView) getView(R.id.back_iv);
        // The adapter gets the same list object the caller passed in, so it is created only here
        // in initViews.
        mChannelpopAdapter = new ChannelpopAdapter(mContext,mChannelBeans,this);
        // Declares that content changes do not change the RecyclerView's own size, and turns off
        // nested scrolling with parent scrolling views.
        channelRv.setHasFixedSize(true);
        channelRv.setNestedScrollingEnabled(false);

        // Two cells per row.
        channelRv.setLayoutManager(new GridLayoutManager(mContext, 2));
        channelRv.setAdapter(mChannelpopAdapter);

        mAppCompatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * Unlike the other popups, a null or empty value also replaces the title.
     */
    public ChannelPopup setTitleText(String titleText){
        mTitle.setText(titleText);
        return this;
    }

    /**
     * Needs initViews to have run, since the adapter is created there. A null listener keeps
     * whatever listener the adapter already has.
     */
    public ChannelPopup itemOnClickListener(ChannelpopAdapter.OnItemClickListener onItemClickListener){
        if (onItemClickListener != null){
            mChannelpopAdapter.setOnItemClickListener(onItemClickListener);
        }
        return this;
    }
}
