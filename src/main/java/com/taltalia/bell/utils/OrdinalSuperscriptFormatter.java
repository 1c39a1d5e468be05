/*
 * Marks English ordinal suffixes in a TextView's text as half-size superscript, by copying the
 * text into a reused SpannableStringBuilder, adding spans at each match and setting the builder
 * back on the view.
 */
package com.taltalia.bell.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrdinalSuperscriptFormatter {
    /**
     * Matches st, nd, rd or th ending a word and preceded by up to ten digits, such as "st" in
     * "21st". Zero digits are allowed, so a standalone "th" also matches.
     */
    private final static Pattern PATTERN = Pattern.compile("(?<=\\b\\d{0,10})(st|nd|rd|th)(?=\\b)");
    private final SpannableStringBuilder text;

    public OrdinalSuperscriptFormatter(SpannableStringBuilder text) {
        this.text = text;
    }

    public void applyOrdinalSuperscript(TextView view) {
        final CharSequence cs = view.getText();
        final Matcher m = PATTERN.matcher(cs);

        // Clearing drops the text and spans from the previous call before the new text is copied
        // in.
        text.clear();
        text.append(cs);
        while (m.find()) {
            applySuperscript(m.start(), m.end());
        }
        view.setText(text);
    }

    private void applySuperscript(int startIndex, int endIndex) {
        final SuperscriptSpan superscript = new SuperscriptSpan();
        final RelativeSizeSpan smaller = new RelativeSizeSpan(0.5f);
        // Exclusive-exclusive, so text inserted at either edge is not styled.
        text.setSpan(superscript, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(smaller, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
