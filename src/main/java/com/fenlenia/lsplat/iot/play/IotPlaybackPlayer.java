/*
 * Plays back a camera's stored recordings for one day through the LinkVisual VodPlayer, behind the
 * PlayerIml interface. start(long) turns the requested time into day bounds and calls play(),
 * which builds a fresh player and view on the HsPlayerControl queue and asks the device for its
 * properties. The properties reply starts a paged record search, and the first page that holds
 * files calls realPlay to point the player at the earliest file and prepare it; onPrepared then
 * starts it. While playing, a single-thread scheduler polls the position every 250 ms and reports
 * it as absolute time, and seek maps absolute time back to an offset in the file. stop and release
 * queue their teardown on the same HsPlayerControl queue, and status goes through changeStatus
 * with base values 1, 2, 4 and 8 and flag bits 0x10 for sound and 0x40 for recording.
 */
package com.fenlenia.lsplat.iot.play;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Package-private, so instances come from this package; start(long) does nothing until getDevice()
 * returns a device.
 */
class IotPlaybackPlayer extends PlayerIml {

    /**
     * Property keys of a device's properties reply; of these, only DEVICE_RECORDTYPES is read in
     * this class, by streamCallback.
     */
    public static final String DEVICE_MAIN_STREAM = "MainStreamProperty"; // 主码流
    public static final String DEVICE_SUB_STREAM = "SubStreamProperty"; //副码流,
    public static final String DEVICE_THIRD_STREAM = "ThirdStreamProperty";
    public static final String DEVICE_AUDIO = "AudioProperty"; //声音属性

    public static final String DEVICE_RECORDTYPES = "DeviceRecordTypes"; //当前支持的录像类型

    private static final String TAG = "IotVodPlayer";
    /**
     * Page size for queryCardTimeList; a reply with this many entries or more makes searchRecord
     * ask again, starting from the last entry's end time.
     */
    private final static int MAX_SEARCH_SIZE = 20;
    private final static int SDK_STORAGE_RECORD_ANY = 0xFF; //所有录像和点播

    /**
     * Bit flags for record types; searchRecord queries only SDK_LV_STORAGE_RECORD_TIME (0x02), and
     * SDK_STORAGE_RECORD_ANY sets all eight bits.
     */
    private final static int SDK_LV_STORAGE_RECORD_NULL = 0x00;
    private final static int SDK_LV_STORAGE_RECORD_MOTION_ALARM = 0x01; //移动侦测
    private final static int SDK_LV_STORAGE_RECORD_TIME = 0x02; //时间
    private final static int SDK_LV_STORAGE_RECORD_IO = 0x04;
    private final static int SDK_LV_STORAGE_RECORD_IO_ALARM = 0x08;
    private final static int SDK_LV_STORAGE_RECORD_SMART = 0x10; // 智能录像

    private final static int LV_DEVICE_VOL_CLOSE = 0;
    private final static int LV_DEVICE_VOL_OPEN = 8;
    /**
     * Replaced by every play() call and read from the scheduler thread by updateTime as well as
     * from the player callbacks; it stays null until the first play() task has run.
     */
    private VodPlayer player;
    private ZoomableTextureView zoomableTextureView;
    /**
     * Record type codes collected from the DeviceRecordTypes property; entries are appended on
     * every properties reply and never cleared in this class.
     */
    private List<Integer> stream = new ArrayList<>();

    /**
     * Start of the playing file, set by realPlay from the first file; getIotCurrentPosition and
     * seek both multiply it by 1000 to get the millisecond base for position conversion.
     */
    private int startPlayTime;
    /**
     * Day bounds in milliseconds set by start(long): local midnight and 23:59:59 of the chosen
     * day, each shifted by the raw time zone offset.
     */
    private long startTime;
    private long endTime;
    /**
     * Accumulates files over all search pages; start(long) replaces it with an empty list, and an
     * empty list is what lets the first non-empty page start playback.
     */
    private List<TVideoFile> recordFileList = new ArrayList<>();

    /**
     * Set when the player reports state 3 (playing); never reset in this class.
     */
    private boolean hasPlayReady = false;
    private boolean startPlay = false;
    /**
     * One thread drives updateTime; release shuts it down, and play() builds a new one in that
     * case, because a shut-down executor rejects new schedules.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * The single pending progress ticker; null means none is scheduled, which is how the state
     * listener avoids scheduling a second one.
     */
    private ScheduledFuture<?> scheduledFuture = null;

