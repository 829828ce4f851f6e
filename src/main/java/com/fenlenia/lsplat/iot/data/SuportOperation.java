/*
 * Holds the media capabilities of one device identified by iotId: which video streams, which
 * pan-tilt mode and which kind of voice intercom it supports. Each capability is a small integer
 * code, with 0 meaning unsupported.
 */
package com.fenlenia.lsplat.iot.data;

public class SuportOperation {

    /**
     * Has no explicit initializer, so it starts at 0; all fields are public, so they can be set
     * directly as well as through the setters.
     */
    public int currentStream;
    public int streamVideoSupport = 0; //0:视频码流不支持; 1:主码流   2:次码流  3:主次码流都支持
    public int ptzSupport = 0;//0:不支持; 1:全向   2:三向
    public int voiceIntercomSupport = 0; //0:不支持; 1:没有按键的音频设备 具有录音和播放功能  2:有按键的设备
    public String iotId = "";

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
