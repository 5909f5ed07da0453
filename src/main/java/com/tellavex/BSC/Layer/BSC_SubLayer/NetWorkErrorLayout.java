/*
 * Full-screen overlay telling the user the network is unavailable, with an icon chosen by where
 * the error arose and an OK button. Construction inflates the layout, stops touches from passing
 * through, and binds the images. Tapping OK reaches onImageSelected, which asks the current
 * SubLayer to remove this overlay; if the current layer is not a SubLayer, the tap does nothing.
 */
package com.tellavex.BSC.Layer.BSC_SubLayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.navigation.LayerNavigator;

public class NetWorkErrorLayout extends BSC_ScrollLayer {

	public NetWorkErrorLayout(Context context, String errType) {
		super(context, "NetWorkErrorLayout");
		
		this.context = context;
		// Match-parent size with zero margins makes the overlay cover its whole parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		params.leftMargin = 0;
		params.topMargin = 0;
		
		setLayoutParams(params);
		
		layoutView = LayoutInflater.from(context).inflate(R.layout.sublayer_networkerrorlayout, null, false);
		// Consumes every touch so the screen behind the overlay cannot be used.
		layoutView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}  
        });
		addView(layoutView);
		bindViews(errType);
	}

	@Override
	public void onImageSelected(BSC_ImageView imageView) {
		
		// A disabled overlay ignores taps.
		if(!isEnabled())
			return;
		
		if(imageView.getTag() == null)
			return;

		// Tags here are plain Strings, unlike the ChannelItem tags used by AllDownloadLayout.
		String type = (String)imageView.getTag();
		if(type.equals("image"))
			return;
		
		if(type.equals("close")) {
			if ( LayerNavigator.getinstance().currentLayer instanceof SubLayer ) {
				SubLayer sub = (SubLayer) LayerNavigator.getinstance().currentLayer;
				sub.removeNetworkErrorLayout();
			}
		}
	}

	public void bindViews(String errType) {

		BSC_ImageView imageView;
		
		imageView = (BSC_ImageView)layoutView.findViewById(R.id.sublayer_networkerror_bg);
		imageView.useResIds = true;
		// The same drawable for both states keeps the background unchanged when pressed.
		imageView.setResourceIds(R.drawable.player_pop_network, R.drawable.player_pop_network);

		// The book icon is the default and "movieplayer" picks the play icon; the big and small
		// icons share the chosen drawable.
		int resID = R.drawable.player_icon_book_down; 
		if(errType.equals("movieplayer")) {
			resID = R.drawable.player_icon_play_down;
		}
		
		imageView = (BSC_ImageView)layoutView.findViewById(R.id.sublayer_networkerror_icon_big);
		imageView.useResIds = true;
		imageView.setResourceIds(resID, resID);
		
		imageView = (BSC_ImageView)layoutView.findViewById(R.id.sublayer_networkerror_icon_small);
		imageView.useResIds = true;
		imageView.setResourceIds(resID, resID);
		
		imageView = (BSC_ImageView)layoutView.findViewById(R.id.sublayer_networkerror_ok);
		imageView.useResIds = true;
		// Only the OK button is tagged here, with "close", which onImageSelected matches to close
		// the overlay.
		imageView.scrollLayer = this;
		imageView.setResourceIds(R.drawable.player_pop_btn_network_ok_on, R.drawable.player_pop_btn_network_ok_press);
		imageView.setTag("close");
		
	}
}
