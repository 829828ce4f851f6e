/*
 * Appends string pieces into one spannable text and attaches a caller-supplied clickable span to
 * whole pieces by their index. Then sets up the text view so the spans respond to taps.
 */
package com.common.apptools;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

/**
 * Builds a text from pieces and makes some pieces clickable.
 */
public class LinkTextViewUtil {

    /**
     * Joins the pieces in order; the piece at index i gets spans.get(i) when the map has one. The
     * text view is made to follow links.
     */
    public static void linkText(TextView textView, String[] pieces, Map<Integer, ClickableSpan> spans) {
        if (textView == null || pieces == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i] == null ? "" : pieces[i];
            int start = builder.length();
            builder.append(piece);
            ClickableSpan span = spans == null ? null : spans.get(i);
            // Empty pieces are skipped because a zero-length exclusive-exclusive span is rejected;
            // example: pieces {"Read ", "terms"} with a span at index 1 cover characters 5 to 10.
            if (span != null && piece.length() > 0) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // Without LinkMovementMethod the spans are drawn but taps never reach them; the
        // transparent highlight hides the background shown on tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
