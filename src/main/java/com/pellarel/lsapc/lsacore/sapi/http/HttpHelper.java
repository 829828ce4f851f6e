/*
 * Builds one shared OkHttpClient with fixed timeouts, an in-memory cookie jar and an interceptor
 * that can send cloud requests to another server named in StringCache. All callers share the
 * client from getClient, so they also share the same cookies. clearCookie empties the jar for
 * every one of them at once.
 */
package com.pellarel.lsapc.lsacore.sapi.http;

import android.text.TextUtils;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client. It keeps the session cookies that the servers set, in memory, and
 * sends them back to the host that set them; clearCookie drops them on logout.
 */
public class HttpHelper {
    /**
     * The setting that points the cloud hosts at another server, e.g. "http://127.0.0.1:8480": a
     * request to any host of the cloud (the *.example hosts) then goes there instead, with its path
     * and query, and the host name it was meant for in the Host header. Empty: the hosts as written.
     */
    public static final String CLOUD_SERVER_KEY = "cloud_server";

    /** Sends requests for the cloud hosts to the server that CLOUD_SERVER_KEY names. */
    public static final Interceptor CLOUD_SERVER = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read on every request, so a changed setting applies to the next call without
            // rebuilding the client.
            String server = StringCache.getInstance().queryCache(CLOUD_SERVER_KEY, "");
            // HttpUrl.parse gives null for text that is not a valid http or https URL, and that
            // case is treated like no setting.
            HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
            HttpUrl url = request.url();
            if (target == null || !url.host().endsWith(".example")) {
                return chain.proceed(request);
            }
            // Only the scheme, host and port are replaced; the path, query, method and body stay
            // as sent. A target with no explicit port takes its scheme's default port.
            HttpUrl moved = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            // The Host header keeps the original cloud host name, so the other server can still
            // tell which host the request was meant for.
            return chain.proceed(request.newBuilder().url(moved).header("Host", url.host()).build());
        }
    };

    private static final HttpHelper instance = new HttpHelper();

    /**
     * A null store makes CookieManager use its own in-memory store, so cookies last only as long
     * as the process. ACCEPT_ALL accepts cookies from any host.
     */
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(new JavaNetCookieJar(cookies))
            .addInterceptor(CLOUD_SERVER)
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
        // Empties the whole store, for every host.
        cookies.getCookieStore().removeAll();
    }
}
