/*
 * Shows the given list as it stands and keeps the choice in the beans themselves: the click
 * handler rewrites each serviceChoose flag, and every bind reads it into the item's selected
 * state. The list is held by reference, so the flags also change in the caller's list. changeData
 * swaps in a new list whose own flags decide what shows as chosen. A null list gives an empty row.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.herospeed.page.bean.CloudOrderBean;
import com.minovel.bitpark.R;

import java.util.List;

/**
 * A row of the service cycles of one life cycle, each with its name and first (dollar) price, and
 * a single choice: the cycle flagged serviceChoose is shown selected. A tap flags the tapped cycle
 * alone and tells the listener.
 */
public class ServiceCycleRecycleAdapter extends RecyclerView.Adapter<ServiceCycleRecycleAdapter.ViewHolder> {

    public interface ChooseStatusListener {
        void chooseStatus(CloudOrderBean.ServiceCycleBean serviceCycleBean);
    }

    private final Context mContext;
    /**
     * May be null; getItemCount treats null as empty.
     */
    private List<CloudOrderBean.ServiceCycleBean> datas;
    private ChooseStatusListener listener;

    public ServiceCycleRecycleAdapter(Context context, List<CloudOrderBean.ServiceCycleBean> dataList) {
        mContext = context;
        datas = dataList;
    }

    public void changeData(List<CloudOrderBean.ServiceCycleBean> dataList) {
        datas = dataList;
        notifyDataSetChanged();
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.sbviews_item_service_cycle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CloudOrderBean.ServiceCycleBean bean = datas.get(position);
        holder.nameTx.setText(bean.service_cycle_name);
        holder.priceTx.setText(firstPrice(bean));
        // Follows the flag alone: if several beans are flagged, all show as selected until a tap.
        holder.itemView.setSelected(bean.serviceChoose);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the holder may be reused for another item.
                int index = holder.getBindingAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                CloudOrderBean.ServiceCycleBean chosen = datas.get(index);
                for (CloudOrderBean.ServiceCycleBean item : datas) {
                    // Compared by reference, so exactly the tapped bean ends up true even if
                    // another bean has equal fields.
                    item.serviceChoose = item == chosen;
                }
                // The whole list is rebound because any other item may have lost its flag.
                notifyDataSetChanged();
                if (listener != null) {
                    // Called after the flags change, also when the tapped cycle was already
                    // chosen.
                    listener.chooseStatus(chosen);
                }
            }
        });
    }

    /**
     * "$" and the first price, as the pay button shows it; empty when there is no price.
     */
    private static String firstPrice(CloudOrderBean.ServiceCycleBean bean) {
        // A missing level at any step gives an empty price instead of an exception.
        if (bean.info == null || bean.info.prices == null || bean.info.prices.isEmpty() || bean.info.prices.get(0) == null) {
            return "";
        }
        // The price is appended in its plain string form, with no currency formatting.
        return "$" + bean.info.prices.get(0).price;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTx;
        final TextView priceTx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTx = itemView.findViewById(R.id.sbviews_service_cycle_name);
            priceTx = itemView.findViewById(R.id.sbviews_service_cycle_price);
        }
    }
}
