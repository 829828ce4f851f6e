/*
 * Builds the main screen: a title bar, a tab strip and a pager holding preview, playback and VR
 * child fragments. onCreateView runs its setup steps in a fixed order: views first, then the
 * fragment list, then the pager adapter built from that list, and finally the tabs bound to the
 * pager. Selecting a tab stores its index in Constant.FRAGMENT_TAB and shows the date tool icon
 * only on the playback tab. Picking a date there posts an EventClientRequestManager
 * "select_time_playback" carrying a Calendar. Orientation events arriving on EventBus hide or show
 * the first two children of the title bar's parent.
 */
package com.fenlenia.lsplat.bitdog.ui.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.common.apptools.SizeUtil;
import com.common.appview.titleview.TitleView;
import com.google.android.material.tabs.TabLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseFragment;
import com.fenlenia.lsplat.bitdog.base.Constant;
import com.fenlenia.lsplat.bitdog.bean.EventClientRequestManager;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.aliyun.iot.ilop.herospeed.page.adapter.MyFragmentPagerAdapter;
import com.fenlenia.lsplat.bitdog.ui.dialog.MyDatePickerDialog;
import com.fenlenia.lsplat.bitdog.ui.view.NoScrollViewPager;
import com.pellarel.lsapc.lsacore.mode.Result;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {


    private TitleView mMainTitle;
    private TabLayout mMainTab;
    private NoScrollViewPager mMainViewpager;
    /**
     * Page order here must match the title id order used in initViewPager and languageChanged.
     */
    private ArrayList<Fragment> mFragments;
    private ArrayList<String> mTitles;
    private MyFragmentPagerAdapter adapter;
    /**
     * Rebuilt on each date pick and posted in the playback event.
     */
    private Calendar cn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must come first, because every later step uses the views it finds.
        initView(view);
        initTitle(view);
        initFragments();
        initViewPager();
        intiTable();
        initListener();
        return view;
    }


    private void initView(View view) {
        mMainTitle = (TitleView) view.findViewById(R.id.main_title);
        mMainTab = (TabLayout) view.findViewById(R.id.main_tab);
        mMainViewpager = (NoScrollViewPager) view.findViewById(R.id.main_viewpager);
        mMainViewpager.setNoScroll(true);
    }

    private void initTitle(View view) {
        mMainTitle.setTitleLeftDrawable(R.drawable.user_manager_3x);
        mMainTitle.setRightImg(R.drawable.device_manage_3x);
        mMainTitle.setMidleImgVisible(true);
        mMainTitle.setMidleDrawable(R.drawable.logo_3x);
        mMainTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Outside MainActivity the left button does nothing.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).openMenu();
                }
            }
        });

        mMainTitle.setToolImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale localeNew = getResources().getConfiguration().locale;
                Locale.setDefault(localeNew);
                // The dialog opens on today's date.
                Calendar calendar = Calendar.getInstance();
                MyDatePickerDialog dateDialog = new MyDatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
        });


        mMainTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action.startDeviceManagerActivity(getContext());
            }
        });

    }

    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // getInstance keeps the current time of day, and set replaces only the date.
            // DatePicker months start at zero like Calendar.MONTH, so picking 5 March passes month
            // 2 unchanged.
            cn = Calendar.getInstance();
            cn.set(year,month,dayOfMonth);
            EventBus.getDefault().post(new EventClientRequestManager("select_time_playback",cn));
        }
    };

    /**
     * Runs on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventClientRequestManager event) {

        if (event.getAction().equals("orientation_portrait")) {
            // The views hidden or shown are whatever sits at positions 0 and 1 in the title bar's
            // parent layout.
            ViewGroup viewGroup = (ViewGroup) mMainTitle.getParent();
            View child = viewGroup.getChildAt(0);
            View child1 = viewGroup.getChildAt(1);
            child.setVisibility(View.VISIBLE);
            child1.setVisibility(View.VISIBLE);

        } else if (event.getAction().equals("orientation_landscape")) {

            ViewGroup viewGroup = (ViewGroup) mMainTitle.getParent();
            View child = viewGroup.getChildAt(0);
            View child1 = viewGroup.getChildAt(1);
            child.setVisibility(View.GONE);
            child1.setVisibility(View.GONE);
        }
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(new PreviewFragment());
        mFragments.add(new PlayBackFragment());
        mFragments.add(new VRFragment());
    }

    private void initViewPager() {
        //首尾禁止滑动到头时出现的渐变色：
        mMainViewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Title ids are listed in the same order as mFragments, so each tab gets its page's title.
        int[] ids = new int[]{
                R.string.preview,
                R.string.playback,
                R.string.vr
        };
        adapter = new MyFragmentPagerAdapter(getContext(),getChildFragmentManager(), mFragments, ids);
        mMainViewpager.setAdapter(adapter);
    }

    private void intiTable() {
        mMainTab.setupWithViewPager(mMainViewpager);
        // With three pages, a limit of 3 keeps every page alive while switching tabs.
        mMainViewpager.setOffscreenPageLimit(3);
        mMainViewpager.setCurrentItem(0);
        // Starts at 0 to match the first page; the tab listener updates it later.
        Constant.FRAGMENT_TAB = 0;

        SizeUtil.reflex(mMainTab, 19,19);

    }

    private void initListener() {
        mMainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                Constant.FRAGMENT_TAB = i;
                // The playback tab is found by comparing its title with the playback string, not
                // by its index.
                if (adapter.getPageTitle(i).equals(getString(R.string.playback))) {
                    mMainTitle.setToolImgVisible(true);
                    mMainTitle.setToolImg(R.drawable.date_sel_3x);
                } else {
                    mMainTitle.setToolImgVisible(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    @Override
    public void languageChanged() {
        int[] ids = new int[]{
                R.string.preview,
                R.string.playback,
                R.string.vr
        };
        // Sends the same id order again so the adapter can reload the tab titles in the new
        // language.
        adapter.notifyTabTitle(ids);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void getResult(Result result) {

    }
}
