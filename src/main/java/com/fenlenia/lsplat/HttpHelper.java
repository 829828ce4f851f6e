/*
 * Sends one POST with an empty body through the client of the shared lsacore HttpHelper, written
 * out in full because it has this class's simple name. execute() blocks the calling thread, and
 * error statuses still return their body; only an IOException gives the empty string.
 */
package com.fenlenia.lsplat;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts to a URL with the app's HTTP client and returns the body, or "" when the request fails.
 */
public class HttpHelper {

    public String postString(String url) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        try (Response response = com.pellarel.lsapc.lsacore.sapi.http.HttpHelper.getInstance().getClient()
                .newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            return "";
        }
    }
}
