/*
 * Centered, dimmed popup that asks for an account name and password, with a serial number shown as
 * its title. The base popup calls initAttributes for layout and style and initViews to bind the
 * views. The views stay null until then, so setTitleText, sureTextOnClickListener and the getters
 * need initViews to have run first. Cancel dismisses the popup. The caller supplies the sure
 * action and reads the entered values through getAccount and getPassword.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import com.common.appview.pop.BaseCustomPopup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minovel.bitpark.R;

public class AccountPopup extends BaseCustomPopup {
    private TextView serial;
    private EditText account;
    private EditText pwd;
    private TextView sure;
    private TextView cancel;

    public AccountPopup(Context context) {
        super(context);

    }

    @Override
    protected void initAttributes() {
        // Wrap-content layout shown with a 50% black dim behind it.
        setContentView(R.layout.account_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        serial = (TextView)getView(R.id.serial_number);
        account = (EditText)getView(R.id.account);
        pwd = (EditText)getView(R.id.password);
        sure = (TextView)getView(R.id.sure);
        cancel = (TextView)getView(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Sets the normal typeface, then masks the typed characters with the password
        // transformation.
        pwd.setTypeface(Typeface.DEFAULT);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }


    /**
     * A null listener leaves any earlier listener in place.
     */
    public AccountPopup sureTextOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null)
            sure.setOnClickListener(onClickListener);
        return this;
    }


    /**
     * A null or empty value keeps the title text from the layout.
     */
    public AccountPopup setTitleText(String serialNumber){
        if (!TextUtils.isEmpty(serialNumber)){
            serial.setText(serialNumber);
        }
        return this;
    }

    /**
     * Null becomes "" so the field is cleared; if the views are not bound yet, the call does
     * nothing.
     */
    public AccountPopup setAccount(String name) {
        if (name == null)
            name = "";

        if (account != null)
            account.setText(name);

        return this;
    }


    /**
     * Returns the text exactly as typed, without trimming; an empty field gives "".
     */
    public String getAccount(){
        String name = account.getText().toString();
        if (!TextUtils.isEmpty(name)){
            return name;
        }else {
            return "";
        }
    }

    public String getPassword(){
        String password = pwd.getText().toString();
        if (!TextUtils.isEmpty(password)){
            return password;
        }else {
            return "";
        }
    }



}
