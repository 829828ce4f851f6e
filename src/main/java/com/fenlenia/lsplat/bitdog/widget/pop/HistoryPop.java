/*
 * Wraps a RecyclerView in a popup. The adapter is built at construction over the same list object
 * the caller passes, so the adapter and the height calculation always see the caller's edits.
 * Showing the list and every full adapter refresh both recompute the height from the list size,
 * capped at five rows. When the popup is already on screen, its window is resized to match.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.ui.adapter.DelLoginHistoryAdapter;

import java.util.List;

/**
 * Drop-down under the login screen's account field listing the accounts logged in before, each
 * with a delete button. It shows the caller's own list, so after changing that list the caller
 * refreshes getAdapter(). At most five rows show; more scroll.
 */
public class HistoryPop extends BaseCustomPopup {
    /**
     * Beyond five accounts the list keeps a fixed height and scrolls.
     */
    private static final int MAX_ROWS = 5;
    /**
     * The height is computed, not measured: each row is assumed to be 44 dp tall.
     */
    private static final int ROW_HEIGHT_DP = 44;

    private final int width;
    private final List<String> accounts;
    private final DelLoginHistoryAdapter adapter;
    private RecyclerView recycler;

    public HistoryPop(Context context, int width, List<String> accounts) {
        super(context);
        this.width = width;
        this.accounts = accounts;
        // The adapter holds the caller's own list, so changes to it show up after a refresh,
        // without a new adapter.
        this.adapter = new DelLoginHistoryAdapter(context, accounts);
    }

    @Override
    protected void initAttributes() {
        // A width of 0 or less falls back to wrap-content instead of producing an empty window.
        setContentView(R.layout.pop_login_history, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        recycler = (RecyclerView) getView(R.id.history_recycle);
        recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recycler.setAdapter(adapter);
        // The caller's list changes as the user types or deletes: the height follows it.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                fitHeight();
            }
        });
    }

    public DelLoginHistoryAdapter getAdapter() {
        return adapter;
    }

    /**
     * Row taps (pick an account) and delete taps go to listener.
     */
    public HistoryPop adapterOnClickListener(DelLoginHistoryAdapter.DelHistoryListener listener) {
        adapter.setDelHistoryListener(listener);
        return this;
    }

    /**
     * Shows the list right under the anchor, its height fitted to the rows (five at most).
     */
    public void showAsDropDown(View anchor) {
        // createPopup is called before the anchor and showing checks, so it runs even when nothing
        // is then shown.
        createPopup();
        if (anchor == null || isShowing()) {
            return;
        }
        fitHeight();
        getPopupWindow().showAsDropDown(anchor);
    }

    private void fitHeight() {
        if (recycler == null) {
            return;
        }
        // The row count is clamped to between 1 and 5. No accounts give one row (44 dp), and eight
        // accounts give five (220 dp).
        int rows = Math.max(1, Math.min(MAX_ROWS, accounts == null ? 0 : accounts.size()));
        int height = SizeUtil.dp2px(ROW_HEIGHT_DP * rows, mContext);
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        // Only a real change triggers a new layout pass and window update.
        if (params.height != height) {
            params.height = height;
            recycler.setLayoutParams(params);
            if (isShowing()) {
                // The layout is the list alone, so the window is as tall as the list.
                int windowWidth = getPopupWindow().getWidth();
                // A width of -1 tells PopupWindow.update to keep the current width. A negative
                // layout width such as wrap-content (-2) is passed as -1 so the width is left
                // alone.
                getPopupWindow().update(windowWidth >= 0 ? windowWidth : -1, height);
            }
        }
    }
}
