/*
 * Pairs an OkHttp response with an SlsException kept in a field named request.
 */
package com.aliyun.log.response;

import com.aliyun.log.android.sdk.core.BaseResponse;
import com.aliyun.sls.client.SlsException;

public final class LogResponse extends BaseResponse {
	public okhttp3.Response response;
	public SlsException request;
}
