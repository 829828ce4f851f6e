/*
 * Displays Member rows and, in edit mode, keeps a selection that the hosting screen reads through
 * getChoose. setData replaces the rows and trims the selection to members still present, while
 * setCanEdit clears the selection every time and redraws. contains, remove and retainAll decide
 * sameness by Member's equals, so what counts as one member follows that method.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.work.mode.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the users a device is shared with: avatar, name and e-mail. In edit mode each row has a
 * check mark and a tap adds or removes the member from the selection that getChoose returns.
 */
public class DeviceShareMemberAdapter extends RecyclerView.Adapter<DeviceShareMemberAdapter.ViewHolder> {
    private final Context mContext;
    private List<Member> mDatas = new ArrayList<>();
    /**
     * Selection in tap order; a member is held at most once, since tapping a member already
     * present removes it.
     */
    private final List<Member> chooseList = new ArrayList<>();
    private boolean canEdit = false;

    public DeviceShareMemberAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the given members; the caller calls notifyDataSetChanged after. Chosen members no
     * longer in the list are dropped from the selection.
     */
    public void setData(List<Member> datas) {
        this.mDatas = datas == null ? new ArrayList<Member>() : datas;
        // With datas [A, B] and A and C chosen, only A stays chosen.
        chooseList.retainAll(mDatas);
    }

    /**
     * Turns edit mode on or off and redraws; both start with nothing chosen.
     */
    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        // Clearing on both switches means leaving edit mode discards the selection and entering it
        // starts from none.
        chooseList.clear();
        // Redraws every row so the check marks appear or hide together.
        notifyDataSetChanged();
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    /**
     * The chosen members, as the live list this adapter keeps.
     */
    public List<Member> getChoose() {
        // A caller that changes this list changes the adapter's selection, and later taps change
        // the list the caller holds.
        return chooseList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Member member = mDatas.get(position);
        String name = member.getNickName();
        // Falls back to the user name when there is no nickname.
        if (TextUtils.isEmpty(name)) {
            name = member.getUserName();
        }
        holder.name.setText(name);
        holder.email.setText(member.getEmailAddr());
        // An empty e-mail hides the line instead of leaving a blank gap.
        holder.email.setVisibility(TextUtils.isEmpty(member.getEmailAddr()) ? View.GONE : View.VISIBLE);
        // With no image URL the default icon is set directly; with one, Glide shows the default
        // icon while loading and again if loading fails.
        if (TextUtils.isEmpty(member.getUserImg())) {
            holder.icon.setImageResource(R.drawable.member_default_icon);
        } else {
            Glide.with(mContext).load(member.getUserImg()).placeholder(R.drawable.member_default_icon)
                    .error(R.drawable.member_default_icon).into(holder.icon);
        }
        holder.choose.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        // Taken from chooseList on every bind, so a recycled row shows its new member's state.
        holder.choose.setSelected(chooseList.contains(member));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap does nothing.
                if (!canEdit) {
                    return;
                }
                if (chooseList.contains(member)) {
                    chooseList.remove(member);
                } else {
                    chooseList.add(member);
                }
                // Only this row's mark is updated, so no notify call is needed.
                holder.choose.setSelected(chooseList.contains(member));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView email;
        final ImageView choose;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.member_icon);
            name = itemView.findViewById(R.id.member_name);
            email = itemView.findViewById(R.id.member_email);
            choose = itemView.findViewById(R.id.member_choose);
        }
    }
}
