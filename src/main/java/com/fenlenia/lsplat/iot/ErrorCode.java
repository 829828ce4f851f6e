/*
 * Numeric result codes: 0 for success, 10001 to 10007 for distinct failure kinds.
 */
package com.fenlenia.lsplat.iot;

interface ErrorCode {

    int SUCCESS = 0;
    int UNKNOWN_ERROR = 10001;
    int PARAMS_ERROR = 10002;
    int HTTP_RESPONSE_IO_EXCEPTION = 10003;
    int HTTP_REQUEST_ERROR = 10004;
    int NO_COOKIE = 10005;
    int RESPONSE_ERROR = 10006;
    int CONNECT_UNABLE = 10007;
}
