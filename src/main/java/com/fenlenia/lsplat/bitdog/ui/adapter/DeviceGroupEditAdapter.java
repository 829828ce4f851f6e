/*
 * Lists device groups with a selection mark and an optional edit icon. IMG_SHOW_POSITION holds the
 * selected index, and -1 means none. Tapping a row selects it and rebinds every row, and tapping
 * the edit icon passes that Group to the registered listener. While editing is enabled, groups
 * with id "1" or "0" refuse both actions and show a toast instead. setData, setCanEdit and both
 * position setters change state without notifying, so the caller must refresh the list afterwards.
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

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.Group;

import java.util.List;

public class DeviceGroupEditAdapter extends RecyclerView.Adapter<DeviceGroupEditAdapter.ViewHolder> {

    private List<Group> datas;
    private Context mContext;
    /**
     * Selected row index; -1 means no row is checked.
     */
    private int IMG_SHOW_POSITION =-1;
    private DeviceGroupEditAdapter.OnRecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Shows or hides the edit icon and turns on the guard for groups with id "1" and "0".
     */
    private boolean canEdit=false;

    public DeviceGroupEditAdapter(Context context){

        this.mContext=context;
    }

    public void setCanEdit(boolean can){
      this.canEdit=can;

    }

    /**
     * Negative values are ignored, so this cannot clear the selection; setChoosePositionInitial
     * accepts -1 for that.
     */
    public void setChoosePosition(int position){
        if (position<0){

            return;
        }
        this.IMG_SHOW_POSITION=position;

    }
    public int getChoosePosition(){
      return  IMG_SHOW_POSITION;
    }
    public void setChoosePositionInitial(int position){
        this.IMG_SHOW_POSITION=position;

    }


    @NonNull
    @Override
    public DeviceGroupEditAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.device_gropu_edit_item,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceGroupEditAdapter.ViewHolder holder, int position) {

          // Both tags hold the bind-time position, which the click handlers read back.
          holder.edit_img.setTag(position);
          holder.groupName.setTag(position);
          holder.groupName.setText(datas.get(position).getGroupName());
          // Only the selected index gets the checked background, and every other row is reset to
          // unchecked because holders are reused.
          if (IMG_SHOW_POSITION == position&&IMG_SHOW_POSITION!=-1){
              holder.select_img.setBackgroundResource(R.drawable.icon_checked_3x);
          }else {
              holder.select_img.setBackgroundResource(R.drawable.icon_uncheck_3x);

          }

          if (canEdit){
              holder.edit_img.setVisibility(View.VISIBLE);
          }else{
              holder.edit_img.setVisibility(View.GONE);
          }


        holder.edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // findViewById on the clicked view returns that view itself, because the edit icon
                // carries this id, so the tag read is its own.
                View view=  v.findViewById(R.id.edit_device_group_img);
                int position= (int) view.getTag();
                // While canEdit is true, groups "1" and "0" only get a toast. While canEdit is
                // false, every click reaches the listener, which must already be set.
                if (canEdit&&("1".equals(datas.get(position).getGroupId())||"0".equals(datas.get(position).getGroupId()))){
                    ToastUtils.ToastMessage(mContext,mContext.getString(R.string.group_edit_tips));
                }else{
                    mOnItemClickListener.onItemClick(v,datas.get(position));
                }


            }
        });

        holder.group_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row container has no tag, so the position is read from its group_name child.
                View view=  v.findViewById(R.id.group_name);
                int position= (int) view.getTag();
                if (canEdit&&("1".equals(datas.get(position).getGroupId())||"0".equals(datas.get(position).getGroupId()))){
                    ToastUtils.ToastMessage(mContext,mContext.getString(R.string.group_edit_tips));
                }else {
                    // Moves the selection and rebinds all rows so that the previous check mark is
                    // cleared.
                    DeviceGroupEditAdapter.this.IMG_SHOW_POSITION = position;
                    DeviceGroupEditAdapter.this.notifyDataSetChanged();
                }


            }
        });



    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Swaps the list without notifying; the caller must refresh the view.
     */
    public void setData(List<Group>list){

        this.datas=list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView edit_img,select_img;
        TextView groupName;
        RelativeLayout group_rel;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            edit_img=itemView.findViewById(R.id.edit_device_group_img);
            select_img=itemView.findViewById(R.id.select_img);
            groupName=itemView.findViewById(R.id.group_name);
            group_rel=itemView.findViewById(R.id.group_rel);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, Group data);
    }

    public void setOnItemClickListener(DeviceGroupEditAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
