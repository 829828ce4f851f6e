/*
 * Receives broadcasts and routes them by action. The init action passes the JSON extra, together
 * with the application context, to Iot's init. The request action forwards a command number, its
 * JSON and a response command to an IotRequestIml that lives as long as the receiver. Results come
 * back asynchronously through Iot.postResponse, not through this receiver.
 */
package com.fenlenia.lsplat.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IotReceiver extends BroadcastReceiver {

    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";

    private static final String REQUEST_JSON_KEY = "app_resp_json_key";
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";


    private final IotRequestIml iotRequestIml = new IotRequestIml();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        LogUtils.d( "IotReceiver onReceive action = " + action + " , params = " + params);
        try {
            if (INIT_ACTION.equals(action)) {
                Iot.getInstance().init(context.getApplicationContext(), params);
            } else if(REQUEST_ACTION.equals(action)){
                int cmd = intent.getIntExtra(REQUEST_CMD_KEY, 0);
                int responseCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY, 0);

                // Only commands 30001 to 40000 are handled. Others, including the default 0 when
                // the extra is missing, are dropped without a response, and IotRequestIml acts
                // only on 30001, 30002 and 30003.
                if (cmd >= 30001 && cmd <= 40000) {
                    Iot.getInstance().updateLanguage();
                    exec(cmd, params, responseCmd);
                }
            }
        } catch (Exception e) {
            LogUtils.d("IotReceiver onReceive error = " + e);
        }
    }


    private void exec(int cmd, String params, int responseCmd) {
        iotRequestIml.exec(cmd, params, responseCmd);
    }

}
