/*
 * Shows a static page with a back button and one button that opens the unbind application form
 * through Action; the page sends nothing itself and keeps no state.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.Action;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;

/**
 * The settings' "unbind" entry: explains how a device that another account holds is released and
 * opens the application form (UnbindApplyActivity, which sends it with command 4002).
 */
public class UnBindActivity extends BaseActivity {

    private TitleView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind);
        mTitle = findViewById(R.id.un_bind_title);
        mTitle.setTitle(getString(R.string.unbind));
        // Back closes only this page.
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.un_bind_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here finishes the page when the form opens.
                Action.startUnbindApplyActivity(UnBindActivity.this);
            }
        });
    }
}
