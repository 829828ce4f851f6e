/*
 * Serializable record of seven public String fields for a banner, with no behaviour.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {

    public String sub_title;
    public String title;
    public String icon;
    public String a_id;
    public String content;
    public String background_pic;
    public String sub_title_url;
}
