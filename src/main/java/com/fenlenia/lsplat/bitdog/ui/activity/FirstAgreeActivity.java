/*
 * Shows an agreement page in a WebView and records the user's consent before the app goes on. A
 * caller passes a start mode of 0, 1 or 2 through start(); without that extra the mode stays -1.
 * onCreate first checks StringCache for a stored consent for that mode and, if one is found, opens
 * MainActivity and closes at once. Otherwise it sets up the WebView and asks BitdogInterface to
 * run command 2072, whose Result reaches the EventBus subscriber getUrl and supplies the URL to
 * load. Agreeing stores the consent and returns RESULT_OK, while cancelling or going back returns
 * AGREE_ERROR, except that cancelling in mode -1 exits the app.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.Subscribe;

public class FirstAgreeActivity extends BaseActivity{

    /**
     * Result code handed back on cancel or back press, so a startActivityForResult caller can tell
     * it apart from RESULT_OK.
     */
    public static final int AGREE_ERROR = 589;

    /**
     * Consent key shared by modes 2 and -1; modes 0 and 1 instead use AGREE_START_APP_OTHER_KEY
     * with the mode appended, e.g. "key_other_agree_start_app0" for mode 0.
     */
    public static final String AGREE_START_APP_KEY = "kasa";
    public static final String AGREE_START_APP_OTHER_KEY = "key_other_agree_start_app";
    /**
     * Marker written under the consent key; a page counts as agreed only when the cached value
     * equals this exactly.
     */
    public static final String SURE_AGREE_START = "ass";
    private static final String START_PARAMS = "start_params";

    private TextView mCancelAgree;
    private TextView mSureAgree;
    private WebView webView;

    /**
     * Stays -1 when the activity is launched without the START_PARAMS extra, and -1 is the one
     * mode in which agreeing also opens MainActivity itself.
     */
    private int startParams = -1;

    /**
     * Any startParams other than 0, 1 or 2 is ignored and nothing is launched, so start() can
     * never produce mode -1.
     */
    public static void start(Activity act, int startParams, int requestCode){
        if(startParams == 0 || startParams == 1 || startParams == 2){
            Intent intent = new Intent(act, FirstAgreeActivity.class);
            intent.putExtra(START_PARAMS, startParams);
            act.startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_agree);
        // The click listeners set up here read startParams only when clicked, so reading the extra
        // after this call still gives them the right mode.
        initView();

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(START_PARAMS)){
            startParams = intent.getIntExtra(START_PARAMS, -1);
        }

        // Because modes 2 and -1 share one key, agreeing once in either mode skips the page for
        // both, while modes 0 and 1 each need their own consent.
        if(startParams == 2 || startParams == -1){
            if(SURE_AGREE_START.equals(StringCache.getInstance().queryCache(AGREE_START_APP_KEY,""))){
                MainActivity.start(this);
                finish();
                return;
            }
        }else {
            if(SURE_AGREE_START.equals(StringCache.getInstance().queryCache(AGREE_START_APP_OTHER_KEY + startParams,""))){
                MainActivity.start(this);
                finish();
                return;
            }
        }

        // The dialog stays up until the page finishes loading, an error callback fires, or the
        // 2072 result carries no usable URL.
        showProgressDialog();
        webView = (WebView) findViewById(R.id.web_first);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, zoom and wide-viewport overview mode let the remote agreement page scale
        // itself to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
            }

            // Every error callback, including the HTTP and SSL ones, ends in error(), which
            // dismisses the dialog and shows a connection-error toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                error();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                error();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                error();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                error();
            }
        });

        // Requests the agreement page with agree_type 1; the return value is not used, and the URL
        // arrives later through getUrl.
        BitdogInterface.getInstance().exec(2072,"{\"agree_type\":1}",1);
    }

    private void error(){
        dismissProgressDialog();
        ToastUtils.ToastMessage(this, getString(R.string.http_connect_error));
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCancelAgree.setText(R.string.cancel);
        mSureAgree.setText(R.string.agree_rule);
    }

    private void initView(){
        mCancelAgree = (TextView) findViewById(R.id.cancel_agree);
        mSureAgree = (TextView) findViewById(R.id.sure_agree);
        mSureAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes to the same key that the onCreate check reads for this mode, so the next
                // launch in this mode goes straight to MainActivity.
                if(startParams == 2 || startParams == -1)
                    StringCache.getInstance().addCache(AGREE_START_APP_KEY,SURE_AGREE_START);
                else
                    StringCache.getInstance().addCache(AGREE_START_APP_OTHER_KEY + startParams,SURE_AGREE_START);
                // In modes 0, 1 and 2 the caller gets RESULT_OK and decides what happens next;
                // only mode -1 opens the main screen here.
                if(startParams == -1){
                    MainActivity.start(FirstAgreeActivity.this);
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        mCancelAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode -1, cancelling exits the app through exitApp; the other modes hand
                // AGREE_ERROR back to the caller.
                if(startParams == -1){
                    exitApp();
                    return;
                }
                setResult(AGREE_ERROR);
                finish();
            }
        });

    }

    /**
     * Ignores any Result that is not for command 2072. A zero exec result with a String payload is
     * loaded as the URL, any other payload only closes the dialog, and a non-zero exec result goes
     * to error().
     */
    @Subscribe
    public void getUrl(Result result){
        if(result == null || result.getCmd() != 2072) return;

        if(result.getExecResult() == 0){

            if(result.getObj() != null && result.getObj() instanceof String){
                final String url = (String) result.getObj();
                // webView stays null when onCreate returned early because consent was already
                // stored, so a late result is dropped.
                if(webView == null){
                    dismissProgressDialog();
                    return;
                }
                // The subscriber runs on whichever thread posted the Result, and WebView must be
                // driven from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });
            }else {
                dismissProgressDialog();
            }

        }else {
            error();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike cancel, going back in mode -1 opens the main screen through Action instead of
        // exiting, and every mode returns AGREE_ERROR.
        if(startParams == -1){
            Action.startMainActivity(this);
        }
        setResult(AGREE_ERROR);
        finish();
    }
}
