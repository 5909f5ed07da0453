/*
 * Edit text whose hint disappears while it has focus. The hint comes back when focus is lost, when
 * finishEditing is called, or when the back key is released before the IME handles it.
 * finishEditing also hides the soft keyboard and clears focus. preString holds the last accepted
 * text so an outside length check can restore it.
 */
package com.tellavex.Login.SettingUserData;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class UserSettingEditBox
extends AppCompatEditText {
    private String preString;
    /**
     * Initialized after the superclass constructor has applied the XML attributes, so it holds the
     * hint from the layout.
     */
    private final String defaultHint = (String)this.getHint();

    public UserSettingEditBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void finishEditing() {
        this.setHint((CharSequence)this.defaultHint);
        InputMethodManager inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        this.clearFocus();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused) {
            this.finishEditing();
        } else {
            this.setHint((CharSequence)"");
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key and action 1 is key-up. Returning false leaves the event for
        // the IME to handle too.
        if (keyCode == 4 && keyEvent.getAction() == 1) {
            this.setHint((CharSequence)this.defaultHint);
        }
        return false;
    }

    public UserSettingEditBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet);
    }

    public String getPreString() {
        return this.preString;
    }

    public void setPreString(String preString) {
        this.preString = preString;
    }

}
