/*
 * Drives recorded-video playback for one device channel through the native media player, with each
 * request sent as a map of named fields. The flow starts with a record search in sendPlayCmd. When
 * the "record_search" reply reaches onChildHandleMsg, the result is stored and the earliest file
 * is played. A "file_end" reply moves playback to the next file, and seek jumps to a chosen time.
 * The fields shared between those posted tasks and the message handler are the stored search
 * result, the bounds of the file now playing and any pending seek target. Progress callbacks are
 * filtered against those fields before the listener sees them.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.os.Message;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.PostCurrTime;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.pellarel.player.bean.SearchTimeResult;
import com.fenlenia.lsplat.core.sapi.log.HSLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plays back recordings over either a local connection or the platform connection, chosen per
 * request by isLocalDevice(). Each outgoing command is posted to HsPlayerControl as a Runnable
 * with the argument 1 rather than sent from the caller's thread.
 */
class LSPlaybackPlayer extends BvPlayerIml {

    /**
     * Latest reply to the record search, tagged with this player's id. getVideoFile reads it, so
     * nothing that plays or seeks can work before the first "record_search" message arrives.
     */
    private SearchTimeResult searchTimeResult;
    /**
     * Written only once, with the current file's start, by the first progress callback that sees
     * it at zero. It is never cleared afterwards.
     */
    private long nowPlayTime = 0;
    /**
     * Start and end of the file being played, in the units of the record times. toPlay, toNextPlay
     * and seek set them, and toNextPlay uses the end to find the following file.
     */
    private long nowPlayFileTimeStart = 0;
    private long nowPlayFileTimeEnd = 0;
    /**
     * Pending seek target, or -1 when none is pending. Progress callbacks earlier than it are held
     * back, and the first one delivered at or after it resets the field to -1.
     */
    private long skipPlayFileTimeEnd = -1;

