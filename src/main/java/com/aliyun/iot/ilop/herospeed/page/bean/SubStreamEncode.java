/*
 * Holds one set of video encoding settings whose fields all end in 2, laid out like the beans
 * suffixed 1 and 3. Every field is public and each getter or setter only reads or writes it.
 * Nothing keeps the current frame rate at or under the maximum, or checks the resolution against
 * the supported list. Implementing Serializable lets Java serialization write an instance, since
 * every field is an int, boolean or String.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class SubStreamEncode implements Serializable{
    public int VideoEncodingType2;//视频编码类型
    /**
     * Stored as raw text with no parsing; stays null until set, while unset ints read 0 and the
     * boolean reads false.
     */
    public String Resolution2;//分辨率选择
    public int CurrentFrameRate2;//帧率
    public int MaxFrameRate2;//最大帧率
    public int BitRate2;//码率
    public int BitrateType2;//码率类型
    public int IFrameInterval2;//i帧间隔
    public boolean SmartEncodeEnable2;//智能编码
    public String EncodingSupport2;//编码配置能力
    public String ResolutionSupport2;//分辨率配置能力

    public int getVideoEncodingType2() {
        return VideoEncodingType2;
    }

    public void setVideoEncodingType2(int videoEncodingType2) {
        VideoEncodingType2 = videoEncodingType2;
    }

    public String getResolution2() {
        return Resolution2;
    }

    public void setResolution2(String resolution2) {
        Resolution2 = resolution2;
    }

    public int getCurrentFrameRate2() {
        return CurrentFrameRate2;
    }

    public void setCurrentFrameRate2(int currentFrameRate2) {
        CurrentFrameRate2 = currentFrameRate2;
    }

    public int getMaxFrameRate2() {
        return MaxFrameRate2;
    }

    public void setMaxFrameRate2(int maxFrameRate2) {
        MaxFrameRate2 = maxFrameRate2;
    }

    public int getBitRate2() {
        return BitRate2;
    }

    public void setBitRate2(int bitRate2) {
        BitRate2 = bitRate2;
    }

    public int getBitrateType2() {
        return BitrateType2;
    }

    public void setBitrateType2(int bitrateType2) {
        BitrateType2 = bitrateType2;
    }

    public int getIFrameInterval2() {
        return IFrameInterval2;
    }

    /**
     * The parameter has the same name as the field, so this. is required; a bare assignment would
     * copy the parameter onto itself and leave the field at its old value.
     */
    public void setIFrameInterval2(int IFrameInterval2) {
        this.IFrameInterval2 = IFrameInterval2;
    }

    public boolean isSmartEncodeEnable2() {
        return SmartEncodeEnable2;
    }

    public void setSmartEncodeEnable2(boolean smartEncodeEnable2) {
        SmartEncodeEnable2 = smartEncodeEnable2;
    }

    public String getEncodingSupport2() {
        return EncodingSupport2;
    }

    public void setEncodingSupport2(String encodingSupport2) {
        EncodingSupport2 = encodingSupport2;
    }

    public String getResolutionSupport2() {
        return ResolutionSupport2;
    }

    public void setResolutionSupport2(String resolutionSupport2) {
        ResolutionSupport2 = resolutionSupport2;
    }
}
