/*
 * Holds per-device capability flags, a device iot id and the current stream index as public fields
 * with matching getters and setters. The three support flags start at 0, iotId starts as an empty
 * string rather than null, and currentStream has no initializer, so it is 0 until set.
 */
package com.pellarel.player.bean;

public class  SuportOperation {
    /**
     * Stored as an int, not a boolean, so any value a caller writes here is kept as given.
     */
    public int streamVideoSupport = 0;
    public int ptzSupport = 0;
    public int voiceIntercomSupport = 0;
    public String iotId = "";
    public int currentStream ;

    public int getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public int getStreamVideoSupport() {
        return streamVideoSupport;
    }

    public void setStreamVideoSupport(int streamVideoSupport) {
        this.streamVideoSupport = streamVideoSupport;
    }

    public int getPtzSupport() {
        return ptzSupport;
    }

    public void setPtzSupport(int ptzSupport) {
        this.ptzSupport = ptzSupport;
    }

    public int getVoiceIntercomSupport() {
        return voiceIntercomSupport;
    }

    public void setVoiceIntercomSupport(int voiceIntercomSupport) {
        this.voiceIntercomSupport = voiceIntercomSupport;
    }
}
