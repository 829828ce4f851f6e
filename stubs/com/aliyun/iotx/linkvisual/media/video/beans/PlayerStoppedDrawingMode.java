/* Stand-in for the LinkVisual SDK's PlayerStoppedDrawingMode (not served by any registry): what the
 * view shows once playback stops. */
package com.aliyun.iotx.linkvisual.media.video.beans;

public enum PlayerStoppedDrawingMode {
    /** Paint the view black. */
    ALWAYS_BLACK
}
