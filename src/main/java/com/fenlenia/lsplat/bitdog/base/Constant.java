/*
 * Plain static fields that any screen reads and writes directly, with no locking and no notice
 * when they change.
 */
package com.fenlenia.lsplat.bitdog.base;

/**
 * App-wide state shared between the screens of the bitdog shell.
 */
public class Constant {

    /**
     * Index of the tab shown in MainFragment: 0 preview, 1 playback, 2 VR. MainFragment writes it
     * when the page changes; the tab fragments read it to know whether they are on screen.
     */
    public static int FRAGMENT_TAB = 0;

    /**
     * True while the app is in the foreground. BitVisionIml sets it when the first activity starts
     * and clears it when the last one stops.
     */
    public static boolean isActive = false;

    /**
     * True while the app has handed off to the camera or the gallery (MediaUtils sets it), so that
     * leaving for them is not taken for going to the background; the next resume clears it.
     */
    public static boolean isPhotoOrCamera = false;

    /**
     * Private, so the class only holds statics and is never instantiated.
     */
    private Constant() {
    }
}
