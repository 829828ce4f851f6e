/*
 * Adds only a start method that puts the device under SN_LOGIN_DEVICE_KEY and starts this
 * subclass; everything the screen does is inherited from LocalePlayerActivity.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.fenlenia.lsplat.work.mode.EqupInfo;

/**
 * Plays one device that the user logged in to with the device's own account: a device found on
 * the LAN (SearchResultActivity) or logged in to by serial number (SnLoginActivity). The device,
 * with its account and password set, comes under LocalePlayerActivity.SN_LOGIN_DEVICE_KEY; the
 * screen is LocalePlayerActivity's (the SN preview or VR fragment for that device, and command
 * 2064, which remembers the account used for the device for the next LAN login).
 */
public class SNPlayActivity extends LocalePlayerActivity {

    /**
     * equpInfo should already carry the device's account and password; it is put into the intent
     * as given.
     */
    public static void start(Context context, EqupInfo equpInfo) {
        Intent intent = new Intent(context, SNPlayActivity.class);
        intent.putExtra(SN_LOGIN_DEVICE_KEY, equpInfo);
        context.startActivity(intent);
    }
}
