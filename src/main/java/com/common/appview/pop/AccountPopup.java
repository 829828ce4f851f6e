/*
 * Account-and-password dialog built on BaseCustomPopup: initAttributes sets a centered,
 * wrap-content layout with a half-opaque black dim, then initViews looks up the serial, account,
 * password and button views. The fluent setters return this so calls can be chained, and most of
 * them check for null so that calling them before initViews does nothing. The confirm action is
 * left to the caller through sureTextOnClickListener, which then reads the input back with
 * getAccount and getPassword.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.appview.R;

public class AccountPopup extends BaseCustomPopup {
    private TextView serial,sure,cancel;
    private EditText account,pwd;

    public AccountPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // Outside taps and focus are turned off here, so the dialog closes only through the cancel
        // button or code that calls dismiss.
        setContentView(R.layout.pop_account_layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        serial = (TextView) getView(R.id.serial_number);
        account = (EditText) getView(R.id.account);
        pwd = (EditText) getView(R.id.password);
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);

        // Cancel only dismisses the dialog and reads nothing back; the confirm button gets no
        // handler here.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //密码输入为小黑点
        pwd.setTypeface(Typeface.DEFAULT);
        // The typeface is set before the transformation method so the masked field keeps the
        // default font.
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    @Override
    public AccountPopup setSureTextColor(int color) {
        if (sure != null) {
            sure.setTextColor(color);
        }
        return this;
    }

    @Override
    public AccountPopup setCancelTextColor(int color) {
        if (cancel != null) {
            cancel.setTextColor(color);
        }
        return this;
    }

    @Override
    public AccountPopup setHintTextColor(int hintColor){
        // Both fields are updated together; if either field is still null, neither one changes.
        if (account != null && pwd != null) {
            account.setHintTextColor(hintColor);
            pwd.setHintTextColor(hintColor);
        }
        return this;
    }

    @Override
    public AccountPopup setContentTextColor(int contentColor){
        if (account != null && pwd != null) {
            account.setTextColor(contentColor);
            pwd.setTextColor(contentColor);
        }
        return this;
    }

    /**
     * A null listener leaves any earlier listener in place. sure is used without a null check, so
     * this must be called after initViews.
     */
    public AccountPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 设置设备序列号
     */
    public AccountPopup setTitleText(String text){
        // A null or empty text keeps the serial number that is already shown.
        if (!TextUtils.isEmpty(text)){
            serial.setText(text);
        }
        return this;
    }

    public AccountPopup setAccount(String accountText){
        // Null is mapped to an empty string, so passing null clears the field.
        if (accountText == null){
            accountText = "";
        }

        if (account != null){
            account.setText(accountText);
        }
        return this;
    }

    public AccountPopup setAccountEnable(boolean enable){
        if (enable){
            account.setEnabled(true);
        }else{
            account.setEnabled(false);
        }
        return this;
    }

    /**
     * Never returns null: an empty field gives "" rather than the raw empty text.
     */
    public String getAccount(){
        String content = account.getText().toString();
        if (!TextUtils.isEmpty(content)){
            return content;
        }
        return "";
    }

    public String getPassword(){
        String password = pwd.getText().toString();
        if (!TextUtils.isEmpty(password)){
            return password;
        }
        return "";
    }
}
