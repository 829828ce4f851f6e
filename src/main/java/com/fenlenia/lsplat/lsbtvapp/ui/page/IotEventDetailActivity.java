/*
 * Event detail screen for IoT events, built on EventDetailActivity in IoT mode. When the event has
 * no image URL, it requests the event's pictures with command 2083 and shows a progress dialog.
 * The reply arrives through an EventBus subscriber. On success, the first picture's times and URLs
 * are copied into the event message and shown through the parent's showImage; on failure,
 * handleError receives the code, command and payload.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenlenia.lsplat.bitdog.ui.activity.EventDetailActivity;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.mode.Result;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IotEventDetailActivity extends EventDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the flag is already in place during the parent's
        // setup.
        setIotPage(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            super.showImage(url);
        } else {

            // The cast requires getEventMsg to hold an IotEventMsgInfo here, otherwise it throws
            // ClassCastException.
            IotEventMsgInfo msg = (IotEventMsgInfo) getEventMsg();

            // For example, iotId "abc" and eventId "7" produce {"iotId":"abc","eventIds":[7]},
            // with the event id placed unquoted.
            String jsonStr = String.format("{\"iotId\":\"%s\",\"eventIds\":[%s]}", msg.getIotId(), msg.getEventId());
            showProgressDialog();
            BitdogInterface.getInstance().exec(2083, jsonStr, 1);
        }
    }

    /**
     * Receives every Result posted on the bus but acts only on command 2083, and dismisses the
     * progress dialog whatever the exec code.
     */
    @Subscribe
    public void getResultForEventMsg(final Result result) {
        if (result == null) {
            return;
        }
        if (result.getCmd() == 2083) {
            dismissProgressDialog();
            if (result.getExecResult() == 0) {
                // The JSON is parsed, and showImage called, on the main thread (post type 3).
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Object o = result.getObj();
                        if (o == null) {
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            // An unparseable payload is printed, and the null check below then
                            // drops it.
                            jsonObject = new JSONObject(o.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            return;
                        }
                        JSONArray jsonArray = jsonObject.optJSONArray("pictureList");
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            return;
                        }
                        IotEventMsgInfo iotMsg = (IotEventMsgInfo) getEventMsg();
                        // Only the first picture is used. The base showImage displays it, or the
                        // "no picture" text if picUrl is empty, instead of fetching again.
                        JSONObject imgObj = jsonArray.optJSONObject(0);
                        iotMsg.setPictureTime(imgObj.optString("pictureTime"));
                        iotMsg.setPictureTimeUTC(imgObj.optString("pictureTimeUTC"));
                        iotMsg.setPicUrl(imgObj.optString("picUrl"));
                        iotMsg.setThumbUrl(imgObj.optString("thumbUrl"));
                        // IotEventDetailActivity.super is needed to reach the parent's method from
                        // inside the anonymous Runnable.
                        IotEventDetailActivity.super.showImage(imgObj.optString("picUrl"));
                    }
                }, 3);
            } else {
                handleError(result.getExecResult(), result.getCmd(), result.getObj());
            }
        }
    }
}
