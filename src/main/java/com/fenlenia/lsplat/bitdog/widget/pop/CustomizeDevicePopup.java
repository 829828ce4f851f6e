/*
 * Shows a full-width popup of stream-quality choices that offers every available choice except the
 * current mFluent, plus a customize entry in one case. The fhd flag shifts the labels: the bd, hd
 * and flu slots read bd_text, hd_text and fluency_tv normally, and hd_text, fhd and bd_text when
 * it is set. initViews applies the labels, shows slots from h, b and f, hides customize and then
 * hides the current choice. The chained setters attach listeners to the views found there.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;

public class CustomizeDevicePopup extends BaseCustomPopup {

    private Context context;
    private TextView hd;
    private TextView bd;
    private TextView flu;
    private boolean h,b,f;
    private String mFluent;
    private TextView customize;
    //--仅仅是是否存在三个码流
    private boolean fhd;

    private boolean isIotDevice=false;  //是否为IoT设备码流

    public CustomizeDevicePopup(Context context, String mFluent, boolean h, boolean b, boolean f, boolean fhd, boolean isIotDevice) {
        super(context);
        this.context = context;
        this.mFluent = mFluent;
        this.h = h;
        this.b = b;
        this.f = f;
        this.fhd=fhd;
        this.isIotDevice=isIotDevice;
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_customize_device, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setOutsideTouchable(true)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        bd = (TextView) getView(R.id.bd_txt);
        hd = (TextView) getView(R.id.hd_txt);
        flu = (TextView) getView(R.id.flu_txt);
        customize = (TextView) getView(R.id.customize_txt);

        bd.setText(context.getString(fhd ? R.string.hd_text : R.string.bd_text));
        hd.setText(context.getString(fhd ? R.string.fhd : R.string.hd_text));
        flu.setText(context.getString(fhd ? R.string.bd_text : R.string.fluency_tv));


        hd.setVisibility(h?View.VISIBLE:View.GONE);
        bd.setVisibility(b?View.VISIBLE:View.GONE);
        flu.setVisibility(f?View.VISIBLE:View.GONE);
        customize.setVisibility(View.GONE);

        // For non-IoT devices the current choice is matched against the shifted labels. When it
        // matches the flu slot's label, that slot is swapped for the customize entry. Example:
        // with fhd false and mFluent equal to fluency_tv, flu is hidden and customize is shown.
        if(!isIotDevice){ //非IoT设备
            if(mFluent.equals(context.getString(fhd ? R.string.hd_text : R.string.bd_text))){  //如果是原生标清
                bd.setVisibility(View.GONE);
            }else if(mFluent.equals(context.getString(fhd ? R.string.fhd : R.string.hd_text))){
                hd.setVisibility(View.GONE);
            }else if(mFluent.equals(context.getString(fhd ? R.string.bd_text : R.string.fluency_tv))){
                flu.setVisibility(View.GONE);
                customize.setVisibility(View.VISIBLE);
            }
        }else{  //IoT设备
            // The IoT branch ignores fhd and matches the fixed strings, hiding hd for hd_text, bd
            // for bd_text and flu for fluency_tv, while customize stays hidden. An unmatched
            // mFluent hides nothing, and mFluent must be non-null in both branches.
            if(mFluent.equals(context.getString(R.string.hd_text))){
                hd.setVisibility(View.GONE);
            }else if(mFluent.equals(context.getString(R.string.bd_text))){
                bd.setVisibility(View.GONE);
            }else if(mFluent.equals(context.getString(R.string.fluency_tv))){
                flu.setVisibility(View.GONE);
            }
        }

    }

    public CustomizeDevicePopup bdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            bd.setOnClickListener(listener);
        }
        return this;
    }

    public CustomizeDevicePopup hdTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            hd.setOnClickListener(listener);
        }
        return this;
    }

    public CustomizeDevicePopup fluTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            flu.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * customize is visible only in the non-IoT fluency case, but the listener is attached either
     * way. A null listener is ignored and this is returned.
     */
    public CustomizeDevicePopup customizeTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            customize.setOnClickListener(listener);
        }
        return this;
    }

}
