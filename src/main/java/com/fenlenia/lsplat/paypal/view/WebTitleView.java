/*
 * All three constructors chain to the last one, which applies the shared title colour once
 * TitleView is built.
 */
package com.fenlenia.lsplat.paypal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.basepay.util.CommonDataManager;

/**
 * Title bar of the PayPal web page: the screens' title bar (back button and title) whose bar takes
 * the colour the paying app chose, by default CommonDataManager's title colour.
 */
public class WebTitleView extends TitleView {

    public WebTitleView(Context context) {
        this(context, null);
    }

    public WebTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applied as the last step of construction; any later call to setStatus replaces it.
        setStatus(CommonDataManager.getInstance().getTitleColor());
    }

    /**
     * Here the value is the bar's colour (ARGB); 0 leaves the bar transparent, as in TitleView.
     */
    @Override
    public void setStatus(int color) {
        // Only the background changes. A fully opaque colour, with alpha 0xFF, gives a solid bar.
        setBackgroundColor(color);
    }
}
