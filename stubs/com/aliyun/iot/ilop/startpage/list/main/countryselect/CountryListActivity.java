/* Stand-in for the Aliyun IoT start page's CountryListActivity (not served by any registry): the
 * same country list as the SDK page; a pick is stored with IoTSmart.setCountry (read back through
 * IoTSmart.getCountry) and the page finishes with result 202. */
package com.aliyun.iot.ilop.startpage.list.main.countryselect;

public class CountryListActivity extends com.aliyun.iot.aep.sdk.page.CountryListActivity {
}
