/*
 * An EditText whose text size follows its own height. Each time the view's width or height
 * changes, the text is set in pixels to nine tenths of the measured height. Font padding is turned
 * off so the glyphs can use that space.
 */
package com.tellavex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

public class AutoSizeEditText extends AppCompatEditText {
    float baseHeight;

    private void fitTextToHeight() {
        baseHeight = getMeasuredHeight();
        // Example: a measured height of 50 px gives a text size of 50 - 5 = 45 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseHeight - baseHeight / 10);
    }

    void setup() {
        baseHeight = 0;
        setIncludeFontPadding(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            fitTextToHeight();
        }
    }

    public AutoSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AutoSizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }
}
