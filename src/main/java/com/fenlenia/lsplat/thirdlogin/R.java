package com.fenlenia.lsplat.thirdlogin;

public final class R {

    private R() {}
}
