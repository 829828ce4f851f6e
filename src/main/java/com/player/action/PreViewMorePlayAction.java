/*
 * Starts live preview of several channels of one device with a single native request and tracks it
 * through two steps. runWork sends the channel and stream lists. isShouldMsg picks this device's
 * session_status and live_playing_percent responses. runMsgCallback advances step one on a good
 * session and step two on a good progress message. Failures go through failed; error and endClose
 * notify every listener in the list kept here, because the base class receives a null listener.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreViewMorePlayAction extends PlayAction {

    private List<GLSurfaceView> views;

    private List<PlayActionListener> listeners;

    public PreViewMorePlayAction(String playId, EqupInfo initInfo
            , JSONArray streams
            , JSONArray channels
            , List<PlayActionListener> listeners
            , List<GLSurfaceView> list) {
        // The base class receives null as its listener, so errors reach listeners only through the
        // loops in this class.
        super(playId, initInfo, streams, channels, null);

        this.views = list;
        this.listeners = listeners;
    }

    @Override
    public boolean runWork(int step) {
        // Follows the same login rule as playback: without a login, only local-mode devices
        // continue.
        if (!PlatformManager.getInstance().isLogin() && (getDevice().getPlayMode() & 0x100) == 0) {
            error();
            return false;
        }

        setStep(step);
        try {
            JSONObject request = new JSONObject();
            String devId = getDevice().getEqupId();
            request.put("cmd", "cmd_play_live_video");
            request.put("device_id", devId);
            request.put("dev_username", getDevice().getLocalUser());
            request.put("dev_passwd", getDevice().getLocalPwd());
            request.put("channels", getChannels());
            request.put("stream_type", getStreams());

            request.put("smart_play", PlayerManager.smartDevice);

            KLog.getInstance().d("PreViewMorePlayAction runWork.").print();

            // The media image directory is created before the native call, which receives its
            // path.
            String filePath = FileManager.getMediaImgDir(5);
            File file = new File(filePath);
            if (!file.exists())
                file.mkdirs();

            if ((getDevice().getPlayMode() & 0x100) != 0) {
                //带ip和端口
                request.put("dev_local_ip", getDevice().getLocaleDeviceIp());
                request.put("dev_local_port", getDevice().getLocaleDevicePort());
                // One call covers all channels, passing the ids from getPlayIds together with the
                // JSON request.
                NativeMediaPlayer.JniLocalVideoPlay(devId,
                        getPlayIds(),
                        request.toString(),
                        filePath);
            } else {
                NativeMediaPlayer.JniVideoPlay(devId,
                        getPlayIds(),
                        request.toString(),
                        filePath);
            }
        } catch (Exception e) {
            // Exceptions are only printed, and runWork returns true either way.
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean isShouldMsg(JniResponseBean response) {
        if (response == null || getDevice() == null)
            return false;

        if (!getDevice().getEqupId().equals(response.getDeviceId()))
            return false;

        String type = response.getType();
        if ("session_status".equals(type)) {
            return !oneStepStatus();
        } else if ("live_playing_percent".equals(type)) {
            boolean ok = false;
            // 判断当前通道是否在自己的通道中
            int channelId = response.getChannelId();
            // The channel scan stops at the first match. If reading an entry throws, the scan ends
            // with no match.
            if (getChannels() != null) {
                int length = getChannels().length();
                for (int i = 0; i < length; i++) {
                    int channel = 0;
                    try {
                        channel = getChannels().getInt(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    if (channelId == channel) {
                        ok = true;
                        break;
                    }
                }
            }
            return !twoStepStatus() || !ok;
        }

        return false;
    }

    @Override
    public boolean runMsgCallback(JniResponseBean response) {
        if (response != null) {
            if (!getDevice().getEqupId().equals(response.getDeviceId()))
                return false;

            if ("session_status".equals(response.getType())) {
                // Unlike playback, step one is marked done only on code 0; any other code goes to
                // failed without marking it.
                if (response.getResponseCode() == 0) {
                    stepOneOk();
                    return true;
                } else {
                    failed(response);
                    return false;
                }
            } else if ("live_playing_percent".equals(response.getType())) {
                // A progress message with code 0 completes step two, whatever its channel; other
                // codes are handled as for session_status.
                if (response.getResponseCode() == 0) {
                    stepTwoOk();
                } else {
                    failed(response);
                }
            }
        }
        return false;
    }

    private void failed(JniResponseBean response) {
        // Code 402 is sent as 102 to every listener when the list exists. Any other code, or 402
        // with no listener list, fails the whole action through error().
        if (response.getResponseCode() == 402 && this.listeners != null) {
            for (PlayActionListener listener : listeners)
                listener.onPlayError(response, 102);
        } else {
            error();
        }
    }

    @Override
    public void error() {
        super.error();
        // Each listener gets 104 before the native handler is told.
        if (this.listeners != null) {
            for (PlayActionListener listener : listeners)
                listener.onPlayError(null, 104);
        }

        if (getChannels() != null) {
            int length = getChannels().length();
            try {
                // One message is posted per error call, not per channel. If reading a channel
                // throws, the message is not posted.
                Message message = Message.obtain();
                message.what = 40425;
                String errorInfo = "";
                for (int i = 0; i < length; i++) {
                    errorInfo += "[" + getDevice().getEqupId() + getChannels().getInt(i) + "]";
                }
                NativeHandler.getInstance().notifyMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing follows step two for live preview.
     */
    @Override
    public void workContent() {

    }

    @Override
    public void endClose() {
        // Notifies every listener with 104 only, without the base cleanup or the handler message
        // that error() adds.
        if (this.listeners != null) {
            for (PlayActionListener listener : listeners)
                listener.onPlayError(null, 104);
        }
    }

    private int reconnect = 0;
}
