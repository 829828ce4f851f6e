/*
 * Builds one banner page view per BannerBean for a looping view pager. The icon and background
 * images load through Glide, and the title and subtitle are set as text. Tapping the page opens
 * WebActivity for that bean only when it carries a subtitle URL. The view fields are reassigned on
 * every getItemView call, so they refer to the most recently built page.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.herospeed.page.bean.BannerBean;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.WebActivity;
import com.aliyun.iot.ilop.herospeed.page.widget.banner.LoopVPAdapter;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

public class BannerAdapter extends LoopVPAdapter<BannerBean> implements ViewPager.OnPageChangeListener {
    private Context mContext;
    private ImageView mIconBg,mIconIv;
    private TextView mTitleTx,mSubTitleTx;
    private RelativeLayout mItemLl;

    public BannerAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public View getItemView(BannerBean item) {
        View view=LayoutInflater.from(mContext).inflate(R.layout.vp_item_banner,null);

        mItemLl=view.findViewById(R.id.item_ll);
        mIconBg=view.findViewById(R.id.icon_bg);
        mIconIv=view.findViewById(R.id.icon_iv);
        mTitleTx=view.findViewById(R.id.title_tx);
        mSubTitleTx=view.findViewById(R.id.sub_title_tx);

        Glide.with(mContext).load(item.icon).into(mIconIv);
        Glide.with(mContext).load(item.background_pic).into(mIconBg);
        mTitleTx.setText(item.title);
        mSubTitleTx.setText(item.sub_title);

        // A TextView must be in the selected state for marquee ellipsizing to scroll its text.
        mTitleTx.setSelected(true);
        mSubTitleTx.setSelected(true);

        mItemLl.setOnClickListener(v -> {
            // TextUtils.isEmpty treats both a null and an empty URL as absent, so such banners
            // ignore taps.
            if (!TextUtils.isEmpty(item.sub_title_url)) {
                WebActivity.start(mContext,item);
            }
        });
        return view;
    }
}
