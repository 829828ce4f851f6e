/*
 * Settings SlsClient reads to build its HTTP client; the proxy applies only when host is non-null
 * and port is non-zero.
 */
package com.aliyun.sls.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Client配置类
 */
public final class ClientConfig {

    // 代理主机与端口
    String host;
    int port;
    int connectTimeout = 5000; // 连接阿里云服务器的超时时间，默认为5000ms
    int ioTimeout = 10000; // 通信超时时间，默认为10000ms
    int maxRequests = 5; // 最大并发请求数
    private List<String> excludedHosts = new ArrayList<>();
}
