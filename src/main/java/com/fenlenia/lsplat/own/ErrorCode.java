package com.fenlenia.lsplat.own;

/**
 * Result codes; 0 means success and every error lies from 10001 upward.
 */
interface ErrorCode {
    /**
     * 成功
     * */
    int SUCCESS = 0;
    /**
     * 未知错误
     * */
    int UNKNOWN_ERROR = 10001;
    /**
     * 请求参数错误
     * */
    int PARAMS_ERROR = 10002;
    /**
     * http 请求，响应流读取异常
     * */
    int HTTP_RESPONSE_IO_EXCEPTION = 10003;
    /**
     * http 请求错误
     * */
    int HTTP_REQUEST_ERROR = 10004;
    /**
     * no cookie
     * */
    int NO_COOKIE = 10005;
    /**
     * response error
     * */
    int RESPONSE_ERROR = 10006;
    /**
     * 连接失败
     * */
    int CONNECT_UNABLE = 10007;
}
