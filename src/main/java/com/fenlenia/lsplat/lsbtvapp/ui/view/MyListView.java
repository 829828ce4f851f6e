/*
 * Extends ListView so that one ChooseListener hears about every finished selection. Item clicks go
 * through an internal listener that first calls the caller's own item listener and then choose().
 * Each added header view gets a touch listener that calls choose() when a touch ends or is
 * cancelled.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 自定义ListView
 * 作用： 点击ListView的Item，根据业务需要回调ChooseListener选择接口，给用户提供选择结果
 */
public class MyListView extends ListView {

    private AdapterView.OnItemClickListener itemClickListener;

    private ChooseListener chooseListener;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //松开或取消选择时，回调ChooseListener
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (chooseListener != null) {
                        chooseListener.choose();
                    }
                }
                // Returning false leaves the touch unconsumed, so the header's normal click and
                // press handling still runs.
                return false;
            }
        });
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The caller's listener is only stored, and the internal one is what ListView sees.
        // Passing null still leaves choose() firing on each item click.
        super.setOnItemClickListener(interceptOnItemClickListener);
        this.itemClickListener = listener;
    }

    //在点击ListView的Item中，先回调ListView的OnItemClickListener item点击接口
    //然后，回调ChooseListener接口
    private AdapterView.OnItemClickListener interceptOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The caller's handler runs before choose(), so any state it changes is already in
            // place when choose() is called.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
            if (chooseListener != null) {
                chooseListener.choose();
            }
        }
    };

    public interface ChooseListener {
        void choose();
    }
}
