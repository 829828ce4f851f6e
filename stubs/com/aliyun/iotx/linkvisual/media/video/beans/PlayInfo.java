/* Stand-in for the LinkVisual SDK's PlayInfo (not served by any registry): live stream statistics;
 * frames per second and bits per second received. */
package com.aliyun.iotx.linkvisual.media.video.beans;

public class PlayInfo {

    public int frameRate;
    public long bitRate;
}
