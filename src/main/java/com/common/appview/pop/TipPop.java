/*
 * A centered confirm dialog over a dimmed background: it binds a message, a confirm text and a
 * cancel text from pop_tips_layout, makes cancel dismiss by default, and offers chained setters
 * for text, colors and listeners.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.common.appview.R;

public class TipPop extends BaseCustomPopup {
    private TextView sure;
    private TextView cancel;
    private TextView popContent;

    public TipPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_tips_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);

        popContent = (TextView) getView(R.id.pop_title);

        // Default cancel behaviour; cancelTextOnClickListener replaces this listener, because an
        // Android view holds one click listener, so a custom listener must call dismiss itself if
        // the popup should close.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public TipPop setContentText(String tipsTxt) {
        // A null or empty message is ignored, and the text from the layout stays.
        if (!TextUtils.isEmpty(tipsTxt)) {
            popContent.setText(tipsTxt);
        }
        return this;
    }

    /**
     * Replaces the confirm button's label; an empty or null text keeps the layout's label.
     */
    public TipPop setSureText(String text) {
        if (!TextUtils.isEmpty(text)) {
            sure.setText(text);
        }
        return this;
    }

    /**
     * Delegates to the base setter but returns void, so it ends a call chain.
     */
    public void outSideEnable(boolean b) {
        setFocusAndOutsideEnable(b);
    }

    public TipPop sureTextOnClickListener(View.OnClickListener listener) {
        // A null listener keeps whatever listener is already set.
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    //取消
    public TipPop cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        return this;
    }

    @Override
    public TipPop setSureTextColor(int color) {
        // Guards against a call made before initViews has bound the view, in which case the color
        // is dropped.
        if (sure != null) {
            sure.setTextColor(color);
        }
        return this;
    }

    @Override
    public TipPop setCancelTextColor(int color) {
        if (cancel != null) {
            cancel.setTextColor(color);
        }
        return this;
    }
}
