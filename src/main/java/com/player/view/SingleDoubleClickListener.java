/*
 * Tells single taps from double taps on a view by counting ACTION_DOWN events and deciding 250 ms
 * after the first one.
 */
package com.player.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class SingleDoubleClickListener implements View.OnTouchListener {
    private int clickCount = 0;
    private static final int timeout = 250;
    private MyClickCallBack myClickCallBack;

    /**
     * The handler used to delay dispatching the click result.
     */
    private Handler handler;

    public SingleDoubleClickListener(MyClickCallBack myClickCallBack){
        this.myClickCallBack=myClickCallBack;
        handler = new Handler();
    }

    public interface MyClickCallBack {
        void oneClick();
        void doubleClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each press posts its own delayed check, but the first one to run decides and removes the
        // rest. Example: presses at 0 ms and 120 ms mean the check at 250 ms sees a count of 2 and
        // calls doubleClick. Three presses call neither method.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCount == 1) {
                        myClickCallBack.oneClick();
                    } else if (clickCount == 2) {
                        myClickCallBack.doubleClick();
                    }
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                }
            }, timeout);
        }
        // Returning true consumes every touch event, so the view's own click handling never runs.
        return true;
    }

}
