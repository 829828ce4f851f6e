/*
 * Groups the cloud storage plans of one price list by currency. read turns each entry into a
 * CouldTypeBean and files it under CNY or USD. parse and parseIot differ only in the IoT flag they
 * pass on. Both lists are created empty with the item and filled only by read, and their getters
 * return the lists themselves rather than copies.
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud storage plans of one kind for a device: type "1" keeps all recordings (the cloud's
 * "stream" list), type "2" the alarm events' recordings ("event"), each with its CNY and its USD
 * prices.
 */
public class OrderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<CouldTypeBean> couldTypeCNYList = new ArrayList<>();
    private final List<CouldTypeBean> couldTypeUSDList = new ArrayList<>();

    public OrderItem(String type) {
        this.type = type;
    }

    /** The plans of a cloud-account device from a price list (see CouldTypeBean.parse). */
    public static OrderItem parse(JSONArray prices, String type) {
        return read(prices, type, false);
    }

    /** The plans of an IoT device (lifetimes in days). */
    public static OrderItem parseIot(JSONArray prices, String type) {
        return read(prices, type, true);
    }

    private static OrderItem read(JSONArray prices, String type, boolean iotDevice) {
        OrderItem item = new OrderItem(type);
        // A null price list gives an item with both lists empty. Entries for which
        // CouldTypeBean.parse returns null are skipped.
        for (int i = 0; prices != null && i < prices.length(); i++) {
            JSONObject json = prices.optJSONObject(i);
            CouldTypeBean bean = CouldTypeBean.parse(json, iotDevice);
            if (bean == null) {
                continue;
            }
            // The match is exact and case-sensitive, and any other currency is dropped. For
            // example, a plan with currency "usd" or "EUR" appears in neither list.
            if ("CNY".equals(bean.getCurrency())) {
                item.couldTypeCNYList.add(bean);
            } else if ("USD".equals(bean.getCurrency())) {
                item.couldTypeUSDList.add(bean);
            }
        }
        return item;
    }

    public String getType() {
        return type;
    }

    public List<CouldTypeBean> getCouldTypeCNYList() {
        return couldTypeCNYList;
    }

    public List<CouldTypeBean> getCouldTypeUSDList() {
        return couldTypeUSDList;
    }

    @Override
    public String toString() {
        return "OrderItem{type=" + type + ", CNY=" + couldTypeCNYList + ", USD=" + couldTypeUSDList + '}';
    }
}
