/* Stand-in for the Aliyun Link SDK's IPanelCallback (not served by any registry): answer of a device
 * panel call; result is the reply text, e.g. {"code":200,"data":{...}}. */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {

    void onComplete(boolean success, Object result);
}
