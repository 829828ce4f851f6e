/*
 * Shows one of three agreement pages whose address is fetched at run time. start puts a tag into
 * the intent, and initView reads it, falling back to CLOUD_SERVICE. It then sends command 2072
 * with the tag as agree_type. The reply arrives as a Result event in getUrl, which loads the
 * returned URL into the WebView, or reports the error and closes. The title is picked from the
 * same tag on resume and on language change.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity {

    /**
     * These values are sent as agree_type and also pick the title.
     */
    public static final int CLOUD_SERVICE = 0;
    public static final int PRIVACY_POLICY = 1;
    public static final int SERVICE_AGREEMENT = 2;

    private static final String START_TAG = "start_tag";
    private int startTag;
    private TitleView webTitle;
    private WebView webView;

    public static void start(Context context, int tag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(START_TAG, tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        startTag = CLOUD_SERVICE;
        Intent intent = getIntent();
        // A missing extra leaves CLOUD_SERVICE.
        if(intent.hasExtra(START_TAG)) {
            startTag = intent.getIntExtra(START_TAG, CLOUD_SERVICE);
        }
        webTitle = findViewById(R.id.web_title);
        webTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //缩放
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The progress dialog shown by initView stays up until the first page finishes loading,
        // and reappears for each new page start.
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
        });
        showProgressDialog();
        // For PRIVACY_POLICY the request body is {"agree_type":1}.
        BitdogInterface.getInstance().exec(2072, String.format("{\"agree_type\":%d}", startTag), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(startTag == CLOUD_SERVICE) {
            webTitle.setTitle(R.string.terms_of_service);
        } else if(startTag == PRIVACY_POLICY) {
            webTitle.setTitle(R.string.private_agreement_title);
        } else {
            webTitle.setTitle(R.string.user_agreement_title);
        }
    }

    @Override
    public void languageChanged() {
        super.languageChanged();
        if(startTag == CLOUD_SERVICE) {
            webTitle.setTitle(R.string.terms_of_service);
        } else if(startTag == PRIVACY_POLICY) {
            webTitle.setTitle(R.string.private_agreement_title);
        } else {
            webTitle.setTitle(R.string.user_agreement_title);
        }
    }

    /**
     * Called as a subscriber event, which may not be on the main thread, so loadUrl is moved onto
     * the UI thread below.
     */
    @Subscribe
    public void getUrl(Result result) {
        if(result == null) return;
        switch (result.getCmd()) {
            case 2072:
                if(result.getExecResult() == 0) {
                    // A success without a String payload just closes the dialog and leaves the
                    // page blank.
                    if(result.getObj() == null || !(result.getObj() instanceof String)) {
                        dismissProgressDialog();
                        return;
                    }
                    final String url = (String)result.getObj();
                    if(webView == null) {
                        dismissProgressDialog();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }

                    });
                } else {
                    // A non-zero result reports the error and closes the screen.
                    dismissProgressDialog();
                    handleError(result.getExecResult(), result.getCmd(), result.getObj());
                    finish();
                }
                break;
        }
    }

}
