/*
 * A centered popup that shows a time text, a tip text and an image from pop_talk, filled in
 * through three setters once initViews has bound the views. Unlike the other popups here, its
 * content setters return void, so they cannot be chained.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.appview.R;

public class TalkPopup extends BaseCustomPopup {
    private Context context;

    private TextView mTalkTime;

    private TextView mTalkTip;

    private ImageView mTalkImg;

    public TalkPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        // The dim value and color are stored here while background dimming is switched off.
        setContentView(R.layout.pop_talk, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(false)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mTalkTime = (TextView) getView(R.id.talk_time);
        mTalkTip = (TextView) getView(R.id.talk_tip);
        mTalkImg = (ImageView) getView(R.id.talk_img);
    }


    /**
     * Both color setters ignore their argument and return this.
     */
    @Override
    public TalkPopup setCancelTextColor(int color) {
        return this;
    }

    @Override
    public TalkPopup setSureTextColor(int color) {
        return this;
    }

    public void setTalkImage(int resId) {
        // The null check makes a call that comes before initViews has bound the views do nothing
        // rather than throw.
        if (mTalkImg != null) {
            mTalkImg.setImageResource(resId);
        }
    }

    public void setTalkTime(String time) {
        if (mTalkTime != null) {
            mTalkTime.setText(time);
        }
    }

    public void setTalkTip(String tip) {
        if (mTalkTip != null) {
            mTalkTip.setText(tip);
        }
    }
}
