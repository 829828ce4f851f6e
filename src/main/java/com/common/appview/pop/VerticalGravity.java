/*
 * Allowed vertical placements relative to an anchor view; with source retention, IntDef only lets
 * tools flag other ints at compile time.
 */
package com.common.appview.pop;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * VerticalGravity of anchorView
 */

@Retention(RetentionPolicy.SOURCE)
@IntDef({VerticalGravity.CENTER, VerticalGravity.ABOVE, VerticalGravity.BELOW,
        VerticalGravity.ALIGN_BOTTOM, VerticalGravity.ALIGN_TOP})
public @interface VerticalGravity {

    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;
    int ALIGN_BOTTOM = 4;
    int ALIGN_TOP = 3;
}
