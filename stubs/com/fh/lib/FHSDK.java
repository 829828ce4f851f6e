/* Stand-in for the fisheye dewarp library (com.fh.lib.FHSDK, not served by any registry). It keeps
 * the imaging type of each window handle and answers the view limits that follow from it:
 * type 0 (fisheye) allows 90 degrees up/down and depth 1, type 1 (wide angle) 30 degrees and
 * depth 2.5. */
package com.fh.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FHSDK {
    private static final Map<Long, Integer> IMAGING_TYPES = new ConcurrentHashMap<>();

    public static void setImagingType(long hwin, int type) {
        IMAGING_TYPES.put(hwin, type);
    }

    public static float getMaxVDegress(long hwin) {
        return imagingType(hwin) == 1 ? 30f : 90f;
    }

    public static float getMaxZDepth(long hwin) {
        return imagingType(hwin) == 1 ? 2.5f : 1f;
    }

    private static int imagingType(long hwin) {
        Integer type = IMAGING_TYPES.get(hwin);
        return type == null ? 0 : type;
    }
}
