/*
 * Receives response broadcasts, reads the command, second command, code and result from the
 * extras, and hands them to DataCenter on a worker thread.
 */
package com.talroria.appbaselib.iml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talroria.appbaselib.log.KLog;

public class ResponseReceiver extends BroadcastReceiver {

    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to 0 for both commands and -1 for the code, so a response without
        // a code never counts as success; ret may be null.
        final int cmd = intent.getIntExtra(RESPONSE_CMD_KEY, 0);
        final int cmd2 = intent.getIntExtra(RESPONSE_SURE_CMD_KEY, 0);
        final int code = intent.getIntExtra(RESPONSE_CODE_KEY, -1);
        final String ret = intent.getStringExtra(RESPONSE_RESULT_KEY);
        KLog.d("ResponseReceiver onReceive ret = " + ret + " , cmd = " + cmd + " , code = " + code);
        // Type 1 maps to IO_Thread in AppCoreIml.thread, which moves DataCenter and listener work
        // off onReceive, since onReceive runs on the main thread.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DataCenter.getInstance().handle(cmd, code, ret, cmd2);
            }
        }, 1);
    }
}
