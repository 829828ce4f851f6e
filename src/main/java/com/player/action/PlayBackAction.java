/*
 * Plays back recorded video for one channel of one device in two steps, driven by native
 * responses. The constructor creates the native player for the first view, and runWork sends a
 * record search covering one calendar day. isShouldMsg filters incoming responses and
 * runMsgCallback handles them: session_status finishes step one and record_search finishes step
 * two. A successful search leads to workContent, which turns the found segments into a sorted list
 * for the listener and starts streaming the earliest one. Each request takes the local route with
 * device IP and port when bit 0x100 of the play mode is set, and the remote route otherwise.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.fenlenia.lsplat.work.WorkContext;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.PlayerClient;
import com.pellarel.player.bean.SearchTimeResult;
import com.pellarel.player.bean.TVideoFile;
import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackAction extends PlayAction {

    private static final int fileType = 4; //回放 4

    private SearchTimeResult searchTimeResult;

    private GLSurfaceView view;

    public PlayBackAction(int playId,
                          EqupInfo initInfo,
                          PlayActionListener playActionListener,
                          GLSurfaceView[] views) {
        super(playId, initInfo, playActionListener);

        // With null or empty views, the view stays null and null is handed to the native player.
        if (views != null && views.length > 0)
            this.view = views[0];

        // The native player id is the action's own play id when PlayerManager.backup is 0, and 17
        // otherwise.
        NativeMediaPlayer.getInstance()
                .NativeCreateMediaPlayer(
                        this.view,
                        2,
                        "rtspurl",
                        getDevice().getEqupId(),
                        getDevice().getMode(),
                        0,
                        PlayerManager.backup == 0 ? getPlayId() : 17,
                        0,
                        getDevice().getLocalUser(),
                        "privateName",
                        "privatePwd",
                        getDevice().getPrivateServer(),
                        0,
                        0);
    }

    @Override
    public boolean runWork(int step) {

        // Only local-mode devices may search without a platform login. Any other device fails
        // through error(), which also closes the stream and notifies the listener.
        if (!PlatformManager.getInstance().isLogin() && (getDevice().getPlayMode() & 0x100) == 0) {
            error();
            return false;
        }

        setStep(step);
        Calendar current = Calendar.getInstance();

        // A device start time of 0 means today: the calendar is set to the current moment and
        // cleared to midnight. Any other value picks the day of that timestamp.
        if (getDevice().getStartTime() == 0) {
            if (getDevice().getStartTime() > 0)
                current.setTimeInMillis(getDevice().getStartTime());
            else
                current.setTimeInMillis(System.currentTimeMillis());
            current.set(Calendar.HOUR_OF_DAY, 0);
            current.set(Calendar.MINUTE, 0);
            current.set(Calendar.SECOND, 0);
        } else {
            current.setTimeInMillis(getDevice().getStartTime());
        }

        // getTime changes current in place, so the start bound must be read before the end bound.
        // For today, this yields 00:00:00 and 23:59:59 of the same date.
        long startTime = getTime(current, "00", "00", "00");
        long endTime = getTime(current, "23", "59", "59");

        Map<String, Object> request = new HashMap<>();
        request.put("cmd", "cmd_start_record_search");
        request.put("device_id", getDevice().getEqupId());
        request.put("channel_id", getDevice().getMode());
        request.put("file_type", getDevice().getReplay_video_type());
        request.put("time_zone", PlayerClient.getInstance().getZoom());
        request.put("start_time", startTime);
        request.put("dev_username", getDevice().getLocalUser());
        request.put("dev_passwd", getDevice().getLocalPwd());

        request.put("end_time", endTime);

        // stream_id is added only in this app context, and the local branch below sets it to 1 in
        // any case.
        if (WorkContext.CONTEXT_APP == 2)
            request.put("stream_id", getDevice().getReplay_data_rate());

        // The search is skipped, and false returned, when the listener is already playing or is no
        // longer loading. The step set above stays recorded.
        if (getListener() != null) {
            if (getListener().isPlaying())
                return false;

            if (!getListener().isLoading())
                return false;
        }

        if ((getDevice().getPlayMode() & 0x100) != 0) {
            //带ip和端口
            request.put("dev_local_ip", getDevice().getLocaleDeviceIp());
            request.put("dev_local_port", getDevice().getLocaleDevicePort());
            request.put("stream_id", 1);

            NativeMediaPlayer.JniGetLocalRecordSearchReq(getDevice().getEqupId(),
                    JniRequestUtils.getRequestToJni(request));
        } else

            NativeMediaPlayer.JniGetRecordSearchReq(getDevice().getEqupId(),
                    JniRequestUtils.getRequestToJni(request));

        // true means a search request went to the native layer; the answer arrives later as a
        // record_search response.
        return true;
    }

    @Override
    public boolean isShouldMsg(JniResponseBean response) {
        // Accepts a response only for this device. Even then, it accepts only a session_status
        // while step one is pending, or a record_search for this channel while step two is
        // pending.
        if (response == null)
            return false;

        if (!getDevice().getEqupId().equals(response.getDeviceId()))
            return false;

        String type = response.getType();
        if ("session_status".equals(type)) {
            return !oneStepStatus();
        } else if ("record_search".equals(type) &&
                response.getChannelId() == getDevice().getMode()) {
            return !twoStepStatus();
        }
        return false;
    }

    @Override
    public boolean runMsgCallback(JniResponseBean response) {
        if (response != null) {
            if (!getDevice().getEqupId().equals(response.getDeviceId()))
                return false;

            if ("session_status".equals(response.getType())) {
                // Step one is marked done before the code is checked, so isShouldMsg will not
                // accept another session_status even after a failed one.
                stepOneOk();
                // Only code 0 returns true. Code 402 goes to the listener as 102 when there is
                // one, and 200 or any other code goes through error().
                if (response.getResponseCode() == 0) {
                    return true;
                } else if (response.getResponseCode() == 200) {
                    error();
                    return false;
                } else if (response.getResponseCode() == 402) {
                    if (getListener() != null)
                        getListener().onPlayError(response, 102);
                    else
                        error();
                    return false;
                } else {
                    error();
                    return false;
                }
            } else if ("record_search".equals(response.getType())) {
                // Step two is likewise marked done first, so only one search answer is handled.
                stepTwoOk();
                if (response.getResponseCode() == 0) {
                    // The result is stored only for code 0, and workContent runs only if at least
                    // one record time came back. An empty list is reported to the listener as 103.
                    searchTimeResult = new SearchTimeResult();
                    searchTimeResult.setPlayerId(getPlayId());
                    searchTimeResult.setResponse(response);
                    if (searchTimeResult.getResponse().getRecordTimes() != null
                            && searchTimeResult.getResponse().getRecordTimes().size() > 0)
                        workContent();
                    else {
                        if (getListener() != null)
                            getListener().onPlayError(response, 103);
                        else
                            error();
                    }
                } else if (response.getResponseCode() == 402) {
                    if (getListener() != null)
                        getListener().onPlayError(response, 102);
                    else
                        error();
                } else {
                    if (getListener() != null)
                        getListener().onPlayError(response, 103);
                    else
                        error();
                }
            }
        }
        // Every path except a successful session_status returns false.
        return false;
    }

    @Override
    public void error() {
        // After the base cleanup, the stop request follows the same route as the search, closing
        // through the local or the remote native call. The listener then gets 104.
        super.error();

        Map<String, Object> request = new HashMap<>();
        request.put("cmd", "cmd_stop_record_stream");
        request.put("device_id", getDevice().getEqupId());
        request.put("channel_id", getDevice().getMode());
        request.put("stream_id", getDevice().getReplay_data_rate());

        if ((getDevice().getPlayMode() & 0x100) != 0) {
            request.put("dev_local_ip", getDevice().getLocaleDeviceIp());
            request.put("dev_local_port", getDevice().getLocaleDevicePort());
            NativeMediaPlayer.JniCloseLocalVideoPlayer(getPlayId(),
                    JniRequestUtils.getRequestToJni(request));
        } else
            NativeMediaPlayer.JniCloseVideoPlay(getPlayId(), JniRequestUtils.getRequestToJni(request));

        if (getListener() != null)
            getListener().onPlayError(null, 104);
    }

    @Override
    public void workContent() {

        // Without a stored search result there is nothing to play, so the action fails.
        if (searchTimeResult == null) {
            error();
            return;
        }

        List<RecordTimeBean> recordTimeBean = searchTimeResult.getResponse().getRecordTimes();

        if (recordTimeBean != null && recordTimeBean.size() > 0) {

            // 将传入的时间升序，用于时间轴显示
            List<TVideoFile> list = new ArrayList<>();

            // Each record becomes a TVideoFile with its own start and end calendars and its file
            // type.
            for (int i = 0; i < recordTimeBean.size(); i++) {

                Calendar calendarStart = Calendar.getInstance();
                Calendar calendarEnd = Calendar.getInstance();

                long startTimeRecord = recordTimeBean.get(i).getStartTime();
                long endTimeRecord = recordTimeBean.get(i).getEndTime();

                calendarStart.setTimeInMillis(startTimeRecord);
                calendarEnd.setTimeInMillis(endTimeRecord);

                TVideoFile tVideoFile = new TVideoFile();
                tVideoFile.startTime = calendarStart;
                tVideoFile.endTime = calendarEnd;
                tVideoFile.setFileType(recordTimeBean.get(i).getFileType());

                list.add(tVideoFile);

            }

            //升序排列
            Collections.sort(list, new Comparator<TVideoFile>() {
                @Override
                public int compare(TVideoFile o1, TVideoFile o2) {
                    // A null entry compares equal to anything, so it never moves during the sort.
                    if (o1 == null || o2 == null)
                        return 0;
                    if (o1.startTime.getTimeInMillis() < o2.startTime.getTimeInMillis())
                        return -1;
                    else if (o1.startTime.getTimeInMillis() > o2.startTime.getTimeInMillis())
                        return 1;
                    else
                        return 0;
                }
            });

            /*获取回放数据时间集合*/
            if (getListener() != null)
                getListener().onPlayBackTime(list);


            // The listener has already received the full sorted list, and the play request below
            // uses only its first entry. For example, segments starting at 09:00 and 08:00 sort to
            // [08:00, 09:00], so the 08:00 segment is streamed with a duration of 10.
            Map<String, Object> request = new HashMap<>();
            request.put("cmd", "cmd_play_record_stream");
            request.put("device_id", getDevice().getEqupId());
            request.put("channel_id", getDevice().getMode());
            request.put("time_zone", PlayerClient.getInstance().getZoom());
            request.put("start_time", list.get(0).startTime.getTimeInMillis());
            request.put("end_time", list.get(0).endTime.getTimeInMillis());
            request.put("duration", 10);
            request.put("file_type", list.get(0).getFileType());
            request.put("stream_id", getDevice().getReplay_data_rate());

            // As in runWork, nothing is streamed while the listener is playing or is not loading,
            // nor when PlayerManager.backup is 1. The timeline list has still been delivered in
            // these cases.
            if (getListener() != null) {
                if (getListener().isPlaying())
                    return;

                if (!getListener().isLoading())
                    return;
            }

            if (PlayerManager.backup == 1) {
                return;
            }

            if ((getDevice().getPlayMode() & 0x100) != 0) {
                //带ip和端口
                request.put("dev_local_ip", getDevice().getLocaleDeviceIp());
                request.put("dev_local_port", getDevice().getLocaleDevicePort());

                NativeMediaPlayer
                        .JniLocalPlayRecordStream(getPlayId(),
                                JniRequestUtils.getRequestToJni(request));
            } else {
                NativeMediaPlayer
                        .JniPlayRecordStream(getPlayId(),
                                JniRequestUtils.getRequestToJni(request));
            }
        }
    }

    @Override
    public void endClose() {
        // Only notifies the listener with 104; unlike error(), it sends no stop request to the
        // native layer.
        if (getListener() != null)
            getListener().onPlayError(null, 104);
    }

    /**
     * Sets the hour, minute and second of the passed calendar from decimal strings and returns its
     * millis. The calendar is changed in place, and its other fields, milliseconds included, are
     * kept.
     */
    private long getTime(Calendar current,
                         String hour,
                         String minute,
                         String second) {
        current.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        current.set(Calendar.MINUTE, Integer.parseInt(minute));
        current.set(Calendar.SECOND, Integer.parseInt(second));
        return current.getTimeInMillis();
    }

}
