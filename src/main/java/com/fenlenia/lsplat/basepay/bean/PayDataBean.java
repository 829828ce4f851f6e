/*
 * Has only getters: nothing here sets the fields, so they stay null until filled from outside
 * these methods. The timestamp is kept as text rather than as a number.
 */
package com.fenlenia.lsplat.basepay.bean;

/**
 * The fields of a prepaid WeChat order that the pay SDK needs.
 */
public class PayDataBean {
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
