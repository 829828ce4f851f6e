/*
 * Shows the About screen: the title bar's left button closes it, the user-agreement entry is
 * hidden, and the privacy entry opens WebActivity with argument 1.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleView titleView = findViewById(R.id.about_title);
        titleView.setTitle(R.string.about);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        // Only the privacy entry stays reachable; GONE also drops the agreement view's space from
        // the layout, not just its drawing.
        findViewById(R.id.agree_user).setVisibility(View.GONE);

        findViewById(R.id.agree_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(AboutActivity.this, 1);
            }
        });
    }
}
