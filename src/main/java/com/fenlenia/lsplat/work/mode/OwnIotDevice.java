/*
 * A serializable record for a device entry with cloud-storage flags, a type and an end time. parse
 * fills it from a JSON object that uses snake_case keys, and the getters and setters give plain
 * access to each field.
 */
package com.fenlenia.lsplat.work.mode;

import java.io.Serializable;

import org.json.JSONObject;

public class OwnIotDevice implements Serializable {
    private static final long serialVersionUID = 1401883155638126864L;

    private String cate_id;
    private String device_name;
    private String device_type;
    private String iot_id;
    /**
     * use_cloudstorage and can_cloudstorage are separate flags, and parse reads each from its own
     * key.
     */
    private boolean use_cloudstorage;
    private boolean can_cloudstorage;
    private int type ;
    /**
     * Read with optLong, so a missing or non-numeric value becomes 0.
     */
    private long end_time;

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getIot_id() {
        return iot_id;
    }

    public void setIot_id(String iot_id) {
        this.iot_id = iot_id;
    }

    public boolean isUse_cloudstorage() {
        return use_cloudstorage;
    }

    public void setUse_cloudstorage(boolean use_cloudstorage) {
        this.use_cloudstorage = use_cloudstorage;
    }

    public boolean isCan_cloudstorage() {
        return can_cloudstorage;
    }

    public void setCan_cloudstorage(boolean can_cloudstorage) {
        this.can_cloudstorage = can_cloudstorage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns null for null input. Missing keys give "" for the strings, false for the two flags
     * and 0 for type and end_time, so the string fields are never null after parsing.
     */
    public static OwnIotDevice parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        OwnIotDevice  bean = new OwnIotDevice();
        bean.setDevice_name(json.optString("device_name"));
        bean.setDevice_type(json.optString("device_type"));
        bean.setUse_cloudstorage(json.optBoolean("use_cloudstorage"));
        bean.setCan_cloudstorage(json.optBoolean("can_cloudstorage"));
        bean.setIot_id(json.optString("iot_id"));
        bean.setType(json.optInt("type"));
        bean.setEnd_time(json.optLong("end_time"));
        // cate_id is read last, but each key is read on its own, so the order of these calls does
        // not change the result.
        bean.setCate_id(json.optString("cate_id"));
        return bean;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order.
        return "OwnIotDevice{" +
                "cate_id='" + cate_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_type='" + device_type + '\'' +
                ", iot_id='" + iot_id + '\'' +
                ", use_cloudstorage=" + use_cloudstorage +
                ", can_cloudstorage=" + can_cloudstorage +
                ", type=" + type +
                ", end_time=" + end_time +
                '}';
    }
}
