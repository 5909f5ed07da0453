/*
 * A borderless button that greys its background while pressed, plays one of three sound effects on
 * release and then refuses touches for 500 ms. The sound choice comes from the first attribute of
 * the BSC_Button styleable, or from setSoundtype. Touch handling runs as one sequence: ACTION_DOWN
 * records the bounds and applies the grey, ACTION_MOVE outside those bounds or ACTION_CANCEL
 * removes it, and ACTION_UP removes it, plays the sound and sets busy. Each event that is not
 * rejected then goes to the superclass, which produces the click.
 */
package com.tellavex.BSC.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.content.ButtonListenerHolder;
import app.content.SoundPlayer;

import com.tellavex.kidsworldforgoogleplay.R;

public class BSC_Button extends AppCompatButton {
	
	/**
	 * The button's rectangle in parent coordinates, captured on ACTION_DOWN; while it is null,
	 * ACTION_MOVE does nothing.
	 */
	Rect bounds;
	public View buttonListener = null;
	/**
	 * Cleared when a press finds no background, so the grey added as a plain background color is
	 * removed by dropping the background rather than by clearing a filter.
	 */
	boolean useColorFilter = true;
	/**
	 * Set for 500 ms after each release; while it is set, onTouchEvent rejects every event.
	 */
	boolean busy = false;
	public final static int BUTTON_SOUND_DEFAULT = 0;
	public final static int BUTTON_SOUND_BACK = 1;
	public final static int BUTTON_SOUND_TAB = 2;
	int soundType = BUTTON_SOUND_DEFAULT;
	
	public BSC_Button(Context context, AttributeSet set) {
		super(context, set, android.R.attr.borderlessButtonStyle);
		readAttributes(set);
		// Only this constructor attaches the shared listener, as both the stored view and the
		// click listener; the three-argument constructor leaves both unset.
		if (ButtonListenerHolder.getButtonListener() != null) {
			buttonListener = (View)ButtonListenerHolder.getButtonListener();
			setOnClickListener(ButtonListenerHolder.getButtonListener());
		}
	}

	private void readAttributes(AttributeSet set) {
		setTypeArray(getContext().obtainStyledAttributes(set, R.styleable.BSC_Button));
	}
	
	private void readAttributesWithStyle(AttributeSet set, int defStyle) {
		setTypeArray(getContext().obtainStyledAttributes(set, R.styleable.BSC_Button, defStyle, 0));
	}

	private void setTypeArray(TypedArray ta) {
		// A missing value gives 0, which is BUTTON_SOUND_DEFAULT; the array is recycled once the
		// single value is read.
		soundType = ta.getInteger(0, 0);
		ta.recycle();
	}

	public void setSoundtype(int type) {
		soundType = type;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (busy == true) {
			// Returning false without calling super leaves the touch unconsumed, so no click can
			// fire during the cooldown.
			return false;
		}
		if (this.isEnabled() == false) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
			if (getBackground() == null) {
				setBackgroundColor(0xFFCCCCCC);
				useColorFilter = false;
			} else {
				getBackground().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (bounds != null) {
				Rect checkbounds = bounds;
				
				// Event coordinates are relative to the button, so adding getLeft and getTop moves
				// them into the parent space of bounds; with left 100, right 300 and x 250, the
				// point is 350, outside, so the grey is removed.
				if (!checkbounds.contains(this.getLeft() + (int)event.getX(), this.getTop() + (int)event.getY())) {
					if (getBackground() != null && useColorFilter) {
						getBackground().clearColorFilter();
					} else {
						this.setBackground(null);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (getBackground() != null && useColorFilter) {
				getBackground().clearColorFilter();
			} else {
				this.setBackground(null);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (soundType == BUTTON_SOUND_DEFAULT) {
				SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
			} else if (soundType == BUTTON_SOUND_BACK) {
				SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
			} else if (soundType == BUTTON_SOUND_TAB) {
				SoundPlayer.PlaySingleSound("/Data/sound/effect_tab.mp3");
			}
			if (getBackground() != null && useColorFilter) {
				getBackground().clearColorFilter();
			} else {
				this.setBackground(null);
			}
			
			// Ignore further touches for 500 ms after a release
			final BSC_Button button = this;
			// The callback clears busy when the delayed message arrives on the looper of the
			// thread that handled the touch.
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (button != null) {
						busy = false;
					}
					return false;
				}
			});
			busy = true;
			handler.sendEmptyMessageDelayed(0, 500);
		}
		// Passing accepted events on lets the framework turn a DOWN and UP pair into the click
		// sent to the listener.
		return super.onTouchEvent(event);
	}

	public BSC_Button(Context context, AttributeSet set, int defStyle) {
		super(context, set);
		readAttributesWithStyle(set, defStyle);
	}
}
