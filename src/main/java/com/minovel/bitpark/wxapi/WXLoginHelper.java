/*
 * Starts a WeChat login by registering the app id and sending a SendAuth request that carries a
 * fresh random state. That state is stored in the package-visible pendingState, which
 * WXEntryActivity later checks against the returned response and clears.
 */
package com.minovel.bitpark.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.minovel.bitpark.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 发起微信授权请求，用于第三方登录
 */
public class WXLoginHelper {
    private Context mContext;
    private IWXAPI api;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String SECRET = "YOUR_WECHAT_APP_SECRET";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Written by checkWX and read then nulled by WXEntryActivity.onResp; volatile so the value
     * written before sendReq is seen by the thread handling the response.
     */
    static volatile String pendingState;

    public WXLoginHelper(Context context) {
        mContext = context;
        regToWx();
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
    }
    public void checkWX() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, mContext.getString(R.string.wechat_install), Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A random non-negative 130-bit number written in base 32 gives at most 26 characters
            // (130 / 5), which is hard to guess in advance.
            String state = new BigInteger(130, RANDOM).toString(32);
            pendingState = state;
            req.state = state;
            api.sendReq(req);
        }
    }
}
