/* Stand-in for the Aliyun IoT SDK's Scheme (not served by any registry): the URL scheme a request
 * names. The in-memory cloud of this stand-in ignores it. */
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
