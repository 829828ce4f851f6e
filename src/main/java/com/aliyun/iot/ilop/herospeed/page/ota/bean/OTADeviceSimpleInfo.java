/*
 * A device with a pending upgrade, built from cloud JSON. parseList walks an array, parse maps
 * each object and drops those without an iotId, and displayName picks the label for lists. It is
 * Serializable so it can be put into an intent as an extra.
 */
package com.aliyun.iot.ilop.herospeed.page.ota.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One device of the account that has a firmware upgrade waiting, as listed by the cloud's
 * /thing/ota/listByUser. It travels to OTAActivity as the extra "OTA_KEY_DEVICESIMPLE_INFO".
 */
public class OTADeviceSimpleInfo implements Serializable {

    /**
     * An explicit id, so reading the extra back does not depend on an id computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    public String iotId;
    public String productKey;
    public String deviceName;
    public String nickName;
    /** Firmware the device runs now. */
    public String currentVersion;
    /** Firmware it can be upgraded to. */
    public String version;

    /** The name to show: the nickname, else the device name, else the iotId. */
    public String displayName() {
        // Both null and "" count as missing. Parsed fields are never null, because optString gives
        // "" for an absent key, so the empty check is what matters for them.
        if (nickName != null && !nickName.isEmpty()) {
            return nickName;
        }
        if (deviceName != null && !deviceName.isEmpty()) {
            return deviceName;
        }
        // For entries made by parse this is never empty, since parse rejects objects without an
        // iotId.
        return iotId;
    }

    /** One entry, or null when it has no iotId. */
    public static OTADeviceSimpleInfo parse(JSONObject json) {
        // optString returns "" for an absent key, so both a missing and an empty iotId drop the
        // entry.
        if (json == null || json.optString("iotId").isEmpty()) {
            return null;
        }
        OTADeviceSimpleInfo info = new OTADeviceSimpleInfo();
        info.iotId = json.optString("iotId");
        info.productKey = json.optString("productKey");
        info.deviceName = json.optString("deviceName");
        info.nickName = json.optString("nickName");
        info.currentVersion = json.optString("currentVersion");
        info.version = json.optString("version");
        return info;
    }

    /** All entries with an iotId, in the cloud's order. */
    public static List<OTADeviceSimpleInfo> parseList(JSONArray array) {
        List<OTADeviceSimpleInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and parse turns that
            // into null, which is skipped. For example [{"iotId":"a"}, 5, {}] yields one entry.
            OTADeviceSimpleInfo info = parse(array.optJSONObject(i));
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "OTADeviceSimpleInfo{iotId=" + iotId + ", deviceName=" + deviceName
                + ", currentVersion=" + currentVersion + ", version=" + version + "}";
    }
}
