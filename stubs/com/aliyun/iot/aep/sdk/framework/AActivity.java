/* Stand-in for the Aliyun IoT SDK's AActivity (not served by any registry): a plain Activity base
 * class for SDK-style pages. */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Activity;

public class AActivity extends Activity {
}
