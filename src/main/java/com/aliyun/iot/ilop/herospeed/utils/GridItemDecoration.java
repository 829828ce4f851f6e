/*
 * Sets the spacing around each RecyclerView item from its layout position. Every item gets a 10dp
 * top inset, and the side insets swap between even and odd positions. The type given at
 * construction picks one of two width styles.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.widget.verificationCode.DensityUtils;

/**
 * GridLayout 分割线
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {

  public static final int ROOM_DECORATION = 1;

  public static final int CHANNEL_DECORATION = 2;

  private Context mContext;
  private int mType=ROOM_DECORATION;

  public GridItemDecoration(Context context) {
    mContext = context;
    mType=ROOM_DECORATION;
  }
  public GridItemDecoration(Context context,int type) {
    mContext = context;
    mType=type;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildLayoutPosition(view);
    if (mType==ROOM_DECORATION){
      // An odd position gets 5dp on its left and the wide inset on its right, and an even position
      // mirrors this, so positions 0 and 1 leave 5+5dp between them and 20dp at the outer sides.
      if ((position&0x01)==0x01){
        outRect.set(DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 20), 0);
      }else {
        outRect.set(DensityUtils.dp2px(mContext, 20), DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5), 0);
      }
    }else {
      if ((position&0x01)==0x01){
        outRect.set(DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 10), 0);
      }else {
        outRect.set(DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 5), 0);
      }
    }

  }
}
