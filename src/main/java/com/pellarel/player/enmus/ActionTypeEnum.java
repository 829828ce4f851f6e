/*
 * Lists pan, tilt and zoom control actions, each with an integer code and a Chinese label. Every
 * movement has a START and a STOP constant with consecutive codes. The direction codes run 1 to 8
 * and the zoom codes jump to 17 through 20.
 */
package com.pellarel.player.enmus;

public enum ActionTypeEnum {

    /**
     * The only constant with code 0 and an empty label.
     */
    ALI_PTZCONTROLTYPE_INVALID_LSP(0, ""),
    ALI_PTZCONTROLTYPE_UP_START_LSP(1, "向上开始"),    //向上转动开始
    ALI_PTZCONTROLTYPE_UP_STOP_LSP(2, "向上停止"),     //向上转动结束
    ALI_PTZCONTROLTYPE_DOWN_START_LSP(3, "向下开始"),  //向下转动开始
    ALI_PTZCONTROLTYPE_DOWN_STOP_LSP(4, "向下停止"),   //向下转动结束
    ALI_PTZCONTROLTYPE_LEFT_START_LSP(5, "向左开始"),   //向左转动开始
    ALI_PTZCONTROLTYPE_LEFT_STOP_LSP(6, "向左停止"),    //向左转动结束
    ALI_PTZCONTROLTYPE_RIGHT_START_LSP(7, "向右开始"),  //向右转动开始
    ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP(8, "向右停止"),   //向右转动结束
    ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP(17, "放大开始"),  //镜头拉远开始
    ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP(18, "放大停止"),   //镜头拉远结束
    ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP(19, "缩小开始"),  //镜头拉近开始
    ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP(20, "缩小停止"); //镜头拉近结束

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
     * Enum constants exist once per class loader, so setCode and setDesc change the value seen by
     * every user of that constant for the rest of the run.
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
