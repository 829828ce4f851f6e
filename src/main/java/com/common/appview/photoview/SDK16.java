package com.common.appview.photoview;

import android.view.View;

/**
 * Thin wrapper so callers post work to the next animation frame of a view.
 */
public class SDK16 {

    /**
     * Posts the runnable to be run on the view's next animation frame.
     */
    public static void postOnAnimation(View view, Runnable runnable){
        view.postOnAnimation(runnable);
    }
}
