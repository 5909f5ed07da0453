/*
 * Builds and runs the on-screen controls for a video that plays over the current layer, and owns
 * the static start and tear-down of that playback. setMovieView packs the request into a message
 * for the lazily created movie handler, which replaces any running player, hides the GL view and
 * attaches a new VideoView_K plus a PlayerControlLayout into PlayerResources. The layout then
 * drives play, pause, skip and seek on that video view, while progressHandler, hideHandler and
 * seekHandler keep labels, auto-hide and seeking in step on the UI thread. DW_prevpage reverses
 * the start path: it releases the player, restores the GL view, may record a charge and clears
 * both PlayerResources fields.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.content.ChargingTimer;
import app.content.SoundPlayer;
import app.core.AppConstants;
import app.core.ScreenMetrics;
import app.navigation.LayerNavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.ssomai.android.scalablelayout.ScalableLayout;

import java.util.ArrayList;
import java.util.Locale;

public class PlayerControlLayout extends FrameLayout implements View.OnTouchListener {
	/**
	 * Created on first use by getMovie_Handler and kept for the process, so every playback request
	 * goes through one handler.
	 */
	private static Handler movieHandler = null;
	/**
	 * Copied from the closing video's isPreview in DW_prevpage and reset to false by each new
	 * control layout.
	 */
	public static boolean isCurrentPrevPlay = false;

	Button playNPauseButton;
	Button prevButton;
	Button nextButton;

	Handler seekHandler;
	boolean isSeekInProgress = false;

	CustomSeekbar seekbar;
	/**
	 * True only while a seek message from onStartTrackingTouch is queued; the seek handler
	 * performs a real seek only when this is set.
	 */
	boolean isSeekPending;
	
	TextView currentTimeText;
	ScalableLayout currentTimeLayout;
	TextView totalTimeText;
	ScalableLayout totalTimeLayout;

	View rootView;
	
	/**
	 * Visibility captured by hideControls before it forces the layout visible, so showControls can
	 * put it back.
	 */
	int savedVisibility;
	boolean isControlsHidden;
	Handler hideHandler;

	Context context;
	/**
	 * Screen-space rectangle of the thumbnail the video was opened from; createSeekbar, relayout
	 * and the skip-button margins all size themselves from it.
	 */
	Rect layoutBounds;

	// Updates the time labels and the seekbar from the player's position (arg1) and duration (arg2)
	public Handler progressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			if(seekbar != null){
				int currentTime = msg.arg1/1000;
				int totalTime = msg.arg2/1000;

				currentTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (currentTime / 60), (currentTime % 60)));
				totalTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalTime / 60), (totalTime % 60)));

				seekbar.setMaxValue(msg.arg2);
				seekbar.setProgress(msg.arg1);
			}
			
			return false;
		}
	});

	/**
	 * Tears down the current video and returns to the layer beneath it. Steps run in order: stop
	 * the player and its timers, restore the GL view, remove the overlays, record a charge when
	 * due, clear the shared references, then open the purchase layer or the coin popup and signal
	 * the layer. Any exception is printed and ends the sequence early, which also skips
	 * unlocksleep.
	 */
	public static void DW_prevpage(boolean isBuyClick) {

		try{
			if (PlayerResources.vdo != null) {
				PlayerResources.vdo.noOp();
				// Marked released before the timers and player are stopped, so code on the video
				// view that checks this flag sees the teardown at once.
				PlayerResources.vdo.released = true;
				if(PlayerResources.vdo.progressTask != null){
					PlayerResources.vdo.progressTask.cancel();
					PlayerResources.vdo.progressTimer.cancel();
				}
				if(PlayerResources.vdo.bufferHandler != null){
					PlayerResources.vdo.bufferHandler.removeMessages(0);
				}
				PlayerResources.vdo.releasePlayer(true);
				
				// Detach the listener and release the view's player before unbinding it, so the
				// video view gets no more callbacks from that player.
				if(PlayerResources.vdo.playerView.getPlayer()!=null) {
					PlayerResources.vdo.playerView.getPlayer().setPlayWhenReady(false);
					PlayerResources.vdo.playerView.getPlayer().removeListener(PlayerResources.vdo);
					PlayerResources.vdo.playerView.getPlayer().release();
					PlayerResources.vdo.playerView.setPlayer(null);
				}
                // Give the GL view back its full landscape size, long side by short side and
                // centred, undoing the 10 by 10 size set while the video was shown.
                FrameLayout.LayoutParams new_lp = new FrameLayout.LayoutParams(
						(int) ScreenMetrics.getinstance().longSide,
						(int) ScreenMetrics.getinstance().shortSide);
                new_lp.gravity = Gravity.CENTER;

				NDKActivity.getNDKGlview().getGlView().setLayoutParams(new_lp);
				NDKActivity.getNDKGlview().getGlView().setVisibility(View.VISIBLE);
				
				if(LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
					((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources.vdo);
					((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources._playercontrollayout);
				}
					
				// Read the preview flag and the play time before playTime is reset and the
				// reference is cleared, because both decisions below need them.
				isCurrentPrevPlay = PlayerResources.vdo.isPreview;
				float current_playtime = PlayerResources.vdo.getPlayTime();
				PlayerResources.vdo.playTime = 0;
				// A charge is recorded only for a non-preview video played past 17.5; a preview
				// past the same mark instead leads to the coin popup further down.
				if (current_playtime > 17.5 && !isCurrentPrevPlay) {
					ChargingTimer.getInstance().sendChargingRecord(PlayerResources.vdo.sessionId,
							PlayerResources.vdo.localPath,
							ChargingTimer.getInstance().getCoin(),
							ChargingTimer.getInstance().getChannel());
				}
				
				// Clearing both shared references tells every static entry point that no video is
				// active any more.
				PlayerResources.vdo = null;
				PlayerResources._playercontrollayout = null;
				
				// The cast requires the current layer to be a BSC_ScrollLayer; the purchase layer
				// or coin popup is shown only when it is not animating.
				if(!((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).animating){
					if (isBuyClick == true) {
						LayerNavigator.getinstance().showLayer("BSC_PurchaseLayer", null);
					} else {
						
						if (isCurrentPrevPlay && current_playtime > 17.5) {
							if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
								if(((SubLayer) LayerNavigator.getinstance().currentLayer).prevViewLayout != null)
									((SubLayer) LayerNavigator.getinstance().currentLayer).prevViewLayout.lockAndPause();
							}
							KidsWORLDGGHelper.addCoinPopup();
						}
					}
				}
				
				LayerNavigator.getinstance().resetViewport();

				if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
					// The layer's handler is signalled once and then dropped, so a later teardown
					// cannot signal it again.
					if(((SubLayer) LayerNavigator.getinstance().currentLayer).layerHandler != null){
						((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler.sendEmptyMessage(0);
						((SubLayer)LayerNavigator.getinstance().currentLayer).layerHandler = null;
					}
				}
			}
			NDKActivity.unlocksleep();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Drops pending buffer messages before the shared teardown, which clears them again as part of
	 * its own steps.
	 */
	public static void endvideo(boolean isBuyClick) {
		if(PlayerResources.vdo != null){
			if(PlayerResources.vdo.bufferHandler != null){
				PlayerResources.vdo.bufferHandler.removeMessages(0);
			}
		}
		DW_prevpage(isBuyClick);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that first calls this method;
	 * setMovieView calls it from runOnUiThread, so messages are handled on the main thread.
	 */
	public static Handler getMovie_Handler() {
		if (movieHandler == null) {
			movieHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Nothing happens unless the GL view exists and the current layer is a
					// SubLayer, since the player is attached to that layer.
					if (NDKActivity.getNDKGlview() != null) {
						if (NDKActivity.getNDKGlview().getGlView() != null) {
							if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
								Bundle bundle = msg.getData();
								try {
									// Any player already on screen is released and both overlays
									// removed before the new one is built; failures here are
									// ignored so the new video can still start.
									if (PlayerResources.vdo != null) {
										PlayerResources.vdo.releasePlayer(true);
										((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources.vdo);
										PlayerResources.vdo = null;

										((SubLayer)LayerNavigator.getinstance().currentLayer).removeOverlayView(PlayerResources._playercontrollayout);
										PlayerResources._playercontrollayout = null;

									}
								} catch (Exception e) {

								}
								
								NDKActivity.locksleep();
								// The bundle keys match those written by setMovieView; ISPREVPLAY
								// defaults to false when absent.
								PlayerResources.vdo = new VideoView_K(NDKActivity.BSC_Activity,
										bundle.getStringArrayList("FILELIST"), bundle.getStringArrayList("URLLIST"), 
										bundle.getInt("STARTINDEX"), bundle.getBoolean("ISPREVPLAY", false));
								PlayerResources.vdo.videoTitle = bundle.getString("TITLE");
								PlayerResources.vdo.videoKey = bundle.getString("TOWN_TITLE");
								
								// The bounds are the thumbnail's origin and size on the layer, so
								// the controls first line up with the thumbnail the user touched.
								Rect bound = new Rect();
								bound.left = ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbLeft;
								bound.top = ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbTop;
								bound.right = ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbLeft + ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbWidth;
								bound.bottom = ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbTop + ((SubLayer) LayerNavigator.getinstance().currentLayer).originThumbHeight;
								
								PlayerResources._playercontrollayout = new PlayerControlLayout(NDKActivity.BSC_Activity, PlayerResources.vdo, bound);
								
								// Shrink the GL view out of sight while the video is shown
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) NDKActivity.getNDKGlview().getGlView().getLayoutParams();
								
								// The GL view is kept attached but shrunk to 10 by 10 and pushed
								// sideways by a long-side-scaled margin of 1500 while the video
								// covers the screen.
								lp.width = 10;
								lp.height=10;
								lp.setMargins((int) ScreenMetrics.getinstance().scaleForLongSide(1500), 0,0,0);

								NDKActivity.getNDKGlview().getGlView().setLayoutParams(lp);
								NDKActivity.getNDKGlview().getGlView().setVisibility(View.INVISIBLE);
								
								// The video view is attached first and the controls after it, then
								// brought to front, so the controls draw above the video. They
								// start hidden with no auto-hide pending.
								if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
									((SubLayer) LayerNavigator.getinstance().currentLayer).attachViewToLayer(PlayerResources.vdo);
									PlayerResources._playercontrollayout.cancelHide();
									PlayerResources._playercontrollayout.setVisibility(View.GONE);
									PlayerResources._playercontrollayout.setClipChildren(false);
									((SubLayer) LayerNavigator.getinstance().currentLayer).attachViewToLayer(
											PlayerResources._playercontrollayout);
									PlayerResources._playercontrollayout.bringToFront();
									
									// When the layer is already in thumbnail fullscreen, the
									// controls start in their hidden state and wait for
									// showControls.
									if(((SubLayer) LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
										PlayerResources._playercontrollayout.hideControls();
									}
								}
								AppConstants.CUR_DISPLAY_STATUS = 1002;
							}
						}
					}

				}
			};
		}
		return movieHandler;
	}

	/**
	 * Setting startTime to -1 on the layer comes before the teardown, then the navigator goes
	 * back. The cast requires a BSC_ScrollLayer as the current layer.
	 */
	public static void onBackPressed() {
		if(LayerNavigator.getinstance().currentLayer != null){
			((BSC_ScrollLayer)LayerNavigator.getinstance().currentLayer).startTime = -1;
		}
		endvideo(false);
		LayerNavigator.getinstance().goBack();
	}

	/**
	 * The order of steps matters: layoutBounds and videoView must be set before the cover image,
	 * seekbar and buttons are built, because those read them. The cover image and seekbar are
	 * added only when a video view exists.
	 */
	public PlayerControlLayout(Context context, VideoView_K videoView, Rect layoutBound) {
		super(context);
		isCurrentPrevPlay = false;
		layoutBounds = layoutBound;
		this.context = context;

		this.videoView = videoView;
		this.isControlsHidden = false;
		// Hides the controls once the video is playing or the activity is paused
		this.hideHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(videoView != null){
					if(videoView.player != null && !videoView.completed && videoView.player.isPlaying()){
						setVisibility(GONE);
						if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
							((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
									"ALL", GONE);
						}
						return false;
					}
				}
				if(!isPaused && NDKActivity.isPause){
					setVisibility(GONE);
					if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
						((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
								"ALL", GONE);
					}
				}
				return false;
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);

		// Inflated without a parent and then added, so the layout's buttons and time labels become
		// children of this FrameLayout.
		rootView = LayoutInflater.from(context).inflate(R.layout.player_control_layout, null, false);

		addView(rootView);
		createCoverImage();

		setupPlayButton();

		createSeekbar();

		findTimeViews();

		setupNextButton();

		setupPrevButton();

		// The cover image and seekbar are added after the inflated view; bringing the inflated
		// view to front keeps its buttons and labels above them.
		rootView.bringToFront();
		// The video view posts position and duration to progressHandler, which drives the labels
		// and seekbar.
		if(videoView != null)
			videoView.progressHandler = progressHandler;
	}

	/**
	 * Can be called from any thread: the message is built here but sent from the UI thread, which
	 * also makes that thread own the lazily created movie handler.
	 */
	public static void setMovieView(ArrayList file_list, ArrayList url_list, int start_index, boolean isPreviewPlay, String videoTitle, String videoTownTitle) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("FILELIST", file_list);
		bundle.putStringArrayList("URLLIST", url_list);
		bundle.putInt("STARTINDEX", start_index);
		bundle.putBoolean("ISPREVPLAY", isPreviewPlay);
		bundle.putString("TITLE", videoTitle);
		bundle.putString("TOWN_TITLE", videoTownTitle);
		final Message msg = new Message();
		msg.setData(bundle);
		msg.what = 0;

		NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getMovie_Handler().sendMessage(msg);
			}
		});

	}

	/**
	 * Does nothing when no video is active; otherwise the video view restarts, with isAutoPlay
	 * passed through.
	 */
	public static void startNextPlay(boolean isAutoPlay) {
		if(PlayerResources.vdo != null){
			PlayerResources.vdo.restart(isAutoPlay);
		}
	}

	/**
	 * Sizes the controls for fullscreen. The work is delayed 10 ms so the time labels have been
	 * laid out and report a width; while either width is 0 the narrowing loop is skipped and the
	 * default width is kept.
	 */
	public void arrangeLayout(){
		
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"ALL", View.GONE);
		}

		final Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Defaults are 75% of the long side and 15.104% of the short side; on a 1920 by
				// 1080 screen that is 1440 by 163.
				int seekbarWidth = (int) (ScreenMetrics.getinstance().longSide * 0.75);
				int seekbarHeight = (int) (ScreenMetrics.getinstance().shortSide * 0.15104);
				float screen_ratio = 0.1f;
				
				// Narrow the seekbar until it fits next to the time labels
				while(currentTimeText.getWidth() != 0 && totalTimeText.getWidth() != 0){
					if((seekbarWidth + seekbarHeight + totalTimeText.getWidth() + totalTimeText.getWidth()) >= (int) ScreenMetrics.getinstance().longSide){
						seekbarWidth = (int) (ScreenMetrics.getinstance().longSide * (0.75 - screen_ratio));
						
						screen_ratio += 0.01f;
					} else{
						break;
					}
				}
				
				Bitmap doneBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.player_timeline);
				
				Bitmap progressDoneBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.player_timeline_check);

				Bitmap thumbBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.player_time_head);

				Bitmap thumbBitmap_small = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.player_time_head_small);

				Bitmap progressCheckBitmap = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.player_timeline_loading);

				// Five scaled bitmaps are made; on OutOfMemoryError the handler returns before any
				// layout parameters change, so the previous layout stays.
				try {
					seekbar.replaceBitmaps(
							Bitmap.createScaledBitmap(doneBitmap, seekbarWidth, seekbarHeight, true),
							Bitmap.createScaledBitmap(progressDoneBitmap, seekbarWidth, seekbarHeight, true),
							Bitmap.createScaledBitmap(thumbBitmap, seekbarHeight, seekbarHeight, true),
							Bitmap.createScaledBitmap(progressCheckBitmap, seekbarWidth, seekbarHeight, true),
							Bitmap.createScaledBitmap(thumbBitmap_small, seekbarHeight, seekbarHeight, true));
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return false;
				}

				// The seekbar is anchored at the bottom centre, and the cover image behind it
				// spans the full width at the seekbar's height.
				FrameLayout.LayoutParams seekbar_lp =  ((LayoutParams)seekbar.getLayoutParams());
				seekbar_lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekbarHeight);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				coverImage.setLayoutParams(lp);
				
				ConstraintLayout.LayoutParams currentTime_lp = ((ConstraintLayout.LayoutParams) currentTimeLayout.getLayoutParams());
				currentTime_lp.leftMargin = (int)(ScreenMetrics.getinstance().longSide * 0.02);
				currentTime_lp.bottomMargin = (int)(ScreenMetrics.getinstance().shortSide * 0.045);

				currentTimeLayout.setLayoutParams(currentTime_lp);

				ConstraintLayout.LayoutParams totalTime_lp = ((ConstraintLayout.LayoutParams) totalTimeLayout.getLayoutParams());
				totalTime_lp.rightMargin = (int)(ScreenMetrics.getinstance().longSide * 0.02);
				totalTime_lp.bottomMargin = (int)(ScreenMetrics.getinstance().shortSide * 0.045);

				totalTimeLayout.setLayoutParams(totalTime_lp);

				// The dim background is applied only when hideScreen has not darkened the screen.
				if(!isScreenDimmed)
					setBackgroundResource(R.drawable.player_screen_dim);
				return false;
			}
		});
		
		handler.sendEmptyMessageDelayed(0, 10);
	}

	// Lays the controls out over the thumbnail bounds
	public void relayout(){
		
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
			if(videoView == null){
				((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
						"ALL", View.VISIBLE);
			} else{
				if(videoView.prepared)
					((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
							"ALL", View.VISIBLE);
				else
					((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
							"back", View.VISIBLE);
			}
		}

		// For bounds 800 by 450, the seekbar bitmaps become 600 by 72 and both labels sit 22 px up
		// from the bottom.
		int seekbarWidth = (int) (layoutBounds.width() * 0.75);
		int seekbarHeight = (int) (layoutBounds.height() * 0.1612);

		ConstraintLayout.LayoutParams currentTime_lp = ((ConstraintLayout.LayoutParams) currentTimeLayout.getLayoutParams());
		currentTime_lp.leftMargin = layoutBounds.left;
		currentTime_lp.bottomMargin = (int)(layoutBounds.height() * 0.05);

		currentTimeLayout.setLayoutParams(currentTime_lp);

		ConstraintLayout.LayoutParams totalTime_lp = ((ConstraintLayout.LayoutParams) totalTimeLayout.getLayoutParams());
		// The right margin is the gap from the bounds' right edge to the screen's right edge; with
		// long side 1920 and bounds from 200 to 1000 that is 920.
		totalTime_lp.rightMargin = (int) ScreenMetrics.getinstance().longSide - (layoutBounds.left + layoutBounds.width());
		totalTime_lp.bottomMargin = (int)(layoutBounds.height() * 0.05);

		totalTimeLayout.setLayoutParams(totalTime_lp);

		Bitmap doneBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline);
		
		Bitmap progressDoneBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline_check);

		Bitmap thumbBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_time_head);

		Bitmap thumbBitmap_small = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_time_head_small);

		Bitmap progressCheckBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline_loading);

		// Any exception while scaling or placing is swallowed, leaving the previous seekbar and
		// cover layout; the background is still cleared below.
		try {
		seekbar.replaceBitmaps(Bitmap.createScaledBitmap(doneBitmap, seekbarWidth, seekbarHeight, true),
				Bitmap.createScaledBitmap(progressDoneBitmap, seekbarWidth, seekbarHeight, true),
				Bitmap.createScaledBitmap(thumbBitmap, seekbarHeight, seekbarHeight, true),
				Bitmap.createScaledBitmap(progressCheckBitmap, seekbarWidth, seekbarHeight, true),
				Bitmap.createScaledBitmap(thumbBitmap_small, seekbarHeight, seekbarHeight, true));
		
			FrameLayout.LayoutParams seekbar_lp =  ((LayoutParams)seekbar.getLayoutParams());
			// The seekbar starts 8% of the bounds' width inside the left edge, and the cover spans
			// exactly the bounds' width from its left edge.
			seekbar_lp.leftMargin = layoutBounds.left + (int)(layoutBounds.width() * 0.08);
			seekbar_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
	
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutBounds.width(), seekbarHeight);
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.leftMargin = layoutBounds.left;
			coverImage.setLayoutParams(lp);
		} catch (Exception e){
		}

		setBackground(null);
	}

	/**
	 * Set by hideScreen and cleared by showScreen; when true, showControls and arrangeLayout leave
	 * the screen dark.
	 */
	boolean isScreenDimmed = false;

	/**
	 * The flags are stored so showControls, restoreControls and showScreen can later reapply the
	 * same skip-button state.
	 */
	public void setSkipButtonsVisible(boolean visible1, boolean visible2){
		prevVisible = visible1;
		nextVisible = visible2;
		if(nextVisible)
			nextButton.setVisibility(View.VISIBLE);
		else 
			nextButton.setVisibility(View.GONE);
		
		if(prevVisible)
			prevButton.setVisibility(View.VISIBLE);
		else
			prevButton.setVisibility(View.GONE);
	}
	/**
	 * The height of 10 holds only until arrangeLayout or relayout sets the seekbar height.
	 */
	public void createCoverImage(){
		coverImage = new BSC_ImageView(context);
		coverImage.useResIds = true;
		coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		coverImage.setResourceIds(R.drawable.player_timeline_cover,	R.drawable.player_timeline_cover);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(layoutBounds.width(), 10);
		coverImage.setLayoutParams(lp);
		if(videoView != null)
			addView(coverImage);
		return ;
	}
	boolean prevVisible = false;
	boolean nextVisible = false;
	
	/**
	 * Acts only on a SubLayer while the controls are hidden. Outside thumbnail fullscreen it just
	 * clears the hidden flag without changing any view.
	 */
	public void showControls(){
		if(!(LayerNavigator.getinstance().currentLayer instanceof SubLayer)){
			return;
		}
		if(!isControlsHidden)
			return;
		isControlsHidden = false;
		if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
			// The layout goes back to the visibility saved by hideControls, and auto-hide is
			// rearmed only when that was VISIBLE.
			setVisibility(savedVisibility);
			if(savedVisibility == VISIBLE)
				scheduleHide();
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"button_kidslock", savedVisibility);
			// When the screen is dimmed only the back control is hidden, and the buttons, seekbar
			// and labels stay hidden.
			if(!isScreenDimmed){
				((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
						"back", savedVisibility);
				
				playNPauseButton.setVisibility(View.VISIBLE);
				setSkipButtonsVisible(prevVisible, nextVisible);
				
				seekbar.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.VISIBLE);
				currentTimeText.setVisibility(View.VISIBLE);
				totalTimeText.setVisibility(View.VISIBLE);
			} else{
				((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
						"back", View.GONE);
			}
		}
	}
	
	/**
	 * A second call while hidden does nothing, which keeps savedVisibility from being overwritten
	 * by the forced VISIBLE.
	 */
	public void hideControls(){
		if(isControlsHidden)
			return ;
		cancelHide();
		// Saved before the fullscreen case forces the layout visible, so the earlier visibility is
		// what showControls restores.
		savedVisibility = getVisibility();
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
			if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
				setVisibility(VISIBLE);
			}
		}
		// In the hidden state only the layer's back control stays visible; the kids-lock control
		// and every player control are removed.
		isControlsHidden = true;
		((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
				"back", View.VISIBLE);
		((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
				"button_kidslock", View.GONE);
		
		playNPauseButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		seekbar.setVisibility(View.GONE);
		coverImage.setVisibility(View.GONE);
		currentTimeText.setVisibility(View.GONE);
		totalTimeText.setVisibility(View.GONE);
	}
	
	/**
	 * The children come back only if they were hidden; the layout hides itself when the video
	 * auto-plays or is playing, and the layer then leaves thumbnail fullscreen.
	 */
	public void restoreControls(){
		if(isControlsHidden){
			playNPauseButton.setVisibility(View.VISIBLE);
			setSkipButtonsVisible(prevVisible, nextVisible);
			seekbar.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.VISIBLE);
			currentTimeText.setVisibility(View.VISIBLE);
			totalTimeText.setVisibility(View.VISIBLE);
			isControlsHidden = false;
		}

		if(videoView != null){
			if(videoView.autoPlay || videoView.playing)
				setVisibility(GONE);
		}

		((SubLayer) LayerNavigator.getinstance().currentLayer).exitThumbFullscreen();
	}
	
	/**
	 * Undoes hideScreen: every control returns, skip buttons per the stored flags, and the dim
	 * background is restored.
	 */
	public void showScreen(){
		isScreenDimmed = false;
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"back", View.VISIBLE);
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"button_kidslock", View.VISIBLE);
		}
		coverImage.setVisibility(View.VISIBLE);
		seekbar.setVisibility(View.VISIBLE);
		playNPauseButton.setVisibility(View.VISIBLE);
		setSkipButtonsVisible(prevVisible, nextVisible);
		currentTimeText.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(View.VISIBLE);
		setBackgroundResource(R.drawable.player_screen_dim);
	}
	
	/**
	 * The kids-lock control stays visible while the back control and all player controls go, and
	 * the background is cleared so no dim overlay remains.
	 */
	public void hideScreen(){
		isScreenDimmed = true;
		if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"back", View.GONE);
			((SubLayer)LayerNavigator.getinstance().currentLayer).setControlVisibility(
					"button_kidslock", View.VISIBLE);
		}
		coverImage.setVisibility(View.GONE);
		seekbar.setVisibility(View.GONE);
		playNPauseButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		totalTimeText.setVisibility(View.GONE);
		currentTimeText.setVisibility(View.GONE);
		setBackground(null);
	}
	/**
	 * All five bitmaps are decoded before the width check; with non-positive bounds width the
	 * method returns and seekbar stays null, which progressHandler checks for.
	 */
	void createSeekbar(){
		Bitmap doneBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline);
		
		Bitmap progressDoneBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline_check);

		Bitmap thumbBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_time_head);

		Bitmap thumbBitmap_small = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_time_head_small);

		Bitmap progressCheckBitmap = BitmapFactory.decodeResource(
				context.getResources(),
				R.drawable.player_timeline_loading);

		if(layoutBounds.width() <=0){
			return ;
		}
		// Track bitmaps are stretched to the bounds' width and the thumb bitmaps keep their
		// proportions; every height is scaled with scaleForLongSide.
		seekbar = new CustomSeekbar(
				context,
				Bitmap.createScaledBitmap(
						doneBitmap,
						layoutBounds.width(),
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								doneBitmap.getHeight()), true),
								
						Bitmap.createScaledBitmap(
						progressDoneBitmap,
						layoutBounds.width(),
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								progressDoneBitmap.getHeight()), true),
								
				Bitmap.createScaledBitmap(
						thumbBitmap,
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								thumbBitmap.getWidth()),
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								thumbBitmap.getHeight()), true),
				Bitmap.createScaledBitmap(
						progressCheckBitmap,
						layoutBounds.width(),
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								progressCheckBitmap.getHeight()), true),
				Bitmap.createScaledBitmap(
						thumbBitmap_small,
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								thumbBitmap_small.getWidth()),
						(int) ScreenMetrics.getinstance().scaleForLongSide(
								thumbBitmap_small.getHeight()), true),
				1
				);
		FrameLayout.LayoutParams seekbar_lp =  ((LayoutParams)seekbar.getLayoutParams());
		seekbar_lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		// Starts with a range of 100 until progressHandler sets the real duration in milliseconds.
		seekbar.setMaxValue(100);
		// seekHandler is created in the first onStopTrackingTouch, so until then start and change
		// events send nothing. Each message is sent with what 0, which is what removeMessages(0)
		// clears.
		seekbar.setOnSeekBarChangeListener(new CustomSeekbar.SeekChangeListener() {

			@Override
			public void onStartTrackingTouch(CustomSeekbar seekBar) {
				// Seeking is blocked with no video view, for auto-play and for previews; the same
				// three checks open the other two callbacks.
				if(videoView == null)
					return ;

				if(videoView.autoPlay)
					return ;

				if(videoView.isPreview)
					return ;
				if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
					if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
						scheduleHide();
					}
				}
				if(videoView.player != null && seekHandler != null){

					isSeekInProgress = true;

					// This message carries only "seekto" and no "progress", so the seek handler
					// skips its seek branch and just clears isSeekInProgress.
					Message sendMessage = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("seekto", seekBar.getProgress());
					isSeekPending = true;
					sendMessage.setData(bundle);
					seekHandler.sendMessage(sendMessage);

				}
			}

			@Override
			public void onStopTrackingTouch(CustomSeekbar seekBar) {
				if(videoView == null)
					return ;

				if(videoView.autoPlay)
					return ;

				if(videoView.isPreview)
					return ;
				
				cancelHide();
				
				if(videoView.player == null)
					return ;
				
				// A release is ignored until the player reports a position above 0.
				if(videoView.player.getCurrentPosition() <= 0)
					return ;

				// Clearing the pending flag and queued messages first keeps a late message from
				// seeking again after this direct seek.
				isSeekPending = false;
				if (seekHandler != null)
					seekHandler.removeMessages(0);
				isSeekInProgress = false;
				
				// Timers stop and playback is paused around the seek, then resumed; resumeVideo
				// restarts the timers and sets the pause icon.
				videoView.stopProgressTimers();
				videoView.player.setPlayWhenReady(false);
				videoView.seekTo(seekBar.getProgress());
				videoView.player.setPlayWhenReady(true);
				resumeVideo();

				if (seekHandler == null) {
					// Applies the seek position and updates the current time label
					seekHandler = new Handler(new Handler
							.Callback() {

						@Override
						public boolean handleMessage(
								final Message msg) {
							if(videoView != null && videoView.player != null) {
								// Only a message carrying "progress" updates the position and
								// label; a real seek happens only when isSeekPending is set,
								// otherwise the label previews the dragged time.
								if (isSeekInProgress) {
									if (msg.getData().getInt(
											"progress", -1) != -1) {

										if (videoView.player.isPlaying()) {
											videoView.stopProgressTimers();
											videoView.player.setPlayWhenReady(false);
										}
										final int currentTime = msg
												.getData()
												.getInt("progress") / 1000;

										if(isSeekPending){

											videoView.seekTo(msg.getData().getInt("progress"));
											videoView.player.setPlayWhenReady(true);
											resumeVideo();
										}
										videoView.currentPosition = msg.getData().getInt("progress");
										currentTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (currentTime / 60), (currentTime % 60)));

									}
									isSeekInProgress = false;
								}
							}
							return false;
						}
					});
				}
			}

			@Override
			public void onProgressChanged(CustomSeekbar seekBar, int progress,
													   boolean fromUser) {
				if(videoView == null)
					return ;

				if(videoView.autoPlay)
					return ;

				if(videoView.isPreview)
					return ;
				
				if(videoView.player == null)
					return ;
				
				// Dragging sends updates only while the player is not playing, and only one
				// message at a time, because isSeekInProgress stays set until the handler clears
				// it.
				if(videoView.player.isPlaying())
					return ;

				if (isSeekInProgress) {
					return;
				}

				if (seekHandler != null) {
					isSeekInProgress = true;
					
					Message sendMessage = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("seekto", seekBar.getProgress());
					bundle.putInt("progress", progress);
					bundle.putBoolean("isstoptracking",false);
					sendMessage.setData(bundle);
					// isSeekPending is cleared so the handler moves the label and stored position
					// without seeking; the seek itself waits for onStopTrackingTouch.
					isSeekPending = false;
					seekHandler.sendMessage(sendMessage);
				}
			}
		}
		);

		// The seekbar is added only when a video view exists.
		if(videoView != null)
			addView(seekbar);
	}
	
	/**
	 * isTouchActive stays true only while the finger remains inside the touched view's bounds,
	 * taken in parent coordinates at ACTION_DOWN.
	 */
	boolean isTouchActive = false;
	Rect touchBounds = null;
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Touches pass through during auto-play; otherwise every event is consumed, since the
		// method returns true.
		if(videoView != null){
			if(videoView.autoPlay)
				return false;
		}
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			isTouchActive = true;
			// The bounds are in parent coordinates, so the ACTION_MOVE check adds the view's left
			// and top to the local touch point before testing it.
			touchBounds = new Rect(view.getLeft(), view.getTop(),
					view.getRight(), view.getBottom());
			// The button is tinted with a MULTIPLY gray while pressed, and any pending auto-hide
			// is cancelled.
			view.getBackground().setColorFilter(Color.parseColor("#BDBDBD"),
					PorterDuff.Mode.MULTIPLY);
			cancelHide();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchBounds != null
					&& !touchBounds.contains(view.getLeft()
					+ (int) motionEvent.getX(),
					view.getTop() + (int) motionEvent.getY())) {
				view.getBackground().clearColorFilter();
				isTouchActive = false;
			}
			cancelHide();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			view.getBackground().clearColorFilter();
			if (isTouchActive) {
				if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
					onButtonClick(view);
					SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");
				}
			}
			isTouchActive = false;
			if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
				if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen){
					scheduleHide();
				}
			}
			touchBounds = null;
		}
		return true;
	}

	/**
	 * The skip buttons delegate to the layer, which the caller has checked is a SubLayer; play and
	 * pause toggle on the player's current state and do nothing without a player.
	 */
	void onButtonClick(View view) {
		final View v = view;
		if (v.equals(prevButton)) {
			((SubLayer)LayerNavigator.getinstance().currentLayer).playPreviousContents();
		} else if (v.equals(nextButton)) {
			((SubLayer)LayerNavigator.getinstance().currentLayer).playNextContents();
		} else if (v.equals(playNPauseButton)) {
			if(videoView.player != null){
				if (videoView.player.isPlaying()) {
					pauseVideo();
				} else {
					playVideo();
				}
			}
		}
	}

	VideoView_K videoView;
	
	/**
	 * Stops only the progress timers and sets the pause icon when the user has not paused; the
	 * player and isPaused are left as they are.
	 */
	public void pauseIfPlaying(){
		if(videoView == null)
			return ;
		videoView.stopProgressTimers();
		if(!isPaused){
			playNPauseButton.setBackgroundResource(R.drawable.player_btn_pause);
		}
	}
	void findTimeViews() {
		currentTimeText = (TextView)rootView.findViewById(R.id.playercontrollayout_currenttime);
		currentTimeLayout = (ScalableLayout)rootView.findViewById(R.id.playercontrollayout_currenttime_scale);
		totalTimeText = (TextView)rootView.findViewById(R.id.playercontrollayout_totaltime);
		totalTimeLayout = (ScalableLayout)rootView.findViewById(R.id.playercontrollayout_totaltime_scale);
	}
	void setupNextButton() {
		nextButton = (Button) rootView.findViewById(R.id.playercontrollayout_next_btn);
		nextButton.setOnTouchListener(this);

		// The left margin equals the bounds' right edge.
		ConstraintLayout.LayoutParams play_lp = ((ConstraintLayout.LayoutParams) nextButton.getLayoutParams());
		play_lp.leftMargin = layoutBounds.left + layoutBounds.width();
		nextButton.setLayoutParams(play_lp);
	}
	void setupPlayButton() {
		playNPauseButton = (Button)rootView.findViewById(R.id.playercontrollayout_playnpause_btn);
		playNPauseButton.setBackgroundResource(R.drawable.player_btn_pause);
		playNPauseButton.setOnTouchListener(this);
		// Without a video there is nothing to play, so the play-and-pause button is hidden.
		if (videoView == null) {
			playNPauseButton.setVisibility(View.GONE);
		}

	}
	
	void setupPrevButton() {
		prevButton = (Button) rootView.findViewById(R.id.playercontrollayout_prev_btn);
		prevButton.setOnTouchListener(this);

		ConstraintLayout.LayoutParams play_lp = ((ConstraintLayout.LayoutParams) prevButton.getLayoutParams());
		// Screen long side minus the bounds' right edge, plus the bounds' width, gives the gap
		// from the screen's right edge to the bounds' left edge: with 1920 and bounds from 200 to
		// 1000 that is 920 + 800 = 1720.
		play_lp.rightMargin = (int) (ScreenMetrics.getinstance().longSide - (layoutBounds.left + layoutBounds.width())) + layoutBounds.width();
		prevButton.setLayoutParams(play_lp);
	}

	/**
	 * Set only by an explicit pause and cleared by play or resume; hideHandler reads it so the
	 * controls stay up after a user pause.
	 */
	public boolean isPaused = false;

	/**
	 * The play icon is shown while paused and the pause icon while playing.
	 */
	public void pauseVideo() {
		if(videoView == null)
			return ;
		isPaused = true;
		videoView.player.setPlayWhenReady(false);
		videoView.stopProgressTimers();
		playNPauseButton.setBackgroundResource(R.drawable.player_btn_play);

	}

	public void playVideo() {
		if(videoView == null)
			return ;
		isPaused = false;
		videoView.player.setPlayWhenReady(true);
		videoView.startProgressTimer();
		playNPauseButton.setBackgroundResource(R.drawable.player_btn_pause);
	}
	public void finishPlayback(){
		endvideo(false);
	}
	/**
	 * Removes the what 0 message that scheduleHide posts.
	 */
	public void cancelHide(){
		hideHandler.removeMessages(0);
	}
	/**
	 * Cancelling first means repeated calls push the hide back to 3 s after the latest call
	 * instead of queuing several.
	 */
	public void scheduleHide(){
		cancelHide();
		hideHandler.sendEmptyMessageDelayed(0, 3000);
	}
	/**
	 * Unlike playVideo this leaves setPlayWhenReady alone; the seek paths set it themselves before
	 * calling here.
	 */
	public void resumeVideo() {
		if(videoView == null)
			return ;
			
		isPaused = false;
		
		videoView.startProgressTimer();
			playNPauseButton.setBackgroundResource(R.drawable.player_btn_pause);
	}
	
	/**
	 * Prepares the player again after onActivityPause destroyed it, then restores the fullscreen
	 * UI when the layer is in thumbnail fullscreen; exceptions are ignored.
	 */
	public static void onResume(){
		if(PlayerResources.vdo != null){
			try {
				PlayerResources.vdo.preparePlayer();
				if(LayerNavigator.getinstance().currentLayer instanceof SubLayer){
					if(((SubLayer) LayerNavigator.getinstance().currentLayer).isThumbFullscreen)
						((SubLayer) LayerNavigator.getinstance().currentLayer).setFullscreenUi();
				}

			} catch (Exception e) {

			}
		}
	}
	
	
	/**
	 * Works on the shared PlayerResources objects rather than this instance's fields, and acts
	 * only when a player exists. The video view is destroyed, and the screen-sleep lock taken at
	 * start is released.
	 */
	public void onActivityPause(){
		try {
			if(PlayerResources._playercontrollayout != null){
				if(PlayerResources.vdo != null && PlayerResources.vdo.player != null){
					PlayerResources._playercontrollayout.pauseIfPlaying();
					PlayerResources.vdo.destroy();
					NDKActivity.unlocksleep();
				}
			}
		} catch(Exception e){

		}
	}
	
	/**
	 * Strip behind the seekbar; null until createCoverImage runs in the constructor.
	 */
	BSC_ImageView coverImage = null;
	
}
