/*
 * An image button that darkens while pressed and plays one of three sound effects on release,
 * chosen by an XML attribute. Each touch event first passes a 600 ms debounce measured from the
 * last release. The event's action then sets or clears a multiply color filter, and the event
 * finally goes to the standard ImageView handling, so normal click handling still runs.
 */
package com.tellavex.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.content.SoundPlayer;

import com.tellavex.kidsworldforgoogleplay.R;

public class TouchSoundButton extends AppCompatImageView {

    public enum SoundEffect {
        SIMPLE, BACK, TAB
    }

    private SoundEffect soundType;
    /**
     * Makes sure the filter is set or cleared only once per press.
     */
    private boolean colorFiltered;
    /**
     * Uptime in milliseconds of the last release; it drives the debounce in onTouchEvent.
     */
    private long lastClickTime = 0;

    public TouchSoundButton(Context context, AttributeSet attr) {
        super(context, attr);
        try {
            // Attribute index 0 is an ordinal into SoundEffect, so 0 (the default) is SIMPLE and 1
            // is BACK. If reading fails, the exception is only printed.
            TypedArray arr = context.getTheme().obtainStyledAttributes(attr, R.styleable.TouchSoundButton, 0, 0);
            try {
                int ordinal = arr.getInt(0, 0);
                soundType = SoundEffect.values()[ordinal];
            } finally {
                arr.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSound() {
        switch (soundType) {
            case SIMPLE:
                SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
                break;
            case BACK:
                SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
                break;
            case TAB:
                SoundPlayer.PlaySingleSound("/Data/sound/effect_tab.mp3");
                break;
            default:
                break;
        }
    }

    private void applyPressedFilter() {
        if (!colorFiltered) {
            setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
            colorFiltered = true;
        }
    }

    private void clearPressedFilter() {
        if (colorFiltered) {
            // A transparent color filter leaves the image unchanged, which undoes the pressed
            // tint.
            setColorFilter(Color.TRANSPARENT);
            colorFiltered = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // Example: a release at 10,000 ms blocks every event until 10,600 ms. Returning false
        // means the view does not take that gesture.
        if (SystemClock.uptimeMillis() - lastClickTime < 600) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyPressedFilter();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPressedFilter();
                break;
            case MotionEvent.ACTION_UP:
                clearPressedFilter();
                playSound();
                lastClickTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
