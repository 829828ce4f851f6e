/*
 * UI-thread follow-up to a failed country-list fetch. It hides the loading indicator, then falls
 * back to the asset list through getSuperMethod and swallows any exception from that call.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.link.ui.component.LoadingCompact;

class FailRunnable implements Runnable {
    final CountryListCallback callback;
    FailRunnable(CountryListCallback callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        LoadingCompact.dismissLoading(callback.activity);
        try {
            callback.activity.getSuperMethod();
        } catch (Exception e) {
            // ignored
        }
    }
}
