/*
 * Callback contract through which a PayPal result is signalled, with no data passed.
 */
package com.fenlenia.lsplat.paypal.interfaces;

public interface ThirdPayPalCallback {
    void onpPayPalResult();
}
