/*
 * Result holder for the plan query, built empty and filled through setters. The command and code
 * are set first. Then comes either the cloud's refusal text, or, through setOrderItems, the plans
 * together with the storage end and the free-plan flag. Until setOrderItems runs, the list is
 * empty and both text fields are null.
 */
package com.fenlenia.lsplat.work.mode.event;

import com.fenlenia.lsplat.work.mode.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of commands 3006 (a device channel) and 2085 (an IoT device): the plans on offer, the
 * end of the storage already had (seconds since 1970 as text, "0" for none) and whether the free
 * plan has been used ("1") or not ("0"). errMsg is the cloud's text on a refusal.
 */
public class OrderItemEvent {
    private int cmd;
    private int resultCode;
    private String errMsg;
    private List<OrderItem> orderItems = new ArrayList<>();
    private String mTimeInfo;
    private String mIsActive;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * The three values are set in one call, so the end time and free-plan flag always come from
     * the same answer as the plans. A null list becomes empty, and a non-null one is kept by
     * reference.
     */
    public void setOrderItems(String endTime, String isActive, List<OrderItem> orderItems) {
        this.mTimeInfo = endTime;
        this.mIsActive = isActive;
        this.orderItems = orderItems == null ? new ArrayList<OrderItem>() : orderItems;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public String getmTimeInfo() {
        return mTimeInfo;
    }

    public String getmIsActive() {
        return mIsActive;
    }

    @Override
    public String toString() {
        return "OrderItemEvent{cmd=" + cmd + ", resultCode=" + resultCode + ", errMsg=" + errMsg + ", end=" + mTimeInfo
                + ", active=" + mIsActive + ", items=" + orderItems + '}';
    }
}
