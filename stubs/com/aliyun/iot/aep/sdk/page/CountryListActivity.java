/* Stand-in for the Aliyun IoT SDK's CountryListActivity (not served by any registry): lists a few
 * countries (ISO region code and its display name) and, when one is tapped, hands it to the
 * GlobalConfig country-select callback if one is set, otherwise stores it with IoTSmart.setCountry;
 * then it finishes with result RESULT_COUNTRY_SELECTED. */
package com.aliyun.iot.aep.sdk.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryListActivity extends Activity {

    /** Result code set when a country was picked. */
    public static final int RESULT_COUNTRY_SELECTED = 202;

    private static final String[] REGION_CODES = {"CN", "US", "GB", "DE", "FR", "IT", "ES", "JP", "KR", "IN", "BR", "AU"};

    private final List<IoTSmart.Country> shownCountries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCountryPicked(shownCountries.get(position));
            }
        });
        setContentView(listView);
        showCountries(defaultCountries());
    }

    /** Replaces the shown list. (The only method here taking one List.) */
    private void showCountries(List<IoTSmart.Country> countries) {
        shownCountries.clear();
        adapter.clear();
        if (countries == null) {
            return;
        }
        for (IoTSmart.Country country : countries) {
            if (country == null) {
                continue;
            }
            shownCountries.add(country);
            adapter.add(country.areaName != null ? country.areaName : String.valueOf(country.domainAbbreviation));
        }
    }

    protected void onCountryPicked(IoTSmart.Country country) {
        IoTSmart.ICountrySelectCallBack callBack = GlobalConfig.getInstance().getCountrySelectCallBack();
        if (callBack != null) {
            callBack.onCountrySelect(country);
        } else {
            IoTSmart.setCountry(country, result -> { });
        }
        setResult(RESULT_COUNTRY_SELECTED);
        finish();
    }

    private static List<IoTSmart.Country> defaultCountries() {
        List<IoTSmart.Country> countries = new ArrayList<>();
        for (String code : REGION_CODES) {
            IoTSmart.Country country = new IoTSmart.Country();
            country.domainAbbreviation = code;
            country.areaName = new Locale.Builder().setRegion(code).build().getDisplayCountry();
            countries.add(country);
        }
        return countries;
    }
}
