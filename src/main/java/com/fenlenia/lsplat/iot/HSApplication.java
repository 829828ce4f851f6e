/*
 * Application class that takes all startup behavior from the SDK's AApplication.
 */
package com.fenlenia.lsplat.iot;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class HSApplication extends AApplication {
}
