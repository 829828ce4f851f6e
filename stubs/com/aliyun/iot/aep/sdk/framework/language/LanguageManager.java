/* Stand-in for the Aliyun IoT SDK's LanguageManager (not served by any registry): turns a Locale
 * into the SDK's language string ("zh-CN", "en") and gives contexts the app's current locale. */
package com.aliyun.iot.aep.sdk.framework.language;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public final class LanguageManager {

    private LanguageManager() {
    }

    /** Language, then "-" and the country when the locale has one, e.g. "zh-CN" or "en". */
    public static String makeLanguageString(Locale locale) {
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? language : language + "-" + country;
    }

    /**
     * Returns a context whose resources use the process default locale (the app's chosen one),
     * or the context itself when it already does.
     */
    public static Context replaceLanguage(Context context) {
        if (context == null) {
            return null;
        }
        Locale wanted = Locale.getDefault();
        Configuration current = context.getResources().getConfiguration();
        Locale used = current.getLocales().isEmpty() ? null : current.getLocales().get(0);
        if (wanted.equals(used)) {
            return context;
        }
        Configuration configuration = new Configuration(current);
        configuration.setLocale(wanted);
        return context.createConfigurationContext(configuration);
    }
}
