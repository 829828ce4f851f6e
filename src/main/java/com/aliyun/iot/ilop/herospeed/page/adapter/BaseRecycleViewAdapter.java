/*
 * Generic RecyclerView adapter base that owns a non-null item list and pairs each list edit with a
 * matching change notification. Subclasses supply the holders and the binding.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected LayoutInflater inflater;

    protected Context context;

    protected List<T> mDatas;

    public BaseRecycleViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mDatas=new ArrayList<>();
    }

    public void addData(int position, T data) {
        mDatas.add(position, data);
        notifyItemInserted(position);
    }

    public void setData(int position, T data) {
        mDatas.set(position, data);
        notifyItemChanged(position);
    }

    public void setDatas(List<T> datas) {
        // The full-change notice after clearing tells RecyclerView the old rows are gone before
        // addDatas reports the new ones as inserted from position 0.
        mDatas.clear();

        notifyDataSetChanged();
        addDatas(datas);
    }

    public void addDatas(List<T> datas) {
        // new items are appended after the existing ones
        int start = mDatas.size();
        mDatas.addAll(datas);
        // With 3 items already present and 2 added, this reports an insertion at positions 3 and
        // 4.
        notifyItemRangeInserted(start, datas.size());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
