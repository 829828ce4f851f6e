/*
 * Selection hook for ChooseCountryActivity's list: it marks a country as chosen, which unlocks
 * ConfirmClickListener, and restyles the confirm text with the fusion2 background.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.fenlenia.lsplat.bitvision.R;
import com.fenlenia.lsplat.lsbtvapp.ui.view.MyListView;

class CountryChooseListener implements MyListView.ChooseListener {

    final ChooseCountryActivity activity;

    CountryChooseListener(ChooseCountryActivity activity){
        this.activity = activity;
    }

    @Override
    public void choose() {
        activity.isChoose = true;
        activity.sendTextView.setBackgroundResource(R.drawable.status_btn_bg_fusion2);
        // getResColor picks the color lookup that suits the API level, so this works below API 23
        // too.
        activity.sendTextView.setTextColor(activity.getResColor(R.color.white));
    }
}
