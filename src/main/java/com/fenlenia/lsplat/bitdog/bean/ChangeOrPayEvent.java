/*
 * Immutable once built. Whether a receiver reads the plan or the order id depends on mFunction;
 * the other field holds whatever the sender passed.
 */
package com.fenlenia.lsplat.bitdog.bean;

import com.fenlenia.lsplat.work.mode.CouldTypeBean;

/**
 * EventBus message from the cloud plan list to CloudDeviceActivity. mFunction names what to do:
 * "freegiftorder" and "confirmpay" carry the chosen plan, "wechatpay" and "paypalpay" carry the
 * plan's order id to switch the list to that payment channel.
 */
public class ChangeOrPayEvent {

    private final String mFunction;
    private final CouldTypeBean mTypeBean;
    private final String mOrderID;

    /**
     * Any field may be null; nothing here checks.
     */
    public ChangeOrPayEvent(String function, CouldTypeBean typeBean, String orderID) {
        mFunction = function;
        mTypeBean = typeBean;
        mOrderID = orderID;
    }

    public String getmFunction() {
        return mFunction;
    }

    public CouldTypeBean getmTypeBean() {
        return mTypeBean;
    }

    public String getmOrderID() {
        return mOrderID;
    }
}
