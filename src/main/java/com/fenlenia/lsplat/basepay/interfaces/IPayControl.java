/*
 * Contract for one payment provider: pay takes either a PayDataBean or a raw string and reports
 * results to the given callback.
 */
package com.fenlenia.lsplat.basepay.interfaces;

import com.fenlenia.lsplat.basepay.bean.PayDataBean;

public interface IPayControl {

    /**
     * 初始化
     */
    void init();

    /**
     * 支付
     */
    void pay(PayDataBean payDataBean, IPayControlCallback callback);

    /**
     * 支付
     */
    void pay(String payData, IPayControlCallback callback);

}
