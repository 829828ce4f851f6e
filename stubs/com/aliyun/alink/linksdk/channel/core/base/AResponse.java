/* Stand-in for the Aliyun Link SDK's AResponse (not served by any registry): acknowledgement of a
 * channel request; data stays null for a publish, which carries no reply. */
package com.aliyun.alink.linksdk.channel.core.base;

public class AResponse {

    public Object data;
}
