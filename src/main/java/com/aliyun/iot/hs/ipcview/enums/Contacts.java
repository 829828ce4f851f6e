package com.aliyun.iot.hs.ipcview.enums;

/**
 * 常量
 */
public class Contacts {

    /**
     * 图库子文件夹
     */
    public static final String childFilePath = "/hsiot/gallary/";
    /**
     * 存放设备图标的文件夹
     */
    public static final String deviceImg = "/hsiot/deviceImg/";

}
