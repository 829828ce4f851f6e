/*
 * Plays the cloud recording of a tapped alarm event. onEventChosen asks the cloud for the event's
 * recording, fileNameOf picks the file name from the answer, and the ExoHlsPlayer set up in
 * onCreate prepares that file and starts itself once prepared. request numbers each lookup so that
 * only the latest tap's answer reaches the player, and onPause bumps it too. The player lives from
 * onCreate until onDestroy releases it.
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.ExoHlsPlayer;
import com.minovel.bitpark.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud videos of one camera's alarm events (from the home tab's device menu and the camera
 * screen: extras "iotId" and "nickName", the name shown as the title). The day's events are listed
 * as DeviceEventsActivity does; a tap looks up the event's cloud recording
 * ("/vision/customer/vod/getbyeventid") and plays it by file name with the LinkVisual HLS player
 * in the panel on top.
 */
public class EventVideoActivity extends DeviceEventsActivity {

    /**
     * Null when the screen closed early in onCreate; onPause and onDestroy test for that.
     */
    private ExoHlsPlayer player;
    /** Bumped by each tap, so that a late answer for an earlier event is dropped. */
    private int request;

    @Override
    protected String readIotId() {
        return getIntent().getStringExtra("iotId");
    }

    @Override
    protected String readName() {
        return getIntent().getStringExtra("nickName");
    }

    @Override
    protected int panelTipRes() {
        return R.string.event_video_tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class finishes when there is no iotId; in that case no player is made.
        if (isFinishing()) {
            return;
        }
        // Only video is shown here, so the picture view is hidden.
        pictureView.setVisibility(View.GONE);
        player = new ExoHlsPlayer(getApplicationContext());
        player.setTextureView(videoView);
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Starting in onPrepared makes each recording play as soon as it is prepared, with
                // no further tap.
                player.start();
            }
        });
        player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 2 buffering, 3 playing, 4 ended, 1 idle
                        bufferingView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
                        if (state == 4) {
                            setPanelTip(getString(R.string.event_video_ended));
                        }
                    }
                });
            }
        });
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(final PlayerException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bufferingView.setVisibility(View.GONE);
                        // The player's error code is put into the failure text.
                        setPanelTip(getString(R.string.event_video_play_failed, e.getCode()));
                    }
                });
            }
        });
    }

    @Override
    protected void onEventChosen(String eventId, VideoInfo event) {
        // An event without an id cannot be looked up, so only a toast is shown and any video
        // already playing continues.
        if (TextUtils.isEmpty(eventId)) {
            showToast(this, R.string.event_video_no_video);
            return;
        }
        // The number is taken before the lookup is sent, so an answer for an earlier tap finds a
        // different number and is dropped.
        final int forRequest = ++request;
        player.stop();
        setPanelTip(getString(R.string.event_video_looking_up));
        bufferingView.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("eventId", eventId);
        IOTHttpUtil.getInstance().postMapAsyn("/vision/customer/vod/getbyeventid", "2.1.0", params, new NetCall() {
            @Override
            public String success(String data) {
                final String fileName = fileNameOf(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also dropped after the screen was left, because onPause bumps request.
                        if (forRequest != request || !activityExist()) {
                            return;
                        }
                        // Both an unreadable answer (null) and one without a file name end up
                        // here.
                        if (TextUtils.isEmpty(fileName)) {
                            bufferingView.setVisibility(View.GONE);
                            setPanelTip(getString(R.string.event_video_no_video));
                            return;
                        }
                        setPanelTip(null);
                        // The tip is hidden so it does not cover the video, and the file is played
                        // by name for this camera.
                        player.setDataSourceByIPCRecordFileName(iotId, fileName);
                        player.prepare();
                    }
                });
                return data;
            }

            @Override
            public void failed(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forRequest != request || !activityExist()) {
                            return;
                        }
                        bufferingView.setVisibility(View.GONE);
                        // A blank failure text is replaced by the no-video string.
                        setPanelTip(TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())
                                ? getString(R.string.event_video_no_video) : msg);
                    }
                });
            }
        });
    }

    /** The recording's file name in the answer: "fileName" at the top or under "data". */
    private static String fileNameOf(String data) {
        try {
            JSONObject answer = new JSONObject(data);
            String fileName = answer.optString("fileName");
            // The first optJSONObject call only tests that "data" holds an object; the second
            // reads from it.
            if (TextUtils.isEmpty(fileName) && answer.optJSONObject("data") != null) {
                fileName = answer.optJSONObject("data").optString("fileName");
            }
            return fileName;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As on the camera screen, nothing streams while the screen is not in front.
        if (player != null) {
            // Bumping request makes any lookup still in flight drop its answer, so nothing starts
            // playing behind another screen.
            request++;
            player.stop();
            bufferingView.setVisibility(View.GONE);
            setPanelTip(getString(panelTipRes()));
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Released before super.onDestroy and then cleared, so later checks see no player.
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
