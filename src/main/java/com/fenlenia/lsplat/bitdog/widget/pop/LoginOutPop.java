/*
 * Shows a modal confirmation popup in the middle of a dimmed screen. initViews gives both buttons
 * a listener that only dismisses. The setters can then replace either one, and return the popup so
 * calls can be chained. The setters touch views, so they work only after the popup's views have
 * been bound.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;

/**
 * Centred confirmation (log out, delete, unbind, gift): a message with cancel and OK. The buttons
 * carry the ids R.id.cancel and R.id.sure, so one click listener can serve several pop-ups. A
 * button without a listener of its own closes the pop-up.
 */
public class LoginOutPop extends BaseCustomPopup {
    private TextView content;
    private TextView sure;
    private TextView cancel;

    public LoginOutPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // Touches outside do nothing, so the user must press one of the two buttons. The screen
        // behind is dimmed with black at half strength.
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
        // One shared listener that closes the popup. It stays on any button the caller does not
        // replace.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        sure.setOnClickListener(close);
        cancel.setOnClickListener(close);
    }

    public LoginOutPop setContentText(String text) {
        // content is null until initViews has run, so the text can be set only after the popup's
        // views exist.
        content.setText(text);
        return this;
    }

    public LoginOutPop sureTextOnClickListener(View.OnClickListener listener) {
        // A caller's listener replaces the dismissing default completely, so that listener must
        // close the popup itself. Passing null keeps the default.
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    public LoginOutPop cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        return this;
    }
}
