/*
 * The constructor inflates the bar layout into this view and then looks up its six children by id,
 * so the lookups must come after the inflate. Every public method after that only passes a text,
 * picture, visibility or listener to one of those children. Setters taking an int expect the View
 * visibility constants; those taking a boolean choose between shown and GONE.
 */
package com.common.appview.titleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.appview.R;

/**
 * The screens' title bar: a back button on the left, the title (or a picture) in the middle, and
 * on the right a text button, an image button and a tool image beside it. The right-hand items,
 * the tool and the middle picture are hidden until set.
 */
public class TitleView extends RelativeLayout {
    private ImageView mLeftImg;
    private TextView mTitle;
    private ImageView mMiddleImg;
    private ImageView mToolImg;
    private ImageView mRightImg;
    private TextView mRightText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mLeftImg = findViewById(R.id.appview_title_left);
        mTitle = findViewById(R.id.appview_title_text);
        mMiddleImg = findViewById(R.id.appview_title_middle_img);
        mToolImg = findViewById(R.id.appview_title_tool);
        mRightImg = findViewById(R.id.appview_title_right_img);
        mRightText = findViewById(R.id.appview_title_right_text);
        // Starts as the coloured bar.
        setStatus(1);
    }

    /**
     * 0: transparent, for a bar laid over a picture; any other value: the normal coloured bar.
     */
    public void setStatus(int status) {
        if (status == 0) {
            // Colour 0 is fully transparent.
            setBackgroundColor(0);
        } else {
            setBackgroundResource(R.color.appview_title_bg);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int titleRes) {
        mTitle.setText(titleRes);
    }

    /**
     * Writes the same TextView as setTitle, so whichever call comes last wins.
     */
    public void setMidleText(String text) {
        mTitle.setText(text);
    }

    public void setMidleImgVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden picture takes no room.
        mMiddleImg.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMidleDrawable(int resId) {
        // Only sets the picture; setMidleImgVisible(true) is still needed to show it.
        mMiddleImg.setImageResource(resId);
    }

    public void setTitleLeftDrawable(int resId) {
        mLeftImg.setImageResource(resId);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        // Setting a listener also makes the picture clickable.
        mLeftImg.setOnClickListener(listener);
    }

    /**
     * Colours the back button (a picture here) with color, e.g. on a light bar.
     */
    public void setLeftTextColor(int color) {
        // setColorFilter with a colour tints over the picture's own colours and keeps its shape.
        mLeftImg.setColorFilter(color);
    }

    public void setLeftButtonVisibility(int visibility) {
        mLeftImg.setVisibility(visibility);
    }

    /**
     * Sets the right image button's picture and shows it.
     */
    public void setRightImg(int resId) {
        mRightImg.setImageResource(resId);
        // Unlike setToolImg and setMidleDrawable, this setter also shows the picture.
        mRightImg.setVisibility(VISIBLE);
    }

    public void setRightImgVisibility(int visibility) {
        mRightImg.setVisibility(visibility);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        mRightImg.setOnClickListener(listener);
    }

    /**
     * Sets the right text button's label and shows it.
     */
    public void setTitleRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(VISIBLE);
    }

    public void setTitleRightText(int textRes) {
        // Resolves the string and goes through the String setter, so the text button is shown as
        // well.
        setTitleRightText(getContext().getString(textRes));
    }

    public String getTitleRightText() {
        // Returns the label as a plain String, without any styling.
        return mRightText.getText().toString();
    }

    public void setRightTextOnClickListener(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    public void setRightTextVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    public void setToolImg(int resId) {
        // Only sets the picture; setToolImgVisible(true) is still needed to show it.
        mToolImg.setImageResource(resId);
    }

    public void setToolImgVisible(boolean visible) {
        mToolImg.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setToolImgOnClickListener(View.OnClickListener listener) {
        mToolImg.setOnClickListener(listener);
    }
}
