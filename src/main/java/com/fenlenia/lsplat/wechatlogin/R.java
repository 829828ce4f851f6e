package com.fenlenia.lsplat.wechatlogin;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int cloud_order_pay_typem = 2131755607;

        private string() {
        }
    }
}
