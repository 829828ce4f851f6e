/*
 * Shows a small hint under one password field that cannot take focus, and recolours its three rule
 * lines on every edit. setListener ties the hint to an EditText: text changes and gaining focus
 * run check, and losing focus dismisses the hint. check tests the current text for length,
 * letter-and-digit and character set, and paints each rule line through mark. It then decides
 * whether the hint should be showing.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;

/**
 * Hint under a new-password field listing the password rules, each marked as met or not while the
 * user types. It shows while the field has focus and holds text that breaks a rule, and goes away
 * once every rule is met, the field is empty or loses focus.
 */
public class PasswordCheckPop extends BaseCustomPopup {
    /**
     * The account password rules (both password screens use them; they are what their submit
     * checks): at least 8 characters, letters and digits both, and only printable ASCII without
     * spaces.
     */
    public static final int TYPE_ACCOUNT_PASSWORD = 936;
    private static final int MIN_LENGTH = 8;

    private int type = TYPE_ACCOUNT_PASSWORD;
    private TextView ruleLength;
    private TextView ruleLetterDigit;
    private TextView ruleChars;
    private int metColor;
    private int unmetColor;

    public PasswordCheckPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_password_check, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(false);
    }

    @Override
    protected void initViews(View view) {
        ruleLength = (TextView) getView(R.id.psw_rule_length);
        ruleLetterDigit = (TextView) getView(R.id.psw_rule_letter_digit);
        ruleChars = (TextView) getView(R.id.psw_rule_chars);
        // Resolved once here, so mark only switches between two ints on each keystroke.
        metColor = ContextCompat.getColor(mContext, R.color.psw_rule_met);
        unmetColor = ContextCompat.getColor(mContext, R.color.psw_rule_unmet);
        // The hint must not take the keyboard's focus from the field it describes.
        getPopupWindow().setFocusable(false);
    }

    /**
     * Which rules to check; TYPE_ACCOUNT_PASSWORD (936) is the only set there is.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Watches the field: every change re-checks the rules, and focus shows or hides the hint.
     */
    public void setListener(final EditText editText) {
        // check can be run by both listeners below, and it reads the rule views and colours that
        // initViews fills in. Those must exist before the first edit or focus change.
        createPopup();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, whether typed or set in code, so the marks always match
                // the current text.
                check(editText);
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    check(editText);
                } else {
                    dismiss();
                }
            }
        });
    }

    private void check(EditText editText) {
        String text = editText.getText().toString();
        boolean length = text.length() >= MIN_LENGTH;
        boolean letter = false;
        boolean digit = false;
        // Starts true and can only fall, so empty text passes this rule; the dismiss test below
        // handles the empty case.
        boolean chars = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Space and every control character sit at or below ' ', and anything past '~' is
            // outside printable ASCII. Such a character fails the rule and counts as neither
            // letter nor digit.
            if (c <= ' ' || c > '~') {
                chars = false;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            }
        }
        mark(ruleLength, length);
        mark(ruleLetterDigit, letter && digit);
        mark(ruleChars, chars);
        // Example: "abcd1234" passes all four tests and closes the hint; "abcd 1234" fails only
        // the character rule and keeps it open.
        boolean allMet = length && letter && digit && chars;
        // The focus test also closes the hint when the text changes while another view holds
        // focus.
        if (text.isEmpty() || allMet || !editText.hasFocus()) {
            dismiss();
        } else if (!isShowing() && editText.getWindowToken() != null) {
            getPopupWindow().showAsDropDown(editText);
        }
    }

    private void mark(TextView rule, boolean met) {
        rule.setTextColor(met ? metColor : unmetColor);
        // The mark icon sits to the left of the rule text; the zeros clear the other three sides.
        rule.setCompoundDrawablesWithIntrinsicBounds(met ? R.drawable.psw_rule_met : R.drawable.psw_rule_unmet, 0, 0, 0);
    }
}
