/*
 * A full-screen FrameLayout that plays a video with ExoPlayer while a DownloadTask is still
 * writing it to a local file, which it reads back through an EncryptedDataSourceFactory. The
 * constructor picks a URL and local path and calls loadVideo, which resets state and starts the
 * download. DownloadCallback.onDownloadReady then calls setPlayer to build and prepare the player,
 * and startPlaying starts a 90 ms timer that runs updateProgress. Playback state, download errors
 * and the bufferHandler watchdog all use isSeekable, which asks whether the local file has grown
 * far enough, to decide whether to keep playing or end with an error. UI changes go to
 * LayerNavigator's current layer when it is a SubLayer, and to PlayerResources.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import app.core.AppConstants;
import app.core.ScreenWakeManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.ui.PlayerView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import media.stream.SeekMapExtractorsFactory;
import media.stream.DownloadTask;
import media.stream.EncryptedDataSource;
import media.stream.EncryptedDataSourceFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

/**
 * Registers itself as the listener on every SimpleExoPlayer it builds, so onPlayerStateChanged and
 * onPlayerError drive the UI; the other listener overrides only delegate to the interface
 * defaults.
 */
public class VideoView_K extends FrameLayout implements Player.EventListener {
	public SimpleExoPlayer player;
	public PlayerView playerView;
	private Context context = null;
	public String url;
	public String localPath;
	public String videoTitle;
	public String videoKey;
	/**
	 * Cleared by loadVideo and set by DownloadCallback.onDownloadReady right after setPlayer, even
	 * when setPlayer only marked the load as pending.
	 */
	public boolean prepared;
	public String sessionId;

	public DownloadTask downloadTask;
	public MediaSource dataSource;
	public EncryptedDataSourceFactory dataSourceFactory;
	/**
	 * In preview mode updateProgress shows a countdown and ends playback after previewLengthMs;
	 * restart(true) can switch a full play into preview mode.
	 */
	public boolean isPreview;
	/**
	 * Rough seconds of playback: updateProgress adds 0.1 per timer tick while playing, and ticks
	 * come every 90 ms.
	 */
	float playTime;
	boolean completed;
	boolean isActive = false;
	public Handler progressHandler;
	public TimerTask progressTask = null;
	public Timer progressTimer = null;

	int retryCount;
	/**
	 * Tracks buffering rather than playing: onPlayerStateChanged sets it on BUFFERING and clears
	 * it on READY or ENDED, and updateProgress only advances while it is false.
	 */
	public boolean playing;

	AudioManager audioManager = null;
	
	final long previewLengthMs = 16000L;
	/**
	 * Delay before bufferHandler's message 0 fires; every READY, ENDED or IDLE state removes the
	 * message, so it only fires after 90 s with none of those states.
	 */
	final long idleTimeoutMs = 90000L;

