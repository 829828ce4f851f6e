/*
 * Opens the PayPal web page for a payment parameter string and registers a callback for the page's
 * result. When the page signals a result, the callback reports success code 1 to the caller and
 * then removes itself. The PayDataBean overload and init do nothing.
 */
package com.fenlenia.lsplat.paypal;

import com.fenlenia.lsplat.basepay.bean.PayDataBean;
import com.fenlenia.lsplat.basepay.interfaces.IPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.util.CommonDataManager;
import com.fenlenia.lsplat.paypal.interfaces.ThirdPayPalCallback;

public class PayPalControl implements IPayControl {

    public PayPalControl() {

    }

    @Override
    public void init() {
    }


    @Override
    public void pay(PayDataBean payDataBean, IPayControlCallback callback) {

    }

    @Override
    public void pay(final String payParam, final IPayControlCallback callback) {
        PayWebActivity.start(payParam , CommonDataManager.getInstance().getTitleText(), CommonDataManager.getInstance().getTitleColor());

        final ThirdPayPalCallback thirdPayPalCallback = new ThirdPayPalCallback() {
            @Override
            public void onpPayPalResult() {
                if(callback != null) {
                    callback.onThirdPaySuccess(1);
                }
                ThirdPayPalCallbackManager.getInstance().unregisterCallback(this);
            }
        };
        // Registering after startActivity still works because the activity starts asynchronously.
        // The callback is removed by its own first call, but a result already posted for it before
        // then can still reach it.
        ThirdPayPalCallbackManager.getInstance().registerCallback(thirdPayPalCallback);
    }
}
