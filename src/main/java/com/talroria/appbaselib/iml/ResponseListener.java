/*
 * Receives each response's command, code, and either a converted object or the raw JSON string.
 */
package com.talroria.appbaselib.iml;

public interface ResponseListener {
    void onResponse(int cmd, int code, Object obj);
}
