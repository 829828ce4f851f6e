package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;

/**
 * Centred notice of the players' limits (how long video has been watched, how much mobile data it
 * used) with cancel and OK. The screen sets the message each time the limit is reported and
 * decides what the buttons do; a tap outside does not close it, so it needs an answer.
 */
public class TimeFlowTipsPop extends BaseCustomPopup {
    private TextView content;
    private TextView sure;
    private TextView cancel;

    public TimeFlowTipsPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_tips_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        content = (TextView) getView(R.id.pop_title);
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        sure.setOnClickListener(close);
        cancel.setOnClickListener(close);
    }

    /**
     * The message; a showing pop-up changes it in place.
     */
    public TimeFlowTipsPop setContentText(String text) {
        content.setText(text);
        return this;
    }

    public TimeFlowTipsPop sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    public TimeFlowTipsPop cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        return this;
    }
}
