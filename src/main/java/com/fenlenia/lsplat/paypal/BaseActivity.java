/*
 * Removes the window title before super.onCreate, because a window feature must be requested
 * before any content is set or the request fails.
 */
package com.fenlenia.lsplat.paypal;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the PayPal module's screens: a plain Activity without the window's own title, since each
 * screen draws its own title bar.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
