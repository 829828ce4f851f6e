/*
 * onCreate reads the two extras and sets the title and back button before loading the picture. So
 * the title still shows and Back still works when the file cannot be found.
 */
package com.aliyun.iot.ilop.herospeed.page.gallary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import java.io.File;

/**
 * Shows one picture of the local album full size (GridAdapter opens it with the extras "filePath",
 * the picture's file, and "deviceName", the camera it came from, shown as the title).
 */
public class PTZActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_ptz);
        String filePath = getIntent().getStringExtra("filePath");
        String deviceName = getIntent().getStringExtra("deviceName");

        TitleView title = findViewById(R.id.hs_ptz_title);
        // Without a device name the fixed title text is used.
        title.setTitle(TextUtils.isEmpty(deviceName) ? getString(R.string.ptz_title) : deviceName);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView image = findViewById(R.id.hs_ptz_image);
        // A missing path and a path that is not a regular file end the same way: a toast and an
        // empty image.
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            showToast(this, R.string.ptz_no_picture);
            return;
        }
        // Glide.with(this) ties the load to this activity, so it stops when the screen is
        // destroyed.
        Glide.with(this).load(file).into(image);
    }
}
