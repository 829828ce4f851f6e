/*
 * Bean for one video stream's coding parameters, built only inside DeviceNativeInfo.parse through
 * parseList. parseList creates one entry per "streams" item, then overlays a set_param's change to
 * a single stream, so the list already shows the new setting.
 */
package com.fenlenia.lsplat.btv.player.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coding parameters of one video stream (main, sub, third): the resolutions it offers, the index
 * of the one in use, the picture quality index and its frame rate.
 */
public class DeviceStream implements Serializable {
    /**
     * Resolution names offered, as text; now_resolution is an index into this list.
     */
    private List<String> resolution;
    private int now_resolution;
    private int quality;
    private FrameRate frame_rate;

    /**
     * Reads the "streams" array of a get_param/set_param answer, each entry
     * {"resolution": [..], "now_resolution", "quality", "frame_rate": {..}}. A set_param names one
     * stream by its index ("stream") and sends "now_rate", "now_resolution" or "quality" for it;
     * when such keys are in the answer they are applied to that stream. Null without "streams".
     */
    static List<DeviceStream> parseList(JSONObject params) {
        JSONArray array = params.optJSONArray("streams");
        if (array == null) {
            return null;
        }
        List<DeviceStream> streams = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for a non-object entry; that entry is still added, with no
            // resolutions and a 0/0 frame rate, so later streams keep their indexes.
            JSONObject item = array.optJSONObject(i);
            DeviceStream stream = new DeviceStream();
            if (item != null) {
                stream.resolution = DeviceNativeInfo.strings(item.optJSONArray("resolution"));
                stream.now_resolution = item.optInt("now_resolution");
                stream.quality = item.optInt("quality");
                stream.frame_rate = FrameRate.parse(item.optJSONObject("frame_rate"));
            } else {
                stream.resolution = new ArrayList<>();
                // frame_rate is never left null, so the now_rate overlay below can always call
                // setNow_rate.
                stream.frame_rate = FrameRate.parse(null);
            }
            streams.add(stream);
        }
        // -1 when the key is absent, which fails the range check, so nothing is overlaid. Example:
        // "stream": 1 with "quality": 3 sets the second stream's quality to 3 and leaves the
        // others as listed.
        int index = params.optInt("stream", -1);
        if (index >= 0 && index < streams.size()) {
            DeviceStream changed = streams.get(index);
            // has() is checked instead of relying on opt defaults, so a key the answer lacks does
            // not reset that value to 0.
            if (params.has("now_resolution")) {
                changed.now_resolution = params.optInt("now_resolution");
            }
            if (params.has("quality")) {
                changed.quality = params.optInt("quality");
            }
            if (params.has("now_rate")) {
                changed.frame_rate.setNow_rate(params.optInt("now_rate"));
            }
        }
        return streams;
    }

    public List<String> getResolution() {
        return resolution;
    }

    public int getNow_resolution() {
        return now_resolution;
    }

    public int getQuality() {
        return quality;
    }

    public FrameRate getFrame_rate() {
        return frame_rate;
    }
}
