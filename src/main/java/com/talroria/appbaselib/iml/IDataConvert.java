/*
 * Turns a successful response's JSON into an object for the commands it claims.
 */
package com.talroria.appbaselib.iml;

public interface IDataConvert<T> {
    boolean canConvert(int cmd);

    T convert(int cmd, int errorCode, String retJsonString);
}
