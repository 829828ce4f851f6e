/*
 * Drives up to sixteen video screens, each addressed by a one-bit screen position whose bit index
 * plus one is the player id used by the native media player and by the per-player arrays. Screens
 * can show live video, direct URL streams or recorded playback, and can also run audio, voice
 * talk, PTZ control, snapshots and local recording. Per-screen state is spread over configs,
 * playerViews, mPlayviewRenderers, recordings (keyed by screen position) and isPlayings and voices
 * (indexed by player id minus one). Requests are queued on a PlayerThreadSingPool under a
 * device-plus-channel or URL tag. Native replies come back as Messages to handleMessagePlayer,
 * which hands JNI responses to the waiting pool tasks, updates play state and reports to
 * PlayStatusListener as Intents and to PlaybackListener. init must run before any queued action,
 * because it alone builds the pool.
 */
package com.pellarel.player;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fenlenia.lsplat.btv.player.bean.FrameSize;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.fenlenia.lsplat.player.R;
import com.pellarel.player.bean.ChangeStreamBean;
import com.pellarel.player.bean.ChooseItem;
import com.pellarel.player.bean.SearchTimeResult;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.FileUtil;
import com.pellarel.player.utils.JniRequestUtils;
import com.player.action.PlayerManager;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * SurfaceHolder.Callback is implemented so non-VR GLPlayView holders can register this object, but
 * all three callbacks are empty, so surface lifecycle changes have no effect here.
 */
public class DevicePlayer implements IPlayer, SurfaceHolder.Callback {
    /**
     * Set by init. It is used to build GLSurfaceViews and GLFrameRenderers and to show toasts, so
     * views created before init get a null context.
     */
    private Context ctx;
    public void setPlayStatusListener(PlayStatusListener listener) {
        this.listener = listener;
    }
    /**
     * The single sink for every status Intent; each send site checks for null, so events are
     * dropped while no listener is set.
     */
    private PlayStatusListener listener;

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Receives converted record segments after a search (message 2759) and the current playback
     * time (message 4615).
     */
    PlaybackListener playbackListener;
    /**
     * Bound to the current handler so native callbacks arrive as Messages. It is null after
     * setPreView(false), which makes createPlayer return at once.
     */
    private NativeMediaPlayer mPlayer;
    /**
     * Serialises work per tag (device id plus channel, or URL or device name for direct streams),
     * so commands for one camera channel run in order. It is created only in init.
     */
    private PlayerThreadSingPool playerThreadSingPool;

    /**
     * Callbacks for playback screens; both identify the screen by its bit-flag position, not by
     * player id.
     */
    public interface PlaybackListener{
        public void queryRecordTimeResult(List<TVideoFile> list,int screenId);
        public void nowPlayTime(int screenId,Calendar c);
    }

    /**
     * Status is delivered as an Intent whose action string and extras (screen position, result,
     * deviceplayeraction) tell the receiver what happened.
     */
    public interface PlayStatusListener {
        void action(Intent intent);
    }
    /**
     * The last playback time reported for each screen position, written by message 4615 and read
     * by getBackPlayNowTime.
     */
    private Map<Integer,Calendar> playbackNowRecordTimes = new ConcurrentHashMap<>();
    /**
     * Record segments from the last successful search, keyed by device id string, so every screen
     * showing the same device shares one list. skipBackplay, getbackplayTime and the file_end
     * handler read from it.
     */
    private Map<String, List<RecordTimeBean>> playbackRecordTimes = new ConcurrentHashMap<String, List<RecordTimeBean>>();
    /**
     * Keyed by screen position. Having a key here is what most methods test as "this screen has a
     * player", and createPlayer refuses a seventeenth entry.
     */
    private Map<Integer, GLSurfaceView> playerViews = new ConcurrentHashMap<Integer, GLSurfaceView>(16);
    /**
     * The GLFrameRenderer for each screen position, created on the first frame-size message and
     * removed wherever the view is removed.
     */
    private Map<Integer, GLSurfaceView.Renderer> mPlayviewRenderers = new HashMap<>(16);
    /**
     * The PlayerConfig per screen position. Entries outlive their views after a failure or a plain
     * closePlayer, which lets reConnection rebuild a screen from them.
     */
    private Map<Integer, PlayerConfig> configs = new ConcurrentHashMap<Integer,PlayerConfig>(16);
    /**
     * Screen position to recording base file name; having an entry is what isRecording reports.
     */
    private Map<Integer, String> recordings = new ConcurrentHashMap<Integer, String>(16);
    /**
     * Indexed by player id minus one: 1 means audio is open for that player and 0 means closed.
     */
    private int[] voices = new int[16];
    /**
     * Indexed by player id minus one: 1 means frames are flowing, and -1 is written on close or
     * failure. Every check compares with 1, so the initial 0 and -1 both mean not playing.
     */
    private int[] isPlayings = new int[16];
    /**
     * Holds the screen position passed to openTalk while a talk session is requested, and -1 when
     * there is none; closePlayer and changedStream close it first.
     */
    private int openTalkDeviceID = -1;

    /**
     * Each tag is a distinct bit, so several screens combine into one mask, for example screens
     * one and three give 0x5.
     */
    public static final int ONE_SCREEN_TAG = 0x00000001;
    public static final int TWO_SCREEN_TAG = 0x00000002;
    public static final int THR_SCREEN_TAG = 0x00000004;
    public static final int FOUR_SCREEN_TAG = 0x00000008;
    public static final int FIVE_SCREEN_TAG = 0x00000010;
    public static final int SIX_SCREEN_TAG = 0x00000020;
    public static final int SEVEN_SCREEN_TAG = 0x00000040;
    public static final int EIGHT_SCREEN_TAG = 0x00000080;
    public static final int NINE_SCREEN_TAG = 0x00000100;
    public static final int TEN_SCREEN_TAG = 0x00000200;
    public static final int ELEVEN_SCREEN_TAG = 0x00000400;
    public static final int TWELVE_SCREEN_TAG = 0x00000800;
    public static final int THIRTEEN_SCREEN_TAG = 0x00001000;
    public static final int FOURTEEN_SCREEN_TAG = 0x00002000;
    public static final int FIFTEEN_SCREEN_TAG = 0x00004000;
    public static final int SIXTEEN_SCREEN_TAG = 0x00008000;
    /**
     * Index i holds bit 1<<i, and index plus one is the player id. For example, 0x10 sits at index
     * 4 and is player 5, so its flags live at isPlayings[4] and voices[4].
     */
    private static final int[] mScreenList = new int[]{
        ONE_SCREEN_TAG,
        TWO_SCREEN_TAG,
        THR_SCREEN_TAG,
        FOUR_SCREEN_TAG,
        FIVE_SCREEN_TAG,
        SIX_SCREEN_TAG,
        SEVEN_SCREEN_TAG,
        EIGHT_SCREEN_TAG,
        NINE_SCREEN_TAG,
        TEN_SCREEN_TAG,
        ELEVEN_SCREEN_TAG,
        TWELVE_SCREEN_TAG,
        THIRTEEN_SCREEN_TAG,
        FOURTEEN_SCREEN_TAG,
        FIFTEEN_SCREEN_TAG,
        SIXTEEN_SCREEN_TAG};
    private static final int fileType = 4;//文件类型





    /**
     * Returned by actionRecord when neither stopRecord nor startRecord reported success.
     */
    public static final  int DEFAULT_RECORD = -1;



    /**
     * actionRecord returns these after a successful start or stop.
     */
    public static final int START_RECORD= 0;
    public static final int STOP_RECORD=1;

    /**
     * voiceAction returns these; DEFAULT_VOICE_MODE means the open or close call returned false.
     */
    public static final int OPEN_VOICE_OK_MODE=0;
    public static final int CLOSE_VOICE_OK_MODE=1;
    public static final int DEFAULT_VOICE_MODE=2;

    private static final String TAG = "DevicePlayer";

    /**
     * The Message.what for native reconnect notices handled at the top of handleMessagePlayer.
     */
    public  static final int RECONNECT_JNI_MSG_TAG = 4040;

    /**
     * openTalk, closeTalk and voiceTalkAction return these; the literal 3 they return on a failed
     * precondition equals DEFAULT_TALK_TAG.
     */
    public static final int  OPEN_TALK_TAG = 1;
    public static final int  CLOSE_TALK_TAG= 2;
    public static final int  DEFAULT_TALK_TAG = 3;
    private boolean isShowNoSupportToast = true;

    //控制回调不响应事件的标志
    private boolean closeAllStatus = false;

    public void setShowNoSupportToast(boolean isShowNoSupportToast) {
        this.isShowNoSupportToast = isShowNoSupportToast;
    }

    /**
     * These audio parameters are written into every cmd_start_voice_talk request, and SampleRate
     * is also passed to the native talk call as its own argument.
     */
    private static final int SampleRate = 8000;              //采样频率
    private static final int ChannelNum = 1;                 //单声道
    private static final int BitWidth = 8;                   //位宽
    private static final int EAudioEcodeType = 1;

    /**
     * Created by the constructor and by setPreView(true); set to null by setPreView(false) and
     * clear. Most senders check for null first and then drop the message.
     */
    private Handler handler;




