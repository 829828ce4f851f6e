/*
 * Pairs each up, down, left, right and zoom control action with an integer code and a Chinese
 * description, giving every direction a start constant and a stop constant.
 */
package com.aliyun.iot.hs.ipcview.enums;

/**
 * 操作类型
 */

public enum ActionTypeEnum {
    ALI_PTZCONTROLTYPE_INVALID_LSP(0, ""),
    ALI_PTZCONTROLTYPE_UP_START_LSP(1, "向上开始"),   //向上开始
    ALI_PTZCONTROLTYPE_UP_STOP_LSP(2, "向上停止"),    //向上停止
    ALI_PTZCONTROLTYPE_DOWN_START_LSP(3, "向下开始"), //向下开始
    ALI_PTZCONTROLTYPE_DOWN_STOP_LSP(4, "向下停止"),  //向下停止
    ALI_PTZCONTROLTYPE_LEFT_START_LSP(5, "向左开始"), //向左开始
    ALI_PTZCONTROLTYPE_LEFT_STOP_LSP(6, "向左停止"),  //向左停止
    ALI_PTZCONTROLTYPE_RIGHT_START_LSP(7, "向右开始"),  //向右开始
    ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP(8, "向右停止"),   //向右停止
    /**
     * Codes jump from 8 straight to 17, so they cannot be treated as contiguous ordinals or as
     * array indices.
     */
    ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP(17, "放大开始"), //放大开始
    ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP(18, "放大停止"),  //放大停止
    ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP(19, "缩小开始"), //缩小开始
    ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP(20, "缩小停止");  //缩小停止

    private int code;
    private String desc;

    ActionTypeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so setting a code or description changes it for
     * every holder of that constant for the rest of the process.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
