/*
 * Centered, dimmed popup that lists caller-supplied strings in a vertical RecyclerView and reports
 * the index of the tapped row to an AlarmWeekItemClickListener. The list is stored by reference in
 * the constructor and read directly by the inner WeekAdapter, so it is the caller's own list
 * object. initViews sizes the RecyclerView from the item count before attaching the adapter.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovel.bitpark.R;

import java.util.List;

public class AlarmWeekSelectPopup extends BaseCustomPopup {

    private RecyclerView mChannelRecycle;

    private TextView title;

    private Context mContext;

    private List<String> mDatas;

    /**
     * Set through setAlarmWeekClickListener or directly. The row click calls it without a null
     * check, so it must be set before any row can be tapped.
     */
    public AlarmWeekItemClickListener listener = null;

    public AlarmWeekSelectPopup(Context context, List<String> mDatas) {
        super(context);
        this.mContext = context;
        this.mDatas = mDatas;

    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.alarm_week_popup_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setOutsideTouchable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mChannelRecycle = (RecyclerView)view.findViewById(R.id.week_recycle);
        ViewGroup.LayoutParams layoutParams = mChannelRecycle.getLayoutParams();
        // Rows are 40dp each, so 3 items give 120dp and 5 items give 200dp. Six or more are capped
        // at 200dp and the list scrolls. mDatas must be non-null here, although getItemCount
        // accepts null.
        if (mDatas.size() > 5){
            layoutParams.height = dp2px(200,mContext);
        }else {
            layoutParams.height = dp2px(mDatas.size() * 40,mContext);
        }
        mChannelRecycle.setLayoutParams(layoutParams);
        title = (TextView)getView(R.id.title_tv);
        mChannelRecycle.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        WeekAdapter temperatureAdapter = new WeekAdapter();
        mChannelRecycle.setAdapter(temperatureAdapter);

    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, so the result is rounded; 25dp
     * at density 1.5 gives 37.5 + 0.5 = 38px.
     */
    public int dp2px(float value, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return(int)(value * scale + 0.5f);
    }

    public void setAlarmWeekClickListener(AlarmWeekItemClickListener mItemClickListener) {
        listener = mItemClickListener;
    }

    /**
     * A null or empty value keeps the title text from the layout.
     */
    public AlarmWeekSelectPopup setTitleText(String serialNumber){
        if (!TextUtils.isEmpty(serialNumber)){
            title.setText(serialNumber);
        }
        return this;
    }


    class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {

        @NonNull
        @Override
        public WeekAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Inflated without a parent, so the layout_ attributes on the item's root element are
            // not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.alarm_week_item_layout, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull WeekAdapter.ViewHolder holder, final int position) {
            // position is final so the click listener can capture it.
            holder.alarmWeekId.setText(mDatas.get(position));

            holder.alarmWeekId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mDatas == null ? 0 : mDatas.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView alarmWeekId;
            public ViewHolder(View view) {
                super(view);
                alarmWeekId = (TextView)view.findViewById(R.id.alarm_week_id);
            }
        }
    }

    public interface AlarmWeekItemClickListener {
        void onItemClick(int position);
    }
}