	/**
	 * Created on the constructing thread; updateProgress posts the preview countdown text here
	 * with the start and end indexes of the span to paint yellow.
	 */
	Handler subtitleHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Bundle b = msg.getData();
			String title = b.getString("MSG");
			int firstRedIndex = b.getInt("FIRSTINDEX", -1);
			int lastRedIndex = b.getInt("LASTINDEX", -1);
			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				if(((SubLayer)LayerNavigator.getinstance().currentLayer).prevViewLayout != null) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(title);
					// The span is applied only when both indexes were found and the end index is
					// inside the text; otherwise the text is shown uncoloured.
					if(firstRedIndex != -1 && lastRedIndex != -1 && lastRedIndex < title.length()) {
						ssb.setSpan(new ForegroundColorSpan(Color.YELLOW), firstRedIndex, lastRedIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					((SubLayer)LayerNavigator.getinstance().currentLayer).prevViewLayout.getTextView().setText(ssb);
				}
			}
			return false;
		}
	});

	/**
	 * Watchdog for stalled loading: armed by loadVideo and on each BUFFERING state. It reports a
	 * network error (code -2) only if the display status is 1002 when it fires.
	 */
	public Handler bufferHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (AppConstants.CUR_DISPLAY_STATUS == 1002)
				handleError(false, -2, "ERROR IN BUFF HANDLER");
			return false;
		}
	});

	/**
	 * index must be valid in both lists. The lists are cloned, so later changes by the caller do
	 * not reach this view.
	 */
	public VideoView_K(Context context, ArrayList<String> localpaths, ArrayList<String> remotePaths, int index, boolean preview) {
		super(context);

		stopped = false;
		retrying = false;
		previewEnded = false;
		pendingLoad = false;
		isPreview = preview;
		released = false;
		lastSubtitleTime = 0;
		sourceReady = false;
		playing = false;
		autoPlay = true;
		duration=0;
		
		this.context = context;
		retryCount = 0;
		currentPosition = 0;
		playTime = 0;
		prepared = false;

		LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		thisParams.gravity = Gravity.TOP | Gravity.LEFT;
		thisParams.setMargins(0, 0, 0, 0);
		setLayoutParams(thisParams);

		initPlayerView();

		// The context must be an Activity, or this cast throws.
		activity = (Activity) context;

		localPaths = (ArrayList<String>) localpaths.clone();
		remoteUrls = (ArrayList<String>) remotePaths.clone();

		url = remoteUrls.get(index);
		localPath = localPaths.get(index);

		// Current epoch time in milliseconds as a decimal string.
		sessionId = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("GMT0")).getTime().getTime());

		// If either entry at index is empty, both fall back to entry 0, so URL and path always
		// come from the same index.
		if (url.length() == 0 || localPath.length() == 0) {
			url = remoteUrls.get(0);
			localPath = localPaths.get(0);
		}

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

		int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currVolume == 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}

		// Stays true until startPlaying clears it.
		completed = true;
		File mediaFile = new File(localPath);
		if (mediaFile.exists())
		{
			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer)
				((SubLayer)LayerNavigator.getinstance().currentLayer).setProgressVisibility(1);
		}
		else
		{
			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer)
				((SubLayer)LayerNavigator.getinstance().currentLayer).setProgressVisibility(0);
		}
		// Starts the download; the player is only built later, from
		// DownloadCallback.onDownloadReady.
		loadVideo();
	}

	/**
	 * Cancels and nulls both the timer and the task, because startProgressTimer only schedules a
	 * new timer when both are null.
	 */
	public void stopProgressTimers() {
		if (ScreenWakeManager.getinsnace().isScreenOn()) NDKActivity.unlocksleep();

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	public boolean stopped;
	public boolean retrying;
	public boolean previewEnded;
	boolean pendingLoad;
	public boolean released;
	long lastSubtitleTime;
	boolean sourceReady;
	public boolean autoPlay;
	public long duration;
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// A released view releases its player again on any later state callback and ignores the
		// event.
		if(released) {
			releasePlayer(true);
			return;
		}
		if (LayerNavigator.getinstance().currentLayer instanceof SubLayer == false) {
			PlayerControlLayout.endvideo(false);
			return;
		}
		// 3 = ready, 2 = buffering, 4 = ended, 1 = idle
		if (playbackState == 3) {
			// Reaching READY ends a reload started by onPlayerError, so a later error may retry
			// once more.
			retrying = false;

			bufferHandler.removeMessages(0);

			// Runs only when READY follows BUFFERING: on the first such change in preview mode the
			// seek bar is disabled and the preview view is shown, then the progress views are
			// hidden and the controls shown.
			if (playing) {
				if (LayerNavigator.getinstance().currentLayer instanceof SubLayer == false) {
					return;
				}
				if (isPreview && PlayerResources._playercontrollayout != null && PlayerResources._playercontrollayout.seekbar != null &&
					PlayerResources._playercontrollayout.seekbar.isEnabled()) {
					PlayerResources._playercontrollayout.seekbar.setEnabled(false);
					((SubLayer)LayerNavigator.getinstance().currentLayer).showPrevView("movieplayer");
				}
				if (LayerNavigator.getinstance().currentLayer instanceof SubLayer)
				{
					((SubLayer)LayerNavigator.getinstance().currentLayer).hideProgressViews(2);
					if(PlayerResources._playercontrollayout != null) {
						if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen == false) {
							PlayerResources._playercontrollayout.cancelHide();
							PlayerResources._playercontrollayout.setVisibility(View.VISIBLE);
						}
						PlayerResources._playercontrollayout.showControls();
					}
				}
			}

			playing = false;
		} else if (playbackState == 2)
		{
			bufferHandler.removeMessages(0);
			bufferHandler.sendEmptyMessageDelayed(0, idleTimeoutMs); //잠시 멈추엇으니 버퍼 시간 다시 설정
			playing = true;

			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				((SubLayer)LayerNavigator.getinstance().currentLayer).hideProgressViews(0);
				((SubLayer)LayerNavigator.getinstance().currentLayer).setProgressVisibility(1);
			}

			// While buffering after playback has started, checks whether 10 s past the current
			// position is on disk; if not, playback ends with a network error instead of waiting.
			// Example: at 30 000 ms it tests 40 000 ms.
			if(sourceReady && player != null && player.getCurrentPosition() > 0)
			{
				if(!isSeekable(player.getCurrentPosition()+10000)) {
					completed = true;
					if (LayerNavigator.getinstance().currentLayer instanceof SubLayer)
					{
						((SubLayer)LayerNavigator.getinstance().currentLayer).showThumbControls();
						((SubLayer)LayerNavigator.getinstance().currentLayer).showNetworkError("movieplayer");
					}
					PlayerControlLayout.endvideo(false);
				}
			}
		} else if (playbackState == 4) {
			bufferHandler.removeMessages(0);

			playing = false;
			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				// Only the constructor in this class resets stopped, so the layer's
				// onRepeatModeChanged fires once per view here; updateProgress has its own
				// once-only path.
				if(stopped == false) {
					stopped = true;
					((SubLayer)LayerNavigator.getinstance().currentLayer).onRepeatModeChanged();
				}
			}
		} else if (playbackState == 1) {
			bufferHandler.removeMessages(0);
		}
	}

	int currentPosition;

	/**
	 * Runs on the UI thread on each 90 ms timer tick. Every failure is swallowed by the outer
	 * catch, so a failing tick only skips that update.
	 */
	public void updateProgress() {
		try {
			if (player == null || PlayerResources._playercontrollayout == null || PlayerResources.vdo == null)
				return;

			if (player.getPlayWhenReady() && !playing) {
				long curr = SystemClock.elapsedRealtime();

				// Countdown is throttled to one update per 100 ms. Remaining seconds use integer
				// division: at position 4 300 ms, (16 000 - 4 300) / 1000 = 11.
				if(isPreview && previewLengthMs - player.getCurrentPosition() > 0 && curr - lastSubtitleTime > 100) {

					String sec = "" + (previewLengthMs - player.getCurrentPosition()) / 1000;

					if (sec.contains(".")) {
						sec = sec.substring(0, sec.indexOf("."));
					}

					if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
						if (((SubLayer)LayerNavigator.getinstance().currentLayer).prevViewLayout != null) {
							String title = NDKActivity.getLocalizedString("previewtimeout");
							title = String.format(title, Integer.valueOf(sec));

							int firstIndex = -1;
							int lastIndex = -1;
							// Integer.valueOf throws for a non-digit character, and the catch
							// skips it. The first digit sets firstIndex and the second sets
							// lastIndex two past itself. For "12 s" that gives 0 and 3, and for a
							// one-digit count such as "5 s" the check below gives 0 and 1.
							for(int i=0; i<title.length(); i++) {
								try {
									Integer.valueOf(String.valueOf(title.charAt(i)));
									if(firstIndex == -1)
										firstIndex = i;
									else
										lastIndex = i + 2;
									if(lastIndex != -1 && firstIndex != -1) break;
								} catch (Exception ex) {

								}
							}
							if(firstIndex != -1 && lastIndex == -1)
								lastIndex = firstIndex+1;

							Bundle b = new Bundle();
							b.putString("MSG", title);
							b.putInt("FIRSTINDEX", firstIndex);
							b.putInt("LASTINDEX", lastIndex);

							Message m = new Message();
							m.setData(b);

							subtitleHandler.sendMessage(m);
						}
					}
					lastSubtitleTime = curr;
				}

				playTime += 0.1f;

				// Ends the preview once playTime passes 16 + 1.5 = 17.5, which takes 175 ticks;
				// previewEnded makes this fire once.
				if (PlayerResources._playercontrollayout != null && isPreview && playTime > previewLengthMs / 1000.0 + 1.5 && !previewEnded) {
					previewEnded = true;
					PlayerResources._playercontrollayout.finishPlayback();
				}
			}

			try {
				// If the player throws IllegalStateException, the last known position is reported
				// again.
				currentPosition = (int)player.getCurrentPosition();

			} catch (IllegalStateException e) {

			}

			// arg1 is the position and arg2 the duration, both in ms. progressHandler is never
			// assigned in this class; if it is null, the send throws and the outer catch drops the
			// rest of the tick.
			Message progressMsg = new Message();
			progressMsg.arg1 = (int)currentPosition;

			progressMsg.arg2 = (int)player.getDuration();

			progressHandler.sendMessage(progressMsg);

			if (PlayerResources.vdo == null) return;

			// Treats playback as finished once the position passes 110% of a duration above 5 s.
			// Example: a 60 000 ms duration ends at more than 66 000 ms.
			if ((int)player.getDuration() > 5000
					&& (int)player.getDuration() * 1.1 < (int)currentPosition && !previewEnded)
			{
				previewEnded = true;
				NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (PlayerResources.vdo == null)
							return;
						bufferHandler.removeMessages(0);
						playing = false;
						if (LayerNavigator.getinstance().currentLayer != null &&
							LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
							((SubLayer)LayerNavigator.getinstance().currentLayer).onRepeatModeChanged();
						}
					}
				});
			}
		} catch (Exception ex) {
		}
	}

	int windowIndex;
	long savedPosition;

	/**
	 * Position is in milliseconds. The seek only happens when the target is already on disk, and
	 * the result tells the caller whether it happened.
	 */
	public boolean seekTo(long position) {
		boolean seekable = isSeekable(position);
		if(seekable) {
			player.seekTo(windowIndex, position);
		}
		return seekable;
	}

	// Seekable when the download is (almost) complete or the local file already reaches 1 MB past the seek point.
	public boolean isSeekable(long position) {
		// Callers pass milliseconds, and SeekMap.getSeekPoints takes microseconds. Example: 40 000
		// ms becomes 40 000 000 µs.
		position = position *1000;
		if(dataSource == null) return false;
		EncryptedDataSourceFactory fds = dataSourceFactory;
		EncryptedDataSource fds1 = fds.source;
		if(fds1 == null) return false;

		SeekMap seekMap = fds.source.seekMap;
		if(seekMap == null) return false;
		// Byte offset of the seek point at or before the target time.
		long targetSize = seekMap.getSeekPoints(position).first.position;

		long fileSize = 0;

		try {
			fileSize = fds.source.randomAccessFile.length();
		} catch (Exception ex) {

		}

		// True when the local file is within 100 bytes of the download's content length, or
		// exceeds the target offset by more than 1 MiB. Example: a target at byte 5 000 000 needs
		// a file longer than 6 048 576 bytes. Any missing object or exception gives false.
		try {
			long localLength = fds.source.randomAccessFile.length();
			long fileSize2 = downloadTask.contentLength;
			if (Math.abs(fileSize2 - localLength) < 100) {
				return true;
			} else if (fileSize > targetSize + 1 * 1024 * 1024)
				return true;
		} catch (Exception ex2) {

		}

		return false;
	}

	/**
	 * Full reload: releasePlayer(true) stops and deletes the current download and resets the saved
	 * window and position to 0, so the new load starts from the beginning.
	 */
	public void loadVideo() {
		prepared = false;

		releasePlayer(true);

		if(playerView.getPlayer() != null) {
			try {
				playerView.getPlayer().setPlayWhenReady(false);
				playerView.getPlayer().removeListener(this);
				playerView.getPlayer().release();
				playerView.setPlayer(null);
			} catch (Exception ex) {
			}
		}
		if(bufferHandler != null) {
			bufferHandler.removeMessages(0);
			// The watchdog is armed before the download starts, so a download that never becomes
			// ready still ends in an error after idleTimeoutMs.
			bufferHandler.sendEmptyMessageDelayed(0, idleTimeoutMs);
		}

		if(url == null || url.isEmpty()) {
			if(LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				((SubLayer)LayerNavigator.getinstance().currentLayer).showThumbControls();
			}
			return;
		}

		downloadTask = new DownloadTask(url, new File(localPath), NDKActivity.BSC_Activity);
		downloadTask.setListener(new DownloadCallback(this));
		// Runs on the thread-pool executor, so this download does not queue behind other
		// AsyncTasks.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With deleteTemp false, the download keeps running and the saved position is kept, as
	 * preparePlayer and onDownloadReady need. With true, the download is stopped, its temp file
	 * deleted, and the position reset.
	 */
	public void releasePlayer(boolean deleteTemp) {
		if (bufferHandler != null) bufferHandler.removeMessages(0);

		if (player != null) {
			player.setPlayWhenReady(false);
			player.stop();
			player.release();
		}


		if (downloadTask != null && deleteTemp) {
			downloadTask.running = false;
			downloadTask.closeFile();

			if(downloadTask.connection != null) {
				final HttpURLConnection connection = downloadTask.connection;
				// Disconnects on a separate thread, so the caller does not wait for the connection
				// to close.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try
						{
							connection.disconnect();
						}
						catch (Exception e) {

						}
					}
				}).start();
			}

			downloadTask.deleteTempFile();
			downloadTask = null;
		}

		// Closes the file handle held by the encrypted source so the file is not left open;
		// dataSource is nulled, and isSeekable then returns false.
		if (dataSource != null) {
			EncryptedDataSourceFactory fds = dataSourceFactory;
			if (fds != null) {
				EncryptedDataSource fds1 = fds.source;
				if (fds1 != null) {
					RandomAccessFile f = fds1.randomAccessFile;
					if (f != null) {
						try {
							f.close();
						} catch (Exception e) {

						}
					}
				}
			}
			dataSource = null;
		}

		if(deleteTemp) {
			windowIndex = 0;
			savedPosition = 0;
		}
	}

	/**
	 * Uses the activity's own controls instead of ExoPlayer's, and the touch listener returns
	 * false so touches pass through to the views below.
	 */
	public void initPlayerView() {
		playerView = new PlayerView(NDKActivity.BSC_Activity);
		playerView.setOnTouchListener((v, e) -> consumeTouch(v, e));
		playerView.setUseController(false);

		ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		playerView.setLayoutParams(layoutParams);
		((LayoutParams) playerView.getLayoutParams()).gravity = Gravity.CENTER;
		addView(playerView);
	}

	/**
	 * Saves the position before releasing, so a later preparePlayer can resume there. player must
	 * be non-null here.
	 */
	public void destroy() {
		savePosition();
		player.setPlayWhenReady(false);
		player.stop();
		player.release();
		player = null;

		if(playerView.getPlayer() != null) {
			try {
				playerView.getPlayer().setPlayWhenReady(false);
				playerView.getPlayer().removeListener(this);
				playerView.getPlayer().release();
				playerView.setPlayer(null);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Rebuilds the player over the existing downloadTask without deleting its file; downloadTask
	 * must be non-null. Exceptions inside the try are swallowed, which leaves an unprepared player
	 * attached.
	 */
	public void preparePlayer() {
		releasePlayer(false);

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
		DefaultLoadControl loadControl = new DefaultLoadControl();

		player = new SimpleExoPlayer.Builder(NDKActivity.BSC_Activity).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

		player.addListener(this);

		if (playerView.getPlayer() != null) {
			try {
				playerView.getPlayer().setPlayWhenReady(false);
				playerView.getPlayer().removeListener(this);
				playerView.getPlayer().release();
				playerView.setPlayer(null);
			} catch (Exception ex) {
			}
		}
		playerView.setPlayer(player);

		EncryptedDataSourceFactory source = dataSourceFactory = new EncryptedDataSourceFactory(
			bandwidthMeter,
			AppUtils.CryptoKeys.getMovieKey(), AppUtils.CryptoKeys.getIv().getBytes(),
			downloadTask
		);
		try {
			Uri uri = Uri.fromFile(downloadTask.file);
			dataSource = new ProgressiveMediaSource.Factory(source, new SeekMapExtractorsFactory(source)).createMediaSource(uri);

			// A load deferred by setPlayer is prepared from the start; otherwise playback resumes
			// at the window and position saved by savePosition.
			if (pendingLoad) {
				player.prepare(dataSource, true, true);
			}
			else {
				player.seekTo(windowIndex, savedPosition);
				player.prepare(dataSource, false, false);
			}
			pendingLoad = false;

			player.setPlayWhenReady(false);


			// The control layout must exist here. When it is paused, the player stays paused and
			// only the screen-wake timer is reset.
			if(PlayerResources._playercontrollayout.isPaused) {
				ScreenWakeManager.getinsnace().sendWakeMessage(ScreenWakeManager.KEEP_SCREEN_RESET);
			} else {
				play();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sorts the error: ignoreErrors shows nothing, -1 or -2 shows the network error on the layer,
	 * codes of 100 or more show the server dialog, and other codes show the file dialog, except
	 * FileNotFound on a .temp file, which stays silent. In every case the local file is deleted
	 * and the video ends. Example: the watchdog's -2 is a network error.
	 */
	public void handleError(boolean ignoreErrors, int responseCode, String description) {
		VideoView_K vdo = PlayerResources.vdo;
		// Clears the watchdog of the view in PlayerResources, which may be another instance,
		// before the released check.
		if(vdo != null && vdo.bufferHandler != null)
			vdo.bufferHandler.removeMessages(0);

		if (released) return;

		boolean isNetworkError = false;

		if (ignoreErrors) {
			isNetworkError = false;
		} else if (responseCode == -1 || responseCode == -2) {
			isNetworkError = true;
		} else {
			if (responseCode >= 100)
				NDKActivity.ShowDialog("streamingservererror", 2, -1);
			else {
				if (description.toLowerCase().contains("filenotfoundexception") && description.toLowerCase().contains(".temp")) {
					
				} else
					NDKActivity.ShowDialog(NDKActivity.getLocalizedString("moviefileerror") + "\n" + description, 2, -1);
			}
		}

		File mediaFile = new File(localPath);
		if (mediaFile.exists()) mediaFile.delete();
		
		if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {

			if(((SubLayer)LayerNavigator.getinstance().currentLayer).isThumbFullscreen) {
				((SubLayer)LayerNavigator.getinstance().currentLayer).exitThumbFullscreen();
			}

			((SubLayer)LayerNavigator.getinstance().currentLayer).hideProgressViews(2);

			((SubLayer)LayerNavigator.getinstance().currentLayer).showThumbControls();
			if(isNetworkError)
				((SubLayer)LayerNavigator.getinstance().currentLayer).showNetworkError("movieplayer");
		}
		completed = true;
		PlayerControlLayout.endvideo(false);
	}

	/**
	 * If the app is in the background or paused, it only sets pendingLoad; preparePlayer later
	 * builds the player and prepares it from the start.
	 */
	public void setPlayer(DownloadTask downloadTask) {
		if(AppUtils.isAppInForeground(context) == false || NDKActivity.isPause) {
			pendingLoad = true;
			return;
		}

		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
		DefaultLoadControl loadControl = new DefaultLoadControl();

		player = new SimpleExoPlayer.Builder(NDKActivity.BSC_Activity).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

		player.addListener(this);

		if (playerView.getPlayer() != null) {
			try {
				playerView.getPlayer().setPlayWhenReady(false);
				playerView.getPlayer().removeListener(this);
				playerView.getPlayer().release();
				playerView.setPlayer(null);
			} catch (Exception ex) {
			}
		}
		playerView.setPlayer(player);

		EncryptedDataSourceFactory source = dataSourceFactory = new EncryptedDataSourceFactory(
				bandwidthMeter,
				AppUtils.CryptoKeys.getMovieKey(), AppUtils.CryptoKeys.getIv().getBytes(),
				downloadTask
		);
		try {
			Uri uri = Uri.fromFile(downloadTask.file);
			dataSource = new ProgressiveMediaSource.Factory(source, new SeekMapExtractorsFactory(source)).createMediaSource(uri);

			// Resets position and state, so a player built from a new download always starts at 0.
			player.prepare(dataSource, true, true);

			player.setPlayWhenReady(false);
			play();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onShuffleModeEnabledChanged(boolean b) {
		Player.EventListener.super.onShuffleModeEnabledChanged(b);
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters parameters) {
		Player.EventListener.super.onPlaybackParametersChanged(parameters);
	}

	@Override
	public void onRepeatModeChanged(int i) {
		Player.EventListener.super.onRepeatModeChanged(i);
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object o, int i) {
		Player.EventListener.super.onTimelineChanged(timeline, o, i);
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray selections) {
		Player.EventListener.super.onTracksChanged(trackGroupArray, selections);
	}

	@Override
	public void onLoadingChanged(boolean b) {
		Player.EventListener.super.onLoadingChanged(b);
	}

	@Override
	public void onPositionDiscontinuity(int i) {
		Player.EventListener.super.onPositionDiscontinuity(i);
	}

	@Override
	public void onSeekProcessed() {
		Player.EventListener.super.onSeekProcessed();
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
	    if (released) return;

		// The first error with a network connection and an existing file deletes the file and
		// reloads once; retrying blocks a second reload until READY clears it. Otherwise code 0
		// goes to handleError, which shows the file-error dialog with the cause's message.
		if (error != null) {
			sourceReady = true;
			File mediaFile = new File(localPath);
			if(!retrying && NDKActivity.mNdkNetWork.isConnected() && mediaFile.exists()) {
				mediaFile.delete();
				retrying = true;

				loadVideo();

			} else {
				retrying = false;

				String desc = null;
				if (error.getCause() != null) {
					desc = error.getCause().getMessage();
				}
				handleError(false, 0, desc == null ? "" : desc);
			}
		}
	}

	private static boolean consumeTouch(View v, MotionEvent event) {
		return false;
	}

	public float getPlayTime() {
		return playTime;
	}

	public void noOp() {
	}

	public void play() {
		startPlaying();
	}

	/**
	 * Ends the video if the current layer is no longer a SubLayer. Otherwise it starts playback
	 * and the progress timer, and records the duration reported at this moment.
	 */
	public void startPlaying() {
		if (LayerNavigator.getinstance().currentLayer instanceof SubLayer == false) {
			PlayerControlLayout.endvideo(false);
			return;
		}

		duration = player.getDuration();

		retryCount = 0;
		completed = false;
		player.setPlayWhenReady(true);

		startProgressTimer();

		autoPlay = false;
	}

	public void savePosition() {
		if(player != null) {
			try {
				windowIndex = player.getCurrentWindowIndex();
				savedPosition = player.getCurrentPosition();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * A repeat during a preview finishes playback; a repeat of the full video reloads it as a
	 * preview. A non-repeat reloads in the current mode.
	 */
	public void restart(boolean isRepeat) {
		if(isRepeat) {
			if(isPreview) {
				PlayerResources._playercontrollayout.finishPlayback();
				return;
			} else {
				isPreview = true;
			}
		}
		loadVideo();
	}

	public void startProgressTimer() {
		// Takes the sleep lock only when the screen is reported off.
		if (!ScreenWakeManager.getinsnace().isScreenOn()) NDKActivity.locksleep();

		// Repeated calls do nothing while a timer exists; call stopProgressTimers first to
		// reschedule.
		if (progressTask == null && progressTimer == null) {
			progressTask = new TimerTask() {
				@Override
				public void run() {
					if (player == null)
						return;

					// TimerTask runs on the Timer's own thread, so each tick is posted to the UI
					// thread, where updateProgress touches views.
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateProgress();
						}
					});
				}
			};

			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 90);
		}
	}

	Activity activity;

	ArrayList<String> localPaths;
	ArrayList<String> remoteUrls;

	/**
	 * Receives DownloadTask events; each UI-touching callback except onComplete posts its work to
	 * the UI thread itself.
	 */
	class DownloadCallback implements DownloadTask.DownloadListener {
		private final VideoView_K videoView;

		public DownloadCallback(VideoView_K videoView) {
			this.videoView = videoView;
		}

		@Override
		public void onDownloadReady(final DownloadTask s) {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Releases the player without deleting the download, since the new player
					// reads the same task's file. In all-download mode no player is built.
					videoView.releasePlayer(false);
					if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
						if (((SubLayer) LayerNavigator.getinstance().currentLayer).isAllDownloadMode)
							return;
					}
					videoView.setPlayer(s);

					videoView.prepared = true;
					videoView.previewEnded = false;

					if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
						((SubLayer) LayerNavigator.getinstance().currentLayer).hideThumbnailImage();
					}
				}
			});
		}

		@Override
		public void onComplete(String path, boolean onlyDownload) {
			if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
				((SubLayer) LayerNavigator.getinstance().currentLayer).findContentByPath(path);
				if (!onlyDownload) {
					((SubLayer) LayerNavigator.getinstance().currentLayer).iconUpdateHandler.sendEmptyMessage(0);
				}
			}
		}

		@Override
		public boolean isActive() {
			boolean result = false;
			if (videoView.player != null) {
				if (videoView.player != null && videoView.player.getCurrentPosition() > 0) {
					if (videoView.isSeekable(videoView.player.getCurrentPosition() + 10000)) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = true;
				}
			}
			return result;
		}

		@Override
		public void onProgress(final float progress, final long length, final long downloadbytes) {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the first 3 MiB (3 145 728 bytes) drive the layer's percentage, over
					// min(length, 3 MiB). Example: 1 572 864 bytes of a 10 MB file gives 50. The
					// seek bar always gets the raw fraction.
					if (downloadbytes <= 3145728L) {
						int tempPer = 0;
						if (progress == 1)
							tempPer = 100;
						else {
							long base = length;
							if (3145728L < length)
								base = 3145728L;

							tempPer = (int) (downloadbytes / (float) (base) * 100);
						}

						if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
							((SubLayer) LayerNavigator.getinstance().currentLayer).setProgress(tempPer);
						}
					}
					if(PlayerResources._playercontrollayout != null
							&& PlayerResources._playercontrollayout.seekbar != null) {
						PlayerResources._playercontrollayout.seekbar.setdownloadper(progress);
					}
				}
			});
		}

		@Override
		public void onError(final int code, final boolean onlyDownload) {
			NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NDKActivity.BSC_Activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// -999 only clears sourceReady; -998 shows the storage dialog and ends
							// the video.
							if (code == -999) {
								videoView.sourceReady = false;
								return;
							}
							else if(code == -998) {
								NDKActivity.ShowDialog("sdcarderroronvideo", 2, -1);
								videoView.completed = true;
								if(LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
									((SubLayer)LayerNavigator.getinstance().currentLayer).showThumbControls();
								}
								PlayerControlLayout.endvideo(false);
								return;
							}
								videoView.sourceReady = true;

								// Once playback has started, an error ends the video only if it is
								// buffering and 10 s ahead is not on disk. Before playback starts,
								// the code goes to handleError, with onlyDownload as ignoreErrors.
								if (videoView.player != null && videoView.player.getCurrentPosition() > 0) {
									if (videoView.playing && !videoView.isSeekable(videoView.player.getCurrentPosition() + 10000)) {
										if (LayerNavigator.getinstance().currentLayer instanceof SubLayer) {
											((SubLayer) LayerNavigator.getinstance().currentLayer).showThumbControls();
											((SubLayer) LayerNavigator.getinstance().currentLayer).showNetworkError("movieplayer");
										}
										videoView.completed = true;
										PlayerControlLayout.endvideo(false);
									}
								} else {
									videoView.handleError(onlyDownload, code, "ERROR IN CALLBACK");
								}
						}
					});
				}
			});
		}
    }
}
