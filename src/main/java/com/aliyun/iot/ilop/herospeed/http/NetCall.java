/*
 * Callback that receives the data payload on success or a message, possibly null, on failure.
 */
package com.aliyun.iot.ilop.herospeed.http;

public interface NetCall {

    void failed(String msg);
    String success(String data);
}
