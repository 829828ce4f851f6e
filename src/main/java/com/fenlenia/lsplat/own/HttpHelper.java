/*
 * Sends one blocking JSON POST, and clears cookies, through the app's shared OkHttp client.
 * postString builds the request, adds the headers, runs the call synchronously and maps each way
 * it can end to an ErrorCode in a StringResult. Network and read failures come back as codes
 * rather than as thrown exceptions.
 */
package com.fenlenia.lsplat.own;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * This package's HTTP calls, made with the app's one client
 * (com.pellarel.lsapc.lsacore.sapi.http.HttpHelper), so they share its session cookies and its
 * cloud_server setting. A call blocks until the answer is in: run it off the main thread.
 */
class HttpHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created eagerly with the class. The class keeps no state of its own, so one instance serves
     * every caller.
     */
    private static final HttpHelper ourInstance = new HttpHelper();

    static HttpHelper getInstance() {
        return ourInstance;
    }

    private HttpHelper() {
    }

    /**
     * Posts the JSON body, with the given headers (may be null). The result's code is 0 with the
     * answer's text, or ErrorCode's: CONNECT_UNABLE when the server can't be reached,
     * HTTP_REQUEST_ERROR when the call fails or the server answers an HTTP error (with its text),
     * HTTP_RESPONSE_IO_EXCEPTION when the answer can't be read.
     */
    HttpResult<String> postString(String url, String body, Map<String, String> headers) {
        Request.Builder request;
        try {
            // A null body is sent as an empty JSON body. A url OkHttp cannot parse throws
            // IllegalArgumentException, which is reported as PARAMS_ERROR without any network
            // call.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, body == null ? "" : body));
        } catch (IllegalArgumentException e) {
            return new StringResult(ErrorCode.PARAMS_ERROR, null);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Entries with a null key or value are skipped, and header replaces any earlier
                // value of the same name.
                if (header.getKey() != null && header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        Response response;
        try {
            response = com.pellarel.lsapc.lsacore.sapi.http.HttpHelper.getInstance().getClient()
                    .newCall(request.build()).execute();
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            return new StringResult(ErrorCode.CONNECT_UNABLE, null);
        } catch (IOException e) {
            return new StringResult(ErrorCode.HTTP_REQUEST_ERROR, null);
        }
        // try-with-resources closes the body, which frees the connection, even when reading fails.
        try (ResponseBody answer = response.body()) {
            String text = answer == null ? "" : answer.string();
            // Success depends only on the status code being in the 2xx range; the body is not
            // inspected.
            return new StringResult(response.isSuccessful() ? ErrorCode.SUCCESS : ErrorCode.HTTP_REQUEST_ERROR, text);
        } catch (IOException e) {
            return new StringResult(ErrorCode.HTTP_RESPONSE_IO_EXCEPTION, null);
        }
    }

    /** Drops the session cookies (the app's client keeps one store for every caller). */
    void clearCookie() {
        com.pellarel.lsapc.lsacore.sapi.http.HttpHelper.getInstance().clearCookie();
    }

    /**
     * Immutable. getResult is null for every failure except an HTTP error answer, which keeps the
     * server's text.
     */
    private static final class StringResult implements HttpResult<String> {
        private final int code;
        private final String text;

        StringResult(int code, String text) {
            this.code = code;
            this.text = text;
        }

        @Override
        public int resultCode() {
            return code;
        }

        @Override
        public String getResult() {
            return text;
        }
    }
}
