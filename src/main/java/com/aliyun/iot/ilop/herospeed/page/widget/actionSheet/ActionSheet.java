/*
 * Builds a bottom slide dialog once, from the options a Builder collected. The constructor
 * inflates the sheet layout and adds one row per option, with 1px dividers between rows. Each row
 * dismisses the sheet and then calls its listener, while the cancel view only dismisses. show,
 * dismiss and isShowing all forward to that one dialog, and options cannot change after create.
 */
package com.aliyun.iot.ilop.herospeed.page.widget.actionSheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.herospeed.dialog.ASlideDialog;
import com.minovel.bitpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of options that slides up from the bottom, with a cancel row below them. A tap on an
 * option closes the sheet, then runs that option's listener.
 */
public class ActionSheet {

    /**
     * Called for one option's tap, after the sheet has been told to dismiss.
     */
    public interface OnOptionClickListener {
        void onOptionClickListener();
    }

    private final ASlideDialog dialog;

    /**
     * Private: sheets come only from Builder.create. The option list is read here and not kept, so
     * options added to the Builder later do not reach a sheet already built.
     */
    private ActionSheet(Context context, List<Option> options) {
        dialog = ASlideDialog.newInstance(context, ASlideDialog.Gravity.Bottom, R.layout.sbviews_action_sheet);
        // A tap outside the sheet closes it without calling any option's listener.
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.sbviews_sheet_options);
        // 52dp converted to pixels for this display and truncated to int; at density 3 a row is
        // 156 px high.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            final Option option = options.get(i);
            // A divider goes before every row except the first, so n options get n − 1 one-pixel
            // dividers.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.sbviews_sheet_divider));
                container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(context);
            row.setText(option.text);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 0 means no colour was chosen, so the TextView keeps its default text colour.
            if (option.colorResId != 0) {
                row.setTextColor(ContextCompat.getColor(context, option.colorResId));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the sheet closes even when the option
                    // has no listener or its listener throws.
                    dialog.dismiss();
                    if (option.listener != null) {
                        option.listener.onOptionClickListener();
                    }
                }
            });
            container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        // The cancel view only closes the sheet; no option listener is called.
        dialog.findViewById(R.id.sbviews_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Collects the options in the order they are added; create() builds the sheet from them.
     */
    public static class Builder {
        private final Context context;
        /**
         * Row order from top to bottom equals the order of addOption calls.
         */
        private final List<Option> options = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * colorResId is the colour resource of the option's text; 0 keeps the sheet's default.
         */
        public Builder addOption(String text, int colorResId, OnOptionClickListener listener) {
            options.add(new Option(text, colorResId, listener));
            return this;
        }

        /**
         * Every call builds a new dialog from the options collected so far.
         */
        public ActionSheet create() {
            return new ActionSheet(context, options);
        }
    }

    /**
     * An immutable record of one row, read only by the ActionSheet constructor.
     */
    private static class Option {
        final String text;
        final int colorResId;
        final OnOptionClickListener listener;

        Option(String text, int colorResId, OnOptionClickListener listener) {
            this.text = text;
            this.colorResId = colorResId;
            this.listener = listener;
        }
    }
}
