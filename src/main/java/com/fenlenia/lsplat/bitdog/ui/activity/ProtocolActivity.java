/*
 * onCreate asks for the agreement URL with command 2072 and shows a progress dialog, and getUrl
 * loads the URL from the bus answer into the WebView. The WebViewClient shows the dialog while a
 * page loads and, when a page finishes, dismisses it and enables the agree button. Agree starts
 * disabled and translucent. An error answer dismisses the dialog and reports through handleError
 * while agree stays disabled, so the user can only decline or go back.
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
import android.widget.TextView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;

/**
 * The first step of signing up (from the login screens' "register"): shows the user agreement,
 * whose URL command 2072 gives for agree_type 2 (WebActivity.SERVICE_AGREEMENT), with a link to
 * the privacy policy. Agreeing (once the page is shown) opens RegisterActivity in its place;
 * declining closes it.
 */
public class ProtocolActivity extends BaseActivity {

    private TitleView mTitle;
    private WebView mWebView;
    private TextView mPrivacy;
    private TextView mDisagree;
    private TextView mAgree;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProtocolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
        // This dialog covers the wait for the 2072 answer; either onPageFinished or the error
        // branch in getUrl dismisses it.
        showProgressDialog();
        BitdogInterface.getInstance().exec(2072,
                String.format("{\"agree_type\":%d}", WebActivity.SERVICE_AGREEMENT), 1);
    }

    private void initView() {
        mTitle = findViewById(R.id.protocol_title);
        mWebView = findViewById(R.id.protocol_web);
        mPrivacy = findViewById(R.id.protocol_privacy);
        mDisagree = findViewById(R.id.protocol_disagree);
        mAgree = findViewById(R.id.protocol_agree);

        mTitle.setTitle(getString(R.string.user_agreement_title));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // Zoom support, a wide viewport and overview mode together let a page laid out for a wider
        // screen open fitted to the width and then be zoomed in.
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs for every page start, including links followed inside the page, and is
                // paired with the dismiss in onPageFinished.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
                // The first finished page enables agree, and nothing disables it again afterwards.
                setAgreeEnabled(true);
            }
        });

        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy opens in its own WebActivity, and this screen stays
                // underneath unchanged.
                WebActivity.start(ProtocolActivity.this, WebActivity.PRIVACY_POLICY);
            }
        });
        mDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Agreeing waits until the terms have been shown.
        setAgreeEnabled(false);
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() keeps the agreement off the back stack, so backing out of
                // RegisterActivity skips it.
                Action.startRegisterActivity(ProtocolActivity.this);
                finish();
            }
        });
    }

    private void setAgreeEnabled(boolean enabled) {
        mAgree.setEnabled(enabled);
        // An alpha of 0.4 greys the button while it is disabled, and 1 restores it.
        mAgree.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; that is why the
     * WebView is touched only inside runOnUiThread.
     */
    @Subscribe
    public void getUrl(Result result) {
        if (result == null || result.getCmd() != 2072) {
            return;
        }
        // Only a String object with result 0 counts as a URL; any other object goes to handleError
        // even when the result is 0.
        if (result.getExecResult() == 0 && result.getObj() instanceof String) {
            final String url = (String) result.getObj();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The answer can arrive after the user has left, and nothing is loaded into a
                    // finishing screen's WebView.
                    if (!isFinishing()) {
                        mWebView.loadUrl(url);
                    }
                }
            });
        } else {
            dismissProgressDialog();
            handleError(result.getExecResult(), result.getCmd(), result.getObj());
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Releases the WebView's resources; the null check covers a screen destroyed before
            // initView assigned it.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
