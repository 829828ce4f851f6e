/*
 * Supplies a fixed list of fragments to a pager and labels each tab with the string resource id at
 * the same index in mTitles.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * String resource ids, not text. There must be at least as many ids as fragments.
     */
    private int[] mTitles;
    private Context mContext;

    public MyFragmentPagerAdapter(Context context,
                                  FragmentManager fm,
                                  ArrayList<Fragment> fragments,
                                  int[] titles){
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
        this.mContext = context;
    }

    /**
     * Swaps in new title ids and notifies the pager so it reads the tab titles again.
     */
    public void notifyTabTitle(int[] titles){
        this.mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]);
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments.get(i);
    }
}
