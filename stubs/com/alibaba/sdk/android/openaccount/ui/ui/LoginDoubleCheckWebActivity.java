/* Stand-in for the Alibaba OpenAccount SDK's LoginDoubleCheckWebActivity (not served by any
   registry): shows the extra verification page (extras "url", "title") in a WebView. When the page
   goes to the "callback" address, the screen ends with RESULT_OK and passes that address's query
   values "action", "cSessionId", "nocToken" and "sig" back as extras. */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginDoubleCheckWebActivity extends Activity {
    private static final String[] RESULT_KEYS = {"action", "cSessionId", "nocToken", "sig"};

    private String callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        callback = intent.getStringExtra("callback");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return finishIfCallback(request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return finishIfCallback(url);
            }
        });
        setContentView(webView);
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    /** Ends the screen with the verification values when url is the callback address. */
    boolean finishIfCallback(String url) {
        if (TextUtils.isEmpty(callback) || url == null || !url.startsWith(callback)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent data = new Intent();
        for (String key : RESULT_KEYS) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                data.putExtra(key, value);
            }
        }
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
