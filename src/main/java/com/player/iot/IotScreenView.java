/*
 * A grid cell for IoT playback that routes actions and queries to the IotPlayer of its absolute
 * position, through getPlayerManager and its IotPlayerManager. action first validates the position
 * with checkPosition and resets the cell if that fails, then dispatches the numeric action code.
 * Play requests are dropped while that position's player is loading or playing. getIotPlayer is
 * used to find the target, and the controls do nothing when it returns null. Many of the callbacks
 * only pass through to ScreenView.
 */
package com.player.iot;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.player.bean.TVideoFile;
import com.player.action.Player;
import com.player.view.ScreenView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IotScreenView extends ScreenView {

    public IotScreenView(Context context) {
        super(context);
    }

    @Override
    public void action(int actionType) {
        // The reset does not stop the action; e.g. with an invalid position action 1 resets and
        // then calls play, which checks the position again and does nothing.
        if (this.getPlayerManager() != null) {
            boolean b = this.getPlayerManager().checkPosition(getAbsPosition());
            if (!b) {
                reset();
            }
        }
        // Unlisted codes are ignored; 9 toggles play, 14 restarts through play and 16 opens talk
        // with audio 0.
        switch (actionType) {
            case 1:
                play();
                break;
            case 2:
                closePlay();
                break;
            case 3:
                takePhoto();
                break;
            case 4:
                record();
                break;
            case 5:
                volume();
                break;
            case 9://播放或者停止
                playCloseAction();
                break;
            case 10:
                showStatus();
                break;
            case 11:
                reset();
                break;
            case 14:
                reconnect();
                break;
            case 16:
                openTalk(0);
                break;
        }
    }

    @Override
    public void showStatus() {//显示状态
        super.showStatusIot();
    }

    /**
     * Returns early when the position's player is already loading or playing, so a repeated
     * request does not start a second play.
     */
    private void play() {
        if (this.getPlayerManager() != null) {
            boolean b = this.getPlayerManager().checkPosition(getAbsPosition());
            if (b) {
                IotPlayer rtspPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
                if (rtspPlayer != null) {
                    boolean playingOrLoading = getPlayerManager().getIotPlayerManager().isPlayingOrLoading(rtspPlayer);
                    if (playingOrLoading) {
                        return;
                    }
                }
                this.getPlayerManager().play(getAbsPosition(), 0, 0, this);
            }
        }
    }

    /**
     * Acts only when getIotPlayer returns a player; the same pattern holds for record,
     * switchStream, openTalk and utcTouch.
     */
    private void takePhoto() {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            iotPlayer.takePhoto();
        }
    }

    @Override
    public boolean isPlayLoading() {
        if (this.getPlayerManager() == null) {
            return false;
        }
        // True for both loading and playing; a null player gives false.
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        return getPlayerManager().getIotPlayerManager().isPlayingOrLoading(iotPlayer);
    }

    @Override
    public int isPlaying() {
        if (this.getPlayerManager() == null) {
            return 0;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        // Maps state to 0 for none, 1 for loading and 2 for playing; a null player gives 0 because
        // both checks return false.
        int i = 0;
        if (getPlayerManager().getIotPlayerManager().isLoading(iotPlayer)) {
            i = 1;
        } else if (getPlayerManager().getIotPlayerManager().isPlaying(iotPlayer)) {
            i = 2;
        }
        return i;
    }

    @Override
    public void switchStream(int stream) {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            iotPlayer.switchStream(stream);
        }
    }

    /**
     * Synchronized on the view; when the player is already active it only refreshes the status
     * display.
     */
    @Override
    public synchronized void play(final long startTime) {
        if (this.getPlayerManager() != null) {
            boolean b = this.getPlayerManager().checkPosition(getAbsPosition());
            if (b) {
                IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
                if (iotPlayer != null) {
                    boolean playingOrLoading = getPlayerManager().getIotPlayerManager().isPlayingOrLoading(iotPlayer);
                    if (playingOrLoading) {
                        showStatus();
                        return;
                    }
                }
                // Width and height are read inside the posted runnable on the view's message queue
                // rather than at call time; startTime is final so the runnable can capture it.
                getVideo_layout().post(new Runnable() {
                    @Override
                    public void run() {
                        int width = getVideo_layout().getMeasuredWidth();
                        int height = getVideo_layout().getMeasuredHeight();
                        getPlayerManager().play(getAbsPosition(), width, height, startTime, IotScreenView.this);
                    }
                });

            }
        }
    }

    @Override
    public boolean checkStream(int stream, boolean isFullScreenStream) {
        if (this.getPlayerManager() == null) {
            return false;
        }
        // isFullScreenStream is not used; only the player's own checkStream decides.
        IotPlayer rtspPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (rtspPlayer != null) {
            return rtspPlayer.checkStream(stream);
        }
        return false;
    }

    @Override
    public boolean checkSuperHighStream() {
        // IoT cells report no super high stream.
        return false;
    }

    @Override
    public Player getPlayer() {
        // IoT cells expose no Player through this method, so callers receive null.
        return null;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void playSuccess() {
        super.playSuccess();
    }

    @Override
    public void playbackTimeProgress(List<TVideoFile> playbackFileList) {
        super.playbackTimeProgress(playbackFileList);
    }

    @Override
    public void playbackTime(Calendar calendar) {
        super.playbackTime(calendar);
    }

    @Override
    public void playClosed() {
        super.playClosed();
    }

    @Override
    public void record() {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            iotPlayer.record();
        }
    }

    /**
     * Closes an active player, otherwise starts one; a null player also leads to play.
     */
    private void playCloseAction() {//播放或者停止
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            boolean playingOrLoading = getPlayerManager().getIotPlayerManager().isPlayingOrLoading(iotPlayer);
            if (playingOrLoading) {
                closePlay();
                return;
            }
        }
        play();

    }

    @Override
    public void openTalk(int audio) {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            iotPlayer.talk();
        }
    }

    @Override
    public void reconnect() {
        // Goes through play, which returns when the player is already active, so a running stream
        // is not restarted.
        play();
    }

    @Override
    public void reconnect(int reason) {
        super.reconnect(reason);

    }

    @Override
    public void volume() {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            // Before turning sound on here, every playing player is set to volume zero and other
            // positions with open volume get volume called, so the other cells are silenced first;
            // turning sound off skips this.
            if (!iotPlayer.isVolumeIsOpen()) {
                getPlayerManager().getIotPlayerManager().closeAllVolume();
                List<Integer> volumeList = new ArrayList<>();
                volumeList.add(getAbsPosition());
                getPlayerManager().closeVolumeList(volumeList);
            }
            // volume is called in both cases, after the others have been silenced.
            iotPlayer.volume();
        }
    }

    @Override
    public void stream(int streamId) {
        super.stream(streamId);
    }

    @Override
    public void playStatusChanged(String status) {
        super.playStatusChanged(status);
    }

    @Override
    public void recordStatus(boolean isRecording) {
        super.recordStatus(isRecording);
    }

    @Override
    public void volumeStatus(boolean isOpen) {
        super.volumeStatus(isOpen);
    }

    @Override
    public void setMultiple(int multiple) {
        super.setMultiple(multiple);
    }

    @Override
    public void setPlayStatus(int playStatus) {
        super.setPlayStatus(playStatus);
    }

    @Override
    public void quickBack(int multiple) {
        // multiple is ignored; a short toast is posted through BitdogInterface with the argument 3
        // instead of changing speed.
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BitdogInterface.getInstance().getApplicationContext(), R.string.no_double_speed, Toast.LENGTH_SHORT).show();
            }
        }, 3);
    }

    @Override
    public void takePhotoResult(ImageInfo imageInfo) {
        super.takePhotoResult(imageInfo);
    }

    @Override
    public void recordResult(ImageInfo imageInfo) {
        super.recordResult(imageInfo);
    }

    @Override
    public void passwordError(EqupInfo equpInfo, boolean isStop) {
        super.passwordError(equpInfo, isStop);

    }

    @Override
    public void onPermissionResult(int type) {
        super.onPermissionResult(type);

    }

    @Override
    public void talkStatus(boolean isTalk) {
        super.talkStatus(isTalk);
    }

    @Override
    public void utcTouch(int actionId, MotionEvent event) {
        if (this.getPlayerManager() == null) {
            return;
        }
        IotPlayer iotPlayer = this.getPlayerManager().getIotPlayer(getAbsPosition());
        if (iotPlayer != null) {
            iotPlayer.utcTouch(actionId, event);
        }
    }
}
