/*
 * Receives the init and request broadcasts. An init hands the JSON extra to Own as its app key. A
 * request reads a command code and a response code, then runs the command on a pool thread,
 * because RequestIml makes a blocking HTTP call. Both actions read the same JSON extra, and any
 * other action is ignored.
 */
package com.fenlenia.lsplat.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OwnReceiver extends BroadcastReceiver {

    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";

    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    private final RequestIml requestIml = new RequestIml();
    /**
     * The pool belongs to this receiver instance; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        LogUtils.d("OwnReceiver onReceive action = " + action + " , params = " + params);
        if(INIT_ACTION.equals(action)) {
            Own.getInstance().init(context.getApplicationContext() , params);
        } else if(REQUEST_ACTION.equals(action)) {
            // A missing command defaults to 0, which matches no case in RequestIml, so no response
            // is ever posted for it.
            int cmd = intent.getIntExtra(REQUEST_CMD_KEY , 0);
            int responseCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY , 0);
            exec(cmd , params , responseCmd);
        }
    }

    private void exec(final int cmd ,final String params ,final int responseCmd) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                requestIml.exec(cmd , params , responseCmd);
            }
        });
    }
}
