/*
 * Shows one alarm event's device name, type, time and picture. readEvent turns either a serialized
 * IEventMsg or a push's string extras into the event. onCreate closes the screen when neither is
 * there, and onNewIntent swaps in a newer event. showEvent then fills the views, and showImage
 * loads the picture with Glide on the UI thread; it is public and callable from any thread so a
 * picture found later can still be shown. The IoT subclass reuses all of this and switches the
 * picture source through setIotPage.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.apptools.TimeUtil;
import com.common.apptools.log.KLog;
import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.lsbtvapp.ui.page.IotEventDetailActivity;
import com.fenlenia.lsplat.work.mode.EventMsgInfo;
import com.fenlenia.lsplat.work.mode.IEventMsg;
import com.fenlenia.lsplat.work.mode.IotEventMsgInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One alarm event: its picture, the device that raised it, the alarm type and the time.
 *
 * Started by EventGroupAdapter through {@link #start} with the tapped event (an IoT event opens
 * the IoT subclass, which fetches a missing picture itself), and by a push notification: the
 * action "&lt;package name&gt;.EventDetailActivity" (FCM, every data entry as a string extra) or
 * LoadingActivity, with the event id in "am_id" and "bt_from_mob_push". A push hands only what
 * its data carries, so the event is read from the extras "am_id", "device_id", "device_name",
 * "type", "create_time" (ms) and "pic" that are present.
 */
public class EventDetailActivity extends BaseActivity {

    /** The IEventMsg handed in by {@link #start}. */
    public static final String EVENT_MSG_KEY = "event_detail_msg";

    private TitleView mTitle;
    private ImageView mImage;
    private TextView mNoPicture;
    private TextView mDeviceName;
    private TextView mType;
    private TextView mTime;

    private IEventMsg eventMsg;
    /**
     * Stays false on this class's own screens; only the IoT subclass sets it.
     */
    private boolean iotPage = false;

    public static void start(Context context, IEventMsg msg) {
        // A null context or message starts nothing.
        if (context == null || msg == null) {
            return;
        }
        Intent intent = new Intent(context, msg.isIotDevice() ? IotEventDetailActivity.class : EventDetailActivity.class);
        intent.putExtra(EVENT_MSG_KEY, msg);
        // On Android, starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Set by the IoT subclass before super.onCreate: the picture is then the IoT picture URL. */
    public void setIotPage(boolean iotPage) {
        this.iotPage = iotPage;
    }

    public boolean isIotPage() {
        return iotPage;
    }

    public IEventMsg getEventMsg() {
        return eventMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        // initView runs before readEvent, so the views exist even when the screen then closes for
        // lack of an event.
        initView();
        eventMsg = readEvent(getIntent());
        if (eventMsg == null) {
            finish();
            return;
        }
        showEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second notification tapped while this screen is open shows that event instead.
        IEventMsg msg = readEvent(intent);
        // An intent without a readable event keeps the event already shown.
        if (msg != null) {
            eventMsg = msg;
            showEvent();
        }
    }

    private void initView() {
        mTitle = findViewById(R.id.event_detail_title);
        mImage = findViewById(R.id.event_detail_img);
        mNoPicture = findViewById(R.id.event_detail_no_pic);
        mDeviceName = findViewById(R.id.event_detail_device_name);
        mType = findViewById(R.id.event_detail_type);
        mTime = findViewById(R.id.event_detail_time);
        mTitle.setTitle(getString(R.string.event_detail_title));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private IEventMsg readEvent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // An event handed in by start wins; the push extras are read only when it is absent.
        Object msg = intent.getSerializableExtra(EVENT_MSG_KEY);
        if (msg instanceof IEventMsg) {
            return (IEventMsg) msg;
        }
        // am_id is required; without it the intent is not treated as a push event.
        if (!intent.hasExtra("am_id")) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // Extras that are absent or not strings are left out of the JSON, so
            // EventMsgInfo.parse sees only what the push carried.
            for (String key : new String[]{"am_id", "device_id", "device_name", "type", "create_time", "pic"}) {
                String value = intent.getStringExtra(key);
                if (value != null) {
                    json.put(key, value);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        KLog.getInstance().d("EventDetailActivity push event %s", json).print();
        return EventMsgInfo.parse(json);
    }

    private void showEvent() {
        String name = eventMsg.getDevice_name();
        // IoT events show getDevice_name2 in place of getDevice_name.
        if (eventMsg instanceof IotEventMsgInfo) {
            name = ((IotEventMsgInfo) eventMsg).getDevice_name2();
        }
        mDeviceName.setText(name);
        mType.setText(eventType(eventMsg.getType(), eventMsg.isIotDevice()));
        mTime.setText(TimeUtil.getStringToDate(eventMsg.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        // Both checks are needed: iotPage selects the IoT picture URL, and the cast needs the
        // event to be an IotEventMsgInfo. In every other case getPic is used.
        if (iotPage && eventMsg instanceof IotEventMsgInfo) {
            showImage(((IotEventMsgInfo) eventMsg).getPicUrl());
        } else {
            showImage(eventMsg.getPic());
        }
    }

    /** Shows the picture at url, or the "no picture" text for an empty url. Any thread. */
    public void showImage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted work can run after finish, and then the view is left alone.
                if (isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    // The old picture is cleared so an event without one does not keep showing the
                    // previous event's picture.
                    mImage.setImageDrawable(null);
                    mNoPicture.setVisibility(View.VISIBLE);
                    return;
                }
                // The placeholder stands in until Glide delivers the picture, and dontAnimate
                // skips the fade.
                mNoPicture.setVisibility(View.GONE);
                Glide.with(EventDetailActivity.this)
                        .load(url)
                        .placeholder(R.drawable.event_group_zhanwei_img)
                        .dontAnimate()
                        .into(mImage);
            }
        });
    }

    /**
     * The alarm type's text, as the event list shows it: IoT type N is iot_event_type[N-1], other
     * type N (1..25, 25 as 24) is alarm_array[N-1]; anything else is the generic alarm text.
     */
    private String eventType(String type, boolean isIot) {
        String text = "";
        try {
            // A null type parses "" and throws, like any non-number, which gives the generic text.
            // For a non-IoT event, "25" or any higher number becomes 24 and shows alarm_array[23],
            // and " 3 " trims to 3 and shows element 2. "0", or an IoT number past the array's
            // length, falls through to the generic text.
            int index = Integer.parseInt(type == null ? "" : type.trim());
            String[] names = getResources().getStringArray(isIot ? R.array.iot_event_type : R.array.alarm_array);
            if (!isIot) {
                index = Math.min(index, 24);
            }
            if (index > 0 && index <= names.length) {
                text = names[index - 1];
            }
        } catch (NumberFormatException e) {
            text = "";
        }
        return TextUtils.isEmpty(text) ? getString(R.string.alarm_str) : text;
    }
}
