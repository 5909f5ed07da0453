/*
 * Boots the app in this activity and routes its global back key, audio focus, pause/resume and
 * progress dialog handling. Startup enforces one running instance, checks free disk space, wires
 * the sound manager, GL view and interface frame, requests audio focus and installs the Picasso
 * singleton; initRuntime then shows the update layer. Back presses branch on the shared
 * AppConstants.CUR_DISPLAY_STATUS and on LayerNavigator's current layer. Pause and resume are
 * paired through isPause and pauseStartTime, and resume waits for unlock when the keyguard is
 * shown. Progress dialogs change only through progressHandler messages, with scrollResumeHandler
 * as a timed fallback.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.DialogHelper;
import Bluepin.lib.InterfaceFrame;
import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;
import Bluepin.lib.SoundManager;

import app.account.LoginFlowManager;
import app.content.ResourceDatabaseHelper;
import app.core.AppConstants;
import app.core.AudioRecorder;
import app.core.ScreenMetrics;
import app.core.StorageUtil;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Layer.BSC_UpdateLayer.UpdateLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import media.stream.DownloadTask;

import timer.KidsTimer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.bma5.lib.Cocos2dxActivity;

public class DreamWorld extends NDKActivity  {

	/**
	 * Holds the elapsedRealtime of the last accepted back press; -1 at start so the first press
	 * passes the 500 ms debounce.
	 */
	long lastBackPressTime;	
	/**
	 * Holds the what code of the last message progressHandler handled, so code 2 can skip
	 * re-showing a dialog that is already up.
	 */
	public int lastProgressType;
	/**
	 * Non-null only while onResume waits for unlock; both onResume and the receiver itself
	 * unregister and null it, so it is never registered twice.
	 */
	UserPresentReceiver userPresentReceiver; //Receiving unlocking events
	/**
	 * Stays true from the first back press that shows the "return_container" hint until the second
	 * press or the 3-second reset.
	 */
	private boolean exitHintShown = false;  // Exit Hint
	/**
	 * Any message clears the flag; callers remove message 0 before posting, so only the newest
	 * 3-second timer can fire.
	 */
	private final Handler exitHintHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			exitHintShown = false; // 상태 초기화
			return false;
		}
	});
	// Transient focus loss (calls, notifications, etc.) pauses playback; regaining focus resumes it.
	final android.media.AudioManager.OnAudioFocusChangeListener focusChangeListener =
		focusChange -> handleAudioFocusChange(focusChange);
	/**
	 * Built only on API 26 and above in onCreate; resumeFromPause reuses it and falls back to the
	 * listener-based calls while it is null.
	 */
	AudioFocusRequest focusRequest;

	/**
	 * Only transient loss and full gain are acted on; other focus changes are ignored.
	 */
	private void handleAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			AudioFocusLost();
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			AudioFocusGain();
		}
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.black);
		lastBackPressTime = -1;
		lastProgressType = -1;
		userPresentReceiver = null;
		pauseStartTime = System.currentTimeMillis();
		// Blocks multiple running programs
		if(BSC_Activity != null){
			// BSC_Activity is the static field assigned just below, so a non-null value means an
			// earlier onCreate already ran in this process; the process is killed rather than
			// running a second copy.
			Process.killProcess(Process.myPid());
			return;
		}
		BSC_Activity = this;
		// Check available storage
		if (AppUtils.DeviceState.isDiskSpaceLow()) {
			// The dialog callback exits through onDiskSpaceLowExit, and returning here leaves the
			// rest of setup undone.
			ShowDialogFromJava(getString(R.string.cantplaykakaokidsbymemory), 2, "ACTION", (code) -> onDiskSpaceLowExit(code), true);
			return;
		}
		// Screen metrics must be read before the GL layout params below, which use longSide and
		// shortSide.
		ScreenMetrics.getinstance().updateFromDisplay(BSC_Activity.getWindowManager().getDefaultDisplay());
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		mainFrame.setLayoutParams(param);
		if(getSoundManager() == null){
			// The WeakReference is unwrapped at once with get(), so the setter receives the
			// SoundManager itself.
			setSoundManager(new WeakReference<SoundManager>(new SoundManager(BSC_Activity, BSC_Activity.mainFrame) {

				@Override
				public void setStartPage(final int nPageCount, final int nMainPageCount, final boolean animated) {
					
					super.setStartPage(nPageCount, nMainPageCount, animated);
					// After the base page setup, the camera's layout handler gets message 4 when
					// the native page type is 14, and message 1 otherwise.
					getNDKCamera().getLayoutHandler().sendEmptyMessage(NativeMethod.getCurrentPageType() == 14 ? 4 : 1);
				}
				
				@Override
				public void resetAllKeepLoop() {
					
					super.resetAllKeepLoop();
					DreamWorld.this.onpageEnd();
				}
			}).get());
		}
		try{
			// The GL view stays hidden until initRuntime makes it visible at the end of startup.
			BSC_Activity.mGLSurfaceView.setVisibility(View.GONE);
			getNDKGlview().setGlView(BSC_Activity.mGLSurfaceView);
			LayoutParams gLparam = new LayoutParams((int) ScreenMetrics.getinstance().longSide, (int) ScreenMetrics.getinstance().shortSide);
			gLparam.gravity = Gravity.TOP|Gravity.START;
			gLparam.topMargin = 0;
			gLparam.leftMargin = (int) ScreenMetrics.getinstance().scaleForLongSide(2000);
			getNDKGlview().getGlView().setLayoutParams(gLparam);
			InterfaceFrame.reset_instance();
			// The interface frame is recreated and added as the topmost child of mainFrame, then
			// hidden right after.
			BSC_Activity.mainFrame.addView(InterfaceFrame.createinstance(getApplicationContext()), BSC_Activity.mainFrame.getChildCount());
			InterfaceFrame.getinstance().setVisibility(View.GONE);
		}catch (Exception e2) {
			DialogHelper.al_dlg = null;
			// Any failure while wiring the views ends in an error dialog whose callback exits the
			// program, so startup stops here.
			ShowDialogFromJava("exitbyerror", 2, "Action", (code) -> onErrorExit(code), false);
			return;
		}
		AudioManager am = (AudioManager) BSC_Activity.getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AudioAttributes build = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(build)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(focusChangeListener)
					.build();
			// Abandoning before requesting makes the request start from a clean state;
			// resumeFromPause repeats the same pair. With delayed gain accepted, the gain can
			// arrive later through the listener.
			am.abandonAudioFocusRequest(focusRequest);
			am.requestAudioFocus(focusRequest);
		} else {
			am.abandonAudioFocus(focusChangeListener);
			// Before API 26 the listener-based calls are used, on the music stream.
			am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		// initialize Picasso instance
		Picasso.Builder imageLoaderBuilder = new Picasso.Builder(DreamWorld.this);
		// Picasso sizes this cache from the device memory available to the app.
		LruCache memoryCache = new LruCache(DreamWorld.this);
		imageLoaderBuilder.memoryCache(memoryCache);
		// Picasso lets the singleton be set only once per process, which the single-instance check
		// above keeps true.
		Picasso.setSingletonInstance(imageLoaderBuilder.build());
		memoryCache.clear();
		initRuntime();
	}

	/**
	 * Runs only once every startup check has passed: billing and camera init, the connectivity
	 * receiver, learning data, then the GL view is shown and the update layer becomes the first
	 * layer.
	 */
	private void initRuntime() {
		InitIabUtil();
		getNDKCamera().initCamera();
		// Stop video download when switching to a mobile network during playback without LTE permission
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Acts only in status 1002 with a SubLayer current, the "networklteok" preference
				// not "true", and a connected network that is not WIFI; only then, and only if the
				// video's download task is still unfinished, does the sub layer show its download
				// dialog.
				if (AppConstants.CUR_DISPLAY_STATUS == 1002 && LayerNavigator.getinstance().currentLayer != null
						&& LayerNavigator.getinstance().currentLayer instanceof SubLayer
						&& !StorageUtil.getPreferences("networklteok", "").equals("true") && mNdkNetWork.isConnected()
						&& !mNdkNetWork.getNetworkType().equals("WIFI")) {
					VideoView_K vdo = PlayerResources.vdo;
					if (vdo != null) {
						DownloadTask task = vdo.downloadTask;
						if (task != null && !task.finished) {
							((SubLayer) LayerNavigator.getinstance().currentLayer).showLteDownloadDialog(null);
						}
					}
				}
			}
		}, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		sendlearndata();
		mGLSurfaceView.setVisibility(View.VISIBLE);
		LayerNavigator.getinstance().showLayer("BSC_UpdateLayer", null);
	}
	

	/**
	 * Replaces any showing dialog with a new LoadingDialog stored in progress, and type 2 also
	 * calls layoutMessage. Outside status 1002 a 30-second scrollResumeHandler message is queued
	 * as a fallback; the next progressHandler message cancels it.
	 */
	public void showProgress(final int progrsstype, String disPlayText) {
		// Fallback: hide the progress after 30 seconds unless in playback state
		if(AppConstants.CUR_DISPLAY_STATUS != 1002)
			scrollResumeHandler.sendEmptyMessageDelayed(0, 30000);

		if(progress != null && progress.isShowing()){
			progress.dismiss();
		}

		try{
			LoadingDialog dialog = progress = LoadingDialog.dialogShow(this, disPlayText, () -> { /*no-op*/ });
			if(progrsstype == 2){
				dialog.layoutMessage();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void toggleprogressImpl(int iVal){
		// Progress changes are passed to progressHandler, so they run on the looper of the thread
		// that created the activity.
		progressHandler.sendEmptyMessage(iVal);
	}

	/**
	 * 백버튼 클릭
	 */
	@Override
	public void onBackPressed() {
			// Presses within 500 ms of the last accepted one are dropped: accepted at 10,000 ms,
			// one at 10,300 is ignored, one at 10,600 is accepted.
			long cur = SystemClock.elapsedRealtime();
		
		if (cur - lastBackPressTime < 500) {  //backpress
			return;
		}
		// The time is stored before the loading-dialog check, so a press swallowed by that dialog
		// still starts a new 500 ms window.
		lastBackPressTime = SystemClock.elapsedRealtime();  // backpress Time
		// Ignore the back key while the loading dialog is showing
		if(LoadingDialog2.getInstance() != null && LoadingDialog2.getInstance().isShowing())
			return;

		// Each case handles one display status; statuses not listed do nothing on back.
		switch (AppConstants.CUR_DISPLAY_STATUS) {
			case 1000:  //Main Backkey Click
				// Remove the QuickMenu when it is the top view
				if (m_QuickMenu != null && (mainFrame.indexOfChild(m_QuickMenu)	== mainFrame.getChildCount() - 1 ||
						(mainFrame.getChildAt(mainFrame.getChildCount() - 1).toString().contains("Progress") &&
								mainFrame.indexOfChild(m_QuickMenu) == mainFrame.getChildCount() - 2))) {
					// The quick menu is removed when it is the last child of mainFrame, or second
					// to last under a child whose toString contains "Progress".
					removeQuickMenu();
				}else if (_CoinPopup != null) { // Remove the coin popup
					KidsWORLDGGHelper.removeCoinPopup();
				} else if (LoginFlowManager.getInstance().currentLayer != null) {
					if (LayerNavigator.getinstance().pendingLoad) {
						// Clears the pending load, calls canClose on the current layer without
						// using its result, and 100 ms later brings the login flow's root frame to
						// the front.
						LayerNavigator.getinstance().pendingLoad = false;
						((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).canClose();
						new Handler(msg -> bringScrollLayerToFront(msg)).sendEmptyMessageDelayed(0, 100);
					} else if (!LoginFlowManager.getInstance().onBackPressed())
						LoginFlowManager.getInstance().resetLayers();
				} else if (m_ParentalView != null) { // Remove the ParentalView
					removeParentalView();
				} else if (LayerNavigator.getinstance().loading) {
					// While a layer is loading, the key is ignored.
					return;
				} else if (!LayerNavigator.getinstance().loading && LayerNavigator.getinstance().currentLayer != null) {
					// A layer shown less than 200 ms ago ignores the key.
					if (SystemClock.elapsedRealtime() - ((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).startTime < 200)
						return;

					if (((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).canClose()) {
						// Status 9999 makes a back press within the next 4 seconds exit, or remove
						// the quick menu if one is up. resetDisplayStatus restores 1000 only if
						// the status is still 9999, so a status changed in the meantime is kept.
						AppConstants.CUR_DISPLAY_STATUS = 9999;
						ShowDialog(getLocalizedString("toast_exit"), 4, -1);
						new Handler().postDelayed(() -> resetDisplayStatus(), 4000);
					}
				}
				break;
			case 1001:
				// In status 1001 only a SubLayer in thumbnail fullscreen reacts to back.
				if (!(LayerNavigator.getinstance().currentLayer instanceof SubLayer) || !((SubLayer) LayerNavigator.getinstance().currentLayer).isThumbFullscreen)
					return;

				// The first press shows the hint and starts a 3-second timer; a second press
				// before it fires cancels it and calls onPlaybackResumed on the sub layer.
				if(!exitHintShown) {
					exitHintShown = true;
					ShowDialog(getLocalizedString("return_container"), 4, -1);
					exitHintHandler.removeMessages(0);
					exitHintHandler.sendEmptyMessageDelayed(0, 3000); // Reset the hint after 3 seconds
				}else {
					exitHintHandler.removeMessages(0);
					exitHintShown = false;
					((SubLayer) LayerNavigator.getinstance().currentLayer).onPlaybackResumed();
				}
				break;
			case 1002:
				// With the kids lock on, back only shows a message.
				if (LayerNavigator.getinstance().currentLayer instanceof SubLayer && ((SubLayer) LayerNavigator.getinstance().currentLayer).kidsLockOn) {
					ShowDialog("kidslock_is_on", 4, -1);
					return;
				} else if (!(LayerNavigator.getinstance().currentLayer instanceof SubLayer) || PlayerResources._playercontrollayout == null)
						return;

				// Outside fullscreen, after a 500 ms guard since the layer started, back goes to
				// PlayerControlLayout. In fullscreen the same two-press hint as in 1001 applies,
				// but the second press restores the player controls.
				if (!((SubLayer) LayerNavigator.getinstance().currentLayer).isThumbFullscreen) {
					if (SystemClock.elapsedRealtime() - ((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).startTime < 500)
						return;

					exitHintShown = false;
					PlayerControlLayout.onBackPressed();
				} else {
					if (!exitHintShown) {
						exitHintShown = true;
						ShowDialog(getLocalizedString("return_container"), 4, -1);
						exitHintHandler.removeMessages(0);
						exitHintHandler.sendEmptyMessageDelayed(0, 3000); // Reset the hint after 3 seconds
					} else {
						exitHintHandler.removeMessages(0);
						exitHintShown = false;
						PlayerResources._playercontrollayout.restoreControls();
					}
				}
				break;
			case 1005:  // 광고 화면에서 백버튼 클릭 시
				// Both the ad view and the web view are handled on the UI thread.
				BSC_Activity.runOnUiThread(DreamWorld::hideAdView);
				break;
			case 1006:
				BSC_Activity.runOnUiThread(() -> removeWebViewFromFrame());
				break;
			case 9999: // 종료 팝업 표시 중
				// A back press while the exit message is up removes the quick menu if present, and
				// otherwise exits.
				if(m_QuickMenu != null){
					removeQuickMenu();
				}else {
					exitProgram();
				}
				break;
		}
	}
	/**
	 * CUR_DISPLAY_STATUS 초기화
	 */
	private static void resetDisplayStatus(){
		if(AppConstants.CUR_DISPLAY_STATUS == 9999) {
			AppConstants.CUR_DISPLAY_STATUS = 1000;
		}
	}
	/**
	 * 광고 페이지 숨기기
	 */
	private static void hideAdView(){
		KidsWORLDGGHelper.adView.handleBack();
	}
	/**
	 * CustomWebView 제거 작업
	 */
	private static void removeCustomWebView() {
		// Runs 50 ms after detachWebView returns true: removes the view, clears the static
		// reference and resets the layer state.
		BSC_Activity.mainFrame.removeView(KidsWORLDGGHelper.customWebView);
		KidsWORLDGGHelper.customWebView = null;
		LayerNavigator.getinstance().resetLayerState();
	}
	/**
	 * Activity의 Frame에서 WebView 탐색 후 제거
	 */
	private void removeWebViewFromFrame() {
		// With no static reference, the first CustomWebView child of mainFrame is removed and the
		// layer state is reset. With a reference whose detachWebView returns false, nothing more
		// happens.
		if (KidsWORLDGGHelper.customWebView == null) {
			for(int i=0; i<mainFrame.getChildCount(); i++){
				try {
					if (mainFrame.getChildAt(i) instanceof CustomWebView) {
						mainFrame.removeView(mainFrame.getChildAt(i));
						break;
					}
				} catch (Exception e) {
					// ignored
				}
			}
			LayerNavigator.getinstance().resetLayerState();
			return;
		}

		if(KidsWORLDGGHelper.customWebView.detachWebView()){
			new Handler().postDelayed(DreamWorld::removeCustomWebView, 50);
		}
	}

	@Override
	public void AudioFocusLost() {
		// Clearing the flag lets the next gain be handled. The player, its controls and
		// unlocksleep are touched only when a player exists.
		isAudioFocus = false;
		if(PlayerResources.vdo != null && PlayerResources.vdo.player != null){
			PlayerResources.vdo.player.setPlayWhenReady(false);
			if(PlayerResources._playercontrollayout != null)
				PlayerResources._playercontrollayout.pauseIfPlaying();
			unlocksleep();
		}
		super.AudioFocusLost();
	}
	/**
	 * FOCUS 얻기
	 */
	@Override
	public void AudioFocusGain(){
		// Gain is ignored in the background or when focus is already held. Playback restarts, with
		// its progress timer, only if the control layout is not user-paused.
		if(!AppUtils.isAppInForeground(this)) // 앱이 포그라운드가 아니라면
			return;

		if(isAudioFocus) // 이미 오디오가 FOCUS 상태라면
			return;

		isAudioFocus = true;
		if(PlayerResources.vdo != null) {
			if(PlayerResources._playercontrollayout != null) {
				if(PlayerResources.vdo.player != null && !PlayerResources._playercontrollayout.isPaused) {
					PlayerResources.vdo.player.setPlayWhenReady(true);
					PlayerResources.vdo.startProgressTimer();
				}
			}
		}
		super.AudioFocusGain();
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{	
		// Back is sent to onBackPressed on key up and consumed; every other event, including
		// back's key down, goes to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	



	private static boolean bringScrollLayerToFront(Message msg) {
		LoginFlowManager.getInstance().rootFrame.bringToFront();
		return false;
	}


	/**
	 * The dialog's result code is not used; both exit callbacks just end the program.
	 */
	private static void onErrorExit(String code) {
		exitProgram();
	}

	private static void onDiskSpaceLowExit(String code) {
		exitProgram();
	}

	private static void purchaseItem(String pid){
		PurchaseManager.getInstance().startPurchase(pid);
	}
	/**
	 * Handler that retries restoring the pass until the billing manager is available
	 */
	public static Handler RestoreCheckHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Until the purchase manager exists, billing is re-initialised and a copy of the
			// message is re-posted after 100 ms. The copy is needed because the handled message is
			// recycled. arg1 carries the useThread flag.
			if (PurchaseManager.getInstance() == null) {
				// Billing manager not ready yet; initialize and retry
				DreamWorld.InitIabUtil();
				RestoreCheckHandler.sendMessageDelayed(Message.obtain(msg), 100);
			} else {
				PurchaseManager.getInstance().requestRestore(msg.arg1 == 1);
			}
			return false;
	}
	});
	public static void purchase(final String pid) {
		BSC_Activity.runOnUiThread(() -> purchaseItem(pid));
	}
	public static void restoreStarPass(boolean useThread){
		// Removing what 0 also cancels a pending retry, since retries copy what 0, so repeated
		// calls merge into a single retry chain.
		if (NDKActivity.mNdkNetWork.isConnected()) {
			Message msg = new Message();
			msg.arg1 = useThread ? 1 : 0;
			msg.what = 0;
			RestoreCheckHandler.removeMessages(0);
			RestoreCheckHandler.sendMessageDelayed(msg, 100);
		} else {
			ShowDialog("notconnect_network", 0, -1);
		}
	}

	// INFO: onPause
	private long pauseStartTime;
	
	@Override
	protected void onPause() {
		
		// isPause makes the pause work run once until resumeFromPause clears it; super.onPause is
		// still called as the platform requires.
		if (isPause) {
			super.onPause();
			return;
		}

		isPause = true;

		long currentTime = System.currentTimeMillis();
		// resumeFromPause measures time away from this value for its one-hour restart.
		pauseStartTime = currentTime;

		if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
			((SubLayer) LayerNavigator.getinstance().currentLayer).cancelPlayWait();
		}

		if (getSoundManager() != null && getSoundManager().mediaHolder != null) {
			// Stops any recording and tells the native side with RECORDER_STOPRECORD.
			getSoundManager().mediaHolder.stopRecording();
			NativeMethod.audioPlayerDidFinishPlaying(AudioRecorder.RECORDER_STOPRECORD);
		}

		if (PlayerResources.vdo != null && PlayerResources.vdo.player != null && PlayerResources._playercontrollayout != null) {
			PlayerResources._playercontrollayout.onActivityPause();
		}

		if (getSoundManager() != null) {
			getSoundManager().onPause();
		}

		super.onPause();
	}

	// INFO: onResume
	public Handler resumeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// A delayed resume runs only if the app is still in the foreground when the message
			// arrives.
			if(AppUtils.isAppInForeground(NdkApplication.getNdkApplicationContext()))
			{
				resumeFromPause();
			}
			return false;
		}
	});
	
	
	
	@Override
	protected void onResume() {
		
		updateConfiguration();

		// While the lock screen is shown, wait for USER_PRESENT before resuming.
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// When locked, the old receiver and any queued resume are cleared and a fresh USER_PRESENT
		// receiver waits for unlock. Otherwise resume follows 100 ms later.
		boolean isLocked = keyguardManager.isKeyguardLocked();
			
		if(isLocked)
		{
			
			if(userPresentReceiver != null)
			{
				unregisterReceiver(userPresentReceiver);
				userPresentReceiver = null;
			}
			
			if(resumeHandler.hasMessages(0))
			{
				resumeHandler.removeMessages(0);
			}
			
			IntentFilter iFilter =new IntentFilter();
			iFilter.addAction(Intent.ACTION_USER_PRESENT);
			
			userPresentReceiver = new UserPresentReceiver();
			registerReceiver(userPresentReceiver, iFilter);
		}
		else
		{
			resumeHandler.sendEmptyMessageDelayed(0, 100);
		}
		
		super.onResume();

		}
	
	/**
	 * Resumes from pause. Restarts the app after more than an hour away (unless updating),
	 * or opens the timer settings when the play time is over.
	 */
	void resumeFromPause() {
		// Returns at once unless paused, so the handler and receiver paths can both call it
		// without repeating the work.
		if (!isPause) {
			return;
		}

		// Example: 61 minutes away gives 3,660,000 ms, more than 3,600,000, so the app restarts
		// unless the update layer is current.
		long elapsed = System.currentTimeMillis() - pauseStartTime;
		if (!(LayerNavigator.getinstance().currentLayer instanceof UpdateLayer) && elapsed > 1000 * 60 * 60) {
			AppUtils.restart(Cocos2dxActivity.getContext());
			return;
		}

		// On both early returns isPause stays true, so the next resume runs these checks again.
		if (KidsTimer.isTimeOver) {
			KidsTimer.startTimerSettingActivity(this);
			return;
		}

		isPause = false;
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
			am.abandonAudioFocusRequest(focusRequest);
			am.requestAudioFocus(focusRequest);
		} else {
			am.abandonAudioFocus(focusChangeListener);
			am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}

		// A queued background track is played once, then the request is cleared either way.
		if (isRequestPlayBgm) {
			if (requestSoundPath.length() > 0) {
				if (getSoundManager() != null) {
					getSoundManager().playLoop(requestSoundPath);
				}
			}
		}
		isRequestPlayBgm = false;
		requestSoundPath = "";

		if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
			((SubLayer) LayerNavigator.getinstance().currentLayer).schedulePlayWait();
		}

		if (getSoundManager() != null) {
			getSoundManager().onResume();
		}

		if (PlayerResources.vdo != null && PlayerResources.vdo.prepared) {
			PlayerControlLayout.onResume();
		}

		if (LayerNavigator.getinstance().paused) {
			// The navigator's paused flag is cleared, then pause(true) is called 50 ms later.
			new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					LayerNavigator.getinstance().paused = false;
					LayerNavigator.getinstance().pause(true);
					return false;
				}
			}).sendEmptyMessageDelayed(0, 50);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		try
		{
			// Unregister failures are ignored so that the database close and the Picasso shutdown
			// below still run.
			if(m_NetWorkBroadCast != null) unregisterReceiver(m_NetWorkBroadCast);
		}catch(Exception e){}
		
		try
		{
			if(m_AndroidBroadCast != null) unregisterReceiver(m_AndroidBroadCast);
		}catch(Exception e){}



		ResourceDatabaseHelper.getInstance().getDatabase().close();
		try {
			Picasso.get().shutdown();
		} catch (Exception e) {
		}

	}
	
	/*
	* UserPresent BroadCast Receive
	*/
	private class UserPresentReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only USER_PRESENT is handled: resume, then the receiver unregisters itself.
			if(action.equals(Intent.ACTION_USER_PRESENT))
			{
				resumeFromPause();
				if(userPresentReceiver != null)
				{
					unregisterReceiver(userPresentReceiver);
					userPresentReceiver = null;
				}
			}
		}
	}

	/**
	 * Copies the bundled sound assets into the cache folder once.
	 */
	public static void copy_sound() {
		try {
			File rf = new File(getOgCacheReasource() + "/Dummy/sound");
			Boolean isOk = KidsWORLDGGHelper.getPreferences("8.8.1sound", "").equals("true");
			// Copying is skipped only when the preference flag is "true" and the folder exists;
			// otherwise the folder is deleted and rebuilt.
			if(isOk && rf.exists()) return; // 이미 복사 완료!
			StorageUtil.deleteFolder(rf.getAbsoluteFile());
			String[] assetFile = BSC_Activity.getAssets().list("Dummy/sound");
			for (final String fn : assetFile) {
				rf.mkdirs();
				final File fc = new File(rf + "/" + fn) ;//사운드 파일 위치
				// Asset names containing this marker are not copied.
				if (fn.contains("_yckim")) continue;

				// assets의 파일 유무 체크
				final InputStream pisFiles = BSC_Activity.getAssets().open("Dummy/sound/" + fn);// 사운드 파일 위치2
				if (pisFiles != null) {
					// The buffer is sized from available(), and the loop writes chunks until read
					// returns -1.
					int size = pisFiles.available();
					if(!fc.exists() || fc.length() != size) {
						final byte[] buffer = new byte[size];

						final File copySound = new File(rf + "/" + fn);
						final FileOutputStream fos = new FileOutputStream(copySound);
						int read;
						while ((read = pisFiles.read(buffer)) != -1) {
							fos.write(buffer, 0, read);
						}
						fos.close();
					}
					pisFiles.close();
				}
			}
			// The flag is written only after the loop. An exception skips it, so the next call
			// copies again.
			KidsWORLDGGHelper.writePreferences("8.8.1sound", "true", "");
			// assets의 사운드 파일 카피가 끝남.
		} catch (Exception e) {
		}
	}

	// INFO: progressHandler

	public Handler progressHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Every progress message cancels the pending 30-second fallback first.
			scrollResumeHandler.removeMessages(0);
			// 0 shows a blank dialog, 1 dismisses and clears it, 2 shows purchase validation
			// unless a type 2 dialog is up, 3 shows loading with a home button, 4 shows a blank
			// one with a home button. Other codes only cancel the fallback and update
			// lastProgressType.
			if(msg.what == 0)
			{
				showProgress(0,  getLocalizedString(""));
			}
			else if(msg.what == 1)
			{
				if(progress != null && progress.isShowing())
				{
					progress.dismiss();
				}
				progress = null;
			}
			else if(msg.what == 2)
			{
				if(progress != null && progress.isShowing() && lastProgressType == msg.what){
					return false;
				}
				showProgress(2, getLocalizedString("validatepurchase"));
			}
			else if(msg.what == 3)
			{
				showProgress(0, getLocalizedString("nowloading"));
				if(progress != null && progress.isShowing()){
					progress.showHomeButton();
				}
			}
			else if(msg.what == 4)
			{
				showProgress(0,  getLocalizedString(""));
				if(progress != null && progress.isShowing()){
					progress.showHomeButton();
				}
			}
			lastProgressType = msg.what;
			return false;
		}
	});
	
	public Handler scrollResumeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// The fallback hides the dialog through message 1, then re-enables the current layer
			// and resets its startTime, so the 200 and 500 ms back guards count from now.
			progressHandler.sendEmptyMessage(1);
			if(LayerNavigator.getinstance().currentLayer != null){
				((BSC_ScrollLayer)LayerNavigator.getinstance().currentLayer).startTime = SystemClock.elapsedRealtime();
				LayerNavigator.getinstance().currentLayer.setEnabled(true);
			}
			return false;
		}
	});
}
