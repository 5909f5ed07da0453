/*
 * Builds a full-screen loading dialog with a tinted spinner, a white message below it, and a home
 * button that stays hidden until requested. dialogShow constructs the dialog and calls
 * showWithMessage, which shows the dialog first and then builds the views and sets them as
 * content. dialogShow then sizes the window to the screen's long side by its short side. The back
 * key goes to the BackListener. The home button drives the player's back navigation at most once
 * per show, guarded by the exiting flag.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DialogHelper;

import app.core.ScreenMetrics;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends AlertDialog {
	public TextView messageText;
	public ProgressBar progressBar;
    /**
     * Reset on each showWithMessage and set by the first home-button tap, so later taps do
     * nothing.
     */
    public boolean exiting = false;
    private Context context;
    public Button homeButton;
    public interface BackListener {
    	public void onBack();
    }
    
    public BackListener listener; 
    protected LoadingDialog(Context context,BackListener listener) {
        // The theme, and later the home drawable, are looked up by name at runtime through
        // PlayerResources.
        super(context, PlayerResources.getIdentifier(context, "Theme_Dialog_noBack", "style"));
        this.context = context;
        this.listener = listener;
    }
    
    public static LoadingDialog dialogShow(Context context,String message,BackListener listener) 
    {
    	LoadingDialog d = new LoadingDialog(context,listener);
    	d.showWithMessage(message);
    	// Applied after the dialog is shown, making the window span the screen's long side by its
    	// short side.
    	d.getWindow().setLayout((int) ScreenMetrics.getinstance().longSide, (int) ScreenMetrics.getinstance().shortSide);
    	return d;
    }

    /**
     * Has an effect only after showWithMessage has created messageText; it moves the message from
     * its 40-unit top margin to 60.
     */
    public void layoutMessage()
    {
    	if ( this.messageText != null )
    	{
	        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        fl.setMargins(0, (int)ScreenMetrics.getinstance().scaleForShortSide(60),0,0);
	        fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
	        this.messageText.setLayoutParams(fl);
    	}
    }
    
    public void showHomeButton()
    {
    	// Only a GONE button is made visible; an INVISIBLE one is left as it is.
    	if ( this.homeButton != null && this.homeButton.getVisibility() == View.GONE )
    	{
        	this.homeButton.setVisibility(View.VISIBLE);
    	}
    }
	public void showWithMessage(String message)
	{		
		super.show();
   	    exiting = false;
		LinearLayout rootLayout = new LinearLayout(context);	
		rootLayout.setOrientation(LinearLayout.VERTICAL); // set linear
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );

		FrameLayout fl1 = new FrameLayout(context);
		// This frame fills the screen, so the centre gravities below centre within the whole
		// screen.
		FrameLayout.LayoutParams linearparams = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().longSide,(int)ScreenMetrics.getinstance().shortSide);
		fl1.setLayoutParams(linearparams);
		rootLayout.addView(fl1);	
		
		progressBar = new ProgressBar(context);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffbb33"), android.graphics.PorterDuff.Mode.SRC_IN);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(150),
				(int)ScreenMetrics.getinstance().scaleForShortSide(150));
		fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		// The spinner's 50-unit bottom margin and the message's 40-unit top margin push the two
		// apart around the centre.
		fl.bottomMargin = (int)ScreenMetrics.getinstance().scaleForShortSide(50);
		progressBar.setLayoutParams(fl);
		fl1.addView(progressBar);
		
		// message
		fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.setMargins(0, (int)ScreenMetrics.getinstance().scaleForShortSide(40),0,0);
        fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		messageText = new TextView(context);
		DialogHelper.initTextSize(messageText, Gravity.CENTER, 20);
		messageText.setGravity(Gravity.CENTER);
		messageText.setText(message);
		messageText.setTextColor(Color.WHITE);
		messageText.setLayoutParams(fl);
		fl1.addView(messageText);
		
		//home button
		this.homeButton = new Button(context);
		// Both dimensions scale with the long side; the margins place the button near the top-left
		// corner.
		fl = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(50),
										 (int)ScreenMetrics.getinstance().scaleForLongSide(80));
		
        fl.gravity = Gravity.LEFT;
        fl.leftMargin = (int)ScreenMetrics.getinstance().scaleForLongSide(17);
        fl.topMargin = (int)ScreenMetrics.getinstance().scaleForLongSide(11);
        
		homeButton.setLayoutParams(fl);
		homeButton.setBackgroundResource(PlayerResources.getIdentifier(this.context, "btn_home", "drawable"));
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens unless both player references exist.
				if ( PlayerResources._playercontrollayout != null  
						&& PlayerResources.vdo != null )
				{
					if ( exiting == false )
					{
						exiting = true;
						// Flags the video as released before the player handles the back press.
						PlayerResources.vdo.released = true;
						
						PlayerResources._playercontrollayout.onBackPressed();
					}
				}
			}
		});
		homeButton.setVisibility(View.GONE);
    	fl1.addView(homeButton);
		
		// these layout params are built but never applied
		fl = new FrameLayout.LayoutParams((int)ScreenMetrics.getinstance().scaleForLongSide(100),
				(int)ScreenMetrics.getinstance().scaleForShortSide(100));
		fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		fl.bottomMargin = (int)ScreenMetrics.getinstance().scaleForShortSide(50);
		setContentView(rootLayout);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
    	{ 
     		// The back key is consumed whether or not a listener is set, so the default back
     		// handling does not run.
     		if ( this.listener != null )
    		{
    			this.listener.onBack();
    		}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
    	// Returning false without calling super skips Dialog's default touch handling, which
    	// includes cancel on outside touch.
    	return false;
    }
    
    @Override
    public void dismiss()
    {
    	super.dismiss();
    }
 }
