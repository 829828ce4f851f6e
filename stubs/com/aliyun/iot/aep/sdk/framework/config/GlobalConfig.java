/* Stand-in for the Aliyun IoT SDK's GlobalConfig (not served by any registry): holds the
 * country-select callback that the SDK country page calls when a country is picked. */
package com.aliyun.iot.aep.sdk.framework.config;

import com.aliyun.iot.aep.sdk.IoTSmart;

public final class GlobalConfig {

    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private IoTSmart.ICountrySelectCallBack countrySelectCallBack;

    private GlobalConfig() {
    }

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setCountrySelectCallBack(IoTSmart.ICountrySelectCallBack callBack) {
        this.countrySelectCallBack = callBack;
    }

    public synchronized IoTSmart.ICountrySelectCallBack getCountrySelectCallBack() {
        return countrySelectCallBack;
    }
}
