/*
 * Lets the user pick one daylight offset from five fixed values and applies it on confirm. At
 * startup the cached "itemPosition" string (default "0") is matched against list, and the matching
 * option is highlighted. Taps only change the in-memory selection. The title's right text saves
 * the choice to StringCache, passes it to HsPlayerControl, then closes; the back button closes
 * without saving.
 */
package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.appview.titleview.TitleView;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.bitdog.R;
import com.fenlenia.lsplat.bitdog.base.BaseActivity;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

public class DaylightActivity extends BaseActivity implements View.OnClickListener {
    private TitleView mTitle;
    private TextView mZone;
    private TextView mThirty;
    private TextView mSixty;
    private TextView mNinety;
    private TextView mMax;
    /**
     * Holds the chosen value string from list, such as "+60", not an index. It stays null until
     * the cache matches an entry or the user taps an option.
     */
    private String itemPosition;
    /**
     * Index i pairs with the views zone, thirty, sixty, ninety and max in that order, both in
     * onClick and setCheck. The value strings are stored and passed on verbatim.
     */
    public String[] list = {"0","+30","+60","+90","+120"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daylight);
        initView();
        initData();
    }

    private void initData() {
        // Example: a cached "+90" matches i = 3, so setCheck(3) highlights mNinety. A value absent
        // from list leaves every option unhighlighted.
        String cache = StringCache.getInstance().queryCache("itemPosition", "0");
        for(int i=0;i<list.length;i++){
            if(list[i].equals(cache)){
                itemPosition=list[i];
                setCheck(i);
                return;
            }

        }

    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.day_light_title);
        mZone = (TextView) findViewById(R.id.zone);
        mThirty = (TextView) findViewById(R.id.thirty);
        mSixty = (TextView) findViewById(R.id.sixty);
        mNinety = (TextView) findViewById(R.id.ninety);
        mMax = (TextView) findViewById(R.id.max);


        mTitle.setTitle(getString(R.string.daylight));
        // The right text acts as the confirm button; its handler below is the only place the
        // choice is persisted.
        mTitle.setTitleRightText(getString(R.string.finish));
        mTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written under the same key initData reads, so the next visit reopens with this
                // choice highlighted.
                StringCache.getInstance().addCache("itemPosition", itemPosition);
                // Playback reads the offset from here.
                HsPlayerControl.getInstance().setSummerTime(itemPosition);
                finish();
            }
        });


        mZone.setOnClickListener(this);
        mThirty.setOnClickListener(this);
        mSixty.setOnClickListener(this);
        mNinety.setOnClickListener(this);
        mMax.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each option view to its index in list; ids outside these five are ignored.
        switch (v.getId()) {
            case R.id.zone:
                setCheck(0);
                break;
            case R.id.thirty:
                setCheck(1);
                break;
            case R.id.sixty:
                setCheck(2);
                break;
            case R.id.ninety:
                setCheck(3);
                break;
            case R.id.max:
                setCheck(4);
                break;
        }
    }

    /**
     * Highlights exactly one option: white text and the day_light_on background for the chosen
     * one, hint color and day_light_off for the rest. It then records list[position], so
     * setCheck(2) leaves itemPosition as "+60". A position outside 0–4 matches no branch and
     * changes nothing.
     */
    private void setCheck(int position) {
        if (position == 0) {
            mZone.setTextColor(getResources().getColor(R.color.white));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));

            mZone.setBackgroundResource(R.drawable.day_light_on);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition=list[0];
        }
        if (position == 1) {
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.white));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_on);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition=list[1];
        }
        if (position == 2) {
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.white));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_on);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition=list[2];
        }
        if (position == 3) {
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.white));
            mMax.setTextColor(getResources().getColor(R.color.hint_text_color));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_on);
            mMax.setBackgroundResource(R.drawable.day_light_off);
            itemPosition=list[3];
        }
        if (position == 4) {
            mZone.setTextColor(getResources().getColor(R.color.hint_text_color));
            mThirty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mSixty.setTextColor(getResources().getColor(R.color.hint_text_color));
            mNinety.setTextColor(getResources().getColor(R.color.hint_text_color));
            mMax.setTextColor(getResources().getColor(R.color.white));
            mZone.setBackgroundResource(R.drawable.day_light_off);
            mThirty.setBackgroundResource(R.drawable.day_light_off);
            mSixty.setBackgroundResource(R.drawable.day_light_off);
            mNinety.setBackgroundResource(R.drawable.day_light_off);
            mMax.setBackgroundResource(R.drawable.day_light_on);
            itemPosition=list[4];
        }

    }

}
