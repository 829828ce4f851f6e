/*
 * A popup built through BaseCustomPopup's hooks. initAttributes sets a wrap-content layout, an
 * animation that opens from the centre, a 50% black dim, and turns off focus-and-outside.
 * initViews finds the field and the two buttons and makes cancel dismiss. The setters return this
 * so calls can be chained, and the OK button has no action until sureTextOnClickListener sets one.
 */
package com.aliyun.iot.ilop.herospeed.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.minovel.bitpark.R;

/**
 * A centred pop-up that asks for one value (a nickname, a bit rate, ...): a text field with
 * cancel and OK. Cancel closes it unless another listener is set; OK does what its listener does.
 * createPopup must run before the setters, which touch the views.
 */
public class InputInfoPop extends BaseCustomPopup {

    private EditText inputEdit;
    private TextView sure;
    private TextView cancel;

    public InputInfoPop(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_input_info_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_show_from_center)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        inputEdit = (EditText) getView(R.id.input_info_edit);
        sure = (TextView) getView(R.id.sure);
        cancel = (TextView) getView(R.id.cancel);
        // A View holds one click listener, so cancelTextOnClickListener replaces this dismiss. A
        // replacement that should close the pop-up must call dismiss itself.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Fills the field with the current value and puts the cursor after it; null clears it. */
    public InputInfoPop setDefaultEdittext(String text) {
        inputEdit.setText(text == null ? "" : text);
        // The cursor goes to the end of the text; for "abc" the selection is 3.
        inputEdit.setSelection(inputEdit.getText().length());
        return this;
    }

    /** The field itself, e.g. to ask for a numeric keyboard. */
    public EditText getEditTextView() {
        return inputEdit;
    }

    /** The text typed, without leading and trailing spaces; "" when empty. */
    public String getEdtText() {
        // Only the ends are trimmed: "  a b " gives "a b", and spaces alone give "".
        return inputEdit.getText().toString().trim();
    }

    /** A null listener is ignored. */
    public InputInfoPop sureTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            // This replaces any listener set on OK before.
            sure.setOnClickListener(listener);
        }
        return this;
    }

    /** Replaces the default cancel action (close); a null listener is ignored. */
    public InputInfoPop cancelTextOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        return this;
    }
}
