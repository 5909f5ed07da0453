/*
 * Shows the terms-agreement popup with a required consent box (infoAgreed), an optional push
 * consent box (pushAgreed) and a box that toggles both. Clicks arrive in onClick and are
 * dispatched on the view's String tag. Each change flips the two flags and calls RefreshState,
 * which redraws the buttons and stores the push choice in preferences. The ok tag reaches
 * UpdateLayer.onAgreeTerms only while infoAgreed is set. A separate more button opens a policy web
 * page through ContentsViewManager, and the layer consumes every touch so nothing beneath it
 * reacts.
 */
package com.tellavex.BSC.Layer.BSC_UpdateLayer;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.model.ChannelItem;

import app.content.ButtonListenerHolder;
import app.content.ContentsViewManager;
import app.content.SoundPlayer;

public class AgreePopupLayer extends BSC_ScrollLayer implements View.OnClickListener {
	
	TextView okTextView;
	Context popupContext;
	BSC_Button pushButton;
	BSC_Button okButton;
	BSC_Button allSelectButton;
	BSC_Button infoButton;
	UpdateLayer updateLayer;
	/**
	 * The required consent flag: it gates the ok action and the ok button's look. Both flags start
	 * false.
	 */
	boolean infoAgreed;
    boolean pushAgreed;

	public AgreePopupLayer(Context context, UpdateLayer layer, String name) {
		super(context, name);
		popupContext = context;
		updateLayer=layer;
		infoAgreed=false;
		pushAgreed=false;
		// Registers this layer as the listener held by ButtonListenerHolder, so tagged button
		// clicks come to onClick below.
		ButtonListenerHolder.setCurrentButtonListener(this);

		// This must run after the flags and fields are set, because initViews ends in
		// RefreshState, which reads the flags and every button field.
		initViews();

		// Swallow touches so they don't reach the views underneath
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

    @Override
	public void onClick(View v) {
		// A view with no tag or a non-String tag is ignored.
		if (v.getTag() != null && v.getTag() instanceof String) {
			String tag = (String) v.getTag();
			if (tag.equals("ok")) {
				if(!infoAgreed)
	            {
					// Without the required consent, the click only shows a dialog and changes no
					// state. pushAgreed is never needed to continue.
					NDKActivity.ShowDialog("needagree", 4, -1);
	            	return;
	            }
				else
				{
					updateLayer.onAgreeTerms();
				}
			}
			else if(tag.equals("pushagree"))
			{
				pushAgreed = !pushAgreed;
				RefreshState();
			}
			else if(tag.equals("infocheck"))
            {
                infoAgreed = !infoAgreed;
				RefreshState();
            }
			else if(tag.equals("allcheck"))
            {
            	// The all box clears both flags only when both are set. Otherwise it sets both:
            	// info on with push off becomes both on.
            	if(pushAgreed && infoAgreed)
            	{
            		pushAgreed = false;
            		infoAgreed = false;
            	}
            	else
            	{
            		pushAgreed = true;
            		infoAgreed = true;
            	}
            	
				RefreshState();
            }
		}
	}

    @Override
	public void onImageSelected(BSC_ImageView _imageview) {
	}

    
    /**
     * Called after every flag change and once from initViews. It makes the three buttons and the
     * ok text match the flags.
     */
    void RefreshState()
    {
    	if(infoAgreed)
        {
            okButton.setBackgroundResource(R.drawable.agreement_btn_ok_yellow);
            infoButton.setBackgroundResource(R.drawable.agreement_check);
            okTextView.setTextColor(Color.BLACK);
        }
        else {
            okButton.setBackgroundResource(R.drawable.agreement_btn_ok_white);
            infoButton.setBackgroundResource(R.drawable.agreement_check_default);
            okTextView.setTextColor(Color.rgb(207, 207, 207));
        }
        
        pushButton.setBackgroundResource(pushAgreed?R.drawable.agreement_check:R.drawable.agreement_check_default);
        // This write also happens on the first refresh, so opening the popup stores "false" before
        // the user taps anything.
        KidsWORLDGGHelper.writePreferences("pushagree", pushAgreed? "true" : "false", "");
        
        if(infoAgreed && pushAgreed)
        	allSelectButton.setBackgroundResource(R.drawable.agreement_check_box_all_on);
        else
        	allSelectButton.setBackgroundResource(R.drawable.agreement_check_box_all_off);
        	
    }
    
	public void initViews() {
		layoutView = LayoutInflater.from(popupContext).inflate(R.layout.agreementlayer, null, false);
		
		addView(layoutView);
		
		allSelectButton = (BSC_Button) layoutView.findViewById(R.id.agreement_all_select);
		infoButton = (BSC_Button) layoutView.findViewById(R.id.agreement_info_select);
		pushButton = (BSC_Button) layoutView.findViewById(R.id.agreement_push_select);
		okButton = (BSC_Button) layoutView.findViewById(R.id.agreement_ok);
		okTextView = (TextView) layoutView.findViewById(R.id.agreement_txt_ok);

		View morebutton= layoutView.findViewById(R.id.moreButton);
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A startTime of -1 disables the more button entirely.
				if( startTime == -1) return;

				// Ignore clicks arriving within 500 ms of the previous one
				long mCurTimeTick = SystemClock.elapsedRealtime();
				if(mCurTimeTick - startTime < 500) return;

				// Only an accepted click restarts the 500 ms window, so taps that are ignored do
				// not extend it.
				startTime = SystemClock.elapsedRealtime();
				SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");

				ChannelItem channelItem = new ChannelItem();
				channelItem.type = "openweb";
				channelItem.targetPath="https://www.policyhost.example/policy/total";

				ContentsViewManager.getinstance().handleAction(channelItem,updateLayer);
			}
		});

		RefreshState();
	}
	
	/**
	 * Reports that this popup layer cannot be closed.
	 */
	@Override
	public boolean canClose()
	{
		return false;
	}
}
