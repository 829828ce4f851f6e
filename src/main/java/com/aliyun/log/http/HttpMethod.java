/*
 * Lists the HTTP request methods this code can name.
 */
package com.aliyun.log.http;

public enum HttpMethod {
	DELETE, GET, HEAD, POST, PUT, OPTIONS;
}
