/*
 * Holds one plan price read from JSON. parse is the only way to fill it, since there are no
 * setters. The caller's iotDevice flag decides which key supplies lifeTime, and it is stored so
 * that later readers know whether lifeTime counts seconds or days. Every value stays text as sent,
 * and a missing key gives "".
 */
package com.fenlenia.lsplat.work.mode;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One price of a cloud storage plan. A plan (pfspId) has a price in CNY (paid by WeChat) and one
 * in USD (paid by PayPal); pfeId names the price in orders and gift claims, pfcId in the PayPal
 * page. duration is the plan's length in days; lifeTime how long recordings are kept: seconds for
 * cloud-account devices, days for IoT devices. canBeGift "1" is the free plan that each device
 * channel can claim once.
 */
public class CouldTypeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pfeId = "";
    private String pfcId = "";
    private String pfspId = "";
    private String currency = "";
    private String price = "";
    private String duration = "";
    private String lifeTime = "";
    /**
     * Starts at "0" so that a bean not built by parse still reads as not the gift plan.
     */
    private String canBeGift = "0";
    private boolean iotDevice;

    /**
     * Reads a price entry: "pfe_id", "pfc_id", "pfsp_id", "currency", "price", "duration",
     * "can_be_gift", and "life_time" (seconds) or, for an IoT device, "life_days". Null for null.
     */
    public static CouldTypeBean parse(JSONObject json, boolean iotDevice) {
        if (json == null) {
            return null;
        }
        CouldTypeBean bean = new CouldTypeBean();
        bean.pfeId = json.optString("pfe_id");
        bean.pfcId = json.optString("pfc_id");
        bean.pfspId = json.optString("pfsp_id");
        bean.currency = json.optString("currency");
        bean.price = json.optString("price");
        bean.duration = json.optString("duration");
        // Only one of the two keys is ever read: for an IoT entry
        // {"life_days":"7","life_time":"604800"} gives "7", and the other key is ignored. A
        // missing key gives "0".
        bean.lifeTime = json.optString(iotDevice ? "life_days" : "life_time", "0");
        // Kept as text and compared as text; only "1" marks the gift plan, and a missing key gives
        // "0".
        bean.canBeGift = json.optString("can_be_gift", "0");
        // Stored so that the unit of lifeTime can be told later without the original JSON.
        bean.iotDevice = iotDevice;
        return bean;
    }

    public String getPfeId() {
        return pfeId;
    }

    public String getPfcId() {
        return pfcId;
    }

    public String getPfspId() {
        return pfspId;
    }

    /** "CNY" or "USD". */
    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getDuration() {
        return duration;
    }

    public String getLifeTime() {
        return lifeTime;
    }

    public String getCanBeGift() {
        return canBeGift;
    }

    public boolean isIotDevice() {
        return iotDevice;
    }

    @Override
    public String toString() {
        return "CouldTypeBean{pfeId=" + pfeId + ", currency=" + currency + ", price=" + price + '}';
    }
}
