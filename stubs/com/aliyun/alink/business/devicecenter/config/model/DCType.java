/* Stand-in for the Aliyun device-center SDK's DCType (not served by any registry): the provisioning
 * config type; only the one the app's DeviceInfo uses. */
package com.aliyun.alink.business.devicecenter.config.model;

public enum DCType {
    AlibabaP2P
}
