/*
 * Callback interface through which a player reports photo results, buffering, clicks, play success
 * or failure, and the status of recording, talking, favorites and volume. Most callbacks carry the
 * id of the player they concern.
 */
package com.pellarel.player.fusionimp;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;

public interface PlayOperateListener {
    void takePhotoResult(ImageInfo image);

    void showBufferring(int playerId);

    void lvPlayerViewClick(int playerId, int position);

    void playSuccess(int playerId);

    /**
     * isPlayback lets the receiver tell a failed playback apart from a failed live view.
     */
    void playFailure(int playerId, String errorMesge, boolean isPlayback);

    void recordingStatus(boolean isSuccess, int playerId);

    void talkingStatus(boolean originSuccess, int playerId);

    void closeFavoraties(int playerId, boolean boos);

    void volumeStatus(boolean boos, int playerId);
}
