/*
 * Adapts WeChatLoginManager to ILoginControl, taking the context, app id and secret from
 * CommonAppIdDataManager on every call.
 */
package com.fenlenia.lsplat.wechatlogin;

import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginControl;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;

public class WechatLoginControl implements ILoginControl{

    @Override
    public void init() {
        // Must run before login or logout, because both rely on the IWXAPI that this call creates.
        WeChatLoginManager.getInstance().initWeChatClient(CommonAppIdDataManager.getInstance().getAppContext(),
                CommonAppIdDataManager.getInstance().getWechatAppId(), CommonAppIdDataManager.getInstance().getWechatSecret());
    }

    @Override
    public void login(ILoginCallback loginCallback) {
        // The callback is registered before the request is sent, so the later result reported
        // through ThirdLoginCallbackManager reaches it.
        ThirdLoginCallbackManager.getInstance().registerCallback(loginCallback);
        WeChatLoginManager.getInstance().loginWeixin(CommonAppIdDataManager.getInstance().getAppContext());
    }

    @Override
    public void logout(ILogoutCallback logoutCallback) {
        WeChatLoginManager.getInstance().logoutWeixin(CommonAppIdDataManager.getInstance().getAppContext());
    }
}
