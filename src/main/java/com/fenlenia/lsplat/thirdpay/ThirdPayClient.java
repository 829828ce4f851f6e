/*
 * Singleton facade through which the host app sets payment configuration. The WeChat app id,
 * PayPal title colour and text, and the app context all go into CommonDataManager, and extra pay
 * types are registered there and with ThirdPayTypeManager.
 */
package com.fenlenia.lsplat.thirdpay;

import android.content.Context;

import com.fenlenia.lsplat.basepay.util.CommonDataManager;

import java.util.ArrayList;

public class ThirdPayClient {

    private static ThirdPayClient client;
    public static ThirdPayClient getInstance() {
        if (client == null) {
            synchronized (ThirdPayClient.class) {
                if (client == null) {
                    client = new ThirdPayClient();
                }
            }
        }
        return client;
    }

    public void initWeChatClient(String appId) {
        CommonDataManager.getInstance().setWechatAppId(appId);
    }

    public void initPayPalTitle(int color, String tile) {
        CommonDataManager.getInstance().setTitleColor(color);
        CommonDataManager.getInstance().setTitleText(tile);
    }

    public void setAppContext(Context context) {
        CommonDataManager.getInstance().setAppContext(context);
    }

    /**
     * Adds or overwrites a pay type: its app ids go to CommonDataManager and its class name to
     * ThirdPayTypeManager, where ThirdPayControl later looks it up. Reusing 0 or 1 replaces a
     * default class.
     */
    public void addNewPayInitData(int payType,  ArrayList<String> appIds, String className) {
        CommonDataManager.getInstance().addNewPayInitData(payType, appIds);
        ThirdPayTypeManager.getInstance().addClassName(payType, className);
    }
}
