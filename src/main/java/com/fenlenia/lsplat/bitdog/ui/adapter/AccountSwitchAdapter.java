/*
 * Shows saved login accounts as a scrolling list with one fixed header row on top and one fixed
 * footer row at the bottom, so each account row's adapter position is its list index plus one.
 * Account rows show an avatar, a display name (the user name, or the account when the user name is
 * empty), the account string and a check mark on the chosen index. Tapping a row or its swipe-menu
 * delete button reports the list index to the registered listener. Tapping the footer opens the
 * add-account screen. setData and setChoosePosition do not refresh the list themselves.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.work.mode.LoginAccountInfo;

import java.util.List;

public class AccountSwitchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private static final int HEAD_TYPE = 1;
    private static final int BODY_TYPE = 2;
    private static final int FOOT_TYPE = 3;
    /**
     * Both counts are 1, so N accounts give N+2 rows: position 0 is the header, positions 1..N are
     * accounts, and N+1 is the footer.
     */
    private int headCount = 1;
    private int footCount = 1;
    private List<LoginAccountInfo> datas;
    /**
     * Holds a list index, not an adapter position; -1 means no row shows chooseImg.
     */
    private int IMG_SHOW_POSITION = -1 ;
    private LayoutInflater mLayoutInflater;
    private AccountSwitchClickListener listener = null;

    public AccountSwitchAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the reference and does not notify, so the caller must trigger a refresh. While
     * this is null, getItemCount reports no rows at all.
     */
    public void setData(List<LoginAccountInfo> datas) {
        this.datas = datas;
    }

    /**
     * Negative values are ignored, so this method can never set the choice back to -1.
     */
    public void setChoosePosition(int position){
        if(position < 0){
            return;
        }
        IMG_SHOW_POSITION = position;
    }

    /**
     * Reached only while datas is non-null, because getItemCount reports zero rows before that and
     * RecyclerView then asks for no positions.
     */
    private int getBodySize() {
        return datas.size();
    }

    private boolean isHead(int position) {
        return headCount != 0 && position < headCount;
    }

    /**
     * With 3 accounts, positions 4 and up are the footer, so only position 4 exists.
     */
    private boolean isFoot(int position) {
        return footCount != 0 && position >= (headCount + getBodySize());
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first. With an empty list, position 0 is the header and position 1
        // is the footer.
        if (isHead(position)) {
            return HEAD_TYPE;
        } else if (isFoot(position)) {
            return FOOT_TYPE;
        }
        return BODY_TYPE;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any other viewType, but getItemViewType returns only the three types
        // handled here.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case BODY_TYPE:
                holder = new BodyViewHolder(mLayoutInflater.inflate(R.layout.account_switch_item, parent, false));
                break;
            case HEAD_TYPE:
                holder = new HeadViewHolder(mLayoutInflater.inflate(R.layout.trend_head, parent, false));
                break;
            case FOOT_TYPE:
                holder = new FootViewHolder(mLayoutInflater.inflate(R.layout.trend_bottom, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadViewHolder) {

        } else if (holder instanceof BodyViewHolder) {
            // Subtracting headCount turns the adapter position into a list index; position 1 reads
            // datas.get(0).
            LoginAccountInfo info = datas.get(position - headCount);
            setHolderContent((BodyViewHolder) holder, position - headCount,info);
        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).mAddAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action.startAddAccountActivity(mContext);
                }
            });
        }

    }

    /**
     * Here position is the list index captured by both click handlers, so callbacks receive the
     * index the row had when it was last bound.
     */
    private void setHolderContent(BodyViewHolder holder, int position, LoginAccountInfo info){

        if(info == null){
            return;
        }
        Glide.with(mContext).load(info.getIconUrl())
                .placeholder(R.drawable.no_icon)
                .dontAnimate()
                .into(holder.icon);
        if(!TextUtils.isEmpty(info.getUserName())){
            holder.name.setText(info.getUserName());
        }else{
            holder.name.setText(info.getAccount());
        }
        holder.num.setText(info.getAccount());

        // Only the row whose list index equals the stored choice shows the mark, and a stored -1
        // shows none. Other rows are set to GONE because holders are reused.
        if(IMG_SHOW_POSITION == position && IMG_SHOW_POSITION != -1){
            holder.chooseImg.setVisibility(View.VISIBLE);
        }else{
            holder.chooseImg.setVisibility(View.GONE);
        }

        holder.account_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener registered through setAccountSwitchClickListener with the
                // list index.
                listener.onItemClick(position);
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewParent layout= v.getParent();
                if(layout == null){
                    return;
                }
                // The menu closes only when the delete view sits directly inside a
                // SwipeMenuLayout. The delete callback then runs, and any other parent ignores the
                // tap.
                if(layout instanceof SwipeMenuLayout){
                    ((SwipeMenuLayout) layout).smoothClose();
                    listener.delete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A non-null empty list still gives two rows, the header and the footer.
        return datas == null ? 0 : headCount + getBodySize() + footCount;
    }

    public void setAccountSwitchClickListener(AccountSwitchClickListener listener){
        this.listener = listener;
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    private static class FootViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mAddAccount;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            mAddAccount = itemView.findViewById(R.id.add_account);
        }
    }

    private static class BodyViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipemenulayout;
        LinearLayout account_content;
        ImageView icon,chooseImg;
        TextView name,num,del;
        public BodyViewHolder(@NonNull View itemView) {
            super(itemView);

            swipemenulayout = itemView.findViewById(R.id.swipemenulayout);
            account_content = itemView.findViewById(R.id.account_content);
            icon = itemView.findViewById(R.id.account_head_img);
            chooseImg = itemView.findViewById(R.id.choose_img);
            name = itemView.findViewById(R.id.account_name);
            num = itemView.findViewById(R.id.account_num);
            del = itemView.findViewById(R.id.del_text);
        }
    }

    /**
     * Both callbacks receive list indexes, which already exclude the header row.
     */
    public interface AccountSwitchClickListener {
        void onItemClick(int position);
        void delete(int position);
    }
}
