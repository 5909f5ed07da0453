/*
 * Shows a short message as a view layered onto the activity's main frame, not as a system toast.
 * makeText inflates the message view. show() adds it centred and pushed down, fades it in, and
 * schedules a fade-out after duration milliseconds. The fade-out's end listener then removes the
 * view. The view and showing fields are shared by these steps, and dismiss() nulls view so that a
 * pending fade-out does nothing. show() creates its Handler on the calling thread, so that thread
 * needs a Looper.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.NDKActivity;

import app.core.ScreenMetrics;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.kidsworldforgoogleplay.R;

public class KkzToast {
	/**
	 * Milliseconds, since show() hands duration straight to postDelayed.
	 */
	public static final int LENGTH_SHORT = 1500;
	private int duration;
	private View view;
	public final static int AnimateTime=500;
	/**
	 * True from show() until dismiss() or the end of the fade-out.
	 */
	public boolean showing = false;
	public KkzToast(){};
	public final static KkzToast makeText(Context context, CharSequence text, int duration) {
		KkzToast result = new KkzToast();
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; show() supplies the layout params.
		View layout = inflate.inflate(R.layout.kkztoast, null,false); 
        TextView v = (TextView) layout.findViewById(R.id.tvMsg); 
        v.setText(text);
        DialogHelper.initTextSize(v, Gravity.CENTER, 19);
        v.setGravity(Gravity.CENTER);
        result.view = layout;
        result.duration = duration;
		return result;
	}
	public final static KkzToast makeText(Context context,  int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
	public void bringToFrontIfShowing()
	{
		if ( this.showing && this.view != null )
			this.view.bringToFront();
	} 
	/**
	 * Removes the view at once with no animation; nulling view makes the delayed fade-out and its
	 * end listener skip their work.
	 */
	public void dismiss()
	{
		if ( this.view != null )
		{
			this.showing = false;
		
			NDKActivity.BSC_Activity.mainFrame.removeView(view);
			this.view = null;
		}
	}
	public void show()
	{
		if ( this.view != null )
		{
			FrameLayout.LayoutParams linearparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearparams.gravity = Gravity.CENTER;
			// Pushes the view below centre: a short side of 1080 gives 1080 / 2.9 = 372 px.
			linearparams.topMargin = ((int)(ScreenMetrics.getinstance().shortSide / 2.9));
			this.view.setLayoutParams(linearparams);
			NDKActivity.AddMainFrame(this.view);
			this.showing = true;
			// The timer starts before the fade-in, so duration includes it: 1500 ms leaves about
			// 1000 ms at full opacity before the 500 ms fade-out.
			new Handler().postDelayed(new Runnable()
			{
				public void run() {
					if ( view !=  null && showing )
					{
						fadeOut();
					}					
				}
			},duration);
			fadeIn();
		}
	}
	public void fadeIn()
	{
		if ( view == null )
		{
			this.showing = false;
			return;
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		// Keeps the final alpha once the animation ends instead of snapping back.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(500);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

		
			public void onAnimationEnd(Animation animation) {
			}

			
			public void onAnimationRepeat(Animation animation) {
			}

	
			public void onAnimationStart(Animation animation) {

			}
		});

		view.startAnimation(alphaAnimation); 
	}
	public void fadeOut()
	{
		if ( view == null )
		{
			this.showing = false;
			return;
		}
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(500);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

		
			public void onAnimationEnd(Animation animation) {
				// dismiss() may already have removed the view during the fade.
				if ( view == null )
					return;
				showing = false;
				NDKActivity.BSC_Activity.mainFrame.removeView(view);
				view = null;
			}

			
			public void onAnimationRepeat(Animation animation) {

			}

	
			public void onAnimationStart(Animation animation) {

			}
		});

		view.startAnimation(alphaAnimation); 
	}
}
