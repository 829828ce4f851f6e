package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

import android.content.Context;

import com.fenlenia.lsplat.baselogin.util.SharePreferenceManager;

/**
 * The bus's persistent key/value store. It is the app's default SharedPreferences, kept by
 * SharePreferenceManager, so both names read and write the same values.
 */
public class StringCache {
    private static final StringCache instance = new StringCache();

    private StringCache() {
    }

    public static StringCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        SharePreferenceManager.getInstance().init(context.getApplicationContext());
    }

    public void addCache(String key, String value) {
        SharePreferenceManager.getInstance().addCache(key, value);
    }

    public String queryCache(String key, String defaultValue) {
        return SharePreferenceManager.getInstance().queryCache(key, defaultValue);
    }
}
