/*
 * Handles the result of a LoginBusiness.logout() call started from the user info menu, reading
 * that activity's package-private menuDialog.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.minovel.bitpark.R;

class UserInfoLogoutCallback implements ILogoutCallback {
    final UserInfoActivity activity;

    UserInfoLogoutCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogoutSuccess() {
        Toast.makeText(this.activity, this.activity.getString(R.string.account_logout_success),Toast.LENGTH_SHORT).show();
        // The menu exists only if accountShowMenuDialog() ran; it is dismissed before the activity
        // goes to finishAll2.
        if (this.activity.menuDialog != null){
            this.activity.menuDialog.dismiss();
        }
        HSApplication.ctx.finishAll2(this.activity);
    }

    @Override
    public void onLogoutFailed(int i, String s) {
        // Appends the SDK's error message directly after the failure text.
        Toast.makeText(this.activity, this.activity.getString(R.string.account_logout_failed) + s, Toast.LENGTH_SHORT).show();
    }
}
