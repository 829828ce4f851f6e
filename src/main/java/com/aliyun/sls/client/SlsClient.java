/*
 * Builds the HTTP client for the log service from an endpoint string, credentials and a
 * ClientConfig. The constructor turns the endpoint into a scheme-plus-host URI. It then configures
 * OkHttp with no redirects, retries or cache, applies the timeouts, the concurrency limit and an
 * optional HTTP proxy, and hands the URI, credentials and client to the public HttpExecutor that
 * issues requests.
 */
package com.aliyun.sls.client;

import android.text.TextUtils;

import com.aliyun.sls.request.HttpExecutor;
import com.aliyun.log.auth.BaseCredentials;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Sls Client, 提供日志服务的基本访问服务。
 */
public final class SlsClient {

    // http连接
    OkHttpClient httpClient;
    // 请求执行器
    public HttpExecutor executor;

    // endpoint
    URI endpoint;

    /**
     * Defaults to plain HTTP and is switched to https only when the endpoint carries that prefix.
     */
    private String scheme = "http://";
    private String host;

    /**
     * @param endpoint    请求的服务域名，如：http://cn-****.log.aliyuncs.com
     * @param credentials 认证信息
     * @param config      client配置
     */
    public SlsClient(String endpoint, BaseCredentials credentials, ClientConfig config) {

        // 设置endpoint
        try {
            // An empty or null endpoint throws NullPointerException, which the catch below does
            // not handle, so it leaves the constructor unwrapped.
            if (TextUtils.isEmpty(endpoint)) {
                throw new NullPointerException("endpoint is null");
            }
            host = endpoint;
            if (host.startsWith("http://")) {
                host = host.substring(7);
            } else if (host.startsWith("https://")) {
                host = host.substring(8);
                scheme = "https://";
            }
            while (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            this.endpoint = new URI(scheme + host);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(
                    "Endpoint must be a string like "
                            + "'http://cn-****.log.aliyuncs.com',"
                            + "or your cname like 'http://image.cnamedomain.com'!"
            );
        }

        // 构造httpclient
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null)
                .hostnameVerifier(new HostnameVerifier() {
                    // Checks the certificate against the configured endpoint's host rather than
                    // the hostname passed in, so every connection is validated as if it went to
                    // that endpoint.
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                                SlsClient.this.endpoint.getHost(),
                                sslSession);
                    }
                });

        Dispatcher dispatcher = new Dispatcher();
        // Caps how many asynchronous calls this client's Dispatcher runs at once across all hosts.
        dispatcher.setMaxRequests(config.maxRequests);

        okHttpClientBuilder
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.ioTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.ioTimeout, TimeUnit.MILLISECONDS)
                .dispatcher(dispatcher);

        if (config.host != null && config.port != 0) {
            okHttpClientBuilder.proxy(
                    new Proxy(
                            Proxy.Type.HTTP,
                            new InetSocketAddress(config.host, config.port)
                    )
            );
        }

        httpClient = okHttpClientBuilder.build();

        executor = new HttpExecutor(this.endpoint, credentials, httpClient);
    }
}
