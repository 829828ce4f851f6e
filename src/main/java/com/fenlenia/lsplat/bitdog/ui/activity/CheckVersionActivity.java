/*
 * Shows the installed app version and, on request, checks whether a newer one exists. A tap on
 * check_version shows a progress dialog and calls BitVisionIml.requestVersion; the reply arrives
 * as a VersionBean event in checkVersion(VersionBean). When the result code is zero and the
 * reply's versionCode is greater than the installed one, the update popup is built through
 * BitdogInterface.post. Otherwise a toast says the app is current, or handleError receives the
 * failure. Both buttons of the popup only dismiss it.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.apptools.log.KLog;
import com.common.appview.pop.AppSettingPopup;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.bitdog.utils.ToastUtils;
import com.fenlenia.lsplat.work.mode.VersionBean;
import com.pellarel.lsapc.lsacore.BitdogInterface;

import org.greenrobot.eventbus.Subscribe;

/**
 * 版本验证
 */

public class CheckVersionActivity extends BaseActivity implements View.OnClickListener{

    private TitleView mTitle;
    private TextView mVersionInfo;
    private TextView mCheckVersion;

    /**
     * versionInfo is set only by a successful reply. showUpdatePop and startDownload read it.
     */
    private String version = "";
    private VersionBean versionInfo;

    /**
     * Stays null until the first update popup is shown, and the sure and cancel clicks only come
     * from that popup.
     */
    private AppSettingPopup pop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        initView();
    }

    private void initView() {

        mTitle = findViewById(R.id.version_title);
        mVersionInfo = findViewById(R.id.version_info);
        mCheckVersion = findViewById(R.id.check_version);
        ImageView logoImg = findViewById(R.id.logo_img);
        // If reading the app icon throws, the logo is made INVISIBLE, so it keeps its space in the
        // layout.
        try {
            logoImg.setImageDrawable(getPackageManager().getApplicationIcon(getPackageName()));
        } catch (Exception e) {
            logoImg.setVisibility(View.INVISIBLE);
        }
        mTitle.setTitle(getString(R.string.version_info));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        version = MyUtils.getversion(this);
        mVersionInfo.setText(version);

        mCheckVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.check_version) {
            checkVersion();
        } else if (i == R.id.sure) {
            pop.dismiss();
        } else if (i == R.id.cancel) {
            pop.dismiss();
        }
    }
    /**
     * A click on check_version asks the cloud for the newest release; the update popup is shown
     * when its VersionBean arrives.
     */
    private void checkVersion() {
        showProgressDialog();
        BitVisionIml.getInstance().requestVersion();
    }

    private void startDownload() {
        if (versionInfo == null) return;
    }

    /**
     * Receives VersionBean events. A null event only closes the progress dialog.
     */
    @Subscribe
    public void checkVersion(VersionBean versionBean) {
        if (versionBean == null) {
            dismissProgressDialog();
            return;
        }
        KLog.getInstance().d("CheckVersionActivity---versionBean222----%s", versionBean.getVersionName()).print();

        if (versionBean.getResultCode() == 0) {
            //请求网络成功
            dismissProgressDialog();
            versionInfo = versionBean;
            //判断当前版本
            if (versionInfo.getVersionCode() > MyUtils.getversionCode(this)) {
                //需要更新
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdatePop(versionInfo);
                    }
                },3);

            } else {
                //不需要更新   没有新版本
                ToastUtils.ToastMessage(this,getString(R.string.nowLastVersion));
            }

        } else {
            // A non-zero result code goes to handleError with the bean's command code and error
            // message.
            handleError(versionBean.getResultCode(),versionBean.getCmd(),versionBean.getErrMsg());
        }
    }

    /**
     * 显示更新提示框
     */
    private void showUpdatePop(VersionBean result) {
        // A new popup is built each time an update is found, and it replaces the one held in pop.
        pop = (AppSettingPopup) new AppSettingPopup(this).createPopup();
        pop.setTitleText(getString(R.string.uptip))
                .setContentText(result.getUpdateLog())
                .setSureText(getString(R.string.sure))
                .cancelTextOnClickListener(this)
                .sureTextOnClickListener(this);

        // An update strategy of "1" puts the popup in its one-button mode.
        if (versionInfo.getUpdateStrategy().equals("1")) {
            pop.setOneButton(true);
        }
        pop.showAtLocation(findViewById(R.id.version_layout), Gravity.CENTER, 0, 0);
    }


    @Override
    public void doAction(int type) {
        super.doAction(type);
        if (type == 1) {
            startDownload();
        }
    }
}
