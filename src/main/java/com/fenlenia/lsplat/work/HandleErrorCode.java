/*
 * Turns a bus answer's code into the string resource a screen shows. One SparseIntArray is filled
 * once when the single instance is built and is only read afterwards, so getInstance() and error()
 * need no set-up call.
 */
package com.fenlenia.lsplat.work;

import android.util.SparseIntArray;

/**
 * Turns the error code of a bus answer into the text the screens show: a string resource id, or 0
 * when the code has no text of its own (the screen then shows the answer's message, if any).
 * 1xxxx come from the workers, 2xxxx and 401/402 (a refused device login) from the devices, 3xxxx
 * from the third-party login and pay SDKs, and the other codes from the cloud server.
 */
public class HandleErrorCode {
    private static final HandleErrorCode instance = new HandleErrorCode();
    /**
     * Keyed by answer code. One resource can serve several codes: 401 and 402 share one, and so do
     * 10021 and 20002.
     */
    private final SparseIntArray texts = new SparseIntArray();

    private HandleErrorCode() {
        texts.put(10004, R.string.error_bad_params);
        texts.put(10006, R.string.error_server);
        texts.put(10007, R.string.error_wifi_join);
        texts.put(10012, R.string.error_platform_login);
        texts.put(10013, R.string.error_no_network);
        texts.put(10021, R.string.error_not_supported);
        texts.put(20002, R.string.error_not_supported);
        texts.put(20003, R.string.error_device_no_answer);
        texts.put(30002, R.string.error_authorize_failed);
        texts.put(30003, R.string.error_authorize_cancel);
        texts.put(401, R.string.error_device_password);
        texts.put(402, R.string.error_device_password);
        texts.put(301, R.string.error_event_device_not_yours);
    }

    public static HandleErrorCode getInstance() {
        return instance;
    }

    /**
     * Gives the mapped resource id, or the default 0 for a code that was never put: 402 gives
     * error_device_password, and 12345 gives 0.
     */
    public int error(int code, int cmd) {
        return texts.get(code, 0);
    }
}
