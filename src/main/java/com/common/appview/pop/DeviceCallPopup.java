/*
 * Full-screen call overlay with no dim, whose tip text cycles through one to three trailing dots
 * while the view is attached. One repeating ValueAnimator drives the dots; an attach-state
 * listener on the tip view restarts it when the view is attached and cancels it when the view is
 * detached, so it does not keep running while the overlay is gone. The call-time text and the
 * hang-up click handler are supplied by the caller.
 */
package com.common.appview.pop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.appview.R;

public class DeviceCallPopup extends BaseCustomPopup {
    private Context context;
    private TextView mCallTip,mCallTime;
    private ImageView mCallImg;

    public DeviceCallPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initAttributes() {
        // The -1 width and height are MATCH_PARENT, so the overlay fills the screen.
        setContentView(R.layout.pop_device_call, -1,-1)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(false)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mCallTip = (TextView) getView(R.id.call_tx);
        mCallTime = (TextView) getView(R.id.call_time_tx);
        mCallImg = (ImageView) getView(R.id.call_bye);

        mCallTip.setText(R.string.talk_tip_tx);
        // The animator is built only once, so a second initViews run reuses it instead of stacking
        // another update listener.
        if (valueAnimator == null){
            // Counts 0 to 3 in one second and repeats forever. Value 3 wraps through the modulo to
            // index 0, so the sequence is one dot, two dots, three dots, one dot.
            valueAnimator = ValueAnimator.ofInt(0,3)
                    .setDuration(1000);
            valueAnimator.setRepeatCount(-1);
            valueAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                mCallTip.setText(context.getString(R.string.talk_tip_tx) + dotText[value%dotText.length]);
            });
        }
        valueAnimator.start();
        mCallTip.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (valueAnimator != null && !valueAnimator.isStarted()) {
                    valueAnimator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
            }
        });
    }

    public void setCallImageOnClick(View.OnClickListener listener){
        if (listener != null){
            mCallImg.setOnClickListener(listener);
        }
    }

    public void setCallTime(String time){
        if (mCallTime != null){
            mCallTime.setText(time);
        }
    }

    /**
     * These three suffixes are indexed by the animator value modulo the array length.
     */
    private String[] dotText = {" . " , " . . " , " . . ." };

    ValueAnimator valueAnimator;

    /**
     * Does nothing and returns this, so chained color calls still work on this popup.
     */
    @Override
    public DeviceCallPopup setSureTextColor(int color) {
        return this;
    }

    @Override
    public DeviceCallPopup setCancelTextColor(int color) {
        return this;
    }

}