    @Override
    void sendPlayCmd() {
        HsPlayerControl.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The device reports a one-based channel, while requests carry a
                        // zero-based one, so channel 1 is sent as 0.
                        int i = getDevice().hsPlayerDeviceChannel() - 1;
                        Map<String, Object> val = new HashMap<>();
                        val.put("cmd", "cmd_start_record_search");
                        val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                        val.put("channel_id", i);
                        val.put("file_type", getDevice().hsPlayerPlaybackFileType());
                        // Offset computed by getZoomDefault, recomputed on every request.
                        val.put("time_zone", getZoomDefault());
                        val.put("start_time", getStartTime());
                        val.put("dev_username", getDevice().hsPlayerDeviceAccount());//设备用户名
                        val.put("dev_passwd", getDevice().hsPlayerDevicePassword());//设备密码
                        val.put("end_time", getEndTime());
                        val.put("stream_id", getDevice().hsPlayerPlaybackStream());
                        HSLog.d("Player debug sendPlayCmd  start");
                        // A local device also needs its IP and port. Its stream_id is forced to 1,
                        // which replaces the playback stream put above because a HashMap keeps
                        // only the last value for a key.
                        if (isLocalDevice()) {
                            val.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                            val.put("dev_local_port", getDevice().hsPlayerDevicePort());
                            val.put("stream_id", 1);
                            NativeMediaPlayer.JniGetLocalRecordSearchReq( getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(val));
                        } else {
                            // The reply comes back as message 7827 with type "record_search" and
                            // is handled in onChildHandleMsg.
                            NativeMediaPlayer.JniGetRecordSearchReq(getDevice().hsPlayerDevicePlatformId(), JniRequestUtils.getRequestToJni(val));
                        }
                        HSLog.d("Player debug sendPlayCmd  end");
                    }
                },1);
    }

    @Override
    void sendCloseCmdIml() {
        HsPlayerControl.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Recording and sound are stopped before the stream is closed, so neither
                        // is left running against a closed stream.
                        closeHook();
                        int i = getDevice().hsPlayerDeviceChannel() - 1;
                        Map<String, Object> val = new HashMap<>();
                        val.put("cmd", "cmd_stop_record_stream");
                        val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                        val.put("channel_id", i);
                        val.put("stream_id",getDevice().hsPlayerPlaybackStream());
                        HSLog.d("Player debug sendCloseCmdIml  start");
                        if (isLocalDevice()) {
                            val.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                            val.put("dev_local_port",getDevice().hsPlayerDevicePort());
                            NativeMediaPlayer.JniCloseLocalVideoPlayer(getPlayId(), JniRequestUtils.getRequestToJni(val));
                        } else {
                            NativeMediaPlayer.JniCloseVideoPlay(getPlayId(), JniRequestUtils.getRequestToJni(val));
                        }
                        HSLog.d("Player debug sendCloseCmdIml  end");
                    }
                },1);
    }

    /**
     * The talk, NVR call, stream switch and PTZ operations are left empty in this player, so
     * calling them does nothing.
     */
    @Override
    public void openTalk() {

    }

    @Override
    public void stopTalk() {

    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }

    @Override
    public void switchStream(int streamId) {

    }

    @Override
    public void ptz(int eventId, int phase) {

    }

    /**
     * Builds a list of files from the stored search result, sorted by ascending start time, and
     * returns null when there are no record times. Each call builds and sorts a fresh list, so
     * callers never share one. searchTimeResult must already be set, or the first line fails.
     */
    private List<TVideoFile> getVideoFile(){
        List<RecordTimeBean> recordSearch = searchTimeResult.getResponse().getRecordTimes();
        if(recordSearch != null && recordSearch.size()>0 ){
            List<TVideoFile> videoFileList = new ArrayList<>();
            for (int i = 0; i < recordSearch.size(); i++) {
                // Both Calendars are created in the default time zone and hold the millisecond
                // instants from the record.
                Calendar startTime = Calendar.getInstance(), endTime = Calendar.getInstance();
                startTime.setTimeInMillis(recordSearch.get(i).getStartTime());
                endTime.setTimeInMillis(recordSearch.get(i).getEndTime());
                TVideoFile videoFile = new TVideoFile();
                videoFile.startTime = startTime;
                videoFile.endTime = endTime;
                videoFile.setFileType(recordSearch.get(i).getFileType());
                videoFileList.add(videoFile);
            }
            // The sort lets toPlay take index 0 as the earliest file and lets toNextPlay and seek
            // walk neighbours in time order. For example, records starting at 300 and 100 become
            // [100, 300].
            Collections.sort(videoFileList, new Comparator<TVideoFile>() {
                @Override
                public int compare(TVideoFile o1, TVideoFile o2) {
                    // A null entry compares equal to anything, so it stays where the stable sort
                    // leaves it.
                    if(o1 == null || o2 == null){
                        return 0;
                    }else{
                        if(o1.startTime.getTimeInMillis() < o2.startTime.getTimeInMillis()){
                            return -1;
                        }else if(o1.startTime.getTimeInMillis() > o2.startTime.getTimeInMillis()){
                            return 1;
                        }else{
                            return 0;
                        }
                    }
                }
            });
            return videoFileList;
        }
        return null;
    }

    /**
     * Starts playback of the earliest found file and saves its bounds as the current file.
     * toNextPlay later uses those bounds, and progress callbacks use them too.
     */
    private void toPlay(){
        HsPlayerControl.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        List<TVideoFile> videoFiles = getVideoFile();
                        // With no record times nothing is sent. onChildHandleMsg only calls this
                        // method when the search returned records.
                        if(videoFiles != null){
                            int i = getDevice().hsPlayerDeviceChannel() - 1;
                            nowPlayFileTimeStart = videoFiles.get(0).startTime.getTimeInMillis();
                            nowPlayFileTimeEnd = videoFiles.get(0).endTime.getTimeInMillis();
                            Map<String, Object> val = new HashMap<>();
                            val.put("cmd", "cmd_play_record_stream");
                            val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                            val.put("channel_id", i);
                            val.put("time_zone", getZoomDefault());
                            val.put("start_time", nowPlayFileTimeStart);
                            val.put("end_time", nowPlayFileTimeEnd);
                            // The same "duration" value of 10 goes with every play and skip
                            // request in this player.
                            val.put("duration", 10);
                            val.put("file_type",videoFiles.get(0).getFileType());
                            val.put("stream_id",getDevice().hsPlayerPlaybackStream());
                            HSLog.d( "Player debug toPlay  start ");
                            if (isLocalDevice()) {

                                val.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                val.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                NativeMediaPlayer.JniLocalPlayRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                            } else {
                                NativeMediaPlayer.JniPlayRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                            }
                           HSLog.d("Player debug toPlay  end ");
                        }
                    }
                },1);
    }

    /**
     * Runs after a "file_end" reply. It finds the file whose start is at or before the current
     * end, with the next file starting at or after that end, and then skips to that next file. For
     * example, with files [100,200] and [250,300] and a current end of 200: 200 >= 100 and 200 <=
     * 250, so playback skips to [250,300], which becomes the current file.
     */
    private void toNextPlay(){
        HsPlayerControl.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        List<TVideoFile> videoFiles = getVideoFile();
                        if(videoFiles != null ){
                            for (int i = 0; i < videoFiles.size(); i++) {
                                // Index i stops one short of the last file, so i+1 always exists.
                                // When the current file is the last one, no index matches and no
                                // request is sent, so playback ends there. A following file whose
                                // start equals its end is not chosen.
                                if(i < videoFiles.size() - 1 && videoFiles.size()>1
                                        && nowPlayFileTimeEnd >= videoFiles.get(i).getStartTime() && nowPlayFileTimeEnd <= videoFiles.get(i+1).getStartTime()
                                        && videoFiles.get(i+1).getStartTime() != videoFiles.get(i+1).getEndTime()){
                                    int chan = getDevice().hsPlayerDeviceChannel() - 1;
                                    nowPlayFileTimeStart = videoFiles.get(i+1).getStartTime();
                                    nowPlayFileTimeEnd = videoFiles.get(i+1).getEndTime();
                                    Map<String, Object> val = new HashMap<>();
                                    val.put("cmd", "cmd_skip_record_stream");
                                    val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                    val.put("channel_id", chan);
                                    val.put("stream_id",getDevice().hsPlayerPlaybackStream());
                                    val.put("time_zone", getZoomDefault());
                                    val.put("start_time", nowPlayFileTimeStart);
                                    val.put("end_time", nowPlayFileTimeEnd);
                                    val.put("duration", 10);
                                    val.put("file_type",videoFiles.get(i+1).getFileType());
                                    HSLog.d("Player debug toNextPlay  start ");
                                    if (isLocalDevice()) {
                                        val.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                        val.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                        NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                    } else {
                                        NativeMediaPlayer.JniSkipRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                    }
                                    HSLog.d("Player debug toNextPlay  end ");
                                    // Only the first matching neighbour is played, and only one
                                    // skip request is sent per file end.
                                    break;
                                }
                            }
                        }
                    }
                },1);
    }

    /**
     * Moves playback to seekTime in two passes and records seekTime as the pending target for
     * progress callbacks. The first pass plays from seekTime inside the file that contains it. If
     * no file contains it, the second pass jumps to the start of the first later file whose start
     * differs from its end. If seekTime is after every file, nothing is sent and the state is
     * unchanged.
     */
    @Override
    public void seek(long seekTime){

        HsPlayerControl.getInstance().post(
                new Runnable() {
                    @Override
                    public void run() {
                        List<TVideoFile> videoFiles = getVideoFile();
                        if(videoFiles != null && videoFiles.size()>0){
                            int chanl = getDevice().hsPlayerDeviceChannel() - 1;
                            // n becomes -1 when the first pass sends a request, which keeps the
                            // second pass from running.
                            int n = 0;
                            for (int i = 0; i < videoFiles.size(); i++) {
                                // A file contains the time when start <= seekTime < end. With
                                // files [100,200] and [300,400], a seek to 150 matches the first
                                // file and sends start 150 and end 200.
                                if(seekTime >= videoFiles.get(i).getStartTime()
                                        && seekTime < videoFiles.get(i).getEndTime() && seekTime != videoFiles.get(i).getEndTime()){
                                    nowPlayFileTimeStart = videoFiles.get(i).getStartTime();
                                    nowPlayFileTimeEnd = videoFiles.get(i).getEndTime();
                                    Map<String, Object> val = new HashMap<>();
                                    val.put("cmd", "cmd_skip_record_stream");
                                    val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                    val.put("channel_id", chanl);
                                    val.put("stream_id",getDevice().hsPlayerPlaybackStream());
                                    val.put("time_zone", getZoomDefault());
                                    // The request starts at the seek time, but
                                    // nowPlayFileTimeStart keeps the file's own start. The
                                    // progress handler depends on that difference.
                                    val.put("start_time", seekTime);
                                    val.put("end_time", videoFiles.get(i).getEndTime());
                                    val.put("duration", 10);
                                    val.put("file_type",videoFiles.get(i).getFileType());
                                    skipPlayFileTimeEnd = seekTime;
                                    HSLog.d("Player debug seek  start ");
                                    if (isLocalDevice()) {
                                        NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                    } else {
                                        NativeMediaPlayer.JniSkipRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                    }
                                    HSLog.d("Player debug seek  end ");
                                    n = -1;
                                    break;
                                }
                            }
                            if(n == 0){
                                // Second pass, for a seek into a gap. With files [100,200] and
                                // [300,400], a seek to 250 matches no file in the first pass. Here
                                // 250 <= 300 selects [300,400], and playback starts at 300 while
                                // the pending target stays 250.
                                for (int i = 0; i < videoFiles.size(); i++) {
                                    if(seekTime <= videoFiles.get(i).getStartTime()
                                            && videoFiles.get(i).getStartTime() != videoFiles.get(i).getEndTime()){
                                        nowPlayFileTimeStart = videoFiles.get(i).getStartTime();
                                        nowPlayFileTimeEnd = videoFiles.get(i).getEndTime();
                                        Map<String, Object> val = new HashMap<>();
                                        val.put("cmd", "cmd_skip_record_stream");
                                        val.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                        val.put("channel_id", chanl);
                                        val.put("stream_id",getDevice().hsPlayerPlaybackStream());
                                        val.put("time_zone", getZoomDefault());
                                        val.put("start_time", videoFiles.get(i).getStartTime());
                                        val.put("end_time", videoFiles.get(i).getEndTime());
                                        val.put("duration", 10);
                                        val.put("file_type",videoFiles.get(i).getFileType());
                                        // Both passes store seekTime itself rather than the file
                                        // start, so the progress handler can tell the gap case
                                        // apart (file start 300 > target 250).
                                        skipPlayFileTimeEnd = seekTime;
                                        HSLog.d("Player debug seek 2 start ");
                                        if (isLocalDevice()) {
                                            NativeMediaPlayer.JniSkipLocalRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                        } else {
                                            NativeMediaPlayer.JniSkipRecordStream(getPlayId(), JniRequestUtils.getRequestToJni(val));
                                        }
                                        HSLog.d("Player debug seek 2 end ");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                },1);
    }

    /**
     * Handles messages sent to this player. Message 4615 carries progress and 7827 carries JNI
     * replies; every other message and every null message is ignored.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if(msg == null) return;
        JniResponseBean responseBean = null;
        switch (msg.what){
            case 4615:{//当前播放时间回调
                PostCurrTime postCurrTime = (PostCurrTime)msg.obj;
                if(postCurrTime == null)return;
                // Progress for other player ids is dropped, since several players can be active at
                // once.
                if(postCurrTime.getPlayerId() == getPlayId()) {
                    try{
                        // A current time that is not a number throws here, and the catch below
                        // drops that one callback.
                        long currTIme = Long.valueOf(postCurrTime.getCurrentTime());
                        if (nowPlayTime == 0) {
                            nowPlayTime = nowPlayFileTimeStart;
                        }
                        boolean deliver = false;
                        boolean reset = false;
                        // The seek target fell in a gap before the chosen file. Progress is
                        // delivered from the target onwards, and that delivery clears the pending
                        // seek.
                        if (skipPlayFileTimeEnd > 0 && nowPlayFileTimeStart > skipPlayFileTimeEnd) {
                            if (currTIme >= skipPlayFileTimeEnd) {
                                deliver = true;
                                reset = true;
                            }
                        } else {
                            // When a seek lands inside a file, for example a target of 150 in
                            // [100,200], progress is held back until it reaches 150. The first
                            // callback at 150 or later is delivered and clears the target. With no
                            // pending seek the target is -1, so any non-negative time is
                            // delivered.
                            if (currTIme >= skipPlayFileTimeEnd) {
                                deliver = true;
                            }
                            if (skipPlayFileTimeEnd > 0) {
                                reset = true;
                            }
                        }
                        // A clear happens only together with a delivery, so a callback that is
                        // held back leaves the pending target in place.
                        if (deliver) {
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().playbackProcess(currTIme);
                            }
                            if (reset) {
                                skipPlayFileTimeEnd = -1;
                            }
                        }
                    } catch (Exception e){
                        // 时间格式不对时忽略
                    }
                }
            }
            break;
            case 7827:{//JNI 消息回调
                responseBean = (JniResponseBean)msg.obj;
                if(responseBean != null){
                    // p2p status replies are ignored by this player.
                    if(!"p2p_status".equals(responseBean.getType())){
                        if("record_search".equals(responseBean.getType())){//录像查询
                            // A new result object replaces the old one for each search reply, and
                            // the plays and seeks that follow read from it.
                            searchTimeResult = new SearchTimeResult();
                            searchTimeResult.setPlayerId(getPlayId());
                            searchTimeResult.setResponse(responseBean);
                            if(searchTimeResult.getResponse().getRecordTimes() != null
                                    && searchTimeResult.getResponse().getRecordTimes().size() > 0){
                                // toPlay is posted and runs later, so the listener is given its
                                // own sorted list, built here on the handler's side.
                                toPlay();
                                if (getOnInfoListener() != null) {
                                    getOnInfoListener().playbackSearchRecordFiles(getVideoFile());
                                }
                            }else{
                                // An empty search closes the stream and reports error 10022
                                // instead of starting playback.
                                sendCloseCmdIml();
                                postPlayError(10022);//没有录像
                            }
                        }else if("file_end".equals(responseBean.getType())) {//一个文件播放结束
                            // Each file end moves playback forward by at most one file.
                            toNextPlay();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Runs on the posted close task before the stop command is built.
     */
    private void closeHook(){
        if (isRecording()) {
            stopRecord();
        }
        if (isSoundOn()) {
            switchSoundOff();
        }
    }

    /**
     * Returns the default time zone's standard offset in seconds, plus 60 times the whole number
     * cached under "summer_time_v" (default "0"). For example, an offset of 28800000 ms and a
     * cached "+1" give 28800 + 60 = 28860, and a cached "-1" gives 28800 - 60 = 28740.
     */
    private int getZoomDefault(){
        try {
            TimeZone tz = TimeZone.getDefault();
            int dts = tz.getDSTSavings();

            Calendar calendar = new GregorianCalendar();
            int z = calendar.get(Calendar.ZONE_OFFSET);
            int minute = 0;
            String summerTimeSeconds = StringCache.getInstance().queryCache("summer_time_v","0");
            // A leading "+" is stripped before parsing. Any other value, including a negative one,
            // goes to Integer.parseInt as it is.
            if(summerTimeSeconds.startsWith("+")){
                int h = Integer.parseInt(summerTimeSeconds.substring(1));
                minute = h * 60;
                return z / 1000 + minute;
            }else{
                int h = Integer.parseInt(summerTimeSeconds);
                minute = h * 60;
                return z /1000 + minute;
            }
        }
        catch ( Exception e){
            e.printStackTrace();
        }
        // Reached only when the cached value fails to parse. The result is then the plain zone
        // offset in seconds, with no adjustment added.
        Calendar cal = new GregorianCalendar();
        return cal.get(Calendar.ZONE_OFFSET) / 1000;
    }
}
