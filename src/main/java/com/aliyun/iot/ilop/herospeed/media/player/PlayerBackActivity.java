/*
 * Plays back recordings stored on a camera's card. onCreate keeps the devices from the intent,
 * binds the views and day arrows, makes the VodPlayer and selects the first camera. selectDevice
 * stops any playback, and loadDay asks the camera, page by page through loadPage, for the day's
 * recordings, which showRecords turns into list rows. A tap on a row plays its span, while
 * positionTicker shows the position once a second during playback. query numbers each load so that
 * answers for an older day or camera are dropped.
 */
package com.aliyun.iot.ilop.herospeed.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.aliyun.iot.ilop.herospeed.page.bean.HomeBean;
import com.aliyun.iot.ilop.herospeed.utils.TimeUtils;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Playback of the recordings on a camera's card (the camera screen's playback button: extra
 * "playback", the devices of the page with the selected one first). The recordings of a day
 * (today first; the arrows move a day, never past today) are asked of the camera panel
 * (IPCManager queryCardTimeList, time recordings, 20 a page) and listed by their times; a tap
 * plays that span with the LinkVisual VodPlayer. The device list above switches cameras.
 */
public class PlayerBackActivity extends BaseActivity {

    /** Record type of queryCardTimeList: recordings by time, as the app's other IoT players ask. */
    private static final int RECORD_TYPE_TIME = 2;
    /**
     * Twenty per page and at most twenty pages, so a day lists at most 400 recordings.
     */
    private static final int PAGE_SIZE = 20;
    private static final int MAX_PAGES = 20;

    /**
     * Filled once in onCreate. Its order is the spinner's order, so a spinner position indexes it
     * directly.
     */
    private final List<HomeBean.DeviceBean> devices = new ArrayList<>();
    /**
     * The camera shown. Set by selectDevice and compared by identity in the spinner listener.
     */
    private HomeBean.DeviceBean device;
    private final Calendar day = Calendar.getInstance();
    /** The day's recordings: {begin, end, type}, begin and end in device seconds. */
    private final List<long[]> records = new ArrayList<>();
    /**
     * Row texts at the same index as records. recordAdapter reads this list, so each change is
     * followed by notifyDataSetChanged.
     */
    private final List<String> recordTexts = new ArrayList<>();
    /**
     * Main-thread handler that runs positionTicker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Bumped by each new query, so that late answers of an older one are dropped. */
    private int query;

