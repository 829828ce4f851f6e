/*
 * Plays back a day of recordings stored on an IoT camera's card through the LinkVisual VodPlayer,
 * and takes snapshots and local recordings of what is shown. play(IotDevice, long) fixes a one-day
 * window and posts creation of the player and its zoomable view. It then asks for the device's
 * record types; the answer triggers searchRecord, which pages through the card's time list and
 * appends results to recordFileList. The first non-empty page calls realPlay, which points the
 * player at the first record and prepares it; onPrepared then starts playback. While the reported
 * state is 2 or 3, a fixed-rate task reports the wall-clock playback position to the
 * PlayStatusListener, and stop() cancels it and empties the record list.
 */
package com.player.iot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.hs.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.action.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.IotDevice;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.player.action.AlbumNotifyHelper;
import com.player.action.Player;

import java.io.File;
import java.io.FileNotFoundException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * IPC回放播放器
 */
public class IotVodPlayer implements IotPlayer<VodPlayer> {

    /**
     * Log tag for KLog output.
     */
    private final static String TAG = "IotVodPlayer";
    /**
     * Device whose card recordings are played; set by play(IotDevice, long) and read by the
     * search, snapshot and recording paths.
     */
    private IotDevice iotDevice;
    /**
     * Created on a posted task in play(), so it stays null until that task runs; every public
     * wrapper below returns early or a default while it is null.
     */
    private VodPlayer player;
    /**
     * Built together with the player and handed to it as its render target.
     */
    private IotPlayTextureView zoomableTextureView;
    /**
     * Start of the search window in milliseconds, computed in play(IotDevice, long) as local
     * midnight plus the raw time-zone offset; also the position reported before a player exists.
     */
    private long startTime;
    /**
     * End of the search window, 23:59:59 of the same day plus the same offset.
     */
    private long endTime;
    /**
     * Search results, filled page by page by searchRecord and emptied by stop(); realPlay reads
     * only its first non-null entry.
     */
    private List<TVideoFile> recordFileList = new ArrayList<>();
    /**
     * Receives status, position, snapshot and recording callbacks; most callbacks below skip their
     * work when it is null.
     */
    private Player.PlayStatusListener playStatusListener;
    /**
     * Set by play(IotDevice, long) and cleared by stop() or an empty search; while true,
     * getPlayState reports a raw state 1 as 2.
     */
    private boolean startPlay = false;
    /**
     * Latched true on the first raw state 3 and never cleared here; once set, raw state 2 is
     * reported as 3 and repeat 2/3 changes are not forwarded to the listener.
     */
    private boolean hasPlayReady = false;
    /**
     * Toggled by recordIml; decides whether record() starts or finishes a recording and whether
     * stop() must finish one.
     */
    private boolean isRecording = false;
    /**
     * Wall-clock start of the current recording; it is the file name stem and the base for the
     * duration stored in MediaStore.
     */
    private long recordTime;
    /**
     * Decoded video size from onVideoSizeChanged, returned by getWidth/getHeight and stored in
     * snapshot metadata.
     */
    private int width;
    private int height;
    /**
     * Requested size from setWidth/setHeight, kept apart from the decoded width and height.
     */
    private int needWidth;//需求的宽高
    private int needHeight;
    /**
     * Metadata for the recording in progress, saved to the database when the recording is
     * finished.
     */
    private ImageInfo lastRecordImageInfo;
    /**
     * Integer record types gathered from the DeviceRecordTypes property callback; values are
     * appended and the list is never cleared here.
     */
    private List<Integer> stream = new ArrayList<>();
    /**
     * Page size for queryCardTimeList; a page holding at least this many entries makes
     * searchRecord ask again from that page's last end time.
     */
    private final static int MAX_SEARCH_SIZE = 20;
    /**
     * Single-thread scheduler that runs updateTime off the main thread.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the running updateTime task; null means none is scheduled, which keeps a second
     * task from being started.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * Start of the playing record in the device's seconds, taken from the first record in
     * realPlay; the base for converting between player position and wall-clock time.
     */
    private int startPlayTime;

    /**
     * Value that selects every record type.
     */
    private static final int SDK_STORAGE_RECORD_ANY          = 0xff;          /*任意类型*/

