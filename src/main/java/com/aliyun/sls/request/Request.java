/*
 * Describes one HTTP request: its method, headers and resource path, plus a body given as a stream
 * or a byte array with content type and length.
 */
package com.aliyun.sls.request;

import com.aliyun.log.http.HttpMethod;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个请求类
 */
public final class Request {
    public HttpMethod method;
    public Map<String, String> headers = new HashMap<>();

    public String resourcePath;

    String contentType;
    long contentLength;
    InputStream bodyStream;
    byte[] body;
}
