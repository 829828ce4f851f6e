/*
 * Serializable holder for a device's audio settings: input and output volume, model and current
 * channel, plus the encoding in use and the supported encodings. Every field is public and also
 * has a plain getter and setter, so both ways of access read and write the same values.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class AudioProperty implements Serializable {

    /**
     * AudioInputVolume : <音频输入音量>
     * AudioInputModel : <音频输入类型>
     * AudioOutputVolume : <音频输出音量>
     * CurrentAudioIn :  <当前输入通道>
     * AudioOutputModel : <音频输出类型>
     * CurrentAudioOut : <当前输出通道>
     */

    public int AudioInputVolume;
    /**
     * Models and encodings are Strings, while volumes and current channels are ints.
     */
    public String AudioInputModel;
    public int AudioOutputVolume;
    public int CurrentAudioIn;
    /**
     * AudioEncode and AudioEncodeSupport are not in the key list above.
     */
    public String AudioEncode;
    public String AudioOutputModel;
    public int CurrentAudioOut;
    /**
     * The supported encodings are held as one String, not as a list.
     */
    public String AudioEncodeSupport;

    public int getAudioInputVolume() {
        return AudioInputVolume;
    }

    public void setAudioInputVolume(int AudioInputVolume) {
        this.AudioInputVolume = AudioInputVolume;
    }

    public String getAudioInputModel() {
        return AudioInputModel;
    }

    public void setAudioInputModel(String AudioInputModel) {
        this.AudioInputModel = AudioInputModel;
    }

    public int getAudioOutputVolume() {
        return AudioOutputVolume;
    }

    public void setAudioOutputVolume(int AudioOutputVolume) {
        this.AudioOutputVolume = AudioOutputVolume;
    }

    public int getCurrentAudioIn() {
        return CurrentAudioIn;
    }

    public void setCurrentAudioIn(int CurrentAudioIn) {
        this.CurrentAudioIn = CurrentAudioIn;
    }

    public String getAudioEncode() {
        return AudioEncode;
    }

    public void setAudioEncode(String AudioEncode) {
        this.AudioEncode = AudioEncode;
    }

    public String getAudioOutputModel() {
        return AudioOutputModel;
    }

    public void setAudioOutputModel(String AudioOutputModel) {
        this.AudioOutputModel = AudioOutputModel;
    }

    public int getCurrentAudioOut() {
        return CurrentAudioOut;
    }

    public void setCurrentAudioOut(int CurrentAudioOut) {
        this.CurrentAudioOut = CurrentAudioOut;
    }

    public String getAudioEncodeSupport() {
        return AudioEncodeSupport;
    }

    public void setAudioEncodeSupport(String AudioEncodeSupport) {
        this.AudioEncodeSupport = AudioEncodeSupport;
    }
}
