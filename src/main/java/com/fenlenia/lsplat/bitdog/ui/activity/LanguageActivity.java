/*
 * Builds a single-choice list from the language names, checks the stored flag, and saves the
 * checked position as the new flag when the title's right text is tapped. currentFlag reads the
 * stored string and save writes it back, so a row's position and its flag are always the same
 * number. languageChanged redraws only the title texts; the rows keep the names loaded at
 * creation.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets the app's language (from the settings screen). The languages are R.array.language_arrays,
 * whose index is the language flag of MyUtils (0 automatic). "OK" keeps the flag under the
 * StringCache key "language_key" (which BitVisionIml and BaseActivity apply at every start and
 * resume, and the settings screen shows), switches the resources at once and posts
 * "event_refresh_language", on which the open screens put up their texts again.
 */
public class LanguageActivity extends BaseActivity {

    private static final String LANGUAGE_KEY = "language_key";

    private TitleView mTitle;
    private ListView mLanguageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
    }

    private void initView() {
        mTitle = findViewById(R.id.language_title);
        mLanguageList = findViewById(R.id.language_list);

        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        String[] languages = getResources().getStringArray(R.array.language_arrays);
        mLanguageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        mLanguageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // For example, a stored "3" with five names checks row 3, while a stored "-1", "7" or a
        // non-numeric value checks row 0.
        int flag = currentFlag();
        // -1 (never chosen) shows as automatic, like 0.
        mLanguageList.setItemChecked(flag > 0 && flag < languages.length ? flag : 0, true);
        setTexts();
    }

    /**
     * A missing value reads as "-1", and any value that does not parse as an integer also gives
     * -1.
     */
    private static int currentFlag() {
        try {
            return Integer.parseInt(StringCache.getInstance().queryCache(LANGUAGE_KEY, "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void setTexts() {
        mTitle.setTitle(getString(R.string.language));
        mTitle.setTitleRightText(getString(R.string.sure));
    }

    private void save() {
        int flag = mLanguageList.getCheckedItemPosition();
        // This happens only when no row is checked; the screen then closes without saving or
        // posting anything.
        if (flag == ListView.INVALID_POSITION) {
            finish();
            return;
        }
        // The flag is stored before the resources switch and before the event is posted, so any
        // screen that reads the cache when the event arrives sees the new choice.
        StringCache.getInstance().addCache(LANGUAGE_KEY, String.valueOf(flag));
        MyUtils.setLanguage(this, flag);
        MyUtils.setString(this);
        EventBus.getDefault().post("event_refresh_language");
        finish();
    }

    /**
     * Redraws the title and its right text in the new language; the list rows keep the names
     * loaded in initView.
     */
    @Override
    public void languageChanged() {
        setTexts();
    }
}
