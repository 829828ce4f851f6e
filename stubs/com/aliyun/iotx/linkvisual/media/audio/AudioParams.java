/* Stand-in for the LinkVisual SDK's AudioParams (not served by any registry): the intercom's audio
 * format. */
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {

    /** Mono, 8 kHz, G.711 A-law. */
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(1, 8000, "G711A");

    public final int channelCount;
    public final int sampleRate;
    public final String encoding;

    public AudioParams(int channelCount, int sampleRate, String encoding) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.encoding = encoding;
    }
}
