/*
 * Shows the timer-ending screen with one settings button. The button opens a ParentalView
 * question, and a correct answer removes it and opens the timer setting popup through
 * parentalHandler. Creating the activity marks the timer as over, and finishing clears that mark
 * unless the finish came from onPause. The static isSafePopupShow keeps a second question from
 * opening while one is up.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.core.ScreenMetrics;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tellavex.kidsworldforgoogleplay.R;

import timer.KidsTimer;

public class TimeSettingActivity extends AppCompatActivity 
{	
	@Override
	public void onBackPressed()
	{	
		// Back first closes an open question and resets the flag; only when no question is showing
		// does it show dialog 4.
		boolean alreadyShowing = false;
		
		for (int i = 0; i < rootLayout.getChildCount(); i++) 
		{
			if(rootLayout.getChildAt(i).equals(parentalView))
			{
				isSafePopupShow = false;
				rootLayout.removeView(parentalView);
				alreadyShowing = true;
				break;
			}
		}
		
		if(!alreadyShowing)
			NDKActivity.ShowDialog("timercontinue", 4, -1);		
	}
	
	
	/**
	 * Receives ParentalView's success message, then removes the question and opens the timer
	 * setting popup for this activity.
	 */
	Handler parentalHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg)
		{		
			rootLayout.removeView(parentalView);			
			KidsWORLDGGHelper.TimerSettingPopup(activity);
			return false;
		}
	}); 
	
	
	@Override
	public void finish() 
	{ 		
		// Leaving through onPause sets isPaused first, so isTimeOver stays true; any other finish
		// clears it.
		if(!isPaused)
			KidsTimer.isTimeOver = false;
		
		super.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Forces sensor landscape again after every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TimeSettingActivity.isSafePopupShow = false;
		isPaused = false;
		KidsWORLDGGHelper.Select_Timer = 0;
		KidsTimer.isTimeOver = true;
		
		activity = this;
		rootLayout = new FrameLayout(this);		
		// The root is sized to the screen's long side by its short side, giving a landscape frame,
		// and centered.
		FrameLayout.LayoutParams rootParms = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().longSide, (int)ScreenMetrics.getinstance().shortSide);
		rootParms.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		rootLayout.setLayoutParams(rootParms);		
		rootLayout.setBackgroundResource(R.drawable.timer_ending);	
		
		settingButton = new Button(this);		
		FrameLayout.LayoutParams buttonParms = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(54),(int)ScreenMetrics.getinstance().scaleForLongSide(44));
		buttonParms.gravity = Gravity.TOP | Gravity.LEFT;
		settingButton.setBackgroundResource(R.drawable.btn_timesetting);
		buttonParms.leftMargin = (int)ScreenMetrics.getinstance().scaleForLongSide(33);
		buttonParms.topMargin = (int)ScreenMetrics.getinstance().scaleForShortSide(30);		
		settingButton.setLayoutParams(buttonParms);
		
		
		settingButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View button) {
				
				// Taps are ignored while a question is up.
				if(TimeSettingActivity.isSafePopupShow)
					return;
				
				TimeSettingActivity.isSafePopupShow = true;
				 
				// Removing first keeps addView from failing if the view is still attached. Each
				// opening gets a new question and empty slots.
				rootLayout.removeView(parentalView);
				
				parentalView.generateQuestion();
				parentalView.resetInput();
				
				rootLayout.addView(parentalView);
			}
		});
		
		// Created after the listener is set but before any click can happen, so the listener
		// always finds it.
		parentalView = new ParentalView(this,parentalHandler, rootLayout);
		rootLayout.addView(settingButton);

		setContentView(rootLayout);
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		// Pausing ends the activity, with isPaused set first so finish keeps the timer marked as
		// over.
		finish();
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		isPaused = false;
		
		super.onResume();
	}
	
	Activity activity;	
	Button settingButton;
	ParentalView parentalView;	
	FrameLayout rootLayout;
	boolean isPaused;
	public static boolean isSafePopupShow = false;
}
