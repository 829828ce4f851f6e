/*
 * Pairs an HTTP call's status code with its body of type T.
 */
package com.fenlenia.lsplat.own;

interface HttpResult<T> {

    int resultCode();

    T getResult();
}
