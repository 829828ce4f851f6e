/*
 * Holds one shared string constant, a key named for the language setting.
 */
package com.talroria.appbaselib.iml;

public final class Constant {
    public static final String LANGUAGE_KEY = "language_sk";
}
