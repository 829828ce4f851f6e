/*
 * Holds process-wide payment settings in one lazily created instance: the app context, a title
 * text and colour, a WeChat app id, and lists of config strings for each type. Until the setters
 * run, the title is "paypal" and the colour is red.
 */
package com.fenlenia.lsplat.basepay.util;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonDataManager {

    private static CommonDataManager manager;

    //各个模块的初始化数据
    private HashMap<Integer, List<String>> initConfigMaps;

    private Context appContext;

    private String titleText;
    private int titleColor;
    private String wechatAppId;

    private CommonDataManager() {
        titleText = "paypal";
        titleColor = Color.RED;
        wechatAppId = "";
        initConfigMaps = new HashMap<>();
    }

    public static CommonDataManager getInstance() {
        if (manager == null) {
            synchronized (CommonDataManager.class) {
                if (manager == null) {
                    manager = new CommonDataManager();
                }
            }
        }
        return manager;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Push and pay configs share one map keyed only by type, so adding either kind for a type
     * already present replaces the earlier list.
     */
    public void addNewPushInitData(int type, List<String> configs) {
        initConfigMaps.put(type, configs);
    }

    public List<String> getNewPushInitData(int type) {
        // HashMap.get returns null, not the empty list below, for a type never added; the empty
        // list comes back only if get throws.
        try {
            return initConfigMaps.get(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void addNewPayInitData(int type, List<String> configs) {
        initConfigMaps.put(type, configs);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }
}