    /**
     * Set by the changedScreenXY variants and zeroed by resetScroll, which closePlayer calls
     * first.
     */
    private int mScrollX = 0;
    private int mScrollY = 0;
    /**
     * Sent as the player_action extra when a session or record search answers with response code 6
     * or 402.
     */
    public static final int    SHOW_CHANGED_ACCOUNT_DIALOG   = 10022;
    private TVideoFile addTimeBloack(int syear,int smonth,int sday,int shour,int sminute,int eyear,int emonth,int eday,int ehour,int eminute  ){
        TVideoFile mtVideoFile = new TVideoFile();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, syear);
        calendar.set(Calendar.MONTH, smonth);
        calendar.set(Calendar.DAY_OF_MONTH,sday);
        calendar.set(Calendar.HOUR_OF_DAY, shour);
        calendar.set(Calendar.MINUTE, sminute);
        mtVideoFile.startTime = calendar;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.YEAR, eyear);
        calendar1.set(Calendar.MONTH, emonth);
        calendar1.set(Calendar.DAY_OF_MONTH, eday);
        calendar1.set(Calendar.HOUR_OF_DAY, ehour);
        calendar1.set(Calendar.MINUTE, eminute);
        mtVideoFile.endTime = calendar1;
        return mtVideoFile;
    }
    /**
     * Null until a 4615 time message has arrived for this screen position.
     */
    public  Calendar getBackPlayNowTime(int screenId){
        return playbackNowRecordTimes.get(screenId);
    }
    /**
     * Only the handler is built here; the native player and thread pool come from init.
     */
    public DevicePlayer() {
        handler = new MyHandler();
    }
    /**
     * Wraps whatever handler is current, which is null after clear or setPreView(false).
     */
    public void setNativeHandler(){
        mPlayer = new NativeMediaPlayer(handler);
    }
    /**
     * Passing false tears down the handler and native player and then sends a failure Intent
     * (result 1, playerfaild 1) for each screen that has a view. Passing true rebuilds both around
     * a fresh handler.
     */
    public void setPreView(boolean isPreview){
        if (isPreview){
            handler = new  MyHandler();
            mPlayer = new NativeMediaPlayer(handler);
        }else {
            handler = null;
            mPlayer = null;
            Intent intent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
            intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 1);
            intent.putExtra("pellarel.screenview.playerfaild", 1);
            intent.putExtra("deviceplayeraction", 3);
            // The loop runs over a snapshot of playerViews, so listener callbacks that change the
            // live map do not change which screens are reported.
            Map<Integer, GLSurfaceView> vs = new ConcurrentHashMap<Integer, GLSurfaceView>(16);
            vs.putAll(playerViews);
            for (Map.Entry<Integer, GLSurfaceView> entry : vs.entrySet()) {
                Integer id = entry.getKey();
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", id);
                if (listener != null) {
                    listener.action(intent);
                }
            }
        }
    }

    /**
     * Must run before createPlayer or any queued action, because playerThreadSingPool is only
     * assigned here.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        playerThreadSingPool = new PlayerThreadSingPool();
        // Built around the handler that exists at this moment, so native callbacks reach that
        // handler's handleMessagePlayer.
        mPlayer = new NativeMediaPlayer(handler);

    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs
     * DevicePlayer and throws if that thread has none, so construction belongs on a looper thread.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMessagePlayer(msg);
        }
    }
    /**
     * Sends a record search covering the whole calendar day of the given date for the screen's
     * device, choosing the local or remote native call. It does nothing if the screen has no
     * config. The passed calendar is modified and left at 23:59:59. The answer arrives as a
     * record_search response that the playback task in createPlayer handles.
     */
    public void getRecordInfo(Calendar calendar, int screenId ) {
        PlayerConfig config  = configs.get(screenId);
        if(config==null){
            return;
        }
        // getTime overwrites only the hour, minute and second fields, so milliseconds keep
        // whatever the calendar held. For example, a calendar at 14:30:12.250 yields 00:00:00.250
        // for the start and 23:59:59.250 for the end.
        long startTime = getTime(calendar, "00", "00", "00");
        long endTime = getTime(calendar, "23", "59", "59");
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("cmd", "cmd_start_record_search");
        jsonMap.put("device_id", config.getDeviceId());
        // The channel is taken from gettMode rather than getChannel; playback requests in
        // skipBackplay and message 2759 do the same.
        jsonMap.put("channel_id", config.gettMode());
        jsonMap.put("file_type", fileType);
        jsonMap.put("time_zone", PlayerClient.getInstance().getZoom());
        // getDSTSavings is the zone's daylight-saving amount whether or not DST is in effect on
        // that date. A zone with a one-hour DST adds 3,600,000 ms to every time sent, and a zone
        // without DST adds 0.
        jsonMap.put("start_time", startTime + TimeZone.getDefault().getDSTSavings());

        jsonMap.put("dev_username",config.getLocalName());
        jsonMap.put("dev_passwd",config.getLocalPwd());
        jsonMap.put("end_time", endTime + TimeZone.getDefault().getDSTSavings());
        System.out.println("get record info request ...device_id="+config.getDeviceId());

        // The search is addressed by device id, not by player id; local configs use the
        // local-network variant of the call.
        if(config.isLocalePlayer()){
            NativeMediaPlayer.JniGetLocalRecordSearchReq(config.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
        }else{
            NativeMediaPlayer.JniGetRecordSearchReq(config.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
        }
    }


    /**
     * Sets hour, minute and second on the caller's calendar from decimal strings, so a non-numeric
     * string throws NumberFormatException. It returns epoch milliseconds after logging each field.
     */
    private long getTime(Calendar mCalendar, String string, String string2, String string3) {
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(string));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(string2));
        mCalendar.set(Calendar.SECOND, Integer.parseInt(string3));
        System.out.println("year is "+mCalendar.get(Calendar.YEAR));
        System.out.println("MONTH is "+mCalendar.get(Calendar.MONTH));
        System.out.println("DAY is "+mCalendar.get(Calendar.DAY_OF_MONTH));
        System.out.println("Houre is "+mCalendar.get(Calendar.HOUR_OF_DAY));
        System.out.println("MINUTE is "+mCalendar.get(Calendar.MINUTE));
        System.out.println("second is "+mCalendar.get(Calendar.SECOND));

        return mCalendar.getTimeInMillis();
    }

    /**
     * Scans only slots whose flag is 1 and compares the item's device id with each config. An
     * empty or null model, or a model below 2001, matches on device id alone. Otherwise the item's
     * mode must equal the config's tMode. For example, model "2005" with mode 3 matches only a
     * screen whose gettMode is 3. A non-numeric model makes parseInt throw.
     */
    public boolean isPlaying(ChooseItem item) {
        if (item == null) return false;
        int mode = item.getMode();
        PlayerConfig c ;
        String deviceId = item.getInfo().getEqupId();
        if (TextUtils.isEmpty(deviceId)) return false;
        for (int i = 0; i < isPlayings.length; i++) {
            if (isPlayings[i] == 1) {
                c = this.getConfig(mScreenList[i]);
                if (c == null) continue;
                if (deviceId.equals(c.getDeviceId())) {
                    if (item.getInfo().getEquoModle()==null|| item.getInfo().getEquoModle().equals("")){
                        return true;
                    }
                    if (  Integer.parseInt(item.getInfo().getEquoModle())<2001 ){
                        return true ;
                    }else {
                        if(mode == c.gettMode() ){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * True if any of the sixteen slots is 1.
     */
    public boolean isPlaying() {
        for (int i = 0; i < isPlayings.length; i++) {
            if (isPlayings[i] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown screen position maps to player id 1 through computePlayerId, so it reports screen
     * one's state.
     */
    public boolean isplaying(int screenPosition) {
        int playerId = computePlayerId(screenPosition);
        if (playerId - 1 > isPlayings.length - 1
                || playerId - 1 < 0) return false;

        return isPlayings[playerId - 1] == 1;
    }

    /**
     * Replaces every config at once, while views and flags stay as they are; a null map leaves the
     * current configs untouched.
     */
    public void setConfigs(Map<Integer, PlayerConfig> configs) {
        if (configs != null) {
            this.configs.clear();
            this.configs.putAll(configs);
        }
    }

    /**
     * Converts the stored segments for the screen's device into TVideoFile entries carrying file
     * type. It returns null, not an empty list, when the screen has no config, no view, or no
     * stored segments.
     */
    public List<TVideoFile> getbackplayTime(int activePlayScreen){
        PlayerConfig pconfig = configs.get(activePlayScreen);
        if (pconfig==null ||!playerViews.containsKey(activePlayScreen)) return null;
        List<RecordTimeBean> timeList = playbackRecordTimes.get(pconfig.getDeviceId());
        List<TVideoFile> result = null;
        if (timeList != null && timeList.size()>0) {
            result = new ArrayList<TVideoFile>();
            for (int i = 0; i < timeList.size(); i++) {
                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();
                calendarStart.setTimeInMillis(timeList.get(i).getStartTime());
                calendarEnd.setTimeInMillis(timeList.get(i).getEndTime());
                TVideoFile mItem = new TVideoFile();
                mItem.startTime = calendarStart;
                mItem.endTime = calendarEnd;
                mItem.setFileType(timeList.get(i).getFileType());
                result.add(mItem);
            }
        }
        return result;
    }
    /**
     * Seeks a playing screen to the given time on the single-thread executor rather than the pool.
     * The first loop seeks inside the segment that contains the time. If none does, the second
     * loop starts the first segment that begins at or after it. For example, with segments
     * 10:00–10:30 and 11:00–11:20, a target of 10:45 misses the first loop and starts at 11:00. A
     * target after the last segment sends nothing.
     */
    public void skipBackplay(final Calendar mCalendar,final int screenId){
        PlayerConfig playerConfig = configs.get(screenId);
        if( mCalendar != null && playerConfig != null && isplaying(screenId)){
            final String deviceId = playerConfig.getDeviceId();
            final int playID = computePlayerId(screenId);
            // Player id 1 is also what unknown positions map to; the check guards only against ids
            // below 1 and an empty device id.
            if(playID <= 0 || TextUtils.isEmpty(deviceId)) return;

            executorService.execute(new  Runnable() {
                @Override
                public void run() {
                    List<RecordTimeBean> timeList = DevicePlayer.this.playbackRecordTimes.get(deviceId);
                    if (timeList != null) {
                        // The config is reread by player id inside the task, so its start and end
                        // times are updated on the object the screen holds when the task runs.
                        PlayerConfig config  = configs.get(DevicePlayer.mScreenList[playID -1]);
                        for (int j = 0; j < timeList.size(); j++) {
                            if (mCalendar.getTimeInMillis() >= timeList.get(j).getStartTime() &&
                                    mCalendar.getTimeInMillis() <= timeList.get(j).getEndTime()) {
                                // Storing the segment bounds on the config matters because the
                                // file_end handler later uses getEndTime to pick the next segment.
                                config.setStartTime(timeList.get(j).getStartTime());
                                config.setEndTime(timeList.get(j).getEndTime());
                                Map<String, Object> jsonMap = new HashMap<String, Object>();
                                jsonMap.put("cmd", "cmd_skip_record_stream");
                                jsonMap.put("device_id", playerConfig.getDeviceId());
                                jsonMap.put("channel_id", playerConfig.gettMode());
                                jsonMap.put("time_zone", PlayerClient.getInstance().getZoom());
                                // Like the other times sent, an in-segment seek start is passed
                                // with the DST offset.
                                jsonMap.put("start_time", mCalendar.getTimeInMillis() + TimeZone.getDefault().getDSTSavings());
                                jsonMap.put("end_time", timeList.get(j).getEndTime() + TimeZone.getDefault().getDSTSavings());
                                jsonMap.put("duration", 10);
                                jsonMap.put("file_type", timeList.get(j).getFileType());
                                if(config.isLocalePlayer()){
                                    NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(jsonMap));
                                }else{
                                    NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(jsonMap));
                                }

                                // Returning after the first match means only one skip request goes
                                // out per call.
                                return;
                            }
                        }


                        //跳转的时间在轴外
                        for (int j = 0; j < timeList.size(); j++) {
                            //往大的推片段
                            if (mCalendar.getTimeInMillis() <= timeList.get(j).getStartTime()) {
                                // Reaching this loop means the time fell in a gap or before all
                                // segments, so playback jumps to the next segment's start rather
                                // than the requested time.
                                config.setStartTime(timeList.get(j).getStartTime());
                                config.setEndTime(timeList.get(j).getEndTime());
                                Map<String, Object> jsonMap = new HashMap<String, Object>();
                                jsonMap.put("cmd", "cmd_skip_record_stream");
                                jsonMap.put("device_id", playerConfig.getDeviceId());
                                jsonMap.put("channel_id", playerConfig.gettMode());
                                jsonMap.put("time_zone", PlayerClient.getInstance().getZoom());
                                jsonMap.put("start_time", timeList.get(j).getStartTime() + TimeZone.getDefault().getDSTSavings());
                                jsonMap.put("end_time", timeList.get(j).getEndTime() + TimeZone.getDefault().getDSTSavings());
                                jsonMap.put("duration", 10);
                                jsonMap.put("file_type", timeList.get(j).getFileType());
                                if(config.isLocalePlayer()){
                                    NativeMediaPlayer.JniSkipLocalRecordStream(playID, JniRequestUtils.getRequestToJni(jsonMap));
                                }else{
                                    NativeMediaPlayer.JniSkipRecordStream(playID, JniRequestUtils.getRequestToJni(jsonMap));
                                }
                                return;
                            }
                        }


                    }

                }
            });
        }
    }
    /**
     * A single worker thread, so seek requests from skipBackplay run one at a time in submission
     * order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private long getCuurEndTime(long mTime, String equipmentId) {
        List<RecordTimeBean> timeList = playbackRecordTimes.get(equipmentId);
        if (timeList == null) return 0;
        for (int i = 0; i < timeList.size(); i++) {
            RecordTimeBean bean = timeList.get(i);
            if (mTime >= bean.getStartTime() &&
                    mTime <= bean.getEndTime()) {
                System.out.println("skip end time is :::::::"+bean.getEndTime()+"   currentTime time is  "+mTime);
                return bean.getEndTime();
            }
        }
        return 0;
    }
    /**
     * Handles only the first set bit in the mask that has a config; bits without a config are
     * skipped. With no view it stores the size, creates the player and returns true. With a view
     * it updates the size and returns true only if that screen is not yet playing. For example,
     * mask 0x6 with a config only at 0x4 skips 0x2 and acts on 0x4.
     */
    public  boolean requestPlayer(int screenMask, int width, int height){
        for (int i = 0; i < mScreenList.length; i++) {
            if ((screenMask & mScreenList[i]) != 0 ) {
                PlayerConfig config = configs.get(mScreenList[i]);
                SurfaceView view = playerViews.get(mScreenList[i]);
                if (config == null) continue;
                // Any request for a configured screen re-enables the reconnect and JNI status
                // handling that closeAll switched off.
                if(closeAllStatus){
                    this.closeAllStatus = false ;
                }
                if (view == null) {
                    config.setWidth(width);
                    config.setHeight(height);
                    createPlayer(config, mScreenList[i]);
                    System.out.println("222222222222222222222222222222222222:::id:"+mScreenList[i]);
                    return true;
                } else {
                    // A width of -1 is treated as not yet set, so only then is the stored size
                    // replaced before the redraw request.
                    if (config.getWidth()==-1){
                        config.setWidth(width);
                        config.setHeight(height);
                    }
                    changedScreenWidthHeight(mScreenList[i],width, height);
                    return isPlayings[computePlayerId(mScreenList[i])-1] == 1?false:true;
                }
            }
        }
        return false;
    }
    @Override
    public void createPlayer(final PlayerConfig config, final int ID) {
        // Does nothing without a config or native player, and returns early when the same screen
        // already shows an equal config; any other existing player on the screen is closed first.
        // The view is stored before work is queued. One of three flows follows: direct stream,
        // recorded playback, or live video, each on a pool tag with the screen position passed
        // along.
        if (config == null || mPlayer == null) return;
        GLSurfaceView oldView = playerViews.get(ID);
        if (oldView != null) {
            PlayerConfig olddpcfg = configs.get(ID);
            if (olddpcfg != null) {
                if (config.equals(olddpcfg)) return;
            }
            closePlayer(ID);
        }
        // Caps the map at the sixteen screen slots.
        if (playerViews.size() == 16) return;
        final GLSurfaceView glv ;
        // VR screens get their native player immediately on the calling thread. Other screens get
        // a GLPlayView whose native player is created later by the queued task.
        if (config.isVR()) {
            glv = new GLFrameSurface(this.ctx);
            mPlayer.NativeCreateMediaPlayer(glv, 2, "", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), "", "", "", 0, 1);
        }else{
            glv = new GLPlayView(this.ctx, computePlayerId(ID), config.getWidth(), config.getHeight(), handler, config.getDeviceId());
            SurfaceHolder holder = ((GLPlayView)glv).getHolder();
            holder.addCallback(this);

        }
        // The config is stored before any task runs, because the queued tasks and the handler look
        // it up by screen position.
        configs.remove(ID);
        configs.put(ID, config);
        if (playerViews.containsKey(ID)) {
            playerViews.remove(ID);
            mPlayviewRenderers.remove(ID);
        }
        playerViews.put(ID, glv);
        // Direct streams are queued under their URL. The host lookup and native setup run on the
        // pool thread, and the flow returns without a session or stream-info exchange.
        if (config.isDirect()) {
            playerThreadSingPool.offerRunnable(config.getUrl(),new WaitRunnable() {
                @Override
                public void workContent(){
                    try {
                        // InetAddress.getByName may perform a DNS lookup and block, which is why
                        // it runs inside the task. On failure the stack trace is printed and the
                        // original server string is kept.
                        InetAddress ad = InetAddress.getByName(config.getPrivateServer());
                        String ip = ad.getHostAddress();
                        config.setPrivateServer(ip);
                    }catch (Exception e){

                        e.printStackTrace();
                    }
                    // Type "2" or "DVR" creates the native player with mode 3 and the private
                    // credentials, then requests private data. Any other type uses mode 1 with the
                    // URL and stream id joined into one string.
                    if(config.getTypeString().equals("2") || config.getTypeString().equals("DVR")){
                        mPlayer.NativeCreateMediaPlayer(glv, 3, "rtspurl", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), config.getPrivatePort(), 0);
                        NativeMediaPlayer.JniGetPrivateData(computePlayerId(ID));
                    }else{
                        mPlayer.NativeCreateMediaPlayer(glv, 1, config.getUrl() + config.getStream(), config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), config.getPrivatePort(), 0);
                    }
                    NativeMediaPlayer.JniStartDirectVideo(computePlayerId(ID));
                }
            },ID);
            return;
        }
        // Playback runs as a pool task: runWork creates the native player once and issues a record
        // search, and runMsgCallback then reacts to session_status and record_search responses
        // until a search result or an error ends it.
        if (config.isPlayback()) {
            String threadTag=config.getDeviceId()+config.getChannel();
            playerThreadSingPool.offerRunnable(threadTag,new WaitRunnable(threadTag) {
                @Override
                public boolean isShouldMsg(JniResponseBean response){
                    if (response== null) return false;
                    String type = response.getType();
                    if (type.equals("session_status")) {
                        return !isCreateSession();
                    } else if (type.equals("record_search")) {
                        return !isHasStreamInfo();
                    }
                    return false;
                }
                @Override
                public boolean runWork(int screenMask ) {
                    // The isCreatePlayer flag, set inside workContent, keeps repeated runWork
                    // calls from creating a second native player.
                    if (!isCreatePlayer()) {
                            workContent();
                    }
                    Calendar calendar  = Calendar.getInstance();
                    // A start time of 0, which closePlayer writes, means none was chosen, so today
                    // from midnight is searched. Otherwise the day of the stored start time is
                    // searched.
                    if (config.getStartTime() == 0) {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                    }else{
                        calendar.setTimeInMillis(config.getStartTime());
                    }
                    getRecordInfo(calendar,ID);
                    return true;
                }
                @Override
                public boolean runMsgCallback(JniResponseBean response, int screenMask) {
                    if (response == null) return false;
                    // Code 0 accepts the session; 200 and any code other than 6 or 402 end the
                    // task through error; 6 and 402 first ask the listener to show the account
                    // dialog.
                    if (response.getType().equals("session_status")) {
                        if (response.getResponseCode() == 0) {
                            return true;
                        } else if (response.getResponseCode() == 200) {
                            error();
                            return false;
                        } else if (response.getResponseCode() == 6
                                || response.getResponseCode() == 402) {

                            Intent it = new Intent("playerclient_CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");

                            it.putExtra("player_id", ID);
                            it.putExtra("player_deviceid", config.getDeviceId());
                            it.putExtra("player_devicename", config.getDeviceName());

                            it.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);

                            if(listener!=null){
                                listener.action(it);
                            }
                            error();
                            return false;
                        } else {
                            error();
                            return false;
                        }
                    } else if (response.getType().equals("record_search")) {
                        // Marked before the code is checked, so any later record_search reply
                        // fails isShouldMsg whatever this one contained.
                        setStreamInfo();
                        // A success with at least one segment posts message 2759 carrying the
                        // player id and response. A success with no segments shows a toast and
                        // fails the screen.
                        if (response.getResponseCode() == 0) {
                            System.out.println("get record info mode is isPlayback");
                            SearchTimeResult playerTime = new SearchTimeResult();
                            System.out.println("get record info player is ");
                            playerTime.setPlayerId(computePlayerId(ID));
                            playerTime.setResponse(response);
                            if(playerTime.getResponse().getRecordTimes() != null
                                    && playerTime.getResponse().getRecordTimes().size() > 0){
                                // Without a handler the result is dropped and false is returned
                                // without calling error.
                                if(handler == null) return false;
                                Message msg = Message.obtain();
                                msg.what = 2759;
                                msg.obj = playerTime;
                                handler.sendMessage(msg);
                            }else{
                                // The toast is posted through the handler so it runs on the
                                // handler's thread rather than the pool thread.
                                if(handler != null) handler.post( new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(DevicePlayer.this.ctx, R.string.recorderror, Toast.LENGTH_SHORT).show();
                                    }});
                                error();
                            }
                        } else if (response.getResponseCode() == 6
                                || response.getResponseCode() == 402) {
                            Intent it = new Intent("playerclient_CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");

                            it.putExtra("player_id", ID);
                            it.putExtra("player_deviceid", config.getDeviceId());
                            it.putExtra("player_devicename", config.getDeviceName());
                            it.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);

                            if(listener!=null){
                                listener.action(it);
                            }
                            error();

                        } else {
                            if(handler != null) handler.post( new Runnable(){
                                @Override
                                public void run() {
                                    Toast.makeText(DevicePlayer.this.ctx, R.string.recorderror, Toast.LENGTH_SHORT).show();
                                }});
                            error();
                        }
                    }
                    return false;
                }
                @Override
                public void workContent() {
                    // Guarded and flagged so the native player is created only once per task,
                    // whether runWork or a callback calls this first.
                    if (isCreatePlayer()) return;
                    setCreatePlayer(true);

                    System.out.println("isPlayback deviceId::" + config.getDeviceId() + "::playerId::" + computePlayerId(ID) + "::StreamId::" + config.getStream()+"::userName=="+config.getUserName());

                    if (config.isVR()) {
                        mPlayer.NativeCreateMediaPlayer(glv, 2, "", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), "", "", "", 0, 1);
                    } else {
                        mPlayer.NativeCreateMediaPlayer(glv, 2, "rtspurl", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), 0, 0);

                    }
                }

                @Override
                public void error() {
                    super.error();
                    if(handler == null) return;
                    Message msg = Message.obtain();
                    msg.what = 7651;
                    msg.obj = computePlayerId(ID);
                    handler.sendMessage(msg);
                }
            },ID);
            return;
        }
        String threadTag=config.getDeviceId()+config.getChannel();
        // Live video: runWork asks for stream info, the session reply is recorded, and a
        // successful stream_info reply stores the stream counts and then starts playback through
        // workContent.
        playerThreadSingPool.offerRunnable(threadTag,new WaitRunnable(threadTag) {
            @Override
            public boolean runWork(int screenMask) {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_get_stream_info");
                jsonMap.put("device_id", config.getDeviceId());
                jsonMap.put("channel_id", config.getChannel());
                jsonMap.put("dev_username", config.getLocalName());
                jsonMap.put("dev_passwd", config.getLocalPwd());
                if(config.isLocalePlayer()){
                    jsonMap.put("dev_local_ip", config.getLocaleDeviceIp());
                    jsonMap.put("dev_local_port", config.getLocaleDevicePost());
                    System.out.println("jni method JniGetDeviceStreamStates::::::::::::::::device is ::"+ config.getDeviceId());
                    NativeMediaPlayer.JniGetLocalDeviceStreamStates(config.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
                }else{
                    System.out.println("jni method JniGetDeviceStreamStates::::::::::::::::device is ::"+ config.getDeviceId());
                    NativeMediaPlayer.JniGetDeviceStreamStates(config.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
                }
                return true;
            }

            @Override
            public boolean isShouldMsg(JniResponseBean response) {
                if (response== null) return false;
                String type = response.getType();
                if (type.equals("session_status")) {
                    return !isCreateSession();
                } else if (type.equals("stream_info")) {
                    return !isHasStreamInfo();
                }
                return false;
            }

            @Override
            public boolean runMsgCallback(JniResponseBean response, int screenMask) {
                if (response == null) return false;
                if (response.getType().equals("session_status")) {
                    if (response.getResponseCode() == 0) {
                        // Unlike the playback task, a successful session is marked here, so later
                        // session_status replies fail isShouldMsg.
                        setSession();
                        return true;
                    } else if (response.getResponseCode() == 6
                            || response.getResponseCode() == 402) {

                        Intent it = new Intent("playerclient_CHANGED_DEVICE_ACCOUNT_INFO_DIALOG");
                        it.putExtra("player_id", ID);
                        it.putExtra("player_deviceid", config.getDeviceId());
                        it.putExtra("player_devicename", config.getDeviceName());
                        it.putExtra("player_action", SHOW_CHANGED_ACCOUNT_DIALOG);

                        if(listener!=null){
                            listener.action(it);
                        }
                        error();
                        return false;
                    } else {
                        error();
                        return false;
                    }
                } else if (response.getType().equals("stream_info")) {
                    // Marked before the code check so later stream_info replies are not taken.
                    setStreamInfo();
                    if (response.getResponseCode() == 0) {
                        // Records the three counts the device reports through getHD, getBD and
                        // getFluent.
                        config.setStreamNum(response.getHD(), response.getBD(), response.getFluent());
                        // Message 1 carries the screen position in arg1 and the stream id in arg2;
                        // handleMessagePlayer stores the stream on the config and broadcasts it.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = ID;
                        msg.arg2 = config.getStream();
                        Handler h = handler;
                        // Without a handler the task returns before workContent, so live play is
                        // never requested.
                        if (h == null) return false;
                        h.sendMessage(msg);
                        workContent();
                        return false;
                    } else {
                        error();
                    }
                }
                return false;
            }
            
            @Override
            public void workContent() {
                System.out.println("deviceId::" + config.getDeviceId() + "::playerId::" + computePlayerId(ID) + "::StreamId::" + config.getStream()+"::userName=="+config.getUserName());
                // VR screens already had their native player created in createPlayer, so only
                // non-VR screens create one here before the play request.
                if (!config.isVR()) {
                    mPlayer.NativeCreateMediaPlayer(glv, 2, "rtspurl", config.getDeviceId(), config.getChannel(), config.getMaxChannel(), computePlayerId(ID), config.getStream(), config.getUserName(), config.getPrivateName(), config.getPrivatePWD(), config.getPrivateServer(), 0, 0);
                }
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_play_live_video");
                jsonMap.put("device_id", config.getDeviceId());
                jsonMap.put("channel_id", config.getChannel());
                jsonMap.put("dev_username", config.getLocalName());
                jsonMap.put("dev_passwd", config.getLocalPwd());
                jsonMap.put("stream_id", config.getStream());
                jsonMap.put("smart_play", PlayerManager.smartDevice);

                if(config.isLocalePlayer()){
                    jsonMap.put("dev_local_ip", config.getLocaleDeviceIp());
                    jsonMap.put("dev_local_port", config.getLocaleDevicePost());
                    NativeMediaPlayer.JniLocalVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }else{
                    NativeMediaPlayer.JniVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }
            }
            
            @Override
            public void error() {
                super.error();
                if(handler == null) return;
                Message msg = Message.obtain();
                msg.what = 7651;
                msg.obj = computePlayerId(ID);
                handler.sendMessage(msg);
            }
        },ID);
    }

    /**
     * Returns the index of the matching bit plus one, for example 0x8 gives 4. Any other value,
     * including a mask with two bits such as 0x3, falls through to 1.
     */
    final int computePlayerId(int screenPosition) {
        int i = 0;
        for (; i < mScreenList.length; i++) {
            if (screenPosition == mScreenList[i]) {
                return (i + 1);
            }
        }
        return 1;
    }
    /**
     * Returns 2 when the screen is not playing or has no config, otherwise the stored stream id.
     */
    public int getStream(int screenPosition) {
        if (isPlayings[computePlayerId(screenPosition) - 1] != 1) return 2;
        PlayerConfig config = this.getConfig(screenPosition);
        if (config ==null) return 2;
        return config.getStream();

    }
    @Override
    public Map<Integer, GLSurfaceView> getViews() {
        return playerViews;
    }
    @Override
    public GLSurfaceView getPlayerView(int screenPosition) {
        return playerViews.get(screenPosition);
    }

    /**
     * Null until the first frame-size message for that screen has created a renderer.
     */
    public GLSurfaceView.Renderer getRenderer(int screenPosition){
        return mPlayviewRenderers.get(screenPosition);
    }
    @Override
    public PlayerConfig getConfig(int screenPosition) {
        return configs.get(screenPosition);
    }

    /**
     * Applies the same size to every screen whose bit is set in the mask.
     */
    public void changedSomeScreen(int screenMask, int width, int height) {
        for (int i = 0; i < mScreenList.length; i++) {
            if ((screenMask & mScreenList[i]) != 0) {
                changedScreenWidthHeight(mScreenList[i], width, height);
            }
        }
    }
    /**
     * Needs a config for ID, since the tag is read from it before queuing. Inside the task the
     * size is stored and a redraw requested only when width or height actually differ.
     */
    public void changedScreenWidthHeight(final int ID, final int width, final int height) {
        PlayerConfig config = configs.get(ID);
        playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                if (!playerViews.containsKey(ID)) return;
                PlayerConfig pDto = configs.get(ID);
                if (pDto == null) return;
                GLSurfaceView glv = playerViews.get(ID);
                if (!(pDto.getHeight() == height &&
                        pDto.getWidth() == width)) {
                    NativeMediaPlayer.drawFrame(glv);
                    pDto.setHeight(height);
                    pDto.setWidth(width);
                    // The config object is taken out and put back under the same key.
                    configs.remove(ID);
                    configs.put(ID, pDto);
                }
            }
        });

    }
    public void resetScroll(){
        mScrollX = 0;
        mScrollY = 0;
    }
    /**
     * Queued on the screen's tag: it stores the new size unconditionally, records the scroll
     * offsets on the player and requests a redraw.
     */
    public void changedScreenXY(final int ID, final int x, final int y, final int w, final int h) {
        PlayerConfig config = configs.get(ID);
        playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                if (!playerViews.containsKey(ID)) return;
                PlayerConfig pDto = configs.get(ID);
                if (pDto == null) return;
                GLSurfaceView glv = playerViews.get(ID);
                pDto.setWidth(w);
                pDto.setHeight(h);

                DevicePlayer.this.mScrollX = x;
                DevicePlayer.this.mScrollY = y;
                NativeMediaPlayer.drawFrame(glv);
            }
        });

    }

    /**
     * Same as the sized variant, except the stored width and height stay unchanged.
     */
    public void changedScreenXY(final int ID, final int x, final int y) {
        PlayerConfig config = configs.get(ID);
        playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                if (!playerViews.containsKey(ID)) return;
                PlayerConfig pDto = configs.get(ID);
                if (pDto == null) return;
                GLSurfaceView glv = playerViews.get(ID);
                int h = pDto.getHeight();
                int w = pDto.getWidth();
                DevicePlayer.this.mScrollX = x;
                DevicePlayer.this.mScrollY = y;
                NativeMediaPlayer.drawFrame(glv);
            }
        });

    }
    @Override
    public void changScreenParams(final int ID, final PlayerConfig dto) {
        if (!playerViews.containsKey(ID) || dto == null) return;
        PlayerConfig pDto = configs.get(ID);
        if (pDto == null) return;
        GLSurfaceView glv = playerViews.get(ID);
        int h = dto.getHeight();
        int w = dto.getWidth();
        if (!(pDto.getHeight() == h &&
                pDto.getWidth() == w)) {
            NativeMediaPlayer.drawFrame(glv);
            pDto.setHeight(h);
            pDto.setWidth(w);
            configs.remove(ID);
            configs.put(ID, pDto);
        }
        if (pDto.getStream() != dto.getStream()) {
            // The exchange runs on its own thread rather than the pool, so it is not ordered with
            // other commands for this camera.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    int b = 0;
                    Map<String, Object> usr_ = new HashMap<String, Object>();
                    usr_.put("cmd", dto.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                    usr_.put("device_id", dto.getDeviceId());
                    usr_.put("channel_id", dto.getChannel());
                    if(dto.isLocalePlayer()){
                        usr_.put("dev_local_ip", dto.getLocaleDeviceIp());
                        usr_.put("dev_local_port", dto.getLocaleDevicePost());
                    }

                    Map<String, Object> pwd_ = new HashMap<String, Object>();
                    pwd_.put("cmd", "cmd_play_live_video");
                    pwd_.put("device_id", dto.getDeviceId());
                    pwd_.put("channel_id", dto.getChannel());
                    pwd_.put("stream_id", dto.getStream());
                    pwd_.put("dev_username", dto.getLocalName());
                    pwd_.put("dev_passwd", dto.getLocalPwd());
                    usr_.put("smart_play", PlayerManager.smartDevice);
                    if(dto.isLocalePlayer()){
                        pwd_.put("dev_local_ip", dto.getLocaleDeviceIp());
                        pwd_.put("dev_local_port", dto.getLocaleDevicePost());
                        b = NativeMediaPlayer.JniLocalVideoStreamExchange(computePlayerId(ID), JniRequestUtils.getRequestToJni(usr_), JniRequestUtils.getRequestToJni(pwd_));
                    }else{
                        b = NativeMediaPlayer.JniVideoStreamExchange(computePlayerId(ID), JniRequestUtils.getRequestToJni(usr_), JniRequestUtils.getRequestToJni(pwd_));
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = ID;
                    // A negative native result sends what 0, which matches no case in
                    // handleMessagePlayer, so a failed exchange changes nothing. Success sends
                    // what 1 with the new stream id for case 1.
                    if (b < 0) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.arg2 = dto.getStream();
                    }
                    handler.sendMessage(msg);
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public boolean takePhoto(final int ID) {
        if (isPlayings[computePlayerId(ID) - 1] != 1) return false;
        final GLSurfaceView gl = playerViews.get(ID);
        final PlayerConfig pc = configs.get(ID);
        if (gl == null || pc == null) return false;
        String tag = pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId() + pc.getChannel();
        playerThreadSingPool.offerRunnable(tag,new WaitRunnable(){
            @Override
            public void workContent() {
                PlayerClient.getInstance().saveBusinessDate("cutWin", computePlayerId(ID));
                PlayerClient.getInstance().saveBusinessDate("CutWidth", pc.getWidth());
                PlayerClient.getInstance().saveBusinessDate("CutHeight", pc.getHeight());
                PlayerClient.getInstance().saveBusinessDate("now_play_type",pc.isPlayback()?2:pc.isVR()?3:1);
                PlayerClient.getInstance().saveBusinessDate("cutPage",true);

                NativeMediaPlayer.drawFrame(gl);
            }
        });
        return true;
    }

    /**
     * Runs synchronously and only saves capture parameters; no redraw is requested here. For mode
     * 2001 and above the saved deviceName has the channel appended, for example device id plus
     * "0".
     */
    public void takePhotoDeviceBackground(final int ID){
        if (isPlayings[computePlayerId(ID) - 1] != 1) return;
        GLSurfaceView gl = playerViews.get(ID);
        PlayerConfig pc = configs.get(ID);
        if (gl == null || pc == null) return;
        PlayerClient.getInstance().saveBusinessDate("cutWin", computePlayerId(ID));
        PlayerClient.getInstance().saveBusinessDate("CutWidth", pc.getWidth());
        PlayerClient.getInstance().saveBusinessDate("CutHeight", pc.getHeight());
        if (pc.getMode() >= 2001) {
            PlayerClient.getInstance().saveBusinessDate("deviceName", pc.getDeviceId() + pc.getChannel());

        } else {
            PlayerClient.getInstance().saveBusinessDate("deviceName", pc.getDeviceId());
        }
        PlayerClient.getInstance().saveBusinessDate("now_play_type",pc.isPlayback()?2:pc.isVR()?3:1);
        PlayerClient.getInstance().saveBusinessDate("cutDeviceBgAll", true);
    }
    /**
     * Like the other variant, but the caller supplies deviceName; an empty name returns without
     * saving anything.
     */
    public void takePhotoDeviceBackground(final int ID,String name){
        if (isPlayings[computePlayerId(ID) - 1] != 1) return;
        GLSurfaceView gl = playerViews.get(ID);
        PlayerConfig pc = configs.get(ID);
        if (gl == null || pc == null) return;
        if (TextUtils.isEmpty(name)){
            return;
        }
        PlayerClient.getInstance().saveBusinessDate("cutWin", computePlayerId(ID));
        PlayerClient.getInstance().saveBusinessDate("CutWidth", pc.getWidth());
        PlayerClient.getInstance().saveBusinessDate("CutHeight", pc.getHeight());
        PlayerClient.getInstance().saveBusinessDate("deviceName", name);
        PlayerClient.getInstance().saveBusinessDate("cutDeviceBgAll", true);
    }

    @Override
    public boolean startRecord(final int ID) {
        if (isPlayings[computePlayerId(ID) - 1] != 1) return false;
        final GLSurfaceView gl = playerViews.get(ID);
        final PlayerConfig pc = configs.get(ID);
        if (gl == null || pc == null) return false;
        String recordName = "thum_" + getCurrentTime();
        if(pc.getMode()>=2001){
            recordName += "_CH"+(pc.gettMode()+1);
        }
        // Stored before queuing, so isRecording reports true at once and the task reads the name
        // back from this map.
        recordings.put(ID, recordName);
        String tag = pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId() + pc.getChannel();
        playerThreadSingPool.offerRunnable(tag,new WaitRunnable() {
            @Override
            public void workContent() {
                PlayerClient.getInstance().saveBusinessDate("thumbName", recordings.get(ID));
                PlayerClient.getInstance().saveBusinessDate("cutWin", computePlayerId(ID));
                PlayerClient.getInstance().saveBusinessDate("VideoCutWidth", pc.getWidth());
                PlayerClient.getInstance().saveBusinessDate("VideoCutHeight", pc.getHeight());
                PlayerClient.getInstance().saveBusinessDate("thubmills", true);
                NativeMediaPlayer.drawFrame(gl);
                int type = getType(pc);
                NativeMediaPlayer.JniVideoPlayerStartRecord(computePlayerId(ID), PlayerClient.getInstance().getH264Path(type) + recordings.get(ID) + ".h264");

            }
        });

        return true;
    }

    /**
     * VR takes priority over playback: a VR playback config yields 3, and a null config yields 1.
     */
    private int getType(PlayerConfig pc) {
        if (pc == null) return 1;
        if (pc.isVR()) return 3;
        if (pc.isPlayback()) return 2;
        return 1;
    }

    @Override
    public boolean stopRecord(final int ID) {
        if (!recordings.containsKey(ID)) return false;
        PlayerConfig config = configs.get(ID);
        playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                NativeMediaPlayer.JniVideoPlayerStopRecord(computePlayerId(ID));

                // Called before conversion so the .mp4 target folder for the player type can be
                // created first.
                FileUtil.getDir(PlayerClient.getInstance().getMp4Path(getType(config)));

                final String fileName = recordings.get(ID);
                recordings.remove(ID);

                int b = NativeMediaPlayer.JniToMp4File(PlayerClient.getInstance().getH264Path(getType(config)) + fileName + ".h264",
                        PlayerClient.getInstance().getMp4Path(getType(config)) + fileName + ".mp4", computePlayerId(ID));
                if (b < 0) {
                    File thum = new File(PlayerClient.getInstance().getImgPath() + fileName + ".jpeg");
                    File h264 = new File(PlayerClient.getInstance().getH264Path(getType(config)) + fileName + ".h264");
                    if (thum.exists()) {
                        thum.delete();
                    }
                    if (h264.exists()) {
                        h264.delete();
                    }
                }

            }

            @Override
            public void error() {
                super.error();
                workContent();
            }
        });


        return true;
    }

    public void rmConfig(int screenPosition) {
        configs.remove(screenPosition);
    }

    @Override
    public void closePlayer(final int ID) {
        closePlayer(ID,false);
    }
    /**
     * Removes config, view and renderer for the screen position and marks it not playing, without
     * sending any stop request; null is ignored.
     */
    public void delResourse(Integer playerId){
        if(playerId == null) return;
        configs.remove(playerId);
        playerViews.remove(playerId);
        mPlayviewRenderers.remove(playerId);
        isPlayings[computePlayerId(playerId) - 1] = -1;
    }
    /**
     * Talk, recording and audio are closed first because closeTalk and closeVoice only send when
     * the view exists and the flag is 1. After the local state is cleared, the stop command is
     * queued on the screen's tag.
     */
    public void closePlayer(final int ID,final boolean isShouldDelConfig) {
        System.out.println("playerId is 111111111111112222   ::::"+computePlayerId(ID) +" isPreView is ");
        resetScroll();
        // Closes the open talk session whatever screen it belongs to, not only this one.
        if( this.openTalkDeviceID!=-1 ) closeTalk( this.openTalkDeviceID );
        if (isRecording(ID)) {
            stopRecord(ID);
        }
        if (isOpeningVoice(ID)){
            closeVoice(ID);
        }
        playerViews.remove(ID);
        mPlayviewRenderers.remove(ID);
        isPlayings[computePlayerId(ID) - 1] = -1;
        playbackNowRecordTimes.remove(ID);
        playbackRecordTimes.remove(ID);

        final PlayerConfig config = configs.get(ID);
        if (config == null) {
            return;
        }
        // Zeroing the times makes a later playback createPlayer search today rather than the old
        // day.
        config.setStartTime(0);
        config.setEndTime(0);
        playerThreadSingPool.offerRunnable(config.isDirect() ? config.getUrl() : config.getDeviceId() + config.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", config.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                jsonMap.put("device_id", config.getDeviceId());
                jsonMap.put("channel_id", config.getChannel());
                jsonMap.put("stream_id",config.getStream());
                // Direct streams close with an empty request string; the others send the stop JSON
                // through the local or remote close call.
                if (config.isDirect()) {
                    NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
                } else {
                    if(config.isLocalePlayer()){
                        jsonMap.put("dev_local_ip", config.getLocaleDeviceIp());
                        jsonMap.put("dev_local_port", config.getLocaleDevicePost());
                        NativeMediaPlayer.JniCloseLocalVideoPlayer(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                    }else{
                        NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                    }
                }

                // The config is deleted only if the screen still holds the same device and
                // channel. A createPlayer that ran after this close was queued may have stored a
                // new config, and that one must survive.
                if(isShouldDelConfig
                        &&configs.get(ID) != null
                        &&config.getDeviceId().equals(configs.get(ID).getDeviceId())
                        &&config.getChannel() == configs.get(ID).getChannel()){
                    configs.remove(ID);
                    playerViews.remove(ID);
                    mPlayviewRenderers.remove(ID);
                    isPlayings[computePlayerId(ID) - 1] = -1;
                }
            }

            @Override
            public void error() {
                super.error();
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", config.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                jsonMap.put("device_id", config.getDeviceId());
                jsonMap.put("channel_id", config.getChannel());
                jsonMap.put("stream_id",config.getStream());

                System.out.println("playerId is 11111111111111111111  error ::::"+computePlayerId(ID));
                if (config.isDirect()) {
                    NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), "");
                } else {
                    if(config.isLocalePlayer()){
                        jsonMap.put("dev_local_ip", config.getLocaleDeviceIp());
                        jsonMap.put("dev_local_port", config.getLocaleDevicePost());
                        NativeMediaPlayer.JniCloseLocalVideoPlayer(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                    }else{
                        NativeMediaPlayer.JniCloseVideoPlay(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                    }
                }
                if(isShouldDelConfig){
                    configs.remove(ID);
                }
                playerViews.remove(ID);
                mPlayviewRenderers.remove(ID);
                isPlayings[computePlayerId(ID) - 1] = -1;
            }
        },ID);
    }

    /**
     * Closes every screen whose bit is clear in the mask; for example 0x1 keeps screen one and
     * closes the other fifteen.
     */
    public void savePlayer(int savePlayerMask) {
        for (int i = 0; i < mScreenList.length; i++) {
            if ((savePlayerMask & mScreenList[i]) == 0) {
                closePlayer(mScreenList[i]);
            }
        }
    }

    /**
     * Closes exactly the screens whose bits are set in the mask.
     */
    public void closePlayerPosition(int closePlayerMask) {
        for (int i = 0; i < mScreenList.length; i++) {
            if ((closePlayerMask & mScreenList[i]) != 0) {
                closePlayer(mScreenList[i]);
            }
        }
    }

    @Override
    public void closeAll() {
        closeAllStatus = true;

        Map<Integer, GLSurfaceView> vs = new ConcurrentHashMap<Integer, GLSurfaceView>(16);
        vs.putAll(playerViews);
        System.out.println("11111111111111 close video player....... vs.keySet..." );
        for (Integer id : vs.keySet()) {
            closePlayer(id);
        }
        playerThreadSingPool.clear();
    }

    @Override
    public void reConnection(final int ID) {
        if (playerViews.containsKey(ID)) return;
        if (!configs.containsKey(ID)) return;
        PlayerConfig config = configs.get(ID);
        if (config == null) return;
        config.setStream(1);
        createPlayer(config, ID);
    }

    public void reConnectionAll() {
        for (Integer ID : configs.keySet()) {
            reConnection(ID);
        }
    }

    /**
     * Toggles recording on the screen and reports which action succeeded.
     */
    public int actionRecord(int ID) {
        if (isRecording(ID)) {
            if (stopRecord(ID)) {
                return STOP_RECORD;
            }
        } else {
            if (startRecord(ID)) {
                return START_RECORD;
            }
        }
        return DEFAULT_RECORD;
    }

    @Override
    public boolean isRecording(int ID) {
        return recordings.containsKey(ID);
    }

    /**
     * Reads the flag at player id minus one; an unknown position reads player one's flag.
     */
    public boolean isOpeningVoice(int ID) {
        return voices[computePlayerId(ID) - 1] == 1;
    }
    /**
     * closeVoice returns early for screens that are not playing or have no open audio, so only
     * open ones send a stop.
     */
    public void closeAllVoice(int screenPosition){
        for (int i=0;i<mScreenList.length;i++){
            if (mScreenList[i]!=screenPosition){
                closeVoice(mScreenList[i]);
            }
        }
    }
    @Override
    public boolean openVoice(final int ID) {
        if (isPlayings[computePlayerId(ID) - 1] != 1) return false;
        final PlayerConfig pc = configs.get(ID);
        if (pc == null) return false;
        for (int i = 0; i < voices.length; i++) {
            if (voices[i] == 1) closeVoice(mScreenList[i]);
        }
        playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_play_live_audio");
                jsonMap.put("device_id", pc.getDeviceId());
                jsonMap.put("channel_id", pc.getChannel());
                jsonMap.put("stream_id",pc.getStream());
                if(pc.isLocalePlayer()){
                    jsonMap.put("dev_local_ip", pc.getLocaleDeviceIp());
                    jsonMap.put("dev_local_port", pc.getLocaleDevicePost());
                    NativeMediaPlayer.JniLocalOpenAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }else{
                    NativeMediaPlayer.JniOpenAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }
            }
        });
        voices[computePlayerId(ID) - 1] = 1;
        return true;
    }

    @Override
    public boolean closeVoice(final int ID) {
        if (isPlayings[computePlayerId(ID) - 1] != 1) return false;
        if (voices[computePlayerId(ID) - 1] != 1) return false;
        final PlayerConfig pc = configs.get(ID);
        if (pc != null){
            playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getUrl() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
                @Override
                public void workContent() {
                    Map<String, Object> jsonMap = new HashMap<String, Object>();
                    jsonMap.put("cmd", "cmd_stop_live_audio");
                    jsonMap.put("device_id", pc.getDeviceId());
                    jsonMap.put("channel_id", pc.getChannel());
                    jsonMap.put("stream_id",pc.getStream());
                    if(pc.isLocalePlayer()){
                        jsonMap.put("dev_local_ip", pc.getLocaleDeviceIp());
                        jsonMap.put("dev_local_port", pc.getLocaleDevicePost());
                    }
                    NativeMediaPlayer.JniCloseAudio(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }
            });

        }
        voices[computePlayerId(ID) - 1] = 0;
        return true;
    }


    /**
     * Before switching streams it closes talk, recording and audio, because the exchange replaces
     * the running stream. The stored stream id changes only when message 1 comes back. For
     * example, switching from 1 to 2 keeps getStream at 1 until the handler runs case 1.
     */
    public void changedStream(final int ID, final int stream) {
        if (!playerViews.containsKey(ID)) return;
        if (isPlayings[computePlayerId(ID) - 1] != 1) return;
        if (this.openTalkDeviceID!=-1) closeTalk(this.openTalkDeviceID);
        if (isRecording(ID)) {
            stopRecord(ID);
        }
        if (isOpeningVoice(ID)){
            closeVoice(ID);
        }
        final PlayerConfig pc = configs.get(ID);
        if (pc == null) return;
        // Asking for the stream already shown still stops talk, record and audio, but sends no
        // exchange.
        if (pc.getStream() != stream) {
            playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getDeviceName() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
                @Override
                public void workContent() {
                    int b = 0;
                    Map<String, Object> usr_ = new HashMap<String, Object>();
                    usr_.put("cmd", pc.isPlayback() ? "cmd_stop_record_stream" : "cmd_stop_live_video");
                    usr_.put("device_id", pc.getDeviceId());
                    usr_.put("channel_id", pc.getChannel());
                    usr_.put("stream_id",pc.getStream());

                    if(pc.isLocalePlayer()){
                        usr_.put("dev_local_ip", pc.getLocaleDeviceIp());
                        usr_.put("dev_local_port", pc.getLocaleDevicePost());
                    }

                    Map<String, Object> pwd_ = new HashMap<String, Object>();
                    pwd_.put("cmd", "cmd_play_live_video");
                    pwd_.put("device_id", pc.getDeviceId());
                    pwd_.put("channel_id", pc.getChannel());
                    pwd_.put("stream_id", stream);
                    pwd_.put("dev_username", pc.getLocalName());
                    pwd_.put("dev_passwd", pc.getLocalPwd());
                    pwd_.put("smart_play", PlayerManager.smartDevice);
                    if(pc.isLocalePlayer()){
                        pwd_.put("dev_local_ip", pc.getLocaleDeviceIp());
                        pwd_.put("dev_local_port", pc.getLocaleDevicePost());
                        b = NativeMediaPlayer.JniLocalVideoStreamExchange(computePlayerId(ID), JniRequestUtils.getRequestToJni(usr_), JniRequestUtils.getRequestToJni(pwd_));

                    }else{
                        b = NativeMediaPlayer.JniVideoStreamExchange(computePlayerId(ID), JniRequestUtils.getRequestToJni(usr_), JniRequestUtils.getRequestToJni(pwd_));
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = ID;
                    if (b < 0) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                        msg.arg2 = stream;
                    }

                    handler.sendMessage(msg);

                }
            });

        }
    }

    /**
     * return 1 when close voice
     * return 0 when open voice
     */
    public int voiceAction(int ID) {
        // Before toggling, the loop may stop audio on the other screens.
        for (int i = 0; i < mScreenList.length; i++) {
            if (mScreenList[i] == ID) continue;
            if (voices[computePlayerId(ID) - 1] == 1) {
                closeVoice(mScreenList[i]);
            }
        }
        // Toggles on this screen's own flag: open audio is closed and closed audio is opened.
        if (voices[computePlayerId(ID) - 1] == 1) {
            if (closeVoice(ID)) {
                return CLOSE_VOICE_OK_MODE;
            }
        } else {
            if (openVoice(ID)){
                return OPEN_VOICE_OK_MODE;
            }
        }
        return DEFAULT_VOICE_MODE;
    }


    @Override
    public void scale(int ID, int type, int selectid) {

        if (!playerViews.containsKey(ID)) return;
        if (isPlayings[computePlayerId(ID) - 1] != 1) return;
        PlayerConfig pc = configs.get(ID);
        if (pc == null) {
            return;
        }
        // map the control type and direction to a PTZ command
        int scaleType = -1;
        switch (type) {
            case 0:
                if (selectid == 0) {
                    scaleType = 17;
                } else if (selectid == 1) {
                    scaleType = 18;
                }
                break;
            case 1:
                if (selectid == 0) {
                    scaleType = 19;
                } else if (selectid == 1) {
                    scaleType = 20;
                }
                break;
            case 2:
                if (selectid == 0) {
                    scaleType = 1;
                } else if (selectid == 1) {
                    scaleType = 2;
                }
                break;
            case 3:
                if (selectid == 0) {
                    scaleType = 3;
                } else if (selectid == 1) {
                    scaleType = 4;
                }
                break;
            case 4:
                if (selectid == 0) {
                    scaleType = 5;
                } else if (selectid == 1) {
                    scaleType = 6;
                }
                break;
            case 5:
                if (selectid == 0) {
                    scaleType = 7;
                } else if (selectid == 1) {
                    scaleType = 8;
                }
                break;
        }
        if (scaleType != -1) {
            scaleCMD(scaleType, ID);
        }
    }

    /**
     * The PTZ request goes to the native layer by device id, with the channel in the JSON; it
     * carries no device_id or stream field.
     */
    private void scaleCMD(final int cmd, final int ID) {
        if (!playerViews.containsKey(ID)) return;
        final PlayerConfig pc = configs.get(ID);
        if (pc == null) return;
        playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getUrl() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                Map<String, Object> jsonMap;
                jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_ptz_control");
                jsonMap.put("channel_id", pc.getChannel());
                jsonMap.put("ptz_cmd", cmd);
                if(pc.isLocalePlayer()){
                    jsonMap.put("dev_local_ip", pc.getLocaleDeviceIp());
                    jsonMap.put("dev_local_port", pc.getLocaleDevicePost());
                    NativeMediaPlayer.JniPTZLocalCmdControl(pc.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
                }else{
                    NativeMediaPlayer.JniPTZCmdControl(pc.getDeviceId(), JniRequestUtils.getRequestToJni(jsonMap));
                }
            }
        });
    }

    /**
     * Toggles talk for the screen. If this screen holds the session it is closed; otherwise a new
     * session is opened and openTalkDeviceID follows the result. A session held by another screen
     * is not closed first. It returns 3 when the screen has no view, is not playing or has no
     * config.
     */
    public int voiceTalkAction(int sID) {
        if (!playerViews.containsKey(sID)) return 3;
        if (isPlayings[computePlayerId(sID) - 1] != 1) return 3;
        PlayerConfig pc = configs.get(sID);
        if (pc == null) return 3;

        if (openTalkDeviceID==sID) {
            int b = closeTalk(sID);
            if (b==CLOSE_TALK_TAG) {
                openTalkDeviceID = -1;
            }
            return b;
        }
        int b = openTalk(sID);
        if (b==OPEN_TALK_TAG) {
            openTalkDeviceID = sID;
        } else {
            openTalkDeviceID = -1;
        }
        return b;
    }

    /**
     * 关闭对讲功能
     */
    public void closeTalk() {
        // Acts only while a session is recorded.
        if (this.openTalkDeviceID!=-1){
            closeTalk(this.openTalkDeviceID);
        }
    }

    /**
     * Records the screen as the talk owner before queuing, so callers see it at once. The request
     * carries the fixed audio parameters and the current stream id.
     */
    private int openTalk(int ID) {
        if (!playerViews.containsKey(ID)) return 3;
        if (isPlayings[computePlayerId(ID) - 1] != 1) return 3;
        final PlayerConfig pc = configs.get(ID);
        if (pc == null) return 3;
        this.openTalkDeviceID = ID;
        playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getUrl() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_start_voice_talk");
                jsonMap.put("device_id", pc.getDeviceId());
                jsonMap.put("channel_id", pc.getChannel());
                jsonMap.put("audioencodetype", EAudioEcodeType);
                jsonMap.put("samplerate", SampleRate);
                jsonMap.put("audiochannelnum", ChannelNum);
                jsonMap.put("audiobitwidth", BitWidth);
                jsonMap.put("stream_id", pc.getStream());
                if (pc.isLocalePlayer()) {
                    NativeMediaPlayer.JniOpenLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap), SampleRate);
                }else{
                    NativeMediaPlayer.JniOpenVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap), SampleRate);
                }
            }
        });
        return OPEN_TALK_TAG;
    }

    /**
     * Clears the owner immediately; the stop request itself runs later on the screen's tag.
     */
    private int closeTalk(final int ID) {
        if (!playerViews.containsKey(ID)) return 3;
        if (isPlayings[computePlayerId(ID) - 1] != 1) return 3;
        final PlayerConfig pc = configs.get(ID);
        if (pc == null) return 3;
        openTalkDeviceID = -1;
        playerThreadSingPool.offerRunnable(pc.isDirect() ? pc.getUrl() : pc.getDeviceId() + pc.getChannel(),new WaitRunnable() {
            @Override
            public void workContent() {
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("cmd", "cmd_stop_voice_talk");
                jsonMap.put("device_id", pc.getDeviceId());
                jsonMap.put("channel_id", pc.getChannel());
                jsonMap.put("stream_id", pc.getStream());
                if (pc.isLocalePlayer()) {
                    NativeMediaPlayer.JniCloseLocalVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }else{
                    NativeMediaPlayer.JniCloseVoiceTalk(computePlayerId(ID), JniRequestUtils.getRequestToJni(jsonMap));
                }
            }
        });
        return CLOSE_TALK_TAG;
    }


    @Override
    public void clear() {
        closeAll();
        playerViews.clear();
        configs.clear();
        isPlayings = new int[16];
        recordings.clear();
        playerThreadSingPool.clear();
        handler = null;
    }

    /**
     * Builds "YYYY-MM-DD!HH,mm,ss" with two-digit padding for every field except the year; the
     * month gets +1 because Calendar months start at 0. This string forms the recording file name.
     */
    public String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        return (formatTime(year) + "-" + formatTime(month) + "-" + formatTime(date) + '!' + formatTime(hour) + ","
                + formatTime(min) + "," + formatTime(sec));
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String formatTime(int time) {
        return ((time >= 10 ? "" : "0") + time);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Runs on the handler's thread. Every native notice and internal result message is dispatched
     * here by its what value.
     */
    private void handleMessagePlayer(Message msg) {
        if (msg == null) return;
        switch (msg.what) {
            case    RECONNECT_JNI_MSG_TAG:
                // Reconnect notices are ignored while closeAll is in effect.
                if( closeAllStatus ) return;
                Intent it = new Intent("jni_reconnect_action_tag");
                // An arg1 below 1 is treated as player 1, which is position 0x1. The screen is
                // marked not playing, and the reconnect Intent goes out only if the screen still
                // has a view.
                int playerId = msg.arg1<1?1:msg.arg1;
                int position = mScreenList[playerId-1];
                this.isPlayings[playerId -1]=-1;
                if( !this.playerViews.containsKey(position ) ) break;
                it.putExtra("playerclient_actionResponseDataKey", position);
                if(listener!=null){
                    listener.action(it);
                }
                break;
            case 7650:
                // The flag is set to playing before the view check, so it changes even when no
                // Intent is sent.
                int pId = (Integer) msg.obj;
                isPlayings[pId - 1] = 1;
                int position_p = mScreenList[pId - 1];
                if (!playerViews.containsKey(position_p)) {
                    return;
                }
                PlayerConfig dto = configs.get(position_p);
                Intent intent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 0);
                intent.putExtra("deviceplayeraction", 3);
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", position_p);
                if(listener!=null){
                    listener.action(intent);
                }
                break;
            case 1:
                // arg1 is the screen position here, as sent by the live task, changedStream and
                // changScreenParams; the new stream id is stored on that config and broadcast with
                // an empty Bundle.
                int currentPlayId = msg.arg1;
                PlayerConfig currentConfig = configs.get(currentPlayId);
                int currentStreamID = msg.arg2;
                if (currentConfig != null) {
                    currentConfig.setStream(currentStreamID);
                }
                Bundle bundle = new Bundle();
                Intent playerClientIntent = new Intent("playerclient_broadcastAction");
                playerClientIntent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 0);
                playerClientIntent.putExtra("deviceplayeraction", 4);
                playerClientIntent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", currentPlayId);
                playerClientIntent.putExtra("pellarel.frame.screenview.objectkey", bundle);
                playerClientIntent.putExtra("pellarel.frame.screenview.streamidkey", currentStreamID);
                if(listener!=null){
                    listener.action(playerClientIntent);
                }
                break;
            case 7826:
                // Handles a frame-size notice. The first frame on a screen marks it playing and
                // attaches a new GLFrameRenderer sized from the config and the frame. Later frames
                // only refresh the frame size on GLFrameRenderer.getInstance. In both cases a
                // success Intent is sent.
                if (msg.obj instanceof FrameSize) {
                    FrameSize size = (FrameSize) msg.obj;
                    int playerIds = size.getPlayerId();
                    // A player id below 1 is treated as 1 before the position lookup.
                    playerIds = (playerIds < 1) ? 1 : playerIds;
                    playerIds = mScreenList[playerIds - 1];
                    if (!playerViews.containsKey(playerIds)) return;
                    GLSurfaceView glv = playerViews.get(playerIds);
                    PlayerConfig itemdto = configs.get(playerIds);
                    if (glv == null || itemdto == null) return;
                    if (isPlayings[computePlayerId(playerIds) - 1] == 1) {
                        GLFrameRenderer.getInstance().refreshFrameSize(size.getFrameWidth(), size.getFrameHeight());
                    } else {
                        isPlayings[computePlayerId(playerIds) - 1] = 1;
                        GLFrameRenderer rend = new GLFrameRenderer(this.ctx, glv, itemdto.getWidth(), itemdto.getHeight(), handler, size.getFrameWidth(), size.getFrameHeight());
                        glv.setRenderer(rend);
                        mPlayviewRenderers.put(playerIds,rend);
                        GLFrameRenderer.isPlayer = true;
                    }
                    Intent broadcastIntent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                    broadcastIntent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 0);
                    broadcastIntent.putExtra("deviceplayeraction", 3);
                    broadcastIntent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", playerIds);

                    if(listener!=null){
                        listener.action(broadcastIntent);
                    }
                    PlayerConfig pconfig = configs.get(playerIds);
                    if (pconfig != null) {
                        // For non-playback screens the capture parameters are saved with
                        // now_play_type 3 and cutDeviceBg set.
                        if (!pconfig.isPlayback()) {
                            PlayerClient.getInstance().saveBusinessDate("CutWidth", pconfig.getWidth());
                            PlayerClient.getInstance().saveBusinessDate("CutHeight", pconfig.getHeight());
                            PlayerClient.getInstance().saveBusinessDate("deviceName", pconfig.getDeviceId());
                            PlayerClient.getInstance().saveBusinessDate("now_play_type", 3);
                            PlayerClient.getInstance().saveBusinessDate("cutDeviceBg", true);
                        }
                    }

                }
                break;
            case 7651:
                // Failure cleanup: clears play, audio and recording state and removes view and
                // renderer, but keeps the config, so reConnection can rebuild the screen. The
                // failure Intent carries playerfaild 1.
                int pid = (Integer) msg.obj;
                System.out.println("CONNFILURE..........................playerId ==" + pid);
                isPlayings[pid - 1] = -1;
                voices[pid - 1] = 0;
                int screenpositions = mScreenList[pid - 1];
                recordings.remove(screenpositions);
                GLSurfaceView view = playerViews.get(screenpositions);
                if(view!=null){
                    playerViews.remove(screenpositions);
                    mPlayviewRenderers.remove(screenpositions);
                }
                intent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 1);
                intent.putExtra("pellarel.screenview.playerfaild", 1);
                intent.putExtra("deviceplayeraction", 3);
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", screenpositions);
                if (listener != null) {
                    listener.action(intent);
                }
                break;
            case 4616:
                // A player id below 1 is treated as 1. The flags are cleared before closePlayer,
                // so inside it closeTalk and closeVoice skip this screen, while a recording still
                // gets stopped. The Intent has result 1 but no playerfaild extra.
                int id = (Integer) msg.obj;
                if (id < 1) {
                    id = 1;
                }
                int screenposition = mScreenList[id - 1];
                isPlayings[id - 1] = -1;
                voices[id - 1] = 0;
                closePlayer(screenposition);
                recordings.remove(screenposition);
                boolean isShowToast = isShowNoSupportToast;
                view = playerViews.get(screenposition);
                if(view!=null){
                    playerViews.remove(screenposition);
                    mPlayviewRenderers.remove(screenposition);
                }
                intent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 1);
                intent.putExtra("deviceplayeraction", 3);
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", screenposition);
                if(listener!=null){
                    listener.action(intent);
                }
                break;
            case 1922:
                // Broadcasts a stream change, with the ChangeStreamBean wrapped in a Bundle under
                // the object key.
                ChangeStreamBean streamBean = (ChangeStreamBean) msg.obj;
                if (streamBean == null) return;
                int playerid = streamBean.getPlayerId();
                PlayerConfig streamConfig = configs.get(playerid);
                int currentstreamid = streamBean.getStreamId();
                Bundle data = new Bundle();
                data.putSerializable("pellarel.frame.screenview.objectkey", streamBean);

                intent = new Intent("playerclient_broadcastAction");
                intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 0);
                intent.putExtra("deviceplayeraction", 4);
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", playerid);
                intent.putExtra("pellarel.frame.screenview.objectkey", data);
                intent.putExtra("pellarel.frame.screenview.streamidkey", currentstreamid);

                if(listener!=null){
                    listener.action(intent);
                }

                break;
            // 2759 carries record-search results. The player id is clamped to 0..15 before
            // indexing. If the screen is not yet flagged playing, the player is closed; then the
            // segments are stored for the screen's device and the first one is queued to play on
            // the screen's device-and-channel thread.
            case 2759:
                System.out.println("GETRECORDTIME..................................");
                // The result must be non-null and must not print as an empty string.
                if(msg.obj != null && !(""+msg.obj).equals("")){
                    SearchTimeResult response = (SearchTimeResult) msg.obj;
                    int playerid_s = response.getPlayerId() - 1;
                    playerid_s = playerid_s < 0 ? 0 : playerid_s;
                    playerid_s = playerid_s > 15 ? 15 : playerid_s;
                    int sid = mScreenList[playerid_s];

                    if ( !isplaying(sid) )
                    {

                        PlayerConfig pcfgPlayback = configs.get(sid);
                        closePlayer(sid);
                        final List<RecordTimeBean> tempLists = response.getResponse().getRecordTimes();
                        if (pcfgPlayback == null || pcfgPlayback.getDeviceId() == null) break;
                        // The segments are kept per device id for skipBackplay, getbackplayTime
                        // and the file_end skip to the next segment.
                        playbackRecordTimes.put(pcfgPlayback.getDeviceId(), tempLists);
                        playerThreadSingPool.offerRunnable(pcfgPlayback.getDeviceId() + pcfgPlayback.getChannel(), new WaitRunnable() {
                            @Override
                            public void workContent() {
                                if (tempLists != null) {
                                    if (tempLists.size() > 0) {
                                        // The listener receives the full converted list before the
                                        // first segment's bounds go onto the config and the play
                                        // request is sent. The request uses gettMode as the
                                        // channel and the first segment's file type.
                                        List<TVideoFile> dateLists = new ArrayList();
                                        for (int i = 0; i < tempLists.size(); i++) {
                                            Calendar calendarStart = Calendar.getInstance();
                                            Calendar calendarEnd = Calendar.getInstance();
                                            calendarStart.setTimeInMillis(tempLists.get(i).getStartTime());
                                            calendarEnd.setTimeInMillis(tempLists.get(i).getEndTime());
                                            TVideoFile item = new TVideoFile();
                                            item.startTime = calendarStart;
                                            item.endTime = calendarEnd;
                                            item.setFileType(tempLists.get(i).getFileType());
                                            dateLists.add(item);
                                        }
                                        playbackListener.queryRecordTimeResult(dateLists, sid);
                                        pcfgPlayback.setStartTime(dateLists.get(0).startTime.getTimeInMillis());
                                        pcfgPlayback.setEndTime(dateLists.get(0).endTime.getTimeInMillis());
                                        pcfgPlayback.setCurrentBuffStream(pcfgPlayback.getStartTime());
                                        Map<String, Object> requestMap = new HashMap();
                                        requestMap.put("cmd", "cmd_play_record_stream");
                                        requestMap.put("device_id", pcfgPlayback.getDeviceId());
                                        requestMap.put("channel_id", pcfgPlayback.gettMode());
                                        requestMap.put("time_zone", PlayerClient.getInstance().getZoom());
                                        requestMap.put("start_time", pcfgPlayback.getStartTime() + TimeZone.getDefault().getDSTSavings());
                                        requestMap.put("end_time", pcfgPlayback.getEndTime() + TimeZone.getDefault().getDSTSavings());
                                        requestMap.put("duration", 10);
                                        requestMap.put("file_type", dateLists.get(0).getFileType());
                                        if (computePlayerId(sid) != 17) {
                                            if (pcfgPlayback.isLocalePlayer()) {
                                                NativeMediaPlayer.JniLocalPlayRecordStream(computePlayerId(sid), JniRequestUtils.getRequestToJni(requestMap));
                                            } else {
                                                NativeMediaPlayer.JniPlayRecordStream(computePlayerId(sid), JniRequestUtils.getRequestToJni(requestMap));
                                            }
                                        }
                                    }
                                }
                            }
                        }, sid);

                    }
                }
                break;
            case 7524:
                // Snapshot completion: the config's device name is attached to the ImageInfo when
                // one exists, an Intent with deviceplayeraction 0 is sent, and a success toast is
                // shown. Player ids below 1 are treated as 1.
                ImageInfo imageInfo = (ImageInfo) msg.obj;
                if (imageInfo == null) return;
                int cutPlayerId = imageInfo.getPlayerId();
                cutPlayerId = cutPlayerId < 1 ? 1 : cutPlayerId;
                int cutPosition = mScreenList[cutPlayerId - 1];
                PlayerConfig cutConfig = configs.get(cutPosition);
                if (cutConfig != null) {
                    System.out.println("cut success ......." + cutConfig.getDeviceName());
                    imageInfo.setdName(cutConfig.getDeviceName());
                }
                intent = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                intent.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 0);
                intent.putExtra("deviceplayeraction", 0);
                intent.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", cutPosition);
                if(listener!=null){
                    listener.action(intent);
                }
                Toast.makeText(ctx, R.string.cutSucc, Toast.LENGTH_SHORT).show();
                break;
            case 4615:
                // The current time arrives as a decimal millisecond string. The listener and
                // playbackNowRecordTimes are updated only when a PlaybackListener is set. The
                // config's end time is always set to that time, and the file_end handler uses it
                // to find the next segment.
                PostCurrTime currTime = (PostCurrTime) msg.obj;
                if (currTime == null) return;
                System.out.println("----continue--currentTime is ::" + currTime.getCurrentTime() + " current playerId is -1");
                if (playbackListener != null) {
                    try {
                        long nowTime = Long.valueOf(currTime.getCurrentTime());
                        Calendar nowCalendar = Calendar.getInstance();
                        nowCalendar.setTimeInMillis(nowTime);
                        playbackListener.nowPlayTime(mScreenList[currTime.getPlayerId() - 1], nowCalendar);
                        playbackNowRecordTimes.put(mScreenList[currTime.getPlayerId() - 1], nowCalendar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PlayerConfig currConfig = configs.get(mScreenList[currTime.getPlayerId() - 1]);
                if (currConfig != null) {
                    currConfig.setEndTime(Long.parseLong(currTime.getCurrentTime()));
                    System.out.println(" continue notify time is :::" + Long.parseLong(currTime.getCurrentTime()));
                }
                break;
            case 7827:
                // hand the JNI response to the waiting tasks first
                JniResponseBean responseBean = (JniResponseBean) msg.obj;
                if (this.playerThreadSingPool != null)
                    this.playerThreadSingPool.sendMessage(responseBean);
                // The pool has already been given the response at this point, so pending tasks
                // still see replies during closeAll; only the status handling below is skipped.
                if(closeAllStatus) return;
                if(responseBean!=null){

                    String deviceIdString = responseBean.getDeviceId();
                    int playerChannel = responseBean.getChannelId();
                    if(TextUtils.isEmpty(deviceIdString)) break;
                    // For the listed response codes the first config with the same device and
                    // channel decides, and action is taken only on a playing-percent type. Code
                    // 415 removes the view and sends a failure Intent. Any other listed code sends
                    // a reconnect Intent. The screen is marked not playing in both cases.
                    if(responseBean.getResponseCode() == 515
                            ||responseBean.getResponseCode() == 516
                            ||responseBean.getResponseCode() == 517
                            ||responseBean.getResponseCode() == 518
                            ||responseBean.getResponseCode() == 519
                            ||responseBean.getResponseCode() == 520
                            ||responseBean.getResponseCode() == 600
                            ||responseBean.getResponseCode() == 601
                            ||responseBean.getResponseCode() == 602
                            ||responseBean.getResponseCode() == 603
                            ||responseBean.getResponseCode() == 604
                            ||responseBean.getResponseCode() == 405
                            ||responseBean.getResponseCode() == 430
                            ||responseBean.getResponseCode() == 500
                            ||responseBean.getResponseCode() == 505
                            ||responseBean.getResponseCode() == 415
                            ||responseBean.getResponseCode() == 416 ){
                        
                        Iterator<Map.Entry<Integer, PlayerConfig>> entries = configs.entrySet().iterator();
                        while(entries.hasNext()){
                            Map.Entry<Integer, PlayerConfig> entry = entries.next();
                            PlayerConfig dpcfg = entry.getValue();
                            if(dpcfg==null) continue;
                            String dpDeviceID = dpcfg.getDeviceId();
                            int dpChannel = dpcfg.getChannel();
                            if(TextUtils.isEmpty(dpDeviceID)) continue;
                            if(deviceIdString.equals(dpDeviceID)
                                    &&playerChannel==dpChannel){
                                // The screen's flag is cleared before the view check, so a screen
                                // without a view still ends up marked not playing.
                                if("record_playing_percent".equals(responseBean.getType())||"live_playing_percent".equals(responseBean.getType())){
                                    if(deviceIdString.equals(dpDeviceID)
                                            &&playerChannel==dpChannel){
                                        int playerId3 = entry.getKey();
                                        isPlayings[computePlayerId(playerId3)-1] = -1;
                                        if(!playerViews.containsKey(playerId3)) break;
                                        if(415==responseBean.getResponseCode()){
                                            playerViews.remove(Integer.valueOf(playerId3));
                                            Intent notFoot = new Intent("pellarel.screenview.PlayerStatusBroadcastReceiver");
                                            notFoot.putExtra("pellarel.screenview.playerStatusBroadcastReceiverIntentResult", 1);
                                            notFoot.putExtra("pellarel.screenview.playerfaild", 1);
                                            notFoot.putExtra("deviceplayeraction", 3);
                                            notFoot.putExtra("pellarel.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", playerId3);
                                            if(listener!=null){
                                                listener.action(notFoot);
                                            }
                                        }else{
                                            Intent reConnectionIntent = new Intent( "jni_reconnect_action_tag" );
                                            reConnectionIntent.putExtra("playerclient_actionResponseDataKey", playerId3 );
                                            if(listener!=null){
                                                listener.action(reConnectionIntent);
                                            }
                                        }
                                        break;
                                    }else{
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // At the end of a recorded file, the first screen whose config has this device
                    // is found. The next segment is picked where the stored end time lies in
                    // (start of j, start of j+1], and the player skips to segment j+1. For
                    // example, with segments 10:00–10:30 and 11:00–11:20 and an end time of 10:30,
                    // j is 0 and playback skips to 11:00. At the last segment nothing is sent.
                    if("file_end".equals(responseBean.getType())){
                        //文件回放结束后的回调
                        List<RecordTimeBean> timeList = playbackRecordTimes.get(deviceIdString);
                        if (timeList != null) {
                            Iterator<Map.Entry<Integer, PlayerConfig>> entries_ = configs.entrySet().iterator();
                            int playerPosition = -1;
                            while(entries_.hasNext()){
                                Map.Entry<Integer, PlayerConfig> entry = entries_.next();
                                PlayerConfig cpcfg = entry.getValue();
                                if(cpcfg.getDeviceId().equals(deviceIdString)){
                                    playerPosition = computePlayerId(entry.getKey());
                                    break;
                                }
                            }
                            // No config for this device means no screen is found and nothing is
                            // skipped.
                            if(playerPosition<=0) return;
                            PlayerConfig config  = configs.get(DevicePlayer.mScreenList[playerPosition -1]);
                                for (int j = 0; j < timeList.size(); j++){
                                    System.out.println("skipTime##tag#handle playnext:::::"+j+"=="+timeList.get(j).getStartTime());
                                    if(j<timeList.size()-1
                                            && timeList.size()>1 &&  config.getEndTime() > timeList.get(j).getStartTime() && config.getEndTime() <=timeList.get(j+1).getStartTime()  ){
                                        
                                        System.out.println("skipTime##tag#playnext play handle JniSkipRecordStream video.............."+timeList.get(j+1).getStartTime()+"......player is...."+playerPosition);
                                        config.setStartTime(timeList.get(j+1).getStartTime());
                                        config.setEndTime(timeList.get(j+1).getEndTime());
                                        Map<String, Object> jsonMap = new HashMap<String, Object>();
                                        jsonMap.put("cmd", "cmd_skip_record_stream");
                                        jsonMap.put("device_id", deviceIdString);
                                        jsonMap.put("channel_id", playerChannel);
                                        jsonMap.put("time_zone", PlayerClient.getInstance().getZoom());
                                        jsonMap.put("start_time", timeList.get(j+1).getStartTime() + TimeZone.getDefault().getDSTSavings());
                                        jsonMap.put("end_time", timeList.get(j+1).getEndTime() + TimeZone.getDefault().getDSTSavings());
                                        jsonMap.put("duration", 10);
                                        jsonMap.put("file_type", timeList.get(j+1).getFileType());
                                        if(config.isLocalePlayer()){
                                            NativeMediaPlayer.JniSkipLocalRecordStream(playerPosition, JniRequestUtils.getRequestToJni(jsonMap));
                                        }else{
                                            NativeMediaPlayer.JniSkipRecordStream(playerPosition, JniRequestUtils.getRequestToJni(jsonMap));
                                        }
                                        break;
                                    }
                                }
                        }
                    }
                }
                break;
        }
    }

    private String stringToJson(String localName, String localPwd) {
        try {
            JSONObject object = new JSONObject();
            object.put("localName", localName);
            object.put("localPwd", localPwd);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
