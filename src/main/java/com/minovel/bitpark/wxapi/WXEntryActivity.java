/*
 * Handles the result WeChat returns after an authorization request and turns it into a platform
 * login. onCreate passes the launching intent to IWXAPI.handleIntent, which calls back into
 * onResp. A successful response is accepted only if its state matches the single-use
 * WXLoginHelper.pendingState. The code is then exchanged over HTTPS for an access token, and the
 * token goes to LoginBusiness.authCodeLogin, which opens MainActivity on success. mContext and
 * mProgressDialog are set by createProgressDialog before any network callback reads them.
 */
package com.minovel.bitpark.wxapi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.MainActivity;
import com.minovel.bitpark.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the IWXAPIEventHandler, so each auth result reaches onResp; it finishes itself on
 * any path other than a successful login.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private String unionid;
    private String openid;
    private IWXAPI iwxapi;
    private ProgressDialog mProgressDialog;
    /**
     * Set only inside createProgressDialog, so it is null until a code exchange has started; the
     * login callbacks rely on it for the Toast and MainActivity.start.
     */
    private WXEntryActivity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iwxapi = WXAPIFactory.createWXAPI(this, WXLoginHelper.APP_ID, false);
        // Without this call onResp is never invoked, because the SDK reads the auth result from
        // the intent that started this activity.
        iwxapi.handleIntent(getIntent(),this);
    }
    /**
     * Reuses an existing dialog if there is one and always shows it. It cannot be cancelled by
     * back or outside touch, so it stays until a network or login callback dismisses it.
     */
    private void createProgressDialog() {
        mContext = this;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }
    @Override
    public void onReq(BaseReq baseReq) {
        System.out.println("WXEntryActivity.baseReq == " + baseReq.openId);
    }
    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("WXEntryActivity.onResp == " + baseResp.errCode);
        // Denied, cancelled and every unlisted error code all end the same way, by closing the
        // activity without trying to log in.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
            {
                // The cast assumes a successful response is always a SendAuth.Resp, which holds as
                // long as SendAuth.Req is the only request this app sends.
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String expectedState = WXLoginHelper.pendingState;
                // The state is cleared before it is compared, so each value works at most once. A
                // second or replayed response finds null and the activity just finishes.
                WXLoginHelper.pendingState = null;
                if (expectedState == null || !expectedState.equals(authResp.state)) {
                    finish();
                    break;
                }
                String code = authResp.code;
                getAccessToken(code);
            }

            break;
            default:finish();
        }
    }
    /**
     * Shows the progress dialog, then sends an asynchronous GET that exchanges the one-time code
     * for an access token. The reply is handled on OkHttp's callback thread.
     */
    private void getAccessToken(String code) {
        createProgressDialog();
        StringBuffer buffer = new StringBuffer();
        buffer.append("https://api.weixin.qq.com/sns/oauth2/access_token");
        buffer.append("?appid=");
        buffer.append(WXLoginHelper.APP_ID);
        buffer.append("&secret=");
        buffer.append(WXLoginHelper.SECRET);
        buffer.append("&code=");
        buffer.append(code);
        buffer.append("&grant_type=authorization_code");
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(buffer.toString())
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, so the activity stays open with the dialog showing until
        // onFailure or onResponse runs.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                mProgressDialog.dismiss();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String accessToken = null;
                // OkHttp lets a response body be read only once, so it is stored in a string
                // before parsing.
                String body = response.body().string();
                Log.d("fan12", "onResponse");
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    accessToken = jsonObject.getString("access_token");
                    // The openid value is read but not kept. Only the access token is passed on.
                    jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                wXLoginAuth(accessToken);
            }
        });
    }
    /**
     * Logs in to the platform with the WeChat access token. On success it opens MainActivity; on
     * failure it shows the error code and message and finishes.
     */
    private void wXLoginAuth( String accessToken) {
        LoginBusiness.authCodeLogin(accessToken, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                mProgressDialog.dismiss();
                MainActivity.start(mContext);
            }

            @Override
            public void onLoginFailed(int code, String message) {
                System.out.println("WXEntryActivity.onLoginFailed == oauth code = " + code + " message = " + message);
                mProgressDialog.dismiss();
                Toast.makeText(mContext, "oauth code = " + code + " message = " + message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
    /**
     * Fetches the WeChat user profile with a token and openid. The reply body is only logged,
     * after which the activity finishes and the dialog is dismissed.
     */
    private void getUserInfo(String accessToken, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openId;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("fan12", "onFailure: ");
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("fan123", "onResponse: " + response.body().string());
                finish();
                mProgressDialog.dismiss();
            }
        });
    }
}
