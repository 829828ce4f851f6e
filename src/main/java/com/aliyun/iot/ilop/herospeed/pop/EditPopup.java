/*
 * Shows a centered, dimmed popup with a title, one text field, a live character counter and
 * confirm and cancel buttons. Callers set it up through chained setters that each return the
 * popup. initAttributes sets the layout and look, and initViews binds the views and adds a watcher
 * that rewrites the counter on every edit. setNameLength sets both the shown maximum and an input
 * length filter, falling back to 64 when given zero.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minovel.bitpark.R;

public class EditPopup extends BaseCustomPopup {

    private TextView popTitle,sure,cancel,nameLength;
    private EditText nameEdit;
    /**
     * When true, the counter counts the trimmed text instead of the raw text.
     */
    private boolean limitText=false;
    /**
     * The shown maximum as a string; it stays null until setNameLength gets a nonzero value, and
     * the counter then shows 64.
     */
    private String length;

    public EditPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.edit_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        popTitle=getView(R.id.pop_title);
        nameEdit=getView(R.id.edit_group_name);
        sure=getView(R.id.sure);
        cancel=getView(R.id.cancel);
        nameLength=getView(R.id.text_num);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For the text "  ab ", a limit of true shows "2/64" and false shows "5/64".
                if(limitText){
                    String editString=s.toString().trim();
                    if(TextUtils.isEmpty(length)){
                        nameLength.setText(editString.length()+"/64");
                    }else{
                        nameLength.setText(editString.length()+"/"+length);
                    }
                }else {
                    if(TextUtils.isEmpty(length)){
                        nameLength.setText(s.length()+"/64");
                    }else{
                        nameLength.setText(s.length()+"/"+length);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public EditPopup sureTextOnClickListener(View.OnClickListener listener){
        // A null listener is ignored, so any listener set before stays attached.
        if(listener!=null){
            sure.setOnClickListener(listener);
        }
        return this;
    }
    public EditPopup cancelTextOnClickListener(View.OnClickListener listener){
        if(listener!=null){
            cancel.setOnClickListener(listener);
        }
        return this;
    }

    public EditPopup setTitleText(String text){
        if(!TextUtils.isEmpty(text)){
            popTitle.setText(text);
        }
        return this;
    }

    /**
     * Empty or null text leaves the field's current content unchanged.
     */
    public EditPopup setNameEdit(String text){
        if(!TextUtils.isEmpty(text)){
            nameEdit.setText(text);
        }
        return this;
    }
    public EditPopup setEditHint(String hint){
        if(!TextUtils.isEmpty(hint)){
            nameEdit.setHint(hint);
        }
        return this;
    }
    /**
     * An empty field gives null rather than an empty string, so callers must check for null.
     */
    public String getEditText(){
        String name=nameEdit.getText().toString();
        if(!TextUtils.isEmpty(name)){
            return name;
        }
        return null;
    }

    public EditPopup setInputLimit(boolean limit){
        limitText=limit;
        return this;
    }
    /**
     * For example, setNameLength(20) shows "0/20" and the field stops taking input past 20
     * characters.
     */
    public EditPopup setNameLength(int length){
        if(length!=0){
            this.length=String.valueOf(length);
            nameLength.setText("0/"+this.length);
            // setFilters replaces any filters already on the field.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }else {
            nameLength.setText("0/64");
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        }

        return this;
    }

}
