/* Stand-in for the Aliyun log SDK's BaseResponse (not served by any registry): the common part of
   a log service reply, the HTTP status and headers, filled by HttpExecutor. */
package com.aliyun.log.android.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class BaseResponse {
    /** HTTP status of the reply, 0 when no reply arrived. */
    public int statusCode;
    /** Reply headers, one value per name (the last one when a name repeats). */
    public Map<String, String> headers = new HashMap<>();
}
