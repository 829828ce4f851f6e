/*
 * Click handler that closes ChooseCountryActivity, except while its isLogin flag is set, when the
 * click does nothing.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.view.View;

class BackClickListener implements View.OnClickListener  {
    final ChooseCountryActivity activity;
    BackClickListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isLogin){
            return;
        }
        activity.finish();
    }
}
