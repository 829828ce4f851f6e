/* Stand-in for the Aliyun device-center SDK's IDeviceDiscoveryListener (not served by any registry). */
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDeviceDiscoveryListener {

    void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> devices);
}
