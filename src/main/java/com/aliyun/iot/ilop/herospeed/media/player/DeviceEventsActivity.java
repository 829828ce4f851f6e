/*
 * Lists one camera's alarm events for a day and leaves what a tap does to subclasses. onCreate
 * binds the shared views and the day arrows. loadDay then resets the lists, bumps query and reads
 * the day's messages page by page through loadPage. showEvents turns them into grid items, and
 * loadPictures fills in their pictures. Every answer is moved to the main thread with
 * runOnUiThread and applied only if its query number still matches, so a day change drops late
 * answers of the previous day. events and eventIds stay aligned by index, and pictureUrls is the
 * map subclasses read by event id.
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.TextureView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlenia.lsplat.bitdog.bean.VideoInfo;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.adapter.CloudVideoAdapter;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.common.appview.recycle.RecyclerViewForEmpty;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm events of one camera, a day at a time (today first; the arrows move a day, never past
 * today): the camera's messages of the IoT message center ("/message/center/push/record/query",
 * type MESSAGE, filtered by iotId), each shown with its time and the event's picture
 * ("/vision/customer/pic/getbyevent"), in CloudVideoAdapter's grid. What a tap on an event does is
 * up to the screen: play its video or show its picture in the panel on top.
 */
abstract class DeviceEventsActivity extends BaseActivity {

    /**
     * Fifty messages a page; together with MAX_PAGES this caps a day at 500 messages.
     */
    private static final int PAGE_SIZE = 50;
    /** At most this many pages of a day are read. */
    private static final int MAX_PAGES = 10;

    /**
     * Set in onCreate from readIotId. It is sent with every query and also used to keep only
     * messages whose own iotId matches.
     */
    protected String iotId;
    /**
     * The panel views are protected so each subclass can show its own one and hide the rest.
     */
    protected TextureView videoView;
    protected ImageView pictureView;
    protected ProgressBar bufferingView;
    protected TextView panelTip;

    private TextView dayText;
    private View nextDay;
    private CloudVideoAdapter adapter;
    /**
     * The day shown. Its time of day is that of the screen's start or of the last clamp to now,
     * and only its date is used for queries.
     */
    private final Calendar day = Calendar.getInstance();
    /** The day's events, newest first, and their event ids at the same index. */
    private final List<VideoInfo> events = new ArrayList<>();
    private final List<String> eventIds = new ArrayList<>();
    /** Full-size picture address of each event that has one, by event id. */
    protected final Map<String, String> pictureUrls = new HashMap<>();
    /** Bumped by each new query, so that late answers of an older one are dropped. */
    private int query;

    /** The camera's iotId, from the starter's extras. */
    protected abstract String readIotId();

    /** The camera's name, from the starter's extras. */
    protected abstract String readName();

    /** The tip shown in the panel before an event is chosen. */
    protected abstract int panelTipRes();

    /** An event was tapped. */
    protected abstract void onEventChosen(String eventId, VideoInfo event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_device_events);
        iotId = readIotId();
        String name = readName();

        TitleView title = findViewById(R.id.hs_events_title);
        title.setTitle(TextUtils.isEmpty(name) ? getString(R.string.event_video_title) : name);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The panel views are bound before the iotId check below, so a subclass's onCreate, which
        // runs after this returns, finds them set; the subclass tests isFinishing to skip its own
        // setup when this screen closes.
        videoView = findViewById(R.id.hs_events_video);
        pictureView = findViewById(R.id.hs_events_picture);
        bufferingView = findViewById(R.id.hs_events_buffering);
        panelTip = findViewById(R.id.hs_events_tip);
        panelTip.setText(panelTipRes());

