/*
 * A popup with save and cancel buttons: initAttributes inflates pop_save_image at full width, and
 * initViews looks up the two buttons so that callers can chain listener setters onto them.
 */
package com.common.appview.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.common.appview.R;

public class ImageSavePopup extends BaseCustomPopup{

    //保存
    private TextView saveTx;

    //取消
    private TextView cancelTx;

    public ImageSavePopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_save_image, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(final View view) {
        // These two fields are assigned only here, so the listener setters below work only after
        // initViews has run.
        saveTx = (TextView) getView(R.id.save_tx);
        cancelTx = (TextView) getView(R.id.cancel_tx);
    }

    /**
     * 点击保存
     */
    public ImageSavePopup saveOnClickListener(View.OnClickListener listener){
        // A null listener is ignored and leaves any listener already set in place; returning this
        // allows chaining with cancelOnClickListener.
        if(listener != null){
            saveTx.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 点击取消
     */
    public ImageSavePopup cancelOnClickListener(View.OnClickListener listener){
        if(listener != null){
            cancelTx.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Accepts the color and changes nothing; it only returns this for chaining.
     */
    @Override
    public ImageSavePopup setCancelTextColor(int color){
        return this;
    }

    @Override
    public ImageSavePopup setSureTextColor(int color){
        return this;
    }
}
