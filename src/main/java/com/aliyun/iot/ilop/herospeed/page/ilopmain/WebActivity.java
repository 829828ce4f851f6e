/*
 * The activity is started only through the static start methods, which pack a type, an address
 * and, for banners, a title into the Intent. onCreate reads these back, picks the title with
 * titleOf, and loads the address after passing it through toServer. The same toServer rewrite is
 * applied to every link the page follows. A WebChromeClient drives the progress bar while pages
 * load, back steps through the page history before closing the screen, and onDestroy tears the
 * WebView down.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.aliyun.iot.ilop.herospeed.http.IotHttpApi;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.BannerBean;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import okhttp3.HttpUrl;

/**
 * One web page of the IoT shell: the privacy policy (type 1) or the user agreement (type 2) from
 * the login and about screens, a banner's page from the cloud service tab, or the PayPal checkout
 * of a cloud storage plan (type 4, from the order tabs). The page addresses are the shell's own
 * (IotHttpApi); an address on a cloud host is sent to the server that the cloud_server setting
 * names, as the shell's HTTP client does. Nothing is handed back: the screen just closes.
 */
public class WebActivity extends BaseActivity {

    /**
     * These are the values of the web_type extra; titleOf chooses the page title from them.
     */
    public static final int PRIVACY_POLICY = 1;
    public static final int USER_AGREEMENT = 2;
    public static final int BANNER = 3;
    public static final int PAYPAL = 4;

    private static final String EXTRA_TYPE = "web_type";
    private static final String EXTRA_URL = "web_url";
    private static final String EXTRA_TITLE = "web_title";

    private WebView webView;
    private ProgressBar progressBar;

    /** Opens the privacy policy (PRIVACY_POLICY) or the user agreement (any other type). */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // Any type other than PRIVACY_POLICY gets the agreement address, while the title still
        // follows the type through titleOf.
        intent.putExtra(EXTRA_URL, type == PRIVACY_POLICY ? IotHttpApi.PRIVACY_POLICY : IotHttpApi.SERVICE_AGREEMENT);
        context.startActivity(intent);
    }

    /** Opens a banner's page (its sub_title_url) under the banner's title. */
    public static void start(Context context, BannerBean banner) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TYPE, BANNER);
        intent.putExtra(EXTRA_URL, banner.sub_title_url);
        intent.putExtra(EXTRA_TITLE, banner.title);
        context.startActivity(intent);
    }

    /** Opens the PayPal checkout of plan cId for device iotId, paid by userId. */
    public static void startPaypal(Context context, int type, String userId, String iotId, String cId) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // Each id is URL-encoded and a null id becomes empty. For example, userId null and iotId
        // "a b" append "user_id=&iot_id=a%20b" to IotHttpApi.PAYPAL. type is passed through as
        // given, and titleOf gives the checkout title only for PAYPAL.
        intent.putExtra(EXTRA_URL, IotHttpApi.PAYPAL
                + "user_id=" + Uri.encode(userId == null ? "" : userId)
                + "&iot_id=" + Uri.encode(iotId == null ? "" : iotId)
                + "&c_id=" + Uri.encode(cId == null ? "" : cId));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_web);
        Intent intent = getIntent();
        // A missing type reads as USER_AGREEMENT, which is also the branch titleOf falls back to.
        int type = intent.getIntExtra(EXTRA_TYPE, USER_AGREEMENT);
        String url = intent.getStringExtra(EXTRA_URL);

        TitleView title = findViewById(R.id.hs_web_title);
        title.setTitle(titleOf(type, intent.getStringExtra(EXTRA_TITLE)));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.hs_web_progress);
        webView = findViewById(R.id.hs_web_view);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the loaded pages. Wide viewport together with
        // overview mode fits wide pages to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100 and shown below it, so it is visible only while a page
                // loads.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Links on a cloud host follow the same redirection as the first page.
                String target = toServer(link);
                // Only a changed address is reloaded here. Returning false leaves every other link
                // to the WebView, so plain links are not loaded twice.
                if (!target.equals(link)) {
                    view.loadUrl(target);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The listeners are set before this check. An empty or missing address ends the screen
        // with a toast and loads nothing.
        if (TextUtils.isEmpty(url)) {
            showToast(this, R.string.hs_web_no_page);
            finish();
            return;
        }
        webView.loadUrl(toServer(url));
    }

    private String titleOf(int type, String bannerTitle) {
        switch (type) {
            case PRIVACY_POLICY:
                return getString(R.string.hs_web_privacy_policy);
            case BANNER:
                return bannerTitle == null ? "" : bannerTitle;
            case PAYPAL:
                return getString(R.string.hs_web_paypal);
            default:
                return getString(R.string.hs_web_user_agreement);
        }
    }

    /**
     * The address as the app reaches it: a cloud host (*.example) goes to the server that the
     * cloud_server setting names, with the same path and query; other addresses stay as they are.
     */
    static String toServer(String url) {
        // The setting is read on every call, so a change applies to the next link. An empty or
        // unparsable setting, an unparsable address, or a host without the checked suffix returns
        // url unchanged, and a null url stays null.
        String server = StringCache.getInstance().queryCache(HttpHelper.CLOUD_SERVER_KEY, "");
        HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        HttpUrl address = url == null ? null : HttpUrl.parse(url);
        if (target == null || address == null || !address.host().endsWith(".example")) {
            return url;
        }
        // Only the scheme, host and port are replaced; the path, query and fragment of the address
        // are kept. HttpUrl reports the scheme's default port when the setting names none, so that
        // port is used.
        return address.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, and only an empty history closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading is stopped before destroy. The field is then cleared, so the null check in
            // onBackPressed holds after teardown.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
