/*
 * Converts a map to a JSONObject one entry at a time, and getRequestToJni serializes that object
 * into the string passed to native calls. Each call builds a new object, so results do not share
 * state.
 */
package com.pellarel.player.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Turns request maps into the JSON the native player reads.
 */
public final class JniRequestUtils {

    private JniRequestUtils() {
    }

    /**
     * The map as a JSON object string, e.g. {"cmd":"cmd_play_live_video","channel_id":0}.
     * JSONArray and JSONObject values stay arrays and objects, collections become arrays and
     * nested maps objects; null values are written as null. A null map gives "{}".
     */
    public static String getRequestToJni(Map<String, ?> request) {
        // A single-line JSON string from JSONObject.toString, with no added whitespace.
        return getPostNameParma(request).toString();
    }

    /**
     * The map as a JSONObject, for nesting inside another request (e.g. "staWifiInfo" with ssid,
     * password and encodeType).
     */
    public static JSONObject getPostNameParma(Map<String, ?> values) {
        JSONObject json = new JSONObject();
        if (values == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            // An entry without a name is dropped before put, so it never reaches the JSON object.
            if (entry.getKey() == null) {
                continue;
            }
            try {
                // wrap makes the nested JSON values for collections, maps and arrays and turns
                // null into JSONObject.NULL, so the key is written as null instead of being left
                // out.
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (JSONException e) {
                // Only a NaN or infinite number is refused; that key is left out.
                e.printStackTrace();
            }
        }
        return json;
    }
}
