/*
 * A text span that applies a given Typeface to both drawing and measuring, so layout and rendering
 * agree. When the previous typeface had bold or italic styling that the new one lacks, the code
 * imitates it with fake bold and a text skew.
 */
package com.tellavex.ui.custom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * 지정한 Typeface로 텍스트를 그리는 TypefaceSpan
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // The bits mark styles the old typeface had but the new one lacks. Example: old
        // BOLD_ITALIC (3) and new NORMAL (0) give 3, so both fake bold and a -0.25 skew are
        // applied.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & 1) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & 2) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
