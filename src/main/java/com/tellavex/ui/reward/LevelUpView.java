/*
 * Declares an empty FrameLayout subclass that has only a protected constructor.
 */
package com.tellavex.ui.reward;

import android.widget.FrameLayout;

public class LevelUpView extends FrameLayout {
    protected LevelUpView() {
        super(null);
    }
}
