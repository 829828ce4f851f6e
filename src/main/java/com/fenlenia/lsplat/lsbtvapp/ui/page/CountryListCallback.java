/*
 * Country-list fetch callback. Success is ignored. Failure moves to the UI thread to run
 * FailRunnable, which hides the loading view and falls back to the bundled list.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.List;

class CountryListCallback implements IoTSmart.ICountryListGetCallBack {

    final ChooseCountryActivity activity;
    CountryListCallback(ChooseCountryActivity activity){
        this.activity = activity;
    }
    @Override
    public void onSucess(List<IoTSmart.Country> countryList) {

    }

    @Override
    public void onFail(String s, int i, String s1) {
        // onFail may arrive off the UI thread, so the work goes through runOnUiThread.
        activity.runOnUiThread(new FailRunnable(this));
    }
}
