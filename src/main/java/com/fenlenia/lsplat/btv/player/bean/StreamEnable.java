/*
 * Reads a device's or channel's coding type settings from flat keys of its answer; the only way to
 * build one with values is the static parse, and instances have no setters.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Video coding type of a device or channel: the types it offers (for example "H.264", "H.265"),
 * the index of the one in use, and whether the "+" variant is supported and switched on.
 */
public class StreamEnable implements Serializable {
    private boolean issupport;
    private boolean isopen;
    private int now_code_type;
    private List<String> exist_code_type;

    /**
     * Reads the top-level keys "exist_code_type", "now_code_type", "issupport" and "isopen" (the
     * set_param keys are sent flat, beside "enable": true). Null without "exist_code_type".
     */
    static StreamEnable parse(JSONObject params) {
        // Key presence alone decides: an "exist_code_type" of any value gives an object, even if
        // it is not an array.
        if (!params.has("exist_code_type")) {
            return null;
        }
        StreamEnable enable = new StreamEnable();
        enable.exist_code_type = DeviceNativeInfo.strings(params.optJSONArray("exist_code_type"));
        // An index into exist_code_type; for example 1 with ["H.264", "H.265"] means H.265. It
        // reads 0 when absent.
        enable.now_code_type = params.optInt("now_code_type");
        // Both flags read false when absent, so a missing "issupport" means no "+" variant.
        enable.issupport = params.optBoolean("issupport");
        enable.isopen = params.optBoolean("isopen");
        return enable;
    }

    public boolean isIssupport() {
        return issupport;
    }

    public boolean isIsopen() {
        return isopen;
    }

    public int getNow_code_type() {
        return now_code_type;
    }

    public List<String> getExist_code_type() {
        return exist_code_type;
    }
}
