/* Stand-in for the Aliyun IoT SDK's IoTSmart (not served by any registry): the SDK entry point. It
 * keeps the init config, product scope, debug flag, language and the chosen country in memory; the
 * country list is built from the ISO country codes the platform knows, named in the SDK language.
 * Country callbacks run on the main thread, since callers touch views and toasts in them. */
package com.aliyun.iot.aep.sdk;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public final class IoTSmart {

    private static AApplication application;
    private static InitConfig initConfig;
    private static String productScope;
    private static boolean debug;
    private static String language;
    private static Country country;

    private IoTSmart() {
    }

    /** Push settings passed inside InitConfig. */
    public static class PushConfig {
        public String fcmSendId;
        public String fcmApplicationId;
    }

    /** SDK settings given to init. */
    public static class InitConfig {
        private int regionType;
        private boolean debug;
        private PushConfig pushConfig;

        public InitConfig setRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            this.pushConfig = pushConfig;
            return this;
        }

        public int getRegionType() {
            return regionType;
        }

        public boolean isDebug() {
            return debug;
        }

        public PushConfig getPushConfig() {
            return pushConfig;
        }
    }

    /** A country or region the account can live in. Public fields, so JSON parsers can fill it. */
    public static class Country {
        /** Display name of the country. */
        public String areaName;
        /** Two-letter ISO code, e.g. "CN". */
        public String domainAbbreviation;
        /** Three-letter ISO code, e.g. "CHN". */
        public String isoCode;

        @Override
        public String toString() {
            return "Country{areaName=" + areaName + ", domainAbbreviation=" + domainAbbreviation + "}";
        }
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> countries);

        void onFail(String url, int errorCode, String errorMsg);
    }

    public interface ICountrySelectCallBack {
        void onCountrySelect(Country country);
    }

    public interface ICountrySetCallBack {
        /** changed: a different country was set before this one. */
        void onCountrySet(boolean changed);
    }

    public static synchronized void init(AApplication app, InitConfig config) {
        application = app;
        initConfig = config != null ? config : new InitConfig();
        debug = initConfig.isDebug();
    }

    public static synchronized boolean isInitialized() {
        return application != null;
    }

    public static synchronized InitConfig getInitConfig() {
        return initConfig;
    }

    public static synchronized void setProductScope(String scope) {
        productScope = scope;
    }

    public static synchronized String getProductScope() {
        return productScope;
    }

    public static synchronized void setDebug(boolean value) {
        debug = value;
    }

    public static synchronized boolean isDebug() {
        return debug;
    }

    /** Sets the SDK language, e.g. "zh-CN" or "en"; null or empty goes back to the system locale. */
    public static synchronized void setLanguage(String value) {
        language = (value == null || value.isEmpty()) ? null : value;
    }

    /** The SDK language, or the system locale as "language-COUNTRY" when none was set. */
    public static synchronized String getLanguage() {
        if (language != null) {
            return language;
        }
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static synchronized Country getCountry() {
        return country;
    }

    /** Stores the country and reports on the main thread whether it replaced another one. */
    public static void setCountry(Country value, final ICountrySetCallBack callback) {
        final boolean changed;
        synchronized (IoTSmart.class) {
            Country previous = country;
            country = value;
            changed = previous != null && (value == null
                    || !String.valueOf(previous.domainAbbreviation).equals(value.domainAbbreviation));
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCountrySet(changed);
                }
            });
        }
    }

    /** Lists every ISO country, named in the SDK language and sorted by name; answers on the main thread. */
    public static void getCountryList(final ICountryListGetCallBack callback) {
        if (callback == null) {
            return;
        }
        // In this stub the list is built on the device from the platform's locale data and onFail
        // is never called, unlike the SDK, which fetches the country list from the IoT cloud and
        // reports a failed request through onFail.
        final List<Country> countries = buildCountryList(Locale.forLanguageTag(getLanguage()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSucess(countries);
            }
        });
    }

    private static List<Country> buildCountryList(Locale displayLocale) {
        List<Country> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Locale place = new Locale("", code);
            Country item = new Country();
            item.domainAbbreviation = code;
            item.areaName = place.getDisplayCountry(displayLocale);
            try {
                item.isoCode = place.getISO3Country();
            } catch (MissingResourceException e) {
                item.isoCode = code;
            }
            list.add(item);
        }
        final Collator collator = Collator.getInstance(displayLocale);
        Collections.sort(list, (a, b) -> collator.compare(a.areaName, b.areaName));
        return list;
    }
}
