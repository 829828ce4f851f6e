/*
 * Shows a centered, dimmed single-field edit dialog with a title, confirm and cancel buttons and a
 * live "count/max" counter below the input. The base popup calls initAttributes to set the layout
 * and look and initViews to bind the views and attach a text watcher. The chained setters only
 * work once the views are bound. The watcher reads the shared limitText and length fields on every
 * edit, so setInputLimit and setNameLength change how later typing is filtered and counted.
 */
package com.common.appview.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.appview.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditPopup extends BaseCustomPopup {
    private TextView popTitle, sure, cancel, nameLength;
    private EditText nameEdit;
    /**
     * When true, the watcher strips disallowed characters from the input as it is typed.
     */
    private boolean limitText = false;
    /**
     * Maximum length as text for the counter; while null or empty the counter shows 64.
     */
    private String length;

    public EditPopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_edit_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        popTitle = (TextView) getView(R.id.pop_title);
        nameEdit = (EditText) getView(R.id.edit_name);
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);
        nameLength = (TextView) getView(R.id.text_num);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With the limit on, "ab c!" loses the space and "!" to become "abc". Writing it
                // back re-fires this method with "abc", which now matches, so the rewrite does not
                // repeat.
                if (limitText) {
                    String input = charSequence.toString();
                    //只能字母、数字及下列特殊字符 .-_:;/|~[]{}^*+<>()$@?
                    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\.\\-_:;/\\|~\\[\\]\\{\\}\\^\\*\\+\\<\\>\\(\\)\\$\\@\\?]");
                    Matcher matcher = pattern.matcher(input);
                    String output = matcher.replaceAll("").trim();
                    if (!input.equals(output)) {
                        nameEdit.setText(output);
                        // Moves the caret to the end, since setText would otherwise leave it at
                        // the start.
                        nameEdit.setSelection(output.length());
                    }
                    // The counter shows the filtered length, so "abc" with length "20" gives
                    // "3/20".
                    if (TextUtils.isEmpty(length)) {
                        nameLength.setText(output.length() + "/64");
                    } else {
                        nameLength.setText(output.length() + "/" + length);
                    }
                } else {
                    // Without the limit, the raw character count is shown and the text is left
                    // unchanged.
                    if (TextUtils.isEmpty(length)) {
                        nameLength.setText(charSequence.length() + "/64");
                    } else {
                        nameLength.setText(charSequence.length() + "/" + length);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 确认按钮点击事件
     */
    public EditPopup sureTextOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored and keeps any earlier listener.
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 取消按钮点击事件
     */
    public EditPopup cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * 设置标题
     */
    public EditPopup setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            popTitle.setText(title);
        }
        return this;
    }

    /**
     * 设置输入框文字
     */
    public EditPopup setNameEdit(String name) {
        // An empty or null name is ignored, so this cannot clear the field. Non-empty text also
        // runs the watcher and updates the counter.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
        return this;
    }

    /**
     * 设置输入框提示文字
     */
    public EditPopup setEditHint(String editHint) {
        if (!TextUtils.isEmpty(editHint)) {
            nameEdit.setHint(editHint);
        }
        return this;
    }

    /**
     * 设置确定按钮文字颜色
     */
    @Override
    public EditPopup setSureTextColor(int color) {
        // Guards against calls made before initViews has bound the button.
        if (sure != null) {
            sure.setTextColor(color);
        }
        return this;
    }

    /**
     * 设置取消按钮文字颜色
     */
    @Override
    public EditPopup setCancelTextColor(int color) {
        if (cancel != null) {
            cancel.setTextColor(color);
        }
        return this;
    }

    /**
     * 获取输入框内容
     */
    public String getEditText() {
        String editTextText = nameEdit.getText().toString();
        // Callers get null rather than an empty string when nothing was entered.
        if (!TextUtils.isEmpty(editTextText)) {
            return editTextText;
        } else {
            return null;
        }
    }

    /**
     * 是否需要限制输入内容
     */
    public EditPopup setInputLimit(boolean limitText) {
        this.limitText = limitText;
        return this;
    }

    /**
     * 设置输入框最大长度
     */
    public EditPopup setNameLength(int EditNum) {
        // Zero selects the default cap of 64, while any other value becomes both the counter's
        // maximum and the input cap.
        if (EditNum != 0) {
            length = String.valueOf(EditNum);
            nameLength.setText("0" + "/" + length);
            // The new filter array replaces every filter already set on the field.
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(EditNum)});
        } else {
            nameLength.setText("0" + "/64");
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        }
        return this;
    }
}
