/*
 * Shows a centered, dimmed popup holding a list of strings where the user can mark one row, with
 * OK and cancel buttons. Callers fill the rows through settingContent, may preselect one with
 * setChoosePosition, and read the result through getChooseResult or getChooseContent, typically
 * inside the listener given to setOkClickListener. The popup's list object is handed to the inner
 * adapter by reference, so both always see the same rows. initViews must have run before these
 * calls, since the views and the adapter are created there.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置的详细内容
 */

public class DeviceSettingPop extends BaseCustomPopup {

    private TextView ok,cancel;
    private ListView contentList;
    /**
     * Passed to the adapter by reference in initViews; settingContent refills this same list, so
     * the adapter sees new rows without being rebuilt.
     */
    private List<String> sourceStr = new ArrayList<>();
    private contentAdapter adapter;
    public DeviceSettingPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.hs_device_setting_pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        ok = (TextView) view.findViewById(R.id.pop_ok);
        cancel = (TextView)view.findViewById(R.id.pop_cancel);
        contentList = (ListView)view.findViewById(R.id.contentList);

        adapter = new contentAdapter(view.getContext(),sourceStr);
        contentList.setAdapter(adapter);

        // Cancel only dismisses; OK gets no listener until setOkClickListener is called.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
    /**
     * A null list is ignored and keeps the current rows. The chosen index is not reset, so
     * choosing row 3 and then loading a two-item list leaves getChooseResult at 3 while
     * getChooseContent returns an empty string.
     */
    public void settingContent(List<String> list){
        if(list != null){
            sourceStr.clear();
            sourceStr.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Out-of-range indexes are dropped by the adapter, but the list still scrolls toward the given
     * position.
     */
    public void setChoosePosition(int choose){
        if(adapter != null){
            adapter.setChoose(choose);
            contentList.smoothScrollToPosition(choose);
        }
    }
    /**
     * -1 means nothing has been chosen yet or the adapter has not been built.
     */
    public int getChooseResult(){
        if(adapter != null){
            return adapter.getChoosePosition();
        }else {
            return -1;
        }
    }
    public String getChooseContent(){
        if(adapter != null){
            return adapter.getChosePosition();
        }else {
            return "";
        }
    }
    public void setOkClickListener(View.OnClickListener mOk){
        ok.setOnClickListener(mOk);
    }

    class contentAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<String> contents = new ArrayList<>();
        private Context ctx;
        /**
         * -1 marks no selection; only setChoose changes it, and only to a value from 0 to size-1.
         */
        private int choosePosition = -1;
        public contentAdapter(Context ct,List<String> strings){
            inflater = LayoutInflater.from(ct);
            contents = strings;
        }
        public void setChoose(int position){
            if(position >= 0 && position < contents.size()){
                choosePosition = position;
                notifyDataSetChanged();
            }
        }
        public int getChoosePosition(){
            return choosePosition;
        }
        public String getChosePosition(){
            // 未选择或选择已超出当前列表时返回空串
            if(choosePosition < 0 || choosePosition >= contents.size()){
                return "";
            }
            return  contents.get(choosePosition);
        }

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.hs_setting_content_popitem,null);
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.content_item);
                holder.chooseStatus = (ImageView)convertView.findViewById(R.id.choose_status);

                // The listener is attached once per inflated row, so it reads the position from
                // the icon's tag instead of capturing it; recycled rows get a fresh tag on every
                // bind below.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer tag = (Integer) view.findViewById(R.id.choose_status).getTag();
                        setChoose(tag);
                    }
                });
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Refreshed on every bind so a click selects the row currently shown, e.g. a view
            // reused from row 0 for row 7 selects 7.
            holder.chooseStatus.setTag(position);
            holder.textView.setText(contents.get(position));
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the mark moves between rows.
            if(position == choosePosition){
                holder.chooseStatus.setVisibility(View.VISIBLE);
            }else {
                holder.chooseStatus.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        private class ViewHolder{
            TextView textView;
            ImageView chooseStatus;
        }
    }
}
