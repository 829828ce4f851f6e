/*
 * Handles outgoing requests for the commands it claims, in place of the broadcast Request would
 * send.
 */
package com.talroria.appbaselib.iml;

public interface IRequestIntercept {
    boolean intercept(int cmd);
    void handle(int cmd, String json, int orginCmd);
}
