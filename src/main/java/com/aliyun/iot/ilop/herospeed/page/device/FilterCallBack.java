/*
 * Callback reporting one of two outcomes: exists or does not exist.
 */
package com.aliyun.iot.ilop.herospeed.page.device;

public interface FilterCallBack {
    public void onExist();

    public void onNotExist();
}
