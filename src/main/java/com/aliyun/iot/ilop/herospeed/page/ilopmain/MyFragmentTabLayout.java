/*
 * Builds a vertical column: a weighted content frame above a fixed-height tab row. It switches
 * which adapter fragment is visible in the frame, using one FragmentTransaction per switch.
 * Fragments are found again by their tag rather than held in fields, so fragments the
 * FragmentManager restores after recreation are reused, not added a second time. currentTab is the
 * only selection state: creat resets it, setCurrentTab moves it, and the save and restore
 * overrides carry it across recreation. A tab tap runs setCurrentTab first and the adapter's
 * onClick second.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page area with a row of tabs below it; each tab shows one fragment. A tab's fragment is made
 * the first time the tab is shown and then kept: switching hides the others and shows it, so the
 * fragments hear of it through onHiddenChanged. Use: init(fragmentManager), then
 * setFragmentTabLayoutAdapter(adapter), then creat(), which shows the first tab.
 */
public class MyFragmentTabLayout extends LinearLayout {
    /**
     * Each tag is this prefix plus the position, for example "MyFragmentTabLayout:2" for the third
     * tab. That position in the tag is how setCurrentTab and getCurrentFragment find each
     * fragment.
     */
    private static final String TAG_PREFIX = "MyFragmentTabLayout:";

    private final FrameLayout content;
    private final LinearLayout tabBar;
    /**
     * The tab views in position order, so setCurrentTab can mark exactly the right one as
     * selected.
     */
    private final List<View> tabViews = new ArrayList<>();
    private FragmentManager fragmentManager;
    private DefaultFragmentTabAdapter adapter;
    /**
     * -1 means no tab has been shown yet, which also lets the first setCurrentTab(0) get past the
     * already-shown check.
     */
    private int currentTab = -1;

    public MyFragmentTabLayout(Context context) {
        this(context, null);
    }

    public MyFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        // A fixed id, so fragments put back after the activity is recreated find their container.
        content.setId(R.id.sbviews_tab_content);
        // Height 0 with weight 1 lets the content take all the height the tab bar leaves over.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        // Read as whole pixels from a dimension resource, so the bar height stays fixed whatever
        // the content needs.
        int barHeight = context.getResources().getDimensionPixelSize(R.dimen.sbviews_tab_bar_height);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
    }

    public MyFragmentTabLayout init(FragmentManager manager) {
        fragmentManager = manager;
        return this;
    }

    public MyFragmentTabLayout setFragmentTabLayoutAdapter(DefaultFragmentTabAdapter tabAdapter) {
        adapter = tabAdapter;
        return this;
    }

    /**
     * Builds the tab row from the adapter and shows the first tab; needs init and the adapter.
     */
    public MyFragmentTabLayout creat() {
        if (fragmentManager == null || adapter == null) {
            throw new IllegalStateException("init(FragmentManager) and setFragmentTabLayoutAdapter must come first");
        }
        adapter.attach(getContext());
        // Clearing first lets creat run again with a new adapter without doubling the tabs.
        tabBar.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, because each click listener outlives the loop and needs its own
            // position.
            final int position = i;
            View tab = adapter.createView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                    adapter.onClick(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the bar's width.
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        // Reset so that setCurrentTab(0) is not ignored when creat runs again while tab 0 was
        // already current.
        currentTab = -1;
        if (adapter.getCount() > 0) {
            setCurrentTab(0);
        }
        return this;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the fragment of the tab at position and marks that tab selected; out-of-range
     * positions and the tab already shown are ignored.
     */
    public void setCurrentTab(int position) {
        // Returns with no side effects, so callers may pass any int. For example, with three tabs,
        // 3 or -1 changes nothing.
        if (adapter == null || position < 0 || position >= adapter.getCount() || position == currentTab) {
            return;
        }
        // Once the state is saved a commit would throw, so the switch is dropped and currentTab
        // and the selected marks stay as they were.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every other tab's fragment that is still visible is hidden in the same transaction, so
        // the switch takes effect as one step.
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment other = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (i != position && other != null && !other.isHidden()) {
                transaction.hide(other);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_PREFIX + position);
        if (fragment == null) {
            // On a tab's first visit its fragment is made through the manager's FragmentFactory
            // from the class name. It is then added to the content frame under its tag.
            fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(),
                    adapter.getFragmentClass(position).getName());
            transaction.add(content.getId(), fragment, TAG_PREFIX + position);
        } else {
            transaction.show(fragment);
        }
        // commit schedules the transaction, while currentTab and the selected marks below change
        // straight away.
        transaction.commit();
        currentTab = position;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    public Fragment getCurrentFragment() {
        // The lookup is by tag, so it gives null before init, before any tab has been shown, or
        // while the fragment is not yet known to the manager.
        return fragmentManager == null || currentTab < 0 ? null : fragmentManager.findFragmentByTag(TAG_PREFIX + currentTab);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // The parent's state is wrapped in a Bundle under "super" so it travels along;
        // onRestoreInstanceState unwraps the same key.
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("current_tab", currentTab);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            // The tab that showed before the activity was recreated comes back.
            int saved = bundle.getInt("current_tab", -1);
            // -1 means nothing was shown. Any other value goes through setCurrentTab, which
            // ignores it when that tab is already current or when no adapter is set.
            if (saved >= 0) {
                setCurrentTab(saved);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
