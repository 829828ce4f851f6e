/*
 * Shows a list of strings as selectable rows, giving the row at the current position the checked
 * image and the others the unchecked one. setData replaces both the list and the chosen position,
 * then rebinds every row. A tap reports the row's position to the registered itemClickListener.
 * The adapter never moves the check mark itself; it changes only when setData is called with a new
 * position.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

public class CustomizeStreamAdapter extends RecyclerView.Adapter<CustomizeStreamAdapter.ViewHolder> {

    /**
     * Index of the checked row; an index outside the list leaves every row unchecked.
     */
    private int mCurrentPosition;
    private List<String> mListData;
    private Context mContext;
    private itemClickListener mOnItemClickListener;

    public void setData(List<String> listData,int position){

      this.mListData=listData;
      this.mCurrentPosition=position;
      notifyDataSetChanged();
    }
 public CustomizeStreamAdapter(Context context){

     this.mContext=context;
 }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(mContext).inflate(R.layout.item_customize_stream,null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null entry returns early, so that row gets no text, check image or click handler from
        // this bind.
        if (mListData.get(position)==null){
            return;
        }
        holder.textName.setText(mListData.get(position));
        // The bind-time position is kept as a tag and read back on click, so the listener receives
        // the index from the last bind.
        holder.itemParent.setTag(position);
        holder.chooseImg.setImageResource(mCurrentPosition==position?R.drawable.checked:R.drawable.unchecked);
        holder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position= (int) v.getTag();
                // setOnItemClickListener must have been called before any row is tapped.
                mOnItemClickListener.itemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mListData == null ? 0 : mListData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textName;
        ImageView chooseImg;
        LinearLayout itemParent;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textName=itemView.findViewById(R.id.text_name);
            this.chooseImg=itemView.findViewById(R.id.choose_img);
            this.itemParent=itemView.findViewById(R.id.item_parent);
        }
    }
    public interface itemClickListener{
     void itemClick(int position);
    }

    public void setOnItemClickListener(itemClickListener listener){
     this.mOnItemClickListener=listener;
    }
}
