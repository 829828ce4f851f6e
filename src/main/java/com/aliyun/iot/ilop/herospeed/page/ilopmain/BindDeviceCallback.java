/*
 * Handles the reply to the device-bind request that HomeFragment starts. Both outcomes switch to
 * the fragment's activity UI thread and close the progress dialog. On success the JSON body is
 * read for iot_id and posted on EventBus under the bind URL, which HomeFragment.onEventMainThread
 * matches to open the room chooser. On failure a toast shows the error text, or a generic network
 * message when it is null.
 */
package com.aliyun.iot.ilop.herospeed.page.ilopmain;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.aliyun.iot.ilop.herospeed.eventmsg.EventResult;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.minovel.bitpark.R;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class BindDeviceCallback implements NetCall {
    final HomeFragment homeFragment;

    BindDeviceCallback(HomeFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public String success(String data) {
        homeFragment.mActivity.runOnUiThread(()->{
            homeFragment.dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(data);
                String iotId = jsonObject.optString("iot_id");
                EventBus.getDefault().post(EventResult.getResult("https://www.devicecloud.example/api/device/bind-device",EventResult.RESULT_SUCCESS,iotId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // The raw body is returned at once; the JSON is parsed later, when the queued UI-thread
        // task runs.
        return data;
    }

    @Override
    public void failed(String error) {
        homeFragment.mActivity.runOnUiThread(()->{
            homeFragment.dismissProgressDialog();
            ToastUtils.toast(homeFragment.mActivity,error==null?homeFragment.mActivity.getString(R.string.network_error):error);
        });
    }
}
