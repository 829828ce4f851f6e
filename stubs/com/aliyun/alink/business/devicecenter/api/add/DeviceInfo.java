/* Stand-in for the Aliyun device-center SDK's api.add.DeviceInfo (not served by any registry): one
 * device found by local discovery, with the bind token it offers. */
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {

    public String productKey;
    public String deviceName;
    public String token;

    @Override
    public String toString() {
        return "DeviceInfo{deviceName=" + deviceName + "}";
    }
}
