/* Stand-in for the Aliyun device-center SDK's RegionInfo (not served by any registry): the cloud
 * region a device is provisioned for. The app only holds and copies the reference. */
package com.aliyun.alink.business.devicecenter.api.add;

public class RegionInfo {
}
