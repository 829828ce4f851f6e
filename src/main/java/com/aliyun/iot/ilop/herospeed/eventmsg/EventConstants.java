/*
 * Holds the shared event key for the QR-scan device-binding result.
 */
package com.aliyun.iot.ilop.herospeed.eventmsg;

public class EventConstants {
    /**
     * 扫描二维码绑定设备结果
     */
    public static final String ADDDEVICE_QR_RESULT = "adddevice_qr_result";
}
