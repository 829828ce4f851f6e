/*
 * Wraps the app's default SharedPreferences as one lazily built shared instance for storing and
 * reading string values. init must run before addCache or queryCache, since both use the
 * preferences and editor that init sets up.
 */
package com.fenlenia.lsplat.baselogin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceManager {

    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    private Context context;

    private SharePreferenceManager() {
    }

    public void addCache(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns.
        editor.putString(key, value).commit();
    }

    public String queryCache(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static SharePreferenceManager getInstance() {
        return SharePreferenceManagerHolder.manager;
    }

    private static class SharePreferenceManagerHolder {
        private static final SharePreferenceManager manager = new SharePreferenceManager();
    }

    public void init(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        this.context = context;
    }

}
