/*
 * Modal update dialog with three exclusive states, switched by tipContent, downVersionProgress and
 * backUpFileProgress. Each state toggles the same four views: the log-tip block, the
 * download-progress block, the backup block and the confirm button. Only tipContent shows the
 * confirm button, and it is the only switch that returns true, so the returned boolean tells
 * whether confirm is visible. Title, log text, progress and the button handlers are set by the
 * caller through chainable setters.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.appview.R;

public class DownloadPopup extends BaseCustomPopup {
    private TextView mTitle,mProgressTx,mUpdateLog,mCancel,mSure;
    private ProgressBar progressBar;
    private LinearLayout mProgressLl,mBackUpLl,mLogTipLl;
    private boolean isShowTipLog = false;

    public DownloadPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // With outside touches off and no built-in dismiss, the dialog closes only through the
        // caller's handlers.
        setContentView(R.layout.pop_download_layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mTitle = (TextView) getView(R.id.pop_title);
        mProgressTx = (TextView) getView(R.id.progress_tx);
        progressBar = (ProgressBar) getView(R.id.pop_progress);
        mProgressLl = (LinearLayout) getView(R.id.progress_ll);
        mBackUpLl = (LinearLayout) getView(R.id.backup_ll);
        mLogTipLl = (LinearLayout) getView(R.id.log_tip_ll);
        mUpdateLog = (TextView) getView(R.id.update_log);
        mCancel = (TextView) getView(R.id.cancel);
        mSure = (TextView) getView(R.id.sure);
    }

    /**
     * Update-notes state: shows the log text and the confirm button, and hides both progress
     * blocks.
     */
    public boolean tipContent(){
        mLogTipLl.setVisibility(View.VISIBLE);
        mProgressLl.setVisibility(View.GONE);
        mSure.setVisibility(View.VISIBLE);
        mBackUpLl.setVisibility(View.GONE);
        return true;
    }

    /**
     * Download state: the progress block is the only visible section, so the user cannot confirm
     * while it runs.
     */
    public boolean downVersionProgress(){
        mLogTipLl.setVisibility(View.GONE);
        mProgressLl.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.GONE);
        mBackUpLl.setVisibility(View.GONE);
        return false;
    }

    /**
     * Backup state: like the download state, but it shows the backup block instead of the progress
     * bar.
     */
    public boolean backUpFileProgress(){
        mLogTipLl.setVisibility(View.GONE);
        mProgressLl.setVisibility(View.GONE);
        mBackUpLl.setVisibility(View.VISIBLE);
        mSure.setVisibility(View.GONE);
        return false;
    }

    /**
     * A null or empty title keeps the current one, which is also true of setTipLog.
     */
    public DownloadPopup setTitleText(String title){
        if (!TextUtils.isEmpty(title)){
            mTitle.setText(title);
        }
        return this;
    }

    public DownloadPopup setTipLog(String logTip){
        if (!TextUtils.isEmpty(logTip)){
            mUpdateLog.setText(logTip);
        }
        return this;
    }

    /**
     * 设置进度
     */
    public DownloadPopup setProgress(int progress){
        // The label always uses a /100 scale, so 42 shows "42/100" whatever the bar's maximum is.
        if (progressBar != null){
            progressBar.setProgress(progress);
            mProgressTx.setText(progress + "/100");
        }
        return this;
    }

    /**
     * 设置sure按钮文本
     */
    public DownloadPopup setSureText(String string){
        if (mSure != null){
            mSure.setText(string);
        }
        return this;
    }

    /**
     * A null listener leaves the earlier one in place; these two button setters need initViews to
     * have run.
     */
    public DownloadPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mSure.setOnClickListener(listener);
        }
        return this;
    }

    public DownloadPopup cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCancel.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * This popup ignores both color setters and only returns this, so chaining still works.
     */
    @Override
    public DownloadPopup setSureTextColor(int color) {
        return this;
    }

    @Override
    public DownloadPopup setCancelTextColor(int color) {
        return this;
    }
}
