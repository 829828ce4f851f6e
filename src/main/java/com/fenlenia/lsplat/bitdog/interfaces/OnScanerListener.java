package com.fenlenia.lsplat.bitdog.interfaces;

/**
 * 扫一扫回调
 * <p>
 */

public interface OnScanerListener {
    /**
     * 扫描回调
     *
     * @param type   条码类型：ean13、ean8、qrCode
     * @param result 扫描结果
     */
    void onSuccess(String type, String result);

    /**
     * 异常回调
     *
     * @param type     条码类型：ean13、ean8、qrCode
     * @param errorMsg 错误信息
     */
    void onFail(String type, String errorMsg);
}
