/*
 * Carries one zoom level's settings as plain fields with getters and setters; nothing validates
 * them, so the ints stay 0 and the pattern stays null until set.
 */
package com.common.appview.scaletimebar;

/**
 * One zoom level of the time bar: how many seconds one screen shows, the spacing of the labelled
 * (key) ticks and of the small ticks, the label pattern, and the bar's full length in pixels.
 */
public class TimebarTickCriterion {
    private int totalSecondsInOneScreen;
    private int keyTickInSecond;
    private int minTickInSecond;
    private String dataPattern;
    /**
     * A length in pixels, unlike the other ints, which count seconds.
     */
    private int viewLength;

    public int getTotalSecondsInOneScreen() {
        return totalSecondsInOneScreen;
    }

    public void setTotalSecondsInOneScreen(int totalSecondsInOneScreen) {
        this.totalSecondsInOneScreen = totalSecondsInOneScreen;
    }

    public int getKeyTickInSecond() {
        return keyTickInSecond;
    }

    public void setKeyTickInSecond(int keyTickInSecond) {
        this.keyTickInSecond = keyTickInSecond;
    }

    public int getMinTickInSecond() {
        return minTickInSecond;
    }

    public void setMinTickInSecond(int minTickInSecond) {
        this.minTickInSecond = minTickInSecond;
    }

    public String getDataPattern() {
        return dataPattern;
    }

    public void setDataPattern(String dataPattern) {
        this.dataPattern = dataPattern;
    }

    public int getViewLength() {
        return viewLength;
    }

    public void setViewLength(int viewLength) {
        this.viewLength = viewLength;
    }
}
