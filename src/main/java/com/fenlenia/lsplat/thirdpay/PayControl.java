/*
 * Resolves a pay type to a lazily created payment controller for AbsPayControl. Type 0 loads the
 * WeChat Pay class and 1 the PayPal class, both by name through reflection, and any other type
 * gets null. On success each controller is init()-ed and cached in a field of this instance. A
 * missing class shows a toast asking the user to enable that service, using the context held by
 * the pay-side CommonDataManager.
 */
package com.fenlenia.lsplat.thirdpay;

import android.widget.Toast;

import com.fenlenia.lsplat.basepay.AbsPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.interfaces.IPayServerCallback;
import com.fenlenia.lsplat.basepay.util.CommonDataManager;
import com.fenlenia.lsplat.baselogin.util.MainHandler;

public class PayControl extends AbsPayControl {

    /**
     * Same values as ThirdPayClassConstants; Class.forName needs them to match the provider
     * classes exactly.
     */
    public static final String WECHAT_PAY_CLASS_NAME = "com.fenlenia.lsplat.wechatpay.WechatPayControl";
    public static final String PAYPAL_CLASS_NAME = "com.fenlenia.lsplat.paypal.PayPalControl";

    /**
     * Both stay null until creation succeeds, so a failed type is retried on each request.
     */
    private IPayControl wechatControl;
    private IPayControl palpayControl;

    public PayControl(IPayControlCallback payCallback, IPayServerCallback payServerCallback) {
        super(payCallback, payServerCallback);
    }

    /**
     * Returns null for unknown types or failed creation.
     */
    @Override
    protected IPayControl getPayControlByType(int payType) {
        switch (payType) {
            case 0:
                if (wechatControl == null) {
                    try {
                        IPayControl wechat = (IPayControl) getInstance(Class.forName(WECHAT_PAY_CLASS_NAME));
                        wechat.init();
                        // Set only after init() returns, so a controller that fails in init() is
                        // not kept.
                        wechatControl = wechat;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        showToast("请开启微信服务开关");
                    } catch (Exception e) {
                        // Also catches the exception init() throws when getInstance returned null,
                        // as well as failures inside init(); the field stays null.
                        e.printStackTrace();
                    }
                }
                return wechatControl;
            case 1:
                if (palpayControl == null) {
                    try {
                        IPayControl palpay = (IPayControl) getInstance(Class.forName(PAYPAL_CLASS_NAME));
                        palpay.init();
                        palpayControl = palpay;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        showToast("请开启paypal服务开关");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return palpayControl;
        }
        return null;
    }

    private void showToast(final String msg) {
        // Reads the context from the pay CommonDataManager, not the login one, so
        // ThirdPayClient.setAppContext decides whether these toasts appear.
        if (CommonDataManager.getInstance().getAppContext() == null) {
            return;
        }

        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonDataManager.getInstance().getAppContext(),msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Relies on an accessible no-argument constructor and returns null instead of throwing when it
     * cannot instantiate.
     */
    private Object getInstance(Class<?> clz) {
        try {
            return clz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
