/*
 * Contract for a page: give its layout id and set up its views.
 */
package com.aliyun.iot.ilop.herospeed.page.base;

public interface BaseInterface {

    /**
     * 获取layout的id
     * */
    int getLayoutId();

    /**
     * 初始化View
     * */
    void initView();
}
