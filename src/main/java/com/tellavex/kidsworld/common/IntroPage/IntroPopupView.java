/*
 * Shows a looping, auto-advancing intro pager the first time and otherwise finishes at once. Its
 * six pages begin and end with copies of the end pages. When a copy is selected, the page callback
 * jumps to its real twin, and every selection recolors the layer and updates the four indicators.
 * Four handlers share the pager: one auto-advances three seconds after scrolling settles, one
 * re-enables input half a second after a button move, one makes the copy jump, and one finishes by
 * registering push, handing off navigation and storing the seen flag.
 */
package com.tellavex.kidsworld.common.IntroPage;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;

import java.util.ArrayList;
import java.util.List;

import app.account.LoginFlowManager;
import app.content.ButtonListenerHolder;
import app.navigation.LayerNavigator;
import push.PushRegistration;

public class IntroPopupView extends BSC_ScrollLayer implements View.OnClickListener {
	/**
	 * When this preference reads "true", initViews skips the pager and finishes at once; the
	 * finish handler writes it.
	 */
	public final String introPrefKey = "view_intropopup";

	public ViewPager2 pager;

	ArrayList<ImageView> pageIndicators;
	List<IntroPageData> introDataList;

	Handler pageChangeHandler;
	Handler autoScrollHandler;
	Handler inputEnableHandler;
	Handler finishHandler;

