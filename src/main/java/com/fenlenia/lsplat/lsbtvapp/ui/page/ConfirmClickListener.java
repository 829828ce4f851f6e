/*
 * Confirm-button handler for ChooseCountryActivity. Until a country is chosen it only shows a
 * toast; after that it registers a CountrySelectCallback globally and clicks the activity's
 * button.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.view.View;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.fenlenia.lsplat.bitvision.R;

class ConfirmClickListener implements View.OnClickListener
{
    final ChooseCountryActivity activity;
    ConfirmClickListener(ChooseCountryActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        if (!activity.isChoose) {
            Toast.makeText(activity, R.string.login_no_select_country_title, Toast.LENGTH_SHORT).show();
        } else {
            // The callback is set before button.callOnClick so that it is already in place if that
            // click reports a selection.
            GlobalConfig.getInstance().setCountrySelectCallBack(new CountrySelectCallback(this));
            activity.button.callOnClick();
        }

    }
}
