/*
 * App-wide helpers that share static state: the locale captured at start-up, a table from language
 * flag to language tag, and a cache of fixed-size thread pools. Call setDefaultLocale before any
 * setLanguage with flag 0 or -1; otherwise "automatic" uses whatever Locale.getDefault() returns
 * at that moment. setString reads the given context's resources, so it gives the new language only
 * when called after setLanguage.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.fenlenia.lsplat.bitdog.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * App helpers: version, language, the refresh labels and a shared thread pool.
 * <p>
 * Language flags, as stored under "language_key" and listed in R.array.language_arrays:
 * -1 not chosen and 0 automatic (both follow the system), 1 simplified Chinese, 2 traditional
 * Chinese, 3 English, 4 Hungarian, 5 Vietnamese, 6 Italian, 7 Russian, 8 French, 9 Portuguese,
 * 10 German, 11 Lithuanian, 12 Polish, 13 Spanish, 14 Korean, 15 Hebrew, 16 Arabic.
 */
public class MyUtils {

    /**
     * Indexed by language flag. Slot 0 is never read, because localeOf handles flag 0 before the
     * lookup.
     */
    private static final String[] LANGUAGES = {
            null, "zh-CN", "zh-TW", "en", "hu", "vi", "it", "ru", "fr", "pt", "de", "lt", "pl", "es", "ko", "iw", "ar"
    };

    /** The system's locale when the app started: what "automatic" goes back to. */
    private static Locale defaultLocale;
    /**
     * Keyed by thread count. Entries are never removed or shut down, so each size keeps one pool
     * for the app's lifetime.
     */
    private static final Map<Integer, ExecutorService> POOLS = new HashMap<>();

    private MyUtils() {
    }

    public static void setDefaultLocale(Locale locale) {
        defaultLocale = locale;
    }

    private static Locale getDefaultLocale() {
        return defaultLocale != null ? defaultLocale : Locale.getDefault();
    }

    /**
     * @return the locale for a language flag (see the class comment); the system's for -1, 0 and
     * unknown flags
     */
    private static Locale localeOf(int flag) {
        // For example, flag 3 gives LANGUAGES[3], "en", while flag 17 or -5 falls back to the
        // default locale.
        if (flag <= 0 || flag >= LANGUAGES.length) {
            return getDefaultLocale();
        }
        // Parses the tag, so "zh-TW" becomes language zh with country TW.
        return Locale.forLanguageTag(LANGUAGES[flag]);
    }

    /**
     * Switches the resources of context, and of its application, to the language of flag. Strings
     * read afterwards come in that language; screens already shown keep theirs until they reload
     * their texts.
     */
    public static void setLanguage(Context context, int flag) {
        if (context == null) {
            return;
        }
        Locale locale = localeOf(flag);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application's resources are updated too, but only when they are a different object,
        // so the same resources are not updated twice.
        if (app != null && app.getResources() != context.getResources()) {
            apply(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources res, Locale locale) {
        // Works on a copy, so the live configuration changes only through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= 17) {
            // setLocale also sets the layout direction, which turns the layout right-to-left for
            // Hebrew and Arabic.
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The app's version name, "" when the system does not know the package. */
    public static String getversion(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName can also be null when the package declares none, which likewise gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The app's version code, 0 when the system does not know the package. */
    @SuppressWarnings("deprecation")
    public static int getversionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives null, which the two getters turn into "" and 0.
            return null;
        }
    }

    /**
     * Puts the refresh header's and footer's labels in the current language. They are shared by
     * every refresh list, so a screen calls this again after the language changed.
     */
    public static void setString(Context context) {
        // These are static fields of the refresh library's classes, so a single call changes the
        // labels of every header and footer.
        ClassicsHeader.REFRESH_HEADER_PULLING = context.getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = context.getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = context.getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = context.getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = context.getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = context.getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = context.getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLING = context.getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = context.getString(R.string.realse_load);
        // The footer reuses the header's refreshing and loading strings.
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = context.getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = context.getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = context.getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = context.getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = context.getString(R.string.load_all);
    }

    /**
     * A pool of at most maxThreads threads, shared by every caller asking for that size; its threads
     * end after 30 s without work, and tasks beyond maxThreads wait in line.
     */
    public static synchronized ExecutorService newCachedThreadPool(int maxThreads) {
        // Sizes below 1 become 1, so 0 and -3 both return the same single-thread pool as 1.
        // synchronized makes two threads asking for a new size at once get the same pool.
        int size = Math.max(1, maxThreads);
        ExecutorService pool = POOLS.get(size);
        if (pool == null) {
            // Core and max are equal and the queue is unbounded, so at most size threads run and
            // any extra tasks wait without limit.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            // Without this, core threads would never time out, and an idle pool would keep all its
            // threads alive.
            executor.allowCoreThreadTimeOut(true);
            pool = executor;
            POOLS.put(size, pool);
        }
        return pool;
    }
}
