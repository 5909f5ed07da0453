/*
 * Shows a character-choice popup over its host. Tapping a character button moves a cover frame
 * onto that button by reusing the button's layout params. OK or cancel then reports the choice
 * through CharacterSelectListener. The host calls setPopupListener and setSelectedTag after
 * construction, and setSelectedTag falls back to a fixed default button when the tag is not in the
 * layout. OK reports the last tag set by either path, and cancel reports null.
 */
package com.tellavex.Login.SettingUserData;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworldforgoogleplay.R;

import app.content.ButtonListenerHolder;

public class SelectCharacter
extends FrameLayout
implements View.OnClickListener {
    /**
     * Tag of the highlighted character; OK passes it to the listener as is.
     */
    String selectedTag;
    ConstraintLayout layout;
    ImageView coverFrame;
    SelectCharacter.CharacterSelectListener popupListener;

    /**
     * Registers this view as the current button listener before inflating, so it is already
     * current while the layout's buttons are built.
     */
    private void init() {
        ButtonListenerHolder.setCurrentButtonListener(this);
        this.layout = (ConstraintLayout)LayoutInflater.from((Context)this.getContext()).inflate(R.layout.selectcharacterlayout, null);
        this.addView(this.layout);
        this.coverFrame = (ImageView)this.layout.findViewById(R.id.selectcharacter_cover_frame);
    }

    public SelectCharacter(Context context) {
        super(context);
        this.init();
    }

    public SelectCharacter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    public SelectCharacter(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init();
    }

    @Override
    public void onClick(View view) {
        // Views without a String tag are ignored.
        if (view.getTag() == null) {
            return;
        }
        if (!(view.getTag() instanceof String)) {
            return;
        }
        String tag = (String)view.getTag();
        if (TextUtils.equals((CharSequence)tag, "selectcharacter_ok")) {
            if (this.popupListener != null) {
                this.popupListener.onCharacterSelected(this.selectedTag);
            }
        } else if (TextUtils.equals((CharSequence)tag, "selectcharacter_cancel")) {
            if (this.popupListener != null) {
                this.popupListener.onCharacterSelected(null);
            }
        } else {
            // Any other tag is treated as a character button. Looking it up by tag in this layout
            // limits the choice to buttons the popup contains.
            Button button = (BSC_Button)this.layout.findViewWithTag(view.getTag());
            if (button != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)button.getLayoutParams();
                // Copying the button's constraint params places the cover frame exactly over the
                // chosen button.
                this.coverFrame.setLayoutParams(layoutParams);
                this.selectedTag = view.getTag().toString();
            }
        }
    }

    public void setSelectedTag(String tag) {
        Button button;
        this.selectedTag = tag;
        Button button2 = button = (BSC_Button)this.layout.findViewWithTag(tag);
        // An unknown or null tag selects the default button, and selectedTag is overwritten with
        // that button's tag so OK does not report the unmatched value.
        if (button == null) {
            // fall back to the default character
            button2 = (BSC_Button)this.layout.findViewById(R.id.jakeButton);
            this.selectedTag = (String)button2.getTag();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)button2.getLayoutParams();
        this.coverFrame.setLayoutParams(layoutParams);
    }

    public void setPopupListener(CharacterSelectListener characterSelectListener) {
        this.popupListener = characterSelectListener;
    }

    /**
     * A null tag means the popup was cancelled.
     */
    interface CharacterSelectListener {
        void onCharacterSelected(String characterTag);
    }

}
