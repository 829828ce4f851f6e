/*
 * Shows the first entries of R.array.language as a single-choice list and pre-checks the entry of
 * the stored code. The title's right text writes the checked entry's code back. The list and CODES
 * are matched by index, and only as many entries as both have are shown, so a string in the array
 * with no code is left out.
 */
package com.aliyun.iot.ilop.herospeed.page.language;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aliyun.iot.ilop.herospeed.HSApplication;
import com.aliyun.iot.ilop.herospeed.page.base.BaseActivity;
import com.common.appview.titleview.TitleView;
import com.minovel.bitpark.R;

/**
 * Picks the IoT shell's language (from the account tab). The languages are R.array.language, in
 * the order the account tab reads them: entry 0 is language code 233, entry 1 code 351 (also the
 * one shown while none was chosen). "OK" stores the picked code with HSApplication.setLanguage,
 * which the account tab shows from then on, and closes.
 */
public class LanguageSettingActivity extends BaseActivity {

    /** Language code of each entry of R.array.language. */
    private static final int[] CODES = {233, 351};

    private ListView languageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hs_language_setting);

        TitleView title = findViewById(R.id.hs_language_title);
        title.setTitle(getString(R.string.language_setting_title));
        title.setTitleRightText(getString(R.string.sure));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        String[] languages = getResources().getStringArray(R.array.language);
        // For example, three strings and two codes show two entries, so every shown position has a
        // code.
        int count = Math.min(languages.length, CODES.length);
        String[] shown = new String[count];
        System.arraycopy(languages, 0, shown, 0, count);
        languageList = findViewById(R.id.hs_language_list);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, shown));
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (count > 0) {
            // The stored code's entry is clamped to the last shown one. For example, a stored 351
            // gives entry 1, but if only one string is shown it gives 0.
            languageList.setItemChecked(Math.min(indexOf(HSApplication.getInstance().getLanguage()), count - 1), true);
        }
    }

    /** The entry of a stored code; an unknown code or none shows as entry 1, as the account tab does. */
    private static int indexOf(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return i;
            }
        }
        // Unknown codes fall back to entry 1 whatever the list length; the clamp in onCreate keeps
        // that index inside the list.
        return 1;
    }

    private void save() {
        int position = languageList.getCheckedItemPosition();
        // When no entry is checked nothing is stored and RESULT_OK is not set, but the screen
        // still closes.
        if (position != ListView.INVALID_POSITION && position < CODES.length) {
            HSApplication.getInstance().setLanguage(CODES[position]);
            setResult(RESULT_OK);
        }
        finish();
    }
}
