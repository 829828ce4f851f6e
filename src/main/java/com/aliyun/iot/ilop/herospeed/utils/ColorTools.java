package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;

import com.aliyun.iot.ilop.herospeed.page.bean.PalettesDialogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The colours the palette dialog offers, each with its name and its "#RRGGBB" text.
 */
public class ColorTools {
    private static final String[][] PALETTE = {
            {"White", "#FFFFFF"},
            {"Warm white", "#FFE4B5"},
            {"Red", "#FF0000"},
            {"Orange", "#FF8C00"},
            {"Yellow", "#FFFF00"},
            {"Green", "#00FF00"},
            {"Cyan", "#00FFFF"},
            {"Blue", "#0000FF"},
            {"Purple", "#8000FF"},
            {"Pink", "#FF69B4"},
    };

    /** A new list of the palette's entries, in display order (the caller may change it). */
    public static List<PalettesDialogBean> getColorData(Context context) {
        List<PalettesDialogBean> list = new ArrayList<>();
        for (String[] entry : PALETTE) {
            list.add(new PalettesDialogBean(entry[0], entry[1]));
        }
        return list;
    }
}
