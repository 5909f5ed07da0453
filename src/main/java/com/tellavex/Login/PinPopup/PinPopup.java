/*
 * An overlay that shows a stored PIN and a countdown to its expiry, added on top of a FrameLayout
 * chosen by the caller. show attaches it, fills in the PIN and starts a loop on timerHandler that
 * redraws the timer every 100 ms. The loop reschedules itself only while showing is true, so hide
 * ends it at the next tick. The close button routes through LoginFlowManager's dismissPinPopup.
 */
package com.tellavex.Login.PinPopup;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import app.content.SoundPlayer;

import app.account.LoginFlowManager;

public class PinPopup extends FrameLayout {
	
	View rootView;
	TextView pinText;
	TextView timerText;
	FrameLayout parent;
	public boolean showing;
	
	Handler timerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (timerText != null) {
				// Both preferences must hold numbers in milliseconds comparable with
				// currentTimeMillis; the empty default makes Long.valueOf throw
				// NumberFormatException.
				long endAt = Long.valueOf(KidsWORLDGGHelper.getPreferences("requestpin_responsetime", "")) + Long.valueOf(KidsWORLDGGHelper.getPreferences("requestpin_allowtime", ""));
				if (endAt - System.currentTimeMillis() > 0) {

		    		// Whole seconds left, split into minutes and zero-padded seconds; for example,
		    		// 125400 ms left gives 125 s, mm 2 and ss 5, shown as 2:05.
		    		long remain = (endAt - System.currentTimeMillis()) / 1000;
		    		int mm = (int) (remain / 60);
		    		int ss = (int) (remain % 60);
		    		String strSs;
		    		if (ss < 10) {
		    			strSs = "0";
		    		} else {
		    			strSs = "";
		    		}
					
		    		String timeString = NDKActivity.getLocalizedString("inputremaintime_on") + " " + mm + ":" + strSs + ss;
		    		timerText.setText(timeString);
		    		} else {
		    		timerText.setText(NDKActivity.getLocalizedString("inputremaintime_off"));
		    	}
			}
			// Each tick queues the next one only while the popup is showing.
			if (showing == true) {
				timerHandler.sendEmptyMessageDelayed(0, 100);
			}
			return false;
		}
		
	});
	
	public PinPopup(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.pinpopuplayout, null, false);
		// An empty listener makes the root clickable, so taps on it are consumed instead of
		// reaching views beneath the popup.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.addView(rootView);
		pinText = (TextView)rootView.findViewById(R.id.pinpopup_txt_pin);
		timerText = (TextView)rootView.findViewById(R.id.pinpopup_txt_timer);
		timerText.setTextColor(Color.argb(255, 255, 145, 145));
		
		Button closeBtn = (Button)rootView.findViewById(R.id.pinpopup_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the popup held by LoginFlowManager, so a repeat tap after
				// dismissal does nothing.
				if (LoginFlowManager.getInstance().pinPopup.showing == true) {
					SoundPlayer.PlaySingleSound("/Data/sound/common_back.mp3");
					LoginFlowManager.getInstance().dismissPinPopup();
				}
			}
		});
		showing = false;
	}

	public void show(FrameLayout target) {
		parent = target;
		// The popup must not already have a parent, or addView throws IllegalStateException.
		target.addView(this);
		showing = true;
		String pindata = KidsWORLDGGHelper.getPreferences("requestpin_number", "");
		pinText.setText(pindata);
		// Clearing queued ticks first keeps a second show call from running two timer loops at
		// once.
		timerHandler.removeMessages(0);
		timerHandler.sendEmptyMessageDelayed(0, 100);
	}

	public void hide() {
		// The view is only removed when it is showing and has a parent; showing is cleared in
		// every case, which stops the timer.
		if (showing == true && parent != null) {
			parent.removeView(this);
		}
		showing = false;
	}
	
	
}
