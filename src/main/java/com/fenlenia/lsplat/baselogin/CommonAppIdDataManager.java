/*
 * A singleton store for the id and secret strings the app sets, an app context, and a map from
 * login type to a list of config strings. Values are stored exactly as passed. Each string getter
 * returns "" until its setter is called, and other code reads these values through getInstance.
 */
package com.fenlenia.lsplat.baselogin;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonAppIdDataManager {
    private static CommonAppIdDataManager manager = null;

    /**
     * These default to "" rather than null, so a getter called before its setter returns an empty
     * string.
     */
    private String googleplusClientId = "";
    private String wechatAppId = "";
    private String wechatSecret = "";
    private String lineChannelId = "";
    private String lineSecret = "";
    private Context appContext;
    /**
     * Keyed by the ThirdLoginType constants; a later put for the same type replaces the earlier
     * list.
     */
    private HashMap<Integer, List<String>> initConfigMaps = new HashMap<>();
    private CommonAppIdDataManager(){

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static CommonAppIdDataManager getInstance(){
        if (manager == null){
            synchronized (CommonAppIdDataManager.class){
                if (manager == null){
                    manager = new CommonAppIdDataManager();
                }
            }
        }
        return manager;
    }

    public String getGoogleClientId(){
        return googleplusClientId;
    }

    public void setGoogleClientId(String clientId){
        googleplusClientId = clientId;
    }

    public String getWechatAppId(){
        return wechatAppId;
    }

    public void setWechatAppId(String appId){
        wechatAppId = appId;
    }

    public String getWechatSecret(){
        return wechatSecret;
    }

    public void setWechatSecret(String secret){
        wechatSecret = secret;
    }

    public String getLineChannelId(){
        return lineChannelId;
    }

    public void setLineChannelId(String channelId){
        lineChannelId = channelId;
    }

    public String getLineSecret(){
        return lineSecret;
    }

    public void setLineSecret(String secret){
        lineSecret = secret;
    }

    public void setAppContext(Context context){
        appContext = context;
    }

    public Context getAppContext(){
        return appContext;
    }

    /**
     *
     * @param type
     *     {@link ThirdLoginType ThirdLoginType.LOGIN_TYPE_GOOGLE}
     *     {@link ThirdLoginType ThirdLoginType.LOGIN_TYPE_WECHAT}
     *     {@link ThirdLoginType ThirdLoginType.LOGIN_TYPE_LINE}
     * @param config  login init config for this type
     */
    public void addNewLoginInitData(int type,List<String> config){
        // The type is boxed to an Integer key. A null config is stored as null.
        initConfigMaps.put(type,config);
    }

    /**
     * HashMap.get returns null for a type that was never added, not an empty list. For example,
     * after adding type 2, asking for type 1 gives null. The empty list is returned only if get
     * throws.
     */
    public List<String> getNewLoginInitData(int type){
        try {
            return  initConfigMaps.get(type);
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }
}
