/*
 * Binds account names to rows and reports taps back only as positions through DelHistoryListener,
 * so choosing and deleting are left to the listener. The adapter holds the list it was given by
 * reference, so rows show whatever that list holds at the next redraw.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

/**
 * Rows of the login screen's account history: each shows an account name and a Delete button.
 * The list is the caller's own, so after changing it the caller calls notifyDataSetChanged.
 */
public class DelLoginHistoryAdapter extends RecyclerView.Adapter<DelLoginHistoryAdapter.ViewHolder> {

    /**
     * A tap on a row picks that account; a tap on its delete button asks to remove it.
     */
    public interface DelHistoryListener {
        void clickItem(int position);

        void delHistory(int position);
    }

    private final Context mContext;
    private final List<String> mAccounts;
    /**
     * May be null or set later; taps are dropped while it is null.
     */
    private DelHistoryListener listener;

    public DelLoginHistoryAdapter(Context context, List<String> accounts) {
        this.mContext = context;
        this.mAccounts = accounts;
    }

    public void setDelHistoryListener(DelHistoryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_login_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Listeners are set again on every bind because holders are reused for other rows.
        holder.account.setText(mAccounts.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so after an insert or
                // removal the tap still names the row's current index; NO_POSITION during a
                // pending layout update drops the tap.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.clickItem(pos);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the row tap: a stale holder reports nothing.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.delHistory(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mAccounts == null ? 0 : mAccounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView account;
        final TextView delete;

        ViewHolder(View itemView) {
            super(itemView);
            account = itemView.findViewById(R.id.history_account);
            delete = itemView.findViewById(R.id.history_delete);
        }
    }
}
