/*
 * Builds the payment sheet and lets the caller drive it by chaining. It wires each way's row and
 * the confirm button to caller listeners, and the caller answers a row tap with weChatIsChecked or
 * paypalIsChecked. Both of those go through mark, which moves the single selection between the two
 * check views, shows the price and unlocks confirm.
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
 * Bottom sheet for paying a cloud plan: WeChat Pay or PayPal, the price in the chosen way's
 * currency, and a confirm button. A tap on a way goes to the caller's listener, which marks the
 * way with weChatIsChecked / paypalIsChecked and the price to show; nothing is marked at first.
 */
public class PaymentPopup extends BaseCustomPopup {
    private View wechat;
    private View paypal;
    private View wechatCheck;
    private View paypalCheck;
    private TextView price;
    private TextView confirm;

    public PaymentPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_payment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        // The chained setters below use these views, so initViews must have run before they are
        // called.
        wechat = getView(R.id.pay_wechat_rel);
        paypal = getView(R.id.pay_paypal_rel);
        wechatCheck = getView(R.id.pay_wechat_check);
        paypalCheck = getView(R.id.pay_paypal_check);
        price = (TextView) getView(R.id.pay_price);
        confirm = (TextView) getView(R.id.pay_confirm);
        getView(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Nothing to pay with until a way is chosen.
        confirm.setEnabled(false);
    }

    /**
     * Marks WeChat Pay as the way and shows its price (e.g. "￥12.00").
     */
    public PaymentPopup weChatIsChecked(String priceText) {
        mark(true, priceText);
        return this;
    }

    /**
     * Marks PayPal as the way and shows its price (e.g. "$1.99").
     */
    public PaymentPopup paypalIsChecked(String priceText) {
        mark(false, priceText);
        return this;
    }

    /**
     * After any call exactly one of the two check views is selected, so the sheet never shows both
     * ways chosen.
     */
    private void mark(boolean weChat, String priceText) {
        wechatCheck.setSelected(weChat);
        paypalCheck.setSelected(!weChat);
        price.setText(priceText);
        // Nothing here disables confirm again, so once a way is marked it stays usable, even after
        // the other way is marked.
        confirm.setEnabled(true);
    }

    public PaymentPopup weChatClickListener(View.OnClickListener listener) {
        // Replaces any earlier listener. A tap on the row marks nothing by itself; the listener
        // must call weChatIsChecked for the choice to show.
        wechat.setOnClickListener(listener);
        return this;
    }

    public PaymentPopup paypalClickListener(View.OnClickListener listener) {
        paypal.setOnClickListener(listener);
        return this;
    }

    public PaymentPopup confirmOnClickListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
        return this;
    }
}
