/*
 * Holds one set of video encoding settings whose fields all end in 1, laid out like the beans
 * suffixed 2 and 3. Every field is public and each getter or setter only reads or writes it.
 * Nothing keeps the current frame rate at or under the maximum, or checks the resolution against
 * the supported list. Implementing Serializable lets Java serialization write an instance, since
 * every field is an int, boolean or String.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class VideoStreamEncode implements Serializable{
    public int VideoEncodingType1;//视频编码类型
    /**
     * Stored as raw text with no parsing; stays null until set, while unset ints read 0 and the
     * boolean reads false.
     */
    public String Resolution1;//分辨率选择
    public int CurrentFrameRate1;//帧率
    public int MaxFrameRate1;//最大帧率
    public int BitRate1;//码率
    public int BitrateType1;//码率类型
    public int IFrameInterval1;//i帧间隔
    public boolean SmartEncodeEnable1;//智能编码
    public String EncodingSupport1;//编码配置能力
    public String ResolutionSupport1;//分辨率配置能力

    public int getVideoEncodingType1() {
        return VideoEncodingType1;
    }

    public void setVideoEncodingType1(int videoEncodingType1) {
        VideoEncodingType1 = videoEncodingType1;
    }

    public String getResolution1() {
        return Resolution1;
    }

    public void setResolution1(String resolution1) {
        Resolution1 = resolution1;
    }

    public int getCurrentFrameRate1() {
        return CurrentFrameRate1;
    }

    public void setCurrentFrameRate1(int currentFrameRate1) {
        CurrentFrameRate1 = currentFrameRate1;
    }

    public int getMaxFrameRate1() {
        return MaxFrameRate1;
    }

    public void setMaxFrameRate1(int maxFrameRate1) {
        MaxFrameRate1 = maxFrameRate1;
    }

    public int getBitRate1() {
        return BitRate1;
    }

    public void setBitRate1(int bitRate1) {
        BitRate1 = bitRate1;
    }

    public int getBitrateType1() {
        return BitrateType1;
    }

    public void setBitrateType1(int bitrateType1) {
        BitrateType1 = bitrateType1;
    }

    public int getIFrameInterval1() {
        return IFrameInterval1;
    }

    /**
     * The parameter has the same name as the field, so this. is required; a bare assignment would
     * copy the parameter onto itself and leave the field at its old value.
     */
    public void setIFrameInterval1(int IFrameInterval1) {
        this.IFrameInterval1 = IFrameInterval1;
    }

    public boolean isSmartEncodeEnable1() {
        return SmartEncodeEnable1;
    }

    public void setSmartEncodeEnable1(boolean smartEncodeEnable1) {
        SmartEncodeEnable1 = smartEncodeEnable1;
    }

    public String getEncodingSupport1() {
        return EncodingSupport1;
    }

    public void setEncodingSupport1(String encodingSupport1) {
        EncodingSupport1 = encodingSupport1;
    }

    public String getResolutionSupport1() {
        return ResolutionSupport1;
    }

    public void setResolutionSupport1(String resolutionSupport1) {
        ResolutionSupport1 = resolutionSupport1;
    }
}
