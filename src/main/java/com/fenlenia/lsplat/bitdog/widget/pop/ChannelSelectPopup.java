/*
 * Shows a centred, dimmed popup that lists the given strings as tappable rows and reports the
 * tapped row's position through ChannelItemClickListener. The constructor stores the list.
 * initViews sizes the RecyclerView from the list length, finds the title view and attaches an
 * inner adapter that reads the same list. The listener is a public field set by
 * setDownloadClickListener, and setTitleText needs initViews to have run because it writes to the
 * title view found there.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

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

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.bitdog.R;

import java.util.List;

public class ChannelSelectPopup extends BaseCustomPopup {

    private Context mContext;
    private RecyclerView mChannelRecycle;
    private List<String> mDatas;
    public ChannelItemClickListener listener = null;
    private TextView title;

    public ChannelSelectPopup(Context context, List<String> datas) {
        super(context);
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.channel_selecr_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setOutsideTouchable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mChannelRecycle = view.findViewById(R.id.channel_recycle);
        ViewGroup.LayoutParams layoutParams = mChannelRecycle.getLayoutParams();
        // Rows are sized as 40 dp each. Up to five rows fit exactly, so 3 items give 120 dp and an
        // empty list gives 0, while six or more cap the list at 200 dp and it scrolls. mDatas must
        // be non-null here, even though getItemCount allows null.
        if (mDatas.size() > 5) {
            layoutParams.height = SizeUtil.dp2px(200, mContext);
        } else {
            layoutParams.height = SizeUtil.dp2px(40 * mDatas.size(), mContext);
        }
        mChannelRecycle.setLayoutParams(layoutParams);
        title = (TextView) getView(R.id.title_tv);
        mChannelRecycle.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        ChannelAdapter adapter = new ChannelAdapter();
        mChannelRecycle.setAdapter(adapter);
    }


    public void setDownloadClickListener(ChannelItemClickListener listener) {
        this.listener = listener;
    }

    //对外方法
    public ChannelSelectPopup setTitleText(String text) {
        // A null or empty text leaves the layout's title unchanged.
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
        return this;
    }

    public interface ChannelItemClickListener {
        void onItemClick(int position);
    }


    class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the layout_ attributes of the item layout's root
            // view.
            View view = LayoutInflater.from(mContext).inflate(R.layout.channel_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.deviceId.setText(mDatas.get(position));
            holder.deviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when the row was bound. listener is called
                    // without a null check, so it has to be set before any row is tapped.
                    listener.onItemClick(position);
                }
            });


        }

        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView deviceId;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                deviceId = itemView.findViewById(R.id.channel_id);
            }
        }
    }


}
