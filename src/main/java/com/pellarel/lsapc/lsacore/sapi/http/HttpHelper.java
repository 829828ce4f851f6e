package com.pellarel.lsapc.lsacore.sapi.http;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * The app's one HTTP client. It keeps the session cookies that the servers set, in memory, and
 * sends them back to the host that set them; clearCookie drops them on logout.
 */
public class HttpHelper {
    private static final HttpHelper instance = new HttpHelper();

    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new JavaNetCookieJar(cookies))
            .build();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void clearCookie() {
        cookies.getCookieStore().removeAll();
    }
}
