/*
 * Takes over a response for the commands it claims, before any conversion or listener delivery.
 */
package com.talroria.appbaselib.iml;

public interface IDataIntercept {
    boolean intercept(int cmd);

    void handle(int cmd, int errorCode, String retJsonString);
}
