/*
 * Lets an owner start a payment through an IPayControl chosen by the subclass and receive the
 * results. The constructor adds the owner's callbacks to the two shared managers so their
 * broadcasts reach it; release removes them again and clears the references.
 */
package com.fenlenia.lsplat.basepay;

import com.fenlenia.lsplat.basepay.bean.PayDataBean;
import com.fenlenia.lsplat.basepay.interfaces.IPayControl;
import com.fenlenia.lsplat.basepay.interfaces.IPayControlCallback;
import com.fenlenia.lsplat.basepay.interfaces.IPayServerCallback;

public abstract class AbsPayControl {

    private IPayControl payControl;
    private IPayControlCallback payCallback;
    private IPayServerCallback serverCallback;

    public AbsPayControl(IPayControlCallback payCallback, IPayServerCallback serverCallback) {
        this.payCallback = payCallback;
        this.serverCallback = serverCallback;
        ThirdPayServerCallbackManager.getInstance().registerCallback(serverCallback);
        ThirdPayCallbackManager.getInstance().registerCallback(payCallback);
    }

    /**
     * 支付
     */
    public void pay(int type, PayDataBean payDataBean) {
        payControl = getPayControlByType(type);
        // When the subclass returns null for a type, the request is dropped and no callback fires.
        if (payControl != null) {
            payControl.pay(payDataBean, payCallback);
        }
    }

    /**
     * 支付
     */
    public void pay(int type, String data) {
        payControl = getPayControlByType(type);
        if (payControl != null) {
            payControl.pay(data, payCallback);
        }
    }

    /**
     * 释放
     */
    public void release() {
        // After release, a later pay would hand the provider a null callback, so release belongs
        // as the last call.
        payControl = null;
        ThirdPayCallbackManager.getInstance().unregisterCallback(payCallback);
        ThirdPayServerCallbackManager.getInstance().unregisterCallback(serverCallback);
        payCallback = null;
        serverCallback = null;
    }

    /**
     * 获取支付Control
     */
    protected abstract IPayControl getPayControlByType(int type);

}
