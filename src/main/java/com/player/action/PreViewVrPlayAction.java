/*
 * Starts live preview in two rounds. runWork asks the device for its stream info. When a matching
 * stream_info reply arrives with code 0, runMsgCallback records the stream counts, notifies the
 * listener with code 1 and calls workContent, which creates the native player and sends the
 * cmd_play_live_video request. Both requests go through the local JNI call when bit 0x100 is set
 * and through the remote one otherwise, and both are withheld while the listener reports that it
 * is playing or is not loading.
 */
package com.player.action;

import android.opengl.GLSurfaceView;
import android.os.Message;

import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.btv.player.NativeHandler;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.PlatformManager;
import com.pellarel.player.utils.JniRequestUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;

class PreViewVrPlayAction extends PlayAction {
    /**
     * Holds the first supplied view, or null when none is given; it is used only when workContent
     * creates the player.
     */
    private GLSurfaceView view;
    public PreViewVrPlayAction(int nPlayId,EqupInfo equp, PlayActionListener listener, GLSurfaceView[] playView) {
        super(nPlayId,equp, listener);
        if(playView!=null&&playView.length>0){
            view = playView[0];
        }
    }

    @Override
    public void workContent() {
        // Uses the same argument choice as live preview: with bit 4 set, the channel, stream and
        // private server are zeroed or empty and the last argument is 1.
        if((getDevice().getPlayMode()&4)==0) {
            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl", getDevice().getEqupId(),
                    getDevice().getMode(), 0, getPlayId(), getDevice().getStream(), getDevice().getLocalUser(),
                    "privateName", "privatePwd",
                    getDevice().getPrivateServer(), 0, 0);
        }else{
            NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 2, "rtspurl", getDevice().getEqupId(),
                    0, 0, getPlayId(), 0, getDevice().getLocalUser(),
                    "", "","", 0, 1);
        }
        // Unlike the stream info request, this request carries the stream to play: 0 when bit 4 is
        // set, otherwise the device's stream.
        Map<String,Object> json = new HashMap<>();
        json.put("cmd","cmd_play_live_video");
        json.put("device_id",getDevice().getEqupId());
        json.put("channel_id",getDevice().getMode());
        json.put("dev_username",getDevice().getLocalUser());
        json.put("dev_passwd",getDevice().getLocalPwd());
        json.put("smart_play", PlayerManager.smartDevice);
        if((getDevice().getPlayMode()&4)!=0){
            json.put("stream_id", 0);
        }else{
            json.put("stream_id", getDevice().getStream());
        }
        // The player has already been created at this point; only the play request is withheld
        // when the listener is playing or not loading.
        if(getListener()!=null){
            if(getListener().isPlaying()){
                return;
            }
            if(!getListener().isLoading()){
                return;
            }
        }
        if ((getDevice().getPlayMode() & 0x100) != 0) { //本地播放
            json.put("dev_local_ip", getDevice().getLocaleDeviceIp());
            json.put("dev_local_port", getDevice().getLocaleDevicePort());
            NativeMediaPlayer.JniLocalVideoPlay(getPlayId(), JniRequestUtils.getRequestToJni(json));
        } else {
            NativeMediaPlayer.JniVideoPlay(getPlayId(), JniRequestUtils.getRequestToJni(json));
        }
    }

    @Override
    public boolean runWork(int nStep) {
        // Without a platform login only local play (bit 0x100) may go on; otherwise error() runs.
        if(!PlatformManager.getInstance().isLogin()&&(getDevice().getPlayMode() & 0x100) == 0){
            error();
            return false;
        }
        // The step is recorded before the checks below, so a request withheld because of the
        // listener state still leaves the new step set.
        setStep(nStep);
        if (getDevice() == null) {
            return false;
        }
        String equpId = getDevice().getEqupId();
        Map<String,Object> json = new HashMap<>();
        json.put("cmd","cmd_get_stream_info");
        json.put("device_id",equpId);
        json.put("channel_id",getDevice().getMode());
        json.put("dev_username",getDevice().getLocalUser());
        json.put("dev_passwd",getDevice().getLocalPwd());
        // A listener that is playing or is not loading makes runWork return false without asking
        // for stream info.
        if(getListener()!=null){
            if(getListener().isPlaying()){
                return false;
            }
            if(!getListener().isLoading()){
                return false;
            }
        }
        // Local play adds the LAN address and port, logs the device id and queries through
        // JniGetLocalDeviceStreamStates.
        if ((getDevice().getPlayMode() & 0x100) != 0) {
            json.put("dev_local_ip", getDevice().getLocaleDeviceIp());
            json.put("dev_local_port", getDevice().getLocaleDevicePort());
            KLog.getInstance().d("JniGetLocalDeviceStreamStates device = %s"
                    , equpId).print();
            NativeMediaPlayer.JniGetLocalDeviceStreamStates(equpId,JniRequestUtils.getRequestToJni(json));
        }else{
            NativeMediaPlayer.JniGetDeviceStreamStates(equpId,JniRequestUtils.getRequestToJni(json));
        }
        return true;
    }
    @Override
    public boolean isShouldMsg(JniResponseBean responseBean) {
        if (responseBean == null) {
            return false;
        }
        if (!getDevice().getEqupId().equals(responseBean.getDeviceId())) {//不是当前的设备
            return false;
        }
        String type = responseBean.getType();
        // A session_status reply is wanted until step one is done. A stream_info reply is wanted
        // only while step two is pending, and only for the device's current channel.
        if ("session_status".equals(type)) {
            return !oneStepStatus();
        } else {
            if ("stream_info".equals(type)) {
                if (!twoStepStatus()) {
                    if(responseBean.getChannelId()== getDevice().getMode()){
                        return true;
                    }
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
                // Session handling matches live preview: code 0 completes step one and returns
                // true, code 402 goes to the listener with 102, and any other code goes to
                // error().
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
            } else if ("stream_info".equals(jniResponseBean.getType())) {
                // Step two is marked done before the code is checked, so isShouldMsg no longer
                // accepts later stream_info replies.
                stepTwoOk();//两步完成
                if (jniResponseBean.getResponseCode() == 0) {
                    // Bit 4 forces the counts to one HD stream and no others; for example, a reply
                    // of 2, 1, 1 is stored as 1, 0, 0.
                    if ((getDevice().getPlayMode() & 4) != 0) { //如果是回放
                        //回放设备只有一个通道，而且只能用高清
                        jniResponseBean.setHD(1);
                        jniResponseBean.setBD(0);
                        jniResponseBean.setFluent(0);
                    }
                    // The counts are stored on the device before the listener is told code 1, so
                    // they are already set when it hears of them.
                    getDevice().setStreamNum(jniResponseBean.getHD(),jniResponseBean.getBD(), jniResponseBean.getFluent());
                    if(getListener()!=null){
                        getListener().onPlayError(jniResponseBean, 1);
                    }
                    // Starting play here begins the second round; the callback still returns
                    // false.
                    workContent();
                    return false;
                }else if (jniResponseBean.getResponseCode() == 402) {
                    if (getListener() != null) {
                        getListener().onPlayError(jniResponseBean, 102);
                    } else {
                        error();
                    }
                    return false;
                } else { //直播失败
                    // Any other code calls error() and falls through to return false.
                    error();
                }
            }
        }
        return false;
    }

    @Override
    public void error() {
        super.error();
        try {
            Message msg = Message.obtain();
            msg.what = 40425;
            // Sends the same notification as live preview: message 40425 with "[" + device id +
            // channel + "]".
            msg.obj = "[" + getDevice().getEqupId() + getDevice().getMode() + "]";
            NativeHandler.getInstance().notifyMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void endClose() {
        if(getListener()!=null){
            // Reports code 104 with no response when a listener is set.
            getListener().onPlayError(null, 104);
        }
    }
}
