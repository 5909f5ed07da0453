/*
 * Shows a parental gate built from an inflated layout: a multiplication question, two answer
 * slots, a delete key and ten digit keys. generateQuestion sets the question and its expected
 * product, and digit taps arrive through onImageSelected to fill the two slots. The second digit
 * triggers checkAnswer, which either sends message 0 to the handler given to the constructor or
 * clears the input after 300 ms. A tap outside the panel removes the view from its frame, and
 * TimeSettingActivity calls generateQuestion and resetInput before each showing.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.content.SoundPlayer;
import app.navigation.LayerNavigator;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.Random;

public class ParentalView extends  BSC_ScrollLayer {

	
	public ParentalView(Context context, Handler handler, FrameLayout mainframe) 
	{
		// Stores the frame the view is added to and the handler that receives the success message.
		// selfView keeps a reference that the click listener in initViews uses to remove this
		// view.
		super(context,"ParantalView");		
		this.context = context;
		this.parentFrame = mainframe;
		this.resultHandler = handler;		

		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		lParams.leftMargin = 0;
		lParams.topMargin = 0;
		setLayoutParams(lParams);

		inputEnabled = true;		
		selfView = this;		
		
		initViews();
	}
	
	
	@Override
	public void onImageSelected(BSC_ImageView view)
	{	
		// Only views tagged by setButtons carry a ChannelItem, so untagged views are ignored.
		if(view.getTag() == null)
			return;
		
		ChannelItem item = (ChannelItem)view.getTag();		
		
		// A startTime of -1 blocks all input. Taps within 200 ms of startTime are dropped and
		// "image" items are ignored; only an accepted tap moves startTime forward.
		if(startTime == -1)
		{
			return;
		}
		else
		{
			if(SystemClock.elapsedRealtime() - startTime < 200)
			{
				return;
			}
			
			if(item.type.equals("image"))
			{
				return;
			}
			
			startTime = SystemClock.elapsedRealtime();
		}	
		
		// Every button from setButtons carries the same effect path, so each accepted tap plays
		// it.
		if(!item.soundPath.equals("default") && (item.soundPath.length() > 0) )
			SoundPlayer.PlaySingleSound(item.soundPath);
		
		if(item.type.equals("delete"))
		{
			resetInput();
		}
		else if(item.type.equals("safety"))
		{	
			// inputEnabled is false while an answer is being checked, so digit taps during the 300
			// ms delay are ignored.
			if(!inputEnabled)
				return;
			
			// The first digit goes to the first slot and turns delete on. The second digit fills
			// the other slot and is checked at once, so a third tap finds no empty slot and does
			// nothing.
			if(firstAnswerView.getText().length() == 0)
			{
				firstAnswerView.setText(item.label);
				deleteButton.setResourceIds(R.drawable.parental_btn_delete_on, -1);
				deleteButton.setEnabled(true);
				
			}
			else if( secondAnswerView.getText().length() == 0 )
			{
				secondAnswerView.setText(item.label);				
				
				checkAnswer();
			}
		}
	}
		
	public void checkAnswer()
	{	
		// Input and delete are locked before the comparison so nothing changes the slots while the
		// result is pending.
		inputEnabled = false;
		deleteButton.setEnabled(false);
		
		// The two digits are joined and parsed: tapping 5 then 6 gives "56", which matches 7 X 8.
		// A leading zero such as "05" parses to 5, which never matches because generateQuestion's
		// answers are at least 10.
		boolean match = ( Integer.valueOf(firstAnswerView.getText() + "" + secondAnswerView.getText() ) == expectedAnswer);
		
		if(match)
		{				
			// On success the constructor's handler gets message 0 after 300 ms; the view itself is
			// not removed here.
			resultHandler.sendEmptyMessageDelayed(0, 300);		
		}
		else
		{				
			// A wrong answer stays visible for 300 ms, then both slots are cleared and input is
			// enabled again. This Handler is bound to the calling thread's looper.
			new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					resetInput();
					return false;
				}
			}).sendEmptyMessageDelayed(0, 300);
		}	
		
	}
	
	public void initViews() 
	{		
		// layoutView fills this view, and a click that reaches it rather than the panel closes the
		// gate.
		layoutView = LayoutInflater.from(this.context).inflate(R.layout.parantallayout, null,false);
		layoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{				
				// When the gate is shown in the activity's main frame, it is the shared
				// NDKActivity.m_ParentalView and is removed and cleared there. In any other frame,
				// such as the timer screen, it removes itself from the frame it was given.
				if (NDKActivity.BSC_Activity.mainFrame.equals(parentFrame))
		    	{
		    		if(NDKActivity.m_ParentalView != null)
		    		{
		    			LayerNavigator.getinstance().reloadRequired = false;
		    			NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
		    			NDKActivity.m_ParentalView = null;
		    		}
		    	} 
		    	else
		    	{
		    		parentFrame.removeView(selfView);
		    	}
				
				// Resetting the flag lets the timer screen's settings button open the gate again.
				TimeSettingActivity.isSafePopupShow = false;
			}
		});

		this.addView(layoutView);

		ConstraintLayout mainbg = (ConstraintLayout)layoutView.findViewById(R.id.parental_mainbg);			
		// Consuming every touch on the panel background keeps taps there from reaching layoutView
		// and closing the gate.
		mainbg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}	
		});

		// Delete is added first, then digits 0 to 9. setButtons identifies each button by
		// comparing it with the views found by ID, so this order only affects the list.
		buttons = new ArrayList<BSC_ImageView>();
		
		deleteButton = (BSC_ImageView)layoutView.findViewById(R.id.parental_delete);
		deleteButton.setEnabled(false);
		buttons.add(deleteButton);
		
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_0));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_1));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_2));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_3));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_4));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_5));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_6));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_7));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_8));
		buttons.add((BSC_ImageView)layoutView.findViewById(R.id.parental_btn_9));
		
		firstAnswerView = (TextView)layoutView.findViewById(R.id.parental_txt_answer_first);
		secondAnswerView = (TextView)layoutView.findViewById(R.id.parental_txt_answer_sec);		
		questionView = (TextView)layoutView.findViewById(R.id.parental_txt_question);
		
		setButtons(buttons);
	}
	
	public void generateQuestion()
	{
		// Each factor is drawn from 1 to 9 and redrawn until both are at least 2 and their sum is
		// at least 7. So 2 and 4 is rejected, while 3 and 4 gives 12. Every answer falls between
		// 10 and 81 and always has exactly two digits, matching the two answer slots.
		do
		{
			firstFactor = new Random().nextInt(9) + 1;			
			secondFactor = new Random().nextInt(9) + 1;			
		}
		while( (firstFactor + secondFactor ) < 7 || firstFactor <= 1 || secondFactor <= 1 );
		
		expectedAnswer = firstFactor * secondFactor;
		
		// Produces text such as "3  X  4  =  ?".
		String questionString = "" + firstFactor + "  X  " + secondFactor + "  =  ?";
		
		questionView.setText(questionString);
	}	
	
	public void resetInput()
	{
		// Does nothing until initViews has found the views. Otherwise it clears both slots,
		// restores the disabled delete image and reopens input.
		if(firstAnswerView != null && secondAnswerView != null && deleteButton != null)
		{
			firstAnswerView.setText("");
			secondAnswerView.setText("");
			deleteButton.setResourceIds(R.drawable.parental_btn_delete_off, -1);
			deleteButton.setEnabled(false);	
			inputEnabled = true;
		}
	}
	
	/**
	 * Each button gets this layer as its scrollLayer and a ChannelItem tag that onImageSelected
	 * reads back. Delete gets type "delete"; digit keys get type "safety", with their digit as the
	 * label and a matching image.
	 */
	public void setButtons(ArrayList<BSC_ImageView> buttons)
	{
		for (int i = 0; i < buttons.size() ; i++) 
		{ 
			buttons.get(i).useResIds = true;
			buttons.get(i).scrollLayer = this;
			 
			ChannelItem channelItem = new ChannelItem(); 
			channelItem.type = "safety";
			channelItem.soundPath = "/Data/sound/default_effect.mp3";
			
			if(deleteButton.equals(buttons.get(i)))
			{
				channelItem.type = "delete";
				buttons.get(i).setResourceIds(R.drawable.parental_btn_delete_off, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_0)).equals(buttons.get(i)))
			{		
				channelItem.label = "0";
				buttons.get(i).setResourceIds(R.drawable.big_0, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_1)).equals(buttons.get(i)))
			{
				channelItem.label = "1";
				buttons.get(i).setResourceIds(R.drawable.big_1, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_2)).equals(buttons.get(i)))
			{
				channelItem.label = "2";
				buttons.get(i).setResourceIds(R.drawable.big_2, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_3)).equals(buttons.get(i)))
			{
				channelItem.label = "3";
				buttons.get(i).setResourceIds(R.drawable.big_3, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_4)).equals(buttons.get(i)))
			{
				channelItem.label = "4";
				buttons.get(i).setResourceIds(R.drawable.big_4, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_5)).equals(buttons.get(i)))
			{
				channelItem.label = "5";
				buttons.get(i).setResourceIds(R.drawable.big_5, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_6)).equals(buttons.get(i)))
			{
				channelItem.label = "6";
				buttons.get(i).setResourceIds(R.drawable.big_6, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_7)).equals(buttons.get(i)))
			{
				channelItem.label = "7";
				buttons.get(i).setResourceIds(R.drawable.big_7, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_8)).equals(buttons.get(i)))
			{
				channelItem.label = "8";
				buttons.get(i).setResourceIds(R.drawable.big_8, -1);
			}
			else if(((View)layoutView.findViewById(R.id.parental_btn_9)).equals(buttons.get(i)))
			{
				channelItem.label = "9";
				buttons.get(i).setResourceIds(R.drawable.big_9, -1);
			}			
			buttons.get(i).setTag(channelItem);
		}
	}
	
	ArrayList<BSC_ImageView> buttons;
	
	BSC_ImageView deleteButton;
	TextView firstAnswerView;
	TextView secondAnswerView;
	TextView questionView;
	
	int firstFactor;
	int secondFactor;
	/**
	 * Product of the two factors, between 10 and 81, compared with the two typed digits in
	 * checkAnswer.
	 */
	int expectedAnswer;
	
	FrameLayout parentFrame;
	ParentalView selfView;
	Handler resultHandler;
	
	/**
	 * False between the second digit and the reset that follows a check.
	 */
	boolean inputEnabled;
}
