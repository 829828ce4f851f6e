/* Stand-in for the Aliyun Link SDK's AlcsCoAP (not served by any registry): only keeps the log level
 * the app sets; there is no local CoAP stack here. */
package com.aliyun.alink.linksdk.alcs.coap;

public final class AlcsCoAP {

    private static volatile int logLevel;

    private AlcsCoAP() {
    }

    public static void setLogLevelEx(int level) {
        logLevel = level;
    }
}
