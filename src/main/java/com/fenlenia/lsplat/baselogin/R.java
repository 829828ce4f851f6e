package com.fenlenia.lsplat.baselogin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
