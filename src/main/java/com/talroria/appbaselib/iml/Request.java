/*
 * Sends a command out. The first IRequestIntercept from ServiceLoader that claims the command
 * handles it; otherwise the command, query and second command are broadcast to this app's own
 * receivers through AppCoreIml.sendBroadcast.
 */
package com.talroria.appbaselib.iml;

import android.content.Intent;

import java.util.Iterator;
import java.util.ServiceLoader;

class Request {

    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";
    
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    /**
     * Single-pass iterator created in the constructor; exec replaces it only when it is null.
     */
    private Iterator<IRequestIntercept> requestInterceptList;

    public Request() {
        loadIml();
    }

    void exec(int cmd, String query, int cmd2) {
        if (requestInterceptList == null){
            loadIml();
        }
        boolean doIntercept = false;
        while (requestInterceptList.hasNext()){
            IRequestIntercept requestIntercept = requestInterceptList.next();
            if (requestIntercept.intercept(cmd)){
                doIntercept = true;
                requestIntercept.handle(cmd, query, cmd2);
                break;
            }
        }
        if (!doIntercept){
            execRequest(cmd, query, cmd2);
        }
    }

    private void execRequest(int cmd, String query, int cmd2) {
        Intent request = new Intent(REQUEST_ACTION);
        request.putExtra(REQUEST_CMD_KEY, cmd);
        request.putExtra(REQUEST_JSON_KEY, query);
        request.putExtra(REQUEST_RESPONSE_CMD_KEY, cmd2);
        // No permission is passed, so the broadcast goes out without one and stays limited to this
        // package.
        AppCoreIml.getInstance().sendBroadcast(request, null);
    }

    private void loadIml(){
        requestInterceptList = ServiceLoader.load(IRequestIntercept.class).iterator();
    }
}
