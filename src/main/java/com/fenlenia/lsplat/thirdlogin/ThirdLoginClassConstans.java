/*
 * Default class names for login types 0 (Google), 1 (WeChat) and 2 (LINE), registered by
 * ThirdLoginTypeManager's constructor.
 */
package com.fenlenia.lsplat.thirdlogin;

public class ThirdLoginClassConstans {
    public static final String GOOGLELOGIN_CLASS_NAME = "com.fenlenia.lsplat.googlelogin.GoogleLoginControl";
    public static final String WECHATLOGIN_CLASS_NAME = "com.fenlenia.lsplat.wechatlogin.WechatLoginControl";
    public static final String LINELOGIN_CLASS_NAME = "com.fenlenia.lsplat.linelogin.LineLoginControl";
}
