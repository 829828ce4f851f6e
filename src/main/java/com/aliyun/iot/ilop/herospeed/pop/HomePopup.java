/*
 * A popup built through BaseCustomPopup's hooks: initAttributes sets a full-width layout and
 * dimming, and initViews creates the home adapter over the list given to the constructor.
 * itemOnClickListener and changeData forward to that adapter and silently do nothing while it is
 * still null, so they take effect only after initViews has run.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.adapter.HomeRecycleAdapter;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.common.appview.pop.BaseCustomPopup;
import com.minovel.bitpark.R;

import java.util.List;

/**
 * A full-width list of the user's homes that drops from the top of the screen: the family-manage
 * row first, then one row per home with the shown home marked. A tap outside closes it.
 */
public class HomePopup extends BaseCustomPopup {
    private final List<HomeBean> mHomeBeans;
    private HomeRecycleAdapter mAdapter;

    public HomePopup(Context context, List<HomeBean> homeBeans) {
        super(context);
        mHomeBeans = homeBeans;
    }

    @Override
    protected void initAttributes() {
        // The content is full width and as tall as its rows, and the screen behind is dimmed to
        // 40% black.
        setContentView(R.layout.sbviews_pop_home, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.4f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        RecyclerView homeRv = getView(R.id.sbviews_home_rv);
        // The adapter receives the constructor's list; later lists reach it only through
        // changeData.
        mAdapter = new HomeRecycleAdapter(mContext, mHomeBeans);
        homeRv.setLayoutManager(new LinearLayoutManager(mContext));
        homeRv.setAdapter(mAdapter);
    }

    /**
     * Sets who hears of a tap on a home or on the family-manage row; a null listener is ignored.
     */
    public HomePopup itemOnClickListener(HomeRecycleAdapter.OnItemClickListener listener) {
        // This call is dropped when initViews has not yet created the adapter.
        if (listener != null && mAdapter != null) {
            mAdapter.setOnItemClickListener(listener);
        }
        return this;
    }

    /**
     * Shows another list of homes in the open popup.
     */
    public HomePopup changeData(List<HomeBean> homeBeans) {
        // Without an adapter the new list is dropped and nothing is kept for later.
        if (mAdapter != null) {
            mAdapter.changeData(homeBeans);
        }
        return this;
    }
}
