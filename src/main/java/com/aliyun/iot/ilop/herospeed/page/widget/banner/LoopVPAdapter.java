/*
 * A PagerAdapter that is also its own page listener. bindHost wires in the pager and the
 * indicator, and update replaces the items. A main-looper Handler reposts turnPage every
 * TURN_INTERVAL ms while the pager is attached and more than one item exists. getCount and
 * startPage define the virtual page range, and onPageSelected maps a page back to an item index
 * for the indicator.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter that loops through its items and turns the page by itself every few seconds.
 * <p>
 * With two or more items the pager gets a long run of pages, each showing item (page % size), and
 * starts in the middle of the run, so it can be swiped either way for a long time; with one item
 * there is one page and no turning. Turning pauses while the user drags and while the pager is off
 * screen. A subclass builds the view of one item in getItemView.
 */
public abstract class LoopVPAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Virtual pages per item when looping: 3 items give 3000 pages.
     */
    private static final int LOOP_PAGES_PER_ITEM = 1000;
    /**
     * The delay between automatic turns, in milliseconds.
     */
    private static final long TURN_INTERVAL = 4000;

    private final Context context;
    private final List<T> items = new ArrayList<>();
    /**
     * Bound to the main looper, so turnPage runs on the UI thread where it can move the pager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private BannerIndicator indicator;
    /**
     * Set in onPageScrollStateChanged. turnPage does not move the pager while it is true, but it
     * still reschedules itself.
     */
    private boolean dragging;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // These conditions are checked again at run time, because the items or the pager may
            // have changed since the post.
            if (viewPager != null && items.size() > 1 && !dragging) {
                int next = viewPager.getCurrentItem() + 1;
                // At the very end of the range the pager jumps back to startPage. Both that page
                // and the page count are multiples of the size, so the item shown is item 0 either
                // way.
                if (next >= getCount()) {
                    next = startPage();
                }
                viewPager.setCurrentItem(next, true);
            }
            // It always reschedules, which keeps the loop going. scheduleTurn itself posts nothing
            // once the pager is detached or fewer than two items remain.
            scheduleTurn();
        }
    };

    public LoopVPAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the view that shows one item; it is called for every page the pager creates.
     */
    public abstract View getItemView(T item);

    /**
     * Puts this adapter on the pager, lets the indicator follow it, and starts turning pages while
     * the pager is attached to a window.
     */
    public void bindHost(ViewPager pager, BannerIndicator bannerIndicator) {
        viewPager = pager;
        indicator = bannerIndicator;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
        // The timer stops on detach and restarts on attach, so an off-screen pager does not keep
        // posting turns.
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleTurn();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(turnPage);
            }
        });
        // This must run after setAdapter, because refreshHost moves the pager only when this
        // adapter is already its adapter.
        refreshHost();
        // The attach listener fires only on a later attach, so a pager that is already attached is
        // started here.
        if (pager.isAttachedToWindow()) {
            scheduleTurn();
        }
    }

    /**
     * Replaces the items and shows the first one again.
     */
    public void update(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The pager learns the new count before refreshHost moves it to startPage, which may lie
        // beyond the old count.
        notifyDataSetChanged();
        refreshHost();
        scheduleTurn();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The item at a pager position, or null when there are no items.
     */
    public T getItem(int position) {
        // Maps a virtual page to a real item: with 5 items, page 2502 shows item 2.
        return items.isEmpty() ? null : items.get(position % items.size());
    }

    private int startPage() {
        // A multiple of the size, so the first page shows the first item.
        return items.size() > 1 ? (getCount() / 2) / items.size() * items.size() : 0;
    }

    private void refreshHost() {
        if (indicator != null) {
            indicator.setCount(items.size());
            // Called after setCount; setCurrent does nothing if current is already 0.
            indicator.setCurrent(0);
        }
        // The getAdapter check keeps update() from moving a pager before bindHost has set this
        // adapter on it.
        if (viewPager != null && viewPager.getAdapter() == this) {
            viewPager.setCurrentItem(startPage(), false);
        }
    }

    private void scheduleTurn() {
        // The pending turn is removed first, so at most one turn is ever queued. Each call
        // restarts the full wait.
        handler.removeCallbacks(turnPage);
        if (viewPager != null && viewPager.isAttachedToWindow() && items.size() > 1) {
            handler.postDelayed(turnPage, TURN_INTERVAL);
        }
    }

    @Override
    public int getCount() {
        // With 0 or 1 items there is no looping, and the page count equals the item count.
        return items.size() > 1 ? items.size() * LOOP_PAGES_PER_ITEM : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getItem does not return null here, because the pager creates pages only when getCount is
        // above 0.
        View view = getItemView(getItem(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after update(), since their item may have changed.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null && !items.isEmpty()) {
            // Maps the page to its dot: with 3 items, page 1502 highlights dot 2.
            indicator.setCurrent(position % items.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // dragging is true only while the finger moves a page. Settling and idle both clear it.
        dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // The wait starts again after the user lets go.
            scheduleTurn();
        }
    }
}
