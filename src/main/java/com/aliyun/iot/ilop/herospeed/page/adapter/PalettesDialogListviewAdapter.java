/*
 * Feeds a palette-choice list: the constructor loads the color entries from ColorTools, getView
 * draws each entry as a title plus a colored circle, and setSelectPos marks the chosen entry. The
 * selection is kept only as a color string, so the highlight is worked out again on every redraw
 * by comparing each entry's color with that string.
 */
package com.aliyun.iot.ilop.herospeed.page.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.herospeed.page.bean.PalettesDialogBean;
import com.aliyun.iot.ilop.herospeed.utils.ColorTools;
import com.aliyun.iot.ilop.herospeed.view.CircleView;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

public class PalettesDialogListviewAdapter extends BaseAdapter {

    private List<PalettesDialogBean> arr = new ArrayList<>(); //数据源
    private Context context; //运行上下文
    /**
     * Color string of the selected entry; a row is highlighted when its bean color equals this
     * value.
     */
    private String color = "";

    public PalettesDialogListviewAdapter(Context context) {
        this.context = context;
        arr = ColorTools.getColorData(context);
    }

    public List<PalettesDialogBean> getArr() {
        return arr;
    }

    /**
     * Stores the selected color and calls notifyDataSetChanged so every visible row runs the
     * equality check in getView again; no row is highlighted if no entry's color matches.
     */
    public void setSelectPos(String color) {
        this.color = color;
        Log.d("PalettesDialogListviewA",color);
        notifyDataSetChanged();
    }

    public int getCount() {
        return arr.size();
    }

    public Object getItem(int position) {
        return arr.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, with no parent, instead of reusing convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_palettes_dialog, null);
        TextView title_tx = (TextView) convertView.findViewById(R.id.item_palettes_title);
        CircleView circleview_tx = (CircleView) convertView.findViewById(R.id.item_palettes_circleview);
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.item_palettes_ll);
        title_tx.setText(arr.get(position).getTitle());
        circleview_tx.setColor(arr.get(position).getColor());
        // Both branches set the background, so the row always gets either the selection shape or
        // plain white.
        if(arr.get(position).getColor().equals(color)){
            ll.setBackgroundResource(R.drawable.shape_lamps_hsvdialog_select_bg);
        }else {
            ll.setBackgroundColor( Color.WHITE);
        }
        return convertView;
    }

}
