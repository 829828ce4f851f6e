/*
 * Singleton facade through which the host app configures login. Provider credentials and the app
 * context go into CommonAppIdDataManager, and extra login types are registered there and with
 * ThirdLoginTypeManager. Without setAppContext, the controllers' showToast methods return early
 * and show nothing.
 */
package com.fenlenia.lsplat.thirdlogin;

import android.content.Context;

import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;

import java.util.ArrayList;

public class ThirdLoginClient {

    private static ThirdLoginClient client;
    /**
     * Created lazily on first call; the second null check inside the lock keeps two threads from
     * both constructing it.
     */
    public static ThirdLoginClient getInstance() {
        if (client == null) {
            synchronized (ThirdLoginClient.class) {
                if (client == null) {
                    client = new ThirdLoginClient();
                }
            }
        }
        return client;
    }

    public void initWeChatClient(String appId, String secret) {
        CommonAppIdDataManager.getInstance().setWechatAppId(appId);
        CommonAppIdDataManager.getInstance().setWechatSecret(secret);
    }

    public void initGoogleClient(String id) {
        CommonAppIdDataManager.getInstance().setGoogleClientId(id);
    }

    public void initLineClient(String channelId, String secret) {
        CommonAppIdDataManager.getInstance().setLineChannelId(channelId);
        CommonAppIdDataManager.getInstance().setLineSecret(secret);
    }

    public void setAppContext(Context context) {
        CommonAppIdDataManager.getInstance().setAppContext(context);
    }

    /**
     * Registers a type in two places: its app ids with CommonAppIdDataManager and its controller
     * class name with ThirdLoginTypeManager, where ThirdLoginControl looks it up. Reusing an
     * existing number replaces the class name; for example, passing 0 would stop the Google class
     * from loading.
     */
    public void addNewLoginInitData(int loginType,  ArrayList<String> appIds, String className) {
        CommonAppIdDataManager.getInstance().addNewLoginInitData(loginType, appIds);
        ThirdLoginTypeManager.getInstance().addClassName(loginType, className);
    }
}
