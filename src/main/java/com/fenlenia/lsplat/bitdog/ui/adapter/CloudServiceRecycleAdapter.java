/*
 * Lists cloud-storage plans as rows showing lifetime in days, duration and a price or gift label,
 * and reports taps on the price to a ChooseStatusListener. changeData swaps in a new plan list.
 * When it is given a PaymentPopup and a plan id, it passes the matching plan's price, prefixed
 * with a currency sign, to that popup before refreshing every row. The flag held in mIsActive
 * decides whether giftable plans show the gift label instead of a price.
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
import com.fenlenia.lsplat.bitdog.widget.pop.PaymentPopup;
import com.fenlenia.lsplat.work.mode.CouldTypeBean;

import java.util.List;

public class CloudServiceRecycleAdapter extends RecyclerView.Adapter<CloudServiceRecycleAdapter.ViewHolder> {

    private List<CouldTypeBean> datas;
    private ChooseStatusListener listener;
    private Context mContext;
    /**
     * Seconds in one day, 86400, used to turn a non-IoT plan's lifetime into whole days.
     */
    private long day = 24 * 60 * 60;
    private String mIsActive;

    public CloudServiceRecycleAdapter(Context context, List<CouldTypeBean> couldTypeBeans,String isActive) {
        mContext = context;
        datas = couldTypeBeans;
        mIsActive = isActive;
    }

    public void changeData(List<CouldTypeBean> couldTypeBeans ,PaymentPopup paymentPopup,String info,String isActive){

        // The call is ignored when either list is null, so an adapter built with a null list never
        // takes new data here; a null isActive keeps the previous flag.
        if (datas ==null || couldTypeBeans ==null) {
            return;
        }
        if(isActive!=null){
            mIsActive = isActive;
        }
        datas = couldTypeBeans;

        if(paymentPopup!=null && info!=null){
            // The currency is read from the second plan, so the new list needs at least two
            // entries when a popup and an id are passed. USD goes to the PayPal choice with a
            // dollar sign, and any other currency goes to the WeChat choice with a yuan sign. Each
            // plan whose id equals info is reported, so duplicate ids call the popup more than
            // once.
            if(datas.get(1).getCurrency().equals("USD")){
                for(CouldTypeBean couldTypeBean:datas){
                    if(couldTypeBean.getPfspId().equals(info)){
                        paymentPopup.paypalIsChecked("$"+couldTypeBean.getPrice());
                    }
                }
            }else{
                for(CouldTypeBean couldTypeBean:datas){
                    if(couldTypeBean.getPfspId().equals(info)){
                        paymentPopup.weChatIsChecked("￥"+couldTypeBean.getPrice());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_sevice_adapter, null);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // IoT plans show their lifetime as stored, with no space before the days label. Other
        // plans parse it as seconds and truncate, e.g. "2592000" / 86400 = 30 days.
        if (datas.get(position).isIotDevice()) {
            holder.days.setText((datas.get(position).getLifeTime()) + mContext.getString(R.string.days));
        } else {
            int day1 = (int) (Long.parseLong(datas.get(position).getLifeTime())/ (double)day);
            holder.days.setText(day1 + " " + mContext.getString(R.string.days));
        }
        holder.months.setText(datas.get(position).getDuration() + " " + mContext.getString(R.string.days));
        // The gift label wins only when the plan can be gifted and the flag is "0"; otherwise CNY
        // prints a yuan sign and every other currency a dollar sign.
        if (datas.get(position).getCanBeGift().equals("1") && mIsActive.equals("0")) {
            holder.price.setText(R.string.gift);
        } else if(datas.get(position).getCurrency().equals("CNY")){
            holder.price.setText("￥"+ datas.get(position).getPrice());
        }else{
            holder.price.setText("$"+ datas.get(position).getPrice());
        }
        holder.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a price is tapped; the position passed is the
                // one captured at bind time.
                listener.chooseStatus(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView days;
        TextView months;
        TextView price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            days = (TextView) itemView.findViewById(R.id.service_days);
            months = (TextView) itemView.findViewById(R.id.service_months);
            price = (TextView) itemView.findViewById(R.id.service_price);
        }
    }

    public interface ChooseStatusListener {
        void chooseStatus(View v, int position);
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

}
