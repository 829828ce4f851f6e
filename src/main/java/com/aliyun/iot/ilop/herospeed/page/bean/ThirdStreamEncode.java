/*
 * Holds one set of video encoding settings whose fields all end in 3, laid out like the beans
 * suffixed 1 and 2. Every field is public and each getter or setter only reads or writes it.
 * Nothing keeps the current frame rate at or under the maximum, or checks the resolution against
 * the supported list. Implementing Serializable lets Java serialization write an instance, since
 * every field is an int, boolean or String.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class ThirdStreamEncode implements Serializable{
    public int VideoEncodingType3;//视频编码类型
    /**
     * Stored as raw text with no parsing; stays null until set, while unset ints read 0 and the
     * boolean reads false.
     */
    public String Resolution3;//分辨率选择
    public int CurrentFrameRate3;//帧率
    public int MaxFrameRate3;//最大帧率
    public int BitRate3;//码率
    public int BitrateType3;//码率类型
    public int IFrameInterval3;//i帧间隔
    public boolean SmartEncodeEnable3;//智能编码
    public String EncodingSupport3;//编码配置能力
    public String ResolutionSupport3;//分辨率配置能力

    public int getVideoEncodingType3() {
        return VideoEncodingType3;
    }

    public void setVideoEncodingType3(int videoEncodingType3) {
        VideoEncodingType3 = videoEncodingType3;
    }

    public String getResolution3() {
        return Resolution3;
    }

    public void setResolution3(String resolution3) {
        Resolution3 = resolution3;
    }

    public int getCurrentFrameRate3() {
        return CurrentFrameRate3;
    }

    public void setCurrentFrameRate3(int currentFrameRate3) {
        CurrentFrameRate3 = currentFrameRate3;
    }

    public int getMaxFrameRate3() {
        return MaxFrameRate3;
    }

    public void setMaxFrameRate3(int maxFrameRate3) {
        MaxFrameRate3 = maxFrameRate3;
    }

    public int getBitRate3() {
        return BitRate3;
    }

    public void setBitRate3(int bitRate3) {
        BitRate3 = bitRate3;
    }

    public int getBitrateType3() {
        return BitrateType3;
    }

    public void setBitrateType3(int bitrateType3) {
        BitrateType3 = bitrateType3;
    }

    public int getIFrameInterval3() {
        return IFrameInterval3;
    }

    /**
     * The parameter has the same name as the field, so this. is required; a bare assignment would
     * copy the parameter onto itself and leave the field at its old value.
     */
    public void setIFrameInterval3(int IFrameInterval3) {
        this.IFrameInterval3 = IFrameInterval3;
    }

    public boolean isSmartEncodeEnable3() {
        return SmartEncodeEnable3;
    }

    public void setSmartEncodeEnable3(boolean smartEncodeEnable3) {
        SmartEncodeEnable3 = smartEncodeEnable3;
    }

    public String getEncodingSupport3() {
        return EncodingSupport3;
    }

    public void setEncodingSupport3(String encodingSupport3) {
        EncodingSupport3 = encodingSupport3;
    }

    public String getResolutionSupport3() {
        return ResolutionSupport3;
    }

    public void setResolutionSupport3(String resolutionSupport3) {
        ResolutionSupport3 = resolutionSupport3;
    }
}
