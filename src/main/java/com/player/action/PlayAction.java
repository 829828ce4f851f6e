/*
 * Holds the fixed data of one request (player id or ids, device, per-window channels and streams,
 * listener) together with three volatile fields that a subclass updates while the request runs:
 * the current round and two step flags. Volatile makes a write on one thread visible to the
 * others. Subclasses set the flags through stepOneOk and stepTwoOk as their steps finish and read
 * them back in isShouldMsg, and error forces both to true. No method here sets a flag back to
 * false, so once a step is done it stays done for this object.
 */
package com.player.action;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.mode.EqupInfo;
import com.pellarel.player.bean.TVideoFile;

import org.json.JSONArray;

import java.util.List;

/**
 * One play request run by a WaitRunnable: runWork sends a request for round 0 or 1, isShouldMsg
 * picks the native replies meant for it, runMsgCallback handles them (true = next round). Most
 * requests take two steps, the session reply (step one) and the stream reply (step two); the
 * step flags let isShouldMsg ignore replies for a step that is already done.
 */
public abstract class PlayAction {

    /** The player that asked for the play request. */
    public interface PlayActionListener {
        /** Record segments of the day, sorted by start time, before the first one is played. */
        void onPlayBackTime(List<TVideoFile> list);

        /**
         * A result code: 1 stream info ready, 102 wrong password or connection limit, 103 no
         * recording, 104 ended or failed, 140 no permission, 437 not allowed.
         */
        void onPlayError(JniResponseBean response, int error);

        boolean isPlaying();

        boolean isLoading();
    }

    /**
     * For a several-window request this is the first id parsed from playIds, or -1 when that
     * cannot be parsed.
     */
    private final int playId;
    /**
     * The single-window constructor makes this the id's text, e.g. 3 gives "3".
     */
    private final String playIds;
    private final EqupInfo device;
    /**
     * Null for a single-window request; the window's channel then comes from the device.
     */
    private final JSONArray channels;
    private final JSONArray streams;
    private final PlayActionListener listener;

    /**
     * Written by runWork through setStep and read back by subclasses when they handle replies.
     */
    private volatile int step;
    /**
     * Both flags start false and only ever turn true here.
     */
    private volatile boolean stepOne;
    private volatile boolean stepTwo;

    /** A request for one player window. */
    public PlayAction(int playId, EqupInfo device, PlayActionListener listener) {
        this.playId = playId;
        this.playIds = String.valueOf(playId);
        this.device = device;
        this.channels = null;
        this.streams = null;
        this.listener = listener;
    }

    /**
     * A request for several windows of one device: playIds lists the player ids like "1;3", and
     * channels and streams give, in the same order, the channel and stream type of each window.
     */
    public PlayAction(String playIds, EqupInfo device, JSONArray channels, JSONArray streams,
                      PlayActionListener listener) {
        // A null list becomes "", which firstId turns into -1, so getPlayIds never returns null.
        this.playIds = playIds == null ? "" : playIds;
        this.playId = firstId(this.playIds);
        this.device = device;
        this.channels = channels;
        this.streams = streams;
        this.listener = listener;
    }

    private static int firstId(String playIds) {
        // Only the part before the first ';' counts, trimmed: "1;3" gives 1 and " 7 ;2" gives 7;
        // both "" and ";3" give an empty first part, so -1.
        String first = playIds.split(";")[0].trim();
        try {
            // Anything that is not an int, e.g. "a;3", also gives -1.
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public EqupInfo getDevice() {
        return device;
    }

    /** The player id, or the first of the list for a several-window request. */
    public int getPlayId() {
        return playId;
    }

    /** The player ids as the native side takes them, e.g. "1;3". */
    public String getPlayIds() {
        return playIds;
    }

    public JSONArray getChannels() {
        return channels;
    }

    public JSONArray getStreams() {
        return streams;
    }

    public PlayActionListener getListener() {
        return listener;
    }

    /** The round (0 or 1) that runWork is running. */
    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    public void stepOneOk() {
        stepOne = true;
    }

    public void stepTwoOk() {
        stepTwo = true;
    }

    public boolean oneStepStatus() {
        return stepOne;
    }

    public boolean twoStepStatus() {
        return stepTwo;
    }

    /** Sends the request of round step; true waits for a reply that isShouldMsg accepts. */
    public abstract boolean runWork(int step);

    public abstract void workContent();

    public abstract boolean isShouldMsg(JniResponseBean response);

    /** Handles an accepted reply; true goes on to the next round. */
    public abstract boolean runMsgCallback(JniResponseBean response);

    /**
     * The request failed or timed out. Both steps count as done from here on, so late session and
     * stream replies are no longer taken for this request; subclasses then close and report.
     */
    public void error() {
        stepOne = true;
        stepTwo = true;
    }

    /** The wait was ended from outside (a close message) before the request finished. */
    public abstract void endClose();
}
