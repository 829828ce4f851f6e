/*
 * Keeps the app's chosen locale in static fields, stores it as language and country strings plus
 * an auto-follow-system flag in the string cache from AppCoreIml, and applies it to Resources
 * configurations. initAppLanguage must run first: it sets the switch flag and loads the saved or
 * system locale, and until then replaceLanguage and updateApplicationLanguage return without
 * changing anything. setLanguage updates the fields, applies the locale to the application
 * context's resources and saves it, which also turns auto mode off; resetAutoSystemLanguage turns
 * auto mode back on. replaceLanguage builds a configuration context on API 24 and up, and
 * updateApplicationLanguage reapplies the locale to the resources it is given.
 */
package com.talroria.appbaselib.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

public class LanguageManager {
    private static final String TAG = "LanguageManager";
    private static final String SETTING_LANGUAGE_KEY = "lo_lang";
    private static final String SETTING_COUNTRY_KEY = "lo_country";
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_KEY = "alwsk";
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_VALUE = "auto" ;
    /**
     * Set only by initAppLanguage; it gates replaceLanguage and the private
     * setLanguage(Resources).
     */
    private static boolean isNeedSwitchLanguage = false;

    /**
     * In-memory locale, where an empty language means none chosen; after resetAutoSystemLanguage
     * these hold the system locale while the stored values are empty.
     */
    private static String currentLanguage = "";

    private static String currentCountry = "";

    public static void initAppLanguage(){
        isNeedSwitchLanguage = true;
        currentLanguage = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        currentCountry = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");
        log("init currentLanguage = " + currentLanguage + " , currentCountry = " + currentCountry);
        // With nothing saved, the fields take the system locale, but nothing is applied or stored
        // here, so the app keeps following the system.
        if(TextUtils.isEmpty(currentLanguage)){
            Locale locale = getSystemLocale();
            if(locale != null){
                   log("init System locale language = " + locale.getLanguage()  + " , country = " + locale.getCountry());
                   currentLanguage = locale.getLanguage();
                   currentCountry = locale.getCountry();
            }else{
                log("init System local is null");
            }
        }else{
            log("init update save language");
            // The saved choice is reapplied to the application context's resources at startup
            // without being written back to the cache.
            Locale locale = new Locale(currentLanguage , currentCountry);
            changeLanguage(AppCoreIml.getInstance().getCtx().getResources() , locale);
        }
    }

    /**
     * autoSystemLanguage(true) clears the saved language and country; the fields then mirror the
     * system locale, but no resources are updated here.
     */
    public static void resetAutoSystemLanguage(){
        autoSystemLanguage(true);
        Locale locale = getSystemLocale();
        if(locale != null){
            currentLanguage = locale.getLanguage();
            currentCountry = locale.getCountry();
        }
    }


    public static void setLanguage(String language , String country){
        log("setLanguage language = " + language);
        // A null or empty language is ignored, so this cannot switch back to system mode;
        // resetAutoSystemLanguage does that.
        if(TextUtils.isEmpty(language)){
            return;
        }
        // Both language and country are compared, so a call that changes the country alone (for
        // example "zh" from "CN" to "TW") is applied.
        if(!TextUtils.equals(language , currentLanguage) || !TextUtils.equals(country == null ? "" : country , currentCountry)){
            if(country == null){
                country = "";
            }
            currentLanguage = language;
            currentCountry = country;
            Locale locale = new Locale(language , country);
            changeLanguage(AppCoreIml.getInstance().getCtx().getResources()  , locale);
            saveLanguage(language , country);
        }else{
             log("setLanguage same language,ignore");
        }
    }
    /**
     * Language code only, for example "en" for a system locale of en_US.
     */
    public static String getDefaultLanguage(){
        return getSystemLocale().getLanguage();
    }

    public static Locale getAppLocal(){
        // Reads the cache, not the fields: the flag "auto" (also the default when unset) or an
        // empty saved language gives the system locale; otherwise the saved strings, for example
        // "zh" and "TW", form the Locale.
        if(isAutoSystemLanguage()){
            return getSystemLocale();
        }else{
            String language = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
            String country = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");
            return new Locale(language , country);
        }
    }


