/* Stand-in for the Aliyun IoT start page's LocateTask (not served by any registry): "locates" the
 * user by the device's locale region and picks the matching entry (by region code, else by country
 * name) from the list it was given; results reach the listener on the main thread. */
package com.aliyun.iot.ilop.startpage.list.main.utils;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocateTask {

    private final Context context;
    private final List<IoTSmart.Country> countries;
    private final LocateHandler handler;

    public LocateTask(Context context, List<IoTSmart.Country> countries, LocateHandler.OnLocationListener listener) {
        this.context = context;
        this.countries = countries != null ? new ArrayList<>(countries) : new ArrayList<IoTSmart.Country>();
        this.handler = new LocateHandler(listener);
    }

    public void startLocation() {
        String region = deviceRegion();
        if (TextUtils.isEmpty(region)) {
            handler.sendEmptyMessage(LocateHandler.MSG_FAIL);
            return;
        }
        handler.obtainMessage(LocateHandler.MSG_CONTINUED, region).sendToTarget();
        IoTSmart.Country match = find(region);
        if (match != null) {
            handler.obtainMessage(LocateHandler.MSG_SUCCESS, match).sendToTarget();
        } else {
            handler.sendEmptyMessage(LocateHandler.MSG_FAIL);
        }
    }

    private String deviceRegion() {
        Locale locale = null;
        if (context != null) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            }
        }
        if (locale == null || TextUtils.isEmpty(locale.getCountry())) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }

    private IoTSmart.Country find(String region) {
        for (IoTSmart.Country country : countries) {
            if (country != null && region.equalsIgnoreCase(country.domainAbbreviation)) {
                return country;
            }
        }
        Locale regionLocale = new Locale.Builder().setRegion(region).build();
        String localName = regionLocale.getDisplayCountry();
        String englishName = regionLocale.getDisplayCountry(Locale.ENGLISH);
        for (IoTSmart.Country country : countries) {
            if (country != null && country.areaName != null
                    && (country.areaName.equalsIgnoreCase(localName) || country.areaName.equalsIgnoreCase(englishName))) {
                return country;
            }
        }
        return null;
    }
}
