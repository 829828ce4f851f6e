/*
 * Holder shared by every tree row: it looks views up by id on first request and caches them, so
 * later binds of the recycled row skip the search.
 */
package com.fenlenia.lsplat.bitdog.widget.treerecycle.item;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of the tree list; it finds the row's views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cache keyed by view id; only found views are stored, so an id that is missing is searched
     * again on every call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The row's view with this id (the row itself for its own id), or null.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // The row's root is checked by its own id before its children are searched.
            view = itemView.getId() == id ? itemView : itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }

    public ImageView getImageView(int id) {
        // The cast throws ClassCastException if the id belongs to a view that is not an ImageView;
        // getTextView behaves the same way.
        return (ImageView) getView(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    /**
     * Sets the text of the row's TextView with this id, if there is one.
     */
    public ViewHolder setText(int id, CharSequence text) {
        TextView textView = getTextView(id);
        if (textView != null) {
            textView.setText(text);
        }
        // Returns the holder so several setText calls can be chained.
        return this;
    }
}
