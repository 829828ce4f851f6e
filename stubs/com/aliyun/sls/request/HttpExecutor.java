/* Stand-in for the Aliyun log SDK's HttpExecutor (not served by any registry): sends a Request to
   the client's endpoint with the OkHttpClient that SlsClient built, and wraps the reply in a
   LogResponse. Requests go out as given (plus a User-Agent): this stand-in does not sign them. */
package com.aliyun.sls.request;

import com.aliyun.log.auth.BaseCredentials;
import com.aliyun.log.http.HttpMethod;
import com.aliyun.log.response.LogResponse;
import com.aliyun.log.util.UserAgent;
import com.aliyun.sls.client.DebugLog;
import com.aliyun.sls.client.SlsException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpExecutor {
    private final URI endpoint;
    private final BaseCredentials credentials;
    private final OkHttpClient httpClient;

    public HttpExecutor(URI endpoint, BaseCredentials credentials, OkHttpClient httpClient) {
        this.endpoint = endpoint;
        this.credentials = credentials;
        this.httpClient = httpClient;
    }

    public BaseCredentials getCredentials() {
        return credentials;
    }

    /**
     * Sends the request and waits for the reply; call it off the main thread. On a 2xx status the
     * LogResponse holds the open okhttp Response (the caller closes its body); otherwise, and on an
     * I/O failure, it holds the error in its {@code request} field.
     */
    public LogResponse execute(Request request) {
        LogResponse result = new LogResponse();
        okhttp3.Request httpRequest;
        try {
            httpRequest = build(request);
        } catch (IOException | IllegalArgumentException e) {
            result.request = new SlsException(-1, "bad request: " + e.getMessage(), e, "");
            return result;
        }
        DebugLog.logDebug("sls " + httpRequest.method() + " " + httpRequest.url());
        try {
            Response response = httpClient.newCall(httpRequest).execute();
            result.statusCode = response.code();
            for (String name : response.headers().names()) {
                result.headers.put(name, response.header(name));
            }
            if (response.isSuccessful()) {
                result.response = response;
            } else {
                ResponseBody body = response.body();
                String text = body != null ? body.string() : "";
                response.close();
                result.request = new SlsException(response.code(),
                        text.isEmpty() ? response.message() : text, "");
            }
        } catch (IOException e) {
            DebugLog.logWarn("sls request failed: " + e);
            result.request = new SlsException(-1, e.toString(), e, "");
        }
        return result;
    }

    private okhttp3.Request build(Request request) throws IOException {
        String path = request.resourcePath == null ? "" : request.resourcePath;
        if (!path.isEmpty() && !path.startsWith("/")) {
            path = "/" + path;
        }
        // The credentials are only stored in this stub and no signature header is added, whereas
        // the log SDK signs each request with its credentials.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(endpoint.toString() + path)
                .header("User-Agent", UserAgent.getUserAgent());
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        HttpMethod method = request.method == null ? HttpMethod.GET : request.method;
        byte[] content = request.body;
        if (content == null && request.bodyStream != null) {
            content = readAll(request.bodyStream, request.contentLength);
        }
        RequestBody body = null;
        if (content != null || method == HttpMethod.POST || method == HttpMethod.PUT) {
            MediaType type = request.contentType == null ? null : MediaType.parse(request.contentType);
            body = RequestBody.create(type, content == null ? new byte[0] : content);
        }
        if (method == HttpMethod.GET || method == HttpMethod.HEAD) {
            body = null;
        }
        return builder.method(method.name(), body).build();
    }

    /** Reads up to length bytes (all of the stream when length is not positive). */
    private static byte[] readAll(InputStream in, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        long left = length > 0 ? length : Long.MAX_VALUE;
        int n;
        while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
            out.write(buffer, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }
}
