/* Stand-in for the Aliyun device-center SDK's DiscoveryType (not served by any registry): what a local
 * discovery looks for. */
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    /** Devices already online in the phone's local network. */
    LOCAL_ONLINE_DEVICE,
    /** Devices waiting for Wi-Fi provisioning on their own access point. */
    SOFT_AP_DEVICE
}
