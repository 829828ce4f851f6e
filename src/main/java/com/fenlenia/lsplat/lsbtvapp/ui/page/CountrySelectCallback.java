/*
 * Receives the country picked in the SDK selector and passes its domain abbreviation to
 * LoginHandle's countryStatusOnly and setAliCountry. It then asks IoTSmart to switch to that
 * country and continues in CountrySetCallback.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.fenlenia.lsplat.work.action.LoginHandle;

class CountrySelectCallback implements IoTSmart.ICountrySelectCallBack {

    final ConfirmClickListener listener;

    CountrySelectCallback(ConfirmClickListener listener) {
        this.listener = listener;

    }

    @Override
    public void onCountrySelect(IoTSmart.Country country) {
        LoginHandle.getInstance().countryStatusOnly(country.domainAbbreviation);
        LoginHandle.getInstance().setAliCountry(country.domainAbbreviation);
        // The country must be non-null, since its domainAbbreviation is read before this call.
        IoTSmart.setCountry(country, new CountrySetCallback(this,country));
    }
}
