/*
 * Plain mutable face-box bean with setters only; nothing checks that left lies left of right or
 * top lies above bottom.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * Box around one detected face, as edges in pixels (first of the decoded frame, then scaled to
 * the view that draws it).
 */
public class FaceParseInfo {
    private int top;
    private int bottom;
    private int left;
    private int right;

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    @Override
    public String toString() {
        // Printed as left, top, right, bottom, the usual rectangle order rather than the field
        // order.
        return "FaceParseInfo{" + left + "," + top + "," + right + "," + bottom + '}';
    }
}
