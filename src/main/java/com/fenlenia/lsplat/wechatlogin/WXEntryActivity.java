/*
 * Receives the reply from the WeChat app, passes its intent to WeChatLoginManager, and stays open
 * until the login flow reports success or failure through ThirdLoginCallbackManager; finish also
 * removes it from that manager each time it closes.
 */
package com.fenlenia.lsplat.wechatlogin;

import android.app.Activity;
import android.os.Bundle;

import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;

public class WXEntryActivity extends Activity implements ILoginCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLoginManager.getInstance().handleIntent(getIntent());
        ThirdLoginCallbackManager.getInstance().registerCallback(this);
    }

    @Override
    public void onThirdLoginSuccess(int loginType, String accessToken, String nickName) {
        finish();
    }

    @Override
    public void onThirdLoginError(int loginType, int errorCode, String errorDesc) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        ThirdLoginCallbackManager.getInstance().unregisterCallback(this);
    }

}
