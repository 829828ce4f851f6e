package com.pellarel.lsapc.lsacore.sapi.http;

import android.text.TextUtils;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client. It keeps the session cookies that the servers set, in memory, and
 * sends them back to the host that set them, also when CLOUD_SERVER_KEY moves the request to
 * another server; clearCookie drops them on logout.
 */
public class HttpHelper {
    /**
     * The setting that points the cloud hosts at another server, e.g. "http://127.0.0.1:8480": a
     * request to any host of the cloud (the *.example hosts) then goes there instead, with its path
     * and query, the host name it was meant for in the Host header and the URL it was meant for as
     * its HttpUrl tag. Empty: the hosts as written.
     */
    public static final String CLOUD_SERVER_KEY = "cloud_server";

    /** Sends requests for the cloud hosts to the server that CLOUD_SERVER_KEY names. */
    public static final Interceptor CLOUD_SERVER = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = StringCache.getInstance().queryCache(CLOUD_SERVER_KEY, "");
            HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
            HttpUrl url = request.url();
            if (target == null || !url.host().endsWith(".example")) {
                return chain.proceed(request);
            }
            HttpUrl moved = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(request.newBuilder().url(moved).header("Host", url.host()).tag(HttpUrl.class, url).build());
        }
    };

    private static final HttpHelper instance = new HttpHelper();

    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final JavaNetCookieJar cookieJar = new JavaNetCookieJar(cookies);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(CLOUD_SERVER)
            .addNetworkInterceptor(this::keepCookies)
            .build();

    /**
     * Sends and keeps the cookies of each request under the URL it was meant for, which for one
     * that CLOUD_SERVER moved is on the host of its tag, so that each cloud host gets back its own.
     */
    private Response keepCookies(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl asked = request.tag(HttpUrl.class);
        HttpUrl url = asked == null ? request.url()
                : request.url().newBuilder().scheme(asked.scheme()).host(asked.host()).port(asked.port()).build();
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookieJar.loadForRequest(url)) {
            header.append(header.length() > 0 ? "; " : "").append(cookie.name()).append('=').append(cookie.value());
        }
        if (header.length() > 0) {
            request = request.newBuilder().header("Cookie", header.toString()).build();
        }
        Response response = chain.proceed(request);
        cookieJar.saveFromResponse(url, Cookie.parseAll(url, response.headers()));
        return response;
    }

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
