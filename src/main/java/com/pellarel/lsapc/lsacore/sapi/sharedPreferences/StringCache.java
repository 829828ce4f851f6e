/*
 * Wraps SharePreferenceManager's string preferences with an optional expiry. A timed value is
 * stored together with a companion entry that holds its end in epoch milliseconds, and every read
 * checks that entry first. An expired value is deleted only when it is read or deleted, so until
 * then it stays in the preferences. init passes the application context to SharePreferenceManager,
 * which does all the storage.
 */
package com.pellarel.lsapc.lsacore.sapi.sharedPreferences;

import android.content.Context;

import com.fenlenia.lsplat.baselogin.util.SharePreferenceManager;
import com.talroria.appbaselib.iml.ICache;

import java.util.concurrent.TimeUnit;

/**
 * The bus's persistent key/value store. It is the app's default SharedPreferences, kept by
 * SharePreferenceManager, so both names read and write the same values. It is also the second
 * bus's string cache (AppCoreIml.getStringCache): a value added with a time lasts that long, its
 * end kept beside it under the key + EXPIRY_SUFFIX, and reads as absent once it is over.
 */
public class StringCache implements ICache<String, String> {
    /**
     * Appended to a key to form the key of its end time; a value under "token" has its end under
     * "token#expires_at".
     */
    private static final String EXPIRY_SUFFIX = "#expires_at";

    private static final StringCache instance = new StringCache();

    private StringCache() {
    }

    public static StringCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        SharePreferenceManager.getInstance().init(context.getApplicationContext());
    }

    /** Keeps the value with no end (one that had an end loses it). */
    @Override
    public boolean addCache(String key, String value) {
        SharePreferenceManager.getInstance().addCache(key, value);
        // Without this step, an end left from an earlier timed add would still expire the new,
        // untimed value.
        dropExpiry(key);
        return true;
    }

    /** Keeps the value for the given time from now. */
    @Override
    public boolean addCache(String key, String value, long time, TimeUnit unit) {
        SharePreferenceManager.getInstance().addCache(key, value);
        // For example, adding a value for 30 minutes at 1,000,000 ms stores an end of 1,000,000 +
        // 1,800,000 = 2,800,000.
        long end = System.currentTimeMillis() + unit.toMillis(time);
        SharePreferenceManager.getInstance().addCache(key + EXPIRY_SUFFIX, String.valueOf(end));
        return true;
    }

    /** Replaces a value that is there; false, and nothing kept, when there is none. */
    @Override
    public boolean changeCache(String key, String value) {
        // The && stops early, so nothing is written when the key is absent or has expired; the
        // query itself deletes an expired value.
        return queryCache(key, null) != null && addCache(key, value);
    }

    @Override
    public boolean changeCache(String key, String value, long time, TimeUnit unit) {
        return queryCache(key, null) != null && addCache(key, value, time, unit);
    }

    /** Removes the value; false when there was none. */
    @Override
    public boolean delCache(String key) {
        // An expired value counts as absent, so the result is false even though the leftover value
        // and its end are deleted.
        boolean had = queryCache(key, null) != null;
        remove(key);
        return had;
    }

    /** The value kept under the key, or defaultValue when there is none or its time is over. */
    @Override
    public String queryCache(String key, String defaultValue) {
        String end = SharePreferenceManager.getInstance().queryCache(key + EXPIRY_SUFFIX, null);
        // The end is inclusive: a value whose end equals the current millisecond is already over.
        if (end != null && Long.parseLong(end) <= System.currentTimeMillis()) {
            remove(key);
            return defaultValue;
        }
        // With no end entry, the value never expires.
        return SharePreferenceManager.getInstance().queryCache(key, defaultValue);
    }

    private void remove(String key) {
        // A null value removes the key from the preferences.
        SharePreferenceManager.getInstance().addCache(key, null);
        dropExpiry(key);
    }

    private void dropExpiry(String key) {
        // Checked first, so a key that never had an end time causes no extra write.
        if (SharePreferenceManager.getInstance().queryCache(key + EXPIRY_SUFFIX, null) != null) {
            SharePreferenceManager.getInstance().addCache(key + EXPIRY_SUFFIX, null);
        }
    }
}
