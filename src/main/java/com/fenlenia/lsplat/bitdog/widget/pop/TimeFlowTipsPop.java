/*
 * Gives the limits notice its own type, taking its layout, buttons and behaviour unchanged from
 * LoginOutPop through its constructor.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;

/**
 * Centred notice of the players' limits (how long video has been watched, how much mobile data it
 * used) with cancel and OK. The screen sets the message each time the limit is reported and
 * decides what the buttons do; a tap outside does not close it, so it needs an answer.
 */
public class TimeFlowTipsPop extends LoginOutPop {

    public TimeFlowTipsPop(Context context) {
        super(context);
    }
}