    private TitleView title;
    private TextureView videoView;
    private ProgressBar bufferingView;
    private TextView positionText;
    private TextView panelTip;
    private TextView dayText;
    private View nextDay;
    private ListView recordList;
    private ArrayAdapter<String> recordAdapter;
    private VodPlayer player;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // After onDestroy has released and cleared the player, a late tick does nothing.
            if (player == null) {
                return;
            }
            positionText.setText(formatSpan(player.getCurrentPosition()) + " / " + formatSpan(player.getDuration()));
            // Reschedules itself only while playing (state 3), so buffering, ending or stopping
            // ends the ticking; the state listener starts it again.
            if (player.getPlayState() == 3) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_player_back);
        Object extra = getIntent().getSerializableExtra("playback");
        // Items that are not DeviceBean or have no iotId are skipped, so every kept device can be
        // queried.
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof HomeBean.DeviceBean && ((HomeBean.DeviceBean) item).iotId != null) {
                    devices.add((HomeBean.DeviceBean) item);
                }
            }
        }

        title = findViewById(R.id.hs_back_title);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no device the screen closes before the other views and the player are set up;
        // player stays null, which onPause and onDestroy check.
        if (devices.isEmpty()) {
            showToast(this, R.string.player_back_no_device);
            finish();
            return;
        }

        videoView = findViewById(R.id.hs_back_video);
        bufferingView = findViewById(R.id.hs_back_buffering);
        positionText = findViewById(R.id.hs_back_position);
        panelTip = findViewById(R.id.hs_back_tip);
        dayText = findViewById(R.id.hs_back_day);
        nextDay = findViewById(R.id.hs_back_next_day);
        findViewById(R.id.hs_back_prev_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        recordList = findViewById(R.id.hs_back_records);
        recordList.setEmptyView(findViewById(R.id.hs_back_empty));
        // simple_list_item_activated_1 together with single choice mode marks the tapped row as
        // activated.
        recordAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, recordTexts);
        recordList.setAdapter(recordAdapter);
        recordList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // records and recordTexts share indexes, so the row position picks its recording.
                play(records.get(position));
            }
        });

        Spinner deviceSpinner = findViewById(R.id.hs_back_device);
        List<String> names = new ArrayList<>();
        for (HomeBean.DeviceBean bean : devices) {
            names.add(nameOf(bean));
        }
        ArrayAdapter<String> deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(deviceAdapter);
        // The spinner is shown only when there is another camera to switch to.
        deviceSpinner.setVisibility(devices.size() > 1 ? View.VISIBLE : View.GONE);
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The identity check skips a selection of the camera already shown, such as the
                // spinner's first item, which selectDevice(devices.get(0)) has already loaded.
                if (devices.get(position) != device) {
                    selectDevice(devices.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The player is made before the first camera is selected, so the player exists before any
        // row can be tapped.
        initPlayer();
        selectDevice(devices.get(0));
    }

    private static String nameOf(HomeBean.DeviceBean bean) {
        return TextUtils.isEmpty(bean.nickName) ? (bean.deviceName == null ? "" : bean.deviceName) : bean.nickName;
    }

    private void initPlayer() {
        player = new VodPlayer(getApplicationContext());
        player.setTextureView(videoView);
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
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
                        // Every state change removes the pending tick and only playing posts a new
                        // one, so at most one ticker runs; when playback ends, a single run shows
                        // the final position.
                        handler.removeCallbacks(positionTicker);
                        if (state == 3) {
                            setPanelTip(null);
                            handler.post(positionTicker);
                        } else if (state == 4) {
                            positionTicker.run();
                        }
                    }
                });
            }
        });
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Completion shows the ended tip; the position text keeps its last value.
                        setPanelTip(getString(R.string.player_back_ended));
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
                        setPanelTip(getString(R.string.player_back_play_failed, e.getCode()));
                    }
                });
            }
        });
    }

    private void selectDevice(HomeBean.DeviceBean bean) {
        // The current day is kept when switching cameras, so the new camera's recordings are
        // loaded for the same date.
        device = bean;
        title.setTitle(nameOf(bean));
        // Playback of the previous camera stops before its list is replaced.
        stopPlaying();
        loadDay();
    }

    private void stopPlaying() {
        // Puts the panel back to its starting look: no ticker, no position, no buffering and the
        // starting tip.
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.stop();
        }
        positionText.setText("");
        bufferingView.setVisibility(View.GONE);
        setPanelTip(getString(R.string.player_back_tip));
    }

    private void loadDay() {
        Calendar today = Calendar.getInstance();
        // A day at or after now is reset to now, so forward taps never pass today; the forward
        // arrow is disabled on today's date.
        if (!day.before(today)) {
            day.setTimeInMillis(today.getTimeInMillis());
        }
        nextDay.setEnabled(!(day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)));
        dayText.setText(TimeUtils.getDateToString(day.getTimeInMillis(), TimeUtils.DAY_PATTERN));
        records.clear();
        recordTexts.clear();
        // The choice is cleared along with the rows so no row of the old day stays marked.
        recordList.clearChoices();
        recordAdapter.notifyDataSetChanged();
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The camera is asked in seconds: begin is local midnight in seconds and end is 86399 s
        // later. For example, midnight at 3600 s gives an end of 89999.
        long begin = start.getTimeInMillis() / 1000L;
        long end = begin + 24 * 3600L - 1;
        showProgressDialog();
        // ++query marks this load, and the found list starts empty and is carried through all
        // pages.
        loadPage(++query, device.iotId, begin, end, 1, new ArrayList<long[]>());
    }

    /** Asks for the recordings from begin on; a full page is followed by the next one. */
    private void loadPage(final int forQuery, final String iotId, final long begin, final long end, final int page,
                          final List<long[]> found) {
        // getDevice(iotId) gives the camera's panel. Its answer comes to onComplete, whose result
        // is parsed as JSON text.
        IPCManager.getInstance().getDevice(iotId).queryCardTimeList(begin, end, PAGE_SIZE, RECORD_TYPE_TIME, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                String error = null;
                int count = 0;
                // last tracks the latest EndTime seen, starting at this page's begin, so the next
                // page can start after it.
                long last = begin;
                if (success && result != null) {
                    try {
                        JSONObject answer = new JSONObject(String.valueOf(result));
                        // Only code 200 is read as a list. Any other code takes the answer's
                        // message as the error; when there is no message, the records read so far
                        // are shown without a toast.
                        if (answer.optInt("code") == 200) {
                            JSONObject data = answer.optJSONObject("data");
                            // The list is read from TimeList, or else from RecordList.
                            JSONArray list = data == null ? null : data.optJSONArray("TimeList");
                            if (list == null && data != null) {
                                list = data.optJSONArray("RecordList");
                            }
                            for (int i = 0; list != null && i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                if (item == null) {
                                    continue;
                                }
                                long from = item.optLong("BeginTime");
                                long to = item.optLong("EndTime");
                                // Every item object is counted, empty spans included, so the
                                // full-page test sees what the camera returned; only spans whose
                                // EndTime is after BeginTime are kept.
                                count++;
                                if (to > from) {
                                    // A missing Type falls back to RECORD_TYPE_TIME; the type is
                                    // passed on to the player in play.
                                    found.add(new long[]{from, to, item.optInt("Type", RECORD_TYPE_TIME)});
                                    last = Math.max(last, to);
                                }
                            }
                        } else {
                            error = answer.optString("message", null);
                        }
                    } catch (JSONException e) {
                        // An unparsable answer becomes the error text as is.
                        error = String.valueOf(result);
                    }
                } else {
                    // On failure the result's text is the error; a null result gives no toast.
                    error = result == null ? null : String.valueOf(result);
                }
                // A full page asks again from one second after the latest end. For example, 20
                // items whose latest EndTime is 5000 start the next page at 5001. A short page, an
                // error, reaching end or hitting the page cap stops the paging.
                if (error == null && count == PAGE_SIZE && last < end && page < MAX_PAGES) {
                    loadPage(forQuery, iotId, last + 1, end, page + 1, found);
                    // The callback for the last page will show the list.
                    return;
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Answers for an older day or camera, or arriving after the screen was
                        // closed, are dropped.
                        if (forQuery != query || !activityExist()) {
                            return;
                        }
                        dismissProgressDialog();
                        if (failure != null) {
                            showToast(PlayerBackActivity.this, getString(R.string.player_back_query_failed, failure));
                        }
                        // Records read before a failure are still listed, along with the toast.
                        showRecords(found);
                    }
                });
            }
        });
    }

    private void showRecords(List<long[]> found) {
        records.clear();
        recordTexts.clear();
        for (long[] record : found) {
            records.add(record);
            // Times are device seconds, multiplied to milliseconds for TimeUtils; for example,
            // {3600, 3660} gives two times one minute apart.
            recordTexts.add(String.format(Locale.getDefault(), "%s - %s",
                    TimeUtils.getDateToString(record[0] * 1000L, "HH:mm:ss"),
                    TimeUtils.getDateToString(record[1] * 1000L, "HH:mm:ss")));
        }
        recordAdapter.notifyDataSetChanged();
    }

    private void play(long[] record) {
        // The ticker is removed and the old stream stopped before the new source is set.
        handler.removeCallbacks(positionTicker);
        player.stop();
        setPanelTip(null);
        // The record's begin, end and type are passed as int.
        player.setDataSourceByIPCRecordTime(device.iotId, (int) record[0], (int) record[1], true, 0, 0, (int) record[2]);
        player.prepare();
    }

    private void setPanelTip(String text) {
        panelTip.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            panelTip.setText(text);
        }
    }

    /** m:ss (or h:mm:ss) of a span in milliseconds. */
    private static String formatSpan(long ms) {
        // Negative positions count as zero. For example, 3725000 ms gives "1:02:05" and 65000 ms
        // gives "1:05".
        long s = Math.max(0, ms) / 1000L;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As on the camera screen, nothing streams while the screen is not in front.
        if (player != null) {
            stopPlaying();
            // The list choice is cleared too, since nothing is playing on return.
            recordList.clearChoices();
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending tick is removed before the player is released.
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
