/*
 * Starts live preview of one device channel: the constructor creates the native player for the
 * first supplied view, and runWork then sends a cmd_play_live_video request through the local or
 * the remote JNI entry point. Native replies are filtered by isShouldMsg and handled by
 * runMsgCallback, which completes step one on a session_status reply and step two on a
 * live_playing_percent reply. Failures go either to the listener with code 102 or to error(),
 * which also posts a notification carrying the device id and channel.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreViewSingPlayAction extends PlayAction {
    /**
     * Stays null when playView is null or empty, and the native player is then created with a null
     * view.
     */
    private GLSurfaceView view;
    /**
     * Counts retries for retryable live_playing_percent codes over the life of this object, and
     * nothing in this class resets it.
     */
    private int reconnect=0;
    public PreViewSingPlayAction(int nPlayId,EqupInfo equp, PlayActionListener listener, GLSurfaceView[] playView) {
        super(nPlayId,equp, listener);
        if(playView!=null&&playView.length>0){
            view = playView[0];
        }
        // With bit 4 of the play mode clear, the device's channel, stream and private server are
        // passed. With it set, those become 0 or empty and the last argument is 1.
        if ((getDevice().getPlayMode() & 4) == 0) {
            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl", getDevice().getEqupId(),
                    getDevice().getMode(), 0, getPlayId(), getDevice().getStream(), getDevice().getLocalUser(),
                    "privateName", "privatePwd", getDevice().getPrivateServer(), 0, 0);
        }else{
            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl", getDevice().getEqupId(),
                    0, 0, getPlayId(), 0, getDevice().getLocalUser(),
                    "", "","", 0, 1);
        }
    }

    @Override
    public boolean runWork(int nStep) {
        // Unless bit 0x100 (local play) is set, a platform login is required; otherwise error()
        // runs and no request is sent.
        if(!PlatformManager.getInstance().isLogin()&&(getDevice().getPlayMode() & 0x100) == 0){
            error();
            return false;
        }
        setStep(nStep);
        try {
            JSONObject jsonObject = new JSONObject();
            String equpId = getDevice().getEqupId();
            jsonObject.put("cmd", "cmd_play_live_video");
            jsonObject.put("device_id", equpId);
            jsonObject.put("dev_username", getDevice().getLocalUser());
            jsonObject.put("dev_passwd", getDevice().getLocalPwd());
            // channels and stream_type are one-element arrays that hold only the current channel
            // and stream.
            JSONArray channels = new JSONArray();
            channels.put(getDevice().getMode());
            jsonObject.put("channels", channels);
            JSONArray jsonStreams = new JSONArray();
            jsonStreams.put(getDevice().getStream());
            jsonObject.put("stream_type", jsonStreams);
            jsonObject.put("smart_play", PlayerManager.smartDevice);
            // The media image directory for index 5 is created before the call, because its path
            // is passed to the native play call along with the request.
            String path = FileManager.getMediaImgDir(5);
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Local play adds the device's LAN address and port and uses JniLocalVideoPlay. Both
            // calls take the device id, the play id as a string, the JSON text and the directory
            // path.
            if ((getDevice().getPlayMode() & 0x100) != 0) {
                jsonObject.put("dev_local_ip", getDevice().getLocaleDeviceIp());
                jsonObject.put("dev_local_port", getDevice().getLocaleDevicePort());
                NativeMediaPlayer.JniLocalVideoPlay(getDevice().getEqupId(), getPlayId() + "", jsonObject.toString(), path);
            } else {
                NativeMediaPlayer.JniVideoPlay(getDevice().getEqupId(), getPlayId() + "", jsonObject.toString(), path);
            }
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and runWork
            // still returns true.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void workContent() {

    }

    @Override
    public boolean isShouldMsg(JniResponseBean responseBean) {
        if (responseBean == null) {
            return false;
        }
        if (!getDevice().getEqupId().equals(responseBean.getDeviceId())) {//不是当前的设备
            return false;
        }
        // A session_status reply is wanted only until step one is done. A live_playing_percent
        // reply is wanted while step two is pending, and after that only when its channel differs
        // from getMode().
        String type = responseBean.getType();
        if ("session_status".equals(type)) {
            return !oneStepStatus();
        } else {
            if ("live_playing_percent".equals(type)) {
                if (!twoStepStatus()) {
                    return true;
                } else {
                    return responseBean.getChannelId() != getDevice().getMode() ? true : false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean runMsgCallback(JniResponseBean jniResponseBean) {
        if (jniResponseBean != null) {
            if (!getDevice().getEqupId().equals(jniResponseBean.getDeviceId())) {//不是当前的设备
                return false;
            }
            if ("session_status".equals(jniResponseBean.getType())) { //收到的是状态消息
                // Code 0 completes step one and is the only session_status code that returns true.
                // Code 402 goes to the listener, and any other code goes to error().
                if (jniResponseBean.getResponseCode() == 0) { //0表示收到了状态，一步完成
                    stepOneOk();//一步完成
                    return true;
                } else if (jniResponseBean.getResponseCode() == 402) {//小监连接用户达到最大值
                    if (getListener() != null) {
                        getListener().onPlayError(jniResponseBean, 102);
                    } else {
                        error();
                    }
                    return false;
                }
                error();
                return false;
            } else if ("live_playing_percent".equals(jniResponseBean.getType())) {
                // Step two is marked done before the code is checked, so isShouldMsg later accepts
                // this device's live_playing_percent only for another channel.
                stepTwoOk();//两步完成
                // Code 0 needs nothing more here and falls through to return false.
                if(jniResponseBean.getResponseCode()==0){

                }else if(jniResponseBean.getResponseCode()== 402){
                    if (getListener() != null) {
                        getListener().onPlayError(jniResponseBean, 102);
                    } else {
                        error();
                    }
                    return false;
                }else if(jniResponseBean.getResponseCode() == 405
                        || jniResponseBean.getResponseCode() == 500
                        || jniResponseBean.getResponseCode() == 505
                        || (jniResponseBean.getResponseCode() >= 515 && jniResponseBean.getResponseCode() <= 520)
                        || (jniResponseBean.getResponseCode() >= 600 && jniResponseBean.getResponseCode() <= 604)){
                    // 可重试的错误，最多重连3次
                    if(reconnect<3){
                        // The first three retryable codes return true without calling error(). The
                        // fourth and any later one fall through to error().
                        reconnect++;
                        return true;
                    }
                    error();
                    return false;
                }else { //直播失败
                    error();
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void error() {
        super.error();
        try {
            // Posts message 40425 whose text joins the device id and channel inside brackets; for
            // example, id "A1" with channel 2 gives "[A12]".
            Message msg = Message.obtain();
            msg.what = 40425;
            msg.obj = "[" + getDevice().getEqupId() + getDevice().getMode() + "]";
            NativeHandler.getInstance().notifyMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void endClose() {
        if(getListener()!=null){
            // Reports code 104 with no response; without a listener, closing reports nothing.
            getListener().onPlayError(null, 104);
        }
    }
}
