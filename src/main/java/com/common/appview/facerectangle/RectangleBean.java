/*
 * Holds the four edges of one face box as public fields, read and written directly, with no checks
 * on their order.
 */
package com.common.appview.facerectangle;

/**
 * A face box in view pixels.
 */
public class RectangleBean {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectangleBean(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