    public static Locale getSystemLocale(){
        Locale sysLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up, the first entry of the system locale list is the user's top
            // language; older versions use the JVM default.
            sysLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            sysLocale = Locale.getDefault();
        }
        log("当前本地语言为："+sysLocale.getLanguage());
        return sysLocale;
    }

    public static boolean needSwitchLanguage(){
        return isNeedSwitchLanguage;
    }


    /**
     * Returns a context whose configuration carries the current locale on API 24 and up; below
     * that, or before initAppLanguage, the given context is returned unchanged.
     */
    public static Context replaceLanguage(Context context){
        if(!isNeedSwitchLanguage){
            return context;
        }
        Context newConfigContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = context.getResources().getConfiguration();
            // Fallback used when no language is chosen: the application context's current locale.
            Locale locale = AppCoreIml.getInstance().getCtx().getResources().getConfiguration().locale;
            try{
                if(!TextUtils.isEmpty(currentLanguage)){
                    if(currentCountry == null){
                        currentCountry = "";
                    }
                    locale = new Locale(currentLanguage, currentCountry);
                }
            }catch (Exception e){
            }
            // Replaces the whole locale list with this single locale.
            configuration.setLocales(new LocaleList(locale));
            log("replaceLanguage currentLanguage = " + currentLanguage);
            newConfigContext = context.createConfigurationContext(configuration);
            return newConfigContext;
        }
        return context;
    }

    public static void updateApplicationLanguage(Resources resources){
        setLanguage(resources);
    }


    /**
     * Reapplies the in-memory locale; it returns early when not initialised, when resources are
     * null or when no language is chosen, and exceptions are only logged.
     */
    private static void setLanguage(Resources resources){
        if(!isNeedSwitchLanguage){
            return;
        }
        if(resources == null){
            return;
        }
        if(TextUtils.isEmpty(currentLanguage)){
            return;
        }
        try{
            if(currentCountry == null){
                currentCountry = "";
            }
            Locale locale = new Locale(currentLanguage, currentCountry);
            changeLanguage(resources , locale);
        }catch (Exception e){
            KLog.e("LanguageManager use sharedPreference language failed, will use default language");
        }
    }


    private static void changeLanguage(Resources resources , Locale locale){
        if(resources == null || locale == null){
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if(configuration == null){
            KLog.e("LanguageManager configuration is null");
            return;
        }
        // Updates only when the locales differ, so an unchanged locale skips updateConfiguration.
        if (!configuration.locale.equals(locale)) {
            // setLocale exists from API 17; older versions assign the public field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            // Pushes the edited configuration back with the current display metrics.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Nulls become empty strings, and saving an explicit choice turns system-following off.
     */
    private static void saveLanguage(String language , String country){
        if(null == language){
            language = "";
        }
        if(null == country){
            country = "";
        }
        log("saveLanguage language = " + language + " , country = " + country);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, language);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, country);
        autoSystemLanguage(false);
    }

    private static void autoSystemLanguage(boolean auto){
        // Any value other than "auto" means manual mode; "not" is what gets written for off.
        String value = auto ? AUTO_LANGUAGE_WITH_SYSTEM_VALUE : "not";
        AppCoreIml.getInstance().getStringCache().addCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, value);
        // Turning auto on also clears the saved language and country, so getAppLocal and
        // initAppLanguage fall back to the system.
        if(auto){
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, "");
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, "");
        }
    }

    private static boolean isAutoSystemLanguage(){
        String autoWithSystem = AppCoreIml.getInstance().getStringCache().queryCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, AUTO_LANGUAGE_WITH_SYSTEM_VALUE);
        String currentLanguage = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        // Auto when the flag is "auto", or missing since the default is "auto", or when the saved
        // language is empty; manual mode therefore also needs a non-empty saved language.
        return  TextUtils.equals(autoWithSystem , AUTO_LANGUAGE_WITH_SYSTEM_VALUE) || TextUtils.isEmpty(currentLanguage);
    }

    /**
     * Debug-level log line prefixed with TAG.
     */
    private static void log(String msg){
        KLog.d(TAG + " " + msg);
    }
}