        dayText = findViewById(R.id.hs_events_day);
        nextDay = findViewById(R.id.hs_events_next_day);
        findViewById(R.id.hs_events_prev_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back only moves the date; loadDay then reloads, and a step forward past
                // today is undone there.
                day.add(Calendar.DAY_OF_MONTH, -1);
                loadDay();
            }
        });
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                loadDay();
            }
        });

        RecyclerViewForEmpty list = findViewById(R.id.hs_events_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setEmptyView(findViewById(R.id.hs_events_empty));
        adapter = new CloudVideoAdapter(this, events);
        adapter.setOnItemClickListener(new CloudVideoAdapter.OnItemClickListener() {
            @Override
            public void itemClick(VideoInfo videoInfo) {
                // The tapped item's index in events is also the index of its event id in eventIds,
                // which may be empty when the message had none.
                int index = events.indexOf(videoInfo);
                if (index >= 0) {
                    onEventChosen(eventIds.get(index), videoInfo);
                }
            }
        });
        list.setAdapter(adapter);

        // Without a camera there is nothing to query, so the screen closes after the toast; the
        // views were already set up.
        if (TextUtils.isEmpty(iotId)) {
            showToast(this, R.string.event_video_no_device);
            finish();
            return;
        }
        loadDay();
    }

    private void loadDay() {
        // A day at or after the current moment is reset to now, so the arrow can never show a
        // future day. For example, from today a tap forward adds a day and this puts it back.
        Calendar today = Calendar.getInstance();
        if (!day.before(today)) {
            day.setTimeInMillis(today.getTimeInMillis());
        }
        // Forward is disabled only on today's date, compared by year and day of year.
        nextDay.setEnabled(!isSameDay(day, today));
        dayText.setText(TimeUtils.getDateToString(day.getTimeInMillis(), TimeUtils.DAY_PATTERN));
        // The old day's items are cleared and shown empty at once, so a tap during loading cannot
        // pick an event of the old day.
        events.clear();
        eventIds.clear();
        pictureUrls.clear();
        adapter.setData(events);
        // The new number marks this query; answers carrying an older one are ignored in
        // showEvents, loadPictures and failed.
        query++;
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The window runs from local midnight to one millisecond before the next midnight, found
        // by adding a calendar day so its length follows the local day.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        showProgressDialog();
        // found starts empty and is passed from page to page, collecting the matching messages.
        loadPage(query, start.getTimeInMillis(), end.getTimeInMillis() - 1, 1, new ArrayList<JSONObject>());
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Reads page pageNo of the day's messages into found, then the next page or the pictures. */
    private void loadPage(final int forQuery, final long startMs, final long endMs, final int pageNo,
                          final List<JSONObject> found) {
        // The request body nests the page, type, camera and time window inside requestDTO; times
        // are in milliseconds, as the window was built.
        Map<String, Object> dto = new HashMap<>();
        dto.put("pageNo", pageNo);
        dto.put("pageSize", PAGE_SIZE);
        dto.put("type", "MESSAGE");
        dto.put("iotId", iotId);
        dto.put("startCreateTime", startMs);
        dto.put("endCreateTime", endMs);
        Map<String, Object> params = new HashMap<>();
        params.put("requestDTO", dto);
        // The body handed to success is parsed as the page itself, with total and data at its top
        // level.
        IOTHttpUtil.getInstance().postMapAsynForFirstData("/message/center/push/record/query", "1.0.1", params, new NetCall() {
            @Override
            public String success(String body) {
                int total = 0;
                try {
                    JSONObject page = new JSONObject(body);
                    total = page.optInt("total");
                    JSONArray data = page.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject message = data.optJSONObject(i);
                        // Messages of other devices are dropped even though iotId was asked for,
                        // so found can be shorter than the pages read.
                        if (message != null && iotId.equals(message.optString("iotId"))) {
                            found.add(message);
                        }
                    }
                    // Another page is read only when this one came back full, total says more
                    // exist and the cap is not reached. For example, with total 120: page 1 gives
                    // 50 (50 < 120), page 2 gives 50 (100 < 120), and page 3 gives 20, which ends
                    // the list.
                    if (data != null && data.length() == PAGE_SIZE && pageNo * PAGE_SIZE < total && pageNo < MAX_PAGES) {
                        loadPage(forQuery, startMs, endMs, pageNo + 1, found);
                        // The call for the last page, not this one, will show the events.
                        return body;
                    }
                } catch (JSONException e) {
                    // an unreadable page ends the list with what was read
                }
                // Reached both on the last page and after an unreadable one; found holds what the
                // earlier pages gave.
                showEvents(forQuery, found);
                return body;
            }

            @Override
            public void failed(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed page shows only a toast, and messages from earlier pages of
                        // this query are not listed. A blank message text is replaced by the
                        // network error string.
                        if (forQuery != query || !activityExist()) {
                            return;
                        }
                        dismissProgressDialog();
                        showToast(DeviceEventsActivity.this, TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim())
                                ? getString(R.string.network_error) : msg);
                    }
                });
            }
        });
    }

    private void showEvents(final int forQuery, final List<JSONObject> messages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (forQuery != query || !activityExist()) {
                    return;
                }
                dismissProgressDialog();
                // ids collects only non-empty event ids for the picture query, while eventIds
                // keeps one entry per event, empty ones included, to stay aligned with events.
                List<String> ids = new ArrayList<>();
                for (JSONObject message : messages) {
                    // gmtCreate is in milliseconds, so 90500, for example, becomes the text "90";
                    // a missing gmtCreate gives "0".
                    VideoInfo info = new VideoInfo();
                    // CloudVideoAdapter shows beginTime as seconds.
                    info.beginTime = String.valueOf(message.optLong("gmtCreate") / 1000L);
                    info.iotId = iotId;
                    String eventId = eventIdOf(message);
                    events.add(info);
                    eventIds.add(eventId);
                    if (!TextUtils.isEmpty(eventId)) {
                        ids.add(eventId);
                    }
                }
                // The grid is refreshed with the filled list before the pictures arrive.
                adapter.setData(events);
                loadPictures(forQuery, ids);
            }
        });
    }

    /** The message's event id: its own field, else the one in extData.extParam. */
    private static String eventIdOf(JSONObject message) {
        // optString turns a JSON null into the text "null", so isNull is checked too before the
        // field is taken as an id.
        String eventId = message.optString("eventId");
        if (!TextUtils.isEmpty(eventId) && !message.isNull("eventId")) {
            return eventId;
        }
        JSONObject extData = message.optJSONObject("extData");
        if (extData != null) {
            try {
                // extParam holds JSON as a string and is parsed a second time. A missing extParam
                // reads as "{}" and gives "", and unparsable text also gives "".
                return new JSONObject(extData.optString("extParam", "{}")).optString("eventId");
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    /** Fills in each event's picture address; events without a picture keep the placeholder. */
    private void loadPictures(final int forQuery, List<String> ids) {
        // With no ids no request is made, and every event keeps its placeholder.
        if (ids.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("eventIds", ids);
        IOTHttpUtil.getInstance().postMapAsyn("/vision/customer/pic/getbyevent", "2.1.0", params, new NetCall() {
            @Override
            public String success(String body) {
                // Maps each event id to {thumbUrl, picUrl}; a later entry for the same id replaces
                // an earlier one.
                final Map<String, String[]> pictures = new HashMap<>();
                try {
                    JSONArray list = new JSONObject(body).optJSONArray("pictureList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject picture = list.optJSONObject(i);
                        if (picture != null) {
                            pictures.put(picture.optString("eventId"),
                                    new String[]{picture.optString("thumbUrl"), picture.optString("picUrl")});
                        }
                    }
                } catch (JSONException e) {
                    // An unreadable answer leaves every picture unset.
                    return body;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (forQuery != query || !activityExist()) {
                            return;
                        }
                        // The lookup goes by the event id at each index, so events that share an
                        // id all get the same picture.
                        for (int i = 0; i < events.size(); i++) {
                            String[] urls = pictures.get(eventIds.get(i));
                            if (urls != null) {
                                // The grid prefers the thumbnail and the full view prefers the
                                // picture, each falling back on the other. For example, an empty
                                // thumbUrl with picUrl set gives picUrl to both.
                                events.get(i).snapshotUrl = TextUtils.isEmpty(urls[0]) ? urls[1] : urls[0];
                                pictureUrls.put(eventIds.get(i), TextUtils.isEmpty(urls[1]) ? urls[0] : urls[1]);
                            }
                        }
                        adapter.setData(events);
                    }
                });
                return body;
            }

            @Override
            public void failed(String msg) {
                // The events stay listed with the placeholder picture.
            }
        });
    }

    /** Shows the panel's tip with text, or hides it for null. */
    protected void setPanelTip(String text) {
        // GONE rather than INVISIBLE, so the hidden tip takes no room in the panel.
        panelTip.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            panelTip.setText(text);
        }
    }
}
