/*
 * Runs once the SDK has applied the chosen country. Outside the login flow it opens
 * RegisterActivity with the country's domain abbreviation. In the login flow it opens
 * MainActivity, and for web login it either runs the auth-code login, logging out first when a
 * session exists, or, when isAliLogin is already true, sends command 2075 with the country. The
 * activity is reached back through the select callback and confirm listener.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.common.apptools.log.KLog;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.RegisterActivity;
import com.fenlenia.lsplat.work.action.LoginHandle;
import com.pellarel.lsapc.lsacore.BitdogInterface;

class CountrySetCallback implements IoTSmart.ICountrySetCallBack {

    final CountrySelectCallback selectCallback;

    final IoTSmart.Country country;
    CountrySetCallback(CountrySelectCallback callback,IoTSmart.Country country){
        this.selectCallback = callback;
        this.country = country;
    }

    @Override
    public void onCountrySet(boolean b) {
        // The flow below continues whatever value b holds.
        KLog.getInstance().d("authCodeLogin success code onCountrySelect country = %s,mobileLocationCode = %s", country.areaName,country.domainAbbreviation).print();
        if (selectCallback.listener.activity.isLogin) {
            MainActivity.start(selectCallback.listener.activity);

            if(LoginHandle.getInstance().isWebLogin()){
                if(!LoginHandle.getInstance().isAliLogin()){
                    if(LoginBusiness.isLogin()){
                        // An existing session is logged out first; LogoutCallback starts the
                        // auth-code login only after the logout succeeds.
                        LoginBusiness.logout(new LogoutCallback(this));
                    }else {

                        LoginBusiness.authCodeLogin(LoginHandle.getInstance().getAliCode(), new LoginCallback(this));
                    }
                }
            }

            // This covers the case where isAliLogin is already true. After a fresh login,
            // LoginCallback or LogoutLoginCallback sends the same 2075 command instead.
            if(LoginHandle.getInstance().isWebLogin()){
                if(LoginHandle.getInstance().isAliLogin()){
                    // For example, abbreviation "xx" produces {"country":"xx"}.
                    BitdogInterface.getInstance().exec(2075, String.format("{\"country\":\"%s\"}", country.domainAbbreviation), 1);
                }
            }
        }else {
            RegisterActivity.start(selectCallback.listener.activity, country.domainAbbreviation);
        }
    }
}
