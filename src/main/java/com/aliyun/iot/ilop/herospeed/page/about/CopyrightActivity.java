package com.aliyun.iot.ilop.herospeed.page.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.minovel.bitpark.R;

public class CopyrightActivity extends AActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.copyright_activity);
        TextView titleTv = (TextView) findViewById(R.id.topbar_title_textview);
        titleTv.setText(R.string.copyright_title_text);

        // The layout's own top bar is used, so its back image needs a finish handler to leave.
        findViewById(R.id.topbar_back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
