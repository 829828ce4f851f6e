/*
 * A plain holder: the values come from the two-argument constructor or the setters and are
 * returned as given, with no check of the colour text's form.
 */
package com.aliyun.iot.ilop.herospeed.page.bean;

/**
 * One colour of the palette dialog: its name and its colour text ("#RRGGBB").
 */
public class PalettesDialogBean {
    private String title;
    private String color;

    public PalettesDialogBean() {
    }

    public PalettesDialogBean(String title, String color) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
