package com.aliyun.iot.ilop.herospeed.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The pull-to-refresh and pull-to-load-more container of the IoT shell's lists. A layout that
 * declares no header or footer of its own gets the classic ones (arrow, text and last update
 * time), so pulling always shows what is going on.
 */
public class MySmartRefreshLayout extends SmartRefreshLayout {

    public MySmartRefreshLayout(Context context) {
        super(context);
    }

    public MySmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Set before the base class looks for a header and footer, so its own defaults (if any
        // were configured app-wide) only replace what is still missing.
        if (!isInEditMode()) {
            if (getRefreshHeader() == null) {
                setRefreshHeader(new ClassicsHeader(getContext()));
            }
            if (getRefreshFooter() == null) {
                setRefreshFooter(new ClassicsFooter(getContext()));
            }
        }
        super.onAttachedToWindow();
    }
}
