/*
 * Serializable holder for one area entry: a text value, two int fields named H and L, and a
 * selection flag.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

import java.io.Serializable;

public class AreaBean implements Serializable {
    /**
     * These constants are Strings "1" and "0", while ischooseing is an int; nothing in this class
     * compares them.
     */
    public static final String AREA_CHOSEED = "1";
    public static final String AREA_NOT_SELECT = "0";
    String area = "";
    int H;
    int L;
    /**
     * Starts at -1, which is neither of the two documented states.
     */
    int ischooseing = -1; //0未选取 1选取

    public int getIschooseing() {
        return ischooseing;
    }

    public void setIschooseing(int ischooseing) {
        this.ischooseing = ischooseing;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getH() {
        return H;
    }

    public void setH(int H) {
        this.H = H;
    }

    public int getL() {
        return L;
    }

    public void setL(int L) {
        this.L = L;
    }
}
