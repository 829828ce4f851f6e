/*
 * Builds a centred, dimmed two-button dialog on top of BaseCustomPopup. initAttributes picks the
 * layout and look. initViews finds the title, content, permission line and buttons, and makes both
 * buttons dismiss. The chained setters then fill those views in. The setters touch views that
 * exist only after createPopup (or a show method) has run, so a caller creates first and then
 * configures. The mAgreement flag changes where setPermissText writes, so agreement() must come
 * before it. mClick is only stored here for callers to read back.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.R;

/**
 * A two-button prompt. As it comes, it asks the user to open the app's settings page to allow a
 * permission (setPermissText names which); callers also fill it with their own title, text and
 * button labels for other questions (updates, announcements, agreements). Both buttons close it
 * until a caller sets their listeners. Outside taps do not close it.
 */
public class AppSettingPopup extends BaseCustomPopup {
    private TextView mTitle;
    private TextView mContent;
    private TextView mPermiss;
    private TextView mSure;
    private TextView mCancel;
    private View mButtonDivider;
    /**
     * Set by agreement() and never cleared; from then on setPermissText labels the cancel button
     * instead of the permission line.
     */
    private boolean mAgreement;
    private boolean mClick;

    public AppSettingPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        // A window size of WRAP_CONTENT lets createPopup take a fixed width or height from the
        // layout's root, if the root has one.
        setContentView(R.layout.pop_app_setting, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        mTitle = (TextView) getView(R.id.pop_title);
        mContent = (TextView) getView(R.id.pop_content);
        mPermiss = (TextView) getView(R.id.permiss_tx);
        mSure = (TextView) getView(R.id.sure);
        mCancel = (TextView) getView(R.id.cancel);
        mButtonDivider = getView(R.id.button_divider);
        // Lets long content scroll inside its text view instead of growing the pop-up.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // One shared listener: each button keeps it until sureTextOnClickListener or
        // cancelTextOnClickListener replaces it, so a replacing listener must call dismiss()
        // itself if the prompt should close.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mSure.setOnClickListener(close);
        mCancel.setOnClickListener(close);
    }

    public AppSettingPopup setTitleText(String title) {
        mTitle.setText(title);
        // Made visible again here because noTitle() may have hidden it.
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AppSettingPopup setTitleText(int titleRes) {
        return setTitleText(mContext.getString(titleRes));
    }

    /**
     * Hides the title line.
     */
    public AppSettingPopup noTitle() {
        mTitle.setVisibility(View.GONE);
        return this;
    }

    public AppSettingPopup setContentText(String content) {
        mContent.setText(content);
        return this;
    }

    public AppSettingPopup setContentText(int contentRes) {
        return setContentText(mContext.getString(contentRes));
    }

    /**
     * The content text view, e.g. for linked text.
     */
    public TextView getContentTextView() {
        return mContent;
    }

    public AppSettingPopup setSureText(String text) {
        mSure.setText(text);
        return this;
    }

    public AppSettingPopup setSureText(int textRes) {
        return setSureText(mContext.getString(textRes));
    }

    /**
     * In the permission prompt: the line naming the permission that is missing. After agreement():
     * the label of the declining (cancel) button.
     */
    public AppSettingPopup setPermissText(String text) {
        // Depends on call order: called before agreement(), the text lands on the permission line,
        // which agreement() then hides.
        if (mAgreement) {
            mCancel.setText(text);
        } else {
            mPermiss.setText(text);
            // A null or empty text hides the line so no blank row is left, e.g. "" gives GONE and
            // "Camera" gives VISIBLE.
            mPermiss.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Turns the prompt into an agreement to accept or decline: agreement title, no permission
     * line.
     */
    public AppSettingPopup agreement() {
        mAgreement = true;
        mTitle.setText(R.string.appview_agreement_title);
        mTitle.setVisibility(View.VISIBLE);
        mPermiss.setVisibility(View.GONE);
        return this;
    }

    /**
     * Only the sure button when true.
     */
    public AppSettingPopup setOneButton(boolean oneButton) {
        // The divider goes with the cancel button, so no stray line is left beside the single
        // button.
        mCancel.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        mButtonDivider.setVisibility(oneButton ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces the closing listener of the sure button; a null listener is ignored.
     */
    public AppSettingPopup sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mSure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Replaces the closing listener of the cancel button; a null listener is ignored.
     */
    public AppSettingPopup cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mCancel.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * A mark a caller keeps on the pop-up, e.g. that a button (not an outside dismissal) closed it.
     */
    public void setClick(boolean click) {
        mClick = click;
    }

    public boolean isClick() {
        return mClick;
    }

    @Override
    public AppSettingPopup setSureTextColor(int color) {
        // Null-checked, unlike the other setters, so a colour set before createPopup is dropped
        // rather than throwing.
        if (mSure != null) {
            mSure.setTextColor(color);
        }
        return this;
    }

    @Override
    public AppSettingPopup setCancelTextColor(int color) {
        if (mCancel != null) {
            mCancel.setTextColor(color);
        }
        return this;
    }
}
