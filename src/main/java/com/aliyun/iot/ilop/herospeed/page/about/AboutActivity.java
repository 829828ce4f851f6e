/*
 * Displays the about screen. The title bar hides its right image and closes the activity from its
 * left button, and the installed version name is shown as text. Three rows react to taps through
 * onClick. The feedback row passes the device's OS release and model to the router's feedback link
 * and waits for a result with request code 1. The privacy-policy and user-agreement rows open
 * WebActivity with 1 and 2 respectively.
 */
package com.aliyun.iot.ilop.herospeed.page.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.common.appview.titleview.TitleView;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.ilopmain.WebActivity;
import com.minovel.bitpark.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";
    private RelativeLayout mFeedBack;
    private RelativeLayout privacyPolicyRl;
    private RelativeLayout userAgreementRl;
    private TextView versionInfo;
    private TitleView aboutTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        // Views are looked up only after setContentView has inflated the layout, because
        // findViewById can only find views that already exist.
        initView();
    }

    private void initView() {
        aboutTitleView = findViewById(R.id.aboutTitle);
        aboutTitleView.setRightImgVisibility(View.GONE);
        aboutTitleView.setTitle(R.string.my_setting_about);
        aboutTitleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        versionInfo = findViewById(R.id.app_version);
        versionInfo.setText(getVersionName());
        privacyPolicyRl = findViewById(R.id.privacy_policy_rl);
        userAgreementRl = findViewById(R.id.user_agreement_rl);
        mFeedBack = findViewById(R.id.feed_back);
        // The activity is the single listener for all three rows, so onClick tells them apart by
        // view id.
        mFeedBack.setOnClickListener(this);
        privacyPolicyRl.setOnClickListener(this);
        userAgreementRl.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads versionName from this app's own package info. If the package manager is missing or the
     * lookup throws, the error is logged and an empty string is returned, so the version text
     * stays blank.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (packageInfo != null) versionName = packageInfo.versionName;
            }catch (Exception e){
                ALog.e(TAG, "request version name failed", e);
            }
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.feed_back) {
            Bundle bundle = new Bundle();
            String mobileSystem = android.os.Build.VERSION.RELEASE;
            String mobileModel = android.os.Build.MODEL;
            bundle.putString("mobileSystem", mobileSystem);
            bundle.putString("mobileModel", mobileModel);
            Router.getInstance().toUrlForResult(this,"link://router/feedback",1,bundle);
        } else if (i == R.id.privacy_policy_rl) {
            WebActivity.start(this,1);

        } else if (i == R.id.user_agreement_rl) {
            WebActivity.start(this,2);
        }
    }
}
