/* Stand-in for the Aliyun Link SDK's ARequest (not served by any registry): base of channel requests. */
package com.aliyun.alink.linksdk.channel.core.base;

public class ARequest {
}
