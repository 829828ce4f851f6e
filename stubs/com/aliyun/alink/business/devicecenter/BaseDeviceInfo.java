/* Stand-in for the Aliyun device-center SDK's BaseDeviceInfo (not served by any registry): the
 * provisioning fields that DeviceInfo inherits and copies. */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.business.devicecenter.config.model.DCType;

public class BaseDeviceInfo {

    public DCType dcType = null;
    public String ssid = null;
    public String password = null;
    public String protocolVersion = null;
}
