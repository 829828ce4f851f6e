/*
 * A RecyclerView that hands every touch event to an optional listener, then reports the event as
 * consumed without passing it to the list's own touch handling.
 */
package com.aliyun.iot.ilop.herospeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class SelectRecycleView extends RecyclerView {
    public SelectRecycleView(Context context) {
        this(context, null,0);
    }

    public SelectRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SelectRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent ev);
    }

    private OnDispatchTouchListener mOnDispatchTouchListener;

    public void setmOnDispatchTouchListener(OnDispatchTouchListener listener) {
        mOnDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchListener != null) {
            mOnDispatchTouchListener.onDispatchTouch(ev);
        }
        // Returning true without calling super marks each event handled. The view itself never
        // scrolls and its children never see touches, so any reaction must come from the listener.
        return true;
    }
}
