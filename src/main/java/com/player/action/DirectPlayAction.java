/*
 * Runs in a single pass: runWork checks the device and calls workContent, which creates the native
 * player, starts the direct video and marks both steps done straight after its calls. Since
 * runWork always returns false and both isShouldMsg and runMsgCallback refuse every reply, the
 * WaitRunnable never waits on this action. A failure and an outside close both end with result 104
 * to the listener.
 */
package com.player.action;

import android.opengl.GLSurfaceView;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.xc.p2pVideo.NativeMediaPlayer;

/**
 * Live view of a directly added device (play mode 8): the stream is opened from the device's own
 * connection address, without the platform or a session. No 7827 reply belongs to it: the native
 * side answers with 7650 (first frame) or 7651 (connection failed, obj = player id), which Player
 * handles itself, so runWork does not wait.
 */
public class DirectPlayAction extends PlayAction {

    /**
     * Only the first render view is used; it stays null when views is null or empty, and is passed
     * on to the native player as it is.
     */
    private GLSurfaceView view;

    public DirectPlayAction(int playId, EqupInfo device, PlayActionListener listener, GLSurfaceView[] views) {
        super(playId, device, listener);
        if (views != null && views.length > 0) {
            view = views[0];
        }
    }

    @Override
    public boolean runWork(int step) {
        setStep(step);
        // A null device cannot be played: the error path closes the stream, reports 104 and the
        // request ends without waiting.
        if (getDevice() == null) {
            error();
            return false;
        }
        workContent();
        return false;
    }

    /** Creates the player on the device's connection address (mode 1) and starts the stream. */
    @Override
    public void workContent() {
        EqupInfo device = getDevice();
        // Every connection value comes from the device itself, with the channel from its mode and
        // the player id from this action.
        NativeMediaPlayer.getInstance().NativeCreateMediaPlayer(view, 1, device.getDeviceConnectServer(),
                device.getEqupId(), device.getMode(), 0, getPlayId(), device.getStream(),
                device.getLocalUser(), device.getLocalUser(), device.getLocalPwd(),
                device.getPrivateServer(), 0, 0);
        // The steps are marked done right after each native call, because this mode has no session
        // or stream reply to wait for.
        stepOneOk();
        NativeMediaPlayer.JniStartDirectVideo(getPlayId());
        stepTwoOk();
    }

    @Override
    public boolean isShouldMsg(JniResponseBean response) {
        return false;
    }

    @Override
    public boolean runMsgCallback(JniResponseBean response) {
        return false;
    }

    /** Closes the direct stream (it takes no request) and reports the end to the player. */
    @Override
    public void error() {
        // Marks both steps done first, so no late reply is taken for this action.
        super.error();
        NativeMediaPlayer.JniCloseVideoPlay(getPlayId(), "");
        if (getListener() != null) {
            getListener().onPlayError(null, 104);
        }
    }

    /**
     * Unlike error, this only reports 104 and leaves the native stream as it is.
     */
    @Override
    public void endClose() {
        if (getListener() != null) {
            getListener().onPlayError(null, 104);
        }
    }
}
