/*
 * Backs a guide ViewPager whose pages each show one centered drawable, and listens to its own
 * pager so that a single indicator image and an optional page listener stay in step with the
 * selected page. bindHost attaches the adapter and listener to the pager, and it must come before
 * update, which reads both the pager and the indicator. Pages only exist after an update with
 * resource ids; setUpPage then steps forward through the first three pages.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlenia.lsplat.bitdog.R;

import java.util.ArrayList;
import java.util.List;

public class GuideVPAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
	/**
	 * Page views built by getItemView, in the order update added them; a page's position is its
	 * index here.
	 */
	private List<View> mViews = new ArrayList<View>();
    private List<Integer> mOriginList;
	private ViewPager mViewPager;
	private ImageView mIndicator;
	private OnPageSelectListener mOnPageSelectListener;
	public Context mContext;
	private int mCurrentPosition;
	private List<Integer> mModels;
	
	public GuideVPAdapter(Context mContext){
	    this.mContext=mContext;
        mOriginList = new ArrayList<>();
    }
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view==obj;
	}
	
	/**
	 * Returns the page view itself as the key, which is why isViewFromObject compares by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition=position;
		setIndicator();
		if (mOnPageSelectListener!=null){
            mOnPageSelectListener.onPageSelect(position);
        }
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	   /**
     * 绑定VP
     * @param viewPager
     * @param indicator
     */
    public void bindHost(ViewPager viewPager,ImageView indicator){
    	// Must run before update, which uses both the indicator and the pager; the initial update
    	// passes the empty mOriginList and so adds no pages.
    	this.mIndicator=indicator;
        this.mViewPager=viewPager;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
        update(mOriginList);
    }
	/**
     * 更新数据
     * @param models
     */ 
	public void update(List<Integer> models){
		// Appends without clearing, so a second call adds further pages after the existing ones;
		// the indicator and pager are reset to the first page each time.
		for (Integer model : models) {
			mViews.add(getItemView(model));
        }
        mIndicator.setImageResource(R.drawable.point_1);
        mViewPager.setCurrentItem(0,false);
		notifyDataSetChanged();
	}


    /**
     * 设置指示器
     */
    private void setIndicator(){
        // Positions 0 and 1 have their own dots; any later position shows point_3.
        if (mCurrentPosition==0){
            mIndicator.setImageResource(R.drawable.point_1);
        }else if (mCurrentPosition==1){
            mIndicator.setImageResource(R.drawable.point_2);

        }else {
            mIndicator.setImageResource(R.drawable.point_3);

        }

    }
    /**
     * 跳转下一页
     */
    public void setUpPage(){
        // Only advances from the first or second page; from the third page on it does nothing.
        if (mCurrentPosition==0){
           mViewPager.setCurrentItem(1,true);
        }else if (mCurrentPosition==1){
        	mViewPager.setCurrentItem(2,true);
        }
    }

    public View getItemView(Integer model){
    	// Wraps the image in a full-size RelativeLayout, unscaled and centered; model is a
    	// drawable resource id.
    	RelativeLayout container = new RelativeLayout(mContext);
    	ImageView img = new ImageView(mContext);
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    	img.setImageResource(model);
    	img.setScaleType(ImageView.ScaleType.CENTER);
    	img.setLayoutParams(params);
    	container.addView(img);
    	return container;
    }
    public interface OnPageSelectListener {
        void onPageSelect(int selectPage);
    }
    /**
     * 设置选中监听器
     * @param OnPageSelectListener
     */
    public void setOnPageSelectListener(OnPageSelectListener OnPageSelectListener){
        mOnPageSelectListener=OnPageSelectListener;
    }
}