    /**
     * Record type values below are single bits, so a type can be tested with a mask; 0xff covers
     * all of them.
     */
    private static final int SDK_LV_STORAGE_RECORD_NULL          = 0;               /*没有录像*/
    private static final int SDK_LV_STORAGE_RECORD_MOTION_ALARM = 0x01;            /*移动侦测录像*/
    private static final int SDK_LV_STORAGE_RECORD_TIME         = 0x02;            /*定时录像*/
    private static final int SDK_LV_STORAGE_RECORD_IO           = 0x04;            /*IO开启，全录像*/
    private static final int SDK_LV_STORAGE_RECORD_IO_ALARM     = 0x08;            /*IO联动录像，由设备配置了联动录像事件*/
    private static final int SDK_LV_STORAGE_RECORD_SMART        = 0x10;            /*智能录像*/


    @Override
    public IotDevice getIotDevice() {
        return iotDevice;
    }

    @Override
    public void setPlayStatusListener(Player.PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    @Override
    public Player.PlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }

    /**
     * Always reports stream 0.
     */
    @Override
    public int getStream() {
        return 0;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        // Stores the requested width only; getWidth still returns the decoded width.
        this.needWidth = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        // Stores the requested height only; getHeight still returns the decoded height.
        this.needHeight = height;
    }

    @Override
    public void setReconnectCount(int count) {
    }

    @Override
    public List<TVideoFile> getRecordFileList() {
        return recordFileList;
    }

    @Override
    public boolean isVolumeIsOpen() {
        // Without a player the sound counts as off.
        if (this.player == null) {
            return false;
        }
        return this.player.getVolume() > 0.0f;
    }

    @Override
    public void volume() {
        // Toggles between mute and full volume through setVolume so the listener also gets
        // volumeStatus; any non-zero volume is muted.
        if (this.player == null) {
            return;
        }
        if (this.player.getVolume() == 0) {
            this.setVolume(1.0f);
        } else {
            this.setVolume(0);
        }
    }

    @Override
    public void talk() {
    }

    @Override
    public long getIotCurrentPosition() {
        // Before the player exists, the start of the search window stands in as the position.
        if (this.player == null) {
            return this.startTime;
        }
        // Player position in milliseconds, counted from the start of the played record.
        long value = this.player.getCurrentPosition();
        KLog.getInstance().d("debug iot play search record getIotCurrentPosition getCurrentPosition = " + value).print();
        TimeZone timeZone = TimeZone.getDefault();
        // Converts to wall-clock time as position + startPlayTime*1000 minus the zone offset at
        // that instant; e.g. startPlayTime 1,000,000 s, offset 28,800,000 ms and position 5,000 ms
        // give 5,000 + 1,000,000,000 - 28,800,000 = 971,205,000.
        long zeroTime = this.startPlayTime * 1000L;
        int offset = timeZone.getOffset(zeroTime);
        value += zeroTime - offset;
        return value;
    }

    @Override
    public void switchStream(int stream) {
    }

    @Override
    public void utcTouch(int index, MotionEvent event) {
    }

    @Override
    public void seekTo(long positionTime) {
        // Seeks only in reported state 3; otherwise the call is ignored.
        if (this.player != null && getPlayState() == 3) {
            long duration = this.player.getDuration();
            KLog.getInstance().d("debug iot play search record seekTo duration = " + this.player.getDuration()).print();
            KLog.getInstance().d("debug iot play search record seekTo positionTime = " + positionTime).print();
            TimeZone timeZone = TimeZone.getDefault();
            // Reverses getIotCurrentPosition: with startPlayTime 1,000,000 s and offset 28,800,000
            // ms, a positionTime of 971,205,000 gives a player offset of 5,000 ms.
            int offset = timeZone.getOffset(this.startPlayTime * 1000L);
            long zeroTime = (this.startPlayTime * 1000L) - offset;
            long time = positionTime - zeroTime;
            KLog.getInstance().d("debug iot play search record seekTo zero time = " + zeroTime).print();
            KLog.getInstance().d("debug iot play search record seekTo zero seek time = " + time).print();
            // Targets before the record start or past the player's duration are dropped rather
            // than clamped.
            if (time < 0 || time > duration) {
                return;
            }
            this.player.seekTo(time);
        }
    }

