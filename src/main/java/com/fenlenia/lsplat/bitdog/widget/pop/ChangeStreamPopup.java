/*
 * Shows a popup with up to three stream-quality choices and highlights the one currently in use.
 * The fhd flag shifts every label one tier: the bd, hd and flu slots read bd_text, hd_text and
 * fluency_tv normally, but hd_text, fhd and bd_text when it is set, and the six-argument
 * constructor leaves it false. initViews sets those labels, shows or hides each slot from the h, b
 * and f flags, colours the slot whose label equals mFluent and optionally resizes the slots. The
 * chained setters then attach click listeners to the views it found.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.bitdog.R;

public class ChangeStreamPopup extends BaseCustomPopup {

    private Context context;
    private TextView hd;
    private TextView bd;
    private TextView flu;
    private ViewGroup.LayoutParams lp;
    private boolean h,b,f;
    private String mFluent;
    //--仅仅是是否存在三个码流
    private boolean fhd;


    public ChangeStreamPopup(Context context, ViewGroup.LayoutParams lp, String mFluent, boolean h, boolean b, boolean f) {
        super(context);
        this.context = context;
        this.lp = lp;
        this.mFluent = mFluent;
        this.h = h;
        this.b = b;
        this.f = f;

    }

    public ChangeStreamPopup(Context context, ViewGroup.LayoutParams lp, String mFluent, boolean h, boolean b, boolean f,boolean fhd) {
        super(context);
        this.context = context;
        this.lp = lp;
        this.mFluent = mFluent;
        this.h = h;
        this.b = b;
        this.f = f;
        this.fhd=fhd;

    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_resolution, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        bd = (TextView) getView(R.id.bd_resolution);
        hd = (TextView) getView(R.id.hd_resolution);
        flu = (TextView) getView(R.id.flu_resolution);
        // The matching below compares mFluent against these same resource strings, so the text
        // passed in must equal the localized label exactly.
        bd.setText(context.getString(fhd ? R.string.hd_text : R.string.bd_text));
        hd.setText(context.getString(fhd ? R.string.fhd : R.string.hd_text));
        flu.setText(context.getString(fhd ? R.string.bd_text : R.string.fluency_tv));

        hd.setVisibility(h?View.VISIBLE:View.GONE);
        bd.setVisibility(b?View.VISIBLE:View.GONE);
        flu.setVisibility(f?View.VISIBLE:View.GONE);

        // mFluent must be non-null here. Example: with fhd set and mFluent equal to the hd_text
        // string, the bd slot gets #e60012 and the others get #b0b0b0. If nothing matches, all
        // three keep their layout colours.
        if(mFluent.equals(context.getString(fhd ? R.string.hd_text : R.string.bd_text))){  //如果是原生标清
            bd.setTextColor(Color.parseColor("#e60012"));
            hd.setTextColor(Color.parseColor("#b0b0b0"));
            flu.setTextColor(Color.parseColor("#b0b0b0"));
        }else if(mFluent.equals(context.getString(fhd ? R.string.fhd : R.string.hd_text))){
            bd.setTextColor(Color.parseColor("#b0b0b0"));
            hd.setTextColor(Color.parseColor("#e60012"));
            flu.setTextColor(Color.parseColor("#b0b0b0"));

        }else if(mFluent.equals(context.getString(fhd ? R.string.bd_text : R.string.fluency_tv))){
            bd.setTextColor(Color.parseColor("#b0b0b0"));
            hd.setTextColor(Color.parseColor("#b0b0b0"));
            flu.setTextColor(Color.parseColor("#e60012"));
        }

        if (lp != null) {
            // Only width and height are copied from the field, and both are overwritten, so a
            // non-null lp just turns on the fixed 50 by 40 dp size. The three slots share one
            // params object.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.lp);
            lp.width = SizeUtil.dp2px(50, context);
            lp.height = SizeUtil.dp2px(40, context);
            bd.setLayoutParams(lp);
            hd.setLayoutParams(lp);
            flu.setLayoutParams(lp);
        }
    }

    /**
     * A null listener is skipped and this is returned for chaining. These setters read fields that
     * initViews assigns.
     */
    public ChangeStreamPopup bdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            bd.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeStreamPopup hdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            hd.setOnClickListener(listener);
        }
        return this;
    }

    public ChangeStreamPopup fluTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            flu.setOnClickListener(listener);
        }
        return this;
    }

}