    /**
     * Main-looper handler whose handleMessage adds nothing to the default behaviour.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    IotPlaybackPlayer() {
    }

    @Override
    public View getPlayView() {
        return zoomableTextureView;
    }

    /**
     * Handles the device properties reply. It needs success, a non-empty result whose JSON has
     * code 200 and data.DeviceRecordTypes.value; it then collects the integer entries and starts
     * the day search. Any other shape returns quietly, and exceptions inside the data block are
     * swallowed, so neither a search nor an error callback follows.
     */
    private IPanelCallback streamCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean isSuccess, Object ret) {
            if (!isSuccess || ret == null || "".equals(String.valueOf(ret))) {
                return;
            }
            JSONObject retJson = JSONObject.parseObject(String.valueOf(ret));
            if (!retJson.containsKey("code")) return;
            if (retJson.getInteger("code") != 200) return;
            HSLog.d("debug IotLivePlay getProperties response = " + retJson.toJSONString());
            if (retJson.containsKey("data")) {
                try {
                    JSONObject data = retJson.getJSONObject("data");
                    //获取设备支持的录像类型
                    if (data.containsKey(DEVICE_RECORDTYPES)) {
                        JSONObject resolutionJson = data.getJSONObject(DEVICE_RECORDTYPES);
                        if (resolutionJson.containsKey("value")) {
                            JSONArray jsonArray = resolutionJson.getJSONArray("value");
                            if (jsonArray != null) {
                                // Only values that fastjson parsed as Integer are kept; longs,
                                // strings and nulls are skipped.
                                for (Object json : jsonArray) {
                                    if (json != null && json instanceof Integer) {
                                        stream.add((Integer) json);
                                    }
                                }
                            }
                            //搜索录像记录
                            HSLog.d("debug iot play search stream ret = " + String.valueOf(stream));
                            // The search is started only from here and from its own paging, after
                            // play() has built the player, so the player exists when realPlay
                            // runs.
                            searchRecord(startTime, endTime);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Progress ticker run on the scheduler thread: while the player is in state 3 and files are
     * known, it reports the absolute time to the info listener, so that listener is called off the
     * main thread. Once the player reaches state 4 the ticker cancels itself.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // 状态 3: 播放中, 4: 播放完成
            if (getOnInfoListener() != null && recordFileList != null && recordFileList.size() > 0 && player.getPlayState() == 3) {
                long time = getIotCurrentPosition();
                HSLog.d("debug iot play search record " + "Runnable updateTime time = " + time);
                getOnInfoListener().playbackProcess(time);
            } else if (player.getPlayState() == 4) {
                //播完就清除掉这个进度显示
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
            }
        }
    };

    /**
     * Maps the player's in-file position to absolute time: the file start in ms, minus the zone
     * offset at that instant, plus the position. Example in UTC+8 with startPlayTime 1,000,000:
     * the base is 1,000,000,000 − 28,800,000 = 971,200,000, so position 5,000 gives 971,205,000.
     * Without a player it returns the day start.
     */
    private long getIotCurrentPosition() {
        if (player == null) {
            return startTime;
        }
        long position = player.getCurrentPosition();
        HSLog.d("debug iot play search record " + "getIotCurrentPosition getCurrentPosition = " + position);
        TimeZone timeZone = TimeZone.getDefault();
        long timeT = this.startPlayTime * 1000L;
        long offset = timeZone.getOffset(timeT);
        return position + (timeT - offset);
    }

    /**
     * Runs its setup as a task on the HsPlayerControl queue; each call builds a new player and
     * view and assigns them over the fields, then wires every listener before any data source is
     * set.
     */
    private void play() {
        HSLog.d("debug iot play search record " + "realPlay play");
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
                player = new VodPlayer(HsPlayerControl.getInstance().getApplicationContext());
                zoomableTextureView = new ZoomableTextureView(HsPlayerControl.getInstance().getApplicationContext());

                // Black when stopped, stretched and muted by default; switchSoundOn and
                // switchSoundOff later toggle the volume and the 0x10 status flag.
                player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                //设置默认拉伸模式
                player.setVideoScalingMode(1);
                //默认静音
                player.setVolume(0);
                zoomableTextureView.setMaxScale(4.f);
                player.setTextureView(zoomableTextureView);
                // Playback begins only after realPlay's prepare() completes, and realPlay in turn
                // waits for the record search.
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        HSLog.d("debug iot play search record " + "realPlay onPrepared");
                        player.start();
                    }
                });
                // On a player error the view is cleared, then stop() and release() run, then the
                // error listener hears code -1; release shuts the scheduler down, so a later
                // start(long) relies on play() recreating it.
                player.setOnErrorListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener() {
                    @Override
                    public void onError(PlayerException e) {
                        HSLog.d("debug iot play search record " + "realPlay PlayerException e = "
                                + (e == null ? "null" : e.getMessage()));
                        player.clearTextureView();
                        stop();
                        release();
                        if (getOnErrorListener() != null) {
                            getOnErrorListener()
                                    .onError(IotPlaybackPlayer.this, -1, 0);
                        }
                    }
                });
                player.setOnPlayerStateChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener() {
                    @Override
                    public void onPlayerStateChange(int i) {
                        HSLog.d("debug iot play search record " + "realPlay onPlayerStateChange state = " + i);
                        boolean isHas = hasPlayReady;
                        if (i == 3) {
                            hasPlayReady = true;
                        }

                        // 状态 1: 空闲, 2: 已准备, 3: 播放中, 4: 播放完成
                        if (((i == 2) || (i == 3))
                                && scheduledFuture == null) {
                            scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(updateTime, 100, 250, TimeUnit.MILLISECONDS); // 更新时间
                        }
                        if (((i == 4) || (i == 1)) && scheduledFuture != null) {
                            //播完就清除掉这个进度显示
                            scheduledFuture.cancel(true);
                            scheduledFuture = null;
                        }
                    }
                });

                player.setOnRenderedFirstFrameListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        // Status 4 is the same local value that switchPlayStatus gives for player
                        // state 3.
                        changeStatus(4);
                        HSLog.d("debug iot play search record " + "realPlay onRenderedFirstFrame ");
                        if (getOnRenderedFirstFrameListener() != null) {
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                        }
                    }
                });

                player.setOnVideoSizeChangedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        HSLog.d("debug iot play search record " + "realPlay onVideoSizeChanged width = %d , height = %d", width, height);
                        // The size is stored in the inherited width and height fields before the
                        // listener is told.
                        IotPlaybackPlayer.this.width = width;
                        IotPlaybackPlayer.this.height = height;
                        if (getOnVideoSizeChangedListener() != null) {
                            getOnVideoSizeChangedListener().onVideoSizeChanged(IotPlaybackPlayer.this, width, height);
                        }
                    }
                });

                // At the end of the file, playback is torn down completely; only the first file
                // found is played here.
                player.setOnCompletionListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        HSLog.d("debug iot play search record " + "realPlay onCompletion");
                        player.clearTextureView();
                        stop();
                        release();
                    }
                });
                // Status 2 is set before the properties request, and that request is what leads to
                // searchRecord and then to realPlay.
                changeStatus(2);
                IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId())
                        .getProperties(streamCallback);
            }
        }, 3);
    }

    @Override
    public void start() {

    }

    @Override
    public void start(long timeSeconds) {
        // Without a device nothing happens and no listener is called.
        if (getDevice() == null) return;
        startPlay = true;
        // Resetting to an empty list is what lets the first non-empty page of the new search call
        // realPlay.
        recordFileList = new ArrayList<>();
        startTime = timeSeconds;
        Calendar calendar = Calendar.getInstance();
        // A zero time means today: the calendar is set to now and its clock fields to midnight;
        // any other value is taken as epoch milliseconds.
        if (startTime == 0) {
            if (startTime > 0) {
                calendar.setTimeInMillis(startTime);
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        } else {
            calendar.setTimeInMillis(startTime);
        }

        // getTime changes the shared calendar, so the two calls give midnight and then 23:59:59 of
        // the same date, 86,399,000 ms apart on a day without a clock change; both are then
        // shifted by the raw offset, e.g. 28,800,000 ms in UTC+8.
        int offset = TimeZone.getDefault().getRawOffset();
        startTime = (getTime(calendar, "00", "00", "00") + offset);
        endTime = (getTime(calendar, "23", "59", "59") + offset);
        // Playback itself is asynchronous: play() only queues the setup and the properties
        // request.
        play();
    }

    @Override
    public void stop() {
        // Without a player this returns before changing status.
        if (player == null) return;
        // Status changes to 1 at once, while stopping the recording and the player happens later
        // on the HsPlayerControl queue.
        changeStatus(1);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isRecording()) {
                    stopRecord();
                }
                if (player != null) {
                    player.stop();
                }
            }
        }, 1);
    }

    @Override
    public void openTalk() {

    }

    @Override
    public void stopTalk() {

    }

    @Override
    public void switchStream(int stream) {

    }

    @Override
    public void takePhoto(File f) {
        // The snapshot is taken only when a player exists; otherwise the call does nothing.
        if (player != null) {
            player.snapShotToFile(f);
        }
    }

    @Override
    public void startRecord(File f) {
        if (player == null) {
            return;
        }
        player.startRecordingContent(f);
        // The value passed keeps the current status bits and adds 0x40 for recording.
        changeStatus(getStatus() | 0x40);
    }

    @Override
    public void stopRecord() {
        player.stopRecordingContent();
        // Clears only bit 0x40; stop and release check isRecording before calling this.
        changeStatus(getStatus() & ~0x40);
    }

    @Override
    public void switchSoundOn() {
        if (player == null) {
            return;
        }
        // Volume 1 with flag 0x10 marks sound on; switchSoundOff sets volume 0 and clears the
        // flag.
        player.setVolume(1);
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        if (player == null) {
            return;
        }
        player.setVolume(0);
        changeStatus(getStatus() & ~0x10);
    }

    @Override
    public void release() {
        // Status 8 is set and the ticker and scheduler stopped right away, while stopping the
        // recording and releasing the player are queued on the HsPlayerControl queue.
        changeStatus(8);
        super.release();
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        // A later play() sees isShutdown and builds a new scheduler before the next ticker is
        // needed.
        scheduledExecutorService.shutdown();
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isRecording()) {
                    stopRecord();
                }
                if (player != null) {
                    player.release();
                }
            }
        }, 1);
    }

    @Override
    public void ptz(int action, int speed) {

    }

    @Override
    public void seek(long timeSeconds) {
        // Acts only while the player is in state 3; after conversion the target must fall inside
        // the current file, or the call is ignored. Example with base 971,200,000 and duration
        // 60,000: target 971,230,000 gives 30,000 and seeks, while 971,300,000 gives 100,000 and
        // is dropped.
        if (player == null || (player.getPlayState() != 3)) {
            return;
        }
        long total_length = player.getDuration();
        HSLog.d("debug iot play search record " + "seekTo duration = " + player.getDuration());
        HSLog.d("debug iot play search record " + "seekTo positionTime = " + timeSeconds);
        TimeZone timeZone = TimeZone.getDefault();
        long timeT = this.startPlayTime * 1000L;
        long offset = timeZone.getOffset(timeT);
        long start = timeT - offset;
        // This turns the absolute target back into a position within the file, as the exact
        // inverse of getIotCurrentPosition.
        long zero_time = timeSeconds - start;
        HSLog.d("debug iot play search record " + "seekTo zero time = " + start);
        HSLog.d("debug iot play search record " + "seekTo zero seek time = " + zero_time);
        if (zero_time >= 0 && zero_time <= total_length) {
            player.seekTo(zero_time);
        }
    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }

    // 播放器状态转换为本地状态值
    private int switchPlayStatus(int realStatus) {
        // Player states 1, 2, 3 and 4 map to local values 1, 2, 4 and 8; any other state gives 0.
        int status = 0;
        switch (realStatus) {
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 4;
                break;
            case 4:
                status = 8;
                break;
        }
        return status;
    }

    /**
     * Sets hour, minute and second on the given calendar, changing it, and returns its epoch
     * milliseconds; date and millisecond fields stay as they were, and non-decimal strings make
     * parseInt throw.
     */
    private long getTime(Calendar calendar, String hour, String minute, String second) {
        int h = Integer.parseInt(hour);
        int mi = Integer.parseInt(minute);
        int s = Integer.parseInt(second);
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, mi);
        calendar.set(Calendar.SECOND, s);
        return calendar.getTimeInMillis();
    }


    /**
     * Queries the device for time recordings in [startTime, stopTime], sent in seconds after
     * dividing the millisecond bounds by 1000, at most 20 per reply, and merges them into
     * recordFileList.
     */
    private void searchRecord(long startTime, long stopTime) {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId())
                .queryCardTimeList(startTime / 1000L, stopTime / 1000L, MAX_SEARCH_SIZE, SDK_LV_STORAGE_RECORD_TIME, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isOk, final Object ret) {
                        HSLog.d("debug iot play search record ret = " + ret);
                        if (isOk) {
                            if (ret != null) {
                                String jsonStr = String.valueOf(ret);
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    try {
                                        org.json.JSONObject retJson = new org.json.JSONObject(jsonStr);
                                        final int code = retJson.optInt("code");
                                        if (code == 200) {
                                            org.json.JSONObject data = retJson.optJSONObject("data");
                                            if (data != null) {
                                                org.json.JSONArray recordArray = null;
                                                if (data.has("TimeList")) {
                                                    recordArray = data.optJSONArray("TimeList");
                                                } else if (data.has("RecordList")) {
                                                    recordArray = data.optJSONArray("RecordList");
                                                }
                                                if (recordArray != null) {
                                                    //搜索到录像文件列表
                                                    List<TVideoFile> vodList = new ArrayList<>();
                                                    long ret_end_time = 0;
                                                    for (int i = 0; i < recordArray.length(); i++) {
                                                        org.json.JSONObject timeJson = recordArray.optJSONObject(i);
                                                        TVideoFile video = TVideoFile.parse(timeJson);
                                                        if (video != null) {
                                                            // A file that starts inside the window has its end
                                                            // cut to stopTime if it runs past it; files that
                                                            // start outside the window are kept unchanged.
                                                            if (video.getStartTime() >= startTime && video.getStartTime() <= stopTime) {
                                                                if (video.getEndTime() < startTime) {
                                                                    continue;
                                                                }
                                                                if (video.getEndTime() > stopTime) {
                                                                    video.endTime.setTimeInMillis(stopTime);
                                                                }
                                                            }
                                                            // ret_end_time is the end of the last file in reply
                                                            // order, taken after clipping and before sorting,
                                                            // and it is where the next page begins.
                                                            ret_end_time = video.getEndTime();
                                                            vodList.add(video);
                                                        }
                                                    }
                                                    if (vodList.size() > 0) {
                                                        //先进行排序
                                                        Collections.sort(vodList, new Comparator<TVideoFile>() {
                                                            @Override
                                                            public int compare(TVideoFile o1, TVideoFile o2) {
                                                                if (o1 == null || o2 == null) return 0;
                                                                return Long.compare(o1.getStartTime(), o2.getStartTime());
                                                            }
                                                        });
                                                    }
                                                    boolean needPlay = false;
                                                    // Playback starts only from the first page with
                                                    // files, because after that the list is no longer
                                                    // empty.
                                                    if (recordFileList.size() == 0 && vodList.size() > 0) {
                                                        needPlay = true;
                                                    }
                                                    recordFileList.addAll(vodList);

                                                    if (needPlay) {
                                                        realPlay();
                                                    }
                                                    //还能搜索
                                                    if (vodList.size() >= MAX_SEARCH_SIZE) {
                                                        searchRecord(ret_end_time, stopTime);
                                                    }
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        //录像文件列表搜索完毕
                        if (recordFileList.size() <= 0) {
                            //没有录像文件，直接返回错误
                            startPlay = false;
                            if (getOnErrorListener() != null) {
                                getOnErrorListener()
                                        .onError(IotPlaybackPlayer.this, 10022, 0);
                            }
                        } else {
                            //去回调给上层进行展示
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().playbackSearchRecordFiles(recordFileList);
                            }
                        }
                    }
                });
    }

    /**
     * Points the player at the first non-null file, from its device start time to its end time
     * with its file type (default 2), and prepares it; onPrepared then starts playback.
     */
    private void realPlay() {
        if (recordFileList.size() > 0) {
            int end = 0;
            int type = 2;
            for (TVideoFile video : recordFileList) {
                if (video != null) {
                    // Cast to int; getIotCurrentPosition and seek multiply this value by 1000 to
                    // get milliseconds.
                    startPlayTime = (int) video.getStartDeviceTime();
                    end = (int) video.getEndDeviceTime();
                    type = video.getFileType();
                    break;
                }
            }
            HSLog.d("debug iot play search record " + "realPlay start = " + startPlayTime);
            player.setDataSourceByIPCRecordTime(
                    getDevice().hsPlayerDevicePlatformId(), startPlayTime, end, true, 0, 0,
                    type);
            player.prepare();
        }
    }
}
