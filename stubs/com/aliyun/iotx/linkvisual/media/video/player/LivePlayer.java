/* Stand-in for the LinkVisual SDK's LivePlayer (not served by any registry): live view of one camera
 * stream, with the plain behaviour of PlainPlayer (no stream is received in this build). */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;

public class LivePlayer extends PlainPlayer {

    public LivePlayer(Context context) {
        super(context);
    }

    /** Live stream streamType (0 main, 1 sub, ...) of the camera iotId. */
    public void setIPCLiveDataSource(String iotId, int streamType) {
        setSource("live:" + iotId + "/" + streamType);
    }

    /** As above; the three transport options are accepted and have no effect here. */
    public void setIPCLiveDataSource(String iotId, int streamType, boolean encrypted, int encryptType,
                                     boolean forceIFrame) {
        setIPCLiveDataSource(iotId, streamType);
    }

    /** Clears the picture to black; the view stays attached. */
    public void clearSurfaceView() {
        mainHandler.post(this::drawBlack);
    }

    /** Receive statistics; no stream data arrives in this build, so both rates are 0. */
    public PlayInfo getCurrentPlayInfo() {
        // Both rates are fixed at 0 in this stub, while the SDK's player reports the measured
        // rates of the stream it receives.
        PlayInfo info = new PlayInfo();
        info.frameRate = 0;
        info.bitRate = 0L;
        return info;
    }
}
