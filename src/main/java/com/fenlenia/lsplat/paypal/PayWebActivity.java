/*
 * Shows a web page whose URL arrives as an intent extra, under a title bar whose text and color
 * also come from the intent. It tells ThirdPayPalCallbackManager when the page ends. A JavaScript
 * alert is shown as a toast and closes the page; so do the title bar's left button and a cancelled
 * result for START_ALIPAY_CODE. finish() destroys the WebView and signals the result, so every
 * close through finish() notifies the registered callbacks.
 */
package com.fenlenia.lsplat.paypal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenlenia.lsplat.basepay.util.CommonDataManager;
import com.fenlenia.lsplat.paypal.view.WebTitleView;

/**
 * 处理 PayPal页面
 */
public class PayWebActivity extends BaseActivity {

    private static final String ALIPAY_PAYPAL_FLAG_KEY = "alipay_param";
    private static final int START_ALIPAY_CODE = 0x205;
    /**
     * These static fields are overwritten by each onCreate, so they hold the values of the most
     * recently created instance.
     */
    private static String titleTextTV;
    private static int titleColorTV;
    private WebView webView;

    /**
     * Starts from the application context taken from CommonDataManager, which is not an activity,
     * so FLAG_ACTIVITY_NEW_TASK is required; without it startActivity throws.
     */
    public static void start(String payParam, String text, int color) {
        Intent intent = new Intent(CommonDataManager.getInstance().getAppContext(), PayWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ALIPAY_PAYPAL_FLAG_KEY, payParam);
        intent.putExtra("text", text);
        intent.putExtra("color", color);
        CommonDataManager.getInstance().getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_webs);

        Intent intent = getIntent();
        titleTextTV = intent.getStringExtra("text");
        titleColorTV = intent.getIntExtra("color",0xFFFF0000);

        WebTitleView webTitleView = findViewById(R.id.paypal_title);

        // Without a text extra, the title falls back to the R.string.PayPal resource.
        if(titleTextTV == null) {
            webTitleView.setTitle(R.string.PayPal);
        } else {
            webTitleView.setTitle(titleTextTV);
        }
        webTitleView.setStatus(titleColorTV);
        webTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view_pay);
        initWebView(webView);
        handleData();
    }

    private void handleData() {
        Intent intent = getIntent();
        if (intent != null) {
            String alipay_param = intent.getStringExtra(ALIPAY_PAYPAL_FLAG_KEY);
            // The extra is loaded directly as a URL; with no extra the page stays blank but open.
            if (alipay_param != null) {
                webView.loadUrl(alipay_param);
            }
        } else {
            finish();
        }
    }

    private void initWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);


        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件
        webSettings.setDisplayZoomControls(false);//隐藏原生缩放控件

        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string overload, so both share one
                // decision, which here is the default of letting the WebView load the URL itself.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            //JS alert 以 Toast 显示，并结束支付页面
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirming the JsResult releases the page's blocked alert call, and returning
                // true tells the WebView the alert was handled, so it shows no dialog of its own.
                result.confirm();
                Toast.makeText(PayWebActivity.this, message, Toast.LENGTH_LONG).show();
                // The result is signalled here and again inside finish(), so one alert can notify
                // the callbacks twice.
                onpPayPalResult();
                finish();
                return true;

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("requestCode = ", requestCode + " , resultCode = " + resultCode);
        // Only a cancelled result for START_ALIPAY_CODE closes the page; other request codes and
        // results leave it open.
        if (requestCode == START_ALIPAY_CODE && resultCode == RESULT_CANCELED) {
            onpPayPalResult();
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (webView != null) {
            // Clearing the client before destroy stops further page callbacks; the webView check
            // means the result is signalled only once onCreate has created the view.
            webView.setWebViewClient(null);
            webView.destroy();
            onpPayPalResult();
        }
    }

    private void onpPayPalResult() {
        ThirdPayPalCallbackManager.getInstance().onpPayPalResult();
    }
}
