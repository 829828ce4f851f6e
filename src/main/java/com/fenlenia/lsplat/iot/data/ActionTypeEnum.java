/*
 * Enumerates pan-tilt camera control commands, each pairing an integer code with a Chinese label.
 * Moves use codes 1 to 8 as start/stop pairs per direction, zoom uses 17 to 20, and 0 marks an
 * invalid command with an empty label.
 */
package com.fenlenia.lsplat.iot.data;

public enum ActionTypeEnum {
    /**
     * 0:控制命令无效
     */
    ALI_PTZCONTROLTYPE_INVALID_LSP(0,""),

    /***********云台上下左右移动*****************/
    /**
     * 1:控制命令值，向上移动开始
     */
    ALI_PTZCONTROLTYPE_UP_START_LSP(1,"向上开始"),
    /**
     * 2:控制命令值，向上移动结束
     */
    ALI_PTZCONTROLTYPE_UP_STOP_LSP(2,"向上停止"),
    /**
     * 3:控制命令值，向下移动开始
     */
    ALI_PTZCONTROLTYPE_DOWN_START_LSP(3,"向下开始"),
    /**
     * 4:控制命令值，向下移动停止
     */
    ALI_PTZCONTROLTYPE_DOWN_STOP_LSP(4,"向下停止"),

    /**
     * 5:控制命令值，向左移动开始
     */
    ALI_PTZCONTROLTYPE_LEFT_START_LSP(5,"向左开始"),
    /**
     * 6:控制命令值，向左移动停止
     */
    ALI_PTZCONTROLTYPE_LEFT_STOP_LSP(6,"向左停止"),
    /**
     * 7:控制命令值，向右移动开始
     */
    ALI_PTZCONTROLTYPE_RIGHT_START_LSP(7,"向右开始"),
    /**
     * 8:控制命令值，向右移动停止
     */
    ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP(8,"向右停止"),

    /*****************云台放大缩小***********************/
    /**
     * 17:控制命令值，放大开始
     */
    ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP(17,"放大开始"),
    /**
     * 18:控制命令值，放大停止
     */
    ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP(18,"放大停止"),
    /**
     * 19:控制命令值，缩小开始
     */
    ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP(19,"缩小开始"),
    /**
     * 20:控制命令值，缩小停止
     */
    ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP(20,"缩小停止");

    /**
     * Codes are not contiguous and 9 to 16 are unused, so a code cannot stand in for the ordinal:
     * ZOOMWIDE_START has ordinal 9 but code 17.
     */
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
     * Enum constants are single shared instances, so this setter changes the code for every holder
     * of the constant for the rest of the process.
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
