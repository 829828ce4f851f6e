/*
 * Runs the WeChat OAuth login. initWeChatClient stores the app id and secret and creates the
 * shared IWXAPI. loginWeixin then sends an authorization request tagged with a random state, and
 * the WeChat reply comes back through handleIntent into onResp. A matching state leads to a
 * code-for-token exchange. The tokens are cached in SharePreferenceManager, a profile fetch
 * follows, and the result is reported to ThirdLoginCallbackManager. The singleton, the static
 * IWXAPI and authState are shared by every call, so initialization must come before login and
 * handleIntent.
 */
package com.fenlenia.lsplat.wechatlogin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlenia.lsplat.baselogin.CommonAppIdDataManager;
import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.util.MainHandler;
import com.fenlenia.lsplat.baselogin.util.SharePreferenceManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name WeChatLoginManager
 * @descript 微信登录Manager
 */
public class WeChatLoginManager implements IWXAPIEventHandler {

    // 这个是ACCESS_TOKEN的会话秘钥
    public static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    // 这个是用户身份的标识
    public static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    // 刷新access_token的密钥
    public static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";
    // 用户微信名称key
    public static final String WEIXIN_USERNAME_KEY = "wx_username_key";

    /**
     * Created lazily by getInstance; every caller shares this one instance and with it the pending
     * authState.
     */
    private static WeChatLoginManager manager;
    /**
     * Static and null until initWeiXin runs; while it is null, handleIntent drops intents and
     * isInstallWechat reports WeChat as present.
     */
    private static IWXAPI iwxapi;

    private static String TAG = WeChatLoginManager.class.getSimpleName();

    /**
     * Builds the instance on first use and checks again under the class lock, so two threads
     * racing the first call do not both construct one.
     */
    public static WeChatLoginManager getInstance() {
        if (manager == null) {
            synchronized (WeChatLoginManager.class) {
                if (manager == null) {
                    manager = new WeChatLoginManager();
                }
            }
        }
        return manager;
    }

    private WeChatLoginHttpUtils weChatLoginHttpUtils = new WeChatLoginHttpUtils();

    // 本次授权请求的state
    private volatile String authState;

    /**
     * Builds a fresh state for each login: 16 random bytes, each written as two lowercase hex
     * digits after an 11-character prefix, so the result is always 43 characters. A byte of -1
     * formats as ff, because %x prints a negative byte as its unsigned value.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("app_wechat_");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 初始化微信配置参数
     *
     * @param context
     * @param appId
     * @param secret
     *
     * @return void
     */
    public void initWeChatClient(Context context, String appId, String secret) {
        // The preference store is initialized first because every later step reads or writes the
        // token cache through it.
        SharePreferenceManager.getInstance().init(context);
        // The id and secret must be stored before initWeiXin, which reads the id back from
        // CommonAppIdDataManager.
        CommonAppIdDataManager.getInstance().setWechatAppId(appId);
        CommonAppIdDataManager.getInstance().setWechatSecret(secret);
        initWeiXin(context);
    }

    /**
     * 初始化微信
     *
     * @return com.tencent.mm.opensdk.openapi.IWXAPI
     */
    public IWXAPI initWeiXin(Context context) {
        // Replaces any earlier IWXAPI, so a second call with a new id redirects every later login
        // and intent.
        iwxapi = WXAPIFactory.createWXAPI(context, CommonAppIdDataManager.getInstance().getWechatAppId(), true);
        iwxapi.registerApp(CommonAppIdDataManager.getInstance().getWechatAppId());
        return iwxapi;
    }

