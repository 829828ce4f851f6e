/*
 * Shows a popup of six radio buttons for a playback multiple, three positive and three negative,
 * with the caller's current multiple pre-checked. The constructor only stores the context, the
 * optional layout params and the current value. initViews then looks up the buttons, checks the
 * one matching the value and, when params were given, sizes every button to 50 by 40 dp. The
 * chained listener setters attach click handlers to those buttons, so they only work once
 * initViews has filled the button fields.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.bitdog.R;

public class ChangeMultiplePopup extends BaseCustomPopup {

    private Context context;
    private RadioButton oneMul;
    private RadioButton oneFiveMul;
    private RadioButton twoMul;
    private RadioButton nOneMul;
    private RadioButton nOneFiveMul;
    private RadioButton nTwoMul;
    private ViewGroup.LayoutParams lp;
    private int mMultiple;  //当前倍数


    public ChangeMultiplePopup(Context context, ViewGroup.LayoutParams lp,int mMultiple) {
        super(context);
        this.context = context;
        this.lp = lp;
        this.mMultiple=mMultiple;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_multiple, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        oneMul = (RadioButton) getView(R.id.one_multiple);
        oneFiveMul = (RadioButton) getView(R.id.one_five_multiple);
        twoMul = (RadioButton) getView(R.id.two_multiple);
        nOneMul = (RadioButton) getView(R.id.negative_one_multiple);
        nOneFiveMul = (RadioButton) getView(R.id.negative_one_five_multiple);
        nTwoMul = (RadioButton) getView(R.id.negative_two_multiple);

        // Any value other than 1, 2, -1 or -2, such as 0, leaves every button unchecked. The two
        // 1.5 buttons are never checked by this chain, because the value is an int.
        if(mMultiple==1){
            oneMul.setChecked(true);
        }else if(mMultiple==2){
            twoMul.setChecked(true);
        }else if(mMultiple==-1){
            nOneMul.setChecked(true);
        }else if(mMultiple==-2){
            nTwoMul.setChecked(true);
        }

        if (lp != null) {
            // Overload resolution picks the ViewGroup.LayoutParams copy constructor, which copies
            // only width and height, and both are overwritten next. So the caller's params only
            // decide whether resizing happens, and they are not modified. One params object is
            // shared by all six buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.lp);
            lp.width = SizeUtil.dp2px(50, context);
            lp.height = SizeUtil.dp2px(40, context);
            oneMul.setLayoutParams(lp);
            oneFiveMul.setLayoutParams(lp);
            twoMul.setLayoutParams(lp);
            nOneMul.setLayoutParams(lp);
            nOneFiveMul.setLayoutParams(lp);
            nTwoMul.setLayoutParams(lp);
        }
    }

    /**
     * Each setter skips a null listener, leaving any earlier one in place, and returns this so
     * calls can be chained; the five setters below follow the same pattern.
     */
    public ChangeMultiplePopup oneTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            oneMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup oneFiveTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            oneFiveMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup twoTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            twoMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nOneTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nOneMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nOneFiveTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nOneFiveMul.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeMultiplePopup nTwoTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            nTwoMul.setOnClickListener(listener);
        }
        return this;
    }


}
