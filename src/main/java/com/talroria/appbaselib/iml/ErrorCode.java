/*
 * Defines the result code that DataCenter treats as success: zero.
 */
package com.talroria.appbaselib.iml;

interface ErrorCode {
    int SUCCESS = 0;
}
