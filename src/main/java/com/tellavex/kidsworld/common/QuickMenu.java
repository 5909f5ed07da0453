/*
 * Builds the quick menu panel from an inflated layout, showing the signed-in profile or a login
 * button, the all-pass banner state and a new-event mark. Clicks are dispatched by the String tag
 * on the clicked view. Each accepted click disables the whole menu for 1500 ms so repeated taps
 * are dropped. Actions that pass through the parental gate hand NDKActivity a Handler whose
 * callback finishes the action when a message arrives. refresh rebuilds the profile, banner and
 * event state by running updateUserInfo again.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.LoginFlowManager;
import app.account.ProfileInfo;
import app.content.ButtonListenerHolder;
import app.content.ContentsViewManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.main.MainLayer;

import app.model.ChannelItem;

public class QuickMenu extends ConstraintLayout implements View.OnClickListener
{
	/**
	 * Registers this menu as the current button listener before inflating, so the layout's buttons
	 * can route clicks to onClick. parentalLayer is kept and registered as the "BSC_MainLayer"
	 * view for reward and purchase.
	 */
	public QuickMenu(Context context, BSC_ScrollLayer parentalLayer)
	{
		super(context);

		parentLayer = parentalLayer;
		
		ButtonListenerHolder.setCurrentButtonListener(this);
		LayoutInflater m_layoutInflater = LayoutInflater.from(context);
		
		contentView = m_layoutInflater.inflate(R.layout.quickmenulayout, this, false);
		
		addView(contentView);

		updateUserInfo();
	}

	/**
	 * Runs as the gate Handler's callback for "openevent". It disables the menu again, registers
	 * the menu as "BSC_MainLayer", opens the event, hides the new-event mark and removes the
	 * parental view.
	 */
	private boolean finishOpenEvent(Message msg) {
		disableBriefly();

		ContentsViewManager.getinstance().putView(this, "BSC_MainLayer");
		LayerNavigator.getinstance().openEvent(this, null);

		View newMark = contentView.findViewById(R.id.quickmenu_event_newmark);
		newMark.setVisibility(GONE);

		NDKActivity.removeParentalView();
		return false;
	}

	/**
	 * Login-popup confirm for reward. It sets progressState to 1 before starting login with true,
	 * the same steps as the "signup" tap.
	 */
	private static void onLoginConfirmReward(DialogInterface dialog, int which) {
		LoginFlowManager.getInstance().progressState = 1;
		NDKActivity.callkakaologin(true);
	}

	private static void onLoginConfirmMileage(DialogInterface dialogInterface, int i)
	{
		LoginFlowManager.getInstance().progressState = 1;
		NDKActivity.callkakaologin(true);
	}

	/**
	 * Gate callback for "mall": removes the shared parental view if present, then opens the shop
	 * page.
	 */
	private static boolean onMallMessage(Message msg)
	{
		if(NDKActivity.m_ParentalView!=null)
		{
			NDKActivity.BSC_Activity.mainFrame.removeView(NDKActivity.m_ParentalView);
			NDKActivity.m_ParentalView = null;
		}
		KidsWORLDGGHelper.openWeburlLink("https://m.shop.example/");
		return false;
	}

	void updateUserInfo()
	{
		// A token is kept only when it comes with a non-empty active profile ID whose profile is
		// valid. An invalid profile also resets the active profile to "" and "-1". In either
		// failing case the token is cleared, so the panel below shows the login button.
		boolean validProfile = false;
		ProfileInfo userProfile = null;
		if(AppUtils.UserSession.hasAccountToken()) {
			if(!AppUtils.UserSession.getActiveProfileId().isEmpty()) {
				userProfile = AppUtils.UserSession.getUserProfileInfo();
				if(userProfile.valid) {
					validProfile = true;
				} else {
					LoginFlowManager.getInstance().setActiveProfile("", "-1");
				}
			}

			if(!validProfile)
				AppUtils.UserSession.setAccountToken("");
		}

		TextView nameText = (TextView)contentView.findViewById(R.id.nameText);
		TextView haveagoodday_txt = (TextView)contentView.findViewById(R.id.quickmenu_haveagoodday_txt);
		Button loginButton = (BSC_Button)contentView.findViewById(R.id.loginButton);
		ImageView profileImage = (ImageView)contentView.findViewById(R.id.profileImage);
		if (validProfile) {
			profileImage.setVisibility(View.VISIBLE);
			haveagoodday_txt.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			profileImage.setImageResource(LoginFlowManager.getInstance().characterIconResId(R.drawable.quick_btn_login_img, userProfile.character));
			String nickname = userProfile.nickname;
			// Names longer than five characters are cut to five plus "...", then "!" is added:
			// "Pumpkin" becomes "Pumpk...!" and "Sam" becomes "Sam!".
			if(nickname.length() > 5) {
				nickname = nickname.substring(0, 5) + "...";
			}
			nickname += "!";
			nameText.setText(nickname);
		} else {
			profileImage.setImageResource(R.drawable.quick_btn_login_img);
			haveagoodday_txt.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		}

		BSC_Button bannerButton = (BSC_Button)contentView.findViewById(R.id.bannerButton);	
		// Holding "all_pass_type1" swaps the banner for the VIP image and disables it, so it
		// cannot be tapped.
		if( NativeMethod.getAllPassName().contains("all_pass_type1") )
		{
			bannerButton.setBackgroundResource(R.drawable.quickmenu_allpass_vip);
			bannerButton.setEnabled(false);
		}
		else
		{
			bannerButton.setBackgroundResource(R.drawable.quickmenu_allpass_banner);
			bannerButton.setEnabled(true);
		}

		ImageView neweventmark = (ImageView) contentView.findViewById(R.id.quickmenu_event_newmark);
		// Only the exact string "true" shows the mark; a missing preference reads as "".
		String neweventshow = KidsWORLDGGHelper.getPreferences("neweventshow", "");
		if (neweventshow.equals("true")) {
			neweventmark.setVisibility(View.VISIBLE);
		} else {
			neweventmark.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// False for 1500 ms after any accepted click.
		if (isEnabled() == false) {
			return;
		}

		// Only views tagged with a String are menu actions; any other click is ignored without
		// disabling the menu.
		if (v == null || v.getTag() == null || (v.getTag() instanceof String) == false) {
			return;
		}

		// The menu is disabled before dispatch, so even a tag with no matching case locks it for
		// 1500 ms.
		disableBriefly();

		String clickTag = (String)v.getTag();
		switch (clickTag) {
			case "setting":
				NDKActivity.callparentallayer();
				break;
			case "mall": {
				Handler callback = new Handler(msg -> onMallMessage(msg));
				NDKActivity.callparentallayer_customhandler(callback);
				break;
			}
			case "login":
				LoginFlowManager.getInstance().startKakaoLogin();
				break;
			case "signup":
				LoginFlowManager.getInstance().progressState = 1;
				NDKActivity.callkakaologin(true);
				break;
			case "info": {
				ChannelItem item = new ChannelItem();
				item.type = "openevent";
				item.targetPath = "file:///android_asset/Dummy/info/index.html";
				ContentsViewManager.getinstance().handleAction(item, null);
				break;
			}

			case "reward": {
				// Reward and mileage both need a connection and a login. Offline they show dialog
				// 12, and when logged out they show a login popup whose confirm starts login.
				if (NDKActivity.mNdkNetWork.isConnected() == false) {
					NDKActivity.ShowDialog("recommend_page_to_download_layer", 12, -1);
				} else if (AppUtils.UserSession.isLogin()) {
					ContentsViewManager.getinstance().putView(parentLayer, "BSC_MainLayer");
					LayerNavigator.getinstance().showLayer("bsc_reward_layer", null);
				} else {
					KidsWORLDGGHelper.showNeedLoginPopup((di, i) -> onLoginConfirmReward(di, i));
				}
				break;
			}

			case "close":
			case "outside":
				NDKActivity.BSC_Activity.onBackPressed();
				break;
			case "openevent": {
				Handler callback = new Handler(msg -> finishOpenEvent(msg));
				NDKActivity.callparentallayer_customhandler(callback);
				break;
			}
			case "mileage": {
				if (NDKActivity.mNdkNetWork.isConnected() == false) {
					NDKActivity.ShowDialog("recommend_page_to_download_layer", 12, -1);
				} else if (AppUtils.UserSession.isLogin()) {
					// Over a MainLayer, mileage goes through that layer's registerParentalHandler;
					// from any other layer the mileage layer is shown directly.
					if (parentLayer != null && parentLayer instanceof MainLayer) {
						MainLayer mainLayer = (MainLayer) parentLayer;
						mainLayer.registerParentalHandler();
					} else {
						LayerNavigator.getinstance().showLayer("bsc_mileage_layer", null);
					}
				} else {
					KidsWORLDGGHelper.showNeedLoginPopup((di, i) -> onLoginConfirmMileage(di, i));
				}
				break;
			}
			case "purchase": {
				ContentsViewManager.getinstance().putView(parentLayer, "BSC_MainLayer");
				LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);
				break;
			}
		}
	}	

	private boolean enableAfterDelay(Message msg)
	{
		setEnabled(true);
		return false;
	}
	
	/**
	 * Each call posts its own re-enable. A second call within 1500 ms therefore does not extend
	 * the lock: for "openevent" the menu is re-enabled 1500 ms after the click, not after
	 * finishOpenEvent.
	 */
	public void disableBriefly()
	{
		setEnabled(false);
		Handler handler = new Handler(msg -> enableAfterDelay(msg));
		handler.sendEmptyMessageDelayed(0, 1500);
	}

	private final BSC_ScrollLayer parentLayer;

	View contentView;

	public void refresh() {
		updateUserInfo();
	}
}