	public IntroPopupView(Context context) {
		super(context, "IntroLayer");

		// Created before initViews runs, because initViews queues the first auto-advance on this
		// handler; the message is dropped once the pager is disabled.
		autoScrollHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(inputEnableHandler == null || pager == null || pager.isEnabled() == false)
					return false;

				moveNext();

				return false;
			}
		});

		inputEnableHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				pager.setUserInputEnabled(true);

				return false;
			}
		});

		ButtonListenerHolder.setCurrentButtonListener(this);
		KidsWORLDGGHelper.hideProgressLoading();
		initViews();
	}

	/**
	 * Pages 1 to 4 are the real ones; page 0 repeats page 4 and page 5 repeats page 1, giving the
	 * pager a copy to scroll onto at each end.
	 */
	private List<IntroPageData> getIntroViewDataList() {
		List<IntroPageData> retList = new ArrayList<>();
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_4, R.drawable.welcome_start_txt_4, Color.rgb(127, 226, 226)));
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_1, R.drawable.welcome_start_txt_1, Color.rgb(255, 221, 41)));
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_2, R.drawable.welcome_start_txt_2, Color.rgb(255, 178, 175)));
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_3, R.drawable.welcome_start_txt_3, Color.rgb(156, 219, 250)));
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_4, R.drawable.welcome_start_txt_4, Color.rgb(127, 226, 226)));
		retList.add(new IntroPageData(R.drawable.welcome_start_bg_1, R.drawable.welcome_start_txt_1, Color.rgb(255, 221, 41)));

		return retList;
	}

	void moveNext() {
		// Disabled user input works as a lock: a second call within 500 ms is ignored, so taps and
		// auto-advance cannot stack page moves.
		if(!pager.isUserInputEnabled())
			return;

		pager.setUserInputEnabled(false);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		inputEnableHandler.sendEmptyMessageDelayed(0, 500);
	}

	void movePrevious() {
		if(!pager.isUserInputEnabled())
			return;

		pager.setUserInputEnabled(false);
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		inputEnableHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Relies on finishHandler, which initViews creates first, so it can also run from inside
	 * initViews; a disabled pager makes pending auto-advance and jump messages return without
	 * moving.
	 */
	public void completeIntro(){
		KidsWORLDGGHelper.showProgressLoading(100);

		if (pager != null)
			pager.setEnabled(false);

		setEnabled(false);

		finishHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() == null || (v.getTag() instanceof String == false))
			return;

		String szTag = (String)v.getTag();
		if(szTag.equals("ok")){
			applyPushAgreement();
			completeIntro();
		}
		else if(szTag.equals("login")){
			// Login needs the network, so offline it shows a dialog and returns before push
			// consent is sent.
			if(!NDKActivity.mNdkNetWork.isConnected()){
				NDKActivity.ShowDialog("notconnect_network", 0, -1);
				return;
			}

			applyPushAgreement();
			NDKActivity.callkakaologin(true);
		}
		else if(szTag.equals("prev")){
			movePrevious();
		}
		else if(szTag.equals("next")){
			moveNext();
		}
	}

	void applyPushAgreement(){
		if(!NDKActivity.mNdkNetWork.isConnected())
			return;

		// Consent counts as given unless the stored value is exactly "false", so the empty default
		// reads as agreement.
		boolean pushagree = !KidsWORLDGGHelper.getPreferences("pushagree", "").equals("false");
		LayerNavigator.getinstance().updateServerValue(pushagree, null);
	}

	void initViews() {
		// Created first so that completeIntro, called below when the intro was already seen, has a
		// handler to post to.
		finishHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				PushRegistration.sendRegistrationToServer();
				LoginFlowManager.getInstance().currentLayer = null;
				LayerNavigator.getinstance().handlePushType();
				KidsWORLDGGHelper.writePreferences(introPrefKey, "true", "");

				return false;
			}
		});

		introDataList = new ArrayList<>();

		layoutView = LayoutInflater.from(context).inflate(R.layout.introlayout, null, false);
		addView(layoutView);

		pageIndicators = new ArrayList<>();
		pageIndicators.add((ImageView)layoutView.findViewById(R.id.introview_indi_index_1));
		pageIndicators.add((ImageView)layoutView.findViewById(R.id.introview_indi_index_2));
		pageIndicators.add((ImageView)layoutView.findViewById(R.id.introview_indi_index_3));
		pageIndicators.add((ImageView)layoutView.findViewById(R.id.introview_indi_index_4));

		pageChangeHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(pager == null || pager.isEnabled() == false)
					return false;

				// msg.what carries the target page; the jump is not animated, so the swap from
				// copy to real page does not scroll visibly.
				pager.setCurrentItem(msg.what, false);

				return false;
			}
		});

		pager = layoutView.findViewById(R.id.introview_pager);

		if (!KidsWORLDGGHelper.getPreferences(introPrefKey, "").equals("true")) {
			introDataList = getIntroViewDataList();
			pager.setAdapter(new IntroPagerAdapter(introDataList));
			pager.setCurrentItem(1, false);
			setPageIndiIcon(1);
			layoutView.setBackgroundColor(introDataList.get(1).backgroundColor);
			pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageScrollStateChanged(int state) {
					super.onPageScrollStateChanged(state);

					// State 0 is idle: once scrolling settles, the next auto-advance is queued
					// three seconds out, and any drag or settling cancels the queued one, so the
					// timer restarts after every move.
					if (state == 0)
						autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
					else {
						if (autoScrollHandler.hasMessages(0))
							autoScrollHandler.removeMessages(0);
					}
				}

				@Override
				public void onPageSelected(int position) {
					int overridePos = position;

					// The first and last pages are copies of the end pages; jump to the matching real page
					if (position == 0) {
						// With six pages, landing on page 0 targets page 4 and landing on page 5
						// targets page 1.
						overridePos = pager.getAdapter().getItemCount() - 2;
					} else if (position == pager.getAdapter().getItemCount() - 1)
						overridePos = 1;

					super.onPageSelected(position);

					if (overridePos != position)
						pageChangeHandler.sendEmptyMessageDelayed(overridePos, pager.getScrollBarFadeDuration());

					// Uses position rather than overridePos; each copy shares its real page's
					// color, so the result is the same.
					layoutView.setBackgroundColor(introDataList.get(position).backgroundColor);
					setPageIndiIcon(position);
				}
			});

			autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
		}
		else {
			setVisibility(View.GONE);
			completeIntro();
		}
	}

	void setPageIndiIcon(int index) {
		// Copy pages leave the indicators unchanged until the jump selects the real page. For
		// example, index 2 lights indicator 1 and turns the other three off.
		if(index == pager.getAdapter().getItemCount() - 1 || index == 0)
			return;

		for (int i = 0; i < pageIndicators.size(); i++) {
			ImageView iconImageView = pageIndicators.get(i);

			if (i == index - 1)
				iconImageView.setImageResource(R.drawable.welcome_indi_on);
			else
				iconImageView.setImageResource(R.drawable.welcome_indi_off);
		}
	}
}
