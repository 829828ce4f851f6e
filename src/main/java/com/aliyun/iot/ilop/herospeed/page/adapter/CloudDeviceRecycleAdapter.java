/*
 * Shows lifecycle options as a row of selectable items linked by connector lines, and lets the
 * user choose exactly one. The choice lives in the beans themselves: a tap sets lifeChoose on the
 * tapped entry and clears it on the others. It also selects the first service-cycle entry of the
 * chosen item and clears every service entry of the rest. The listener is then told about the
 * chosen entry and all rows are redrawn. Because the caller's list objects are changed in place,
 * the caller can read the current selection straight from its own list.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.CloudOrderBean;
import com.minovel.bitpark.R;

import java.util.List;

public class CloudDeviceRecycleAdapter extends RecyclerView.Adapter<CloudDeviceRecycleAdapter.ViewHolder> {

    private Context mContext;
    private List<CloudOrderBean.LifeCycleBean> datas;
    private ChooseStatusListener listener;

    public CloudDeviceRecycleAdapter(Context context, List<CloudOrderBean.LifeCycleBean> dataList) {
        this.mContext = context;
        this.datas = dataList;
    }

    /**
     * Replaces the list reference and redraws all rows; the new beans keep whatever choose flags
     * they already carry.
     */
    public void changeData(List<CloudOrderBean.LifeCycleBean> dataList) {
        this.datas = dataList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_device_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Connector lines: a single item hides both sides, the first hides its left lines, the
        // last hides its right lines, and middle items show all four. With three items, position 0
        // lacks left lines, position 2 lacks right lines and position 1 shows both.
        if (datas.size() == 1) {
            holder.rightLine.setVisibility(View.INVISIBLE);
            holder.txtRightLine.setVisibility(View.INVISIBLE);
            holder.leftLine.setVisibility(View.INVISIBLE);
            holder.txtLeftLine.setVisibility(View.INVISIBLE);
        } else {
            if (position == 0) {
                holder.leftLine.setVisibility(View.INVISIBLE);
                holder.txtLeftLine.setVisibility(View.INVISIBLE);
            } else if (position == datas.size() - 1) {
                holder.rightLine.setVisibility(View.INVISIBLE);
                holder.txtRightLine.setVisibility(View.INVISIBLE);
            } else {
                holder.leftLine.setVisibility(View.VISIBLE);
                holder.txtLeftLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.txtRightLine.setVisibility(View.VISIBLE);
            }
        }
        CloudOrderBean.LifeCycleBean curData = datas.get(position);
        // The icon reflects the lifeChoose flag that the click handler below sets.
        holder.chooseImg.setImageResource(curData.lifeChoose ? R.drawable.choose_13x : R.drawable.click_13x);
        holder.cloudTimeTx.setText(curData.life_cycle_name);
        // The tag holds the bound position, so the handler looks up the row the view currently
        // shows.
        holder.cloudChooseLl.setTag(position);

        holder.cloudChooseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                CloudOrderBean.LifeCycleBean curLifeData = datas.get(index);
                for (CloudOrderBean.LifeCycleBean dataItem : datas) {
                    // Entries are compared with equals. The matching entry becomes chosen and only
                    // its first service entry is marked; an empty service list leaves no service
                    // chosen.
                    if (curLifeData.equals(dataItem)) {
                        dataItem.lifeChoose = true;
                        for (int i = 0; i < dataItem.list.size(); i++) {
                            CloudOrderBean.ServiceCycleBean curServiceData = dataItem.list.get(i);
                            if (i == 0) {
                                curServiceData.serviceChoose = true;
                            } else {
                                curServiceData.serviceChoose = false;
                            }
                        }
                    } else {
                        // Every other entry, and all of its service entries, is cleared so that
                        // only one lifecycle stays selected.
                        dataItem.lifeChoose = false;
                        for (int i = 0; i < dataItem.list.size(); i++) {
                            CloudOrderBean.ServiceCycleBean curServiceData = dataItem.list.get(i);
                            curServiceData.serviceChoose = false;
                        }
                    }
                }
                listener.chooseStatus(curLifeData);
                // A full redraw is needed because a single tap can change the icon of every row.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Must be set before any item is tapped, since the handler calls it unconditionally.
     */
    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cloudChooseLl;
        ImageView chooseImg;
        TextView cloudTimeTx;
        View leftLine;
        View rightLine;
        View txtLeftLine;
        View txtRightLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cloudChooseLl = itemView.findViewById(R.id.cloud_choose_ll);
            chooseImg = itemView.findViewById(R.id.choose_img);
            cloudTimeTx = itemView.findViewById(R.id.cloud_time_tx);
            leftLine = itemView.findViewById(R.id.left_line);
            rightLine = itemView.findViewById(R.id.right_line);
            txtLeftLine = itemView.findViewById(R.id.txt_left_line);
            txtRightLine = itemView.findViewById(R.id.txt_right_line);
        }
    }

    public interface ChooseStatusListener {
        void chooseStatus(CloudOrderBean.LifeCycleBean curLifeData);
    }
}
