/*
 * Shows the full picture of a tapped alarm event. The base class lists the day's events and fills
 * pictureUrls, and onEventChosen loads the chosen address into the picture view with Glide.
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.bumptech.glide.Glide;
import com.minovel.bitpark.R;

/**
 * The pictures of one camera's alarm events (the camera screen's album button: extras "iotId" and
 * "deviceName", the name shown as the title). The day's events are listed with their pictures as
 * DeviceEventsActivity does; a tap shows the event's picture full width in the panel on top.
 */
public class PictureActivity extends DeviceEventsActivity {

    @Override
    protected String readIotId() {
        return getIntent().getStringExtra("iotId");
    }

    @Override
    protected String readName() {
        return getIntent().getStringExtra("deviceName");
    }

    @Override
    protected int panelTipRes() {
        return R.string.picture_tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // Only pictures are shown here, so the video and buffering views are hidden.
        videoView.setVisibility(View.GONE);
        bufferingView.setVisibility(View.GONE);
    }

    @Override
    protected void onEventChosen(String eventId, VideoInfo event) {
        // pictureUrls is filled only after the picture answer, so a tap before then, or on an
        // event without a picture, gives the toast.
        String url = pictureUrls.get(eventId);
        if (TextUtils.isEmpty(url)) {
            showToast(this, R.string.picture_none);
            return;
        }
        setPanelTip(null);
        Glide.with(this).load(url).into(pictureView);
    }
}