    public void loginWeixin(final Context context){
        // A true result means WeChat is missing and the error is already queued, so no request is
        // sent.
        if(isInstallWechat(context, R.string.cloud_order_pay_typem)){
            return;
        }
        log("consumer/ WXEntryActivity loginWeixin");

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The new state is stored before sending so that onResp can reject a reply that does not
        // echo it. It overwrites the state of any earlier request that has not been answered.
        authState = newAuthState();
        req.state = authState;
        try {
            log("consumer/ WXEntryActivity loginWeixin sendReq = " + iwxapi.sendReq(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the API exists and WeChat is not installed. In that case the toast
     * and the -100006 error are posted to the main handler, so they run after this method returns.
     */
    public boolean isInstallWechat(final Context context, final int strId){
        if (iwxapi != null && !iwxapi.isWXAppInstalled()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), strId,
                            Toast.LENGTH_SHORT).show();
                    onThridLoginError(-100006, context.getString(R.string.cloud_order_pay_typem));
                }
            });
            return true;
        }
        return false;
    }

    public void logoutWeixin(final Context context){
        if(isInstallWechat(context, R.string.cloud_order_pay_typem)){
            return;
        }
        log("consumer/ WXEntryActivity logoutWeixin");
        try {
            // Tokens are overwritten with empty strings rather than removed. Reads here default to
            // an empty string, so refreshAccessToken afterwards stops with its refreshToken error.
            SharePreferenceManager.getInstance().addCache(WEIXIN_ACCESS_TOKEN_KEY, "");
            SharePreferenceManager.getInstance().addCache(WEIXIN_OPENID_KEY, "");
            SharePreferenceManager.getInstance().addCache(WEIXIN_REFRESH_TOKEN_KEY, "");
            SharePreferenceManager.getInstance().addCache(WEIXIN_USERNAME_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理授权结果
     *
     * @param intent
     *
     * @return void
     */
    public void handleIntent(Intent intent) {
        // Without the API from initWeiXin nothing can decode the intent, so it is dropped and no
        // callback follows.
        if (iwxapi == null) {
            return;
        }
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that WeChat starts are accepted, but every type is ignored.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        log("consumer/ WXEntryActivity onResp code = " + baseResp.errCode);
        // Only a successful reply is cast to SendAuth.Resp, since only that one carries an
        // authorization code.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // The expected state is read and cleared together, so each state matches at most one
            // reply. A second delivery of the same reply finds null and is rejected with -100004.
            String expectedState = authState;
            authState = null;
            if (expectedState == null || !expectedState.equals(authResp.state)) {
                onThridLoginError(-100004, "授权state不匹配");
                return;
            }
            String code = authResp.code;
            getAccessToken(code);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
            onThridLoginError(-100003, "异常-100003 - " + baseResp.errStr);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            onThridLoginError(-100007, "异常-100007 - " + baseResp.errStr);
        } else {
            onThridLoginError(baseResp.errCode, "异常" + baseResp.errCode + " - " + baseResp.errStr);
        }
    }

    /**
     * Both helpers tag every report with login type 1.
     */
    private void onThirdLoginSuccess(String accessToken, String nickName) {
        ThirdLoginCallbackManager.getInstance().onThirdLoginSuccess(1, accessToken, nickName);
    }

    private void onThridLoginError(int errorCode, String errorDesc) {
        ThirdLoginCallbackManager.getInstance().onThirdLoginError(1, errorCode, errorDesc);
    }

    /**
     * 获取授权信息
     *
     * @param code 认证临时code(需要验证是否过期)
     *
     * @return void
     */
    private void getAccessToken(String code) {
        String appId = CommonAppIdDataManager.getInstance().getWechatAppId();
        String secret = CommonAppIdDataManager.getInstance().getWechatSecret();
        // The one-time code, app id and secret are appended to the query string as they are, with
        // no URL encoding.
        StringBuffer urlSB = new StringBuffer()
                .append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=").append(appId)
                .append("&secret=").append(secret).append("&code=").append(code)
                .append("&grant_type=authorization_code");
        String url = urlSB.toString();
        weChatLoginHttpUtils.httpRequest(url, new WeChatLoginHttpUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                log("consumer/ WXEntryActivity getAccessToken response = " + result);
                // A successful HTTP reply can still hold an error body;
                // processGetAccessTokenResult detects that by the missing access_token.
                processGetAccessTokenResult(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                log("consumer/ WXEntryActivity getAccessToken onError = " + message);
                onThridLoginError(errorCode, message);
            }

            @Override
            public void onFailure(IOException e) {
                log("consumer/ WXEntryActivity getAccessToken onFailure  ");
                // Transport failures map to -100003, the same code used for an SDK communication
                // error.
                onThridLoginError(-100003, e.getMessage());
            }
        });
    }

    /**
     * 获取用户个人信息
     *
     * @return void
     */
    public void getUserInfo() {
        // Reads the tokens that processGetAccessTokenResult has just cached, so it must run after
        // that step; with an empty cache the URL carries empty values.
        String access_token = SharePreferenceManager.getInstance().queryCache(WEIXIN_ACCESS_TOKEN_KEY, "");
        String openid = SharePreferenceManager.getInstance().queryCache(WEIXIN_OPENID_KEY, "");

        StringBuffer sb = new StringBuffer()
                .append("https://api.weixin.qq.com/sns/userinfo?")
                .append("access_token=").append(access_token)
                .append("&openid=").append(openid);
        String url = sb.toString();
        weChatLoginHttpUtils.httpRequest(url, new WeChatLoginHttpUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The nickname stays empty unless the reply is valid JSON that contains it, and it
                // is cached only in that case.
                String nickname = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("nickname")) {
                        nickname = jsonObject.getString("nickname");
                        SharePreferenceManager.getInstance().addCache(WEIXIN_USERNAME_KEY, nickname);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is reported even when parsing fails; the first argument is the value
                // cached under WEIXIN_REFRESH_TOKEN_KEY.
                onThirdLoginSuccess(SharePreferenceManager.getInstance().queryCache(WEIXIN_REFRESH_TOKEN_KEY, ""), nickname);
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed profile request still completes the login, with an empty nickname.
                onThirdLoginSuccess(SharePreferenceManager.getInstance().queryCache(WEIXIN_REFRESH_TOKEN_KEY, ""), "");
            }

            @Override
            public void onFailure(IOException e) {
                onThirdLoginSuccess(SharePreferenceManager.getInstance().queryCache(WEIXIN_REFRESH_TOKEN_KEY, ""), "");
            }
        });
    }

    /**
     * 解析认证结果
     *
     * @param result
     *
     * @return void
     */
    private void processGetAccessTokenResult(String result) {
        // Empty input, a body without access_token and malformed JSON all end in -100004, each
        // with its own message.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("access_token")) {
                    // optString returns an empty string for a missing openid or refresh_token, so
                    // those are cached as empty instead of failing.
                    String access_token = jsonObject.optString("access_token");
                    String openId = jsonObject.optString("openid");
                    String refresh_token = jsonObject.optString("refresh_token");
                    SharePreferenceManager.getInstance().addCache(WEIXIN_ACCESS_TOKEN_KEY, access_token);
                    SharePreferenceManager.getInstance().addCache(WEIXIN_OPENID_KEY, openId);
                    SharePreferenceManager.getInstance().addCache(WEIXIN_REFRESH_TOKEN_KEY, refresh_token);
                    // The profile is fetched only after all three values are stored, because
                    // getUserInfo reads them back from the cache.
                    getUserInfo();
                } else {
                    onThridLoginError(-100004, "不存在access_token");
                }
            } catch (Exception ex) {
                onThridLoginError(-100004, ex.getMessage());
            }
        } else {
            onThridLoginError(-100004, "授权信息结果为空");
        }
    }

    /**
     * 验证access_token是否有效
     *
     * @param result
     *
     * @return boolean
     */
    private boolean validateSuccess(String result) {

        // Starts false; only the two substring tests below can set it.
        boolean expireFlag = false;
        if ("errmsg".contains(result) && !"ok".equals(result)) {
            expireFlag = true;
        } else if (!"errcode".contains(result) && !"errmsg".contains(result)) {
            expireFlag = true;
        }
        return expireFlag;
    }

    /**
     * 检测access_token是否过期
     *
     * @param access_token
     * @param openId
     *
     * @return void
     */
    private void isExpireAccessToken(String access_token, String openId) {
        StringBuffer sb = new StringBuffer()
                .append("https://api.weixin.qq.com/sns/auth?")
                .append("access_token=").append(access_token)
                .append("&openid=").append(openId);
        String url = sb.toString();
        weChatLoginHttpUtils.httpRequest(url, new WeChatLoginHttpUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A true result reports the cached values as a login success without a new
                // request. A false result, an HTTP error or a transport failure all fall back to
                // refreshAccessToken.
                boolean expireFlag = validateSuccess(data);
                if (expireFlag) {
                    String accessToken = SharePreferenceManager.getInstance().queryCache(WEIXIN_REFRESH_TOKEN_KEY, "");
                    String nickName = SharePreferenceManager.getInstance().queryCache(WEIXIN_USERNAME_KEY, "");
                    onThirdLoginSuccess(accessToken, nickName);
                } else {//access_token失效
                    refreshAccessToken();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                refreshAccessToken();
            }

            @Override
            public void onFailure(IOException e) {
                refreshAccessToken();
            }
        });
    }

    /**
     * 刷新请求token
     *
     * @return void
     */
    private void refreshAccessToken() {

        // Without a cached refresh token there is nothing to exchange, so the error is reported
        // and no request is made; this is the case right after logoutWeixin.
        String refresh_token = SharePreferenceManager.getInstance().queryCache(WEIXIN_REFRESH_TOKEN_KEY, "");
        if (TextUtils.isEmpty(refresh_token)) {
            onThridLoginError(-100004, "refreshToken为空");
            return;
        }

        StringBuffer sb = new StringBuffer()
                .append("https://api.weixin.qq.com/sns/oauth2/refresh_token?")
                .append("appid=").append(CommonAppIdDataManager.getInstance().getWechatAppId())
                .append("&grant_type=refresh_token")
                .append("&refresh_token=").append(refresh_token);
        weChatLoginHttpUtils.httpRequest(sb.toString(), new WeChatLoginHttpUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The refresh reply has the same shape as the code exchange, so it reuses
                // processGetAccessTokenResult, which caches the new tokens and fetches the profile
                // again.
                processGetAccessTokenResult(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                onThridLoginError(errorCode, message);
            }

            @Override
            public void onFailure(IOException e) {
                onThridLoginError(-100003, e.getMessage());
            }
        });
    }

    private void log(String string){
    }

}
