/*
 * Integer ids 0, 1 and 2 that select a login backend and key CommonAppIdDataManager's init data.
 */
package com.fenlenia.lsplat.baselogin;

public class ThirdLoginType {
    public static final int LOGIN_TYPE_GOOGLE = 0;
    public static final int LOGIN_TYPE_WECHAT = 1;
    public static final int LOGIN_TYPE_LINE = 2;
}
