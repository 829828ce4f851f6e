/* Stand-in for the Aliyun IoT SDK's AApplication (not served by any registry): the Application
 * base class the SDK expects; the app's Application classes extend it and IoTSmart.init takes it. */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
