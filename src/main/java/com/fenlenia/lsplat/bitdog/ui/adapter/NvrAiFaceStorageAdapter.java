/*
 * Lists library names with a single checked entry, and shows one placeholder header row when there
 * are no names. Rows are bound from the name list, and the checked row index starts at 0 until
 * setDefauteChoose changes it. Tapping a row content area reports its index to the listener, makes
 * that row the checked one and rebinds every row. Tapping the delete button only reports the
 * index; the list and the checked index stay unchanged.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

public class NvrAiFaceStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Normal rows use the default view type from the base adapter, which is 0, so they never
     * collide with this value.
     */
    private static final int TYPE_HEADER = 1;

    /**
     * Both click callbacks call this listener directly, so it must be set before rows can be
     * tapped.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private Context mContext;
    private List<String> datas;
    /**
     * Index of the checked row; as an int field it starts at 0, so the first name is checked until
     * set otherwise.
     */
    private int chooseLibrary;

    public NvrAiFaceStorageAdapter(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Sets which row is checked and rebinds all rows so the old and new rows both update.
     */
    public void setDefauteChoose(int defauteChoose) {
        this.chooseLibrary = defauteChoose;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.nvr_aiface_header_itemview, null));
        } else {
            return new ViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.nvr_aiface_itemview, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder1, final int i) {
        // The header row has nothing to bind; only name rows get text, tags and clicks.
        if (viewHolder1 instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) viewHolder1;
            // Both buttons carry the row index in their tag for the click handlers.
            viewHolder.nvrAiFaceDelete.setTag(i);
            viewHolder.nvrAiFaceContent.setTag(i);
            viewHolder.nvrAiFaceName.setText(datas.get(i));

            viewHolder.nvrAiFaceDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onDeleteClick(pos);
                }
            });

            viewHolder.nvrAiFaceContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    mOnItemClickListener.onItemClick(pos);
                    // The listener is told first, then the checked index moves and a full refresh
                    // unchecks the previous row and checks this one.
                    chooseLibrary = pos;
                    notifyDataSetChanged();
                }
            });

            // Exactly one row shows the checked icon when chooseLibrary is within the list; if it
            // is out of range, none does.
            if (i == chooseLibrary) {
                viewHolder.nvrAiFaceCheck.setImageResource(R.drawable.icon_checked_3x);
            } else {
                viewHolder.nvrAiFaceCheck.setImageResource(R.drawable.icon_uncheck_3x);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null or empty list, the single row reported by getItemCount uses the header type.
        if (datas == null || datas.size() <= 0) {
            return TYPE_HEADER;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still gives one row for the header, while 3 names give 3 rows.
        if (datas == null || datas.size() <= 0) {
            return 1;
        } else {
            return datas.size();
        }
    }

    /**
     * Keeps the caller's list and refreshes every row.
     */
    public void setData(List<String> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(NvrAiFaceStorageAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        SwipeMenuLayout swipeMenuLayout;
        RelativeLayout nvrAiFaceContent;
        TextView nvrAiFaceName;
        ImageView nvrAiFaceCheck;
        TextView nvrAiFaceEdit;
        ImageView nvrAiFaceDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenuLayout = itemView.findViewById(R.id.swipemenulayout);
            nvrAiFaceContent = itemView.findViewById(R.id.nvr_aiface_content);
            nvrAiFaceName = itemView.findViewById(R.id.nvr_aiface_name);
            nvrAiFaceCheck = itemView.findViewById(R.id.nvr_aiface_check);
            nvrAiFaceEdit = itemView.findViewById(R.id.nvr_aiface_edit);
            nvrAiFaceDelete = itemView.findViewById(R.id.nvr_aiface_delete);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int pos);
        void onDeleteClick(int pos);
    }
}