    /**
     * Main-looper handler whose handleMessage only calls the default, so messages sent to it get
     * no extra handling here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    public boolean checkStream(int stream) {
        // Always reports that no stream can be checked.
        return false;
    }

    @Override
    public TextureView getPlayView() {
        return zoomableTextureView;
    }


    /**
     * Builds and wires the player on a task posted through BitdogInterface, then asks for the
     * device properties whose DeviceRecordTypes answer starts the record search; everything that
     * needs the player therefore runs after this task.
     */
    private void play() {
        KLog.getInstance().d("debug iot play search record realPlay play").print();
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                player = new VodPlayer(BitdogInterface.getInstance().getApplicationContext());
                zoomableTextureView = new IotPlayTextureView(BitdogInterface.getInstance().getApplicationContext());
                // The player starts muted and keeps a black frame once stopped; the view can be
                // zoomed up to 4x.
                player.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_BLACK);
                player.setVideoScalingMode(1);
                player.setVolume(0);
                zoomableTextureView.setMaxScale(4.0f);
                // When the view is attached, an IotScreenView listener hands its
                // single/double-click listener to the view and drops its own click handling; on
                // detach the view's listener is removed and the screen view's handling restored.
                zoomableTextureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        KLog.getInstance().d("debug iot play search record realPlay onViewAttachedToWindow").print();
                        if (playStatusListener != null) {
                            if (playStatusListener instanceof IotScreenView) {
                                IotScreenView screenView = (IotScreenView) playStatusListener;
                                zoomableTextureView.setSingleDoubleClickListener(screenView.singleDoubleClickListener);
                                screenView.deleteClickListenerHandle();
                            }
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        KLog.getInstance().d("debug iot play search record realPlay onViewDetachedFromWindow").print();
                        if (playStatusListener != null) {
                            if (playStatusListener instanceof IotScreenView) {
                                IotScreenView screenView = (IotScreenView) playStatusListener;
                                zoomableTextureView.setSingleDoubleClickListener(null);
                                screenView.resetClickListenerHandle();
                            }
                        }
                    }
                });
                player.setTextureView(zoomableTextureView);
                // Starting right after prepare is what begins playback once realPlay has set the
                // data source.
                player.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        KLog.getInstance().d("debug iot play search record realPlay onPrepared").print();
                        start();
                    }
                });
                player.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public void onError(PlayerException e) {
                        KLog.getInstance().d("debug iot play search record realPlay PlayerException e = " + (e == null ? "null" : e.getMessage())).print();
                        clearTextureView();
                        stop();
                        release();
                        if (playStatusListener != null) {
                            playStatusListener.playClosed();
                        }
                    }
                });
                player.setOnPlayerStateChangedListener(new OnPlayerStateChangedListener() {
                    @Override
                    public void onPlayerStateChange(int newState) {
                        KLog.getInstance().d("debug iot play search record realPlay onPlayerStateChange state = " + newState).print();
                        // Captures the previous latch so that once playback has been ready, later
                        // moves to state 2 or 3 do not refresh the listener's status again.
                        boolean old = hasPlayReady;
                        if (newState == 3) {
                            hasPlayReady = true;
                        }
                        if (playStatusListener != null) {
                            if (old && (newState == 2 || newState == 3)) {
                            } else {
                                playStatusListener.playStatusChanged(getPlayTitle());//状态改变
                            }
                            // States 2 and 3 start the position ticker (after 100 ms, every 250
                            // ms) unless one is already running; 4 and 1 cancel it and report the
                            // play closed. None of this runs while the listener is null.
                            if (newState == 2 || newState == 3) {
                                if (scheduledFuture == null) {
                                    scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(updateTime, 100, 250, TimeUnit.MILLISECONDS);
                                }
                            }
                            if (newState == 4 || newState == 1) {
                                if (scheduledFuture != null) {
                                    scheduledFuture.cancel(true);
                                    scheduledFuture = null;
                                }
                                playStatusListener.playClosed();
                            }
                        }
                    }
                });
                player.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
                    @Override
                    public void onRenderedFirstFrame() {
                        KLog.getInstance().d("debug iot play search record realPlay onRenderedFirstFrame playStatusListener = " + playStatusListener).print();
                        if (playStatusListener != null) {
                            playStatusListener.playSuccess();
                        }
                    }
                });
                // Keeps the decoded size for getWidth/getHeight and for snapshot and recording
                // metadata.
                player.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        KLog.getInstance().d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", width, height).print();
                        IotVodPlayer.this.width = width;
                        IotVodPlayer.this.height = height;
                    }
                });
                // Reaching the end of the record tears down like an error but does not call
                // playClosed.
                player.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        KLog.getInstance().d("debug iot play search record realPlay onCompletion").print();
                        clearTextureView();
                        stop();
                        release();
                    }
                });
                // Listens for the property answer before requesting it, so the DeviceRecordTypes
                // reply reaches streamListener.
                SharePreferenceManager.getInstance().registerOnCallSetListener(streamListener);
                SettingsCtrl.getInstance().getProperties(iotDevice.getIotId());
            }
        }, 3);
    }

    //IPC获取码流会调用，过滤非当前设备的码流
    private SharePreferenceManager.OnCallSetListener streamListener = new SharePreferenceManager.OnCallSetListener() {

        @Override
        public void onCallSet(String key) {
        }

        @Override
        public void onCallSetValue(String key, String iotId, String value) {
        }

        @Override
        public void onCallSetArrayValue(String key, String iotId, Object[] value) {
            // Reacts only to DeviceRecordTypes for the current device; other keys, a null array or
            // another iotId are ignored, and only Integer entries are kept.
            if (key.equals("DeviceRecordTypes")) {
                if (value == null || iotDevice == null || !iotDevice.getIotId().equals(iotId)) {
                    return;
                }
                for (Object obj : value) {
                    if (obj != null && obj instanceof Integer) {
                        stream.add((int) obj);
                    }
                }
                KLog.getInstance().d("debug iot play search stream ret = " + stream).print();
                // The type answer is what starts the day's record search.
                searchRecord(startTime, endTime);
                // Unregistering after the first matching answer means later property callbacks do
                // not start another search.
                BitdogInterface.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        SharePreferenceManager.getInstance().unRegisterOnCallSetListener(streamListener);
                    }
                }, 1);
            }
        }
    };

    /**
     * Runs on the scheduler thread; reports the wall-clock position as a Calendar while there are
     * records and state 3 is reported, and cancels itself once the state becomes 4.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            if (playStatusListener != null && recordFileList != null && recordFileList.size() > 0 && getPlayState() == 3) {
                long time = getIotCurrentPosition();
                KLog.getInstance().d("debug iot play search record Runnable updateTime time = " + time).print();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                playStatusListener.playbackTime(cal);
            } else {
                if (getPlayState() == 4) {
                    if (scheduledFuture != null) {
                        scheduledFuture.cancel(true);
                        scheduledFuture = null;
                    }
                }
            }
        }
    };

    @Override
    public void play(IotDevice iotDevice, long startTime) {
        // A null device is ignored and nothing changes.
        if (iotDevice == null) {
            return;
        }
        startPlay = true;
        this.iotDevice = iotDevice;
        // A start time of 0 takes today and resets the hour, minute and second; any other value
        // takes that instant's day. The millisecond field is left as it was.
        this.startTime = startTime;
        Calendar calendar = Calendar.getInstance();
        if (this.startTime == 0) {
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
        // Adds the raw zone offset, which leaves out daylight saving, unlike getOffset used for
        // the position maths; e.g. any start on a day gives that day 00:00:00 to 23:59:59 shifted
        // by the offset.
        int offset = TimeZone.getDefault().getRawOffset();
        this.startTime = getTime(calendar, "00", "00", "00") + offset;
        this.endTime = getTime(calendar, "23", "59", "59") + offset;
        // Shows loading right away; the player itself is only created by the posted task in
        // play().
        if (this.playStatusListener != null) {
            this.playStatusListener.showLoading(true, getPlayTitle());
            this.playStatusListener.playStatusChanged(getPlayTitle());
        }
        this.play();
    }

    private long getTime(Calendar calendar, String hourOfDay, String minute, String second) {
        // Sets the fields of the given Calendar in place, so the same calendar can be reused for
        // both ends of the window.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourOfDay));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, Integer.parseInt(second));
        return calendar.getTimeInMillis();
    }

    /**
     * Plays only the first non-null record; if every entry is null, recordType stays 2,
     * endPlayTime stays 0 and startPlayTime keeps its old value.
     */
    private void realPlay() {
        if (recordFileList.size() > 0) {
            int recordType = 2;
            int endPlayTime = 0;
            out:
            for (TVideoFile vf : recordFileList) {
                if (vf != null) {
                    startPlayTime = (int) vf.getStartDeviceTime();
                    endPlayTime = (int) vf.getEndDeviceTime();
                    recordType = vf.getFileType();
                    break out;
                }
            }
            KLog.getInstance().d("debug iot play search record realPlay start = " + startPlayTime).print();
            // Start and end are cast to int seconds; startPlayTime is kept because the position
            // and seek maths depend on it.
            this.player.setDataSourceByIPCRecordTime(iotDevice.getIotId(), startPlayTime, endPlayTime, true, 0, 0, recordType);
            this.prepare();
            if (playStatusListener != null) {
                this.playStatusListener.showLoading(true, getPlayTitle());
            }
        }
    }

    @Override
    public int getPlayState() {
        // A missing player is reported as state 1.
        if (this.player == null) {
            return 1;
        }
        int playState = this.player.getPlayState();
        KLog.getInstance().d("debug iot play search getPlayState status = " + playState).print();
        // Rewrites raw states for callers: raw 1 while a play was asked for reads as 2, and raw 2
        // after the first raw 3 reads as 3; e.g. before data arrives a raw 1 with startPlay true
        // gives 2.
        if (startPlay && playState == 1) {
            return 2;
        }
        if (hasPlayReady && playState == 2) {
            return 3;
        }
        return playState;
    }

    @Override
    public void takePhoto() {
        // Runs on a posted task and uses the folder chosen from the device's play mode; the
        // snapshot is saved to the database and reported to the listener.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String path = getImagePath(iotDevice.getPlayMode());
                takePhotoIml(path, "", true);
            }
        }, 1);
    }

    private void takePhotoIml(String path, String fileName, boolean insertDB) {
        // Does nothing unless state 3 is reported; the recording path also calls this for its
        // thumbnail and relies on that check.
        if (getPlayState() == 3) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setWidth(this.width);
            imageInfo.setHeight(this.height);
            imageInfo.setX(0);
            imageInfo.setY(0);
            imageInfo.setCurrUser("");
            imageInfo.setTag(1);
            imageInfo.setPlayMode(iotDevice.getPlayMode());
            imageInfo.setdId(iotDevice.getEqupId());
            String deviceName = iotDevice.getDeviceName();
            // Non-IPC devices get a 1-based channel suffix, e.g. mode 0 gives "Name,CH1".
            imageInfo.setdName(iotDevice.isIPC() ? deviceName : deviceName + ",CH" + (iotDevice.getMode() + 1));
            // An empty name means a plain snapshot named by the current time in milliseconds; the
            // recording path passes its own stem so the thumbnail matches the video.
            if (TextUtils.isEmpty(fileName)) {
                imageInfo.setFileName(System.currentTimeMillis() + ".jpeg");
            } else {
                imageInfo.setFileName(fileName + ".jpeg");
            }
            imageInfo.setPath(path);
            imageInfo.setChannel(iotDevice.getMode() + "");
            imageInfo.setPlayerId(0);
            imageInfo.setShouldInsertDB(insertDB);
            imageInfo.setTime(System.currentTimeMillis());
            File dirF = FileUtil.getDir(path);
            File f = new File(dirF, imageInfo.getFileName());
            // A .nomedia marker is written into the folder, and any failure creating it is ignored
            // so the snapshot still goes ahead.
            File nomedia = new File(dirF, ".nomedia");
            try {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (Exception e) {
            }
            // Nothing is stored or reported if the player cannot write the frame.
            if (this.player.snapShotToFile(f)) {
                if (imageInfo.isShouldInsertDB()) {
                    DBAction.getInstance().insertDeviceMedia(imageInfo);
                    // With legacy external storage the image is also inserted into MediaStore and
                    // a scan broadcast is sent; otherwise FileManager copies it into the media
                    // folder for the play mode.
                    if (FileManager.isExternalStorageLegacy()) {
                        try {
                            MediaStore.Images.Media.insertImage(BitdogInterface.getInstance().getApplicationContext().getContentResolver(), f.getAbsolutePath(), f.getName(), null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Uri uri = Uri.fromFile(f);
                        BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } else {
                        FileManager.writeImageMediaFile(f, FileManager.getDir(imageInfo.getPlayMode()));
                    }
                }
                // Recording thumbnails pass insertDB false, so they get neither the listener
                // callback nor the toast.
                if (playStatusListener != null && insertDB) {
                    playStatusListener.takePhotoResult(imageInfo);
                    BitdogInterface.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.cutSucc, Toast.LENGTH_SHORT).show();
                        }
                    }, 3);
                }
            }
        }
    }

    private String getImagePath(int playMode) {
        // Returns an empty path when no device is set.
        if (this.iotDevice == null) {
            return "";
        }
        String dir = FileManager.getMediaImgDir(1);
        // Play modes are grouped into image folder 1, 2 or 3; any mode not listed falls back to
        // folder 1.
        switch (playMode) {
            case 1:
            case 8:
            case 257:
                return FileManager.getMediaImgDir(1);
            case 2:
            case 258:
                return FileManager.getMediaImgDir(2);
            case 4:
            case 260:
                return FileManager.getMediaImgDir(3);
        }
        return dir;
    }

    @Override
    public void record() {
        // Toggles recording on a posted task: the first call starts a recording, the next one
        // finishes it.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                recordIml(true);
            }
        }, 1);
    }

    /**
     * legacy decides whether the player's recording is stopped here; stop() passes false and only
     * the saving and notification steps run.
     */
    private void recordIml(boolean legacy) {
        if (isRecording) {
            if (legacy) {
                stopRecordingContent();
            }
            isRecording = false;
            // Saves the metadata made when recording began, then reports it to the listener.
            if (this.lastRecordImageInfo != null) {
                DBAction.getInstance().insertDeviceMedia(this.lastRecordImageInfo);
                if (playStatusListener != null) {
                    playStatusListener.recordResult(this.lastRecordImageInfo);
                }
                // The video folder is picked from the play mode the same way as when recording
                // began.
                String dir = FileManager.getMediaVideoDir(1);
                switch (this.iotDevice.getPlayMode()) {
                    case 1:
                    case 8:
                    case 257:
                        dir = FileManager.getMediaVideoDir(1);
                        break;
                    case 2:
                    case 258:
                        dir = FileManager.getMediaVideoDir(2);
                        break;
                    case 4:
                    case 260:
                        dir = FileManager.getMediaVideoDir(3);
                        break;
                }
                // The metadata keeps a .h264 name while the content was written as .mp4, so the
                // suffix is swapped back, e.g. "12345.h264" becomes "12345.mp4".
                File f = new File(dir, this.lastRecordImageInfo.getFileName().replace("h264", "mp4"));
                if (FileManager.isExternalStorageLegacy()) {
                    Uri uri = null;
                    try {
                        // Duration is derived as now minus recordTime; if the insert throws, the
                        // scan URI falls back to the folder string joined with the file name.
                        AlbumNotifyHelper.insertVideoToMediaStore(
                                BitdogInterface.getInstance().getApplicationContext(),
                                f.getAbsolutePath(),
                                recordTime,
                                getWidth(),
                                getHeight(),
                                System.currentTimeMillis() - recordTime
                        );
                        uri = Uri.fromFile(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.parse(dir + this.lastRecordImageInfo.getFileName().replace("h264", "mp4"));
                    }
                    if (uri != null) {
                        BitdogInterface.getInstance().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                } else {
                    FileManager.writeVideoMediaFile(f, FileManager.getDir(this.iotDevice.getPlayMode()));
                }
            }
            // The listener always hears that recording stopped, even when there was no metadata to
            // save.
            if (this.playStatusListener != null) {
                this.playStatusListener.recordStatus(false);
            }
        } else {
            //开始录像
            if (getPlayState() == 3) {
                recordTime = System.currentTimeMillis();
                String fileName = recordTime + "";
                //1、获取图片 [TAG_VMEDIA]
                this.takePhotoIml(FileManager.getMediaVideoImg(), fileName, false);
                //2、录像存储点 [TAG_RECORD]
                String h264Dir = FileManager.getMediaH264Dir(1);
                // Play modes map to H.264 folder 1, 2 or 3, with folder 1 for any mode not listed.
                switch (this.iotDevice.getPlayMode()) {
                    case 1:
                    case 8:
                    case 257:
                        h264Dir = FileManager.getMediaH264Dir(1);
                        break;
                    case 2:
                    case 258:
                        h264Dir = FileManager.getMediaH264Dir(2);
                        break;
                    case 4:
                    case 260:
                        h264Dir = FileManager.getMediaH264Dir(3);
                        break;
                }
                //3、视频存储点 [TAG_VMEDIA]
                String dir = FileManager.getMediaVideoDir(1);
                switch (this.iotDevice.getPlayMode()) {
                    case 1:
                    case 8:
                    case 257:
                        dir = FileManager.getMediaVideoDir(1);
                        break;
                    case 2:
                    case 258:
                        dir = FileManager.getMediaVideoDir(2);
                        break;
                    case 4:
                    case 260:
                        dir = FileManager.getMediaVideoDir(3);
                        break;
                }
                File dirH = new File(h264Dir);
                if (!dirH.exists()) {
                    dirH.mkdirs();
                }
                File v = new File(dir);
                if (!v.exists()) {
                    v.mkdirs();
                }
                // The folder string and file name are joined with no separator added.
                File f = new File(dir + fileName + ".mp4");
                // Metadata is built only if the player began writing; on failure the state is
                // reset and the listener told recording is off.
                if (this.player.startRecordingContent(f)) {
                    //成功创建
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setTag(2);
                    // The stored metadata points at the .h264 name in the H.264 folder, while the
                    // content goes to the .mp4 in the video folder.
                    imageInfo.setFileName(fileName + ".h264");
                    imageInfo.setShouldInsertDB(true);
                    imageInfo.setPath(h264Dir);
                    imageInfo.setdId(iotDevice.getEqupId());
                    imageInfo.setPlayerId(0);
                    imageInfo.setPlayMode(this.iotDevice.getPlayMode());
                    imageInfo.setTime(recordTime);
                    imageInfo.setChannel(iotDevice.getMode() + "");
                    String deviceName = iotDevice.getDeviceName();
                    imageInfo.setdName(iotDevice.isIPC() ? deviceName : deviceName + ",CH" + (iotDevice.getMode() + 1));
                    imageInfo.setCurrUser("");
                    this.lastRecordImageInfo = imageInfo;
                    this.isRecording = true;
                    if (this.playStatusListener != null) {
                        this.playStatusListener.recordStatus(true);
                    }
                } else {
                    this.lastRecordImageInfo = null;
                    this.isRecording = false;
                    if (this.playStatusListener != null) {
                        this.playStatusListener.recordStatus(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        return this.isRecording;
    }

    @Override
    public VodPlayer getPlayer() {
        return this.player;
    }

    @Override
    public void prepare() {
        if (this.player == null) {
            return;
        }
        this.player.prepare();
    }

    @Override
    public void start() {
        if (this.player == null) {
            return;
        }
        this.player.start();
    }

    @Override
    public void stop() {
        if (this.player == null) {
            return;
        }
        // Clearing startPlay first means getPlayState stops mapping raw 1 to 2.
        this.startPlay = false;
        // An active recording is finished on a posted task that saves its metadata but does not
        // call stopRecordingContent.
        if (isRecording) {
            BitdogInterface.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    recordIml(false);
                }
            }, 1);
        }
        if (this.scheduledFuture != null) {
            this.scheduledFuture.cancel(true);
            this.scheduledFuture = null;
        }
        // Emptying the list means the next search treats its first non-empty page as the start of
        // playback.
        this.recordFileList.clear();
        this.player.stop();
    }

    @Override
    public void reset() {
        if (this.player == null) {
            return;
        }
        this.player.reset();
    }

    @Override
    public void release() {
        if (this.player == null) {
            return;
        }
        this.player.release();
    }

    @Override
    public Bitmap snapShot() {
        if (this.player == null) {
            return null;
        }
        return this.player.snapShot();
    }

    @Override
    public boolean snapShotToFile(File file) {
        if (this.player == null) {
            return false;
        }
        return this.player.snapShotToFile(file);
    }

    @Override
    public long getCurrentRecordingContentDuration() {
        if (this.player == null) {
            return 0;
        }
        return this.player.getCurrentRecordingContentDuration();
    }

    @Override
    public boolean stopRecordingContent() {
        if (this.player == null) {
            return false;
        }
        return this.player.stopRecordingContent();
    }

    @Override
    public void setVolume(float l) {
        if (this.player == null) {
            return;
        }
        this.player.setVolume(l);
        // Volume changes are reported as a simple on/off, on for any value above 0.
        if (this.playStatusListener != null) {
            this.playStatusListener.volumeStatus(l > 0);
        }
    }

    @Override
    public void setTextureView(TextureView textureView) {
        if (this.player == null) {
            return;
        }
        this.player.setTextureView(textureView);
    }

    @Override
    public void clearTextureView() {
        if (this.player == null) {
            return;
        }
        this.player.clearTextureView();
    }

    private void searchRecord(long startTime, long endTime) {
        // The window is sent in seconds, together with the page size and a fixed query type of 2.
        IPCManager.getInstance().getDevice(iotDevice.getIotId()).queryCardTimeList(startTime / 1000,
                endTime / 1000,
                MAX_SEARCH_SIZE,
                2,
                new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        KLog.getInstance().d("debug iot play search record ret = " + result).print();
                        if (success && result != null) {
                            String data = String.valueOf(result);
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Only a 200 code with a data object is parsed; the list may
                                    // come under TimeList or RecordList, TimeList first.
                                    int code = jsonObject.optInt("code");
                                    if (code == 200) {
                                        JSONObject j = jsonObject.optJSONObject("data");
                                        if (j != null) {
                                            //兼容TimeList和RecordList两种字段
                                            JSONArray arr = null;
                                            if (j.has("TimeList")) {
                                                arr = j.optJSONArray("TimeList");
                                            } else if (j.has("RecordList")) {
                                                arr = j.optJSONArray("RecordList");
                                            }

                                            if (arr != null) {
                                                List<TVideoFile> recordFile = new ArrayList<>();
                                                // Ends up as the end time of the last parsed entry
                                                // in response order, before sorting, and is the
                                                // start of the next page query.
                                                long currentRequestEndTime = 0;
                                                for (int i = 0; i < arr.length(); i++) {
                                                    TVideoFile vf = TVideoFile.parse(arr.optJSONObject(i));
                                                    if (vf != null) {
                                                        // Entries starting inside the window are skipped if
                                                        // they end before it and clipped if they end after
                                                        // it; entries starting outside it are kept
                                                        // unchanged.
                                                        if (vf.getStartTime() >= startTime && vf.getStartTime() <= endTime) {
                                                            if (vf.getEndTime() < startTime) {
                                                                continue;
                                                            }
                                                            if (vf.getEndTime() > endTime) {
                                                                vf.endTime.setTimeInMillis(endTime);
                                                            }
                                                        }
                                                        currentRequestEndTime = vf.getEndTime();
                                                        recordFile.add(vf);
                                                    }
                                                }
                                                if (recordFile.size() > 0) {
                                                    // Sorting by start time applies to this page only;
                                                    // pages are appended in arrival order.
                                                    Collections.sort(recordFile, new Comparator<TVideoFile>() {
                                                        @Override
                                                        public int compare(TVideoFile o1, TVideoFile o2) {
                                                            if (o1 == null || o2 == null) {
                                                                return 0;
                                                            }
                                                            return Long.compare(o1.getStartTime(), o2.getStartTime());
                                                        }
                                                    });
                                                }
                                                // Only the first non-empty page starts playback;
                                                // later pages just extend the list.
                                                boolean needStartPlay = recordFileList.size() == 0 && recordFile.size() > 0;
                                                recordFileList.addAll(recordFile);
                                                //第一次需要触发更新播放信息
                                                if (needStartPlay) {
                                                    realPlay();
                                                }
                                                // A full page means more may follow, so the query
                                                // repeats from the last end time; each page also
                                                // runs the final status check below.
                                                if (recordFile.size() >= MAX_SEARCH_SIZE) {
                                                    searchRecord(currentRequestEndTime, endTime);//继续递归请求下一批数据
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // An empty total ends the play; otherwise the listener gets the whole list
                        // to draw the progress bar.
                        if (recordFileList.size() == 0) {
                            startPlay = false;
                            if (playStatusListener != null) {
                                playStatusListener.playClosed();
                            }
                        } else {
                            if (playStatusListener != null) {//刷新进度条
                                playStatusListener.playbackTimeProgress(recordFileList);
                            }
                        }
                    }
                });
    }

    @Override
    public String getPlayTitle() {
        // Non-IPC devices are titled "device,channel"; a missing device or a null name gives an
        // empty title.
        String name = "";
        if (this.iotDevice != null) {
            name = this.iotDevice.getDeviceName();
            if (!this.iotDevice.isIPC()) {
                name = name + "," + this.iotDevice.getChannelName();
            }
        }
        return name == null ? "" : name;
    }
}
