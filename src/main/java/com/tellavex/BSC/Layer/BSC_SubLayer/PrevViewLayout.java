/*
 * Overlay placed at a given rectangle over preview content, inviting the user to unlock it. In
 * "bmaviewer" mode, taps on the background or the message open the coin popup; otherwise a tap on
 * the message starts a purchase. A purchase checks the network, removes this overlay from the
 * current SubLayer, installs a handler on that layer that opens the purchase layer, and stops the
 * video. The locked flag, set once a purchase begins, makes later taps do nothing.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.navigation.LayerNavigator;

import app.content.ContentsViewManager;
import app.content.SoundPlayer;

public class PrevViewLayout extends BSC_ScrollLayer {

	FrameLayout background;
	TextView messageText;
	/**
	 * Set by lockAndPause and never cleared here, so the overlay stays inert afterwards.
	 */
	boolean locked = false;
	public PrevViewLayout(Context context, String layerType, Rect rect) {
		super(context, "PreviewLayout");
		
		this.context = context;
		// Size and position come from the rect: a rect from (100,50) to (400,250) gives a 300 by
		// 200 overlay at margins 100 and 50.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (rect.width(), rect.height());
		
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		
		setLayoutParams(params);
		
		layoutView = LayoutInflater.from(context).inflate(R.layout.sublayer_previewlayout, null, false);
		addView(layoutView);
		
		background = (FrameLayout)layoutView.findViewById(R.id.preview_bg);
		messageText = (TextView)layoutView.findViewById(R.id.preview_txt);

		if(layerType.equals("bmaviewer")) {
			
			String str = NDKActivity.getLocalizedString("interactionpreview");
			SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
			
		    // Opaque yellow on the first four characters of the localized text.
		    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xffffff00);
		    spannableString.setSpan(foregroundSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
			
			messageText.setText(spannableString);
			
			background.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only on ACTION_UP but returns true for every event, so the whole
					// gesture is consumed.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						if(locked)
							return true;
						SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
						LayerNavigator.getinstance().showCoinPopup();
					}
					return true;
				}  
	        });
		}
		
		messageText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(locked)
						return true;
					SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
					// The layer type decides between the coin popup and a purchase.
					if(layerType.equals("bmaviewer")) {
						LayerNavigator.getinstance().showCoinPopup();
					} else {
						startPurchase();
					}
				}
				return true;
			}  
        });
	}

	@Override
	public void onImageSelected(BSC_ImageView imageView) {
		if(imageView.getTag() == null)
			return;
		
		String type = (String)imageView.getTag();
		if(type.equals("image"))
			return;
	}

	public void lockAndPause() {
		locked = true;
		// Removing the overlay and showing thumbnail controls happen only when the current layer
		// is a SubLayer; locked is set either way.
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
			((SubLayer)LayerNavigator.getinstance().currentLayer).removePrevViewLayout();
			((SubLayer)LayerNavigator.getinstance().currentLayer).showThumbControls();
		}
	}

	public void startPurchase() {
		// Without a network a dialog is shown and nothing is locked.
		if(!NDKActivity.mNdkNetWork.isConnected()) {
			NDKActivity.ShowDialog("notconnect_network", 0, -1);
			return;
		}

		lockAndPause();
		((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				ContentsViewManager.getinstance().putView(LayerNavigator.getinstance().currentLayer, LayerNavigator.getinstance().currentPage);
				LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);
				return false;
			}
		});
		((SubLayer)LayerNavigator.getinstance().currentLayer).stopVideo();
	}
	
	/**
	 * Exposes the message text view.
	 */
	public TextView getTextView() {
		return messageText;
	}
}
