/*
 * Holds the per-tab data that MyFragmentTabLayout reads while it builds the tab row and switches
 * fragments. The layout calls attach before any createView, so the views have a Context. It then
 * reads getCount, createView and getFragmentClass by position. The lists are copied into the
 * adapter's own lists at construction, so later changes to the caller's lists do not reach the
 * tabs.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a MyFragmentTabLayout: for each position a fragment class, a title and an icon
 * resource, matched by index. createView builds a tab's view (by default the icon over the title);
 * onClick is told each tab tap after the tab has been shown.
 */
public class DefaultFragmentTabAdapter {
    /**
     * These lists are filled once in the constructor and nothing else adds to or removes from
     * them, so getCount stays fixed for the adapter's life.
     */
    private final List<Class<?>> fragmentClasses = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    /**
     * Set only by attach, which MyFragmentTabLayout.creat calls before it asks for any tab view.
     */
    private Context context;

    /**
     * The three lists are read by index; the tab count is the size of the fragment list, and a
     * missing title or icon leaves that part of the default view empty.
     */
    public DefaultFragmentTabAdapter(List<? extends Class> fragmentClasses, List<String> titles, List<Integer> icons) {
        // fragmentClasses must not be null, because iterating it would throw; titles and icons may
        // be null. The elements are copied one by one into a Class<?> list.
        for (Class fragmentClass : fragmentClasses) {
            this.fragmentClasses.add(fragmentClass);
        }
        if (titles != null) {
            this.titles.addAll(titles);
        }
        if (icons != null) {
            this.icons.addAll(icons);
        }
    }

    void attach(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public int getCount() {
        return fragmentClasses.size();
    }

    public Class<?> getFragmentClass(int position) {
        return fragmentClasses.get(position);
    }

    public String getTitle(int position) {
        // Positions past the end of titles give null, which the default view shows as an empty
        // title. For example, three fragments with two titles leave the third tab untitled.
        return position < titles.size() ? titles.get(position) : null;
    }

    public int getIcon(int position) {
        // A missing entry and a null element both read as 0, which createView treats as no icon.
        Integer icon = position < icons.size() ? icons.get(position) : null;
        return icon == null ? 0 : icon;
    }

    /**
     * The view of the tab at position; the layout marks it selected while its tab shows, so
     * selector drawables and colours follow the choice.
     */
    public View createView(int position) {
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        // For 0 no image is set, but the empty ImageView is still added above the title.
        if (getIcon(position) != 0) {
            icon.setImageResource(getIcon(position));
        }
        tab.addView(icon);
        TextView title = new TextView(context);
        title.setText(getTitle(position));
        // The size is 12 in sp units, so it follows the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);
        return tab;
    }

    /**
     * Told after a tap on the tab at position has shown it; does nothing by default.
     */
    public void onClick(int position) {
    }
}
