/*
 * Collects a face-library name in a modal popup on a dimmed screen. initViews caps the field's
 * length and keeps the "count/max" label in step with every edit. It also makes cancel dismiss,
 * but leaves OK with no listener, so OK does nothing until the caller attaches one with
 * setSureTextOnClickListener. That listener normally reads getAiFaceName and decides whether to
 * close.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;

/**
 * Centred pop-up asking for the name of a new face library on a recorder: a text field with its
 * "count/max" label, cancel and OK. What OK does is the caller's; cancel closes it.
 */
public class NvrAiFacePopup extends BaseCustomPopup {
    /**
     * The field's character limit, also shown as the label's maximum.
     */
    private static final int MAX_NAME_LENGTH = 32;

    private EditText nameEdit;
    private TextView sure;

    public NvrAiFacePopup(Context context) {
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
        ((TextView) getView(R.id.pop_title)).setText(R.string.nvr_aiface_library_name);
        nameEdit = (EditText) getView(R.id.edit_name);
        nameEdit.setHint(R.string.nvr_aiface_library_hint);
        // The filter stops typing and pasting beyond 32 characters, so the label never shows more
        // than "32/32".
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        final TextView count = (TextView) getView(R.id.text_num);
        // Shown before the first edit, because the watcher fires only on changes.
        count.setText("0/" + MAX_NAME_LENGTH);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                // Counts the raw text, spaces included, so "  ab" reads "4/32" even though
                // getAiFaceName returns "ab".
                count.setText(s.length() + "/" + MAX_NAME_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The OK view gets no default listener, so pressing it does nothing until the caller sets
        // one.
        sure = (TextView) getView(R.id.sure);
        getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public NvrAiFacePopup setSureTextOnClickListener(View.OnClickListener listener) {
        // Null leaves OK without a listener; the caller's listener must dismiss the popup itself.
        if (listener != null) {
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * The name typed, without leading and trailing spaces.
     */
    public String getAiFaceName() {
        // trim also strips tabs and other control characters, and a field of only spaces gives "".
        // Callers check for an empty name themselves.
        return nameEdit.getText().toString().trim();
    }
}
