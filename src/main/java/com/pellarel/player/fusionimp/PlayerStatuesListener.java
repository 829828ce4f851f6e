/*
 * Callback interface for player screen state. It reports photo and recording output, volume, talk
 * and recording toggles, and how many players are playing and selected. It also reports stream and
 * channel changes, check errors for a device, and the recorded files and current time for
 * playback. AI face attribute and face position results come through it as well.
 */
package com.pellarel.player.fusionimp;

import com.fenlenia.lsplat.btv.player.bean.FaceAttrInfo;
import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.bean.TVideoFile;

import java.util.Calendar;
import java.util.List;

public interface PlayerStatuesListener {
    void  takePhoto(ImageInfo image);
    void  addClick();

    void  volume(boolean boos);
    void  talkStatus(boolean boos);
    void  isRecording(boolean boos);
    void  record(ImageInfo recordInfo);

    /**
     * 普通的状态监听
     */
    void allPlayStatus(boolean boos);
    void changePlayerNums(int position);

    void chooseIsPlaying(int changeId);


    /**
     * Gives the current number of playing players together with the maximum allowed, so the
     * receiver can compare the two.
     */
    void playNum(int playNum, int maxPlayNum);

    void favoritesStatus(boolean boos);

    void stream(int streamId, int channelId);

    void playCheckError(EqupInfo ei, boolean boos);

    /**
     * Delivers the playback recordings as TVideoFile objects; each carries zone-shifted Calendars
     * and the raw device seconds.
     */
    void playbackAllTime(List<TVideoFile> beans);

    void playbackTime(Calendar time);

    void aiFaceAttrResult(FaceAttrInfo faceAttrInfo);

    void aiFaceCoordinateResult(List<FaceParseInfo> asList);
}
